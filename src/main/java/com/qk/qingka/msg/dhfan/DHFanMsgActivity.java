package com.qk.qingka.msg.dhfan;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.DhfanMsgAdapter;
import unnamed.MsgDao;
import unnamed.PromptDialog;
import unnamed.RecordRepository;
import unnamed.ToastUtils;
import unnamed.TypeValueMessage;

/**
 * 铁杆粉丝消息列表（系统账号 10010），行的点击由 DhfanMsgAdapter 处理
 */
public class DHFanMsgActivity extends MyActivity {

    private ListView listView;
    private DhfanMsgAdapter adapter;
    private List<TypeValueMessage> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_dhfan_msg);
    }

    @Override
    protected void initViews() {
        showTitle("铁杆粉丝", "清空");
        listView = (ListView) findViewById(R.id.lv_msg);
        adapter = new DhfanMsgAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
        // 进入即视为已读
        RecordRepository.getInstance().clearNum(10010L);
    }

    @Override
    protected Object loadInBackground() {
        return MsgDao.getDhFanMsgs();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        items = (List<TypeValueMessage>) data;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if (items.size() == 0) {
            showError(null, 0, "还没有消息");
        } else {
            closeLoading(null);
        }
    }

    @Override
    public void onClickTopRight(View view) {
        if (items == null || items.size() == 0) {
            return;
        }
        new PromptDialog(this, true, null, "清空全部消息吗？", "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgDao.cleanDHFanMsg();
                items.clear();
                adapter.notifyDataSetChanged();
                showError(null, 0, "还没有消息");
                ToastUtils.show("已清空");
            }
        }, true).show();
    }
}

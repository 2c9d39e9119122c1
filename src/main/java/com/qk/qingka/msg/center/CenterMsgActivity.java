package com.qk.qingka.msg.center;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.CenterMsgAdapter;
import unnamed.MsgDao;
import unnamed.PromptDialog;
import unnamed.RecordRepository;
import unnamed.SystemMessage;
import unnamed.ToastUtils;

/**
 * 消息中心列表（系统账号 10005），行的点击由 CenterMsgAdapter 处理
 */
public class CenterMsgActivity extends MyActivity {

    private ListView listView;
    private CenterMsgAdapter adapter;
    private List<SystemMessage> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_center_msg);
    }

    @Override
    protected void initViews() {
        showTitle("消息中心", "清空");
        listView = (ListView) findViewById(R.id.lv_msg);
        adapter = new CenterMsgAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
        // 进入即视为已读
        RecordRepository.getInstance().clearNum(10005L);
    }

    @Override
    protected Object loadInBackground() {
        return MsgDao.getCenterMsgs();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        items = (List<SystemMessage>) data;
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
                MsgDao.cleanCenterMsg();
                items.clear();
                adapter.notifyDataSetChanged();
                showError(null, 0, "还没有消息");
                ToastUtils.show("已清空");
            }
        }, true).show();
    }
}

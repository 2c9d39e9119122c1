package com.qk.qingka.msg.blackcard;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.BlackcardMsgAdapter;
import unnamed.MsgDao;
import unnamed.PromptDialog;
import unnamed.RecordRepository;
import unnamed.TailMessage;
import unnamed.ToastUtils;

/**
 * 黑卡先生消息列表（系统账号 10012）
 */
public class BlackcardMsgActivity extends MyActivity {

    private ListView listView;
    private BlackcardMsgAdapter adapter;
    private List<TailMessage> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_blackcard_msg);
    }

    @Override
    protected void initViews() {
        showTitle("黑卡先生", "清空");
        listView = (ListView) findViewById(R.id.lv_msg);
        adapter = new BlackcardMsgAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
        // 进入即视为已读
        RecordRepository.getInstance().clearNum(10012L);
    }

    @Override
    protected Object loadInBackground() {
        return MsgDao.getBlackcardMsgs();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        items = (List<TailMessage>) data;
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
                MsgDao.cleanBlackcardMsg();
                items.clear();
                adapter.notifyDataSetChanged();
                showError(null, 0, "还没有消息");
                ToastUtils.show("已清空");
            }
        }, true).show();
    }
}

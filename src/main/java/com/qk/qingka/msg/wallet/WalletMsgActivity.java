package com.qk.qingka.msg.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.MsgDao;
import unnamed.NotificationMessage;
import unnamed.PromptDialog;
import unnamed.RecordRepository;
import unnamed.ToastUtils;
import unnamed.WalletMsgAdapter;

/**
 * 我的钱袋通知列表（系统账号 10003）
 */
public class WalletMsgActivity extends MyActivity {

    private ListView listView;
    private WalletMsgAdapter adapter;
    private List<NotificationMessage> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_wallet_msg);
    }

    @Override
    protected void initViews() {
        showTitle("我的钱袋", "清空");
        listView = (ListView) findViewById(R.id.lv_msg);
        adapter = new WalletMsgAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
        // 进入即视为已读
        RecordRepository.getInstance().clearNum(10003L);
    }

    @Override
    protected Object loadInBackground() {
        return MsgDao.getWalletMsgs();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        items = (List<NotificationMessage>) data;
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
                MsgDao.cleanWalletMsg();
                items.clear();
                adapter.notifyDataSetChanged();
                showError(null, 0, "还没有消息");
                ToastUtils.show("已清空");
            }
        }, true).show();
    }
}

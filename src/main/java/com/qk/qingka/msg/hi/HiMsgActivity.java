package com.qk.qingka.msg.hi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.chat.ChatActivity;

import java.util.List;

import unnamed.HiMsg;
import unnamed.HiMsgAdapter;
import unnamed.MsgDao;
import unnamed.PromptDialog;
import unnamed.RecordRepository;
import unnamed.ToastUtils;

/**
 * 打招呼消息列表（系统账号 10001）。点一条打开与对方的私聊。
 */
public class HiMsgActivity extends MyActivity {

    private ListView listView;
    private HiMsgAdapter adapter;
    private List<HiMsg> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_hi_msg);
    }

    @Override
    protected void initViews() {
        showTitle("打招呼", "清空");
        listView = (ListView) findViewById(R.id.lv_msg);
        adapter = new HiMsgAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HiMsg msg = items.get(position);
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("uid", msg.uid);
                intent.putExtra("name", msg.name);
                intent.putExtra("head", msg.head);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        refresh(null);
        // 进入即视为已读
        RecordRepository.getInstance().clearNum(10001L);
    }

    @Override
    protected Object loadInBackground() {
        return MsgDao.getHiMsgs();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        items = (List<HiMsg>) data;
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
                MsgDao.cleanHiMsg();
                items.clear();
                adapter.notifyDataSetChanged();
                showError(null, 0, "还没有消息");
                ToastUtils.show("已清空");
            }
        }, true).show();
    }
}

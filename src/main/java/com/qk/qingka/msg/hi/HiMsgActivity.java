package com.qk.qingka.msg.hi;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.msg.SystemMsgActivity;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.HiMsg;
import unnamed.HiMsgAdapter;
import unnamed.MsgDao;

/**
 * 打招呼消息列表（系统账号 10001）。点一条打开与对方的私聊。
 */
public class HiMsgActivity extends SystemMsgActivity<HiMsg> {

    public HiMsgActivity() {
        super("打招呼", 10001L);
    }

    @Override
    protected void initViews() {
        super.initViews();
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
    protected BaseListAdapter createAdapter(List<HiMsg> items) {
        HiMsgAdapter adapter = new HiMsgAdapter(this);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void cleanMsgs() {
        MsgDao.cleanHiMsg();
    }

    @Override
    protected List<HiMsg> loadMsgs() {
        return MsgDao.getHiMsgs();
    }
}

/*
 * Builds the hi-message list for account 10001 on the shared system-message screen and adds two
 * behaviours. Tapping a row opens a chat with that message's sender. While the screen is resumed,
 * it registers as LiveMessageHandler's `callListener` so that `onNotify` reloads the list.
 * Registration is set in `onResume` and undone in `onPause`, but only if this instance is still
 * the registered one.
 */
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
import unnamed.LiveMessageHandler;
import unnamed.MessageListener;
import unnamed.MsgDao;

/**
 * 打招呼消息列表（系统账号 10001）。点一条打开与对方的私聊。显示时收到新招呼（callListener）即重读。
 */
public class HiMsgActivity extends SystemMsgActivity<HiMsg> implements MessageListener {

    public HiMsgActivity() {
        super("打招呼", 10001L);
    }

    @Override
    protected void initViews() {
        // The base `initViews` must run first, because it assigns `listView`, which the click
        // listener is attached to.
        super.initViews();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `position` indexes `items` directly; that holds only while the list has no
                // header rows ahead of the messages.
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
    protected void onResume() {
        super.onResume();
        LiveMessageHandler.getInstance().callListener = this;
    }

    @Override
    protected void onPause() {
        // The identity check keeps this screen from unregistering a different listener that took
        // the slot in the meantime.
        if (LiveMessageHandler.getInstance().callListener == this) {
            LiveMessageHandler.getInstance().callListener = null;
        }
        super.onPause();
    }

    @Override
    public void onNotify(int type, String content) {
        // `type` and `content` are ignored, and any notification triggers a full reload. It is
        // posted to the UI thread because the caller's thread is not fixed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh(null);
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

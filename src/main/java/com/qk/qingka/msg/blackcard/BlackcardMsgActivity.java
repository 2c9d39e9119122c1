/*
 * Binds the shared system-message list to account 10012: a `BlackcardMsgAdapter` over the base
 * class's `items`, with loading and clearing done by MsgDao's blackcard methods.
 */
package com.qk.qingka.msg.blackcard;

import com.qk.qingka.msg.SystemMsgActivity;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.BlackcardMsg;
import unnamed.BlackcardMsgAdapter;
import unnamed.MsgDao;

/**
 * 黑卡先生消息列表（系统账号 10012）
 */
public class BlackcardMsgActivity extends SystemMsgActivity<BlackcardMsg> {

    public BlackcardMsgActivity() {
        super("黑卡先生", 10012L);
    }

    @Override
    protected BaseListAdapter createAdapter(List<BlackcardMsg> items) {
        // `setItems` receives the base class's own list, so the base's in-place updates reach this
        // adapter.
        BlackcardMsgAdapter adapter = new BlackcardMsgAdapter(this);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void cleanMsgs() {
        MsgDao.cleanBlackcardMsg();
    }

    @Override
    protected List<BlackcardMsg> loadMsgs() {
        return MsgDao.getBlackcardMsgs();
    }
}

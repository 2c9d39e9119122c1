/*
 * Binds the shared system-message list to account 10005, using `BlackcardMsg` elements shown by
 * `CenterMsgAdapter`, with MsgDao's center-message methods for loading and clearing.
 */
package com.qk.qingka.msg.center;

import com.qk.qingka.msg.SystemMsgActivity;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.BlackcardMsg;
import unnamed.CenterMsgAdapter;
import unnamed.MsgDao;

/**
 * 消息中心列表（系统账号 10005），行的点击由 CenterMsgAdapter 处理
 */
public class CenterMsgActivity extends SystemMsgActivity<BlackcardMsg> {

    public CenterMsgActivity() {
        super("消息中心", 10005L);
    }

    @Override
    protected BaseListAdapter createAdapter(List<BlackcardMsg> items) {
        // The adapter is given the base class's own list, so refills and clears there show up in
        // these rows.
        CenterMsgAdapter adapter = new CenterMsgAdapter(this);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void cleanMsgs() {
        MsgDao.cleanCenterMsg();
    }

    @Override
    protected List<BlackcardMsg> loadMsgs() {
        return MsgDao.getCenterMsgs();
    }
}

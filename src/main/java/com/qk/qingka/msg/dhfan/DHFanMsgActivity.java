/*
 * Binds the shared system-message list to account 10010, with `BlackcardMsg` elements shown by
 * `DhfanMsgAdapter` and MsgDao's DHFan methods used for loading and clearing.
 */
package com.qk.qingka.msg.dhfan;

import com.qk.qingka.msg.SystemMsgActivity;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.BlackcardMsg;
import unnamed.DhfanMsgAdapter;
import unnamed.MsgDao;

/**
 * 铁杆粉丝消息列表（系统账号 10010），行的点击由 DhfanMsgAdapter 处理
 */
public class DHFanMsgActivity extends SystemMsgActivity<BlackcardMsg> {

    public DHFanMsgActivity() {
        super("铁杆粉丝", 10010L);
    }

    @Override
    protected BaseListAdapter createAdapter(List<BlackcardMsg> items) {
        // The adapter is given the base class's own list, so refills and clears there show up in
        // these rows.
        DhfanMsgAdapter adapter = new DhfanMsgAdapter(this);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void cleanMsgs() {
        MsgDao.cleanDHFanMsg();
    }

    @Override
    protected List<BlackcardMsg> loadMsgs() {
        return MsgDao.getDhFanMsgs();
    }
}

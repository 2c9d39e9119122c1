/*
 * Binds the shared system-message list to account 10003, using `WalletMsg` elements shown by
 * `WalletMsgAdapter`, with MsgDao's wallet methods for loading and clearing.
 */
package com.qk.qingka.msg.wallet;

import com.qk.qingka.msg.SystemMsgActivity;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.MsgDao;
import unnamed.WalletMsg;
import unnamed.WalletMsgAdapter;

/**
 * 我的钱袋通知列表（系统账号 10003）
 */
public class WalletMsgActivity extends SystemMsgActivity<WalletMsg> {

    public WalletMsgActivity() {
        super("我的钱袋", 10003L);
    }

    @Override
    protected BaseListAdapter createAdapter(List<WalletMsg> items) {
        // The adapter is given the base class's own list, so its updates show here.
        WalletMsgAdapter adapter = new WalletMsgAdapter(this);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void cleanMsgs() {
        MsgDao.cleanWalletMsg();
    }

    @Override
    protected List<WalletMsg> loadMsgs() {
        return MsgDao.getWalletMsgs();
    }
}

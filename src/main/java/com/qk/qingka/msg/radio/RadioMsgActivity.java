/*
 * Binds the shared system-message list to account 10007, using `WalletMsg` elements shown by
 * `RadioMsgAdapter`, with MsgDao's radio methods for loading and clearing.
 */
package com.qk.qingka.msg.radio;

import com.qk.qingka.msg.SystemMsgActivity;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.MsgDao;
import unnamed.RadioMsgAdapter;
import unnamed.WalletMsg;

/**
 * 我的电台通知列表（系统账号 10007）
 */
public class RadioMsgActivity extends SystemMsgActivity<WalletMsg> {

    public RadioMsgActivity() {
        super("我的电台", 10007L);
    }

    @Override
    protected BaseListAdapter createAdapter(List<WalletMsg> items) {
        // The adapter is given the base class's own list, so its updates show here.
        RadioMsgAdapter adapter = new RadioMsgAdapter(this);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void cleanMsgs() {
        MsgDao.cleanRadioMsg();
    }

    @Override
    protected List<WalletMsg> loadMsgs() {
        return MsgDao.getRadioMsgs();
    }
}

/*
 * Binds the shared system-message list to account 10013, with `BlackcardMsg` elements shown by
 * `FootballMsgAdapter` and MsgDao's football methods used for loading and clearing.
 */
package com.qk.qingka.msg.football;

import com.qk.qingka.msg.SystemMsgActivity;

import java.util.List;

import unnamed.BaseListAdapter;
import unnamed.BlackcardMsg;
import unnamed.FootballMsgAdapter;
import unnamed.MsgDao;

/**
 * 足球宝贝消息列表（系统账号 10013）
 */
public class FootballMsgActivity extends SystemMsgActivity<BlackcardMsg> {

    public FootballMsgActivity() {
        super("足球宝贝", 10013L);
    }

    @Override
    protected BaseListAdapter createAdapter(List<BlackcardMsg> items) {
        // The adapter is given the base class's own list, so refills and clears there show up in
        // these rows.
        FootballMsgAdapter adapter = new FootballMsgAdapter(this);
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void cleanMsgs() {
        MsgDao.cleanFootballMsg();
    }

    @Override
    protected List<BlackcardMsg> loadMsgs() {
        return MsgDao.getFootballMsgs();
    }
}

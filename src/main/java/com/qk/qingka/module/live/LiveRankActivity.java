package com.qk.qingka.module.live;

import android.widget.BaseAdapter;

import java.util.List;

import unnamed.LiveRankAdapter;
import unnamed.LiveRoomManager;
import unnamed.RankUserInfo;

/**
 * Week rank of the current room's givers (LiveRoomManager.loadGiftList, page 1).
 */
public class LiveRankActivity extends LiveItemsActivity<RankUserInfo> {

    private LiveRankAdapter adapter;

    public LiveRankActivity() {
        super("周榜");
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new LiveRankAdapter(activity, 1, null);
        return adapter;
    }

    @Override
    protected List<RankUserInfo> loadItems() {
        return LiveRoomManager.getInstance().loadGiftList(1);
    }

    @Override
    protected void setAdapterItems(List<RankUserInfo> items) {
        adapter.setItems(items);
    }
}

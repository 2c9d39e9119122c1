/*
 * Fills the shared list screen with the anchor's room managers: it sets the title, builds a
 * LiveManagerAdapter and passes the loaded list to it.
 */
package com.qk.qingka.module.live;

import android.widget.BaseAdapter;

import java.util.List;

import unnamed.LiveManager;
import unnamed.LiveManagerAdapter;
import unnamed.LiveRoomManager;

/**
 * The room managers the anchor appointed (LiveRoomManager.loadManagers).
 */
public class LiveManagerActivity extends LiveItemsActivity<LiveManager> {

    /**
     * Typed copy of the adapter created in createAdapter, so setAdapterItems can call setManagers
     * on it.
     */
    private LiveManagerAdapter adapter;

    public LiveManagerActivity() {
        super("房管");
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new LiveManagerAdapter(activity);
        return adapter;
    }

    @Override
    protected List<LiveManager> loadItems() {
        return LiveRoomManager.getInstance().loadManagers();
    }

    @Override
    protected void setAdapterItems(List<LiveManager> items) {
        adapter.setManagers(items);
    }
}

/*
 * Fills the shared list screen with the anchor's own previews through a LivePreviewAdapter, titled
 * by the constructor.
 */
package com.qk.qingka.module.live;

import android.widget.BaseAdapter;

import java.util.List;

import unnamed.LivePreviewAdapter;
import unnamed.LiveRoomManager;
import unnamed.SharePreview;

/**
 * The anchor's own live previews (LiveRoomManager.loadMyPreviews).
 */
public class LiveMyPreviewActivity extends LiveItemsActivity<SharePreview> {

    /**
     * Typed copy kept by createAdapter so that setAdapterItems can reach setPreviews.
     */
    private LivePreviewAdapter adapter;

    public LiveMyPreviewActivity() {
        super("我的预告");
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new LivePreviewAdapter(activity);
        return adapter;
    }

    @Override
    protected List<SharePreview> loadItems() {
        return LiveRoomManager.getInstance().loadMyPreviews();
    }

    @Override
    protected void setAdapterItems(List<SharePreview> items) {
        adapter.setPreviews(items);
    }
}

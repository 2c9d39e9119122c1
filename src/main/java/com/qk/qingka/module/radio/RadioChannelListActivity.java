/*
 * Shows the type-0 channel shelves from the shared RadioHomeManager. initData puts any cached
 * shelves on screen and then starts a pull-refresh. onRefresh fetches fresh shelves on a
 * background task and rebinds them through the activity's handler. Paging is switched off, so
 * onLoadMore does nothing.
 */
package com.qk.qingka.module.radio;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.RadioChannelAdapter;
import unnamed.RadioHomeManager;
import unnamed.TimedExecutor;

/**
 * 全部频道：电台栏目（类型 0）的列表，与电台频道页同样从 RadioHomeManager 读取缓存再刷新。
 */
public class RadioChannelListActivity extends MyActivity implements XListView.OnXListViewListener {

    private XListView listView;
    private RadioChannelAdapter adapter;
    private RadioHomeManager manager = RadioHomeManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_radio_channel_list);
    }

    @Override
    protected void initViews() {
        showTitleOnly("全部频道");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // Type 0 here must match the 0 passed to loadShelves and refreshShelves, and the shelves0
        // list read back.
        adapter = new RadioChannelAdapter(this, 0);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        if (manager.loadShelves(0)) {
            adapter.setChannels(manager.shelves0);
            adapter.notifyDataSetChanged();
        }
        listView.startRefresh();
    }

    @Override
    public void onRefresh() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; only its boolean crosses to the posted block, which
                // reads manager.shelves0 again.
                final boolean loaded = manager.refreshShelves(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            adapter.setChannels(manager.shelves0);
                            adapter.notifyDataSetChanged();
                        }
                        // Called whether or not the refresh succeeded, so the pull header always
                        // closes; on failure the rows already shown stay.
                        listView.stopLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore() {
    }
}

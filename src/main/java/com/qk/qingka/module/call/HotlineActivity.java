package com.qk.qingka.module.call;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.CallManager;
import unnamed.HotlineAdapter;
import unnamed.TimedExecutor;

/**
 * 热线: the hotline anchors from CallManager.loadCallList. Pull to refresh reloads the first page;
 * load more asks for the next uids of the queue the first page returned.
 */
public class HotlineActivity extends MyActivity {
    private XListView listView;
    private HotlineAdapter adapter;
    private CallManager dataManager = CallManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_hotline);
    }

    @Override
    public void initViews() {
        showTitleOnly("热线");
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new HotlineAdapter(activity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                load(false);
            }

            @Override
            public void onLoadMore() {
                load(true);
            }
        });
    }

    @Override
    public void initData() {
        listView.startRefresh();
    }

    private void load(final boolean loadMore) {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The size before loading tells whether a page added anything; an empty page
                // means the queue is used up and load more is turned off.
                final int oldCount = loadMore && dataManager.userList != null ? dataManager.userList.size() : 0;
                final boolean loaded = dataManager.loadCallList(loadMore);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            adapter.setItems(dataManager.userList);
                            adapter.notifyDataSetChanged();
                            int count = dataManager.userList == null ? 0 : dataManager.userList.size();
                            listView.setPullLoadEnable(count > oldCount);
                        }
                        listView.stopLoading();
                    }
                });
            }
        });
    }
}

/*
 * Lists one channel's programs with pull-to-refresh and load-more. Both gestures call load, which
 * passes the channel object to loadShelfDetail as both request (lastId, page) and result holder
 * (newList, hotList). It then posts to handler to rebuild or extend programs, the list the adapter
 * shows. Page resets to 0 on refresh and advances after each successful load.
 */
package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnchorPageData;
import unnamed.ProgramInfo;
import unnamed.RadioHomeManager;
import unnamed.SearchProgramAdapter;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 频道详情：栏目 id 为 "id"，标题为 "name"。首页是推荐的两条加最新列表，之后按页追加推荐列表。
 */
public class RadioChannelActivity extends MyActivity implements XListView.OnXListViewListener {

    /**
     * The channel id from "id" is stored in lastId, and page holds the next page to request.
     */
    private AnchorPageData channel = new AnchorPageData();
    private XListView listView;
    private SearchProgramAdapter adapter;
    /**
     * The adapter is given this same list, so changing it and calling notifyDataSetChanged updates
     * the view.
     */
    private List<ProgramInfo> programs = new ArrayList<ProgramInfo>();

    @Override
    protected boolean checkIntent(Intent intent) {
        channel.lastId = intent.getLongExtra("id", 0);
        channel.title = intent.getStringExtra("name");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_radio_channel);
    }

    @Override
    protected void initViews() {
        showTitleOnly(channel.title);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new SearchProgramAdapter(this);
        adapter.setPrograms(programs);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        listView.startRefresh();
    }

    private void load(final boolean first) {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    // The reset runs in the background task, just before the request.
                    channel.page = 0;
                }
                final boolean loaded = RadioHomeManager.getInstance().loadShelfDetail(channel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            if (first) {
                                // The first page shows newList and then hotList, in that order.
                                programs.clear();
                                if (channel.newList != null) programs.addAll(channel.newList);
                                if (channel.hotList != null) programs.addAll(channel.hotList);
                            } else if (channel.newList != null && channel.newList.size() > 0) {
                                programs.addAll(channel.newList);
                            } else {
                                ToastUtils.show("没有更多节目");
                                listView.setPullLoadEnable(false);
                            }
                            // Page advances after any successful load, even the empty one that
                            // ends paging; a refresh loads page 0, so the next load-more asks for
                            // page 1.
                            channel.page++;
                            adapter.notifyDataSetChanged();
                            if (first) {
                                // Only a refresh turns load-more back on, and only if it found
                                // programs.
                                listView.setPullLoadEnable(programs.size() > 0);
                            }
                        }
                        // On failure programs and page stay as they were; only the indicator
                        // stops.
                        listView.stopLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        load(true);
    }

    @Override
    public void onLoadMore() {
        load(false);
    }
}

/*
 * Shows the list of praise records held by the shared RecordRepository instance in a
 * pull-to-refresh XListView. initData first shows any cached feeds through cleanup, then starts a
 * refresh. onRefresh and onLoadMore call the repository on a TimedExecutor worker and post the
 * view updates back through handler. cleanup copies the repository's feeds list into the adapter
 * and turns on load-more only when that list has items. onCleanup drops the feeds list from the
 * repository.
 */
package com.qk.qingka.module.record;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.AppNavigator;
import unnamed.RecordFeedAdapter;
import unnamed.RecordRepository;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * @ClassName: RecordPraiseActivity
 * @Description: 赞记录
 */
public class RecordPraiseActivity extends MyActivity implements XListView.OnXListViewListener {

    private XListView praiseList;
    private RecordFeedAdapter praiseAdapter;
    /**
     * Comes from RecordRepository.getInstance(); cleanup and onLoadMore read its feeds field
     * directly instead of keeping their own copy.
     */
    private RecordRepository praiseManager;

    public RecordPraiseActivity() {
        this.praiseManager = RecordRepository.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_record_praise);
    }

    @Override
    protected void initViews() {
        showTitleOnly("赞");
        praiseList = (XListView) findViewById(R.id.xlistview);
        praiseList.setPullRefreshEnable(true);
        // Load-more stays off until cleanup finds at least one feed, so an empty list cannot be
        // paged.
        praiseList.setPullLoadEnable(false);
        praiseAdapter = new RecordFeedAdapter(this);
        praiseList.setAdapter(this.praiseAdapter);
        praiseList.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        // Cached feeds are put on screen before the network refresh, so the list is not blank
        // while it runs.
        if (this.praiseManager.loadCachedFeeds()) {
            cleanup();
        }
        this.praiseList.startRefresh();
        RecordRepository.getInstance().clearNum(10008L);
    }

    @Override
    protected void onCleanup() {
        // Nulls the feeds list on the repository object that getInstance returns.
        this.praiseManager.feeds = null;
    }

    protected void cleanup() {
        // Any exception thrown while filling the adapter is printed and not rethrown.
        try {
            // With no feeds the adapter is left as it was and load-more is turned off.
            if (this.praiseManager.feeds.size() == 0) {
                ToastUtils.show("还没有收到赞");
                this.praiseList.setPullLoadEnable(false);
                return;
            }
            this.praiseAdapter.setItems(this.praiseManager.feeds);
            this.praiseAdapter.notifyDataSetChanged();
            this.praiseList.setPullLoadEnable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The refresh runs on the worker thread; its result is held in a final local so
                // the posted runnable can read it.
                final boolean hasFeed = RecordPraiseActivity.this.praiseManager.refreshFeeds();
                AppNavigator.runWithDelay(this);
                // View changes are posted through handler instead of being made on the worker
                // thread.
                RecordPraiseActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFeed) {
                            RecordPraiseActivity.this.cleanup();
                        } else {
                            // A refresh that returns false keeps the current items and only turns
                            // off load-more.
                            RecordPraiseActivity.this.praiseList.setPullLoadEnable(false);
                        }
                        // Called in both branches so the refresh indicator always ends.
                        RecordPraiseActivity.this.praiseList.stopLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean hasFeed = RecordPraiseActivity.this.praiseManager.loadMoreFeeds();
                AppNavigator.runWithShortDelay(this);
                RecordPraiseActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFeed) {
                            // The adapter is given the repository's whole feeds list, not only the
                            // newly loaded page.
                            RecordPraiseActivity.this.praiseAdapter.setItems(RecordPraiseActivity.this.praiseManager.feeds);
                        } else {
                            ToastUtils.show("没有更多记录");
                            RecordPraiseActivity.this.praiseList.setPullLoadEnable(false);
                        }
                        RecordPraiseActivity.this.praiseList.stopLoading();
                    }
                });
            }
        });
    }
}

/*
 * Shows the anchors the user follows, using a list held on the shared ShowManager singleton rather
 * than in the activity. initData loads the first page on a background task. Only when that
 * succeeds with at least one anchor does it bind the list and turn on load-more. onLoadMore then
 * fetches further pages and compares the list size before and after to detect the end.
 * Pull-to-refresh stays off, and onCleanup clears the shared list when the screen is torn down.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.AppNavigator;
import unnamed.FollowAnchorAdapter;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

public class FollowAnchorActivity extends MyActivity {
    private XListView listView;
    private FollowAnchorAdapter adapter;
    private ShowManager dataManager = ShowManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_follow_anchor);
    }

    @Override
    protected void onCleanup() {
        // Drops the list held by the singleton. The next visit fetches it again through
        // loadAnchors in initData.
        dataManager.anchors = null;
    }

    @Override
    protected void initViews() {
        showTitleOnly("关注主播");
        listView = (XListView) findViewById(R.id.xlistview);
        // Load-more starts disabled and is switched on only by initData after a non-empty first
        // page.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = new FollowAnchorAdapter(activity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // The size is captured before loading so the posted block can tell whether
                        // loadMoreAnchors added anything. For example, 20 before and 20 after
                        // means no new items.
                        final int count = dataManager.anchors.size();
                        final boolean hasMore = dataManager.loadMoreAnchors();
                        AppNavigator.runWithShortDelay(this);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When hasMore is true but the size is unchanged, this is treated
                                // as the end: a toast shows and load-more is disabled. When
                                // loadMoreAnchors returns false, the list is left as it is.
                                if (hasMore) {
                                    if (count == dataManager.anchors.size()) {
                                        ToastUtils.show("无更多内容");
                                        listView.setPullLoadEnable(false);
                                    } else {
                                        adapter.setAnchors(dataManager.anchors);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // Reached on every outcome, so the load-more footer always stops.
                                listView.stopLoading();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = dataManager.loadAnchors();
                // On failure the cached anchors are loaded into the manager. The UI block below
                // binds nothing unless loaded is true, so in that case only the loading dialog is
                // dismissed.
                if (!loaded) {
                    dataManager.loadCachedAnchors();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            if (dataManager.anchors.size() > 0) {
                                adapter.setAnchors(dataManager.anchors);
                                listView.setPullLoadEnable(true);
                            } else {
                                // A successful load with zero anchors shows the empty message and
                                // leaves load-more off.
                                showError(null, 0, "还木有关注任何主播");
                            }
                        }
                        cancelLoading();
                    }
                });
            }
        });
    }
}

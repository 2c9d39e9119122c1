/*
 * Shows two pager tabs of saved items, each backed by its own XListView. Tabs load lazily: tab 0
 * loads from initData, and any other tab loads the first time it is selected. refresh fetches
 * through ShowManager on TimedExecutor and applies the result on the UI thread, falling back to
 * the cached list. onLoadMore appends further pages. dataLists and loadedFlags are indexed by tab
 * position, and each page view's tag holds that index.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigator;
import unnamed.BaseListAdapter;
import unnamed.CollectItem;
import unnamed.CollectListAdapter;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.ViewPagerAdapter;

public class CollectActivity extends MyActivity {

    private ShowManager dataManager = ShowManager.getInstance();

    private ViewPager viewPager;

    private List<View> pageViews;

    private List<View> menuViews;

    private List<XListView> listViews;

    /**
     * Current items for each tab. loadNextPage takes this list and new items are appended to it.
     */
    private List<CollectItem>[] dataLists;

    /**
     * A tab's flag is set when its load starts, not when the load succeeds. A failed load is
     * therefore not retried just by switching back to that tab.
     */
    private boolean[] loadedFlags;

    @Override
    protected void refresh(View v) {
        // v must be one of the page views, whose Integer tag is set in initViews.
        final int position = (Integer) v.getTag();
        // The flag is set before the fetch so that onPageSelected cannot start a second load for
        // the same tab.
        loadedFlags[position] = true;
        showLoading(v);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {

                try {
                    final List<CollectItem> data = dataManager.fetchList(position);
                    // If the activity is closing, the fetched data is dropped and no UI work is
                    // posted.
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (data != null) {
                                    dataLists[position] = data;
                                } else {
                                    // A null result from the network falls back to the cached copy
                                    // for that tab.
                                    dataLists[position] = dataManager.loadCachedList(position);
                                }
                                // When there is neither network data nor a cache, the
                                // network-loading state is shown instead of a list.
                                if (dataLists[position] == null) {
                                    showLoadingNet(v);
                                } else {
                                    // An empty list shows the "nothing collected yet" message on
                                    // the page and builds no adapter.
                                    if (dataLists[position].size() == 0) {
                                        showError(pageViews.get(position), 0, "还没有收藏任何内容");
                                    } else {
                                        CollectListAdapter collectListAdapter = new CollectListAdapter(activity, position);
                                        collectListAdapter.setItems(dataLists[position]);
                                        listViews.get(position).setAdapter(collectListAdapter);
                                        // Load-more is enabled only above five items; 6 items
                                        // enable it and 5 do not.
                                        listViews.get(position).setPullLoadEnable(dataLists[position].size() > 5);
                                        closeLoading(v);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void initViews() {

        showTitleOnly("收藏");
        menuViews = new ArrayList<>();
        menuViews.add(findViewById(R.id.v_menu_0));
        menuViews.add(findViewById(R.id.v_menu_1));
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pageViews = new ArrayList<>();
        listViews = new ArrayList<>();
        for (int i = 0; i < menuViews.size(); i++) {
            // Each tab gets its own inflated page, tagged with its index so that refresh can find
            // its slot.
            View view = View.inflate(this, R.layout.page_collect, null);
            view.setTag(i);
            final XListView xListView = (XListView) view.findViewById(R.id.xlistview);
            // Only paging is used, so pull-to-refresh is off and onRefresh is empty.
            xListView.setPullRefreshEnable(false);
            // A final copy of the loop index is kept for the listener below.
            final int position = i;
            xListView.setXListViewListener(new XListView.OnXListViewListener() {

                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {

                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                final List<CollectItem> list = dataManager.loadNextPage(dataLists[position]);
                                AppNavigator.runWithShortDelay(this);
                                if (isFinishing()) {
                                    return;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A null page leaves the list as it is. An empty page
                                            // means the end, so load-more is turned off and a
                                            // toast is shown.
                                            if (list != null) {
                                                if (list.size() > 0) {
                                                    dataLists[position].addAll(list);
                                                    ((BaseListAdapter) listViews.get(position).getListAdapter()).notifyDataSetChanged();
                                                } else {
                                                    listViews.get(position).setPullLoadEnable(false);
                                                    ToastUtils.show("无更多内容");
                                                }
                                            }
                                            // stopLoading is reached whether or not a page
                                            // arrived, so the footer indicator always clears.
                                            listViews.get(position).stopLoading();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }

            });
            listViews.add(xListView);
            pageViews.add(view);
        }

        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The menu view for the current tab is disabled and the others are enabled, as
                // initData does for tab 0.
                for (int i = 0; i < menuViews.size(); i++) {
                    menuViews.get(i).setEnabled(i != position);
                }
                // Lazy load: only tabs that have not started loading are refreshed.
                if (!loadedFlags[position]) {
                    refresh(pageViews.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

    }

    @Override
    protected void initData() {
        // Both arrays are sized from menuViews, so they rely on initViews having filled it. They
        // must exist before refresh writes loadedFlags.
        dataLists = new List[menuViews.size()];
        loadedFlags = new boolean[menuViews.size()];
        menuViews.get(0).setEnabled(false);
        refresh(pageViews.get(0));
    }

    /**
     * Changing the page makes onPageSelected update the menu and load the tab if needed.
     */
    public void onClickMenu0(View v) {
        viewPager.setCurrentItem(0);
    }

    public void onClickMenu1(View v) {
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_collect);
    }

}

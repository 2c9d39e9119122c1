/*
 * Shows live rooms in five category tabs under a header that holds a banner, a top-three rank
 * strip and the tab menu. The first load either reuses lists cached by LiveRoomManager or fetches
 * list type 0, and only then builds the header. Each tab keeps its own cached list and last-load
 * time; a tab switch shows the cache at once and refreshCategory decides whether to reload. One
 * loading flag is shared by every load path and blocks tab changes while a request runs, so
 * currentCategory stays fixed until the result is shown.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.live.LivePrepareActivity;
import com.qk.qingka.module.rank.RankAnchorActivity;
import com.qk.qingka.module.search.SearchActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class LiveListFragment extends BaseFragment implements OnFinishListener, MessageListener {

    private TextView startLiveButton;
    // banner
    private RelativeLayout bannerContainer;
    private AutoScrollBanner bannerPager;
    private SimpleDraweeView singleBanner;
    private LinearLayout bannerPoints;
    // rank
    private View rankEntry;
    private View[] rankItems;
    private SimpleDraweeView[] rankAvatars;
    private View[] rankLiveMarks;
    // menu
    private View[] menuItems;
    private View menuRedDot;

    private XListView listView;
    private LiveListAdapter adapter;
    private View loadingView;

    private LiveRoomManager dataManager = LiveRoomManager.getInstance();
    private boolean loading;
    /**
     * Time in milliseconds of each tab's last successful refresh. It stays 0 until then, which
     * makes the first refreshCategory call for a tab always reload.
     */
    private long[] lastLoadTimes;
    /**
     * Cache per tab, indexed like menuItems: null means the tab was never loaded or its first load
     * failed, and an empty list means the server returned nothing.
     */
    private ListDataResult<LiveListItem>[] categoryLists;
    private final int menuCount = 5;
    private final int defaultCategory = 1;
    /**
     * Starts at -1 so that selectCategory never treats the first tab as already selected.
     */
    private int currentCategory = -1;
    
    /**
     * Only category 4 pages further, and only when it already holds at least one item to serve as
     * the cursor.
     */
    private void updateLoadMoreState(int currentCategory, ListDataResult<LiveListItem> listData) {
        listView.setPullLoadEnable(currentCategory == 4 && listData != null && listData.size() > 0);
    }

    private void initHeader() {
        View headerView = View.inflate(mActivity, R.layout.view_live_list_head, null);
        // banner
        bannerContainer = (RelativeLayout) headerView.findViewById(R.id.v_banner);
        ScreenInfo.scaleLayoutByWidth(bannerContainer.getLayoutParams(), 0, 300);
        bannerContainer.setVisibility(View.GONE);
        bannerPoints = (LinearLayout) headerView.findViewById(R.id.v_banner_point);
        // rank
        rankEntry = headerView.findViewById(R.id.v_rank);
        rankEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_live_hot_njlist");
                startActivity(RankAnchorActivity.class);
            }
        });
        rankEntry.setVisibility(View.GONE);
        ((TextView)headerView.findViewById(R.id.tv_rank_tag)).getPaint().setFakeBoldText(true);
        // The three rank slots stay hidden until updateRankView has data for them.
        rankItems = new View[3];
        rankItems[0] = headerView.findViewById(R.id.v_rank_1);
        rankItems[1] = headerView.findViewById(R.id.v_rank_2);
        rankItems[2] = headerView.findViewById(R.id.v_rank_3);
        for (int i = 0; i < 3; ++i) {
            rankItems[i].setVisibility(View.GONE);
        }
        rankAvatars = new SimpleDraweeView[3];
        rankAvatars[0] = (SimpleDraweeView) headerView.findViewById(R.id.iv_rank_1);
        rankAvatars[1] = (SimpleDraweeView) headerView.findViewById(R.id.iv_rank_2);
        rankAvatars[2] = (SimpleDraweeView) headerView.findViewById(R.id.iv_rank_3);
        rankLiveMarks = new View[3];
        rankLiveMarks[0] = headerView.findViewById(R.id.v_live_1);
        rankLiveMarks[1] = headerView.findViewById(R.id.v_live_2);
        rankLiveMarks[2] = headerView.findViewById(R.id.v_live_3);
        // menu
        menuItems = new View[menuCount];
        menuItems[0] = headerView.findViewById(R.id.v_menu_0);
        menuItems[1] = headerView.findViewById(R.id.v_menu_1);
        menuItems[2] = headerView.findViewById(R.id.v_menu_2);
        menuItems[3] = headerView.findViewById(R.id.v_menu_3);
        menuItems[4] = headerView.findViewById(R.id.v_menu_4);
        for (int i = 0; i < menuCount; ++i) {
            final int index = i;
            menuItems[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while loading so currentCategory cannot change under a
                    // running refresh. selectCategory returns false for the tab already shown, so
                    // tapping it again does nothing.
                    if (loading) return;
                    if (selectCategory(index)) {
                        refreshCategory(index);
                    }
                }
            });
            // The long-click count toast is wired only in login mode or when UpdateManager.isQkXx
            // is set; returning false leaves the event unconsumed.
            if (UserSession.isLoginMode() || UpdateManager.isQkXx) {
                final int position = i;
                menuItems[i].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (categoryLists != null && categoryLists[position] != null) {
                            ToastUtils.show("此列表下有直播间：" + categoryLists[position].size());
                        }
                        return false;
                    }
                });
            }
        }
        menuRedDot = headerView.findViewById(R.id.v_menu_0_red_point);
        menuRedDot.setVisibility(View.GONE);
        // loading / empty view of the current tab
        loadingView = headerView.findViewById(R.id.in_loading);
        // list view
        listView = (XListView)mRootView.findViewById(R.id.xlistview);
        listView.addHeaderView(headerView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new LiveListAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onLoadMore() {
                loading = true;
                // Paging passes the tms of category 4's last cached item as the cursor for list
                // type 3, the same type onRefresh uses for that tab. With no cache, it only clears
                // the flag.
                if (currentCategory == 4 && categoryLists != null
                        && categoryLists[4] != null && categoryLists[4].size() != 0) {
                    new BaseListTask(getMyActivity(), listView, false) {
                        @Override
                        protected Object loadInBackground() {
                            return dataManager.fetchLiveList(3, categoryLists[4].get(categoryLists[4].size() - 1).tms);
                        }

                        @Override
                        protected void onDataLoaded(Object data) {
                            ListDataResult<LiveListItem> loadMoreData = (ListDataResult<LiveListItem>) data;
                            // An empty page turns paging off for this tab; otherwise the page is
                            // appended to the tab's cache and the adapter is told to redraw.
                            if (loadMoreData.size() == 0) {
                                ToastUtils.show("无更多内容");
                                listView.setPullLoadEnable(false);
                            } else {
                                categoryLists[4].addAll(loadMoreData);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        protected void onFinished() {
                            loading = false;
                        }
                    };
                } else {
                    loading = false;
                }
            }

            @Override
            public void onRefresh() {
                loading = true;
                new BaseListTask(getMyActivity(), listView, true) {
                    @Override
                    protected Object loadInBackground() {
                        // Maps tab to server list type: 0→2, 1→0, 2→4, 3→6, 4→3. Any other value,
                        // such as the initial -1, makes the background load return null.
                        int listType = 0;
                        switch (currentCategory) {
                        case 0: listType = 2; break;
                        case 1: listType = 0; break;
                        case 2: listType = 4; break;
                        case 3: listType = 6; break;
                        case 4: listType = 3; break;
                        default: return null;
                        }
                        return dataManager.fetchLiveList(listType, 0L);
                    }

                    @Override
                    protected void onDataLoaded(Object data) {
                        // The refresh response also carries the start-button state, banners and
                        // rank data, so those are redrawn before the list.
                        updateStartLiveButton();
                        updateBanner();
                        updateRankView();

                        ListDataResult<LiveListItem> loadMoreData = (ListDataResult<LiveListItem>) data;
                        showCategory(currentCategory, loadMoreData);
                        // Stamped only on success; refreshCategory compares against this time to
                        // throttle reloads.
                        lastLoadTimes[currentCategory] = System.currentTimeMillis();

                        // A fresh load of tab 0 clears its new-content red dot.
                        if (currentCategory == 0) {
                            menuRedDot.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onEmpty() {
                        // Passing null keeps any cached list on screen and shows the network error
                        // only when the tab has no cache.
                        showCategory(currentCategory, null);
                    }

                    @Override
                    protected void onFinished() {
                        loading = false;
                    }
                };
            }
        });
    }

    /**
     * The start button is shown only when liveApplyState is 2. A click refreshes room info off the
     * main thread, then opens the existing room if liveUid > 0, else the prepare screen.
     */
    private synchronized void updateStartLiveButton() {
        if (ShowManager.getInstance().liveApplyState == 2) {
            startLiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logMessage("click_live_start_startlive");
                    showProgress(null, "请稍候...", false);
                    // The room-info request runs off the main thread, and the navigation is posted
                    // back through mHandler because it touches views.
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            if (dataManager.refreshRoomInfo()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelProgress();
                                        // If liveInfo is null after a successful refresh, the
                                        // progress closes and no screen opens.
                                        if (dataManager.liveInfo != null) {
                                            if (dataManager.liveInfo.liveUid > 0) {
                                                AppNavigator.openLiveRoom((Activity)mActivity, dataManager.liveInfo.liveUid);
                                            } else {
                                                startActivity(LivePrepareActivity.class);
                                            }
                                        }
                                    }
                                });
                            } else {
                                dismissProgress();
                            }
                        }
                    });
                }
            });
            startLiveButton.setVisibility(View.VISIBLE);
        } else {
            startLiveButton.setVisibility(View.GONE);
        }
    }

    private void updateBanner() {
        // Runs only when LiveRoomManager flags new banners. The flag is cleared first, so a
        // repeated call does nothing.
        if (dataManager.bannersChanged) {
            dataManager.bannersChanged = false;
            final List<JumpTarget> banners = dataManager.banners;
            int n = banners.size();
            // clear old banners
            if (bannerPager != null) {
                bannerContainer.removeView(bannerPager);
                bannerPoints.removeAllViews();
                bannerPager = null;
            }
            if (singleBanner != null) {
                bannerContainer.removeView(singleBanner);
                singleBanner = null;
            }
            // add new banner
            if (n > 1) {
                List<View> views = new ArrayList<View>();
                View points[] = new View[n];
                for (int i = 0; i < n; ++i) {
                    SimpleDraweeView ad = new SimpleDraweeView(mActivity);
                    ImageUtils.loadDraweeImageResized(ad, banners.get(i).picUrl, 720, 300);
                    views.add(ad);
                    points[i] = new View(mActivity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenInfo.dpToPx(6), ScreenInfo.dpToPx(6));
                    // Each dot is 6dp square, with a 6dp gap after every dot except the last; 3
                    // banners give three dots and two gaps.
                    if (i < n - 1) {
                        layoutParams.rightMargin = ScreenInfo.dpToPx(6);
                    }
                    bannerPoints.addView(points[i], layoutParams);
                }
                bannerPager = new AutoScrollBanner(mActivity, new BannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // Logs the 1-based position, so the first banner logs 1, just as the
                        // single-banner path does.
                        AppLog.logMessageWithValue("click_live_hot_banner", position + 1);
                        JumpManager.getInstance().handleJump(mActivity, banners.get(position));
                    }
                }, views, points, R.drawable.shape_banner_point_n, R.drawable.shape_banner_point_s, listView);
                // Inserted at index 0 so that children already in the container are drawn above
                // it.
                bannerContainer.addView(bannerPager, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                bannerContainer.setVisibility(View.VISIBLE);
                bannerPager.startAutoPlay();
            } else if (n == 1) {
                singleBanner = new SimpleDraweeView(mActivity);
                singleBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bannerContainer.addView(singleBanner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                final JumpTarget banner = banners.get(0);
                ImageUtils.loadDraweeImageResized(singleBanner, banner.picUrl, 720, 300);
                singleBanner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.logMessageWithValue("click_live_hot_banner", 1);
                        JumpManager.getInstance().handleJump(mActivity, banner);
                    }
                });
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    private void updateRankView() {
        // Runs only when new rank data has arrived. rankLiveFlags is read at each index used for
        // rankHeads. Slots past the data are hidden: two heads show slots 0 and 1 and hide slot 2.
        // The entry itself is shown even when there are no heads.
        if (dataManager.rankChanged) {
            dataManager.rankChanged = false;
            int rn = dataManager.rankHeads.size();
            for (int i = 0; i < 3; ++i) {
                if (i < rn) {
                    rankItems[i].setVisibility(View.VISIBLE);
                    ImageUtils.loadPlaceholderDraweeImage(rankAvatars[i], dataManager.rankHeads.get(i));
                    rankLiveMarks[i].setVisibility(dataManager.rankLiveFlags.get(i) ? View.VISIBLE : View.GONE);
                } else {
                    rankItems[i].setVisibility(View.GONE);
                }
            }
            rankEntry.setVisibility(View.VISIBLE);
        }
    }

    private void showCategory(int category, ListDataResult<LiveListItem> listData) {
        // keep the cached data when a reload failed
        if (listData == null && categoryLists[category] != null) {
            return;
        }

        categoryLists[category] = listData;
        // The loading view fills the space left under the header. That is the list height minus
        // 150dp for a visible banner, 83dp for a visible rank strip and always 40dp; with both
        // visible, a 600dp list leaves 327dp.
        int headHeight = (bannerContainer.getVisibility() == View.VISIBLE ? ScreenInfo.dpToPx(150) : 0)
                + (rankEntry.getVisibility() == View.VISIBLE ? ScreenInfo.dpToPx(83) : 0)
                + ScreenInfo.dpToPx(40);
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listView.getHeight() - headHeight));

        if (listData == null) {
            ViewStateHelper.showNetError(loadingView, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restarts the refresh only if the network check passes.
                    if (SystemUtils.checkNetwork(getActivity(), true)) {
                        listView.startRefresh();
                    }
                }
            });
            listView.setPullLoadEnable(false);
        } else if (listData.size() == 0) {
            showEmpty(loadingView, R.drawable.ic_live_list_no, "主播正在赶来的路上");
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        } else {
            if (loadingView.getVisibility() == View.VISIBLE) {
                hideLoading(loadingView);
            }
            // update data to adapter and refresh
            adapter.setItems(listData);
            adapter.notifyDataSetChanged();
        }

        updateLoadMoreState(category, listData);
    }
    
    private boolean selectCategory(int category) {
        // Returns false without any change when the tab is already current, and callers use that
        // to skip refreshCategory.
        if (currentCategory == category) return false;

        currentCategory = category;
        // select menu item
        for (int i = 0; i < menuCount; ++i) {
            menuItems[i].setSelected(i == category);
        }

        ListDataResult<LiveListItem> listData = null;

        // restore cached list data
        if (categoryLists[category] == null) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                hideLoading(loadingView);
            }
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(false);
            listData = categoryLists[category];
        } else if (categoryLists[category].size() == 0) {
            // show empty
            showEmpty(loadingView, R.drawable.ic_live_list_no, "主播正在赶来的路上");
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            listData = categoryLists[category];
        } else {
            if (loadingView.getVisibility() == View.VISIBLE) {
                hideLoading(loadingView);
            }
            adapter.setItems(categoryLists[category]);
            adapter.notifyDataSetChanged();
            listData = categoryLists[category];
        }

        updateLoadMoreState(category, listData);
        return true;
    }
    
    /* (1) 刷新中：什么都不做
     * (2) 无需刷新：显示缓存数据
     * (3) 要刷新：显示刷新动画，然后加载
     */
    private synchronized void refreshCategory(int category) {
        if (loading) {
            return;
        }
        // A red dot on tab 0 marks new content, so the tab refreshes however recent its last load
        // was.
        if (category == 0 && menuRedDot.getVisibility() == View.VISIBLE) {
            listView.startRefresh();
            return;
        }
        // && binds before ||. The tab refreshes when the list is near the top (first visible
        // position 0 or 1) and over 10s have passed since the last load, or when over 60s have
        // passed in any case. At 30s, a scrolled list keeps its cache, but a list at the top
        // reloads.
        if (listView.getFirstVisiblePosition() <= 1 && System.currentTimeMillis() > lastLoadTimes[category] + 10 * 1000
                || System.currentTimeMillis() > lastLoadTimes[category] + 60 * 1000) {
            listView.startRefresh();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.startRefresh();
                }
            });
        }
    }

    @Override
    public void onFinish() {
        ProfileViewHelper.scrollListToTop(listView);
    }

    @Override
    public void onNotify(final int category, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (category == 1) {
                    menuRedDot.setVisibility(View.VISIBLE);
                } else if (category == 2) {
                    if (!loading) {
                        selectCategory(1);
                        refreshCategory(1);
                    }
                } else if (category == 3) {
                    if (!loading) {
                        selectCategory(0);
                        refreshCategory(0);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.fragment_live);
    }

    @Override
    protected void initData() {
        // 跳转搜索
        mRootView.findViewById(R.id.v_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_discover_search");
                startActivity(SearchActivity.class);
            }
        });
        startLiveButton = (TextView)mRootView.findViewById(R.id.v_start_live);
        // Stays hidden until a load calls updateStartLiveButton.
        startLiveButton.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        // Both arrays are allocated before any path indexes them by category.
        lastLoadTimes = new long[menuCount];
        categoryLists = new ListDataResult[menuCount];
        // With cached lists, the header is built at once and the default tab refreshes, since its
        // last-load time is still 0. Otherwise the full load runs with loading set, so onNotify
        // and refreshCategory do nothing until onDataLoaded.
        if (dataManager.reloadCachedLists()) {
            initHeader();
            updateBanner();
            updateRankView();
            selectCategory(defaultCategory);
            refreshCategory(defaultCategory);
        } else {
            loading = true;
            reloadData(mRootView.findViewById(R.id.in_loading));
        }

        // 监听主页选项卡点击
        MainActivity.tabFragments[2] = this;
        // 设置小红点提示
        LiveMessageHandler.getInstance().badgeListener = this;
    }

    /**
     * List type 0 is the type onRefresh uses for category 1, the default tab this result is shown
     * in.
     */
    @Override
    protected Object loadInBackground() {
        return dataManager.fetchLiveList(0, 0L);
    }

    @Override
    protected void onDataLoaded(Object data) {
        initHeader();
        updateStartLiveButton();
        updateBanner();
        updateRankView();
        selectCategory(defaultCategory);
        showCategory(defaultCategory, (ListDataResult<LiveListItem>) data);
        // Index 1 is defaultCategory. Stamping it makes refreshCategory treat the tab as fresh for
        // the next 10 to 60 seconds.
        lastLoadTimes[1] = System.currentTimeMillis();
        loading = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume banner auto play
        if (bannerPager != null) bannerPager.startAutoPlay();

        // reload the current category if its data is stale
        refreshCategory(currentCategory);
    }

    @Override
    public void onPause() {
        // Auto-play is stopped before the superclass pause and restarted in onResume.
        if (bannerPager != null) {
            bannerPager.stopAutoPlay();
        }
        super.onPause();
    }
}

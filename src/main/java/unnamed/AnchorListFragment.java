/*
 * Shows anchors in a pull-to-refresh list with a header holding five recommended anchors and up to
 * three new anchors that can be expanded, followed by adapter rows of hot anchors. A refresh runs
 * RadioHomeManager.loadAnchorLists inside a TimedExecutor task, then posts through mHandler to
 * rebuild the header and reset the adapter items. Load-more fetches further hot anchors in the
 * same way. Follow buttons in the header, and in adapter rows through onValueChanged, call
 * AppNavigator.setFollow and update the anchor's followState and button background in its
 * callbacks. The loading flag and lastRefreshTime, both written by the refresh path, let
 * onLazyLoad skip a refresh that is already running or recent.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.view.xlist.XListView;

public class AnchorListFragment extends BaseFragment implements OnValueChangedListener {

    /**
     * Shared singleton holding the recommend, new and hot anchor lists plus hotUids; refresh and
     * load-more read its lists only after their load call has returned.
     */
    private RadioHomeManager model = RadioHomeManager.getInstance();

    private XListView listView;
    private View headView;
    private View recommendView;
    /**
     * Parallel arrays for the five recommend slots in the header; index i matches
     * model.recommendAnchors.get(i) and is bound only by a refresh that returns exactly five.
     */
    private SimpleDraweeView[] recommendCovers;
    private TextView[] recommendNames;
    private View[] recommendFollowViews;
    /**
     * Holds the inflated new-anchor rows; it is cleared and refilled by each refresh that has any
     * new anchors, and extended by the more view.
     */
    private LinearLayout newContainer;
    private View newMoreView;
    private View hotView;

    private AnchorListAdapter adapter;

    /**
     * True from onRefresh until its posted result runs; refreshIfStale reads it so that a lazy
     * load does not start a refresh while one is in flight.
     */
    private boolean loading;
    /**
     * Set only after a refresh that returned data; it starts at zero, so the first lazy load
     * always passes the 30-minute test (now minus 0 exceeds 1800000).
     */
    private long lastRefreshTime;
    /**
     * Guards addHeaderView so the header is attached once, even though every refresh rebuilds its
     * contents.
     */
    private boolean headerAdded;

    /**
     * Inflates one new-anchor row, binds it to the given anchor and appends it to newContainer;
     * callers then hide the v_line divider of whichever row ends up last.
     */
    private void addNewAnchor(final AnchorItem anchor) {

        View view = View.inflate(mActivity, R.layout.item_anchor, null);

        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) view.findViewById(R.id.iv_head), anchor.head);

        // The auth badge shows only for authState 1; any other value hides it.
        view.findViewById(R.id.v_auth).setVisibility(anchor.authState == 1 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_name)).setText(anchor.name);
        ((TextView) view.findViewById(R.id.tv_radio_intro)).setText(anchor.intro);

        final View followView = view.findViewById(R.id.v_follow);
        // followState 0 or 1 counts as not followed and shows the normal button; 2 and 3 show the
        // followed one.
        followView.setBackgroundResource(anchor.followState <= 1 ?
                R.drawable.btn_follow_n : R.drawable.btn_follow_s);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_radio_nj_new_attention");
                // A tap follows when the anchor is not yet followed and unfollows otherwise,
                // judged from the state the callbacks last wrote.
                boolean follow = anchor.followState <= 1;
                // The first callback records a followed state and the second resets it to 1; each
                // repaints only this row's button.
                AppNavigator.setFollow(mActivity, anchor.uid, follow, new Runnable() {
                    @Override
                    public void run() {
                        // 3 when RelationRepository reports bothFollowed, otherwise 2; either
                        // value is above 1, so the next tap passes follow as false.
                        anchor.followState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                        followView.setBackgroundResource(R.drawable.btn_follow_s);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        anchor.followState = 1;
                        followView.setBackgroundResource(R.drawable.btn_follow_n);
                    }
                });

            }
        });

        final TextView introView = (TextView) view.findViewById(R.id.tv_radio_intro);
        introView.setText(anchor.intro);
        introView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the intro raises its line limit to ten, and nothing here lowers it
                // again.
                introView.setMaxLines(10);
            }
        });

        // Taps outside the follow and intro views open the anchor's profile.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.logMessage("click_radio_nj_new");
                AppNavigator.openProfileWithName(mActivity, anchor.uid, anchor.name);
            }
        });

        newContainer.addView(view);
    }

    // Refresh when nothing is loading and the last refresh is older than 30 minutes
    private synchronized void refreshIfStale() {
        if (!loading && System.currentTimeMillis() - lastRefreshTime > 1800000) {
            listView.startRefresh();
        }
    }

    /**
     * Callback from AnchorListAdapter rows; value 1 is handled as a follow tap on the row at
     * position, and every other value is ignored.
     */
    @Override
    public void onValueChanged(int position, int value) {
        switch (value) {
            case 1:

                // getItem or the cast can throw for a bad position or item type; the exception is
                // printed and the tap is dropped.
                try {
                    final AnchorItem item = (AnchorItem) adapter.getItem(position);
                    boolean follow = item.followState <= 1;

                    // Same follow rule as the header rows, but the callbacks update the item and
                    // call notifyDataSetChanged so the adapter redraws the button from
                    // followState.
                    AppNavigator.setFollow(mActivity, item.uid, follow, new Runnable() {
                        @Override
                        public void run() {
                            item.followState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                            adapter.notifyDataSetChanged();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            item.followState = 1;
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Builds the header and the list once and installs the refresh and load-more listeners; no
     * data loads until onRefresh runs.
     */
    @Override
    public void initData() {

        headView = View.inflate(mActivity, R.layout.view_anchor_list_head, null);
        recommendView = headView.findViewById(R.id.v_recommend);

        // Five slots, matching the five recommend ids in the header layout.
        recommendCovers = new SimpleDraweeView[5];
        recommendCovers[0] = (SimpleDraweeView) headView.findViewById(R.id.iv_recommend_1);
        recommendCovers[1] = (SimpleDraweeView) headView.findViewById(R.id.iv_recommend_2);
        recommendCovers[2] = (SimpleDraweeView) headView.findViewById(R.id.iv_recommend_3);
        recommendCovers[3] = (SimpleDraweeView) headView.findViewById(R.id.iv_recommend_4);
        recommendCovers[4] = (SimpleDraweeView) headView.findViewById(R.id.iv_recommend_5);

        recommendNames = new TextView[5];
        recommendNames[0] = (TextView) headView.findViewById(R.id.tv_recommend_1);
        recommendNames[1] = (TextView) headView.findViewById(R.id.tv_recommend_2);
        recommendNames[2] = (TextView) headView.findViewById(R.id.tv_recommend_3);
        recommendNames[3] = (TextView) headView.findViewById(R.id.tv_recommend_4);
        recommendNames[4] = (TextView) headView.findViewById(R.id.tv_recommend_5);

        recommendFollowViews = new View[5];
        recommendFollowViews[0] = headView.findViewById(R.id.v_recommend_follow_1);
        recommendFollowViews[1] = headView.findViewById(R.id.v_recommend_follow_2);
        recommendFollowViews[2] = headView.findViewById(R.id.v_recommend_follow_3);
        recommendFollowViews[3] = headView.findViewById(R.id.v_recommend_follow_4);
        recommendFollowViews[4] = headView.findViewById(R.id.v_recommend_follow_5);

        // Hidden until a refresh with exactly five recommended anchors shows it.
        recommendView.setVisibility(View.GONE);

        newContainer = (LinearLayout) headView.findViewById(R.id.v_new);
        newMoreView = headView.findViewById(R.id.v_new_more);
        // Shown by a refresh only when there are more than three new anchors.
        newMoreView.setVisibility(View.GONE);

        hotView = headView.findViewById(R.id.v_hot);

        // The list lives in the fragment's root layout, not in the header, so mRootView must
        // already hold R.id.xlistview here.
        listView = (XListView) mRootView.findViewById(R.id.xlistview);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a refresh finds more than five hot anchors.
        listView.setPullLoadEnable(false);

        adapter = new AnchorListAdapter(mActivity, this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onLoadMore() {
                // loadMoreHotAnchors runs inside the TimedExecutor task, and its result is posted
                // through mHandler before any view or adapter is touched.
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final boolean hasMore = model.loadMoreHotAnchors();
                        AppNavigator.runWithShortDelay(this);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // With no new data, load-more is turned off with a no-more-content
                                // toast only when hotUids is null or empty; otherwise the list
                                // stays loadable for another try.
                                if (hasMore) {
                                    adapter.setItems(model.hotAnchors);
                                    adapter.notifyDataSetChanged();
                                } else if (model.hotUids == null || model.hotUids.size() == 0) {
                                    ToastUtils.show("无更多内容");
                                    listView.setPullLoadEnable(false);
                                }

                                // Called on every branch, so the list's loading state ends
                                // whatever the result.
                                listView.stopLoading();
                            }
                        });
                    }
                });
            }

            @Override
            public void onRefresh() {

                // Set before the task starts and cleared in the posted result, so refreshIfStale
                // sees that a refresh is in progress while loading.
                loading = true;

                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // If hasMore is false, every view and lastRefreshTime stay untouched, so a
                        // later lazy load tries again.
                        final boolean hasMore = model.loadAnchorLists();
                        AppNavigator.runWithDelay(this);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (hasMore) {

                                    // Exactly five are needed because the header has five fixed
                                    // slots; with four or six, the slots keep whatever an earlier
                                    // refresh bound and recommendView keeps its current
                                    // visibility.
                                    if (model.recommendAnchors.size() == 5) {

                                        for (int i = 0; i < 5; i++) {

                                            final AnchorItem item = model.recommendAnchors.get(i);
                                            ImageUtils.loadPlaceholderDraweeImage(
                                                    recommendCovers[i], item.head);
                                            recommendCovers[i].setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    AppLog.logMessage("click_radio_nj_gftj");
                                                    AppNavigator.openProfileWithName(mActivity, item.uid, item.name);
                                                }
                                            });
                                            recommendNames[i].setText(item.name);
                                            recommendFollowViews[i].setBackgroundResource(item.followState <= 1 ?
                                                    R.drawable.btn_follow_n : R.drawable.btn_follow_s);

                                            // A final copy of i, because the changing loop
                                            // variable cannot be captured by the inner classes.
                                            final int index = i;
                                            recommendFollowViews[i].setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // Only a follow is logged, not an unfollow.
                                                    boolean follow = item.followState <= 1;

                                                    if (follow) {
                                                        AppLog.logMessage("click_radio_nj_gftj_attention");
                                                    }

                                                    AppNavigator.setFollow(mActivity, item.uid, follow, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            item.followState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                                                            recommendFollowViews[index].setBackgroundResource(R.drawable.btn_follow_s);
                                                        }
                                                    }, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            item.followState = 1;
                                                            recommendFollowViews[index].setBackgroundResource(R.drawable.btn_follow_n);
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        recommendView.setVisibility(View.VISIBLE);
                                    }

                                    // A more view left from an earlier refresh would ask
                                    // for rows that the new list does not have.
                                    newMoreView.setVisibility(View.GONE);
                                    // An empty new list leaves newContainer's old rows in place.
                                    if (model.newAnchors.size() > 0) {

                                        newContainer.removeAllViews();

                                        final int count = model.newAnchors.size();
                                        // At most three rows show at first; for example, 5 anchors
                                        // give displayCount 3, which shows rows 0 to 2 and leaves
                                        // rows 3 and 4 for the more view.
                                        int displayCount = count > 3 ? 3 : count;

                                        for (int i = 0; i < displayCount; i++) {
                                            addNewAnchor(model.newAnchors.get(i));
                                        }

                                        // The last row added loses its divider; with 2 anchors
                                        // that is child 1. The container cannot be empty here
                                        // because count is at least 1.
                                        newContainer.getChildAt(newContainer.getChildCount() - 1)
                                                .findViewById(R.id.v_line).setVisibility(View.GONE);

                                        if (count > 3) {

                                            newMoreView.setVisibility(View.VISIBLE);
                                            newMoreView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    newMoreView.setVisibility(View.GONE);

                                                    // Adds rows 3 through count-1; the more view hid
                                                    // itself just before, so these rows are added only
                                                    // once.
                                                    for (int i = 3; i < count; i++) {
                                                        addNewAnchor(model.newAnchors.get(i));
                                                    }

                                                    // Child 2 was the last row before expanding, so its
                                                    // divider comes back; the new last child (index 4
                                                    // when count is 5) then loses its divider.
                                                    newContainer.getChildAt(2)
                                                            .findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                                                    newContainer.getChildAt(newContainer.getChildCount() - 1)
                                                            .findViewById(R.id.v_line).setVisibility(View.GONE);
                                                }
                                            });
                                        }

                                        // The header is added once, by the first refresh that has
                                        // new anchors.
                                        if (!headerAdded) {
                                            listView.addHeaderView(headView);
                                            headerAdded = true;
                                        }
                                    }

                                    // The hot section label shows only when hot anchors exist.
                                    hotView.setVisibility(model.hotAnchors.size() > 0 ? View.VISIBLE : View.GONE);

                                    adapter.setItems(model.hotAnchors);
                                    // For example, 6 hot anchors enable load-more, and 5 or fewer
                                    // disable it.
                                    listView.setPullLoadEnable(model.hotAnchors.size() > 5);

                                    // Staleness is reset only on success.
                                    lastRefreshTime = System.currentTimeMillis();
                                }

                                // Runs whether or not data came back, ending the pull state and
                                // clearing loading.
                                listView.stopLoading();
                                loading = false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Every lazy load goes through the staleness check instead of refreshing directly.
     */
    @Override
    public void onLazyLoad() {
        refreshIfStale();
    }

    /**
     * initView receives the layout that must hold R.id.xlistview, which initData later looks up
     * through mRootView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.fragment_radio_anchor);
    }
}

/*
 * Builds a recommendation screen as a pull-to-refresh list whose header holds a banner strip and a
 * six-cell program grid, with channel rows below supplied by the adapter. The data lives in the
 * shared RadioHomeManager singleton. A refresh calls loadHome on TimedExecutor, then posts back to
 * the handler, where applyData copies only the sections whose changed flags are set and clears
 * those flags. applyData and refreshIfStale both use views that initData creates. initListeners
 * shows any restored cache and then runs the same visibility path as onLazyLoad, which resumes the
 * banner and refreshes when the data is over an hour old.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class RadioRecommendFragment extends BaseFragment {
    /**
     * Shared singleton; its three changed flags are reset here once a section is applied, so
     * another reader of the same flags would miss the change.
     */
    private RadioHomeManager dataManager = RadioHomeManager.getInstance();
    private XListView listView;
    private RecommendChannelAdapter listAdapter;

    private RelativeLayout bannerContainer;
    private AutoScrollBanner bannerView;
    private SimpleDraweeView singleBanner;
    private LinearLayout bannerPointLayout;

    private View goodLayout;
    /**
     * Each of these four arrays has six entries, and index i in every array belongs to the same
     * grid cell; they are filled in initData.
     */
    private SimpleDraweeView[] goodImages;
    private View[] goodTags;
    private TextView[] goodTitles;
    private TextView[] goodNames;

    /**
     * Set true in onRefresh and cleared on the main thread after the load finishes; refreshIfStale
     * does nothing while it is true.
     */
    private boolean refreshing;

    /**
     * Snapshots of the manager lists taken in applyData; banner and grid click handlers read
     * these, not the manager.
     */
    private List<JumpTarget> bannerList;
    private List<ProgramInfo> goodList;
    private List<RecommendChannel> rankList;

    /**
     * Index into goodList of the program shown in grid cell 0, wrapping past the end; for example
     * with 10 programs it goes 0, 6, then 6+6-10 = 2.
     */
    private int goodOffset;
    /**
     * Stays 0 until the first refresh completes, so the first refreshIfStale call always finds the
     * data stale.
     */
    private long lastRefreshTime;

    /**
     * Starts the list's refresh only when none is running and the last completed refresh is more
     * than an hour old.
     */
    private synchronized void refreshIfStale() {
        if (refreshing) {
            return;
        }
        // 60 minutes is 3,600,000 ms.
        if (System.currentTimeMillis() - lastRefreshTime > 60 * DateUtils.MINUTE_IN_MILLIS) {
            listView.startRefresh();
        }
    }

    /**
     * Each section is applied only if its flag is set, and the flag is cleared before the views
     * are rebuilt, so a repeated call with no new data leaves the views untouched.
     */
    private synchronized void applyData() {
        /** banner **/
        if (dataManager.bannersChanged) {
            dataManager.bannersChanged = false;
            bannerList = dataManager.banners;
            int len = bannerList.size();
            // Old banner views and indicator dots are removed first so repeated updates don't
            // stack views in the container.
            if (bannerView != null) {
                bannerContainer.removeView(bannerView);
                bannerPointLayout.removeAllViews();
                bannerView = null;
            }
            if (singleBanner != null) {
                bannerContainer.removeView(singleBanner);
                singleBanner = null;
            }
            // With two or more banners, an auto-scrolling pager is built with one image and one
            // indicator dot per banner.
            if (len > 1) {
                List<View> views = new ArrayList<View>();
                View[] points = new View[len];
                for (int i = 0; i < len; i++) {
                    SimpleDraweeView image = new SimpleDraweeView(mActivity);
                    ImageUtils.loadDraweeImageResized(image, bannerList.get(i).picUrl, 720, 300);
                    views.add(image);
                    points[i] = new View(mActivity);
                    // Dots are 6dp squares, and every dot but the last gets a 6dp right gap, so 3
                    // banners give 3*6 + 2*6 = 30dp of dots.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenInfo.dpToPx(6), ScreenInfo.dpToPx(6));
                    if (i < len - 1) {
                        params.rightMargin = ScreenInfo.dpToPx(6);
                    }
                    bannerPointLayout.addView(points[i], params);
                }
                bannerView = new AutoScrollBanner(mActivity, new BannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // The logged value is the 1-based banner position, and the jump uses the
                        // banner at that position in bannerList.
                        AppLog.logMessageWithValue("click_live_hot_banner", position + 1);
                        JumpManager.getInstance().handleJump(getMyActivity(), bannerList.get(position));
                    }
                }, views , points, R.drawable.shape_banner_point_n, R.drawable.shape_banner_point_s, listView);
                // Inserted at child index 0 so the pager lies beneath any views already in the
                // container.
                bannerContainer.addView(bannerView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                bannerContainer.setVisibility(View.VISIBLE);
                bannerView.startAutoPlay();
            } else if (len == 1) {
                singleBanner = new SimpleDraweeView(mActivity);
                singleBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bannerContainer.addView(singleBanner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final JumpTarget target = bannerList.get(0);
                ImageUtils.loadDraweeImageResized(singleBanner, target.picUrl, 720, 300);
                singleBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.logMessageWithValue("click_live_hot_banner", 1);
                        JumpManager.getInstance().handleJump(getMyActivity(), target);
                    }
                });
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                // An empty banner list hides the whole banner area.
                bannerContainer.setVisibility(View.GONE);
            }
        }
        /** good **/
        if (dataManager.goodProgramsChanged) {
            dataManager.goodProgramsChanged = false;
            goodList = dataManager.goodPrograms;
            // All six cells must be filled, so fewer than six programs hides the grid and leaves
            // goodOffset as it was.
            if (goodList.size() < 6) {
                goodLayout.setVisibility(View.GONE);
            } else {
                // Resetting the offset makes cell i show goodList[i], matching what the click
                // handlers compute.
                goodOffset = 0;
                for (int i = 0; i < 6; i++) {
                    final ProgramInfo info = goodList.get(i);
                    ImageUtils.loadThumbnailImage(goodImages[i], info.picUrl);
                    // The type marker shows only for programType 1.
                    goodTags[i].setVisibility(info.programType == 1 ? View.VISIBLE : View.GONE);
                    // Falls back to the title when the description is null or empty.
                    goodTitles[i].setText(TextUtils.isEmpty(info.description) ? info.title : info.description);
                    goodNames[i].setText(info.programName);
                }
                goodLayout.setVisibility(View.VISIBLE);
            }
        }
        /** channel **/
        if (dataManager.channelsChanged) {
            dataManager.channelsChanged = false;
            rankList = dataManager.channels;
            // The adapter gets the new channel list and then redraws the rows.
            listAdapter.setChannels(rankList);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        // 列表的头部
        final View headView = View.inflate(mActivity, R.layout.view_radio_recommend_head, null);
        bannerContainer = (RelativeLayout) headView.findViewById(R.id.v_banner);
        ScreenInfo.scaleLayoutByWidth(bannerContainer.getLayoutParams(), 0, 300);
        // Hidden until applyData receives at least one banner.
        bannerContainer.setVisibility(View.GONE);
        bannerPointLayout = (LinearLayout) headView.findViewById(R.id.v_banner_point);

        // 精选推荐(好节目)
        goodLayout = headView.findViewById(R.id.v_good);
        goodLayout.setVisibility(View.GONE);
        // Three cells and four 10dp gaps share the screen width; for example a 1080px screen with
        // 10dp = 30px gives (1080 - 120) / 3 = 320px, which is also used as each row's height.
        int width = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(10) * 4) / 3;
        headView.findViewById(R.id.v_good_line_1).getLayoutParams().height = width;
        headView.findViewById(R.id.v_good_line_2).getLayoutParams().height = width;
        // 好节目的6个格子
        // 图片
        goodImages = new SimpleDraweeView[6];
        goodImages[0] = (SimpleDraweeView) headView.findViewById(R.id.iv_good_1);
        goodImages[1] = (SimpleDraweeView) headView.findViewById(R.id.iv_good_2);
        goodImages[2] = (SimpleDraweeView) headView.findViewById(R.id.iv_good_3);
        goodImages[3] = (SimpleDraweeView) headView.findViewById(R.id.iv_good_4);
        goodImages[4] = (SimpleDraweeView) headView.findViewById(R.id.iv_good_5);
        goodImages[5] = (SimpleDraweeView) headView.findViewById(R.id.iv_good_6);
        // 类型标记
        goodTags = new View[6];
        goodTags[0] = headView.findViewById(R.id.v_good_tag_1);
        goodTags[1] = headView.findViewById(R.id.v_good_tag_2);
        goodTags[2] = headView.findViewById(R.id.v_good_tag_3);
        goodTags[3] = headView.findViewById(R.id.v_good_tag_4);
        goodTags[4] = headView.findViewById(R.id.v_good_tag_5);
        goodTags[5] = headView.findViewById(R.id.v_good_tag_6);
        // 点击事件
        for (int i = 0; i < 6; i++) {
            final int position = i;
            goodImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logMessage("click_radio_recommend_recchannel_recommend_program");
                    try {
                        int offset = position + goodOffset;
                        if (offset >= goodList.size()) {
                            offset -= goodList.size();
                        }
                        AppNavigator.openProgramItem(mActivity, goodList.get(offset));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // 标题
        goodTitles = new TextView[6];
        goodTitles[0] = (TextView) headView.findViewById(R.id.tv_good_title_1);
        goodTitles[1] = (TextView) headView.findViewById(R.id.tv_good_title_2);
        goodTitles[2] = (TextView) headView.findViewById(R.id.tv_good_title_3);
        goodTitles[3] = (TextView) headView.findViewById(R.id.tv_good_title_4);
        goodTitles[4] = (TextView) headView.findViewById(R.id.tv_good_title_5);
        goodTitles[5] = (TextView) headView.findViewById(R.id.tv_good_title_6);
        // 名称
        goodNames = new TextView[6];
        goodNames[0] = (TextView) headView.findViewById(R.id.tv_good_name_1);
        goodNames[1] = (TextView) headView.findViewById(R.id.tv_good_name_2);
        goodNames[2] = (TextView) headView.findViewById(R.id.tv_good_name_3);
        goodNames[3] = (TextView) headView.findViewById(R.id.tv_good_name_4);
        goodNames[4] = (TextView) headView.findViewById(R.id.tv_good_name_5);
        goodNames[5] = (TextView) headView.findViewById(R.id.tv_good_name_6);
        // “换一换”
        headView.findViewById(R.id.v_good_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppLog.logMessage("click_radio_recommend_recchannel_recommend_change");
                // Rotation needs more than six programs; with exactly six there is nothing else to
                // show.
                if (goodList != null && goodList.size() > 6) {
                    // The button is disabled for 500 ms, the length of the icon spin, so taps
                    // during the animation are ignored.
                    v.setEnabled(false);
                    // “换一换”的小图标旋转一周
                    RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    View tag = headView.findViewById(R.id.v_good_change_tag);
                    tag.clearAnimation();
                    tag.startAnimation(animation);
                    // 换一批节目
                    int size = goodList.size();
                    // Advances by six and wraps once, which is enough because the old offset is
                    // below size and 6 is below size; for example size 10, offset 6 gives 2.
                    goodOffset = (goodOffset + 6 < size) ? (goodOffset + 6) : (goodOffset + 6 - size);
                    for (int i = 0; i < 6; i++) {
                        // Each cell index wraps the same way; for example offset 8 and size 10 put
                        // cell 3 at 11 - 10 = 1.
                        final ProgramInfo info = goodList.get(goodOffset + i < size ? goodOffset + i : goodOffset + i - size);
                        ImageUtils.loadThumbnailImage(goodImages[i], info.picUrl);
                        goodTags[i].setVisibility(info.programType == 1 ? View.VISIBLE : View.GONE);
                        goodTitles[i].setText(TextUtils.isEmpty(info.description) ? info.title : info.description);
                        goodNames[i].setText(info.programName);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setEnabled(true);
                        }
                    }, 500);
                }
            }
        });

        // 先设置listView及其head
        listView = (XListView) mRootView.findViewById(R.id.xlistview);
        // Pull-to-refresh is on and loading more at the bottom is off, so onLoadMore is never
        // expected to do work.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);

        listAdapter = new RecommendChannelAdapter(mActivity);
        listView.setAdapter(listAdapter);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                // Marked as refreshing right away, so refreshIfStale won't start a second refresh
                // while the background load runs.
                refreshing = true;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful load applies data. The timestamp, stopLoading and flag
                        // reset run either way, so a failed load also delays the next stale check
                        // by an hour.
                        final boolean done = dataManager.loadHome();
                        AppNavigator.runWithDelay(this);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (done) {
                                    applyData();
                                }
                                lastRefreshTime = System.currentTimeMillis();
                                listView.stopLoading();
                                refreshing = false;
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void initListeners() {
        // Shows cached home data right away if restoring succeeds, before any network refresh.
        if (dataManager.restoreHomeCache()) {
            applyData();
        }
        // Uses the same path as becoming visible: resumes the banner and refreshes if the data is
        // stale.
        onLazyLoad();
    }

    @Override
    public void onLazyLoad() {
        if (bannerView != null) {
            // Resumes auto-play when the fragment becomes visible; with one banner or none,
            // bannerView is null and nothing happens.
            bannerView.startAutoPlay();
        }
        refreshIfStale();
    }

    @Override
    public void onLazyUnload() {
        if (bannerView != null) {
            // Pauses auto-play while the fragment is not shown.
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.fragment_radio_recommend);
    }

}

/*
 * Builds a discover screen as a ViewPager. Page 0 is a recommend list whose header holds banners,
 * shortcut menus, live items, check-ins, courses and radio programs, and each later page is a
 * course list for one course type, chosen from a horizontally scrolling menu. Data arrives through
 * reloadData or the head list's pull-to-refresh: each runs a HomeManager call on TimedExecutor and
 * posts the result to mHandler. There bindData rebuilds the tabs and bindSections rebuilds only
 * the header sections whose update flags are set, clearing each flag. listViews, loadedFlags,
 * menuTexts and menuLines share indexes with the pager pages.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.call.HotlineActivity;
import com.qk.qingka.module.live.LivePreviewCommentActivity;
import com.qk.qingka.module.pay.ChargeActivity;
import com.qk.qingka.module.radio.RadioActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as an OnFinishListener so a caller can have the visible page scrolled to its top, and
 * registers itself in the host's tab table once listeners are set up.
 */
public class DiscoverFragment extends BaseFragment implements OnFinishListener {
    private ViewPager viewPager;
    private LinearLayout menuContainer;
    private HorizontalScrollView menuScroll;
    private RelativeLayout bannerLayout;
    private SimpleDraweeView singleBanner;
    private LinearLayout bannerPoints;
    private AutoScrollBanner bannerPager;
    private LinearLayout liveContainer;
    /**
     * Header sections that bindSections shows or hides as a whole, depending on whether their data
     * list is empty.
     */
    private View checkInLayout, courseLayout, radioLayout;
    private LinearLayout checkInList, courseList;
    /**
     * Three fixed program slots; cover, title and anchor entries at the same index describe the
     * same program.
     */
    private SimpleDraweeView[] radioCovers;
    private TextView[] radioTitles, radioAnchors;
    /**
     * Divider under the menu row, shown only while course-type tabs exist.
     */
    private View menuLine;

    /**
     * Pager pages in order: index 0 is the recommend list from createRecommendHead, and indexes 1
     * and up are one list per course type.
     */
    private List<XListView> listViews;
    private List<TextView> menuTexts;
    private List<View> menuLines;
    /**
     * Parallel to listViews. For page 0 it is true only while a home load runs. For a course page
     * it turns true at its first refresh and stays true, so loadPageAt refreshes each course page
     * once on first visit.
     */
    private List<Boolean> loadedFlags;
    /**
     * Current home data; its update flags tell bindData and bindSections which parts to rebuild.
     */
    private HomeData discoverData;
    /**
     * Kept so the previous listener can be removed before a rebind adds a new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private HomeManager repository = HomeManager.getInstance();
    /**
     * currentPage is the last page handled by onPageSelected, used to skip repeats. programOffset
     * is the index in discoverData.programs shown in radio slot 0.
     */
    private int currentPage, programOffset;
    /**
     * Time of the last successful network load in milliseconds. Cached loads leave it untouched,
     * so after a cache-only start it stays 0 and the first staleness check refreshes page 0.
     */
    private long lastLoadTime;

    @Override
    protected void initData() {
        // Sets the title bar text and hides the course-type menu and its divider until bindData
        // knows whether there are any course types.
        setTitleBar(null, "发现", null);
        menuScroll = (HorizontalScrollView) mRootView.findViewById(R.id.hsv_menu);
        menuScroll.setVisibility(View.GONE);
        menuContainer = (LinearLayout) mRootView.findViewById(R.id.v_menu);
        menuLine = mRootView.findViewById(R.id.v_menu_line);
        menuLine.setVisibility(View.GONE);
        viewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
    }

    @Override
    protected void initListeners() {
        // Creates slot 0 for the recommend page before the first load, since reloadData sets index
        // 0 right away.
        loadedFlags = new ArrayList<>();
        loadedFlags.add(false);

        reloadData(mRootView);

        // Records this fragment in the host activity's static tab array at slot 0.
        MainActivity.tabFragments[0] = this;
    }

    @Override
    protected void reloadData(final View reloadView) {
        // Marks page 0 as loading so refreshIfStale will not start a second load meanwhile.
        loadedFlags.set(0, true);
        showLoading(reloadView);
        // The load runs off the main thread; only the posted runnable touches views. With null as
        // its argument, loadHome does a load with no previous data.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                discoverData = repository.loadHome(null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh result binds and stamps lastLoadTime. If it is null, the cached
                        // home is tried and bound without a timestamp. If that is also null, the
                        // loading flag stays true and the view gets a reload listener so the user
                        // can retry.
                        if (discoverData != null) {
                            bindData();
                            hideLoading(reloadView);
                            lastLoadTime = System.currentTimeMillis();
                            loadedFlags.set(0, false);
                        } else {
                            discoverData = repository.loadCachedHome();
                            if (discoverData != null) {
                                bindData();
                                hideLoading(reloadView);
                                loadedFlags.set(0, false);
                            } else {
                                setReloadListener(reloadView);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onFinish() {
        // listViews is null until the first bindData, so a call before any data arrives does
        // nothing.
        if (listViews != null) {
            ProfileViewHelper.scrollListToTop(listViews.get(viewPager.getCurrentItem()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the layout resource for this fragment to the base class's initView.
        initView(R.layout.fragment_discover);
    }

    /**
     * Rebuilds the menu, pager and per-type lists only when courseTypesUpdated is set, then always
     * calls bindSections for the recommend header. It must run on the main thread, because it
     * replaces the pager adapter and views.
     */
    private void bindData() {
        //menu and tabs
        if (discoverData.courseTypesUpdated) {
            // Cleared first so that a later bind with the same data object skips this whole block,
            // including the insertion of the recommend entry below.
            discoverData.courseTypesUpdated = false;
            // The first bind creates the head page once. Later binds keep it and go back to page 0
            // before dropping the course pages, so the pager is never left on an index that is
            // about to disappear.
            if (listViews == null) {
                listViews = new ArrayList<>();
                XListView headList = createRecommendHead();
                listViews.add(headList);
            } else {
                currentPage = 0;
                viewPager.setCurrentItem(0);
                while (listViews.size() > 1) {
                    listViews.remove(1);
                }
                // Trims loadedFlags to keep index alignment with the trimmed listViews; one flag
                // is appended again for each new course page below.
                while (loadedFlags.size() > 1) {
                    loadedFlags.remove(1);
                }
            }

            int types = discoverData.courseTypes == null ? 0 : discoverData.courseTypes.size();
            if (types == 0) {
                menuScroll.setVisibility(View.GONE);
                menuLine.setVisibility(View.GONE);
            } else {
                menuTexts = new ArrayList<>();
                menuLines = new ArrayList<>();
                // Inserts a recommend entry with id 0 at the front, so menu index i matches pager
                // index i. For example, two server types become three menu items: recommend, type
                // A, type B.
                discoverData.courseTypes.add(0, new CourseType(0, "推荐"));
                // Counts the inserted recommend entry, so the menu loop also builds its item.
                types++;

                // Old menu items go first, so a rebind never duplicates tabs.
                menuContainer.removeAllViews();
                TextView menu;
                View line;
                for (int i = 0; i < types; i++) {
                    View menuItem = View.inflate(mActivity, R.layout.item_discover_menu, null);
                    menu = (TextView) menuItem.findViewById(R.id.tv_menu);
                    menu.setText(discoverData.courseTypes.get(i).name);
                    menuTexts.add(menu);
                    line = menuItem.findViewById(R.id.v_menu_line);
                    menuLines.add(line);
                    // Each click handler keeps its own copy of the loop index, so tapping menu
                    // item 2 moves the pager to page 2.
                    final int index = i;
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(index);
                        }
                    });
                    // Each menu item is a fifth of the screen wide, so five items fill the row and
                    // any more require horizontal scrolling. highlightMenu relies on this width.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenInfo.screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                    menuContainer.addView(menuItem, lp);
                }
                menuScroll.setVisibility(View.VISIBLE);
                menuLine.setVisibility(View.VISIBLE);
                highlightMenu(0);

                // Starts at 1 because index 0 is the recommend head page built earlier.
                for (int i = 1; i < types; i++) {
                    final XListView listView = new XListView(mActivity);
                    listView.setAdapter(null);

                    // Each tab owns one CourseListPage, which onRefresh replaces and onLoadMore
                    // appends to. The course type id is stored in pageSize and passed to
                    // loadRecommendCourses as is.
                    final CourseListPage page = new CourseListPage();
                    page.pageSize = discoverData.courseTypes.get(i).id;
                    // Appended in the same order as listViews.add below, so loadedFlags.get(i)
                    // belongs to page i.
                    loadedFlags.add(false);
                    final int index = i;
                    listView.setXListViewListener(new XListView.OnXListViewListener() {
                        @Override
                        public void onLoadMore() {
                            TimedExecutor.executeTimed(new Runnable() {
                                public void run() {
                                    // loadMoreCourses reads the paging state held in page. A null
                                    // result means the load failed and leaves the list unchanged.
                                    // An empty list means the end has been reached, so
                                    // pull-to-load is turned off.
                                    final List<CourseInfo> additions = CourseLoader.getInstance().loadMoreCourses(page);
                                    AppNavigator.runWithShortDelay(this);
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (additions != null) {
                                                if (additions.size() > 0) {
                                                    // The adapter is read from the list's tag, which
                                                    // onRefresh sets when it first creates the adapter.
                                                    page.courses.addAll(additions);
                                                    ((CourseAdapter) listView.getTag()).notifyDataSetChanged();
                                                } else {
                                                    ToastUtils.show("无更多内容");
                                                    listView.setPullLoadEnable(false);
                                                }
                                            }
                                            // Called in every case, including a null result, so
                                            // the loading footer never stays stuck.
                                            listView.stopLoading();
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onRefresh() {
                            // Set before the load starts, so loadPageAt does not start another
                            // refresh when the user pages away and back while this one is running.
                            loadedFlags.set(index, true);
                            TimedExecutor.executeTimed(new Runnable() {
                                public void run() {
                                    // Loads the first page of this tab's courses using the type id
                                    // held in page.pageSize.
                                    final CourseListPage refreshed = CourseLoader.getInstance().loadRecommendCourses(page.pageSize);
                                    AppNavigator.runWithDelay(this);
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (refreshed != null && refreshed.courses != null) {
                                                // The page's list is replaced rather than appended
                                                // to, so later loadMore calls build on the refreshed
                                                // data.
                                                page.courses = refreshed.courses;
                                                // The adapter is created lazily on the first
                                                // successful refresh and kept in the list's tag;
                                                // later refreshes only swap its data.
                                                CourseAdapter adapter = listView.getTag() == null ? null :
                                                        (CourseAdapter) listView.getTag();
                                                if (adapter == null) {
                                                    adapter = new CourseAdapter(mActivity, false);
                                                    adapter.setCourses(refreshed.courses);
                                                    listView.setAdapter(adapter);
                                                    listView.setTag(adapter);
                                                } else {
                                                    adapter.setCourses(refreshed.courses);
                                                    adapter.notifyDataSetChanged();
                                                }
                                                // Load-more is offered only when more than five
                                                // courses came back. For example, 5 courses turn it
                                                // off and 6 turn it on.
                                                listView.setPullLoadEnable(refreshed.courses.size() > 5);
                                            }
                                            listView.stopLoading();
                                        }
                                    });
                                }
                            });
                        }
                    });
                    listViews.add(listView);
                }
            }
            // The pager gets a new adapter every time tabs rebuild, made from the head list plus
            // the current course lists.
            List<View> children = new ArrayList<>();
            for (XListView xListView : listViews) {
                children.add(xListView);
            }
            viewPager.setAdapter(new ViewPagerAdapter(children));
            // Removing the previous listener keeps a rebind from stacking listeners and running
            // loadPageAt twice for one page change.
            viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int index) {
                    if (listViews.size() > 0) {
                        highlightMenu(index);
                    }
                    // currentPage screens out repeat callbacks for the same page, so loadPageAt
                    // runs once per real page change.
                    if (currentPage != index) {
                        currentPage = index;
                        loadPageAt(index);
                    }
                }
            };
            viewPager.addOnPageChangeListener(pageChangeListener);

        }
        bindSections();
    }

    /**
     * Inflates the recommend header, wires its menus and sections, and wraps it as the header of a
     * list with no adapter. That list's pull-to-refresh reloads the whole home data, and the list
     * becomes page 0.
     */
    private XListView createRecommendHead() {
        final View headView = View.inflate(mActivity, R.layout.view_discover_recommend_head, null);
        bannerLayout = (RelativeLayout) headView.findViewById(R.id.v_banner);
        ScreenInfo.scaleLayoutByWidth(bannerLayout.getLayoutParams(), 0, 344);
        // The banner and every section start hidden; bindSections shows each one only when its
        // data is non-empty.
        bannerLayout.setVisibility(View.GONE);
        bannerPoints = (LinearLayout) headView.findViewById(R.id.v_banner_point);

        //menus
        headView.findViewById(R.id.v_menu_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the special course list with its title and type code 1. The course
                // section's "all" link below opens the same list.
                AppNavigator.openCourseListBySpecialType(mActivity, "精品课程", 1);
            }
        });
        headView.findViewById(R.id.v_menu_discount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openCourseListBySpecialType(mActivity, "限时折扣", 2);
            }
        });
        headView.findViewById(R.id.v_menu_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openCourseListBySpecialType(mActivity, "付费排行", 3);
            }
        });
        headView.findViewById(R.id.v_menu_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a click event before opening the radio screen; the hotline item below does
                // the same with its own event name.
                AppLog.logMessage("click_radio");//埋点统计
                startActivity(RadioActivity.class);
            }
        });
        headView.findViewById(R.id.v_menu_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_discover_hotline");//埋点统计
                startActivity(HotlineActivity.class);
            }
        });

        //live
        liveContainer = (LinearLayout) headView.findViewById(R.id.v_live);
        liveContainer.setVisibility(View.GONE);

        //check-in
        checkInLayout = headView.findViewById(R.id.v_daka);
        checkInLayout.setVisibility(View.GONE);
        TextView dakaTitle = (TextView) headView.findViewById(R.id.tv_daka);
        // Section titles are drawn with fake bold text through their Paint, not through a bold
        // typeface.
        dakaTitle.getPaint().setFakeBoldText(true);
        checkInList = (LinearLayout) headView.findViewById(R.id.v_daka_list);

        //course
        courseLayout = headView.findViewById(R.id.v_course);
        courseLayout.setVisibility(View.GONE);
        TextView coursesTitle = (TextView) headView.findViewById(R.id.tv_course);
        coursesTitle.getPaint().setFakeBoldText(true);
        headView.findViewById(R.id.v_course_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openCourseListBySpecialType(mActivity, "精品课程", 1);
            }
        });
        courseList = (LinearLayout) headView.findViewById(R.id.v_course_list);

        //radio
        radioLayout = headView.findViewById(R.id.v_radio);
        radioLayout.setVisibility(View.GONE);
        TextView radioTitle = (TextView) headView.findViewById(R.id.tv_radio);
        radioTitle.getPaint().setFakeBoldText(true);
        int space = ScreenInfo.dpToPx(10);
        // Three covers with four gaps of 10dp across the screen. For example, a 1080px screen with
        // 30px gaps gives (1080 - 120) / 3 = 320px, which is used as the height of the cover row.
        int width = (ScreenInfo.screenWidth - space * 4) / 3;
        headView.findViewById(R.id.v_program_cover).getLayoutParams().height = width;
        radioCovers = new SimpleDraweeView[3];
        radioCovers[0] = (SimpleDraweeView) headView.findViewById(R.id.iv_radio_program_1);
        radioCovers[1] = (SimpleDraweeView) headView.findViewById(R.id.iv_radio_program_2);
        radioCovers[2] = (SimpleDraweeView) headView.findViewById(R.id.iv_radio_program_3);
        for (int i = 0; i < radioCovers.length; i++) {
            final int index = i;
            radioCovers[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Maps a slot to its program by adding programOffset and wrapping once.
                        // For example, with 7 programs and offset 6, slot 1 gives 7, which wraps
                        // to 0. Any exception, such as from a null list, is caught and printed, so
                        // the tap does nothing.
                        int position = index + programOffset;
                        if (position >= discoverData.programs.size()) {
                            position -= discoverData.programs.size();
                        }
                        AppNavigator.openProgramItem(mActivity, discoverData.programs.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        radioTitles = new TextView[3];
        radioTitles[0] = (TextView) headView.findViewById(R.id.tv_radio_program_title_1);
        radioTitles[1] = (TextView) headView.findViewById(R.id.tv_radio_program_title_2);
        radioTitles[2] = (TextView) headView.findViewById(R.id.tv_radio_program_title_3);
        radioAnchors = new TextView[3];
        radioAnchors[0] = (TextView) headView.findViewById(R.id.tv_radio_anchor_name_1);
        radioAnchors[1] = (TextView) headView.findViewById(R.id.tv_radio_anchor_name_2);
        radioAnchors[2] = (TextView) headView.findViewById(R.id.tv_radio_anchor_name_3);
        headView.findViewById(R.id.v_radio_program_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Acts only when there are more programs than the three slots. With exactly three
                // there is nothing to rotate to.
                if (discoverData.programs != null && discoverData.programs.size() > radioCovers.length) {
                    // The button stays disabled for the same 500 ms the icon spins, so taps during
                    // the animation are ignored.
                    v.setEnabled(false);
                    RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    View tag = headView.findViewById(R.id.v_radio_program_change_tag);
                    tag.clearAnimation();
                    tag.startAnimation(animation);

                    // advance to the next group of programs, wrapping around the list
                    int size = discoverData.programs.size();
                    // Moves forward by three and wraps once. One wrap is enough because offset <
                    // size and 3 < size. For example, with 7 programs the offset goes 0, 3, 6,
                    // then 9 - 7 = 2.
                    programOffset += radioCovers.length;
                    programOffset = programOffset < size ? programOffset :
                            programOffset - size;
                    for (int i = 0; i < radioCovers.length; i++) {
                        int position = i + programOffset;
                        if (position >= size) {
                            position -= size;
                        }
                        final ProgramInfo program = discoverData.programs.get(position);
                        ImageUtils.loadThumbnailImage(radioCovers[i], program.picUrl);
                        // These rotated slots show the description when it is present and fall
                        // back to the title. The initial fill in bindSections always uses the
                        // title.
                        radioTitles[i].setText(TextUtils.isEmpty(program.description) ? program.title :
                                program.description);
                        radioAnchors[i].setText(program.programName);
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

        final XListView headList = new XListView(mActivity);
        // The header is the whole content of this list; with a null adapter there are no rows
        // below it.
        headList.addHeaderView(headView);
        headList.setAdapter(null);
        headList.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                // Blocks refreshIfStale from starting another page-0 load while this refresh runs.
                loadedFlags.set(0, true);
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the current data into loadHome. On success the result replaces
                        // discoverData and bindData rebuilds whatever its flags mark. A null
                        // result keeps the old data on screen.
                        final HomeData loaded = repository.loadHome(discoverData);
                        AppNavigator.runWithDelay(this);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loaded != null) {
                                    discoverData = loaded;
                                    bindData();
                                    lastLoadTime = System.currentTimeMillis();
                                }
                                // The refresh indicator and the loading flag are reset even when
                                // the load fails, so later staleness checks can try again.
                                headList.stopLoading();
                                loadedFlags.set(0, false);
                            }
                        });
                    }
                });
            }
        });
        return headList;
    }

    /**
     * Rebuilds each header section whose update flag is set and clears that flag first, so a later
     * bind with unchanged data leaves the section alone. Banners use a pager when there are two or
     * more and a single image for exactly one. Programs need at least three entries to fill the
     * fixed slots.
     */
    private void bindSections() {
        if (discoverData.bannersUpdated) {
            discoverData.bannersUpdated = false;

            int banners = discoverData.banners == null ? 0 : discoverData.banners.size();
            // Any earlier banner pager, its dots and any single banner are removed first, so
            // rebinding never stacks banners inside bannerLayout.
            if (bannerPager != null) {
                bannerLayout.removeView(bannerPager);
                bannerPoints.removeAllViews();
                bannerPager = null;
            }
            if (singleBanner != null) {
                bannerLayout.removeView(singleBanner);
                singleBanner = null;
            }
            if (banners > 1) {
                List<View> bannerImages = new ArrayList<>();
                // One dot per banner, 6dp square, with a 6dp gap after every dot but the last. For
                // example, 3 banners give a dot row 5 × 6 = 30dp wide.
                View[] bannerPointViews = new View[banners];
                SimpleDraweeView iv;
                for (int i = 0; i < banners; i++) {
                    iv = new SimpleDraweeView(mActivity);
                    ImageUtils.loadDraweeImageResized(iv, discoverData.banners.get(i).picUrl, 720, 300);
                    bannerImages.add(iv);
                    bannerPointViews[i] = new View(mActivity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ScreenInfo.dpToPx(6), ScreenInfo.dpToPx(6));
                    if (i < banners - 1) {
                        lp.rightMargin = ScreenInfo.dpToPx(6);
                    }
                    bannerPoints.addView(bannerPointViews[i], lp);
                }
                bannerPager = new AutoScrollBanner(mActivity, new BannerClickListener() {
                    @Override
                    public void onBannerClick(final int position) {
                        // Logs the banner position 1-based, matching the value 1 logged by the
                        // single-banner branch.
                        AppLog.logMessageWithValue("click_live_hot_banner", position + 1);
                        JumpManager.getInstance().handleJump(mActivity, discoverData.banners.get(position));
                    }
                }, bannerImages, bannerPointViews, R.drawable.shape_banner_point_n,
                        R.drawable.shape_banner_point_s, listViews.get(0));
                // Added at child index 0 so it is drawn beneath bannerLayout's other children,
                // such as the dot row.
                bannerLayout.addView(bannerPager, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                bannerLayout.setVisibility(View.VISIBLE);
                // Autoplay starts right away; onPause, onResume and loadPageAt stop and restart it
                // later.
                bannerPager.startAutoPlay();
            } else if (banners == 1) {
                singleBanner = new SimpleDraweeView(mActivity);
                singleBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bannerLayout.addView(singleBanner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                final JumpTarget banner = discoverData.banners.get(0);
                ImageUtils.loadDraweeImageResized(singleBanner, banner.picUrl, 720, 300);
                singleBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLog.logMessageWithValue("click_live_hot_banner", 1);
                        JumpManager.getInstance().handleJump(mActivity, banner);
                    }
                });
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }
        }

        if (discoverData.livesUpdated) {
            discoverData.livesUpdated = false;
            // All old live items are removed before rebuilding, so the section always shows
            // exactly the current list.
            liveContainer.removeAllViews();
            int lives = discoverData.lives == null ? 0 : discoverData.lives.size();
            if (lives > 0) {
                for (int i = 0; i < lives; i++) {
                    final LiveItem live = discoverData.lives.get(i);
                    View item = View.inflate(mActivity, R.layout.item_discover_recomend_live, null);
                    TextView textView = (TextView) item.findViewById(R.id.tv_tag);
                    textView.getPaint().setFakeBoldText(true);
                    // Type 0 is shown as a preview with a time and a reservation button; any other
                    // type is shown as live now, with a live tag and no button. A tap on the item
                    // follows the same split below.
                    if (live.type == 0) {
                        textView.setText("直播预告");
                        item.findViewById(R.id.v_live_tag).setVisibility(View.GONE);
                        // The time text is set only for a positive timestamp; otherwise the
                        // layout's default stays.
                        if (live.tms > 0) {
                            ((TextView) item.findViewById(R.id.tv_time)).setText(DateUtils.formatTodayOrDate(live.tms));
                        }
                        final TextView stateView = (TextView) item.findViewById(R.id.tv_state);
                        // isPay drives the button: already reserved shows as disabled with no
                        // handler, and otherwise a tap opens the price dialog.
                        stateView.setEnabled(!live.isPay);
                        stateView.setText(live.isPay ? "已预约" : "预约");
                        if (!live.isPay) {
                            stateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);
                                    dialog.getWindow().setContentView(R.layout.dialog_live_preview_price);
                                    dialog.setCancelable(true);
                                    dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                                    ((TextView) dialog.findViewById(R.id.tv_title)).setText(live.title);
                                    ((TextView) dialog.findViewById(R.id.tv_price)).setText(Integer.toString(live.price));
                                    dialog.findViewById(R.id.v_buy).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showProgress(null, "请稍候...", false);
                                            TimedExecutor.executeTimed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The payment call runs off the main thread and its
                                                    // result is handled on mHandler.
                                                    final int result = LiveRoomManager.getInstance().confirmPayment(live.id);
                                                    cancelProgress();
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // 1 marks the item reserved, closes the dialog and
                                                            // shows a toast. 2 opens ChargeActivity and leaves
                                                            // the dialog open. 3 marks the item reserved and
                                                            // closes the dialog without a toast. Any other value
                                                            // only closes the dialog.
                                                            switch (result) {
                                                                case 1:
                                                                    stateView.setText("已预约");
                                                                    stateView.setEnabled(false);
                                                                    dialog.cancel();
                                                                    ToastUtils.show("已成功预约");
                                                                    return;
                                                                case 2:
                                                                    startActivity(ChargeActivity.class);
                                                                    return;
                                                                case 3:
                                                                    stateView.setText("已预约");
                                                                    stateView.setEnabled(false);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            dialog.cancel();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    } else {
                        textView.setText("正在直播中");
                        item.findViewById(R.id.v_live_tag).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.tv_state).setVisibility(View.GONE);
                    }
                    ImageUtils.loadAvatarImage((SimpleDraweeView) item.findViewById(R.id.iv_cover), live.cover);
                    ((TextView) item.findViewById(R.id.tv_title)).setText(live.title);
                    ((TextView) item.findViewById(R.id.tv_des)).setText(live.name);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (live.type == 0) {
                                startActivity(new Intent(mActivity, LivePreviewCommentActivity.class).putExtra(
                                        "id", live.id));
                            } else {
                                // Opens the live room by the anchor's uid, while a preview is
                                // opened by the live item's id.
                                AppNavigator.openLiveRoom((Activity) mActivity, live.uid);
                            }
                        }
                    });
                    // Hides the divider under the last item only. For example, with 3 items, index
                    // 2 gets no line.
                    item.findViewById(R.id.v_line).setVisibility(i == lives - 1 ? View.GONE : View.VISIBLE);
                    liveContainer.addView(item);
                }
                liveContainer.setVisibility(View.VISIBLE);
            } else {
                liveContainer.setVisibility(View.GONE);
            }
        }

        if (discoverData.checkInsUpdated) {
            discoverData.checkInsUpdated = false;
            // Cleared before rebuilding so the check-in list matches the current data exactly; the
            // courses section below does the same.
            checkInList.removeAllViews();
            int checkIns = discoverData.checkIns == null ? 0 : discoverData.checkIns.size();
            if (checkIns > 0) {
                for (int i = 0; i < checkIns; i++) {
                    final CheckInItem item = discoverData.checkIns.get(i);
                    View v = View.inflate(mActivity, R.layout.item_discover_recomend_daka, null);
                    ImageUtils.loadDraweeImage((SimpleDraweeView) v.findViewById(R.id.iv_cover), item.cover);
                    ((TextView) v.findViewById(R.id.tv_title)).setText(item.title);
                    ((TextView) v.findViewById(R.id.tv_des)).setText(item.description);
                    v.findViewById(R.id.v_line).setVisibility(i == checkIns - 1 ? View.GONE : View.VISIBLE);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A check-in item opens its course's details by course id and name,
                            // not anything keyed to the check-in itself.
                            AppNavigator.openCourseInfo(mActivity, item.courseId, item.courseName);
                        }
                    });
                    checkInList.addView(v);
                }
                checkInLayout.setVisibility(View.VISIBLE);
            } else {
                checkInLayout.setVisibility(View.GONE);
            }
        }

        if (discoverData.coursesUpdated) {
            discoverData.coursesUpdated = false;
            courseList.removeAllViews();
            int courses = discoverData.courses == null ? 0 : discoverData.courses.size();
            if (courses > 0) {
                for (int i = 0; i < courses; i++) {
                    final CourseInfo course = discoverData.courses.get(i);
                    View v = View.inflate(mActivity, R.layout.item_course, null);
                    // Reuses the generic course row layout but hides its rank views, which this
                    // list does not use.
                    v.findViewById(R.id.v_rank).setVisibility(View.GONE);
                    v.findViewById(R.id.tv_rank).setVisibility(View.GONE);
                    ImageUtils.loadDraweeImage((SimpleDraweeView) v.findViewById(R.id.iv_cover), course.coverUrl);
                    // The tag image loads only for a non-empty URL; the course type label further
                    // down is shown or hidden the same way.
                    if (!TextUtils.isEmpty(course.tagUrl)) {
                        ImageUtils.loadDraweeImage((SimpleDraweeView) v.findViewById(R.id.iv_tag), course.tagUrl);
                    }
                    ((TextView) v.findViewById(R.id.tv_title)).setText(course.name);
                    ((TextView) v.findViewById(R.id.tv_des)).setText(course.summary);

                    if (!TextUtils.isEmpty(course.typeName)) {
                        TextView tagView = (TextView) v.findViewById(R.id.tv_type);
                        tagView.setText(course.typeName);
                        tagView.setVisibility(View.VISIBLE);
                        v.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
                    } else {
                        v.findViewById(R.id.tv_type).setVisibility(View.GONE);
                    }

                    ((TextView) v.findViewById(R.id.tv_count)).setText(course.count + "次学习");
                    TextView priceView = (TextView) v.findViewById(R.id.tv_price);
                    TextView oldPriceView = (TextView) v.findViewById(R.id.tv_price_old);
                    oldPriceView.setVisibility(View.GONE);
                    View oldPriceLine = v.findViewById(R.id.v_price_old_line);
                    oldPriceLine.setVisibility(View.GONE);
                    // A purchased course shows a small grey label instead of a price.
                    if (course.isPaid) {
                        priceView.setTextColor(0xffbbbbbb);
                        priceView.setTextSize(12);
                        priceView.setText("已购买");
                    } else {
                        // The struck-through old price appears only when it is positive and
                        // differs from the current price. For example, 0 or a value equal to price
                        // keeps it hidden.
                        if (course.oldPrice > 0 && course.oldPrice != course.price) {
                            oldPriceView.setText(SystemUtils.formatFen(course.oldPrice, true, false));
                            oldPriceView.setVisibility(View.VISIBLE);
                            oldPriceLine.setVisibility(View.VISIBLE);
                        }
                        priceView.setTextColor(0xffff9c20);
                        priceView.setTextSize(14);
                        priceView.setText(SystemUtils.formatFen(course.price, true, false));
                    }

                    v.findViewById(R.id.v_line).setVisibility(i == courses - 1 ? View.GONE : View.VISIBLE);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppNavigator.openCourseInfo(mActivity, course.id, course.name);
                        }
                    });
                    courseList.addView(v);
                }
                courseLayout.setVisibility(View.VISIBLE);
            } else {
                courseLayout.setVisibility(View.GONE);
            }
        }

        if (discoverData.programsUpdated) {
            discoverData.programsUpdated = false;
            int programs = discoverData.programs == null ? 0 : discoverData.programs.size();
            // At least three programs are needed to fill the three fixed slots. With fewer, the
            // whole radio section is hidden.
            if (programs >= 3) {
                // Resets rotation to the first three programs, so the change button and cover
                // clicks start again from index 0.
                programOffset = 0;
                ProgramInfo program;
                for (int i = 0; i < radioCovers.length; i++) {
                    program = discoverData.programs.get(i);
                    ImageUtils.loadThumbnailImage(radioCovers[i], program.picUrl);
                    radioTitles[i].setText(program.title);
                    radioAnchors[i].setText(program.programName);
                }
                radioLayout.setVisibility(View.VISIBLE);
            } else {
                radioLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner autoplay that onPause stops, then checks whether page 0 needs a refresh.
        if (bannerPager != null) {
            // bannerPager is null until two or more banners have been bound.
            bannerPager.startAutoPlay();
        }
        refreshIfStale();
    }

    // reloads the recommend page when it was last loaded more than an hour ago
    private synchronized void refreshIfStale() {
        // Refreshes only when page 0 is not already loading, a bind has happened, page 0 is
        // showing and the last network load is over an hour old. synchronized keeps overlapping
        // callers on this fragment from both passing the check.
        if (!loadedFlags.get(0) && listViews != null && viewPager.getCurrentItem() == 0 &&
                System.currentTimeMillis() - lastLoadTime > 3600000L) {
            // Goes through the list's own refresh, which triggers the head list's onRefresh and so
            // the full home reload.
            listViews.get(0).startRefresh();
        }
    }

    /**
     * Colours the selected menu text black and the others grey, and shows only the selected
     * underline. With more than five items, it also scrolls the row to keep the selection in view.
     */
    private void highlightMenu(int index) {
        int menuCount = menuTexts.size();
        for (int i = 0; i < menuCount; i++) {
            menuTexts.get(i).setTextColor(i == index ? 0xff000000 : 0xff999999);
            menuLines.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        if (menuCount > 5) {
            int scrollIndex = 0;
            if (index >= 3) {
                // Keeps the selected item near the middle of the five visible slots and stops at
                // the end. For example, with 8 items, index 4 scrolls 2 slots and index 7 scrolls
                // 8 - 3 = 5 slots.
                scrollIndex = index < menuCount - 2 ? index - 2 : menuCount - 3;
            }
            int screenWidth = ScreenInfo.screenWidth;
            // One slot is screenWidth / 5 wide, matching the menu item width set in bindData.
            menuScroll.scrollTo(screenWidth * scrollIndex / 5, 0);
        }
    }

    @Override
    public void onPause() {
        // The banner stops auto-playing before super.onPause() and starts again in onResume.
        if (bannerPager != null) {
            bannerPager.stopAutoPlay();
        }
        super.onPause();
    }

    /**
     * On page 0, restarts the banner and runs the staleness check. On any other page, starts the
     * first refresh unless loadedFlags shows one has already begun.
     */
    private void loadPageAt(int index) {
        if (index == 0) {
            if (bannerPager != null) {
                bannerPager.startAutoPlay();
            }
            refreshIfStale();
        } else {
            XListView clv = listViews.get(index);
            if (!loadedFlags.get(index)) {
                clv.startRefresh();
            }
        }
    }
}

/*
 * Hosts six radio pages in a ViewPager under a row of text tabs built in code. A tab tap moves the
 * pager, and page changes, whether from a tap or a swipe, go through selectTab. selectTab keeps
 * currentIndex, calls onInvisible on the page left and onVisible on the new one, and recolours the
 * tabs. initData fetches the popup notice in TimedExecutor and posts a dialog only when a notice
 * comes back.
 */
package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityNotice;
import unnamed.AnchorListFragment;
import unnamed.BaseFragment;
import unnamed.CustomDialog;
import unnamed.FragmentListAdapter;
import unnamed.ImageUtils;
import unnamed.RadioChannelFragment;
import unnamed.RadioHomeManager;
import unnamed.RadioHotFragment;
import unnamed.RadioRecommendFragment;
import unnamed.TimedExecutor;
import unnamed.WebLauncher;

/**
 * 电台: 推荐, 频道/场景/心情 (channel types 0/1/2), 热门 and 主播 pages in one pager. The shown page
 * gets onVisible and the page left gets onInvisible, so banners play only while shown. On opening, the
 * radio page's popup (RadioHomeManager.fetchActivityNotice: an anchor or an activity) shows once.
 */
public class RadioActivity extends MyActivity {
    /**
     * The length sets the tab count and the offscreen limit; the order must match the fragments
     * list, since tab i selects pager item i and selectTab indexes fragments by that position.
     */
    private static final String[] TAB_TITLES = new String[] { "推荐", "频道", "场景", "心情", "热门", "主播" };
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private TextView[] tabViews;
    /**
     * -1 means no page has been shown yet, so the first selectTab has no page to hide.
     */
    private int currentIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_radio);
    }

    @Override
    public void initViews() {
        showTitleOnly("电台");
        // Pages 1 to 3 are the same fragment class with channel types 0, 1 and 2.
        fragments = new ArrayList<>();
        fragments.add(new RadioRecommendFragment());
        fragments.add(RadioChannelFragment.newInstance(0));
        fragments.add(RadioChannelFragment.newInstance(1));
        fragments.add(RadioChannelFragment.newInstance(2));
        fragments.add(new RadioHotFragment());
        fragments.add(new AnchorListFragment());

        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.v_tabs);
        tabViews = new TextView[TAB_TITLES.length];
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(TAB_TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            // The listener reads viewPager when tapped; it is assigned just after this loop,
            // before any tap can happen.
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row equally among the six tabs.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews[i] = tab;
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Every page is kept, so a page's list survives switching away from it.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        // setCurrentItem from a tap fires onPageSelected too, so this listener handles both taps
        // and swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener does not fire for the starting page, so page 0 is selected by hand.
        selectTab(0);
    }

    @Override
    protected void initData() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final ActivityNotice notice = RadioHomeManager.getInstance().fetchActivityNotice();
                // A null notice means no popup, and nothing is posted.
                if (notice != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fetch can finish after the user has left; no dialog is shown on
                            // a finishing activity.
                            if (!isFinishing()) {
                                showNotice(notice);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Types 1 and 3 recommend an anchor (opens the anchor's radio), 2 an activity (opens its page). */
    private void showNotice(final ActivityNotice notice) {
        final CustomDialog dialog = new CustomDialog(this, true, R.layout.dialog_radio_popup);
        ImageUtils.loadDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_pic), notice.image);
        ((TextView) dialog.findViewById(R.id.tv_name)).setText(notice.name);
        dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.v_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Type 2 opens the web page; any other type opens the anchor's radio only when uid
                // is above 0, so type 1 with uid 0 just closes the dialog.
                if (notice.type == 2) {
                    WebLauncher.getInstance().openWebWithTitle(activity, notice.url, notice.name);
                } else if (notice.uid > 0) {
                    startActivity(new Intent(activity, RadioInfoActivity.class).putExtra("uid", notice.uid)
                            .putExtra("name", notice.name));
                }
            }
        });
        dialog.show();
    }

    private void selectTab(int index) {
        // Selecting the current page again does nothing, so onVisible is not called twice in a
        // row.
        if (currentIndex == index) {
            return;
        }
        if (currentIndex >= 0) {
            fragments.get(currentIndex).onInvisible();
        }
        currentIndex = index;
        fragments.get(index).onVisible();
        for (int i = 0; i < tabViews.length; i++) {
            // Opaque black marks the selected tab; the others are grey.
            tabViews[i].setTextColor(i == index ? 0xff000000 : 0xff999999);
        }
    }
}

package com.qk.qingka.module.radio;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnchorListFragment;
import unnamed.BaseFragment;
import unnamed.FragmentListAdapter;
import unnamed.RadioChannelFragment;
import unnamed.RadioHotFragment;
import unnamed.RadioRecommendFragment;

/**
 * 电台: 推荐, 频道/场景/心情 (channel types 0/1/2), 热门 and 主播 pages in one pager. The shown page
 * gets onVisible and the page left gets onInvisible, so banners play only while shown.
 */
public class RadioActivity extends MyActivity {
    private static final String[] TAB_TITLES = new String[] { "推荐", "频道", "场景", "心情", "热门", "主播" };
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private TextView[] tabViews;
    private int currentIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_radio);
    }

    @Override
    public void initViews() {
        showTitleOnly("电台");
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
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews[i] = tab;
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Every page is kept, so a page's list survives switching away from it.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length);
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    private void selectTab(int index) {
        if (currentIndex == index) {
            return;
        }
        if (currentIndex >= 0) {
            fragments.get(currentIndex).onInvisible();
        }
        currentIndex = index;
        fragments.get(index).onVisible();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == index ? 0xff000000 : 0xff999999);
        }
    }
}

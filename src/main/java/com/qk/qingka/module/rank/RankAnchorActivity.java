/*
 * Switches between four anchor rankings using one ListView and one adapter per tab. selectType
 * records the chosen type, colours the tabs and attaches that tab's adapter. It shows the
 * repository's cached list if loadLocalRank succeeds, then loads the fresh list on a background
 * task. Results reach the screen only through showList, which drops any result whose type is no
 * longer current.
 */
package com.qk.qingka.module.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.RankAnchorAdapter;
import unnamed.RankRepository;
import unnamed.RankUser;
import unnamed.TimedExecutor;

/**
 * 主播榜: day (0), week (1), hour gift (2) and PK (3) rankings from RankRepository. A tab shows its
 * cached copy first (loadLocalRank), then the fresh one (loadRank).
 */
public class RankAnchorActivity extends MyActivity {
    private static final int[] TAB_IDS = new int[] { R.id.tv_tab_day, R.id.tv_tab_week, R.id.tv_tab_hour, R.id.tv_tab_pk };
    private RankRepository dataManager = RankRepository.getInstance();
    private ListView listView;
    /**
     * Indexed by type, the same index used by TAB_IDS and tabViews.
     */
    private RankAnchorAdapter[] adapters = new RankAnchorAdapter[TAB_IDS.length];
    private TextView[] tabViews = new TextView[TAB_IDS.length];
    private int currentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_rank_anchor);
    }

    @Override
    public void initViews() {
        showTitleOnly("排行榜");
        listView = (ListView) findViewById(R.id.lv_rank);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int type = i;
            // One adapter per type, since the row style is fixed by the adapter's type.
            adapters[i] = new RankAnchorAdapter(activity, null, i, true);
            tabViews[i] = (TextView) findViewById(TAB_IDS[i]);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(type);
                }
            });
        }
    }

    @Override
    public void initData() {
        selectType(0);
    }

    private List<RankUser> getList(int type) {
        switch (type) {
            case 0:
                return dataManager.dayRankList;
            case 1:
                return dataManager.weekRankList;
            case 2:
                return dataManager.hourRankList;
            // Type 3, and any value past it, reads monthRankList.
            default:
                return dataManager.monthRankList;
        }
    }

    private void showList(int type) {
        // A load that finishes after the user switched tabs is not shown.
        if (type == currentType) {
            adapters[type].setData(getList(type));
            adapters[type].notifyDataSetChanged();
        }
    }

    private void selectType(final int type) {
        // Must be set before either load, since showList compares against it.
        currentType = type;
        for (int i = 0; i < tabViews.length; i++) {
            // Opaque black marks the selected tab, grey the others.
            tabViews[i].setTextColor(i == type ? 0xff000000 : 0xff999999);
        }
        listView.setAdapter(adapters[type]);
        if (dataManager.loadLocalRank(type)) {
            showList(type);
        }
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = dataManager.loadRank(type);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            showList(type);
                        }
                    }
                });
            }
        });
    }
}

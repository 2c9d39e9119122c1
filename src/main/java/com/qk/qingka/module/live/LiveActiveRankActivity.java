/*
 * Shows the ranking list of one live activity and a link to its rules page. initData shows a
 * progress dialog and loads the ranking on a TimedExecutor thread. It then either closes the
 * screen or binds the rows to the ListView on the UI thread. The title bar's right button opens
 * the rules page for the same id.
 */
package com.qk.qingka.module.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.ToastUtils;
import unnamed.TimedExecutor;
import unnamed.ServerApi;
import unnamed.UserSession;
import unnamed.RankAnchorAdapter;
import unnamed.RankUser;
import unnamed.LiveManager;
import unnamed.WebLauncher;

public class LiveActiveRankActivity extends MyActivity {

    private LiveManager rankManager = LiveManager.getInstance();
    private ListView listView;
    private RankAnchorAdapter rankAdapter;

    @Override
    protected void initViews() {
        showTitle("活动排行榜", "活动规则");
        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initData() {
        showProgress(null, null, false);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. The 12 here is the same value sent as the id query of
                // the rules page in onClickTopRight, so both must change together.
                List<RankUser> list = rankManager.loadActiveRank(12, 2);
                // The progress dialog is dismissed before branching, so it is gone on all three
                // paths.
                cancelLoading();
                // A null result closes the screen without a message. An empty list shows a toast
                // first.
                if (list == null) {
                    finish();
                } else if (list.size() == 0) {
                    ToastUtils.show("暂无榜单");
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rows as on the anchor rank's popularity tabs (type 0), no reward button.
                            rankAdapter = new RankAnchorAdapter(activity, null, 0, true);
                            // The adapter is fed the manager's activeRankList field, while the
                            // null and empty checks above apply to the returned list.
                            rankAdapter.setData(rankManager.activeRankList);
                            rankAdapter.notifyDataSetChanged();
                            listView.setAdapter(rankAdapter);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_active_rank);
    }

    @Override
    public void onClickTopRight(View view) {
        // The id query value 12 matches the loadActiveRank call, and the current user's id is
        // appended as uid.
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildLiveUrl("wap/live/activity_rule.htm") + "?id=" + 12 + "&uid=" + UserSession.getUserId(), "");
    }
}

package com.qk.qingka.module.live;

import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.MyActivity;
import com.qk.qingka.R;

import java.util.List;

import unnamed.ToastUtil;
import unnamed.ThreadPool;
import unnamed.UrlBuilder2;
import unnamed.UserSession;
import unnamed.LiveActiveRankAdapter;
import unnamed.LiveActiveRankItem;
import unnamed.LiveManager;
import unnamed.ShareHelper;

/**
 * Shows the rank list for activity 12 and opens that activity's rules from the top-right button.
 */
public class LiveActiveRankActivity extends MyActivity {

    private LiveManager rankManager = LiveManager.getInstance();
    private ListView listView;
    private LiveActiveRankAdapter rankAdapter;

    @Override
    protected void initData() {
        initTopBarText("活动排行榜", true, "活动规则");
        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    protected void initListener() {
        showProgress(null, null, false);
        // Loading runs on a pool thread. A null result closes the screen without a message, and an
        // empty list shows a toast before closing.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<LiveActiveRankItem> list = rankManager.loadActiveRank(12, 2);
                cancelProgress();
                if (list == null) {
                    finish();
                } else if (list.size() == 0) {
                    ToastUtil.show("暂无榜单");
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rankAdapter = new LiveActiveRankAdapter(activity);
                            // The adapter reads rankManager.activeRankList, not the local list
                            // returned above.
                            rankAdapter.setData(rankManager.activeRankList);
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
        init(R.layout.activity_live_active_rank);
    }

    @Override
    protected void onTopRightClick() {
        // The id 12 here must stay equal to the one passed to loadActiveRank.
        ShareHelper.getInstance().openWeb(activity, UrlBuilder2.build("wap/live/activity_rule.htm") + "?id=" + 12 + "&uid=" + UserSession.getUid(), "");
    }
}

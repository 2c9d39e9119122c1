/*
 * Shows a list of recommended users and follows the selected ones before closing. initData loads
 * the list with AccountManager.loadRecommendList through TimedExecutor.executeTimed, then on the
 * UI thread stores it in users and hands it to the adapter. A null list closes the screen.
 * onClickFollow walks that same list and calls followUser for each entry whose age is 0.
 */
package com.qk.qingka.module.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.AccountManager;
import unnamed.AppLog;
import unnamed.RecommendFollowAdapter;
import unnamed.RelationRepository;
import unnamed.TimedExecutor;
import unnamed.ProfileDetail;

/*
 * 新用户推荐关注：默认全部选中（age 为 0），点选切换；关注选中的用户后关闭
 */
public class RecommendFollowActivity extends MyActivity {

    private RecommendFollowAdapter adapter;
    private List<ProfileDetail> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        initView(R.layout.activity_recommend_follow);
    }

    @Override
    protected void initViews() {
        ListView listView = (ListView) findViewById(R.id.lv_users);
        adapter = new RecommendFollowAdapter(activity);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<ProfileDetail> list = AccountManager.getInstance().loadRecommendList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no list there is nothing to choose from, so the screen simply
                        // closes.
                        if (list == null) {
                            finish();
                            return;
                        }
                        users = list;
                        adapter.setUsers(users);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /* 事件处理 */
    public void onClickSkip(View v) {
        finish();
    }

    public void onClickFollow(View v) {
        AppLog.logMessage("click_recommend_follow");
        // Tapping follow before the list has arrived closes without following anyone.
        if (users == null) {
            finish();
            return;
        }
        // Copied to a final local so the runnable walks the same list the adapter was given.
        final List<ProfileDetail> list = users;
        showLoadingMessage("请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                for (ProfileDetail user : list) {
                    // age 0 marks a selected user, so users toggled off in the list are skipped.
                    if (user.age == 0) {
                        RelationRepository.getInstance().followUser(user.uid, true);
                    }
                }
                hideLoading();
                // Closes once every selected follow call has returned. followUser's result is not
                // checked.
                finish();
            }
        });
    }
}

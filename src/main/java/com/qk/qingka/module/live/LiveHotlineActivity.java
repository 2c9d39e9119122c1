/*
 * Shows the room's users loaded from LiveRoomManager.loadOnlineUsers and lets the anchor pick one.
 * A pick sends LiveManager.sendAction for that user through TimedExecutor, and on success shows a
 * toast and reloads the list. load fetches through TimedExecutor and swaps the users field and the
 * adapter's data together on the UI thread. That keeps the click handler indexing the same list
 * the adapter shows.
 */
package com.qk.qingka.module.live;

import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.LiveHotlineAdapter;
import unnamed.ListDataResult;
import unnamed.LiveManager;
import unnamed.LiveRoomManager;
import unnamed.OnValueChangedListener;
import unnamed.RankUserInfo;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * The anchor's hotline: listeners of the room who applied for the mic
 * (LiveRoomManager.loadOnlineUsers). Choosing one takes the caller onto the hotline.
 */
public class LiveHotlineActivity extends MyActivity {

    private LiveHotlineAdapter adapter;
    /**
     * Null until the first successful load; replaced whole by each later one.
     */
    private ListDataResult<RankUserInfo> users;

    @Override
    protected void initViews() {
        showTitleOnly("热线");
        adapter = new LiveHotlineAdapter(activity, new OnValueChangedListener() {
            @Override
            public void onValueChanged(final int position, int errorCode) {
                // Drops callbacks that arrive before any load, or with a position outside the
                // current list.
                if (users == null || position < 0 || position >= users.size()) {
                    return;
                }
                final RankUserInfo user = users.get(position);
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Action code 3 with 0 is sent for the user's uid; the toast and reload
                        // happen only when the call returns true.
                        if (LiveManager.getInstance().sendAction(user.uid, 3, 0)) {
                            ToastUtils.show("已接通" + user.name);
                            load();
                        }
                    }
                });
            }
        });
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        load();
    }

    private void load() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final ListDataResult<RankUserInfo> result = LiveRoomManager.getInstance().loadOnlineUsers();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load keeps the previous users and adapter contents.
                        if (result != null) {
                            users = result;
                            adapter.setUsers(result);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_hotline);
    }
}

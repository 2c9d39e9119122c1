package com.qk.qingka.module.live;

import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.LiveManager;
import unnamed.LiveManagerAdapter;
import unnamed.LiveRoomManager;
import unnamed.TimedExecutor;

/**
 * The room managers the anchor appointed (LiveRoomManager.loadFollowers).
 */
public class LiveManagerActivity extends MyActivity {

    private LiveManagerAdapter adapter;

    @Override
    protected void initViews() {
        showTitleOnly("房管");
        adapter = new LiveManagerAdapter(activity);
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<LiveManager> list = LiveRoomManager.getInstance().loadFollowers();
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            adapter.setManagers(list);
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
        initView(R.layout.activity_live_manager);
    }
}

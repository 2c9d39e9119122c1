package com.qk.qingka.module.live;

import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ListDataResult;
import unnamed.LiveRankAdapter;
import unnamed.LiveRoomManager;
import unnamed.RankUserInfo;
import unnamed.TimedExecutor;

/**
 * Week rank of the current room's givers (LiveRoomManager.loadGiftList, page 1).
 */
public class LiveRankActivity extends MyActivity {

    private LiveRankAdapter adapter;

    @Override
    protected void initViews() {
        showTitleOnly("周榜");
        adapter = new LiveRankAdapter(activity, 1, null);
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final ListDataResult<RankUserInfo> result = LiveRoomManager.getInstance().loadGiftList(1);
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            adapter.setItems(result);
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
        initView(R.layout.activity_live_rank);
    }
}

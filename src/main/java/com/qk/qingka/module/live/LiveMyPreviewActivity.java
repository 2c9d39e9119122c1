package com.qk.qingka.module.live;

import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.LivePreviewAdapter;
import unnamed.LiveRoomManager;
import unnamed.SharePreview;
import unnamed.TimedExecutor;

/**
 * The anchor's own live previews (LiveRoomManager.loadTopicList).
 */
public class LiveMyPreviewActivity extends MyActivity {

    private LivePreviewAdapter adapter;

    @Override
    protected void initViews() {
        showTitleOnly("我的预告");
        adapter = new LivePreviewAdapter(activity);
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final List<SharePreview> list = LiveRoomManager.getInstance().loadTopicList();
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            adapter.setPreviews(list);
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
        initView(R.layout.activity_live_my_preview);
    }
}

package com.qk.qingka.module.live;

import android.os.Bundle;
import android.view.View;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ServerApi;
import unnamed.WebLauncher;

/**
 * Apply-to-go-live screen the anchor desk opens when the user may not go live yet: it explains
 * and opens the application page.
 */
public class LiveApplyActivity extends MyActivity {

    @Override
    protected void initViews() {
        showTitleOnly("申请直播");
    }

    public void onClickApply(View view) {
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/live/apply.htm"), "申请直播");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_apply);
    }
}

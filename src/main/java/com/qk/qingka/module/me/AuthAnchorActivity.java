/*
 * Anchor type picker: course and radio open web application pages, while live opens either the
 * wait screen or AuthLiveActivity for a result. When AuthLiveActivity returns RESULT_OK under
 * liveRequestCode, this screen closes too, so going back skips it.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ServerApi;
import unnamed.ShowManager;
import unnamed.WebLauncher;

public class AuthAnchorActivity extends MyActivity {

    /**
     * Being final with a constant initializer makes this a constant, which lets it serve as a case
     * label in onActivityResult.
     */
    private final int liveRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_auth_anchor);
    }

    @Override
    protected void initViews() {
        showTitleOnly("申请主播");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case liveRequestCode:
                finish();
                break;
        }
    }

    public void onClickFinish(View view) {
        finish();
    }

    public void onClickCourse(View view) {
        WebLauncher.getInstance().openWebWithTitle(activity
                , ServerApi.buildDocUrl("wap/user/apply_course.htm")
                , "申请专栏主播");
    }

    public void onClickRadio(View view) {
        WebLauncher.getInstance().openWebWithTitle(activity
                , ServerApi.buildDocUrl("wap/radio/state.htm")
                , "申请电台主播");
    }

    public void onClickLive(View view) {
        // A pending application goes to the wait screen without a result request, so this screen
        // stays open afterwards.
        if (ShowManager.getInstance().liveApplyState == 1) { // 是否在审核中
            openActivity(AuthWaitActivity.class);
        } else {
            openActivityForResult(AuthLiveActivity.class, liveRequestCode);
        }
    }
}

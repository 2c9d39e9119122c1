/*
 * Static under-review screen that other screens open while liveApplyState is 1; it only sets its
 * layout and title.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

public class AuthWaitActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_auth_wait);
    }

    @Override
    protected void initViews() {
        showTitleOnly("审核中");
    }
}

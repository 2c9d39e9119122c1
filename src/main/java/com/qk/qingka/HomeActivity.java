/*
 * Landing screen for users who are not logged in. It offers login, register, WeChat login and a
 * Huawei login that is shown only on the Huawei channel. Each button logs its click and asks
 * PermissionUtil for permissions under its own request code. If they are already granted, it reads
 * the device ids and opens its target at once. Otherwise onRequestPermissionsResult finishes the
 * action by matching the code. A "relogin" message from the launching intent is shown once in a
 * dialog on resume, and two back presses within 2 seconds close every activity.
 */
package com.qk.qingka;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.qk.qingka.module.login.LoginActivity;
import com.qk.qingka.module.login.RegisterActivity;
import com.qk.qingka.third.huawei.HuaweiLoginActivity;

import unnamed.ActiveTracker;
import unnamed.DeviceInfo;
import unnamed.AppLog;
import unnamed.PromptDialog;
import unnamed.ScreenInfo;
import unnamed.PermissionUtil;
import unnamed.ToastUtils;
import unnamed.UpdateManager;
import unnamed.WechatLoginHelper;

public class HomeActivity extends MyBaseActivity {
    /**
     * initRequestCode has no case in the switch, so granting it only reads the device ids and runs the device activation check, the
     * same work as onCreate.
     */
    private final int initRequestCode = 0;
    private final int registerRequestCode = 1;
    private final int loginRequestCode = 2;
    private final int wxRequestCode = 3;
    private final int huaweiRequestCode = 4;

    @Override
    protected void initData() {
        // The top area is fixed at 480 dp, converted to pixels for this screen. The Tianyi channel
        // only swaps its background.
        findViewById(R.id.v_top).getLayoutParams().height = ScreenInfo.dpToPx(480);
        if (UpdateManager.isTianyiChannel) {
            findViewById(R.id.v_top).setBackgroundResource(R.drawable.bg_home_top_tianyi);
        }
        findViewById(R.id.v_login_huawei).setVisibility(UpdateManager.
                isHuaweiChannel ? View.VISIBLE : View.GONE);
    }

    /**
     * Set from the intent in checkIntent and cleared in onResume after its dialog is shown.
     */
    private String reloginMessage;

    @Override
    protected boolean checkIntent(Intent intent) {
        // The extra is read from getIntent(), the activity's current intent, not from the intent
        // parameter.
        reloginMessage = getIntent().getStringExtra("relogin");
        return true;
    }

    public void onClickHuawei(View view) {
        AppLog.logMessage("click_huaweilogin");
        if (PermissionUtil.checkAndRequestPermission(this, huaweiRequestCode)) {
            // The ids are read only after the permission check passes. When it does not pass, the
            // same read happens in onRequestPermissionsResult.
            DeviceInfo.initDeviceIds(this);
            openActivity(HuaweiLoginActivity.class);
        }
    }

    public void onClickLogin(View view) {
        AppLog.logMessage("click_login");
        if (PermissionUtil.checkAndRequestPermission(this, loginRequestCode)) {
            DeviceInfo.initDeviceIds(this);
            openActivity(LoginActivity.class);
        }
    }

    public void onClickRegister(View view) {
        AppLog.logMessage("click_register");
        if (PermissionUtil.checkAndRequestPermission(this, registerRequestCode)) {
            DeviceInfo.initDeviceIds(this);
            openActivity(RegisterActivity.class);
        }
    }

    public void onClickWX(View view) {
        AppLog.logMessage("click_wechatlogin");
        if (PermissionUtil.checkAndRequestPermission(this, wxRequestCode)) {
            DeviceInfo.initDeviceIds(this);
            WechatLoginHelper.login(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_home);
        // At start the check is made under initRequestCode. If the permissions are already held,
        // the ids are read and the device activation check runs now. Otherwise both run when the
        // request is granted.
        if (PermissionUtil.checkAndRequestPermission(this, initRequestCode)) {
            DeviceInfo.initDeviceIds(this);
            ActiveTracker.getInstance().checkDeviceActive();
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a first press at t = 0, a second press at 1500 ms closes every activity. A
            // second press at 2500 ms shows the toast again and restarts the 2-second window from
            // that press.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.show("再按一次返回键退出");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                MyApplication.finishAllActivities();
            }
            // Back is always consumed here, so this activity is never closed by the default back
            // handling.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Any progress indicator is dismissed before the activity is paused.
        cancelProgress();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Any grant reads the device ids and checks device activation whatever the code. A denial only toasts, and the action
        // is not retried.
        if (PermissionUtil.isGranted(grantResults)) {
            DeviceInfo.initDeviceIds(this);
            ActiveTracker.getInstance().checkDeviceActive();
            switch (requestCode) {
                case huaweiRequestCode:
                    openActivity(HuaweiLoginActivity.class);
                    break;
                case loginRequestCode:
                    openActivity(LoginActivity.class);
                    break;
                case registerRequestCode:
                    openActivity(RegisterActivity.class);
                    break;
                case wxRequestCode:
                    WechatLoginHelper.login(activity);
                    break;
            }
        } else {
            ToastUtils.show("请允许获取必要权限");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( !TextUtils.isEmpty(reloginMessage)) {
            new PromptDialog(this, true, null, reloginMessage, "我知道了").show();
            // Cleared so that later onResume calls, such as returning from the login screen, do
            // not show the dialog again.
            reloginMessage = null;
        }
    }

}

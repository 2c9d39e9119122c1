/*
 * Runs Huawei account sign-in on a screen without a title bar. `onCreate` first tries a silent
 * sign-in. If that fails with status 2002, the interactive sign-in intent is started, and its
 * result comes back through `onActivityResult` into the same `signIn` handler. A successful
 * sign-in passes the openid and access token to AccountManager login type 4 inside a TimedExecutor
 * task. The screen finishes whether or not the login succeeds.
 */
package com.qk.qingka.third.huawei;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.AccountManager;
import unnamed.AppNavigator;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/*
 * 华为账号登录（华为渠道）：授权后以 openid/access_token 登录（类型 4）
 */
public class HuaweiLoginActivity extends MyActivity {

    /**
     * Links `startActivityForResult` to `onActivityResult`; results with other request codes are
     * ignored here.
     */
    private static final int REQUEST_SIGN_IN = 1;

    /**
     * Kept from `onCreate` so the failure handler can ask the same service for the interactive
     * sign-in intent.
     */
    private HuaweiIdAuthService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleBar(false);
        initView(0);
        service = HuaweiIdAuthManager.getService(this, HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        signIn(service.silentSignIn());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN) {
            signIn(HuaweiIdAuthManager.parseAuthResultFromIntent(data));
        }
    }

    /**
     * Both the silent and the interactive attempt end up here, so success and failure are handled
     * the same way for both.
     */
    private void signIn(Task<AuthHuaweiId> task) {
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
                    @Override
                    public void onSuccess(AuthHuaweiId id) {
                        login(id.getOpenId(), id.getAccessToken());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // An exception that is not an `ApiException` maps to status 0 and so
                        // reaches the generic failure toast.
                        int status = e instanceof ApiException ? ((ApiException) e).getStatusCode() : 0;
                        // 2002: the app is not authorized yet, so the account's authorization screen asks the user
                        if (status == 2002) {
                            startActivityForResult(service.getSignInIntent(), REQUEST_SIGN_IN);
                            return;
                        }
                        // Status 2012 shows the cancelled-authorization toast; any other status
                        // except 2002 shows the failure toast. In both cases the screen then
                        // closes.
                        ToastUtils.show(status == 2012 ? "已取消授权" : "授权失败");
                        finish();
                    }
                });
    }

    private void login(final String openId, final String token) {
        showLoadingMessage("正在登录，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Only result 1 navigates to MainActivity. Any other result just closes this
                // screen, with no message shown from this code.
                int result = AccountManager.getInstance().login(4, openId, token, null);
                hideLoading();
                if (result == 1) {
                    AppNavigator.jumpToActivity(MainActivity.class, false, true);
                }
                finish();
            }
        });
    }
}

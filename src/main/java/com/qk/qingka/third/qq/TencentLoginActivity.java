/*
 * Runs QQ sign-in. `onCreate` starts the Tencent login with scope "all" and this activity as
 * listener. `onActivityResult` hands the returned data to the SDK, which reports through
 * `onComplete`, `onError` or `onCancel`. `onComplete` logs in with openid and access token as type
 * 2: result 1 opens MainActivity, result 2 opens registration, and every path finishes this
 * screen.
 */
package com.qk.qingka.third.qq;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.login.RegisterActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.AppNavigator;
import unnamed.QqShare;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/*
 * QQ登录：授权后以 openid/access_token 登录（类型 2），未注册时转到注册
 */
public class TencentLoginActivity extends MyActivity implements IUiListener {

    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleBar(false);
        initView(0);
        tencent = QqShare.getTencent(this);
        tencent.login(this, "all", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result to the SDK together with this activity as the `IUiListener`;
        // that is how `onComplete`, `onError` and `onCancel` get called.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Object response) {
        JSONObject json = (JSONObject) response;
        // `optString` yields an empty string for a missing key, so login may receive empty values
        // rather than null.
        final String openId = json.optString("openid");
        final String token = json.optString("access_token");
        showLoadingMessage("正在登录，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Result 2 forwards the openid as account and the token as pwd to RegisterActivity
                // with type 2. Results other than 1 and 2 only close the screen.
                int result = AccountManager.getInstance().login(2, openId, token, null);
                hideLoading();
                if (result == 1) {
                    AppNavigator.jumpToActivity(MainActivity.class, false, true);
                } else if (result == 2) {
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("account", openId);
                    intent.putExtra("pwd", token);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onError(UiError e) {
        ToastUtils.show("授权失败");
        finish();
    }

    @Override
    public void onCancel() {
        ToastUtils.show("已取消授权");
        finish();
    }
}

/*
 * Runs Weibo sign-in. `onCreate` initialises the Weibo SDK, builds an `SsoHandler` and starts
 * authorisation with this activity as `WbAuthListener`. `onActivityResult` hands results back to
 * that handler. On success, the uid and token are used for AccountManager login type 3: result 1
 * opens MainActivity, result 2 opens registration, and cancel, failure and every login outcome
 * finish this screen.
 */
package com.qk.qingka.third.sina;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.login.RegisterActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import unnamed.AccountManager;
import unnamed.AppNavigator;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.WeiboShare;

/*
 * 微博登录：授权后以 uid/token 登录（类型 3），未注册时转到注册
 */
public class SinaLoginActivity extends MyActivity implements WbAuthListener {

    private SsoHandler ssoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitleBar(false);
        initView(0);
        // The SDK is initialised before the `SsoHandler` is constructed, which is the order the
        // handler is created in here.
        WeiboShare.initSdk(this);
        ssoHandler = new SsoHandler(this);
        ssoHandler.authorize(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // Without this hand-off the SDK never reaches `onSuccess`, `cancel` or `onFailure`
            // after the authorisation screen returns.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(Oauth2AccessToken token) {
        final String uid = token.getUid();
        final String accessToken = token.getToken();
        showLoadingMessage("正在登录，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Result 2 forwards the Weibo uid as account and the token as pwd to
                // RegisterActivity with type 3. Results other than 1 and 2 only close the screen.
                int result = AccountManager.getInstance().login(3, uid, accessToken, null);
                hideLoading();
                if (result == 1) {
                    AppNavigator.jumpToActivity(MainActivity.class, false, true);
                } else if (result == 2) {
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("account", uid);
                    intent.putExtra("pwd", accessToken);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void cancel() {
        ToastUtils.show("已取消授权");
        finish();
    }

    @Override
    public void onFailure(WbConnectErrorMessage message) {
        ToastUtils.show("授权失败");
        finish();
    }
}

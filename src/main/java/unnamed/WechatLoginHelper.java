/*
 * Starts WeChat sign-in by registering the API and tagging WXEntryActivity.requestType as 1. It
 * then sends an auth request for the user-info scope.
 */
package unnamed;

import android.app.Activity;

import com.qk.qinggan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信登录：向微信请求授权，结果由 WXEntryActivity 按请求类型 1 处理（登录或转到资料填写）。
 */
public class WechatLoginHelper {

    public static void login(Activity activity) {
        WechatApi.ensureRegistered(activity);
        if (WechatApi.wxApi == null) {
            ToastUtils.show("微信登录暂不可用");
            return;
        }
        // Set before sending, so the callback finds it; reset to 0 below when sendReq fails.
        WXEntryActivity.requestType = 1;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "qingka_login";
        if (!WechatApi.wxApi.sendReq(req)) {
            WXEntryActivity.requestType = 0;
            ToastUtils.show("请先安装微信");
        }
    }
}

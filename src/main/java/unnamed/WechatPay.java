package unnamed;

import android.app.Activity;

import com.qk.qinggan.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付：把服务端下发的预支付参数交给微信，结果经 WXPayEntryActivity 回到 callback。
 */
public class WechatPay {

    /**
     * Returns whether WeChat accepted the request. The callback is kept only while a request is
     * out.
     */
    public static boolean pay(Activity activity, PayCallback callback, String partnerId, String prepayId, String pkg, String nonceStr, String timeStamp, String sign) {
        if (WechatApi.wxApi == null) {
            return false;
        }
        PayReq req = new PayReq();
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = pkg;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        WXPayEntryActivity.payCallback = callback;
        boolean sent = WechatApi.wxApi.sendReq(req);
        if (!sent) {
            WXPayEntryActivity.payCallback = null;
        }
        return sent;
    }
}

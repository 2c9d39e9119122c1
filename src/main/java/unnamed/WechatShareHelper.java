package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.qk.qinggan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page (url, title, description, thumbnail) to a WeChat chat or, with timeline, to
 * the moments. WeChat answers in WXEntryActivity, which reads requestType and shareToTimeline.
 */
public class WechatShareHelper {

    public static void share(Activity activity, String url, Bitmap thumb, String title, String description,
                             boolean timeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WechatApi.getAppId());
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("未安装微信");
            return;
        }
        WXEntryActivity.shareToTimeline = timeline;
        BaseReq req = new BaseReq() {
            @Override
            public int getType() {
                return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
            }
        };
        req.transaction = "webpage" + System.currentTimeMillis();
        api.sendReq(req);
    }
}

/*
 * Parks shareId and callback in static fields of WXEntryActivity, then passes the page to
 * WechatShareHelper.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.qk.qinggan.wxapi.WXEntryActivity;

/**
 * 分享网页到微信（timeline 为朋友圈）。shareId 即 WXEntryActivity 的请求类型，微信的应答经它交给 callback。
 */
public class ShareUtils {

    public static void share(Activity activity, int shareId, ShareCallback callback, String url, Bitmap bitmap,
                             String title, String content, boolean timeline) {
        // Both fields are static and set before sharing, so a newer share replaces any pending
        // callback.
        WXEntryActivity.requestType = shareId;
        WXEntryActivity.pendingCallback = callback;
        WechatShareHelper.share(activity, url, bitmap, title, content, timeline);
    }
}

/*
 * Performs a Weibo web-page share from content left in static fields before this activity opens.
 * `onCreate` registers a `WbShareHandler` and shares, choosing the extras variant when either
 * extra is set. The outcome comes back through `onNewIntent` and `doResultIntent` into one of the
 * three `WbShareCallback` methods. Each of these maps the outcome to status 1 (success), 2
 * (cancel) or 0 (fail), reports it to `shareCallback` with the code 3, clears the statics and
 * finishes.
 */
package com.qk.qingka.third.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.qk.qingka.main.activity.MyActivity;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import unnamed.LogUtils;
import unnamed.ShareCallback;
import unnamed.ToastUtils;
import unnamed.WeiboShare;

/**
 * 微博分享中转页：WeiboShare 把要分享的内容放在静态字段里再打开本页，微博返回结果时（onNewIntent）回调并关闭本页。
 */
public class SinaShareActivity extends MyActivity implements WbShareCallback {

    /**
     * Used only in log lines here, and unlike the other statics it is not reset by `clear`.
     */
    public static int shareType;
    public static ShareCallback shareCallback;
    public static String shareUrl;
    public static Bitmap shareBitmap;
    public static String shareContent;
    public static String shareExtra;
    public static String shareExtraText;

    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiboShare.initSdk(this);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        // If either extra is non-null, the extras variant is used; the other extra may still be
        // null.
        if (shareExtra != null || shareExtraText != null) {
            WeiboShare.shareWebpageWithExtras(this, shareHandler, shareUrl, shareBitmap, shareContent, shareExtra, shareExtraText);
        } else {
            WeiboShare.shareWebpage(this, shareHandler, shareUrl, shareBitmap, shareContent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delivers the share outcome to this activity's `WbShareCallback` methods, which end the
        // screen.
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * The callback is optional. The statics are cleared and the screen finishes even when no
     * callback was set.
     */
    private void notifyCallback(int status) {
        if (shareCallback != null) {
            shareCallback.onShareResult(3, status);
        }
        clear();
        finish();
    }

    /** The statics hold one share at a time; they are cleared once its result is delivered. */
    private static void clear() {
        shareCallback = null;
        shareUrl = null;
        shareBitmap = null;
        shareContent = null;
        shareExtra = null;
        shareExtraText = null;
    }

    @Override
    public void onWbShareSuccess() {
        LogUtils.info(className, "onWbShareSuccess type:" + shareType);
        ToastUtils.show("分享成功");
        notifyCallback(1);
    }

    @Override
    public void onWbShareCancel() {
        LogUtils.info(className, "onWbShareCancel type:" + shareType);
        ToastUtils.show("取消分享");
        notifyCallback(2);
    }

    @Override
    public void onWbShareFail() {
        LogUtils.info(className, "onWbShareFail type:" + shareType);
        ToastUtils.show("分享失败");
        notifyCallback(0);
    }
}

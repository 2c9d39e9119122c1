/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served on Maven Central): only the members the app
 * calls. On this machine Weibo answers sign-in and share with "cancelled".
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * shareMessage records the request and, as Weibo does when the user backs out, brings the sharing
 * activity back to the top (its onNewIntent); doResultIntent then answers with onWbShareCancel.
 */
public class WbShareHandler {
    private final Activity activity;
    private boolean pending;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        pending = true;
        Intent back = new Intent(activity, activity.getClass());
        back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(back);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (pending && callback != null) {
            pending = false;
            callback.onWbShareCancel();
        }
    }
}

/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served on Maven Central): only the members the app
 * calls. On this machine Weibo answers sign-in and share with "cancelled".
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    /** The user backs out of Weibo: the listener gets cancel. */
    public void authorize(WbAuthListener listener) {
        if (listener != null) {
            listener.cancel();
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

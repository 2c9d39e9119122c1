/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served on Maven Central): only the members the app
 * calls. On this machine Weibo answers sign-in and share with "cancelled".
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static boolean isWbInstall(Context context) {
        return true;
    }
}

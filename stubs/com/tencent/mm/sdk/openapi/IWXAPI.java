/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, not served on Maven Central): only the members the
 * app calls. On this machine WeChat answers every request with "cancelled" (sign-in) / unpaid (payment).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

/*
 * Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.av.sdk.AVContext;

public class ILiveSDK {

    private static final ILiveSDK instance = new ILiveSDK();
    private Context context;
    private int appId;
    private int accountType;
    private final AVContext avContext = new AVContext();

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.context = context;
        this.appId = appId;
        this.accountType = accountType;
    }

    public AVContext getAVContext() {
        return avContext;
    }
}

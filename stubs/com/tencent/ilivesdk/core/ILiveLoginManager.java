/*
 * Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {

    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private String loginId;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        loginId = id;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    @SuppressWarnings("unchecked")
    public void iLiveLogout(ILiveCallBack callBack) {
        loginId = null;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }
}

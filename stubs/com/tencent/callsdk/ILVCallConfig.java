/*
 * Stand-in for the Tencent call SDK (com.tencent.callsdk, not served on Maven Central): only the
 * members the app calls. On this machine calls are accepted locally and every request returns 0.
 */
package com.tencent.callsdk;

public class ILVCallConfig {

    private ILVCallNotificationListener notificationListener;
    private int timeOut;
    private boolean autoBusy;

    public ILVCallConfig setNotificationListener(ILVCallNotificationListener listener) {
        notificationListener = listener;
        return this;
    }

    public ILVCallConfig setTimeOut(int seconds) {
        timeOut = seconds;
        return this;
    }

    public ILVCallConfig setAutoBusy(boolean value) {
        autoBusy = value;
        return this;
    }
}

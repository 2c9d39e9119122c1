/*
 * Stand-in for the Tencent call SDK (com.tencent.callsdk, not served on Maven Central): only the
 * members the app calls. On this machine calls are accepted locally and every request returns 0.
 */
package com.tencent.callsdk;

public interface ILVIncomingListener {

    /** A call from another user reached this device (see ILVCallManager.receiveCall). */
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}

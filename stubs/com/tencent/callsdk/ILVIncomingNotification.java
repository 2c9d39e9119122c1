/*
 * Stand-in for the Tencent call SDK (com.tencent.callsdk, not served on Maven Central): only the
 * members the app calls. On this machine calls are accepted locally and every request returns 0.
 */
package com.tencent.callsdk;

public class ILVIncomingNotification {

    private long timeStamp;
    private String userInfo;
    private String notifDesc;

    ILVIncomingNotification(long timeStamp, String userInfo, String notifDesc) {
        this.timeStamp = timeStamp;
        this.userInfo = userInfo;
        this.notifDesc = notifDesc;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public String getNotifDesc() {
        return notifDesc;
    }
}

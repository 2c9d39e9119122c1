/*
 * Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.data.ILivePushRes;

public class ILiveRoomManager {

    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private boolean micOn;
    private String role;
    private long nextChannelId = 1;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public int quitRoom(ILiveCallBack callBack) {
        micOn = false;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
        return 0;
    }

    public int enableMic(boolean on) {
        micOn = on;
        return 0;
    }

    @SuppressWarnings("unchecked")
    public int changeRole(String role, ILiveCallBack callBack) {
        this.role = role;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public int startPushStream(ILivePushOption option, ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(new ILivePushRes(nextChannelId++));
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public int stopPushStream(long channelId, ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(null);
        }
        return 0;
    }
}

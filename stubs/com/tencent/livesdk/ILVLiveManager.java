/*
 * Stand-in for the Tencent iLive SDK (com.tencent.livesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILVLiveManager {

    private static final ILVLiveManager instance = new ILVLiveManager();
    private ILVLiveConfig config;
    private int roomId;
    private int linkedRoomId;

    public static ILVLiveManager getInstance() {
        return instance;
    }

    public int init(ILVLiveConfig config) {
        this.config = config;
        return 0;
    }

    @SuppressWarnings("unchecked")
    private static int succeed(ILiveCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(null);
        }
        return 0;
    }

    public int createRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        this.roomId = roomId;
        return succeed(callBack);
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        this.roomId = roomId;
        return succeed(callBack);
    }

    public int quitRoom(ILiveCallBack callBack) {
        roomId = 0;
        linkedRoomId = 0;
        return succeed(callBack);
    }

    public int linkRoom(int otherRoomId, String otherUserId, String otherSig, ILiveCallBack callBack) {
        linkedRoomId = otherRoomId;
        return succeed(callBack);
    }

    public int unlinkRoom(ILiveCallBack callBack) {
        linkedRoomId = 0;
        return succeed(callBack);
    }
}

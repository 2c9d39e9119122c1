/*
 * Stand-in for the Tencent call SDK (com.tencent.callsdk, not served on Maven Central): only the
 * members the app calls. On this machine calls are accepted locally and every request returns 0.
 */
package com.tencent.callsdk;

import com.tencent.ilivesdk.ILiveCallBack;

import java.util.ArrayList;
import java.util.List;

public class ILVCallManager {

    private static final ILVCallManager instance = new ILVCallManager();
    private ILVCallConfig config;
    private final List<ILVIncomingListener> incomingListeners = new ArrayList<>();
    private final List<ILVCallListener> callListeners = new ArrayList<>();
    private int nextCallId = 1;
    private boolean micOn = true;

    public static ILVCallManager getInstance() {
        return instance;
    }

    public int init(ILVCallConfig config) {
        this.config = config;
        return 0;
    }

    public int addIncomingListener(ILVIncomingListener listener) {
        incomingListeners.add(listener);
        return 0;
    }

    public int removeIncomingListener(ILVIncomingListener listener) {
        incomingListeners.remove(listener);
        return 0;
    }

    public int addCallListener(ILVCallListener listener) {
        callListeners.add(listener);
        return 0;
    }

    public int removeCallListener(ILVCallListener listener) {
        callListeners.remove(listener);
        return 0;
    }

    /** Returns the new call's id (above 0) and reports the call as placed. */
    @SuppressWarnings("unchecked")
    public int makeCall(String peerId, ILVCallOption option, ILiveCallBack callBack) {
        int id = nextCallId++;
        if (callBack != null) {
            callBack.onSuccess(null);
        }
        return id;
    }

    /**
     * Another user's call reaches this device, as the SDK delivers one: a new call id, and a notification
     * (now, in seconds) carrying what the caller's ILVCallOption set (customParam as the user info, callTips as
     * the description), to every incoming listener. Returns the call id. (Tests call it for the caller's side.)
     */
    public int receiveCall(int callType, String callTips, String customParam) {
        int id = nextCallId++;
        ILVIncomingNotification notification = new ILVIncomingNotification(System.currentTimeMillis() / 1000,
                customParam, callTips);
        for (ILVIncomingListener listener : new ArrayList<>(incomingListeners)) {
            listener.onNewIncomingCall(id, callType, notification);
        }
        return id;
    }

    public int acceptCall(int callId, ILVCallOption option) {
        return 0;
    }

    public int rejectCall(int callId) {
        return 0;
    }

    public int responseLineBusy(int callId) {
        return 0;
    }

    public int endCall(int callId) {
        return 0;
    }

    public int enableMic(boolean on) {
        micOn = on;
        return 0;
    }
}

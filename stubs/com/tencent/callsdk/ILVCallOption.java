/*
 * Stand-in for the Tencent call SDK (com.tencent.callsdk, not served on Maven Central): only the
 * members the app calls. On this machine calls are accepted locally and every request returns 0.
 */
package com.tencent.callsdk;

public class ILVCallOption {

    private final String sponsorId;
    private String callTips;
    private String customParam;
    private int roomId;
    private ILVBCallMemberListener memberListener;
    private int callType;

    public ILVCallOption(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public ILVCallOption callTips(String tips) {
        callTips = tips;
        return this;
    }

    public ILVCallOption customParam(String param) {
        customParam = param;
        return this;
    }

    public ILVCallOption setRoomId(int id) {
        roomId = id;
        return this;
    }

    public ILVCallOption setMemberListener(ILVBCallMemberListener listener) {
        memberListener = listener;
        return this;
    }

    public ILVCallOption setCallType(int type) {
        callType = type;
        return this;
    }
}

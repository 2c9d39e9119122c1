/*
 * Stand-in for the Tencent iLive SDK (com.tencent.livesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.livesdk;

import com.tencent.ilivesdk.core.ILiveRoomOption;

public class ILVLiveRoomOption extends ILiveRoomOption {

    private final String hostId;
    private boolean imSupport = true;
    private boolean autoCamera = true;
    private boolean autoRender = true;
    private boolean highAudioQuality;
    private boolean autoMic = true;
    private onRoomDisconnectListener disconnectListener;
    private String controlRole;
    private long authBits;
    private int audioCategory;

    public ILVLiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVLiveRoomOption imsupport(boolean value) {
        imSupport = value;
        return this;
    }

    public ILVLiveRoomOption autoCamera(boolean value) {
        autoCamera = value;
        return this;
    }

    public ILVLiveRoomOption autoRender(boolean value) {
        autoRender = value;
        return this;
    }

    public ILVLiveRoomOption highAudioQuality(boolean value) {
        highAudioQuality = value;
        return this;
    }

    public ILVLiveRoomOption roomDisconnectListener(onRoomDisconnectListener listener) {
        disconnectListener = listener;
        return this;
    }

    public ILVLiveRoomOption controlRole(String role) {
        controlRole = role;
        return this;
    }

    public ILVLiveRoomOption authBits(long bits) {
        authBits = bits;
        return this;
    }

    public ILVLiveRoomOption audioCategory(int category) {
        audioCategory = category;
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean value) {
        autoMic = value;
        return this;
    }
}

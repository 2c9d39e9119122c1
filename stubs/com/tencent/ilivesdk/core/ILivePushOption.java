/*
 * Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.ilivesdk.core;

public class ILivePushOption {

    public enum Encode {
        HLS, RTMP, RAW
    }

    private Encode encode = Encode.RTMP;
    private boolean audioOnly;

    public ILivePushOption encode(Encode value) {
        encode = value;
        return this;
    }

    public ILivePushOption setAudioOnly(boolean value) {
        audioOnly = value;
        return this;
    }

    public Encode getEncode() {
        return encode;
    }
}

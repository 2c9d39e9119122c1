/*
 * Stand-in for the Tencent AV SDK (com.tencent.av.sdk, part of iLive, not served on Maven Central):
 * only the members the app calls. No audio device: volumes read 0.
 */
package com.tencent.av.sdk;

import java.nio.ByteBuffer;

public class AVAudioCtrl {

    public static class AudioFrameWithByteBuffer {
        public ByteBuffer data;
    }

    public interface RegistAudioDataCompleteCallbackWithByteBuffer {
        int onComplete(AudioFrameWithByteBuffer audioFrame, int srcType);
    }

    private int voiceType;

    public int setVoiceType(int type) {
        voiceType = type;
        return 0;
    }

    public int getDynamicVolume() {
        return 0;
    }

    public int getDynamicVolumeById(String identifier) {
        return 0;
    }

    public int registAudioDataCallbackWithByteBuffer(int srcType, RegistAudioDataCompleteCallbackWithByteBuffer callback) {
        return 0;
    }
}

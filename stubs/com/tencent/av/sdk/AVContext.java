/*
 * Stand-in for the Tencent AV SDK (com.tencent.av.sdk, part of iLive, not served on Maven Central):
 * only the members the app calls. No audio device: volumes read 0.
 */
package com.tencent.av.sdk;

public class AVContext {

    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }
}

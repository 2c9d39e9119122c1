/*
 * Stand-in for the Agora RTC SDK (io.agora, native voice engine, not served on Maven Central): only
 * the members the app calls. On this machine a join succeeds at once (onJoinChannelSuccess), leaving
 * reports onLeaveChannel, and every other call returns 0. No audio is captured or played.
 */
package io.agora.rtc;

import android.content.Context;

import io.agora.live.LiveTranscoding;

import java.util.ArrayList;
import java.util.List;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private int role = 2;
    private final List<String> publishUrls = new ArrayList<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setClientRole(int newRole) {
        int old = role;
        role = newRole;
        if (channel != null && old != newRole && handler != null) {
            handler.onClientRoleChanged(old, newRole);
        }
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : 1;
        if (handler != null) {
            // onJoinChannelSuccess fires at once, before joinChannel returns, while Agora reports
            // it later from its own thread. A uid of 0 becomes 1 here, where Agora assigns one.
            handler.onJoinChannelSuccess(channelName, uid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            if (handler != null) {
                handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        publishUrls.add(url);
        if (handler != null) {
            handler.onStreamPublished(url, 0);
        }
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        if (publishUrls.remove(url) && handler != null) {
            handler.onStreamUnpublished(url);
        }
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return 0;
    }
}

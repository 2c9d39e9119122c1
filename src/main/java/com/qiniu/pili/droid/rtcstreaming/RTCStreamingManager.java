/*
 * Connects a push streaming session (StreamingManager) with a conference (ConferenceManager) that
 * both run on the shared core engine. Before a conference starts, frames given by the app go
 * straight to the streaming manager. Once a conference runs, local frames go only to the
 * conference. If streaming is also on, the conference's mixed audio and video come back through
 * the mix callbacks and are pushed from there. The flags streaming, conferenceStarted and
 * frameInputEnabled choose the route; the start and stop methods and push state changes update
 * them. Expected order: static init, construct, prepare before startStreaming, startConference
 * whenever, destroy at the end.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.util.Log;

import com.qiniu.pili.droid.rtcstreaming.core.ConferenceManager;
import com.qiniu.pili.droid.rtcstreaming.core.RTCCoreEngine;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import java.util.HashMap;
import java.util.List;

/**
 * Each streaming manager created in prepare gets this object as its state listener, so
 * onStateChanged handles every push state before passing it to the app's listener.
 */
public final class RTCStreamingManager implements StreamingStateChangedListener {

    private static final String TAG = "RTCStreamingManager";

    private Context context;

    private AVCodecType codecType;

    /**
     * Set to true only after startStreaming fully succeeds, and set back to false in
     * stopStreaming.
     */
    private boolean streaming = false;
    /**
     * Set to true only when joinConference returns 0, and cleared in stopConference.
     */
    private boolean conferenceStarted = false;

    private boolean debugLoggingEnabled = false;

    private StreamStatusCallback streamStatusCallback;
    private StreamingSessionListener streamingSessionListener;
    private RTCFrameMixedCallback mixedFrameCallback;

    /**
     * Guards only enableMixCallbacks, so registering the callbacks and enabling or disabling them
     * happen as one step; the other fields are read without it.
     */
    private final Object lock = new Object();

    private ConferenceManager conferenceManager;
    private StreamingManager streamingManager;

    private RTCConferenceStateChangedListener conferenceStateListener;
    private StreamingStateChangedListener streamingStateListener;

    /**
     * Applies only to audio passed to inputAudioFrame, which zeroes it; muting the speaker is
     * handled separately in muteSpeaker.
     */
    private boolean muted = false;
    /**
     * Gates every frame route. It is set after a successful start of streaming or conference,
     * cleared during each stop and on DISCONNECTED or IOERROR, and then restored to whether the
     * other path is still active.
     */
    private boolean frameInputEnabled = false;

    /**
     * False for audio-only codec types; it is fixed at construction and also given to the
     * ConferenceManager.
     */
    private boolean videoEnabled = true;

    /**
     * True only while the app has asked for mixed frames and the callback switch succeeded;
     * stopStreaming reads it to decide whether mix callbacks stay on.
     */
    private boolean mixedFrameCallbackEnabled = false;

    /**
     * Kept only so inputVideoFrame can log when the incoming size changes.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Gets mixed conference video. The app's mixed-frame callback sees each frame first; the frame
     * is then pushed to the stream only when streaming and frame input are both on.
     */
    private ConferenceManager.MixVideoCallback mixVideoCallback = new ConferenceManager.MixVideoCallback() {
        @Override
        public void onMixedVideoFrame(byte[] bytes, int width, int height, int length, boolean mirror, int format, long timestamp) {

            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onVideoFrameMixed(bytes, width, height, format, timestamp);
                Log.e(TAG, "Mixed video: " + bytes.toString() + "  Format: " + format);

                // With the app callback active but no push running, the frame stops here after the
                // app has it.
                if (!isStreamingStarted()) {
                    return;
                }
            }

            if (streaming && frameInputEnabled) {

                if (debugLoggingEnabled) {
                    Log.d(TAG, "output video timestamp = " + timestamp);
                }

                // The conference's format 1 means NV21 and any other value means I420, the reverse
                // of the mapping in inputVideoFrame; for example, 1 becomes FOURCC_NV21 and 0
                // becomes FOURCC_I420.
                int newFormat = format == 1 ? PLFourCC.FOURCC_NV21 : PLFourCC.FOURCC_I420;

                // Mixed frames are pushed with rotation 0, while the direct path in
                // inputVideoFrame forwards the caller's rotation.
                streamingManager.inputVideoFrame(bytes, width, height, 0, mirror, newFormat, timestamp);
            }
        }
    };

    /**
     * Audio counterpart of mixVideoCallback, with the same order: the app callback first, then the
     * push when streaming and frame input are on.
     */
    private ConferenceManager.AudioMixDataCallback mixAudioCallback = new ConferenceManager.AudioMixDataCallback() {
        @Override
        public void onMixedAudioFrame(byte[] bytes, int length, long timestamp) {

            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onAudioFrameMixed(bytes, timestamp);
                Log.e(TAG, "Mixed audio: " + bytes.toString());

                if (!isStreamingStarted()) {
                    return;
                }
            }

            if (streaming && frameInputEnabled) {

                if (debugLoggingEnabled) {
                    Log.d(TAG, "output audio timestamp = " + timestamp);
                }

                streamingManager.inputAudioFrame(bytes, timestamp, false);
            }
        }
    };

    /**
     * Acts only when the requested state differs from the conference manager's current one;
     * otherwise it returns 0 and does nothing, so repeated calls are harmless. Enabling registers
     * both callbacks before turning on mix data for the current room. Disabling clears them before
     * turning it off. It returns the conference manager's error code, with 0 meaning success.
     */
    private int enableMixCallbacks(boolean enabled) {
        synchronized (lock) {
            int err = 0;
            if (enabled && !conferenceManager.isMixDataCallbackEnabled()) {
                conferenceManager.setMixVideoCallback(mixVideoCallback);
                conferenceManager.setMixAudioCallback(mixAudioCallback);
                err = conferenceManager.enableMixDataCallback(RTCCoreEngine.getInstance().getCurrentRoom());
                // On failure only a log is written; the callbacks stay registered and the caller
                // receives the nonzero code.
                if (err != 0) {
                    Log.e(TAG, "failed to setMixDataCallbackEnabled !");
                }
            } else if (!enabled && conferenceManager.isMixDataCallbackEnabled()) {
                conferenceManager.setMixVideoCallback((ConferenceManager.MixVideoCallback) null);
                conferenceManager.setMixAudioCallback((ConferenceManager.AudioMixDataCallback) null);
                err = conferenceManager.disableMixDataCallback();
            }
            return err;
        }
    }

    /**
     * A null callback is ignored; 0 reports success and any other value reports failure with that
     * code.
     */
    private void notifyConferenceResult(RTCStartConferenceCallback callback, int err) {
        if (callback != null) {
            if (err == 0) {
                callback.onStartConferenceSuccess();
            } else {
                callback.onStartConferenceFailed(err);
            }
        }
    }

    /**
     * Runs after the engine has joined the room. If a push is already running, mix callbacks are
     * enabled first, because once the conference takes local input the push gets data only from
     * them. It returns true only when the join succeeds; a failed enable reports the error and
     * returns before joining.
     */
    private boolean startConferenceInternal(RTCStartConferenceCallback callback) {
        boolean result = false;

        Log.d(TAG, "startConferenceInternal...");

        if (streaming) {

            int err = enableMixCallbacks(true);
            if (err != 0) {
                notifyConferenceResult(callback, err);
                return result;
            }
        }

        int err = conferenceManager.joinConference(RTCCoreEngine.getInstance().getCurrentRoom());
        if (err != 0) {

            Log.e(TAG, "startConference failed !");

            // Undoes the enable above so callbacks are not left on after a failed join; if they
            // were never enabled, this does nothing.
            enableMixCallbacks(false);

            notifyConferenceResult(callback, err);
        } else {
            conferenceStarted = true;
            // Turns on routing so that inputAudioFrame and inputVideoFrame now send local frames
            // to the conference.
            frameInputEnabled = true;

            Log.d(TAG, "startConference success !");

            notifyConferenceResult(callback, 0);

            result = true;
        }

        return result;
    }

    /**
     * SDK 反初始化方法
     * 在未创建 StreamingHelper 或所有的 StreamingHelper 都已经完全释放的情况下进行调用
     * 否则会导致会议系统的异常
     */
    public static void deinit() {
        Log.d(TAG, "deinit");

        // Acts on the shared engine instance, so it affects every manager at once.
        RTCCoreEngine.getInstance().deinit();
    }

    /**
     * SDK 全局初始化方法
     */
    public static int init(Context context) {

        Log.d(TAG, "init");

        // Repeated calls return 0 without initializing StreamingEnv or the engine again.
        if (!RTCCoreEngine.getInstance().isInitialized()) {

            // StreamingEnv is initialized first; if the engine then fails, that error code is
            // returned and StreamingEnv stays initialized.
            StreamingEnv.init(context.getApplicationContext());

            int err = RTCCoreEngine.getInstance().init(context.getApplicationContext());
            if (err != 0) {
                return err;
            }
        }

        return 0;
    }

    /**
     * 重命名 SDK 的依赖库
     *
     * @param srcSoName
     * @param dstSoName
     */
    public static void renameSharedLibrary(String srcSoName, String dstSoName) {
        RTCCoreEngine.getInstance().renameSharedLibrary(srcSoName, dstSoName);
    }

    public RTCStreamingManager(Context context) {
        // Defaults to software video with software audio.
        this(context, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    public RTCStreamingManager(Context context, AVCodecType codecType) {
        this.context = context.getApplicationContext();

        // Audio-only types turn video off for this instance, and inputVideoFrame rejects every
        // frame afterwards.
        if (codecType == AVCodecType.HW_AUDIO_CODEC || codecType == AVCodecType.SW_AUDIO_CODEC) {
            videoEnabled = false;
        }

        if (codecType == AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC
                || codecType == AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC) {
            // 硬编类型统一改为 YUV 数据输入
            codecType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }

        // Stores the remapped type, which prepare uses for each new StreamingManager.
        this.codecType = codecType;

        // One conference manager is created per instance and lives until destroy.
        conferenceManager = new ConferenceManager(videoEnabled);

        Log.d(TAG, "create RTCStreamingManager " + codecType);
    }

    public void addRemoteWindow(RTCVideoWindow remoteWindow) {

        Log.d(TAG, "addRemoteWindow");

        conferenceManager.addRemoteWindow(remoteWindow);
    }

    /**
     * 调整视频流的码率
     *
     * @param bitrate
     * @return true if success, false if failed
     */
    public boolean adjustVideoBitrate(int bitrate) {
        // Calls the streaming manager directly, so prepare must have been called first.
        return streamingManager.adjustVideoBitrate(bitrate);
    }

    /**
     * 释放相关资源
     */
    public void destroy() {

        Log.d(TAG, "destroy");

        // The streaming manager exists only after prepare; the conference manager always exists
        // because the constructor creates it.
        if (streamingManager != null) {
            streamingManager.destroy();
        }

        conferenceManager.destroy();
    }

    /**
     * 获取当前会议中参会者的 id 列表
     *
     * @return 参会者 id 列表
     */
    public List<String> getParticipants() {
        return conferenceManager.getParticipants(RTCCoreEngine.getInstance().getCurrentRoom());
    }

    /**
     * 获取当前会议中参会者个数
     *
     * @return 参会者个数
     */
    public int getParticipantsCount() {
        return conferenceManager.getParticipantsCount(RTCCoreEngine.getInstance().getCurrentRoom());
    }

    /**
     * 获取当前房间中所有参会者的流信息
     *
     * @return 流信息列表
     */
    public HashMap<String, RTCStreamStats> getStreamStats() {
        return conferenceManager.getStreamStats();
    }

    /**
     * 输入 PCM 格式的音频数据
     *
     * @param audioData
     * @param timestamp
     * @return true if success, false if failed
     */
    public boolean inputAudioFrame(byte[] audioData, long timestamp) {
        boolean result = false;

        // Returns false without throwing when neither path is active. If frameInputEnabled is off,
        // for example after IOERROR, it also returns false without logging.
        if (!streaming && !conferenceStarted) {

            Log.e(TAG, "inputAudioFrame failed, streaming or conference not started !");

        } else if (frameInputEnabled) {

            if (debugLoggingEnabled) {
                Log.d(TAG, "input audio timestamp = " + timestamp);
            }

            // The size is checked only after the gates above, so a wrong-sized buffer passed while
            // stopped returns false instead of throwing.
            if (audioData.length != 2048) {
                throw new IllegalArgumentException("The audio sample size must be 2048 bytes !");
            }

            // Overwrites the caller's array in place, so after this call the caller's buffer holds
            // silence; muted frames are still sent.
            if (muted) {
                for (int i = 0; i < audioData.length; i++) {
                    audioData[i] = 0;
                }
            }

            // When both paths are active, local audio goes only here, together with the fixed
            // values 44100 and 1.
            if (conferenceStarted) {
                /*
                 * 当会议启动后，发送端只 post 数据到会议系统
                 * 当开启混流回调时，发送到下游的数据由会议系统回调处理
                 */
                conferenceManager.inputAudioFrame(audioData, audioData.length, 44100, 1, timestamp);
                result = true;
            } else {
                // Without a conference, audio is pushed directly, the same way the mix callback
                // pushes it.
                streamingManager.inputAudioFrame(audioData, timestamp, false);
                result = true;
            }
        }

        return result;
    }

    /**
     * 输入 YUV format 格式的图像数据
     *
     * @param frameByteArray
     * @param width
     * @param height
     * @param rotation
     * @param mirror
     * @param format
     * @param timestampNs
     * @return true if success, false if failed
     */
    public boolean inputVideoFrame(
            byte[] frameByteArray,
            int width,
            int height,
            int rotation,
            boolean mirror,
            int format,
            long timestampNs) {

        // Only a change is logged. For example, the first 640x480 frame logs, the following ones
        // do not, and a later 1280x720 frame logs again.
        if (videoWidth != width || videoHeight != height) {
            Log.d(TAG, "inputVideoFrame " + width + " x " + height + ", " + rotation + ", " + format);
            videoWidth = width;
            videoHeight = height;
        }

        boolean result = false;

        if (!streaming && !conferenceStarted) {

            Log.e(TAG, "inputVideoFrame failed, streaming or conference not started !");

        } else if (!videoEnabled) {

            // In audio-only mode video is refused with false, even while streaming or in a
            // conference.
            Log.e(TAG, "inputVideoFrame failed, not support send video frame in pure audio mode !");

        } else if (frameInputEnabled) {

            if (debugLoggingEnabled) {
                Log.d(TAG, "input video timestamp = " + timestampNs);
            }

            // Like the audio size check, this throws only once the gates have passed.
            if (format != PLFourCC.FOURCC_I420 && format != PLFourCC.FOURCC_NV21) {
                throw new IllegalArgumentException("Only support I420 or NV21 format !");
            }

            // The conference expects 1 for NV21 and 0 for I420; the direct push path below keeps
            // the PLFourCC constant.
            int convertedFormat = format == PLFourCC.FOURCC_NV21 ? 1 : 0;

            // The conference takes priority; with a push also running, video reaches the push only
            // through mixVideoCallback.
            if (conferenceStarted) {
                /*
                 * 当会议启动后，发送端只 post 数据到会议系统
                 * 当开启混流回调时，发送到下游的数据由会议系统回调处理
                 */
                conferenceManager.inputVideoFrame(frameByteArray, frameByteArray.length, width, height, rotation, mirror, convertedFormat, timestampNs);
                result = true;
            } else {
                streamingManager.inputVideoFrame(frameByteArray, width, height, rotation, mirror, format, timestampNs);
                result = true;
            }
        }

        return result;
    }

    /**
     * 是否启动视频会议
     *
     * @return true if started, false if not
     */
    public boolean isConferenceStarted() {
        return conferenceStarted;
    }

    /**
     * 扬声器是否是静音状态
     *
     * @return true if muted, false if not
     */
    public boolean isSpeakerMuted() {
        return conferenceManager.isSpeakerMuted();
    }

    /**
     * 是否已经开始推流
     *
     * @return true if started, false if failed
     */
    public boolean isStreamingStarted() {
        // Also read by the mix callbacks to decide whether to stop after handing a frame to the
        // app.
        return streaming;
    }

    /**
     * 踢出指定用户
     *
     * @param userId
     * @return true if success, false if failed
     */
    public boolean kickoutUser(int userId) {
        return conferenceManager.kickoutUser(RTCCoreEngine.getInstance().getCurrentRoom(), userId);
    }

    /**
     * 踢出指定用户
     *
     * @param userId
     * @return true if success, false if failed
     */
    public boolean kickoutUser(String userId) {
        return conferenceManager.kickoutUser(RTCCoreEngine.getInstance().getCurrentRoom(), userId);
    }

    /**
     * 开启或关闭静音功能
     *
     * @param muteState
     * @return always true
     */
    public boolean mute(boolean muteState) {
        // Only stores the flag and always returns true; its effect appears in inputAudioFrame.
        muted = muteState;
        return true;
    }

    /**
     * 开启或关闭扬声器
     *
     * @param muteState
     * @return true if success, false if failed
     */
    public boolean muteSpeaker(boolean muteState) {
        // Returns false only when the conference manager returns -1; any other value counts as
        // success.
        return conferenceManager.muteSpeaker(muteState) != -1;
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {

        Log.d(TAG, "onStateChanged: " + state);

        switch (state) {
            // A READY push session is also reported to the conference state listener, as
            // RTCConferenceState.READY with 0.
            case READY:
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.READY, 0);
                }
                break;
            case DISCONNECTED:
            case IOERROR:
                // Stops routing frames after a disconnect or I/O error, but leaves streaming set;
                // routing resumes only through a later start, or when a stop restores the flag.
                frameInputEnabled = false;
                break;
        }

        // Every state, READY included, reaches the app's listener after the handling above.
        if (streamingStateListener != null) {
            streamingStateListener.onStateChanged(state, extra);
        }
    }

    /**
     * 暂停推流
     */
    public void pause() {
        Log.d(TAG, "pause");

        // Does nothing before prepare.
        if (streamingManager != null) {
            streamingManager.pause();
        }
    }

    /**
     * creat streaming manager to prepare stream push
     */
    public boolean prepare(StreamingProfile streamingProfile) {
        Log.d(TAG, "prepare");

        // Each prepare replaces the previous streaming manager and destroys the old one first.
        if (streamingManager != null) {
            streamingManager.destroy();
        }
        streamingManager = new StreamingManager(context, codecType);
        streamingManager.setStreamingStateListener(this);

        // Reapplies the settings stored before this call so the new manager gets them; null
        // callbacks are not passed on.
        setDebugLoggingEnabled(debugLoggingEnabled);
        setStreamStatusCallback(streamStatusCallback);
        setStreamingSessionListener(streamingSessionListener);

        return streamingManager.prepare(streamingProfile);
    }

    /**
     * 恢复被暂停的推流
     */
    public boolean resume() {
        Log.d(TAG, "resume");

        // Reports true when nothing has been prepared.
        if (streamingManager != null) {
            return streamingManager.resume();
        }

        return true;
    }

    /**
     * 设置音频能量等级回调接口
     *
     * @param audioLevelCallback
     */
    public final void setAudioLevelCallback(final RTCAudioLevelCallback audioLevelCallback) {
        conferenceManager.setAudioLevelCallback(audioLevelCallback);
    }

    /**
     * 设置是否开启音频能量检测回调
     *
     * @param enable
     */
    public final int setAudioLevelMonitorEnabled(boolean enable) {
        return conferenceManager.setAudioLevelMonitorEnabled(enable);
    }

    /**
     * 设置会议相关的配置
     *
     * @param conferenceOptions
     */
    public void setConferenceOptions(RTCConferenceOptions conferenceOptions) {
        conferenceManager.setConferenceOptions(conferenceOptions);
    }

    /**
     * 设置会议状态回调接口
     *
     * @param listener
     */
    public final void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
        // Also kept here so onStateChanged can report READY from the push session.
        conferenceManager.setConferenceStateListener(listener);
        conferenceStateListener = listener;
    }

    /**
     * 设置是否开启调试日志打印功能
     *
     * @param enabled
     */
    public void setDebugLoggingEnabled(boolean enabled) {
        // Stored so that a later prepare passes it to the new streaming manager.
        debugLoggingEnabled = enabled;

        if (streamingManager != null) {
            streamingManager.setNativeLoggingEnabled(enabled);
        }

        // Sets the log level on the shared engine, so it affects every instance.
        if (enabled) {
            RTCCoreEngine.getInstance().setLogLevel("debug verbose");
        } else {
            RTCCoreEngine.getInstance().setLogLevel("error");
        }
    }

    /**
     * 设置输出图像帧类型的回调接口
     *
     * @param frameCallback
     * @hide
     */
    public final void setMixedFrameCallback(RTCFrameMixedCallback frameCallback) {
        // Only stored; mixed frames flow after setMixedFrameCallbackEnabled(true) succeeds.
        this.mixedFrameCallback = frameCallback;
    }

    /**
     * 开启输出图像/音频帧类型
     *
     * @param enabled
     */
    public final void setMixedFrameCallbackEnabled(boolean enabled) {

        // True when turning mixed output off while both streaming and conference run; the push
        // still needs the mix callbacks, so only the flag is cleared. For example, enabled false
        // with streaming and conferenceStarted true gives keepMix true, the enable call is
        // skipped, and the flag becomes false.
        boolean keepMix = !enabled && streaming && conferenceStarted;
        // Fails with no callback set, or when switching the mix callbacks returns nonzero; the
        // flag stays unchanged on failure.
        if (mixedFrameCallback == null || (!keepMix && enableMixCallbacks(enabled) != 0)) {
            Log.e(TAG, "setmMixedFrameCallbackEnabled failed!");
        } else {
            mixedFrameCallbackEnabled = enabled;
        }
    }

    /**
     * 设置远端图像的回调接口
     *
     * @param remoteWindowEventListener
     */
    public final void setRemoteWindowEventListener(RTCRemoteWindowEventListener remoteWindowEventListener) {
        conferenceManager.setRemoteWindowEventListener(remoteWindowEventListener);
    }

    /**
     * 设置是否开启相关视频流信息的回调
     *
     * @param enable
     */
    public void setStreamStatsEnabled(boolean enable) {
        conferenceManager.setStreamStatsEnabled(enable);
    }

    /**
     * 设置推流状态回调接口
     *
     * @param streamStatusCallback
     */
    public final void setStreamStatusCallback(StreamStatusCallback streamStatusCallback) {

        // A null callback is stored but not passed on, so the current manager keeps its old one
        // and a later prepare sets none.
        if (streamStatusCallback != null) {
            if (streamingManager != null) {
                streamingManager.setStreamStatusCallback(streamStatusCallback);
            }
        }

        this.streamStatusCallback = streamStatusCallback;
    }


    /**
     * Ignored before prepare and not stored, so a later prepare does not apply it.
     */
    public void setStreamingProfile(StreamingProfile mStreamingProfile) {
        if (streamingManager != null) {
            streamingManager.setStreamingProfile(mStreamingProfile);
        }
    }

    /**
     * 设置会话过程回调接口
     *
     * @param streamingSessionListener
     */
    public final void setStreamingSessionListener(StreamingSessionListener streamingSessionListener) {

        // Same as setStreamStatusCallback: null is stored but not passed on.
        if (streamingSessionListener != null) {
            if (streamingManager != null) {
                streamingManager.setStreamingSessionListener(streamingSessionListener);
            }
        }

        this.streamingSessionListener = streamingSessionListener;
    }

    /**
     * 设置状态变更回调
     *
     * @param streamingStateChangedListener
     */
    public final void setStreamingStateListener(StreamingStateChangedListener streamingStateChangedListener) {
        // Called by onStateChanged after the internal handling of each state.
        this.streamingStateListener = streamingStateChangedListener;
    }

    /**
     * 设置远端用户事件的回调接口
     *
     * @param userEventListener
     */
    public final void setUserEventListener(RTCUserEventListener userEventListener) {
        conferenceManager.setUserEventListener(userEventListener);
    }

    /**
     * 启动会议功能
     *
     * @param roomName
     * @param userId
     * @param runtimeToken
     * @param callback
     */
    public void startConference(String roomName, String userId, String runtimeToken, RTCStartConferenceCallback callback) {

        Log.d(TAG, "startConference...");

        // Reports 1002 at once, without contacting the engine, when it is not initialized.
        if (!RTCCoreEngine.getInstance().isInitialized()) {
            notifyConferenceResult(callback, 1002);
        } else {
            // Asynchronous: the conference manager's event listener goes to the engine with the
            // room join, and the result arrives in one of the callbacks below.
            RTCCoreEngine.getInstance().joinRoom(
                    roomName,
                    userId,
                    runtimeToken,
                    conferenceManager.getConferenceEventListener(),
                    new RTCCoreEngine.ConferenceStartCallback() {
                        @Override
                        public void onSuccess() {
                            // When the internal start fails, the engine's event listener is
                            // cleared, as stopConference also does.
                            if (!startConferenceInternal(callback)) {
                                RTCCoreEngine.getInstance().setConferenceEventListener((RTCCoreEngine.ConferenceEventListener) null);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Join failures pass the engine's code through and change no local
                            // state.
                            notifyConferenceResult(callback, errorCode);
                        }
                    }
            );
        }
    }

    /**
     * 开始推流
     *
     * @return true if success, false if failed
     */
    public boolean startStreaming() {
        boolean result = false;

        Log.d(TAG, "startStreaming...");

        // Order: the manager must exist, then the push starts, then mix callbacks are enabled if a
        // conference is running. If that last step fails, the push is stopped again, so streaming
        // stays false on every failure.
        if (streamingManager == null) {
            Log.e(TAG, "startStreaming failed , not prepared or streaming manager == null !");
        } else if (!streamingManager.startStreaming()) {
            Log.e(TAG, "startStreaming failed !");
        } else if (conferenceStarted && enableMixCallbacks(true) != 0) {
            Log.e(TAG, "setMixCallbackEnabled failed !");
            streamingManager.stopStreaming();
        } else {

            streaming = true;
            frameInputEnabled = true;

            Log.d(TAG, "startStreaming success !");

            result = true;
        }

        return result;
    }

    /**
     * 停止会议
     */
    public void stopConference() {
        Log.d(TAG, "stopConference...");

        // Routing is switched off before leaving so that no frame reaches the conference while it
        // shuts down; mix callbacks are turned off whatever the mixed-frame flag says.
        frameInputEnabled = false;

        enableMixCallbacks(false);
        conferenceManager.leaveConference();

        conferenceStarted = false;
        // Routing resumes only if a push is still running, and the local input then goes straight
        // to it.
        frameInputEnabled = streaming;

        // Clears the event listener the engine received in startConference.
        RTCCoreEngine.getInstance().setConferenceEventListener((RTCCoreEngine.ConferenceEventListener) null);

        Log.d(TAG, "stopConference success !");
    }

    /**
     * 停止推流
     *
     * @return true if success, false if failed
     */
    public boolean stopStreaming() {
        boolean result = false;

        Log.d(TAG, "stopStreaming...");

        if (streamingManager == null) {

            Log.e(TAG, "stopStreaming failed , not prepared or streaming manager == null !");

        } else {

            // Blocks frame routing before the push stops.
            frameInputEnabled = false;

            // stop stream convert first !
            if (!mixedFrameCallbackEnabled) {
                // Mix callbacks stay on while the app wants mixed frames, so it keeps receiving
                // them after the push ends.
                enableMixCallbacks(false);
            }
            streamingManager.stopStreaming();

            streaming = false;
            // Routing stays on only if a conference still needs local input.
            frameInputEnabled = conferenceStarted;

            Log.d(TAG, "stopStreaming success !");

            result = true;
        }

        return result;
    }
}

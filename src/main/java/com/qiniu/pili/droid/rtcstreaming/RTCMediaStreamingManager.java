/*
 * Joins a live-streaming manager and a conference manager under one controller and routes every
 * captured camera and microphone frame to one of them. During prepare the class registers itself
 * as the streaming manager's audio source, preview and state listener and switches capture to
 * frame-only mode, so all media passes through onAudioSourceAvailable and onPreviewFrame. While a
 * conference runs, frames go to ConferenceManager; if streaming is also running, the mixed
 * conference output returns through videoMixCallback and audioMixCallback and is fed into the
 * streaming encoder. The flags streamingStarted, conferenceStarted and mediaActive are shared by
 * the public start/stop calls and those frame callbacks. The expected order is static init,
 * construction, prepare, a READY state (which sets cameraReady), then starting streaming and
 * conference in either order, and destroy at the end.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qiniu.pili.droid.rtcstreaming.core.ConferenceManager;
import com.qiniu.pili.droid.rtcstreaming.core.RTCCoreEngine;
import com.qiniu.pili.droid.rtcstreaming.utils.FrameCaptureController;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.PreviewAppearance;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;
import com.qiniu.pili.droid.streaming.microphone.AudioMixer;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the streaming manager's callback interfaces so it can intercept frames and states
 * itself; the user's own listeners of these types are stored in fields and called from inside
 * these overrides.
 */
public final class RTCMediaStreamingManager implements AudioSourceCallback, StreamingPreviewCallback, StreamingStateChangedListener {
    private ConferenceManager conferenceManager;
    private MediaStreamingManager streamingManager;

    private CameraStreamingSetting cameraSetting;
    /**
     * Set from the camera setting on READY and after each successful switchCamera; read only by
     * shouldMirrorEncoding.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId;

    private StreamingPreviewCallback previewCallback;
    private AudioSourceCallback audioSourceCallback;
    private StreamingStateChangedListener streamingStateListener;
    private RTCConferenceStateChangedListener conferenceStateListener;
    private RTCFrameMixedCallback mixedFrameCallback;

    /**
     * Guards the direct audio path to the streaming manager: stopStreaming clears mediaActive
     * inside this lock, so once it leaves the block no audio write to the encoder is still in
     * progress.
     */
    private final Object lock = new Object();
    private volatile boolean streamingStarted = false;
    private volatile boolean conferenceStarted = false;
    /**
     * True while at least one output is being fed. Stop calls clear it first, then reset it to
     * whether the other output is still running; IOERROR and DISCONNECTED clear it until the next
     * successful start.
     */
    private volatile boolean mediaActive = false;

    /**
     * Fixed by the constructor: false only for the audio-only constructor, which also rejects a
     * camera setting in prepare.
     */
    private boolean hasVideo = true;
    /**
     * Set on the READY state and cleared by stopCapture; startStreaming (with video) and
     * captureFrame refuse to run while it is false.
     */
    private boolean cameraReady = false;

    private boolean encodingMirror = false;
    /**
     * Copied from the camera setting in prepare, after which that setting's own front mirroring is
     * turned off, so mirroring is applied here per frame instead.
     */
    private boolean frontCameraMirror = false;

    /**
     * Tracks whether the user asked for mixed frames; it keeps the native mix registered after
     * streaming stops and lets the mix callbacks forward to mixedFrameCallback.
     */
    private boolean mixedFrameCallbackEnabled = false;

    /**
     * Last preview size seen; used only to log when the incoming size changes.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * At most one of these two is non-null, since each setter clears the other; they are applied
     * only by a later prepare that receives both a profile and a camera setting.
     */
    private Rect localWindowRect = null;
    private RectF localWindowRectF = null;

    /**
     * Reused copy target for conference audio; reallocated only when the incoming size differs
     * from the previous frame's.
     */
    private byte[] audioBuffer;

    /**
     * Holds a pending snapshot request; captureFrame arms it and the next frame passed to
     * onFrameAvailable fulfils it.
     */
    private FrameCaptureController frameCapturer = new FrameCaptureController();

    private boolean debugLogging = false;

    public static boolean isSupportPreviewAppearance() {
        return MediaStreamingManager.isSupportPreviewAppearance();
    }

    public static void renameSharedLibrary(String oldName, String newName) {
        RTCCoreEngine.getInstance().renameSharedLibrary(oldName, newName);
    }

    /**
     * Returns 0 without touching anything if the core engine is already initialized; otherwise the
     * streaming environment is set up first and the engine's own init result is returned. Both get
     * the application context, not the caller's context.
     */
    public static int init(Context context){
        Log.d("RTCMediaStreaming", "init");
        if (RTCCoreEngine.getInstance().isInitialized())
        {
            // already init success!
            return 0;
        }

        StreamingEnv.init(context.getApplicationContext());
        return RTCCoreEngine.getInstance().init(context.getApplicationContext());
    }

    /**
     * Releases the shared engine singleton; the streaming environment is left as it is.
     */
    public static void deinit(){
        Log.d("RTCMediaStreaming", "deinit");
        RTCCoreEngine.getInstance().release();
    }

    public RTCMediaStreamingManager(Context context) {
        this(context, AVCodecType.SW_AUDIO_CODEC);
    }

    public RTCMediaStreamingManager(Context context, GLSurfaceView glSurfaceView) {
        this(context, null, glSurfaceView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    public RTCMediaStreamingManager(Context context, GLSurfaceView glSurfaceView, AVCodecType encodingType) {
        this(context, null, glSurfaceView, encodingType);
    }

    public RTCMediaStreamingManager(Context context, AspectFrameLayout previewLayout, GLSurfaceView glSurfaceView) {
        this(context, previewLayout, glSurfaceView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    /**
     * Video constructor. Both hardware modes that take a surface or do their own capture are
     * mapped to the YUV-as-input hardware mode, because video reaches the encoder only as byte
     * arrays through inputVideoFrame.
     */
    public RTCMediaStreamingManager(Context context, AspectFrameLayout previewLayout, GLSurfaceView glSurfaceView, AVCodecType encodingType) {
        if (null == glSurfaceView) {
            throw new IllegalArgumentException("Error, GLSurfaceView Cannot be null!");
        }

        if (encodingType == AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC ||
                encodingType == AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC) {
            encodingType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }

        hasVideo = true;
        conferenceManager = new ConferenceManager(true);
        streamingManager = new MediaStreamingManager(context, previewLayout, glSurfaceView, encodingType);

        Log.d("RTCMediaStreaming", "create RTCMediaStreamingManager encodingType = " + encodingType);
    }

    /**
     * Audio-only constructor: only the two audio codec types are accepted, and the conference
     * manager is created without video.
     */
    public RTCMediaStreamingManager(Context context, AVCodecType encodingType) {
        if (encodingType != AVCodecType.HW_AUDIO_CODEC &&
                encodingType != AVCodecType.SW_AUDIO_CODEC) {
            throw new IllegalArgumentException("Error, AVCodecType must be HW_AUDIO_CODEC or " +
                    "SW_AUDIO_CODEC in pure audio streaming !");
        }

        hasVideo = false;
        conferenceManager = new ConferenceManager(false);
        streamingManager = new MediaStreamingManager(context, encodingType);

        Log.d("RTCMediaStreaming", "create RTCMediaStreamingManager encodingType = " + encodingType);
    }

    public final void setStreamingSessionListener(StreamingSessionListener listener) {
        streamingManager.setStreamingSessionListener(listener);
    }

    public final void setRemoteWindowEventListener(RTCRemoteWindowEventListener listener) {
        conferenceManager.setRemoteWindowEventListener(listener);
    }

    public final void setUserEventListener(RTCUserEventListener listener) {
        conferenceManager.setUserEventListener(listener);
    }

    public void setMediaSubscribeCallback(RTCMediaSubscribeCallback callback) {
        conferenceManager.setMediaSubscribeCallback(callback);
    }

    /**
     * Stored here as well because onStateChanged reports camera readiness and capture failures to
     * this listener as conference states.
     */
    public final void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
        conferenceManager.setConferenceStateListener(listener);
        this.conferenceStateListener = listener;
    }

    /**
     * This class always registers itself with the streaming manager in prepare, so the user's
     * listener is kept here and called after internal handling in onStateChanged.
     */
    public final void setStreamingStateListener(StreamingStateChangedListener streamingStateListener) {
        this.streamingStateListener = streamingStateListener;
    }

    public final void setStreamingPreviewCallback(StreamingPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public final void setAudioSourceCallback(AudioSourceCallback audioSourceCallback) {
        this.audioSourceCallback = audioSourceCallback;
    }

    public final void setMixedFrameCallback(RTCFrameMixedCallback callback) {
        this.mixedFrameCallback = callback;
    }

    public final void setStreamStatusCallback(StreamStatusCallback callback) {
        streamingManager.setStreamStatusCallback(callback);
    }

    public final void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        streamingManager.setSurfaceTextureCallback(callback);
    }

    public final void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        streamingManager.setVideoFilterType(type);
    }

    public final void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting fbSetting) {
        streamingManager.updateFaceBeautySetting(fbSetting);
    }

    public final void setAudioLevelCallback(RTCAudioLevelCallback cb) {
        conferenceManager.setAudioLevelCallback(cb);
    }

    public final int setAudioLevelMonitorEnabled(boolean enabled) {
        return conferenceManager.setAudioLevelMonitorEnabled(enabled);
    }

    /**
     * Needs a mixed-frame callback set first. The native mix stays registered when enabled is true
     * or when both conference and streaming run, because streaming then depends on mixed frames;
     * for example, disabling during a running conference and stream passes true and only clears
     * the flag. On any failure the flag is left unchanged.
     */
    public final void setMixedFrameCallbackEnabled(boolean enabled) {
        if (null == mixedFrameCallback
                || setMixCallbackEnabled(enabled || (conferenceStarted && streamingStarted)) != 0) {
            Log.e("RTCMediaStreaming", "setmMixedFrameCallbackEnabled failed!");
            return;
        }
        mixedFrameCallbackEnabled = enabled;
    }

    public boolean isStreamingStarted() {
        return streamingStarted;
    }

    public boolean isConferenceStarted() {
        return conferenceStarted;
    }

    public boolean prepare(CameraStreamingSetting cameraSetting,
                           MicrophoneStreamingSetting microphoneSetting) {
        return prepare(cameraSetting, microphoneSetting, null, null, null);
    }

    public boolean prepare(CameraStreamingSetting cameraSetting,
                           MicrophoneStreamingSetting microphoneSetting,
                           PreviewAppearance previewAppearance) {
        return prepare(cameraSetting, microphoneSetting, null, null, previewAppearance);
    }

    public boolean prepare(CameraStreamingSetting cameraSetting,
                           MicrophoneStreamingSetting microphoneSetting,
                           WatermarkSetting watermarkSetting,
                           StreamingProfile profile) {
        return prepare(cameraSetting, microphoneSetting, watermarkSetting, profile, null);
    }

    public boolean prepare(CameraStreamingSetting cameraSetting,
                           MicrophoneStreamingSetting microphoneSetting,
                           StreamingProfile profile) {
        return prepare(cameraSetting, microphoneSetting, null, profile, null);
    }

    /**
     * Validates the camera setting against the constructor mode (required with video, forbidden
     * for audio-only) and rejects a preview appearance on devices without support, then rewires
     * capture so frames come to this class before delegating to the streaming manager.
     */
    public boolean prepare(CameraStreamingSetting cameraSetting,
                           MicrophoneStreamingSetting microphoneSetting,
                           WatermarkSetting watermarkSetting,
                           StreamingProfile profile,
                           PreviewAppearance appearance) {
        Log.d("RTCMediaStreaming", "prepare");
        if (hasVideo && null == cameraSetting) {
            throw new IllegalArgumentException("CameraStreamingSetting can't be NULL !");
        }

        if (!hasVideo && null != cameraSetting) {
            throw new IllegalArgumentException(
                    "Pure audio streaming can not set CameraStreamingSetting !");
        }

        if (null != appearance && !isSupportPreviewAppearance()) {
            throw new IllegalArgumentException(
                    "Don't support preview appearance setting on this phone: "
                            + Build.MODEL);
        }

        // Registered on every prepare so READY, error and disconnect states reach onStateChanged
        // before the user's listener.
        streamingManager.setStreamingStateListener(this);
        this.cameraSetting = cameraSetting;

        if (hasVideo && cameraSetting != null) {
            // Frame-only capture hands camera frames to onPreviewFrame instead of encoding them
            // directly; front mirroring is moved out of the setting and into shouldMirrorEncoding.
            cameraSetting.setCaptureCameraFrameOnly(true);
            frontCameraMirror = cameraSetting.isFrontCameraMirror();
            cameraSetting.setFrontCameraMirror(false);
            streamingManager.setStreamingPreviewCallback(this);
        }

        if (microphoneSetting == null) {
            // A default microphone setting is made when none is given, with Bluetooth SCO turned
            // off.
            microphoneSetting = new MicrophoneStreamingSetting();
            microphoneSetting.setBluetoothSCOEnabled(false);
        }

        // Frame-only audio capture means the encoder receives audio only through the routing in
        // onAudioSourceAvailable.
        microphoneSetting.setCaptureAudioFrameOnly(true);
        streamingManager.setAudioSourceCallback(this);

        // The local window position is converted against the encoding size chosen for the camera's
        // preview ratio, so it needs both a profile and a camera setting and must be set before
        // this call.
        if (profile != null && cameraSetting != null) {
            StreamingProfile.VideoEncodingSize vEncodingSize = profile.getVideoEncodingSize(cameraSetting.getPrvSizeRatio());
            if (localWindowRectF != null) {
                conferenceManager.setLocalWindowPosition(vEncodingSize.width, vEncodingSize.height, localWindowRectF);
            } else if (localWindowRect != null) {
                conferenceManager.setLocalWindowPosition(vEncodingSize.width, vEncodingSize.height, localWindowRect);
            }
        }

        boolean ret = streamingManager.prepare(cameraSetting, microphoneSetting,
                watermarkSetting, profile, appearance);
        return ret;
    }

    public boolean prepare(MicrophoneStreamingSetting microphoneSetting) {
        return prepare(null, microphoneSetting, null, null, null);
    }

    public boolean prepare(MicrophoneStreamingSetting microphoneSetting, StreamingProfile profile) {
        return prepare(null, microphoneSetting, null, profile, null);
    }

    /**
     * Reports code 1002 through the callback when the core engine was never initialized. On engine
     * success the local conference is started; if that fails, the engine's conference event
     * listener is cleared again.
     */
    public void startConference(String userId, String roomName, String token, RTCStartConferenceCallback cb) {
        Log.d("RTCMediaStreaming", "startConference...");

        if (!RTCCoreEngine.getInstance().isInitialized()) {
            notifyConferenceResult(cb, 1002);
            return;
        }

        RTCCoreEngine.getInstance().startConference(userId, roomName, token, conferenceManager.getConferenceConfig(), new RTCCoreEngine.ConferenceStartCallback() {
            @Override
            public void onStartSuccess() {
                if (!startConferenceInternal(cb)) {
                    // start stream engine failed, then unregister callback
                    RTCCoreEngine.getInstance().setConferenceEventListener((RTCCoreEngine.ConferenceEventListener) null);
                }
            }

            @Override
            public void onStartFailed(int code) {
                notifyConferenceResult(cb, code);
            }
        });
    }

    /**
     * A null callback is ignored; code 0 means success and any other code is passed to the failure
     * method as is.
     */
    private void notifyConferenceResult(RTCStartConferenceCallback cb, int code) {
        if (cb != null) {
            if (0 == code) {
                cb.onStartConferenceSuccess();
            } else {
                cb.onStartConferenceFailed(code);
            }
        }
    }

    /**
     * mediaActive is cleared first so frame callbacks stop feeding the conference while it shuts
     * down, and the mix callbacks are removed before the conference stops. Afterwards mediaActive
     * follows streamingStarted, so a running stream keeps receiving frames directly.
     */
    public void stopConference() {
        Log.d("RTCMediaStreaming", "stopConference...");

        mediaActive = false;
        if (conferenceStarted) {
            setMixCallbackEnabled(false);
            conferenceManager.stopConference();
        }

        conferenceStarted = false;
        mediaActive = streamingStarted;
        RTCCoreEngine.getInstance().setConferenceEventListener((RTCCoreEngine.ConferenceEventListener) null);

        Log.d("RTCMediaStreaming", "stopConference success !");
    }

    /**
     * Starts the microphone, unmutes the conference if one runs and resumes camera capture; the
     * result reflects only the resume call.
     */
    public boolean startCapture() {
        Log.d("RTCMediaStreaming", "startCapture...");
        streamingManager.startMicrophoneRecording();
        if (conferenceStarted) {
            conferenceManager.mute(false);
        }
        boolean ret = streamingManager.resume();
        if (ret) {
            Log.d("RTCMediaStreaming", "startCapture success !");
        } else {
            Log.d("RTCMediaStreaming", "startCapture failed !");
        }
        return ret;
    }

    /**
     * With video this fails until a READY state has set cameraReady. If a conference is already
     * running, the mix must be registered, because the encoder then receives mixed frames; if that
     * fails, streaming is stopped again and the flags stay false.
     */
    public boolean startStreaming() {
        Log.d("RTCMediaStreaming", "startStreaming...");

        if (hasVideo && !cameraReady) {
            Log.e("RTCMediaStreaming", "camera not ready.");
            return false;
        }

        if (!streamingManager.startStreaming()) {
            Log.e("RTCMediaStreaming", "failed to startStreaming ! ");
            return false;
        }

        if (conferenceStarted) {
            int ret = setMixCallbackEnabled(true);
            if (ret != 0) {
                Log.e("RTCMediaStreaming", "setMixCallbackEnabled failed: " + ret );
                streamingManager.stopStreaming();
                return false;
            }
        }

        streamingStarted = true;
        mediaActive = true;
        Log.d("RTCMediaStreaming", "startStreaming success !");

        return true;
    }

    /**
     * Stops streaming first, then pauses capture, stops the microphone and mutes the conference.
     * Clearing cameraReady means a new READY is needed before startStreaming or captureFrame
     * succeed.
     */
    public void stopCapture() {
        Log.d("RTCMediaStreaming", "stopCapture...");

        stopStreaming();

        streamingManager.pause();
        streamingManager.stopMicrophoneRecording();
        if (conferenceStarted) {
            conferenceManager.mute(true);
        }

        cameraReady = false;
        Log.d("RTCMediaStreaming", "stopCapture success !");
    }

    /**
     * Always returns true. The native mix is kept while the user's mixed-frame callback is
     * enabled, so mixed frames keep reaching that callback during a conference after streaming
     * ends.
     */
    public boolean stopStreaming() {
        Log.d("RTCMediaStreaming", "stopStreaming...");

        synchronized (lock) {
            mediaActive = false;
        }
        streamingManager.stopStreaming();

        if (!mixedFrameCallbackEnabled) {
            setMixCallbackEnabled(false);
        }
        streamingStarted = false;
        mediaActive = conferenceStarted;
        Log.d("RTCMediaStreaming", "stopStreaming success !");

        return true;
    }

    /**
     * If streaming already runs, the mix is registered before joining, so mixed frames can feed
     * the encoder as soon as the conference starts. A join failure removes the mix again and
     * reports the code; false tells startConference to clear the engine's event listener.
     */
    private boolean startConferenceInternal(RTCStartConferenceCallback internalCb) {
        boolean bStarted = true;
        Log.d("RTCMediaStreaming", "startConferenceInternal...");

        if (streamingStarted) {
            int res = setMixCallbackEnabled(true);
            if (res != 0) {
                bStarted = false;
                notifyConferenceResult(internalCb, res);
                return bStarted;
            }
        }

        int ret = conferenceManager.startConference(RTCCoreEngine.getInstance().getEngineHandle());
        if (ret != 0) {
            bStarted = false;
            Log.e("RTCMediaStreaming", "startConference failed !");
            setMixCallbackEnabled(false);
            notifyConferenceResult(internalCb, ret);
        } else {
            conferenceStarted = true;
            mediaActive = true;
            Log.d("RTCMediaStreaming", "startConference success !");
            notifyConferenceResult(internalCb, 0);
        }

        return bStarted;
    }

    /**
     * Only changes state when the request differs from the current native state, returning 0 when
     * nothing needs to change. On enable, the Java callbacks are attached only after the native
     * side succeeds; on disable they are detached before the native call. It locks on this object,
     * not on the lock field.
     */
    private synchronized int setMixCallbackEnabled(boolean enabled) {
        int ret = 0;
        // register mixed frame callback
        if (enabled && !conferenceManager.isMixDataCallbackEnabled()) {
            ret = conferenceManager.enableMixDataCallback(RTCCoreEngine.getInstance().getEngineHandle());
            if (ret != 0) {
                Log.e("RTCMediaStreaming", "failed to setMixDataCallbackEnabled !");
                return ret;
            }
            conferenceManager.setMixVideoCallback(videoMixCallback);
            conferenceManager.setAudioMixDataCallback(audioMixCallback);
        } else if (!enabled && conferenceManager.isMixDataCallbackEnabled()) {
            conferenceManager.setMixVideoCallback((ConferenceManager.MixVideoCallback) null);
            conferenceManager.setAudioMixDataCallback((ConferenceManager.AudioMixDataCallback) null);
            ret = conferenceManager.disableMixDataCallback();
        }
        return ret;
    }

    /**
     * Mutes the streaming manager and, when a conference runs, the conference too; always returns
     * true.
     */
    public boolean mute(boolean muted) {
        Log.d("RTCMediaStreaming", "mute: " + muted);
        streamingManager.mute(muted);
        if (conferenceStarted) {
            conferenceManager.mute(muted);
        }
        return true;
    }

    public boolean isSpeakerMuted() {
        return conferenceManager.isSpeakerMuted();
    }

    /**
     * Returns false when no conference is running or when the conference manager returns -1.
     */
    public boolean muteSpeaker(boolean muted) {
        Log.d("RTCMediaStreaming", "muteSpeaker: " + muted);
        if (conferenceStarted) {
            return (conferenceManager.muteSpeaker(muted) != -1);
        }
        return false;
    }

    public void addRemoteWindow(RTCVideoWindow remoteWindow) {
        Log.d("RTCMediaStreaming", "addRemoteWindow");
        conferenceManager.addRemoteWindow(remoteWindow);
    }

    public void setConferenceOptions(RTCConferenceOptions options) {
        Log.d("RTCMediaStreaming", "setConferenceOptions");
        conferenceManager.setConferenceOptions(options);
    }

    /**
     * The last of the two setters wins; the position takes effect only in a later prepare.
     */
    public void setLocalWindowPosition(Rect viewRc) {
        localWindowRect = viewRc;
        localWindowRectF = null;
    }

    public void setLocalWindowPosition(RectF viewRc) {
        localWindowRect = null;
        localWindowRectF = viewRc;
    }

    public boolean setPreviewMirror(boolean isEnabled) {
        Log.d("RTCMediaStreaming", "setPreviewMirror: " + isEnabled);
        return streamingManager.setPreviewMirror(isEnabled);
    }

    /**
     * Only records the choice; it is applied per frame through shouldMirrorEncoding and always
     * reports success.
     */
    public boolean setEncodingMirror(boolean isEnabled) {
        Log.d("RTCMediaStreaming", "setEncodingMirror: " + isEnabled);
        encodingMirror = isEnabled;
        return true;
    }

    public void setZoomValue(int zoomValue) {
        streamingManager.setZoomValue(zoomValue);
    }

    public int getZoom() {
        return streamingManager.getZoom();
    }

    public int getMaxZoom() {
        return streamingManager.getMaxZoom();
    }

    public boolean isZoomSupported() {
        return streamingManager.isZoomSupported();
    }

    public boolean adjustVideoBitrate(int bitrate) {
        boolean ret = streamingManager.adjustVideoBitrate(bitrate);
        return ret;
    }

    public boolean startPlayback() {
        boolean ret = streamingManager.startPlayback();
        return ret;
    }

    public void stopPlayback() {
        streamingManager.stopPlayback();
    }

    public boolean turnLightOn() {
        return streamingManager.turnLightOn();
    }

    public boolean turnLightOff() {
        return streamingManager.turnLightOff();
    }

    public void setPictureStreamingFilePath(String picPath) {
        streamingManager.setPictureStreamingFilePath(picPath);
    }

    public void setPictureStreamingResourceId(int id) {
        streamingManager.setPictureStreamingResourceId(id);
    }

    public boolean togglePictureStreaming() {
        return streamingManager.togglePictureStreaming();
    }

    public void setStreamingProfile(StreamingProfile profile) {
        Log.d("RTCMediaStreaming", "setStreamingProfile");
        streamingManager.setStreamingProfile(profile);
    }

    public void destroy() {
        Log.d("RTCMediaStreaming", "destroy");
        streamingManager.destroy();
        conferenceManager.destroy();
    }

    /**
     * Switches native streaming logs and the engine log level together; the flag is read by the
     * frame callbacks.
     */
    public void setDebugLoggingEnabled(boolean enable) {
        streamingManager.setNativeLoggingEnabled(enable);
        if (enable) {
            RTCCoreEngine.getInstance().setLogLevel("debug verbose");
        } else {
            RTCCoreEngine.getInstance().setLogLevel("debug error");
        }
        debugLogging = enable;
    }

    public void notifyActivityOrientationChanged() {
        streamingManager.notifyActivityOrientationChanged();
    }

    public void setFocusAreaIndicator(ViewGroup rootView, View indicatorView) {
        streamingManager.setFocusAreaIndicator(rootView, indicatorView);
    }

    public void doSingleTapUp(int x, int y) {
        streamingManager.doSingleTapUp(x, y);
    }

    /**
     * Swaps two render views between their parents and layout parameters; if either view has no
     * parent, only the logging happens. Each view is inserted at index 0 of the other's parent,
     * and the media-overlay z-order is then set so viewToUpper draws above viewToBottom.
     */
    public void switchRenderView(GLSurfaceView viewToBottom, GLSurfaceView viewToUpper) {
        ViewGroup parentView1 = (ViewGroup) viewToBottom.getParent();
        ViewGroup parentView2 = (ViewGroup) viewToUpper.getParent();

        ViewGroup.LayoutParams paramsOfViewToBottom = viewToBottom.getLayoutParams();
        ViewGroup.LayoutParams paramsOfViewToUpper  = viewToUpper.getLayoutParams();

        Log.d("RTCMediaStreaming", "switchRenderView paramsOfViewToBottom: w = " +
                paramsOfViewToBottom.width + "x" + paramsOfViewToBottom.height);
        Log.d("RTCMediaStreaming", "switchRenderView paramsOfViewToUpper: w = " +
                paramsOfViewToUpper.width + "x" + paramsOfViewToUpper.height);

        if (parentView1 == null || parentView2 == null) {
            return;
        }

        parentView1.removeView(viewToBottom);
        parentView2.removeView(viewToUpper);

        viewToBottom.setLayoutParams(paramsOfViewToUpper);
        viewToUpper.setLayoutParams(paramsOfViewToBottom);

        parentView1.addView(viewToUpper, 0);
        parentView2.addView(viewToBottom, 0);
        viewToBottom.setZOrderMediaOverlay(false);
        viewToUpper.setZOrderMediaOverlay(true);
    }

    /**
     * Fails with code 1 before a READY state or after stopCapture, and with code 2 while an
     * earlier request is still pending. The frame comes later from onPreviewFrame, or from the
     * mixed video when conference and streaming both run.
     */
    public void captureFrame(RTCFrameCapturedCallback callback) {
        Log.d("RTCMediaStreaming", "captureFrame");
        if (!cameraReady) {
            callback.onFrameCaptureFailed(1);
            return;
        }

        if (frameCapturer.isCapturePending()) {
            callback.onFrameCaptureFailed(2);
            return;
        }
        frameCapturer.requestCapture(true, callback);
    }

    public boolean subscribeVideoStream(String uid) {
        return conferenceManager.subscribeVideoStream(uid);
    }

    public boolean unsubscribeVideoStream(String uid) {
        return conferenceManager.unsubscribeVideoStream(uid);
    }

    public List<String> getParticipants() {
        return conferenceManager.getParticipants(RTCCoreEngine.getInstance().getEngineHandle());
    }

    public int getParticipantsCount() {
        return conferenceManager.getParticipantsCount(RTCCoreEngine.getInstance().getEngineHandle());
    }

    public HashMap<String, RTCStreamStats> getStreamStats() {
        return conferenceManager.getStreamStats();
    }

    public void setStreamStatsEnabled(boolean enabled) {
        conferenceManager.setStreamStatsEnabled(enabled);
    }

    /**
     * The stored facing id changes only when the switch succeeds, so mirroring keeps matching the
     * camera in use.
     */
    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID cameraFacingID) {
        Log.d("RTCMediaStreaming", "switchCamera " + cameraFacingID);
        if (!streamingManager.switchCamera(cameraFacingID)) {
            Log.e("RTCMediaStreaming", "failed to switch camera !");
            return false;
        }

        cameraFacingId = cameraFacingID;
        return true;
    }

    public boolean kickoutUser(String uid) {
        Log.d("RTCMediaStreaming", "kickoutUser: " + uid);
        return conferenceManager.kickoutUser(RTCCoreEngine.getInstance().getEngineHandle(), uid);
    }

    public boolean kickoutUser(int uid) {
        Log.d("RTCMediaStreaming", "kickoutUser: " + uid);
        return conferenceManager.kickoutUser(RTCCoreEngine.getInstance().getEngineHandle(), uid);
    }

    public AudioMixer getAudioMixer() {
        return streamingManager.getAudioMixer();
    }

    /**
     * Front camera with front mirroring inverts the user's encoding mirror, because prepare turned
     * off the setting's own mirroring. Example: front camera, frontCameraMirror true,
     * encodingMirror false gives true; the back camera simply returns encodingMirror.
     */
    private boolean shouldMirrorEncoding(){
        if (cameraFacingId == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT && frontCameraMirror) {
            return !encodingMirror;
        }
        return encodingMirror;
    }

    /**
     * The user's audio callback sees each buffer before it is routed.
     */
    @Override
    public void onAudioSourceAvailable(ByteBuffer srcBuffer, int size, long tsInNanoTime, boolean isEof) {
        if (audioSourceCallback != null) {
            audioSourceCallback.onAudioSourceAvailable(srcBuffer, size, tsInNanoTime, isEof);
        }

        if (debugLogging) {
        }

        // While a conference is active, audio goes only to the conference, copied out of the
        // ByteBuffer with the fixed values 44100 and 1; streaming then gets audio from
        // audioMixCallback instead of directly.
        if (conferenceStarted && mediaActive) {
            if (audioBuffer == null || audioBuffer.length != size) {
                audioBuffer = new byte[size];
            }
            srcBuffer.get(audioBuffer, 0, size);
            conferenceManager.inputAudioFrame(audioBuffer, size, 44100, 1, tsInNanoTime);
        } else {
            // The direct path runs under the lock so stopStreaming can wait for an in-progress
            // write before stopping the encoder.
            synchronized (lock) {
                if (streamingStarted && mediaActive) {
                    streamingManager.inputAudioFrame(srcBuffer, size, tsInNanoTime, false);
                }
            }
        }
    }

    /**
     * Always returns true. The user's preview callback receives every frame before any routing.
     */
    @Override
    public boolean onPreviewFrame(byte[] bytes, int width, int height, int rotated, int fmt, long ts) {
        if (previewWidth != width || previewHeight != height) {
            Log.d("RTCMediaStreaming", "onPreviewFrame " + width + " x " + height + ", " + rotated + ", " + fmt);
            previewWidth = width;
            previewHeight = height;
        }

        if (null != previewCallback)   {
            previewCallback.onPreviewFrame(bytes, width, height, rotated, fmt, ts);
        }

        // The raw frame serves a pending snapshot only when conference and streaming are not both
        // running; in that case the mixed video callback supplies the snapshot frame instead.
        boolean captureOnly = conferenceStarted && streamingStarted ? false : true;
        if (captureOnly) {
            frameCapturer.onFrameAvailable(bytes, width, height, rotated, fmt);
        }

        if (debugLogging) {
        }
        // The conference manager takes an int flag: 1 for NV21 frames, 0 for every other format.
        int nv21 = (fmt == PLFourCC.FOURCC_NV21) ? 1 : 0;

        // Conference input has priority; when both run, the encoder gets video only through the
        // mixed video callback, so raw frames never reach it directly.
        if (conferenceStarted && mediaActive) {
            conferenceManager.inputVideoFrame(bytes, bytes.length, width, height, rotated, shouldMirrorEncoding(), nv21, ts);
        } else if (streamingStarted && mediaActive) {
            streamingManager.inputVideoFrame(bytes, width, height, rotated, shouldMirrorEncoding(), fmt, ts);
        }

        return true;
    }

    /**
     * READY records the facing id, sets cameraReady and is reported as a READY conference state.
     * IOERROR and DISCONNECTED clear mediaActive, which stops both routes until a later start sets
     * it again. The user's streaming listener is called afterwards for every state.
     */
    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        Log.d("RTCMediaStreaming", "onStateChanged: " + state);
        switch (state) {
            case READY:
                if (hasVideo && cameraSetting != null) {
                    cameraFacingId = cameraSetting.getCameraFacingId();
                }
                cameraReady = true;
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.READY, 0);
                }
                break;
            case IOERROR:
            case DISCONNECTED:
                mediaActive = false;
                break;
            case OPEN_CAMERA_FAIL:
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.OPEN_CAMERA_FAIL, 0);
                }
                break;
            case AUDIO_RECORDING_FAIL:
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.AUDIO_RECORDING_FAIL, 0);
                }
                break;
            default:
                break;
        }

        if (streamingStateListener != null) {
            streamingStateListener.onStateChanged(state, extra);
        }
    }

    /**
     * Mixed video first goes to the user's mixed-frame callback when enabled and returns there if
     * streaming is not running. Otherwise, while streaming is active, the mixed frame serves a
     * pending snapshot and is encoded with rotation 0 and mirroring off, in the camera setting's
     * callback format.
     */
    private ConferenceManager.MixVideoCallback videoMixCallback = new ConferenceManager.MixVideoCallback() {
        @Override
        public void onMixedVideoFrame(final byte[] mixedFrameData, int width, int height,
                                       int rotation, final boolean nv21, final int format, final long ts) {
            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onVideoFrameMixed(mixedFrameData, width, height, format, ts);
                if (!isStreamingStarted()) {
                    return;
                }
            }

            if (streamingStarted && mediaActive) {
                if (debugLogging) {
                }
                frameCapturer.onFrameAvailable(mixedFrameData, width, height, rotation,
                        cameraSetting.getStreamingPreviewCallbackFormat());
                streamingManager.inputVideoFrame(mixedFrameData, width, height, 0, false,
                        cameraSetting.getStreamingPreviewCallbackFormat(), ts);
            }
        }
    };

    /**
     * Mixed audio first goes to the user's mixed-frame callback when enabled and returns there if
     * streaming is not running. It is the only audio the encoder receives while a conference runs,
     * because onAudioSourceAvailable then sends microphone audio to the conference instead.
     */
    private ConferenceManager.AudioMixDataCallback audioMixCallback = new ConferenceManager.AudioMixDataCallback() {
        @Override
        public void onMixedAudioFrame(byte[] mixedFrameData, int size, long ts) {
            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onAudioFrameMixed(mixedFrameData, ts);
                if (!isStreamingStarted()) {
                    return;
                }
            }

            if (streamingStarted && mediaActive) {
                if (debugLogging) {
                }
                streamingManager.inputAudioFrame(mixedFrameData, ts, false);
            }
        }
    };
}

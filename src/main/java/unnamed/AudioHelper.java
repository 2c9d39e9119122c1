/*
 * Static wrappers over the system AudioManager that read and set stream volume, mute the
 * microphone, switch the speakerphone and put the device into a voice-call audio mode. Each method
 * looks the service up from the given Context on every call, so no state is kept between calls.
 * getVolume and getMaxVolume also log the value they read.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioHelper {
    private final static String tag=AudioHelper.class.getSimpleName();


    /**
     * Returns the top index of the stream's volume scale. getVolume returns a value from zero up
     * to this one, so the two together give the current level as a fraction.
     */
    public static int getMaxVolume(Context context, int streamType) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(streamType);
        LogUtils.info(tag, "getMaxVolume: max = " + max);
        return max;
    }

    public static void resetAudioMode(Activity act){
        AudioManager audioManager = (AudioManager) act.getSystemService(Context.AUDIO_SERVICE);

        // Below API 21 only the in-call mode is set. From 21 on, the speakerphone is turned off,
        // communication mode is used, and the activity's hardware volume keys are bound to the
        // voice-call stream.
        if (Build.VERSION.SDK_INT < 21) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }else{
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            act.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }
    public static void setVolume(Context context, int streamType, int value) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
            // FLAG_PLAY_SOUND makes the system play its feedback tone on the change. Any exception
            // from the service is printed and swallowed, so the caller gets no sign of failure.
            audioManager.setStreamVolume(streamType, value, AudioManager.FLAG_PLAY_SOUND);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setMicrophoneMute(Context context, boolean isMicrophoneMute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(isMicrophoneMute);
    }

    public static int getVolume(Context context, int streamType) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        int current = audioManager.getStreamVolume(streamType);
        LogUtils.info(tag, "getVolume: current = " + current);
        return current;
    }

    public static void setSpeakerphone(Context context, boolean on) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
        // The mode is forced back to normal on every call, even when the speaker state already
        // matches and the method returns early. Calling this therefore also undoes the call mode
        // set by resetAudioMode.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (on) {
            if(audioManager.isSpeakerphoneOn()){
                return;
            }else{
                audioManager.setSpeakerphoneOn(true);
                LogUtils.info(tag, "setSpeaker on");
            }

        } else {
            if(!audioManager.isSpeakerphoneOn()){
                return;
            }else{
                audioManager.setSpeakerphoneOn(false);
                LogUtils.info(tag, "setSpeaker off");
            }
        }
    }
}

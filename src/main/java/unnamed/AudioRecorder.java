/*
 * Records microphone audio to an AMR-NB file in a shared record directory and plays that file
 * back, reporting the end or an error of playback to a RecordListener. recordFile is the state the
 * methods share: prepareRecording creates it, startRecording fills it, saveRecord renames it to a
 * permanent name and clears the field, and release deletes whatever the field still points to. The
 * expected order is startRecording, stopRecording, an optional play, then saveRecord or release.
 * play and stopPlayback are synchronized; the recording methods are not.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {
    private static final String tag = AudioRecorder.class.getSimpleName();
    private String fileName;
    private MediaRecorder recorder;
    private MediaPlayer player;
    public File recordFile;
    private int maxDuration;
    private RecordListener listener;

    public AudioRecorder(String fileName, int maxDuration) {
        this.fileName = fileName;
        this.maxDuration = maxDuration;
    }

    /**
     * Builds the directory under the app's external dir and creates it with its parents when it is
     * missing. Returns null only if mkdirs fails. RemoteAudioPlayer stores its downloads in the
     * same directory.
     */
    public static File getRecordDir(){
        File dir=new File(AppNavigator.getExternalDir() + "/qk/audio/record/");
        if(dir!=null&&!dir.exists()){
            if(!dir.mkdirs()){
                return null;
            }
        }
        return dir;
    }

    /**
     * With fileName "42" the result is record_42.amr inside the record directory. The result is
     * null when the directory cannot be created.
     */
    private File createRecordFile(String name) {
        String fileName = "record_" + name + ".amr";
        File dir=getRecordDir();
        if(dir==null) return null;
        return new File(dir, fileName);
    }

    /**
     * uri is used as a bare file name inside the record directory. The field is cleared even when
     * the rename fails, so a later release will no longer delete that file.
     */
    public void saveRecord(String uri){
        if (recordFile != null) {
            File file=new File(AudioRecorder.getRecordDir(), uri);
            if(recordFile.renameTo(file)){
                LogUtils.info(tag, "saveFile:" + uri);
            }
            recordFile=null;
        }
    }

    /**
     * Returns false without storing the listener when nothing has been recorded. Any earlier
     * playback is stopped first, so only one player exists. If setDataSource, prepare or start
     * throws, the new player is released again and false is returned.
     */
    public synchronized boolean play(RecordListener listener){
        boolean success=false;
        if(recordFile==null) return success;
        this.listener=listener;
        stopPlayback();
        player=new MediaPlayer();
        try {
            player.setDataSource(recordFile.getPath());
            player.prepare();
            player.start();
            // The listeners are attached after start. onCompletion and onError release the player
            // and pass the outcome to the listener stored above.
            player.setOnCompletionListener(AudioRecorder.this);
            player.setOnErrorListener(AudioRecorder.this);
            success=true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!success) stopPlayback();
        return success;
    }

    /**
     * Discards any previous recording file and recorder before configuring a fresh one. Failures
     * in prepare are only printed and true is still returned. A later start may then throw
     * IllegalStateException, which startRecording catches.
     */
    public boolean prepareRecording() {
        if (recordFile != null) {
            recordFile.delete();
        }
        recordFile = createRecordFile(fileName);
        if (recordFile == null) {
            return false;
        }
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // set sound channel
        recorder.setAudioChannels(1);
        // Set audio encoder to use
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Set the maximum duration (in ms) to record audio
        recorder.setMaxDuration(maxDuration);
        // The output file is set after the format and encoder and before prepare, the order
        // MediaRecorder requires.
        recorder.setOutputFile(recordFile.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false if the file could not be created or start throws. Otherwise recording runs
     * until stopRecording is called or maxDuration milliseconds have passed.
     */
    public boolean startRecording() {
        if (prepareRecording()) {
            try {
                // Start audio recording
                recorder.start();
                return true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * stop throws if the recorder never started or captured nothing, and a missing recorder throws
     * here too. Such errors are printed. In that case the recorder is neither released nor cleared
     * here; the next prepareRecording or release does that.
     */
    public void stopRecording() {
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopPlayback() {
        if(player!=null){
            if(player.isPlaying()){
                player.stop();
            }
            player.release();
            player=null;
        }
    }

    /**
     * Frees both the recorder and the player and deletes the unsaved recording. After saveRecord,
     * recordFile is null, so the saved file survives.
     */
    public void release() {
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if(player!=null){
                if(player.isPlaying()){
                    player.stop();
                }
                player.release();
                player=null;
            }
            if (recordFile != null) {
                recordFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A callback from an older player that is no longer in the field is still stopped and
        // released, but the field is left alone.
        if(mp.equals(player)){
            player.stop();
            player.release();
            player=null;
        }else{
            mp.stop();
            mp.release();
        }

        // A finished playback reports true with zero codes. onError passes false with the player's
        // what and extra codes.
        if(listener!=null){
            listener.onResult(true, 0, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(mp.equals(player)){
            player.stop();
            player.release();
            player=null;
        }else{
            mp.stop();
            mp.release();
        }

        if(listener!=null){
            listener.onResult(false, what, extra);
        }
        return false;
    }
    
    public interface RecordListener {
        public void onResult(boolean complete, int what, int extra);
    }
}

/*
 * Downloads audio from a URL into the shared record directory, finds earlier downloads there,
 * deletes them by name or by substring, and streams a URL through MediaPlayer, reporting
 * completion or an error to a PlaybackListener. getCachedFile and downloadFile set cachedFile to
 * the last file they found or wrote. The single player field is replaced on each play and freed by
 * release or by the completion and error callbacks.
 */
package unnamed;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RemoteAudioPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {
    private static final String tag = RemoteAudioPlayer.class.getSimpleName();
    private MediaPlayer player;
    public File cachedFile;
    private PlaybackListener listener;

    public interface PlaybackListener{
        public void onResult(boolean complete, int what, int extra);
    }

    /** 将InputStream写入本地文件 */
    private boolean copyStream(File destFile, InputStream input) {

        // Copies byte by byte through 8 KB buffers until the end of the stream. Both streams,
        // including the caller's input, are closed in finally. Returns false on an I/O error and
        // leaves the partial file for the caller to delete.
        BufferedOutputStream os = null;
        BufferedInputStream iss = null;
        try {
            iss = new BufferedInputStream(input, 8192);
            os = new BufferedOutputStream(new FileOutputStream(destFile), 8192);
            int bt = 0;
            while ((bt = iss.read()) != -1) {
                os.write(bt);
            }
            // The return still runs finally, which flushes and closes the output, so the file is
            // complete on disk once true comes back.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (iss != null) {
                    iss.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes one file in the record directory by its bare name. Returns false for an empty name
     * or when nothing was deleted.
     */
    public static boolean deleteCachedFile(String uri){
        if(!TextUtils.isEmpty(uri)){
            File file=new File(AudioRecorder.getRecordDir(), uri);
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes every file whose name contains the given text; for example "138" removes
     * record_138.amr and any other name containing that substring. Returns the number of matches,
     * counted whether or not each delete succeeded. Any exception, such as a null listing, is
     * printed and the count reached so far is returned.
     */
    public static int deleteMatchingFiles(String phone){
        int n=0;
        try{
            File dir=AudioRecorder.getRecordDir();
            if(dir==null) return n;
            File[] files=dir.listFiles();
            for(File file:files){
                String fileName=file.getName();
                if(fileName.contains(phone)) {
                    file.delete();
                    n++;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return n;
    }

    /**
     * A file under 1024 bytes does not count as cached, so a tiny or truncated file makes this
     * return null.
     */
    public File getCachedFile(String uri) {
        String fileName=AppNavigator.getFileName(uri);
        if(!TextUtils.isEmpty(fileName)){
            File file=new File(AudioRecorder.getRecordDir(), fileName);
            if(file.exists()&&file.length()>=1024){
                cachedFile=file;
                return file;
            }
        }
        return null;
    }

    /** 下载文件*/
    public File downloadFile(String uri, String fileName) {
        // An empty fileName falls back to the name derived from the URL. If that is also empty,
        // nothing is downloaded and null is returned.
        if(TextUtils.isEmpty(fileName)){
            fileName = AppNavigator.getFileName(uri);
        }
        if(!TextUtils.isEmpty(fileName)){
            File file=new File(AudioRecorder.getRecordDir(), fileName);
            try {
                URL url=new URL(uri);
                if(copyStream(file, url.openStream())){
                    cachedFile=file;
                    return file;
                }
                // A failed copy deletes the partial file. An exception from parsing the URL or
                // opening the stream skips this delete.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Also clears the listener, so no result arrives after release.
     */
    public synchronized void release() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
            listener=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous player is released without a stop. prepare is synchronous and blocks until the
     * source is ready. Unlike AudioRecorder.play, this method stores the listener only after a
     * successful start.
     */
    public synchronized boolean play(String url, PlaybackListener listener){
        boolean success=false;
        if(player!=null){
            player.release();
        }
        player=new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepare();
            player.start();
            player.setOnCompletionListener(RemoteAudioPlayer.this);
            player.setOnErrorListener(RemoteAudioPlayer.this);
            this.listener=listener;
            success=true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!success){
            player.release();
            player=null;
        }
        return success;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the current player clears the field; an older instance is freed directly.
        if(mp.equals(player)){
            player.stop();
            player.release();
            player=null;
        }else{
            mp.stop();
            mp.release();
        }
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
}

/*
 * Plays packaged raw sounds chosen by a small integer id through static MediaPlayers. There is one
 * background music player reused across calls, a list of fire-and-forget effect players, and a
 * separate year player released by releaseYearMusic. getResName maps the id to a raw resource
 * name, and the resource is looked up by that name at run time. playMusic guards musicPlayer,
 * musicId and musicPaused with musicLock, while effects and releaseMusic take no lock.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoundPlayer {
    private final static String tag=SoundPlayer.class.getSimpleName();
    /**
     * Ids 1 to 4 name the tones; getResName also accepts 5, which has no constant.
     */
    public final static int MUSIC_LIVE_ACTIVE=4;
    public final static int MUSIC_CALLING=1;
    public final static int MUSIC_INCOMING=2;
    public final static int MUSIC_HANDUP=3;

    /**
     * Id of the sound loaded into musicPlayer, or 0 when none is loaded. playMusic compares it
     * with the requested id to decide whether to reload.
     */
    public static int musicId=0;
    public static int yearId=0;
    public static MediaPlayer musicPlayer;
    /**
     * playMusic reads this to resume the player instead of reloading it. It is reset to false
     * whenever the music player is released.
     */
    public static boolean musicPaused;
    public static boolean soundEnabled;
    public static MediaPlayer yearPlayer;
    /**
     * Created with the first effect. Each effect player removes itself when it completes; looping
     * ones stay until releaseMusic(true).
     */
    public static List<MediaPlayer> effectPlayers;

    protected static Object musicLock=new Object();
    protected static Object effectLock=new Object();


    /**
     * An unknown id yields "", so no raw resource is found and playback fails. The callers' catch
     * blocks then log the error.
     */
    private static String getResName(int id){
        String resName="";
        switch (id) {
            case MUSIC_CALLING:
                resName="calling"; break;
            case MUSIC_INCOMING:
                resName="incoming"; break;
            case MUSIC_HANDUP:
                resName="handup"; break;
            case MUSIC_LIVE_ACTIVE:
                resName="live_active"; break;
            case 5:
                resName="live_gift_96"; break;
        }
        LogUtils.info(tag, "getResName " + resName);
        return resName;
    }

    /**
     * An error from stop is logged, and release still runs and yearId is reset to 0.
     */
    public static void releaseYearMusic() {
        if (yearPlayer != null) {
            try {
                if (yearPlayer.isPlaying()) {
                    yearPlayer.stop();
                }
                LogUtils.info(tag, "destoryMusicYear");
            } catch (Exception e) {
                LogUtils.error(tag, "destoryMusicYear:" + e.getMessage());
            }
            yearPlayer.release();
            yearPlayer = null;
            yearId = 0;
        }
    }

    public static void playEffect(Context context, final int id, boolean isLooping) {
        LogUtils.info(tag, "playNewMusic id = " + id+" isLooping = "+isLooping);
        try {
            // The application context is used so the player does not hold on to an activity.
            context = context.getApplicationContext();
            MediaPlayer mp = MediaPlayer.create(context, context.getResources().getIdentifier(getResName(id), "raw", context.getPackageName()));
            mp.setLooping(isLooping);
            mp.start();
            // The listener is set after start. A looping player never completes, so its entry
            // stays in the list until releaseMusic(true).
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try
                    {
                        mp.stop();
                        mp.release();
                        if(effectPlayers!=null)
                            effectPlayers.remove(mp);
                    }
                    catch (IllegalStateException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            // The list is created lazily by the first effect.
            if(effectPlayers==null){
                effectPlayers=new ArrayList<MediaPlayer>();
            }
            effectPlayers.add(mp);
        } catch (Exception e) {
            LogUtils.error(tag, "playNewMusic:"+e.getMessage());
        }
    }

    /**
     * Music is always released; effect players only when withEffect is true. An error from stop is
     * logged and the release still follows.
     */
    public static void releaseMusic(boolean withEffect) {
        if (musicPlayer != null) {
            try {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                }
                LogUtils.info(tag, "destoryMusic");
            } catch (Exception e) {
                LogUtils.error(tag, "destoryMusic:"+e.getMessage());
            }
            musicPlayer.release();
            musicPlayer = null;
            musicPaused=false;
            musicId = 0;
        }
        if(withEffect&&effectPlayers!=null)
        {
            try {
                for (MediaPlayer mp : effectPlayers) {
                    if (mp != null) {
                        if (mp.isPlaying())
                            mp.stop();
                        mp.release();
                        LogUtils.info(tag, "destoryMusic list");
                    }
                }
                // If releasing one player throws, the loop stops and the list is not cleared, so
                // the later entries remain.
                effectPlayers.clear();
            } catch (Exception e) {
                LogUtils.error(tag, "destoryMusic list:" + e.getMessage());
            }
        }
    }

    /**
     * Handles three cases. A different id releases the current music and loads the new one. The
     * same id with a paused or playing player resumes it if paused and otherwise leaves it alone.
     * The same id with no active player reloads and restarts it. Ids below 1 are ignored. For
     * example, calling playMusic(ctx, 1, true) twice loads and starts "calling" the first time;
     * the second call finds musicId 1 playing and does nothing.
     */
    public static void playMusic(Context context, int id, boolean isLooping) {
        synchronized(musicLock) {
            if (id < 1) {
                return;
            }
            LogUtils.info(tag, "playMusic id = " + id);
            try {
                if(musicId!=id)
                {
                    releaseMusic(false);
                    musicId=id;
                    loadMusic(context, musicId, isLooping);
                    musicPlayer.start();
                    // Non-looping music frees itself on completion. The equals check stops an old
                    // player's callback from clearing a newer player.
                    if(!isLooping)
                        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                synchronized (musicLock) {
                                    player.stop();
                                    player.release();
                                    if (player.equals(musicPlayer)) {
                                        musicPaused = false;
                                        musicPlayer = null;
                                    }
                                }
                            }
                        });
                }else if(musicPlayer!=null&&(musicPaused||musicPlayer.isPlaying()))
                {
                    if(musicPaused)
                    {
                        musicPaused=false;
                        musicPlayer.start();
                    }
                }else {
                    // Reached after a one-shot track has completed (musicPlayer is null but
                    // musicId is still set) or when a player exists but is neither playing nor
                    // paused. An existing player is released before reloading.
                    if (musicPlayer != null) {
                        musicPlayer.release();
                    }
                    loadMusic(context, musicId, isLooping);
                    musicPlayer.start();

                    if(!isLooping)
                        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                synchronized (musicLock) {
                                    player.stop();
                                    player.release();
                                    if (player.equals(musicPlayer)) {
                                        musicPaused = false;
                                        musicPlayer = null;
                                    }
                                }
                            }
                        });
                }
            } catch (Exception e) {
                LogUtils.error(tag, "playMusic:" + e.getMessage());
            }
        }
    }

    /**
     * Overwrites musicPlayer without releasing it; playMusic releases the previous player before
     * each call.
     */
    private static void loadMusic(Context context, final int id, boolean isLooping) {
        context = context.getApplicationContext();
        musicPlayer = MediaPlayer.create(context,context.getResources().getIdentifier(getResName(id), "raw", context.getPackageName()));
        musicPlayer.setLooping(isLooping);
        LogUtils.info(tag, "loadMusic id = " + id);
    }

}

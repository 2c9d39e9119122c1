/*
 * Plays programs through one shared MediaPlayer and keeps the current program, its playlist and
 * the owner and category details as public fields. play records the chosen program and merges it
 * with the cached copy from ProgramApi. It then queues preparePlayer on a background task, which
 * refreshes the program, checks the purchase, trial and mobile-data gates, and prepares the player
 * synchronously; onPrepared starts playback if a start is still pending. Each state change goes to
 * the UI listener, the player listener and a local broadcast. play, preparePlayer, pause, seekTo,
 * reset and the MediaPlayer callbacks all hold the static lock, and the preparing flag keeps a
 * second preparation from being queued while one is in flight.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.text.TextUtils;

import com.qk.qingka.MyApplication;
import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProgramPlayer extends BaseCleaner implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    private static final String TAG = "aix";
    /**
     * Created lazily by getInstance and never replaced.
     */
    private static ProgramPlayer instance;
    /**
     * play and togglePlay set this before queuing preparePlayer, and each early exit of
     * preparePlayer clears it. After a successful prepare preparePlayer leaves it set, and only
     * onPrepared clears it then.
     */
    public AtomicBoolean preparing = new AtomicBoolean(false);
    /**
     * While false, a program that is not downloaded stops at the mobile-data prompt when the
     * network-program setting is on and getNetworkType returns 1.
     */
    public boolean allowCellular;
    /**
     * Last percent reported for the current player; it returns to 0 whenever a player is released
     * or rebuilt.
     */
    public int bufferPercent;
    private MediaPlayer mediaPlayer;
    /**
     * play sets this before currentProgram is replaced, and preparePlayer compares it after its
     * blocking load to drop a stale result. reset sets it to 0 and acts only while it is above 0.
     */
    public long currentId;
    public ProgramInfo currentProgram;
    /**
     * Entries whose id matches a refreshed program are replaced in place by that same object, so
     * the list and the player share progress fields.
     */
    public List<ProgramInfo> playlist;
    /**
     * ownerId, ownerName, categoryId and categoryName are overwritten from each played program
     * only while listType is 0, and only by fields that are set.
     */
    public long ownerId;
    public String ownerName;
    public long categoryId;
    public String categoryName;
    /**
     * At 0, owner and category follow each program and the completion prompt can fire; reset
     * returns it to 0.
     */
    public int listType;
    // Set by AppNavigator.openProgramWithList when the program screen opens for a newly chosen program.
    public boolean isNewProgram;
    /**
     * Swaps which neighbouring index counts as next and which as previous.
     */
    public boolean reversed;
    public long startOffset;
    /**
     * preparePlayer checks a program's courseId here; a listed id skips the purchase gate.
     * Duplicates are kept.
     */
    private List<Long> playedIds;

    /**
     * True from onPrepared until releasePlayer or onError.
     */
    private boolean prepared;
    /**
     * started means MediaPlayer.start ran and no pause has happened since; pendingStart means a
     * start was asked for before the player was prepared. isPlaying counts either.
     */
    private boolean started, pendingStart;
    /**
     * 0 is off, 1 to 4 are timed modes, and 5 ends playback with the current program.
     */
    private int sleepMode;
    private Timer sleepTimer;
    private TimerTask sleepTask;
    /**
     * Wall-clock time in ms when a timed sleep fires, or 0 when none is pending.
     */
    private long sleepEndTime;

    private ProgramPlayerListener playerListener;
    /**
     * Both listeners receive state and program updates, but a prompt goes to the UI listener when
     * it is set and to the player listener only otherwise.
     */
    private ProgramPlayerListener uiListener;

    protected static Object lock = new Object();

    /**
     * Runs on a background thread and holds the lock throughout, including the synchronous
     * prepare. Every early exit reports state 3 and clears preparing.
     */
    private void preparePlayer() {
        synchronized (lock) {
            if (currentProgram == null) {
                preparing.set(false);
                return;
            }
            // play clears isUpdated, so each new play reloads the program once. The second
            // argument is true only when no playlist is set.
            if (!currentProgram.isUpdated) {
                ProgramInfo program = ProgramApi.getInstance().loadProgram(currentId, playlist == null);
                // loadProgram may block, and a play or reset in the meantime changes currentId or
                // currentProgram, so the loaded result is discarded.
                if (currentProgram == null || currentProgram.programId != currentId) {
                    preparing.set(false);
                    return;
                }

                if (program != null) {
                    // The fresh copy keeps local progress: duration only when it is already known
                    // (above 0), and recordCount and isComplete always.
                    if (currentProgram.duration > 0) {
                        program.duration = currentProgram.duration;
                    }
                    program.recordCount = currentProgram.recordCount;
                    program.isComplete = currentProgram.isComplete;
                    currentProgram = program;
                    ChatDatabase.saveProgram(currentProgram);

                    notifyUiProgram(currentProgram);
                    notifyListenerProgram(currentProgram);
                    broadcastProgramInfo(currentProgram);
                    if (listType == 0) {
                        if (currentProgram.userId > 0) {
                            ownerId = currentProgram.userId;
                        }
                        if (!TextUtils.isEmpty(currentProgram.programName)) {
                            ownerName = currentProgram.programName;
                        }
                        if (currentProgram.radioId > 0) {
                            categoryId = currentProgram.radioId;
                        }
                        if (!TextUtils.isEmpty(currentProgram.radioName)) {
                            categoryName = currentProgram.radioName;
                        }
                    }
                    // Keeps the playlist entry identical to currentProgram so that both show the
                    // same progress.
                    if (playlist != null) {
                        for (int i = 0; i < playlist.size(); ++i) {
                            if (playlist.get(i).programId == currentProgram.programId) {
                                playlist.set(i, currentProgram);
                                break;
                            }
                        }
                    }
                    currentProgram.isUpdated = true;
                } else if (TextUtils.isEmpty(currentProgram.url)) {
                    notifyUiState(3);
                    notifyListenerState(3);
                    broadcastState(3);
                    preparing.set(false);
                    return;
                } else if (!prepared && !DownloadHelper.isDownloaded(currentProgram.programId, currentProgram.url)) {
                    notifyUiState(3);
                    notifyListenerState(3);
                    broadcastState(3);
                    preparing.set(false);
                    return;
                }
            }

            // A prepared player is kept as it is; only the UI hears its state again, and preparing
            // is cleared.
            if (prepared) {
                notifyUiState(isPlaying() ? 2 : 3);
                preparing.set(false);
                return;
            }

            // The gates apply only to streaming: a downloaded file skips all of them, and the
            // user's own program (userId equal to the session id) skips the purchase and trial
            // checks.
            if (!DownloadHelper.isDownloaded(currentProgram.programId, currentProgram.url)) {
                if (currentProgram.userId != UserSession.getUserId()) {
                    // Type 3, not live, liveLevel above 0 and a courseId that addPlayedId never
                    // recorded: stop with onPurchaseRequired.
                    if (currentProgram.programType == 3 && !currentProgram.isLive && currentProgram.liveLevel > 0
                            && !hasPlayed(currentProgram.courseId)) {
                        if (uiListener != null) {
                            uiListener.onPurchaseRequired(currentProgram);
                        } else if (playerListener != null) {
                            playerListener.onPurchaseRequired(currentProgram);
                        }
                        notifyUiState(3);
                        notifyListenerState(3);
                        broadcastState(3);
                        preparing.set(false);
                        return;
                    }

                    // Type 1 without isDhFan stops with onTrialEnded.
                    if (currentProgram.programType == 1 && !currentProgram.isDhFan) {
                        if (uiListener != null) {
                            uiListener.onTrialEnded(currentProgram);
                        } else if (playerListener != null) {
                            playerListener.onTrialEnded(currentProgram);
                        }
                        notifyUiState(3);
                        notifyListenerState(3);
                        broadcastState(3);
                        preparing.set(false);
                        return;
                    }
                }

                if (!allowCellular && MessageSettings.isNetworkProgramSwitch()
                        && SystemUtils.getNetworkType(MyApplication.appContext) == 1) {
                    if (uiListener != null) {
                        uiListener.onMobileDataRequired(currentProgram);
                    } else if (playerListener != null) {
                        playerListener.onMobileDataRequired(currentProgram);
                    }
                    notifyUiState(3);
                    notifyListenerState(3);
                    broadcastState(3);
                    preparing.set(false);
                    return;
                }
            }

            // State 1 is reported before the old player is torn down and the new one is prepared.
            notifyUiState(1);
            notifyListenerState(1);
            broadcastState(1);
            try {
                // releasePlayer saves the position of an old started player and clears prepared,
                // started and pendingStart before the new player is built.
                releasePlayer();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                // A downloaded file is used instead of the url.
                if (DownloadHelper.isDownloaded(currentProgram.programId, currentProgram.url)) {
                    mediaPlayer.setDataSource(DownloadHelper.getDownloadPath(currentProgram.programId, currentProgram.url));
                } else {
                    mediaPlayer.setDataSource(currentProgram.url);
                }
                // Set before prepare so that onPrepared starts playback. togglePlay can clear it
                // without the lock to cancel that start.
                pendingStart = true;
                prepared = false;
                bufferPercent = 0;
                try {
                    // Synchronous prepare under the lock, so pause, seekTo and the callbacks wait
                    // until it returns.
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a failed prepare the player is dropped with no pending start, a network
                    // check runs, and state 3 is reported.
                    pendingStart = false;
                    mediaPlayer.release();
                    mediaPlayer = null;
                    SystemUtils.checkNetwork(MyApplication.appContext, true);

                    notifyUiState(3);
                    notifyListenerState(3);
                    broadcastState(3);
                    preparing.set(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;

                notifyUiState(3);
                notifyListenerState(3);
                broadcastState(3);
                preparing.set(false);
            }
        }
    }

    /**
     * Synchronized so that two threads calling at once still get a single instance.
     */
    public static synchronized ProgramPlayer getInstance() {
        if (instance == null) {
            instance = new ProgramPlayer();
        }
        return instance;
    }

    /**
     * A position of 0 is stored as 1. onCompletion's savePosition(0, true) therefore leaves
     * recordCount at 1, and the next start counts as from the beginning (recordCount <= 1).
     */
    private void savePosition(int position, boolean complete) {
        if (position == 0) {
            position = 1;
        }

        try {
            // Only programs with a url are tracked, and a database failure is only printed.
            if (currentProgram != null && !TextUtils.isEmpty(currentProgram.url)) {
                currentProgram.recordCount = position;
                if (complete) {
                    currentProgram.isComplete = true;
                }
                ChatDatabase.updateProgramTime(currentProgram.programId, position, complete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // state: 0 idle, 1 buffering, 2 playing, 3 paused or stopped, 4 cleared
    public void notifyUiState(int state) {
        if (uiListener != null) {
            uiListener.onStateChanged(state);
        }
    }

    /**
     * Sends the same state codes as notifyUiState to the player listener.
     */
    public void notifyListenerState(int state) {
        if (playerListener != null) {
            playerListener.onStateChanged(state);
        }
    }

    /**
     * Local broadcast with the program's id, title and cover; a null program sends nothing.
     */
    private void broadcastProgramInfo(ProgramInfo program) {
        if (program != null) {
            Intent intent = new Intent("com.qk.qingka.PROGRAM_PLAY_INFO");
            intent.putExtra("ID", program.programId);
            intent.putExtra("NAME", program.title);
            intent.putExtra("COVER", program.picUrl);
            LocalBroadcastManager.getInstance(MyApplication.appContext).sendBroadcast(intent);
        }
    }

    /**
     * Goes out whether or not any listener is set.
     */
    private void broadcastState(int state) {
        Intent intent = new Intent("com.qk.qingka.PROGRAM_PLAY_STATE");
        intent.putExtra("STATE", state);
        LocalBroadcastManager.getInstance(MyApplication.appContext).sendBroadcast(intent);
    }

    /**
     * Creates the list on first use; hasPlayed then does a linear search.
     */
    public void addPlayedId(long programId) {
        if (playedIds == null) {
            playedIds = new ArrayList<>();
        }
        playedIds.add(programId);
    }

    public boolean hasPlayed(long programId) {
        return playedIds != null && playedIds.contains(programId);
    }

    // Forgets the ids recorded by addPlayedId
    @Override
    protected void clean() {
        if (playedIds != null) {
            playedIds.clear();
        }
    }

    /**
     * Looks up the current entry by currentId. When not reversed, the previous program is at index
     * i+1; when reversed it is at i-1. Example: [A, B, C] with B current and not reversed gives C.
     * Returns null, with a toast when notify is true, if there is no neighbour, the current id is
     * not listed or the list is empty.
     */
    public ProgramInfo getPreviousProgram(boolean notify) {
        try {
            if (playlist != null && playlist.size() > 0) {
                for (int i = 0; i < playlist.size(); ++i) {
                    if (playlist.get(i).programId == currentId) {
                        if (reversed && i > 0) {
                            return playlist.get(i - 1);
                        } else if (!reversed && i < playlist.size() - 1) {
                            return playlist.get(i + 1);
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notify) {
            ToastUtils.show("已是第一个节目");
        }
        return null;
    }

    /**
     * The mirror of getPreviousProgram: with [A, B, C], B current and not reversed, it gives A.
     * onCompletion calls it with notify false to advance automatically.
     */
    public ProgramInfo getNextProgram(boolean notify) {
        try {
            if (playlist != null && playlist.size() > 0) {
                for (int i = 0; i < playlist.size(); ++i) {
                    if (playlist.get(i).programId == currentId) {
                        if (reversed && i < playlist.size() - 1) {
                            return playlist.get(i + 1);
                        } else if (!reversed && i > 0) {
                            return playlist.get(i - 1);
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notify) {
            ToastUtils.show("已是最后一个节目");
        }
        return null;
    }

    public void notifyUiProgram(ProgramInfo program) {
        if (uiListener != null) {
            uiListener.onProgramUpdated(program);
        }
    }

    public void notifyListenerProgram(ProgramInfo program) {
        if (playerListener != null) {
            playerListener.onProgramUpdated(program);
        }
    }

    /**
     * A single listener slot; a new one replaces the old, and null detaches it.
     */
    public void setUiListener(ProgramPlayerListener listener) {
        uiListener = listener;
    }

    public void setPlayerListener(final ProgramPlayerListener listener) {
        playerListener = listener;
    }

    public int getSleepMode() {
        return sleepMode;
    }

    /**
     * Cancels any pending sleep task before storing the new mode. Modes 1 to 4 schedule pause on
     * the Timer thread after 10, 20, 30 or 60 minutes; for example, mode 2 waits 1,200,000 ms.
     * Mode 0 or 5 only stores the mode and leaves no task.
     */
    public void scheduleSleep(int mode) {
        if (sleepTask != null) {
            sleepTask.cancel();
            sleepTask = null;
        }

        sleepMode = mode;
        if (sleepMode > 0 && sleepMode < 5) {
            long delay = 0;
            switch (mode) {
                case 1:
                    delay = 10 * 60 * 1000;
                    break;
                case 2:
                    delay = 20 * 60 * 1000;
                    break;
                case 3:
                    delay = 30 * 60 * 1000;
                    break;
                case 4:
                    delay = 60 * 60 * 1000;
                    break;
            }

            if (sleepTimer == null) {
                sleepTimer = new Timer();
            }
            sleepTask = new TimerTask() {
                @Override
                public void run() {
                    // pause takes the lock itself; afterwards the mode and end time are cleared so
                    // that getSleepRemaining reads 0.
                    pause();
                    sleepMode = 0;
                    sleepEndTime = 0;
                }
            };
            sleepEndTime = System.currentTimeMillis() + delay;
            sleepTimer.schedule(sleepTask, delay);
        }
    }

    /**
     * Returns true only when mode 5 was set, and turns it off. onCompletion uses the result to
     * skip auto-advance, and reset uses it to clear the mode.
     */
    public boolean clearEndOfProgramSleep() {
        if (sleepMode == 5) {
            sleepMode = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Remaining time in ms. Mode 5 uses duration minus position: duration 300000 at position
     * 120000 gives 180000. Timed modes use end time minus now, and a negative result becomes 0.
     */
    public int getSleepRemaining() {
        int remaining = 0;
        if (sleepMode == 5) { // until the end of the current program
            if (mediaPlayer != null && currentProgram != null) {
                remaining = currentProgram.duration - getPosition();
            }
        } else if (sleepMode > 0 && sleepEndTime > 0) {
            remaining = (int) (sleepEndTime - System.currentTimeMillis());
        }
        if (remaining > 0) {
            return remaining;
        }
        return 0;
    }

    /**
     * Ignored until the duration is known. recordCount takes the position so a later start resumes
     * there, and the player is also moved when isPlaying holds.
     */
    public void seekTo(int position) {
        synchronized (lock) {
            if (currentProgram != null && currentProgram.duration > 0) {
                currentProgram.recordCount = position;
                if (isPlaying()) {
                    mediaPlayer.seekTo(position);
                }
            }
        }
    }

    /**
     * The live position only after start; before that the saved recordCount; 0 with no program or
     * on a player exception.
     */
    public int getPosition() {
        try {
            if (mediaPlayer != null && started) {
                return mediaPlayer.getCurrentPosition();
            } else if (currentProgram != null) {
                return currentProgram.recordCount;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A pending start counts as playing, so buffering shows the pause icon.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && currentProgram != null && (pendingStart || started);
    }

    /**
     * The play icon shows only when the player is prepared and idle; before any prepare it is
     * always the pause icon.
     */
    public int getPlayIconRes() {
        return prepared && !isPlaying() ? R.drawable.ic_program_play : R.drawable.ic_program_pause;
    }

    /**
     * While preparing with a start pending, a tap just cancels the start without touching the
     * player. Otherwise, with no player one is prepared in the background, and a prepared or
     * pending player toggles. An unprepared player is told to start once prepared, and is prepared
     * again when no preparation is in flight.
     */
    public void togglePlay() {
        // Runs before taking the lock, so it works even while preparePlayer holds the lock inside
        // prepare. onPrepared then finds pendingStart false and leaves the player prepared but
        // paused.
        if (!prepared && pendingStart) {
            pendingStart = false;
            notifyUiState(3);
            notifyListenerState(3);
            broadcastState(3);
            return;
        }

        synchronized (lock) {
            if (currentProgram == null) {
                return;
            }

            // preparing is not set here; preparePlayer sets pendingStart itself, so playback
            // starts once the player is prepared.
            if (mediaPlayer == null) {
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        preparePlayer();
                    }
                });
            } else if (prepared || pendingStart) {
                if (started) {
                    try {
                        mediaPlayer.pause();
                        started = false;
                        // Progress is saved and ProgramApi is told state 0 on pause.
                        savePosition(mediaPlayer.getCurrentPosition(), false);
                        ProgramApi.getInstance().updateProgramState(currentProgram.programId, 0, false);

                        notifyUiState(3);
                        notifyListenerState(3);
                        broadcastState(3);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mediaPlayer.start();
                        // Seeking after start resumes at the saved recordCount. ProgramApi gets
                        // state 1 and whether the start is from the beginning.
                        mediaPlayer.seekTo(currentProgram.recordCount);
                        started = true;
                        ProgramApi.getInstance().updateProgramState(currentProgram.programId, 1, currentProgram.recordCount <= 1);

                        notifyUiState(2);
                        notifyListenerState(2);
                        broadcastState(2);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        SystemUtils.checkNetwork(MyApplication.appContext, true);
                    }
                }
            } else {
                // The player exists but is neither prepared nor pending (for example after
                // onError): mark a start pending and queue a new preparation only if none is in
                // flight.
                pendingStart = true;
                if (preparing.compareAndSet(false, true)) {
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            preparePlayer();
                        }
                    });
                }
            }
        }
    }

    /**
     * Ignored while a preparation is in flight unless reload is true. A null program replays
     * currentProgram, which must then be set, and notifies only the UI.
     */
    public void play(final ProgramInfo program, boolean reload) {
        if (preparing.compareAndSet(false, true) || reload) {
            synchronized (lock) {
                boolean force = program == null;
                if (!force) {
                    currentId = program.programId;
                    if (listType == 0) {
                        if (program.userId > 0) {
                            ownerId = program.userId;
                        }
                        if (!TextUtils.isEmpty(program.programName)) {
                            ownerName = program.programName;
                        }
                        if (program.radioId > 0) {
                            categoryId = program.radioId;
                        }
                        if (!TextUtils.isEmpty(program.radioName)) {
                            categoryName = program.radioName;
                        }
                    }
                }

                // currentId already holds the new id here, so this releases the old player, saving
                // its position, when the program changes.
                if (!force && mediaPlayer != null && currentProgram != null && currentProgram.programId != currentId) {
                    releasePlayer();
                }

                if (!force) {
                    // The cached copy always supplies recordCount. If the incoming program is not
                    // refreshed, the cached object is kept and takes the incoming type, collect
                    // and isDhFan flags, plus the course and live fields for paid types; otherwise
                    // the incoming object wins. With no cached copy, the incoming program is saved
                    // and used as it is.
                    ProgramInfo mixed = ProgramApi.getInstance().getProgram(currentId);
                    if (mixed == null) {
                        ChatDatabase.saveProgram(program);
                        currentProgram = program;
                    } else {
                        program.recordCount = mixed.recordCount;
                        if (!program.isUpdated) {
                            // 仍使用本地缓存
                            mixed.programType = program.programType;
                            mixed.isCollect = program.isCollect;
                            mixed.isDhFan = program.isDhFan;
                            if (ProgramApi.isPaidType(program.programType)) {
                                mixed.courseId = program.courseId;
                                mixed.liveStatus = program.liveStatus;
                                mixed.liveLevel = program.liveLevel;
                                mixed.isLive = program.isLive;
                            }
                            currentProgram = mixed;
                        } else {
                            // 传入的节目信息优先
                            currentProgram = program;
                        }
                        if (playlist != null) {
                            for (int i = 0; i < playlist.size(); ++i) {
                                if (playlist.get(i).programId == currentProgram.programId) {
                                    playlist.set(i, currentProgram);
                                    break;
                                }
                            }
                        }
                    }
                    notifyUiProgram(currentProgram);
                    notifyListenerProgram(currentProgram);
                    broadcastProgramInfo(currentProgram);

                    // A still-prepared player (the same program) reports its real state; otherwise
                    // state 0 is sent.
                    if (prepared) {
                        notifyUiState(isPlaying() ? 2 : 3);
                        notifyListenerState(isPlaying() ? 2 : 3);
                        broadcastState(isPlaying() ? 2 : 3);
                    } else {
                        notifyUiState(0);
                        notifyListenerState(0);
                        broadcastState(0);
                    }
                } else {
                    notifyUiProgram(currentProgram);
                    if (prepared) {
                        notifyUiState(isPlaying() ? 2 : 3);
                    } else {
                        notifyUiState(0);
                    }
                }
                // Forces preparePlayer to reload the program from ProgramApi.
                currentProgram.isUpdated = false;

                AppLog.logMessage("click_program_start");

                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        preparePlayer();
                    }
                });
            }
        }
    }

    /**
     * Cancels a pending start, or pauses a started player and saves its position; the sleep timer
     * uses it.
     */
    public void pause() {
        synchronized (lock) {
            if (currentProgram == null) {
                return;
            }

            if (pendingStart) {
                pendingStart = false;

                notifyUiState(3);
                notifyListenerState(3);
                broadcastState(3);
            } else if (mediaPlayer != null && started) {
                try {
                    mediaPlayer.pause();
                    started = false;
                    savePosition(mediaPlayer.getCurrentPosition(), false);
                    ProgramApi.getInstance().updateProgramState(currentProgram.programId, 0, false);

                    notifyUiState(3);
                    notifyListenerState(3);
                    broadcastState(3);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does not take the lock; play, preparePlayer and reset call it while they hold it. The flags
     * are reset even when there is no player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (started) {
                savePosition(mediaPlayer.getCurrentPosition(), false);
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        pendingStart = false;
        prepared = false;
        started = false;
        bufferPercent = 0;
    }

    /**
     * Acts only when a program is set. State 4 goes to the player listener and the broadcast but
     * not the UI. A timed sleep stays scheduled. The playlist object itself is cleared, which also
     * empties it for any other holder.
     */
    public void reset() {
        synchronized (lock) {
            if (currentId > 0) {
                notifyListenerState(4);
                broadcastState(4);

                releasePlayer();
                clearEndOfProgramSleep();
                currentId = 0;
                currentProgram = null;
                if (playlist != null) {
                    playlist.clear();
                    playlist = null;
                }
                listType = 0;
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        synchronized (lock) {
            // Callbacks from a replaced player are ignored.
            if (player.equals(mediaPlayer)) {
                bufferPercent = percent;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        synchronized (lock) {
            if (!player.equals(mediaPlayer)) {
                return;
            }
            LogUtils.info(TAG, "onCompletion");
            savePosition(0, true);

            started = false;
            pendingStart = false;
            ProgramApi.getInstance().updateProgramState(currentProgram.programId, 0, false);
            notifyUiState(3);
            notifyListenerState(3);
            broadcastState(3);

            if (currentProgram.userId != UserSession.getUserId()
                    && listType == 0 && currentProgram.followState == 1) {
                if (uiListener != null) {
                    uiListener.onProgramCompleted(currentProgram);
                } else if (playerListener != null) {
                    playerListener.onProgramCompleted(currentProgram);
                }
            }

            if (!clearEndOfProgramSleep()) {
                final ProgramInfo next = getNextProgram(false);
                if (next != null) {
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            play(next, false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        synchronized (lock) {
            if (!player.equals(mediaPlayer)) {
                return false;
            }
            LogUtils.info(TAG, "onError what = " + what + " extra = " + extra);

            started = false;
            pendingStart = false;
            prepared = false;
            ProgramApi.getInstance().updateProgramState(currentProgram.programId, 0, false);
            notifyUiState(3);
            notifyListenerState(3);
            broadcastState(3);

            return true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        synchronized (lock) {
            if (player.equals(mediaPlayer) && currentProgram != null) {
                LogUtils.info(TAG, "onPrepared");
                preparing.set(false);
                prepared = true;

                int duration = player.getDuration();
                if (duration > 0) {
                    currentProgram.duration = duration;
                    ChatDatabase.updateProgramDuration(currentProgram.programId, duration);
                }

                if (pendingStart) {
                    pendingStart = false;
                    try {
                        player.start();
                        player.seekTo(currentProgram.recordCount);
                        started = true;
                        savePosition(currentProgram.recordCount, false);
                        ProgramApi.getInstance().updateProgramState(currentProgram.programId, 1, currentProgram.recordCount <= 1);

                        notifyUiState(2);
                        notifyListenerState(2);
                        broadcastState(2);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        SystemUtils.checkNetwork(MyApplication.appContext, true);
                    }
                }
            } else {
                player.release();
            }
        }
    }
}

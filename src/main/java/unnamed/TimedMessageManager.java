/*
 * Tracks one current and one next timed message, each a TimedRecord holding a weak reference to
 * its DismissCallback and a duration. State changes happen under one lock, while a main-looper
 * Handler delivers delayed what-0 messages whose obj is the record; onTimeout then dismisses with
 * reason 2 if that record still holds a slot. dismiss clears the current slot and promotes next,
 * invoking onShown.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A class for maintaining records of transient messages.
 */
/* package */ class TimedMessageManager {
    private static TimedMessageManager sInstance;

    /**
     * Guards current, next and each record's paused flag across callers.
     */
    private final Object lock;
    private final Handler handler;

    private TimedRecord current;
    private TimedRecord next;

    interface DismissCallback {
        void onDismissed(int event);
        void onShown();
    }

    private TimedMessageManager() {
        lock = new Object();
        // Timeouts arrive on the main thread; only what 0 is handled, and other codes are reported
        // as unhandled.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                case 0:
                    onTimeout((TimedRecord) message.obj);
                    return true;
                default:
                    return false;
                }
            }
        });
    }

    /* package */ static TimedMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new TimedMessageManager();
        }
        return sInstance;
    }

    public void dismiss(DismissCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    /**
     * Reports reason to whichever slot holds callback but leaves both slots in place; only dismiss
     * clears current.
     */
    public void dismissWithReason(DismissCallback callback, int reason) {
        TimedRecord record;

        synchronized (lock) {
            if (isCurrent(callback)) {
                record = current;
            } else if (isNext(callback)) {
                record = next;
            } else {
                // record is out of date
                return;
            }
            dismissRecord(record, reason);
        }
    }

    private boolean dismissRecord(TimedRecord record, int reason) {
        DismissCallback callback = record.callbackRef.get();
        if (callback != null) {
            // Removes pending timeouts whose obj is this record, then notifies; a collected
            // callback yields false with nothing removed.
            handler.removeCallbacksAndMessages(record);
            callback.onDismissed(reason);
            return true;
        }
        return false;
    }

    /* package */ void onTimeout(TimedRecord record) {
        synchronized (lock) {
            // A timeout for a record that has since left both slots is ignored.
            if (current == record || next == record) {
                dismissRecord(record, 2);
            }
        }
    }

    public void restartTimeout(DismissCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    private void scheduleTimeout(TimedRecord record) {
        // Duration -2 never times out; positive values are used as milliseconds, -1 means 1500 ms,
        // and 0 or other negatives fall back to 2750 ms.
        if (record.durationMs == -2) {
            return;
        }
        int delay = 2750;
        if (record.durationMs > 0) {
            delay = record.durationMs;
        } else if (record.durationMs == -1) {
            delay = 1500;
        }
        // Clearing first keeps one pending timeout per record, so restarting replaces rather than
        // adds.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), delay);
    }

    public void pauseTimeout(DismissCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && !current.paused) {
                current.paused = true;
                handler.removeCallbacksAndMessages(current);
            }
        }
    }

    public void resumeTimeout(DismissCallback callback) {
        synchronized (lock) {
            if (isCurrent(callback) && current.paused) {
                current.paused = false;
                // Resuming schedules a full new delay, not what was left when paused.
                scheduleTimeout(current);
            }
        }
    }

    private void showNext() {
        if (next != null) {
            current = next;
            next = null;
            DismissCallback callback = current.callbackRef.get();
            if (callback != null) {
                callback.onShown();
            } else {
                // If the promoted callback was collected, the slot empties instead of holding a
                // dead record.
                current = null;
            }
        }
    }

    private boolean isCurrent(DismissCallback callback) {
        return current != null && current.matches(callback);
    }

    private boolean isNext(DismissCallback callback) {
        return next != null && next.matches(callback);
    }

    public boolean isShowing(DismissCallback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    static class TimedRecord {
        WeakReference<DismissCallback> callbackRef;
        int durationMs;
        boolean paused;

        boolean matches(DismissCallback callback) {
            // Matches by identity against the weakly held callback; a null argument never matches.
            return callback != null && callbackRef.get() == callback;
        }
    }
}

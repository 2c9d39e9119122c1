/*
 * Runs tasks on a lazily created pool of 128 threads with an unbounded queue. executeTimed records
 * each task's submit time under its hashCode. getAndRemoveStartTime returns and forgets that time,
 * or 0 when none is recorded. Tasks with equal hash codes share one entry.
 */
package unnamed;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimedExecutor {

    private static ExecutorService pool;
    private static SparseArray<Long> startTimes;

    private static void executeInPool(Runnable runnable) {
        // The pool is created lazily here, and this method is only reached from the synchronized
        // executeTimed.
        if (pool == null) pool = new ThreadPoolExecutor(128, 128, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        try {
            pool.execute(runnable);
        } catch (Exception e) {
            LogUtils.error("executeFixed", "e:" + e.getMessage());
        }
    }

    public static synchronized void executeTimed(Runnable runnable) {
        if (startTimes == null) startTimes = new SparseArray<>();
        // When more than 100 times are pending, all are dropped, so tasks submitted before the
        // clear later report 0.
        if (startTimes.size() > 100) startTimes.clear();
        startTimes.put(runnable.hashCode(), System.currentTimeMillis());
        executeInPool(runnable);
    }

    public static synchronized long getAndRemoveStartTime(Runnable runnable) {
        if (runnable == null) return 0;
        if (startTimes == null) return 0;
        int k = runnable.hashCode();
        Long v = startTimes.get(k);
        startTimes.remove(k);
        return v == null ? 0 : v;
    }
}

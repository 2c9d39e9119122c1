/*
 * Times how long each named page stays open and logs click events under the tag stat. onPageStart
 * stores the start time by page name. onPageEnd removes that time and logs the elapsed
 * milliseconds, so each end must follow a start with the same name. The Context overloads use the
 * class name as the page name, and a repeated start overwrites the earlier time.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面与事件统计: 记录页面停留时长和点击事件, 写入日志. setEnabled(false) 时不记录
 */
public class PageTracker {

    private static final String TAG = "stat";

    private static boolean enabled = true;

    // 页面名 -> 开始时间
    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void onPageStart(String page) {
        if (!enabled || page == null) return;
        synchronized (pageStarts) {
            pageStarts.put(page, System.currentTimeMillis());
        }
    }

    public static void onPageEnd(String page) {
        if (!enabled || page == null) return;
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(page);
        }
        // An end with no stored start logs nothing. This happens on a second onPause, or when
        // tracking was off at the start and on at the end.
        if (start != null) {
            LogUtils.info(TAG, "page " + page + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static void onResume(Context context) {
        if (context != null) onPageStart(context.getClass().getName());
    }

    public static void onPause(Context context) {
        if (context != null) onPageEnd(context.getClass().getName());
    }

    public static void onResume(String page) {
        onPageStart(page);
    }

    public static void onPause(String page) {
        onPageEnd(page);
    }

    public static void trackEvent(Context context, String event) {
        if (!enabled) return;
        LogUtils.info(TAG, "event " + event);
    }
}

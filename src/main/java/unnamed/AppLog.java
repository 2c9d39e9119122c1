/*
 * Forwards messages to PageTracker as tracking events, dropping them while
 * MyApplication.appContext is null. The value variant appends the integer directly to the text.
 */
package unnamed;

import com.qk.qingka.MyApplication;

public class AppLog {

    private static final String tag = "zx";

    public static void logMessage(String msg) {
        if (MyApplication.appContext != null) PageTracker.trackEvent(MyApplication.appContext, msg);
    }

    public static void logMessageWithValue(String msg, int value) {
        if (MyApplication.appContext != null) PageTracker.trackEvent(MyApplication.appContext, msg + value);
    }
}

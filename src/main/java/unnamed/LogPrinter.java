/*
 * Writes one Android log entry per call, shaped by a LogConfig: an optional thread line, then
 * stack frames, then the message, sent in a single Log.println. A null tag uses config.tag alone.
 */
package unnamed;

import android.util.Log;

/**
 * 按 LogConfig 输出到 Android 日志: 标签为 config.tag + "-" + tag, 可附线程名与调用位置
 */
public class LogPrinter {

    private final LogConfig config;

    public LogPrinter(LogConfig config) {
        this.config = config;
    }

    public void log(int priority, String tag, String message) {
        String fullTag = tag == null ? config.tag : config.tag + "-" + tag;
        StringBuilder sb = new StringBuilder();
        if (config.showThreadInfo) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Both ends are clamped to the trace length. With 6 frames, offset 4 and count 3, only
        // frames 4 and 5 print, and an offset past the end prints none.
        int start = Math.min(trace.length, config.methodOffset);
        for (int i = start; i < Math.min(trace.length, start + config.methodCount); i++) {
            sb.append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                    .append(" (").append(trace[i].getFileName()).append(':')
                    .append(trace[i].getLineNumber()).append(")\n");
        }
        sb.append(message);
        Log.println(priority, fullTag, sb.toString());
    }
}

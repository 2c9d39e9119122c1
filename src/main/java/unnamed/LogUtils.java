/*
 * Splits log messages into pieces small enough for logcat and routes each piece either to
 * registered LogPrinter instances or to android.util.Log. Nothing is logged unless
 * UpdateManager.isQkXx is true. The printers list is static shared state, guarded by synchronizing
 * on the list itself.
 */
package unnamed;

import android.util.Log;

public class LogUtils {


    /**
     * Keeps each printed piece under logcat's per-entry limit of roughly 4 KB.
     */
    private static int MAX_LENGTH = 3800;

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    private static void log(int type, String tag, String msg) {
        if (!UpdateManager.isQkXx) {
            return;
        }
        if (null == msg) {
            printLog(type, tag, msg);
            return;
        }
        // When {" appears after some leading text, that text is printed as its own piece so the
        // JSON part starts a fresh entry. A message that begins with {" or lacks it goes straight
        // to chunking.
        int index = msg.indexOf("{\"");
        if (index != 0 && index > 0) {
            printChunked(type, tag, msg.substring(0, index));
            msg = msg.substring(index);
        }
        printChunked(type, tag, msg);
    }

    private static void printChunked(int type, String tag, String msg) {// 信息太长,分段打印
        // Example with 8000 chars: the first piece is 0–3800 and the loop prints 3800–7600. The
        // loop then stops, since 7600+3800 exceeds 8000, and the last 400 are printed. At exactly
        // 7600 chars, the method returns after two pieces.
        if (msg.length() > MAX_LENGTH) {
            printLog(type, tag, msg.substring(0, MAX_LENGTH));
            int index = MAX_LENGTH;
            int max = msg.length();
            while (MAX_LENGTH + index <= max) {
                printLog(type, tag, msg.substring(index, MAX_LENGTH + index));
                index = index + MAX_LENGTH;
            }
            if (index >= max) {
                return;
            }
            msg = msg.substring(index, max);
        }
        printLog(type, tag, msg);
    }

    private static void printLog(int type, String tag, String msg) {
        // Printers added by initLogger print in place of the plain calls below.
        synchronized (printers) {
            if (!printers.isEmpty()) {
                for (LogPrinter printer : printers) {
                    printer.log(type, tag, msg);
                }
                return;
            }
        }
        // Type values other than these six Log levels print nothing.
        switch (type) {
            case Log.ASSERT:
                Log.wtf(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
        }

    }

    private static final java.util.List<LogPrinter> printers = new java.util.ArrayList<LogPrinter>();

    public static void addPrinter(LogPrinter printer) {
        synchronized (printers) {
            printers.add(printer);
        }
    }

    /**
     * Each call registers one more printer, so calling it twice prints every message twice. From
     * the first call on, the plain Log calls are bypassed.
     */
    public static void initLogger() {
        LogConfig logConfig = LogConfig.newBuilder()
                .setShowThreadInfo(false)
                .setMethodCount(2)
                .setMethodOffset(5)
                .setTag("QK")
                .build();
        LogPrinter androidPrinter = new LogPrinter(logConfig);
        addPrinter(androidPrinter);
    }
}

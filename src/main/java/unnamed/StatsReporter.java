package unnamed;

/**
 * Counts the ways users enter and leave live rooms (type 2 is an entry) for the app's statistics.
 */
public class StatsReporter {

    private static StatsReporter instance;

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public void report(int type, long roomId, String source, String extra) {
        AppLog.logMessage("live_enter_" + type + "_" + (source == null ? "" : source));
        LogUtils.info("StatsReporter", "report " + type + " room " + roomId + " source " + source + " extra " + extra);
    }
}

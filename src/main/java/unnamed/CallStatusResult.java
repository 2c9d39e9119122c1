package unnamed;

/**
 * Answer of the hotline call-status heartbeat: the caller's state, whether the mic is muted, and the
 * interval (seconds) until the next report.
 */
public class CallStatusResult {

    public int state;
    public boolean muted;
    public int interval;
}

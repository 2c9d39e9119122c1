/*
 * Stand-in for Tencent TIM (com.tencent IM SDK, not served on Maven Central): only the members the
 * app calls; the switches are kept but nothing is reported anywhere.
 */
package com.tencent;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();
    private boolean beaconReport = true;
    private boolean crashReport = true;
    private TIMLogLevel logLevel = TIMLogLevel.INFO;

    public static TIMManager getInstance() {
        return instance;
    }

    public void disableBeaconReport() {
        beaconReport = false;
    }

    public void disableCrashReport() {
        crashReport = false;
    }

    public void setLogLevel(TIMLogLevel level) {
        logLevel = level;
    }
}

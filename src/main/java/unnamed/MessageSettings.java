/*
 * Per-user notification and network switches, stored through PreferenceHelper, which prefixes each
 * key with the current user id. Setters are synchronized on the class so concurrent commits run
 * one at a time; getters are not synchronized. Unset values fall back to defaults: ring, push,
 * network-program and network-download are on, vibration is off, and both quiet-period ints are 0.
 */
package unnamed;

public class MessageSettings {
    /**
     * Hour of day at which the quiet period starts. NotificationHelper compares it with
     * DateUtils.getHourOfDay and pairs it with the duration set below.
     */
    public static synchronized void setPushNotTimeStart(int value) {
        PreferenceHelper.putIntPref("PUSH_NOT_TIME_START", value);
    }

    public static synchronized void setMsgRingSwitch(boolean value) {
        PreferenceHelper.putBooleanPref("MSG_RING_SWITCH", value);
    }

    public static boolean isMsgRingSwitch() {
        return PreferenceHelper.getBooleanPref("MSG_RING_SWITCH", true);
    }

    /**
     * Length of the quiet period in hours. 0, the default, turns the quiet period off in
     * NotificationHelper.
     */
    public static synchronized void setNoPushTimeDuration(int value) {
        PreferenceHelper.putIntPref("NO_PUSH_TIME_DURATION", value);
    }

    public static synchronized void setMsgVibrationSwitch(boolean value) {
        PreferenceHelper.putBooleanPref("MSG_VIBRATION_SWITCH", value);
    }

    public static boolean isMsgVibrationSwitch() {
        return PreferenceHelper.getBooleanPref("MSG_VIBRATION_SWITCH", false);
    }

    public static synchronized void setPushSwitch(boolean value) {
        PreferenceHelper.putBooleanPref("PUSH_SWITCH", value);
    }

    public static boolean isPushSwitch() {
        return PreferenceHelper.getBooleanPref("PUSH_SWITCH", true);
    }

    public static int getPushNotTimeStart() {
        return PreferenceHelper.getIntPref("PUSH_NOT_TIME_START", 0);
    }

    public static synchronized void setNetworkProgramSwitch(boolean value) {
        PreferenceHelper.putBooleanPref("NETWORK_PROGRAM_SWITCH", value);
    }

    public static int getNoPushTimeDuration() {
        return PreferenceHelper.getIntPref("NO_PUSH_TIME_DURATION", 0);
    }

    public static synchronized void setNetworkDownloadSwitch(boolean value) {
        PreferenceHelper.putBooleanPref("NETWORK_DOWNLOAD_SWITCH", value);
    }

    public static boolean isNetworkProgramSwitch() {
        return PreferenceHelper.getBooleanPref("NETWORK_PROGRAM_SWITCH", true);
    }

    public static boolean isNetworkDownloadSwitch() {
        return PreferenceHelper.getBooleanPref("NETWORK_DOWNLOAD_SWITCH", true);
    }
}

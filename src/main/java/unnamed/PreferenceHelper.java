/*
 * Reads and writes the shared "qk_preferences" store. Int and boolean keys are prefixed with the
 * current user id, so each user keeps separate values (id 42 with "PUSH_SWITCH" gives
 * "42PUSH_SWITCH"); long keys are shared by all users. Writes use commit(), which blocks until the
 * value is stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qk.qingka.MyApplication;

public class PreferenceHelper {
    public static int getIntPref(String key, int defaultValue) {
        return getPrefs().getInt(UserSession.getUserId() + key, defaultValue);
    }

    public static long getLongPref(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    private static SharedPreferences getPrefs() {
        // MODE_MULTI_PROCESS makes the store reload changes written by other processes when it is
        // read.
        return MyApplication.appContext.getSharedPreferences("qk_preferences", Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        return getPrefs().getBoolean(UserSession.getUserId() + key, defaultValue);
    }

    public static void putIntPref(String key, int value) {
        getPrefs().edit().putInt(UserSession.getUserId() + key, value).commit();
    }

    public static void putLongPref(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static void putBooleanPref(String key, boolean value) {
        getPrefs().edit().putBoolean(UserSession.getUserId() + key, value).commit();
    }
}

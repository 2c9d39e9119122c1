/*
 * Static holder for the logged-in user's session: id, profile, login mode and counters such as
 * gold. The user id and login mode are read from persisted settings the first time they are
 * needed, while setUserId writes both memory and settings. The profile is loaded on demand from
 * ProfileManager and updated in place by parseProfile.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    private static long userId;
    private static ProfileDetail profile;

    /**
     * A cached id of 0 or less counts as unset and is read again from AppSettings on each call.
     */
    public static long getUserId() {
        if (userId > 0) {
            return userId;
        }
        userId = AppSettings.getLoginUid();
        return userId;
    }

    public static void setUserId(long uid) {
        userId = uid;
        AppSettings.setLoginUid(uid);
    }

    public static void setProfile(ProfileDetail uinfo) {
        profile = uinfo;
    }

    /**
     * First makes sure a profile object exists, preferring the cached one for the stored login
     * uid, then merges the profile sub-object into it and calls uploadExtra. A missing or
     * non-object profile key is logged and leaves the profile as it was.
     */
    public static void parseProfile(JSONObject data) {
        if (profile == null) {
            if (!loadCachedProfile()) {
                profile = new ProfileDetail();
            }
        }
        try {
            JSONObject jo = data.getJSONObject("profile");
            profile.parseDetail(false, jo);
            profile.uploadExtra();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means not yet read, 1 means isLive was true and 2 means false. isLoginMode fills it from
     * UserSettings on first use.
     */
    private static int loginMode;
    public static void setLoginMode(boolean isLive) {
        loginMode = isLive ? 1 : 2;
        UserSettings.setLiveSuper(isLive);
    }

    /**
     * Can still return null when ProfileManager has nothing for the user, and the next call then
     * asks again.
     */
    public static ProfileDetail getProfile() {
        if (profile == null) {
            profile = ProfileManager.getInstance().getUserInfo(getUserId());
        }
        return profile;
    }

    /**
     * Always reloads the uid from settings, replacing the one in memory. When that uid is positive
     * the profile is replaced too, even with null.
     */
    public static boolean loadCachedProfile() {
        userId = AppSettings.getLoginUid();
        if (userId > 0) {
            profile = ProfileManager.getInstance().getUserInfo(userId);
            return (profile != null);
        }
        return false;
    }

    /**
     * Ids below 1000000 count as guests, including 0 when no one is logged in.
     */
    public static boolean isGuestUid() {
        return (getUserId() < 1000000L);
    }

    public static boolean isLoginMode() {
        if (loginMode == 0) {
            loginMode = UserSettings.isLiveSuper() ? 1 : 2;
        }
        return loginMode == 1;
    }

    public static int authState;
    public static int gold;
    public static int loginType;
    public static int sessionCount;

}

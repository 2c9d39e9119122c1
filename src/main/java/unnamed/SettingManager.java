/*
 * Handles account settings. It covers switch states kept in UserSettings, password and phone
 * changes through ServerApi, and the blocked-user list held in both ChatDatabase and blackList.
 * syncBlackList loads the local copy when needed, then asks the server for changes since the
 * stored timestamp until none are left. It applies each add or delete to a working copy and the
 * database, and publishes the copy only at the end. Server calls run on the caller's thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingManager extends BaseCleaner {
    private static SettingManager instance;

    public List<BlackUser> blackList;

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }

        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * Only types 1 to 3 are looked up, each compared with 1; any other type returns false.
     */
    public boolean isSwitchOn(int type) {
        switch (type) {
            case 1:
                return UserSettings.getUserConfig(1, 1) == 1;
            case 2:
                return UserSettings.getUserConfig(2, 1) == 1;
            case 3:
                return UserSettings.getUserConfig(3, 1) == 1;
            default:
                return false;
        }
    }

    /**
     * Type 0 also stores the new password in AppSettings; other types change it only on the
     * server. Returns false when the server rejects the change.
     */
    public boolean resetPassword(int type, String oldPwd, String newPwd) {
        String response = ServerApi.updatePassword(UserSession.getUserId(), type, oldPwd, newPwd);
        if (ApiClient.checkResponse(response, true)) {
            if (type == 0) {
                AppSettings.setLoginPwd(newPwd);
            }

            ToastUtils.show("新密码已生效");
            return true;
        }

        return false;
    }

    /**
     * The local value is written only after the server accepts it, so a failed request leaves the
     * stored switch as it was.
     */
    public boolean setSwitch(int idx, boolean on) {
        String response = ServerApi.submitConfig(UserSession.getUserId(), idx, on);
        if (ApiClient.checkResponse(response, true)) {
            UserSettings.setUserConfig(idx, on ? 1: 0);
            return true;
        }

        return false;
    }

    public boolean bindMobile(long userId, String mobile, String vcCode, String pwd) {
        String response = ServerApi.bindMobile(userId, mobile, vcCode, pwd);
        return ApiClient.checkResponse(response, true);
    }

    /**
     * An invalid number returns false before any request is sent.
     */
    public boolean sendVerifyCode(String mobile) {
        if (!InputValidator.validatePhone(mobile)) {
            return false;
        }

        String response = ServerApi.getVcode(mobile);
        if (ApiClient.checkResponse(response, true)) {
            ToastUtils.show("验证码已发送");
            return true;
        }

        return false;
    }

    /**
     * Replaces blackList with the database copy and reports whether it has entries.
     */
    public boolean loadBlackList() {
        blackList = ChatDatabase.getBlacklist();
        return blackList.size() > 0;
    }

    /**
     * Synchronized so that two syncs cannot apply the same server changes at once.
     */
    public synchronized void syncBlackList() {
        try {
            if (blackList == null) {
                loadBlackList();
                if (blackList == null) {
                    blackList = new ArrayList<>();
                }
            }

            // Works on a copy, so readers of blackList keep the old list until the sync finishes.
            List<BlackUser> result = new ArrayList<>();
            for (BlackUser user : blackList) {
                result.add(user);
            }

            // Each round asks for changes after the stored timestamp. The loop ends on a rejected
            // response, a missing or empty list, or a parse error. Example: rounds returning 3, 2
            // and 0 entries stop after the third request.
            while (true) {
                String response = ServerApi.syncBlackList(UserSession.getUserId(), UserSettings.getBlackSyncTms());
                if (!ApiClient.checkResponse(response, true)) {
                    break;
                }

                JSONObject data = ApiClient.parseDataObject(response);
                if (!data.has("list")) {
                    break;
                }

                try {
                    JSONArray listArray = data.getJSONArray("list");
                    int count = listArray.length();
                    if (count == 0) {
                        break;
                    }

                    for (int i = 0; i < count; ++i) {
                        JSONObject obj = listArray.getJSONObject(i);
                        long tms = obj.getLong("tms");
                        long uid = obj.getLong("uid");
                        boolean delete = obj.getBoolean("delete");
                        // A delete for a uid not held locally changes nothing but still advances
                        // the timestamp.
                        if (delete) {
                            // Breaking right after remove keeps the for-each from continuing over
                            // the changed list.
                            for (BlackUser user : result) {
                                if (user.uid == uid) {
                                    result.remove(user);
                                    ChatDatabase.removeFromBlacklist(user.uid);
                                    break;
                                }
                            }
                        } else {
                            BlackUser blackUser = new BlackUser();
                            blackUser.readFromJson(obj);
                            // Drops an entry with the same uid so the new record replaces it, and
                            // the replacement goes to the end.
                            for (BlackUser user : result) {
                                if (user.uid == uid) {
                                    result.remove(user);
                                    break;
                                }
                            }

                            result.add(blackUser);
                            ChatDatabase.saveBlacklist(uid, blackUser.toJson().toString());
                        }

                        // Only positive timestamps are stored, so a zero value does not overwrite
                        // the sync point.
                        if (tms > 0) {
                            UserSettings.setBlackSyncTms(tms);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Published even when the loop stopped on an error, so changes applied before the
            // error are kept.
            blackList = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored messages of each category, then refreshes RecordRepository.
     */
    public void clearCaches() {
        MsgDao.cleanChatMsg();
        MsgDao.cleanHiMsg();
        MsgDao.cleanWalletMsg();
        MsgDao.cleanRadioMsg();
        MsgDao.cleanCenterMsg();
        MsgDao.cleanDHFanMsg();
        MsgDao.cleanBlackcardMsg();
        MsgDao.cleanFootballMsg();
        RecordRepository.getInstance().refreshRecords();
    }

    /**
     * Returns the bound number, an empty string when "number" is absent, or null when the request
     * is rejected.
     */
    public String getBoundNumber() {
        String response = ServerApi.getMyMobile(UserSession.getUserId());
        if (ApiClient.checkResponse(response, true)) {
            JSONObject data = ApiClient.parseDataObject(response);
            return data.optString("number");
        }

        return null;
    }
}

/*
 * Singleton that fetches and changes the user's membership card data through ServerApi. It keeps
 * no state of its own, so clean() is empty. getVipDetail turns the card response into a VipDetail
 * and copies its state into the session profile. updateVipSettings sends the four privilege
 * switches, and refreshGold copies the balance into UserSession.gold.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipRepository extends BaseCleaner {

    private static VipRepository instance;

    public static synchronized VipRepository getInstance() {
        if (instance == null) {
            instance = new VipRepository();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * Required keys (name, state, gold_num, gold_state and the four switch_ booleans) are read
     * with get methods, so a missing or mistyped one stops the whole parse and the method returns
     * null. Optional keys fall back to defaults.
     */
    public VipDetail getVipDetail(long uid) {
        String body = ServerApi.getBlackcard(uid);
        VipDetail detail = new VipDetail();
        if (ApiClient.handleResponse(detail, body, true)) {
            JSONObject data = detail.getData();
            try {
                detail.name = data.getString("name");
                detail.avatarUrl = data.optString("head");
                detail.state = data.getInt("state");
                // The state is written to the shared session profile and uploaded before the
                // remaining fields are parsed. So this happens even when a later required key is
                // missing and the method returns null.
                UserSession.getProfile().blackcardState = detail.state;
                UserSession.getProfile().uploadExtra();
                detail.endTms = data.optLong("end_tms");
                JSONArray privileges = data.optJSONArray("privilege_list");
                // An absent or empty privilege_list leaves privileges null rather than an empty
                // list.
                if (privileges != null && privileges.length() > 0) {
                    detail.privileges = new ArrayList<PrivilegeItem>();
                    for (int i = 0, size = privileges.length(); i < size; ++i) {
                        detail.privileges.add(new PrivilegeItem(privileges.getJSONObject(i)));
                    }
                }
                detail.goldIntro = data.optString("gold_intro");
                detail.goldNum = data.getInt("gold_num");
                detail.goldState = data.getInt("gold_state");
                detail.goldTms = data.optLong("gold_tms");
                detail.switchInvisible = data.getBoolean("switch_invisible");
                detail.switchChat = data.getBoolean("switch_chat");
                detail.switchBan = data.getBoolean("switch_ban");
                detail.switchEffect = data.getBoolean("switch_effect");
                detail.buyPrompt = data.optString("buy_prompt");
                return detail;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean updateVipSettings(int invisible, int chat, int ban, int effect) {
        String body = ServerApi.setPrivilegeSwitch(UserSession.getUserId(), invisible, chat, ban, effect);
        return ApiClient.checkResponse(body, true);
    }

    public boolean refreshGold() {
        String body = ServerApi.getBlackcardGold(UserSession.getUserId());
        // When the check passes, the gold value is copied into UserSession.gold. The result is
        // false only when the response check itself fails.
        if (ApiClient.checkResponse(body, true)) {
            try {
                JSONObject data = ApiClient.parseDataObject(body);
                UserSession.gold = data.getInt("gold");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}

/*
 * Blocked-user record that maps to and from JSON with the keys uid, name, head and tms, so what
 * toJson writes can be read back by readFromJson.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackUser extends BaseModel {
    public long uid;
    public String nickname;
    public String avatarUrl;
    public long tms;

    /**
     * Uses the opt getters, so missing keys leave zero or an empty string instead of throwing.
     */
    public void readFromJson(JSONObject object) {
        uid = object.optLong("uid");
        nickname = object.optString("name");
        avatarUrl = object.optString("head");
        tms = object.optLong("tms");
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("name", nickname);
            jsonObject.put("head", avatarUrl);
            jsonObject.put("tms", tms);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

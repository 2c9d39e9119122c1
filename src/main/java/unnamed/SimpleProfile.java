/*
 * Minimal user profile filled by parseJson. A missing uid throws JSONException, while name and
 * head default to empty strings.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleProfile extends BaseModel {
    public long userId;
    public String nickName;
    public String headUrl;

    @Override
    public void parseJson(JSONObject jobj) throws JSONException {
        userId = jobj.getLong("uid");
        nickName = jobj.optString("name");
        headUrl = jobj.optString("head");
    }
}

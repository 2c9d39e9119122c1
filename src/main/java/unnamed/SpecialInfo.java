/*
 * Fills one album row from JSON; missing id or name throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑（我的电台页里的一行）
 */
public class SpecialInfo {
    public long id;
    public String name;
    public String icon;
    public String latestTitle;// 最新一期节目

    public void parseJson(JSONObject obj) throws JSONException {
        id = obj.getLong("id");
        name = obj.getString("name");
        // A missing icon or program_name becomes an empty string.
        icon = obj.optString("icon");
        latestTitle = obj.optString("program_name");
    }
}

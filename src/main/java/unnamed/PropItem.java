/*
 * Fills one received-gift entry from JSON. Every read is lenient, so a missing key leaves 0 or an
 * empty string instead of throwing.
 */
package unnamed;

import org.json.JSONObject;

public class PropItem {
    public long id;
    public String name;
    public String icon;
    public int count;

    public void parseFromJson(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
        icon = json.optString("icon");
        count = json.optInt("count");
    }
}

/*
 * Holds one privilege entry. The JSON constructor reads icon, name and des, and each falls back to
 * an empty string when absent.
 */
package unnamed;

import org.json.JSONObject;

public class PrivilegeItem {

    public String iconUrl;
    public String name;
    public String description;

    public PrivilegeItem() {

    }

    public PrivilegeItem(JSONObject data) {
        iconUrl = data.optString("icon");
        name = data.optString("name");
        description = data.optString("des");
    }
}

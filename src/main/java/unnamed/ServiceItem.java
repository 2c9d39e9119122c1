/*
 * Holds an icon, picture, name and description read by fromJson with opt getters; the description
 * comes from the key "des".
 */
package unnamed;

import org.json.JSONObject;

public class ServiceItem {

    public String icon;
    public String pic;
    public String name;
    public String desc;

    public void fromJson(JSONObject json) {
        icon = json.optString("icon");
        pic = json.optString("pic");
        name = json.optString("name");
        desc = json.optString("des");
    }

}

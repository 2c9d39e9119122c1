/*
 * Holds one entry of the gold charge list, filled by fromJson with opt getters, so a missing key
 * leaves 0 or an empty string instead of throwing.
 */
package unnamed;

import org.json.JSONObject;

public class GoldItem {

    public long id; //商品id
    public String name;
    public int price;
    public String note; //备注
    public long timestamp;
    public int order;
    public String icon;

    public void fromJson(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
        price = json.optInt("price");
        note = json.optString("note");
        timestamp = json.optLong("tms");
        order = json.optInt("order");
        icon = json.optString("icon");
    }

}

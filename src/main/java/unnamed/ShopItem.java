/*
 * Plain product record filled from a JSON object by parse.
 */
package unnamed;

import org.json.JSONObject;

public class ShopItem {

    public long id;
    public String name;
    public String description;
    public String icon;
    public int price;
    public long timestamp;
    public int type;
    public int order;

    /**
     * Uses optX reads, so missing keys give 0 or an empty string; "desc" and "tms" map to
     * description and timestamp.
     */
    public void parse(JSONObject obj) {
        id = obj.optLong("id");
        type = obj.optInt("type");
        name = obj.optString("name");
        description = obj.optString("desc");
        icon = obj.optString("icon");
        price = obj.optInt("price");
        timestamp = obj.optLong("tms");
        order = obj.optInt("order");
    }
}

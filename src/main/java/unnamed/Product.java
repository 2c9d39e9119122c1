/*
 * Holds one goods entry as loadGoods builds it. fromJson uses opt getters, so missing keys give 0
 * or empty strings. The fields match GoldItem except for the extra third_party_id.
 */
package unnamed;

import org.json.JSONObject;

public class Product {

    public long id;
    public String name;
    public int price;
    public String note;
    public long timestamp;
    public int order;
    public int thirdPartyId;
    public String icon;

    public void fromJson(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
        price = json.optInt("price");
        note = json.optString("note");
        timestamp = json.optLong("tms");
        order = json.optInt("order");
        thirdPartyId = json.optInt("third_party_id");
        icon = json.optString("icon");
    }

}

/*
 * Holds one badge or gift entry and fills part of it from a JSON object via parse. Fields that
 * parse does not read keep their defaults or whatever a caller assigns.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

public class BadgeInfo
{

    public int priceUndiscount;
    public int freeNum;
    /** Anchor uid of the only room that offers this gift, 0 for every room. */
    public long soleUid;
    public int id;
    public String name;
    public String icon;
    public int price;
    public long timestamp;
    public int type;
    public String level;
    public int order;
    public boolean hasText;
    public List<CountedText> items;
    public int status;
    public long expireTime;
    public int rank;

    /**
     * Reads nine keys with optX, so a missing key yields 0, false or an empty string. The boolean
     * comes from "has_txt" and the timestamp from "tms".
     */
    public void parse(JSONObject json){
        id = json.optInt("id");
        icon = json.optString("icon");
        name = json.optString("name");
        level = json.optString("level");
        price = json.optInt("price");
        hasText = json.optBoolean("has_txt");
        timestamp = json.optLong("tms");
        order = json.optInt("order");
        type = json.optInt("type");
    }
}

/*
 * Builds one box entry from a JSON object: a missing id or price throws JSONException, while name,
 * url and the lock flag fall back to empty or false.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxItem {

    public int id;
    public String name;
    public String url;
    public int price;
    public boolean locked;

    public BoxItem(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.optString("name");
        url = json.optString("url");
        price = json.getInt("price");
        locked = json.optBoolean("lock");
    }
}

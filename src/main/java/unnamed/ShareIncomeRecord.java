/*
 * Reads one share income record from JSON. icon, num, title and des fall back to optString and
 * optInt defaults when absent, while a missing tms throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareIncomeRecord {

    public long timestamp;
    String icon;
    int num;
    String title;
    String des;

    public ShareIncomeRecord(JSONObject obj) throws JSONException {
        icon = obj.optString("icon");
        num = obj.optInt("num");
        title = obj.optString("title");
        des = obj.optString("des");
        timestamp = obj.getLong("tms");
    }
}

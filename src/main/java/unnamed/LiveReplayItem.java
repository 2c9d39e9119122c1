/*
 * Fills one replay row from a JSON object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveReplayItem {
    public long id;
    public String name;
    public String coverUrl;
    public long tms;

    /**
     * id, name and cover_url are required and throw JSONException when absent. tms is optional and
     * becomes 0 when absent.
     */
    public void parseFromJson(JSONObject json) throws JSONException {
        this.id = json.getLong("id");
        this.name = json.getString("name");
        this.coverUrl = json.getString("cover_url");
        this.tms = json.optLong("tms");
    }
}

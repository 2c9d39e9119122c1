/*
 * One task entry with id, description and status, filled from JSON by parse.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveItem {

    public long id;

    public String desc;

    public int status;

    /**
     * Throws JSONException when id is missing; desc falls back to an empty string and status to 0.
     */
    public void parse(JSONObject json) throws JSONException {
        this.id = json.getLong("id");
        this.desc = json.optString("desc");
        this.status = json.optInt("status");
    }
}

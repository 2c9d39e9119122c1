/*
 * Holds one album entry, filled from a JSON object by parseJson.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

// 电台专辑
public class SpecialItem {
    public long programId;
    public String name;
    public String coverUrl;
    public String programName;
    public long timestamp;

    public void parseJson(JSONObject object) throws JSONException {
        this.programId = object.getLong("id");
        this.name = object.getString("name");
        this.coverUrl = object.getString("cover_url");
        this.programName = object.getString("program_name");
        // id, name, cover_url and program_name are required and throw JSONException if missing;
        // tms is optional and becomes 0 when absent.
        this.timestamp = object.optLong("tms");
    }
}

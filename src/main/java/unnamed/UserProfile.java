/*
 * Builds a profile from one JSON object. The fields id, uid, name, gender and head are required,
 * and a missing one throws JSONException; tags and city default to an empty string.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    public String profileId;
    public long uid;
    public String name;
    public int gender;
    public String head;
    public String tags;
    public String city;

    public UserProfile(JSONObject json) throws JSONException {
        profileId = json.getString("id");
        uid = json.getLong("uid");
        name = json.getString("name");
        gender = json.getInt("gender");
        head = json.getString("head");
        tags = json.optString("tags");
        city = json.optString("city");
    }
}

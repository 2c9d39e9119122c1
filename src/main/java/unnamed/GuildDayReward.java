/*
 * Holds one day and gold pair; getInt throws JSONException if either key is missing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class GuildDayReward {
    public int day, gold;

    public GuildDayReward(JSONObject json) throws JSONException {
        day = json.getInt("day");
        gold = json.getInt("gold");
    }
}

/*
 * Parses a guild payload into name, head, an optional daily reward list, time and description.
 * rewardList is created only when list holds at least one entry, so otherwise it stays null. A
 * malformed entry throws JSONException from GuildDayReward and aborts parsing, which leaves the
 * later fields unset. hasRewardTime is false when time is absent, since optString then yields an
 * empty string.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuildInfo extends BaseModel {
    public String guildName;
    public String guildHead;
    public List<GuildDayReward> rewardList;
    public String rewardTime;
    public String description;

    @Override
    public void onParseData(JSONObject json) throws JSONException {
        guildName = json.optString("name");
        guildHead = json.optString("head");
        JSONArray array = json.optJSONArray("list");
        if (array != null && array.length() > 0) {
            rewardList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                rewardList.add(new GuildDayReward(array.getJSONObject(i)));
            }
        }
        rewardTime = json.optString("time");
        description = json.optString("des");
    }

    public boolean hasRewardTime() {
        return !TextUtils.isEmpty(rewardTime);
    }
}

/*
 * Holds one received gift record read from JSON. parse copies the tms timestamp, then the sender
 * fields from the profile object and the gift fields from the gift object, and finally formats
 * timeText from the timestamp. Every key except the gift content is required, so a missing key
 * throws JSONException and leaves the fields set before it in place.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessage {

    public long timestamp;
    public long uid;
    public String name;
    public int gender;
    public String headUrl;
    public String giftName;
    public String giftIcon;
    public int giftNum;
    public int giftPoints;
    public String giftContent;
    public String timeText;

    public void parse(JSONObject obj) throws JSONException {
        timestamp = obj.getLong("tms");

        JSONObject pf = obj.getJSONObject("profile");
        uid = pf.getLong("uid");
        name = pf.getString("name");
        gender = pf.getInt("gender");
        headUrl = pf.getString("head");

        JSONObject gift = obj.getJSONObject("gift");
        giftName = gift.getString("name");
        giftIcon = gift.getString("icon");
        giftNum = gift.getInt("num");
        giftPoints = gift.getInt("points");
        giftContent = gift.optString("content");
        timeText = DateUtils.formatDateOrRelative(timestamp);
    }
}

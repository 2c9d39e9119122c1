/*
 * Holds one follower entry. parseJson fills the raw fields from a JSON object with a nested
 * profile object. refreshDerived then computes the display fields age, timeText and relationText
 * that ContactAdapter shows, and saveToDb copies the profile part to ChatDatabase under userId.
 * refreshDerived must run after parseJson, or the display fields keep their defaults.
 */
package unnamed;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowerInfo {
    public int age;
    public String avatarUrl;
    public String birthday;
    public String city;
    public int gender;
    public boolean both;

    public String timeText;
    public long timestamp;
    public long userId;
    public String name;
    public String relationText;

    /**
     * Overwrites all three derived fields; call it again after changing birthday, timestamp, name
     * or both.
     */
    public void refreshDerived() {
        this.age = AppNavigator.getAge(this.birthday);
        this.timeText = DateUtils.formatDateOrRelative(this.timestamp);
        buildRelationText();
    }

    public void parseJson(JSONObject obj) {
        // Each get call throws on a missing key, so fields read before the failure keep their new
        // values and later ones keep their old ones; only city uses optString and cannot abort the
        // parse.
        try {
            this.both = obj.getBoolean("both");
            this.timestamp = obj.getLong("tms");
            JSONObject profile = obj.getJSONObject("profile");
            this.userId = profile.getLong("uid");
            this.name = profile.getString("name");
            this.gender = profile.getInt("gender");
            this.birthday = profile.getString("birthday");
            this.avatarUrl = profile.getString("head");
            this.city = profile.optString("city");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of two fixed sentence patterns by both: name goes in the middle of the first and
     * at the start of the second. A null name is appended as the text "null".
     */
    public void buildRelationText() {
        StringBuilder sb;
        if (this.both) {
            sb = new StringBuilder();
            sb.append("你已经与");
            sb.append(this.name);
            sb.append("相互关注");
        } else {
            sb = new StringBuilder();
            sb.append(this.name);
            sb.append("关注了你");
        }
        this.relationText = sb.toString();
    }

    public void saveToDb() {
        // Column names differ from field names: gender is stored as sex and avatarUrl as pic_url.
        ContentValues cv = new ContentValues();
        cv.put("name", this.name);
        cv.put("sex", Integer.valueOf(this.gender));
        cv.put("birthday", this.birthday);
        cv.put("pic_url", this.avatarUrl);
        cv.put("city", this.city);
        ChatDatabase.updateProfile(this.userId, cv);
    }
}

/*
 * Extends the user profile with detail fields and converts part of them between JSON and this
 * object. parseDetail reads the base user fields through parseFrom unless onlyCover is set, then
 * always reads the extra detail keys. toJson writes the editable fields for upload, plus ids,
 * membership and costs unless onlyCover is set. uploadExtra hands the extra fields as JSON to
 * ChatDatabase.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetail extends UserInfo {

    public boolean hidden;
    public boolean hasVoice;
    public int visitCount;

    public String bio;

    public long suid;
    public int cover;
    public List<String> album;
    public String voice;
    public String note;
    public int height;//身高
    public int emoState;//情感状态
    public long loveUid;
    public String qq;
    public String wechat;
    public int callCost;
    public int ranking;
    public CourseInfo location;
    public long loveTime;
    public long lastLogin;
    public String address;
    public int followers;
    public int score;
    public String signature;
    public String intro;
    public String background;
    public long lastSeen;
    public int fans;
    public int distance;
    public int age;
    public boolean online;
    public long lastUpdate;
    public String remark;
    public int level;
    public List<ServiceItem> badges;
    public boolean verified;
    public List<Tag> gifts;
    public int blackcardState;
    public int rank;

    public String nickname2;
    public int courseCount;// 课程个数

    // ProfileEditActivity clears both before submitting; nothing reads them.
    public String pendingText;
    public String pendingExtra;

    /**
     * The opt getters give 0 or an empty string for missing keys, so a partial answer resets
     * absent fields instead of keeping their old values. Only album keeps its previous list when
     * its key is missing.
     */
    public void parseDetail(boolean onlyCover, JSONObject json) {
        if (!onlyCover) {
            parseFrom(json);
        }

        suid = json.optLong("suid");
        cover = json.optInt("cover");
        JSONArray photoArray = json.optJSONArray("album");
        if (photoArray != null) {
            album = new ArrayList<>();
            int jsonLength = photoArray.length();
            for (int i = 0; i < jsonLength; i++) {
                album.add(photoArray.optString(i));
            }
        }
        voice = json.optString("voice");
        note = json.optString("note");
        height = json.optInt("height");
        emoState = json.optInt("emo_state");
        qq = json.optString("qq");
        wechat = json.optString("wechat");
        callCost = json.optInt("call_cost");
        blackcardState = json.optInt("blackcard_state");
    }

    /**
     * With onlyCover true, only the fields from name onward are written. A JSONException is
     * printed and null is returned, so callers get either a complete object or null.
     */
    public JSONObject toJson(boolean onlyCover) {
        try {
            JSONObject json = new JSONObject();
            if (!onlyCover) {
                json.put("uid", uid);
                json.put("head", avatarUrl);
                // Membership type, level and expiry go into a nested member object, not at the top
                // level.
                JSONObject memberJson = new JSONObject();
                memberJson.put("mem_type", memType);
                memberJson.put("mem_level", memLevel);
                memberJson.put("mem_expire", memExpire);
                json.put("member", memberJson);
                json.put("type", type);
                json.put("tms", tms);
                json.put("suid", suid);
                json.put("love_uid", loveUid);
                json.put("call_cost", callCost);
                json.put("blackcard_state", blackcardState);
            }
            json.put("name", nickname);
            json.put("birthday", birthday);
            json.put("gender", gender);
            json.put("trade_id", tradeId);
            json.put("job", job);
            json.put("city", city);
            json.put("tags", tags);
            json.put("hobbies", hobbies);

            json.put("cover", cover);

            // Null or empty album entries are dropped, so three photos with one blank are sent as
            // two. A null or empty album still writes an empty array, never a missing key.
            JSONArray photoArray = new JSONArray();
            if (album != null && album.size() > 0) {
                for (String photo : album) {
                    if (!TextUtils.isEmpty(photo)) {
                        photoArray.put(photo);
                    }
                }
            }
            json.put("album", photoArray);
            // org.json's put with a null value removes the key, so a null voice, note, qq or
            // wechat is left out instead of written as null.
            json.put("voice", voice);
            json.put("note", note);
            json.put("height", height);
            json.put("emo_state", emoState);
            json.put("qq", qq);
            json.put("wechat", wechat);

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a JSON of the extra fields and passes it, with this profile, to
     * ChatDatabase.saveProfile. If a put throws, the exception is printed and whatever was put
     * before it is still saved.
     */
    public void uploadExtra() {
        JSONObject json = new JSONObject();
        try {
            json.put("suid", suid);
            json.put("cover", cover);

            JSONArray photoArray = new JSONArray();
            if (album != null && album.size() > 0) {
                for (String photo : album) {
                    if (!TextUtils.isEmpty(photo)) {
                        photoArray.put(photo);
                    }
                }
            }
            json.put("album", photoArray);
            json.put("voice", voice);
            json.put("note", note);
            json.put("height", height);
            json.put("emo_state", emoState);

            json.put("qq", qq);
            json.put("wechat", wechat);

            json.put("call_cost", callCost);
            json.put("blackcard_state",blackcardState);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChatDatabase.saveProfile(this, json.toString());
    }

}

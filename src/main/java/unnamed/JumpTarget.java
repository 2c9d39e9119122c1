/*
 * Decodes a jump destination from JSON. The type number selects which nested object is read, and
 * which fields are filled from it. The remaining fields keep their Java defaults, so a consumer
 * must only read the fields that belong to the type.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpTarget {
    // 图片地址
    public String picUrl;

    public int type; // 跳转目标 1=>单节目，2=>电台，3=>网页，4=>频道，5=>用户，6=>直播，7=>课程
    // 跳转目标-单节目字段
    public long uid;
    public String userName;
    public String headUrl;
    public long programId;
    public int programType;
    public String audioUrl;
    public String programName;
    public String programUrl;
    public int programDuration;
    // 跳转目标-广播电台字段
    public long radioId;
    public String radioName;
    // 跳转目标-频道字段
    public long channelId;
    public String channelName;
    // 跳转目标-网页字段
    public boolean openInBrowser;
    public String webUrl;
    public String webTitle;
    public String shareTitle;
    public String shareDesc;
    public String sharePicUrl;
    public String shareUrl;
    // 跳转目标-课程
    public long courseId;

    public JumpTarget(JSONObject json) throws JSONException {
        picUrl = json.optString("pic");
        // Accepts the destination either under a "jump" key or at the top level of the same
        // object. The picture URL is always read from the outer object, before json is reassigned
        // below.
        JSONObject jump = json.has("jump") ? json.getJSONObject("jump") : json;
        // A missing type gives 0, which matches no case, so only picUrl gets filled.
        type = jump.optInt("type");
        switch (type) {
            case 1: {
                // Values read with getX are required and throw JSONException when absent, while
                // optX values fall back to 0, false or an empty string.
                json = jump.getJSONObject("program");
                uid = json.getLong("uid");
                userName = json.getString("name");
                headUrl = json.getString("head");
                programId = json.getLong("program_id");
                programType = json.optInt("program_type");
                audioUrl = json.getString("audio_url");
                programName = json.getString("program_name");
                // The cover URL is stored after AppNavigator.toMediumImageUrl converts it, not as
                // received.
                programUrl = AppNavigator.toMediumImageUrl(json.getString("program_url"));
                programDuration = json.optInt("program_dur");
                break;
            }
            case 2: {
                json = jump.getJSONObject("radio");
                uid = json.getLong("uid");
                userName = json.optString("name");
                radioId = json.getLong("radio_id");
                radioName = json.optString("radio_name");
                break;
            }
            case 3: {
                json = jump.getJSONObject("web");
                webUrl = json.getString("url");
                webTitle = json.optString("title");
                openInBrowser = json.optBoolean("is_browser");
                shareTitle = json.optString("share_title");
                shareDesc = json.optString("share_des");
                sharePicUrl = json.optString("share_pic");
                shareUrl = json.optString("share_url");
                break;
            }
            case 4: {
                json = jump.getJSONObject("channel");
                channelId = json.getLong("id");
                channelName = json.getString("name");
                break;
            }
            case 5:
            case 6: {
                // User and live-room targets share one shape, a uid and a name, and differ only in
                // their key: "user" for 5, "live" for 6.
                json = jump.getJSONObject(type == 5 ? "user" : "live");
                uid = json.getLong("uid");
                userName = json.getString("name");
                break;
            }
            case 7: {
                json = jump.getJSONObject("course");
                courseId = json.getLong("id");
                break;
            }
        }
    }
}

package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User entry for rankings, and the base for MicSeat.
 */
public class RankUserInfo extends BaseModel {

    /**
     * uid for the user.
     */
    public long uid;

    public long suid;

    /**
     * qid number for the user.
     */
    public String qid;

    /**
     * nick name of the user.
     */
    public String name;

    /**
     * url for the head photo.
     */
    public String headUrl;

    public String honor;

    /**
     * gender of the user.
     */
    public int gender;

    /**
     * level of the user.
     */
    public int level;

    public int flwState;

    public int role;

    public boolean mute;

    public boolean busy;

    public boolean gag;

    /**
     * 黑卡状态 boolean
     */
    public boolean blackcard;

    /**
     * amount of gold.
     */
    public int gold;

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // uid and name are required and throw JSONException when absent. All other keys fall back
        // to 0, false or empty.
        this.uid = json.getLong("uid");
        this.suid = json.optLong("suid");
        this.qid = json.optString("qid");
        this.name = json.getString("name");
        this.headUrl = json.optString("head");
        this.honor = json.optString("honor");
        this.gender = json.optInt("gender");
        this.level = json.optInt("level");
        this.flwState = json.optInt("flw_state");
        this.role = json.optInt("role");
        this.mute = json.optBoolean("mute");
        this.busy = json.optBoolean("busy");
        this.gag = json.optBoolean("gag");
        // Only the value 1 counts as set; a missing key or any other value gives false.
        this.blackcard = json.optInt("blackcard_state") == 1;
        this.gold = json.optInt("gold");
    }
}

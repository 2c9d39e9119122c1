/*
 * Holds the top gold user from JSON; isValid is true only when uid is positive.
 */
package unnamed;

import org.json.JSONObject;

public class RichestInfo extends BaseModel {

    public long uid;
    public String name;
    public String headUrl;
    public int gold;
    public String desc;

    @Override
    public void onParseData(JSONObject json) {
        this.uid = json.optLong("uid");
        // With uid 0 or missing, name, headUrl and gold are not read, while desc comes from the
        // key des.
        if (this.uid > 0) {
            this.name = json.optString("name");
            this.headUrl = json.optString("head");
            this.gold = json.optInt("gold");
        }
        this.desc = json.optString("des");
    }

    public boolean isValid() {
        return this.uid > 0;
    }
}

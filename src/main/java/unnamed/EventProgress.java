package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class EventProgress {

    public int id;

    /**
     * url for the web page.
     */
    public String webUrl;

    /**
     * title of the web page.
     */
    public String webTitle;

    public int dragon;

    public int phoenix;

    public int couple;

    /**
     * current value of the first stage.
     */
    public int stage1;

    /**
     * total value of the first stage.
     */
    public int stage1Total;

    /**
     * current value of the second stage.
     */
    public int stage2;

    /**
     * total value of the second stage.
     */
    public int stage2Total;

    /**
     * web_url and every count are required and throw if missing; only web_title may be absent. The
     * id comes from the caller, not from the JSON.
     */
    public EventProgress(int id, JSONObject json) throws JSONException {
        this.id = id;
        this.webUrl = json.getString("web_url");
        this.webTitle = json.optString("web_title");
        this.dragon = json.getInt("dragon");
        this.phoenix = json.getInt("phoenix");
        this.couple = json.getInt("couple");
        // A current value may exceed its total. ActivePanel clamps it for display.
        this.stage1 = json.getInt("stage1");
        this.stage1Total = json.getInt("stage1_total");
        this.stage2 = json.getInt("stage2");
        this.stage2Total = json.getInt("stage2_total");
    }
}

/*
 * Style settings parsed from JSON. style_type is required and throws JSONException when absent,
 * while the URL and end time default to empty and 0.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleInfo extends BaseModel {

    public int styleType;
    public String styleUrl;
    public long styleEndTime;

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        styleType = json.getInt("style_type");
        styleUrl = json.optString("style_url");
        styleEndTime = json.optLong("style_end_tms");
    }

}

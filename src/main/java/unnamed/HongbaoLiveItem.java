/*
 * Holds one recommended live room, read from a JSON object as a numeric uid and a cover URL.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoLiveItem extends BaseModel {

    public long uid;
    public String coverUrl;

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        uid = jsonObject.getLong("uid");
        coverUrl = jsonObject.getString("cover");
    }
}

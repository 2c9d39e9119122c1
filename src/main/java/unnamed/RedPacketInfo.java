/*
 * Parses a launch red-packet record from JSON: parseJson requires hongbao_progress, wait_time and
 * hongbao_url, treats money as optional, and turns the relative wait_time into an absolute
 * deadline.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动红包，对应模型
 */

public class RedPacketInfo extends BaseModel {

    public int hongbaoProgress;
    public long waitEndTime;
    public String hongbaoUrl;
    public String money;
    public String sourceName;

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        hongbaoProgress = jsonObject.getInt("hongbao_progress");
        long localNow = System.currentTimeMillis();
        // The deadline is the device clock at parse time plus wait_time, read as milliseconds: a
        // clock of 5000 and a wait_time of 3000 give 8000.
        waitEndTime = localNow + jsonObject.getLong("wait_time");
        hongbaoUrl = jsonObject.getString("hongbao_url");
        money  = jsonObject.optString("money");
    }

}

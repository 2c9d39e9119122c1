/*
 * Parses the server reply to opening a red packet into public fields read by the widget. Status 1
 * carries this packet's amount, the running total and a wait time. Statuses 1 and 2 may also carry
 * a finish block with its own status and a list of recommended rooms.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoOpenResult extends BaseModel {

    public int status;
    public String getMoney;
    public String allMoney;
    public int nextTime;
    /**
     * Stays -1 when no finish block was parsed; the widget checks for values of 0 or more.
     */
    public int finishStatus = -1;
    public List<HongbaoLiveItem> liveItems;

    @Override
    public void onParseData(JSONObject jsonObject) throws JSONException {
        status = jsonObject.getInt("status");
        if (status == 1) {
            JSONObject rewardJson = jsonObject.getJSONObject("reward");
            getMoney = rewardJson.getString("get_money");
            allMoney = rewardJson.getString("all_money");
            nextTime = jsonObject.optInt("next_time");
        }
        if (status == 1 || status == 2) {
            JSONObject finishJson = jsonObject.optJSONObject("finish");
            if (finishJson == null)
                return;
            // A status 1 reply with an empty get_money is demoted to 2, but only when a finish
            // block is present.
            if (TextUtils.isEmpty(getMoney))
                status = 2;
            finishStatus = finishJson.getInt("status");
            JSONArray itemArr = finishJson.optJSONArray("live_list");
            if (itemArr != null && itemArr.length() > 0) {
                liveItems = new ArrayList<>();
                for (int i = 0; i < itemArr.length(); i++) {
                    // A bad entry is logged and skipped, and the rest are kept; liveItems stays
                    // null when the array is missing or empty.
                    try {
                        HongbaoLiveItem item = new HongbaoLiveItem();
                        item.parseJson(itemArr.getJSONObject(i));
                        liveItems.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

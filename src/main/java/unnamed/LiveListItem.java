/*
 * Holds one entry of the live list, filled from a server JSON object by fillFromJson, with its
 * type chosen by the caller. Type 1 entries read time and follow state; every other type reads
 * badges, viewer count, patron, price and tag.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListItem {

    public int type;//1预告，0直播
    public long id;
    public String cover;//封面
    public String title;//标题
    public long uid;//主播uid
    public String name;//主播昵称
    public String head;//主播头像
    public long tms;//时间
    public int mode;
    public int mark;//标签
    public String markIcon;//标签icon
    public int oldRank;//排名
    public String patron;//冠名
    public String tag;//直播标签
    public int followState;//关注状态
    public int num;//人数
    public int price;//价格


    /**
     * getLong, getString and getInt throw JSONException when id, cover, title, uid, name, head,
     * tms (type 1) or num (other types) is missing. Keys read with opt default to 0 or an empty
     * string.
     */
    public void fillFromJson(JSONObject jsonObject, int type) throws JSONException {
        this.type = type;
        id = jsonObject.getLong("id");
        cover = jsonObject.getString("cover");
        title = jsonObject.getString("title");
        uid = jsonObject.getLong("uid");
        name = jsonObject.getString("name");
        head = jsonObject.getString("head");
        if (type == 1) {
            followState = jsonObject.optInt("follow_state");
            tms = jsonObject.getLong("tms");
        } else {
            mode = jsonObject.optInt("mode");
            mark = jsonObject.optInt("mark");
            markIcon = jsonObject.optString("mark_icon");
            oldRank = jsonObject.optInt("old_rank");
            num = jsonObject.getInt("num");
            patron = jsonObject.optString("patron");
            // A non-empty patron is wrapped once here with its label, so LiveListAdapter displays
            // it as is; an empty patron stays empty and hidden.
            if (!TextUtils.isEmpty(patron)) {
                patron = "【冠名: " + patron + "】";
            }
            price = jsonObject.optInt("price");
            tag = jsonObject.optString("tag");
        }
    }
}

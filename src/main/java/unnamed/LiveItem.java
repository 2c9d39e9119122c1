/*
 * Live broadcast entry parsed from JSON. The type, title, cover, id, uid and name keys are
 * required and throw JSONException when missing; price, ispay and tms default to 0 or false.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播
 */
public class LiveItem
{
    String title, cover; //标题、封面图

    long id;
    long uid;
    String name;

    int type; //类型

    /** 价格 */
    int price;
    boolean isPay;

    long tms;

    LiveItem(JSONObject jobj) throws JSONException
    {
        type = jobj.getInt("type");

        title = jobj.getString("title");
        cover = jobj.getString("cover");
        id = jobj.getLong("id");
        uid = jobj.getLong("uid");
        name = jobj.getString("name");

        price = jobj.optInt("price");
        isPay = jobj.optBoolean("ispay");

        tms = jobj.optLong("tms");
    }
}

/*
 * Feed entry parsed from JSON. The type, uid, id and tms keys are required and throw JSONException
 * when missing; the text fields default to empty strings. Neither constructor sets banner, so it
 * starts null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicItem
{
    public int type; //0推荐，1电台，2节目，3课程，4直播

    public long userId;
    public String nickName;
    public String headUrl;

    /** 动态描述 */
    public String description;

    public String cover; //封面

    public String tagUrl; //标签
    public String title; //标题
    public String intro; //简介

    public long itemId; //内容id

    /** 时间戳 */
    public long tms;

    public JumpTarget banner;

    public DynamicItem() {}

    public DynamicItem(JSONObject jobj) throws JSONException
    {
        type = jobj.getInt("type");

        userId = jobj.getLong("uid");
        nickName = jobj.optString("name");
        headUrl = jobj.optString("head");

        description = jobj.optString("des");

        cover = jobj.optString("cover");

        tagUrl = jobj.optString("tag_url");
        title = jobj.optString("title");
        intro = jobj.optString("intro");

        itemId = jobj.getLong("id");
        tms = jobj.getLong("tms");
    }
}

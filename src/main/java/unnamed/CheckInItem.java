/*
 * Holds one check-in entry parsed from JSON. Title, cover and description become empty strings
 * when their keys are missing, but a missing course id or course name throws JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡
 */
public class CheckInItem
{
    String title, cover; //标题、封面图

    String description; //描述

    long courseId; //所属课程id

    String courseName; //所属课程名称

    CheckInItem(JSONObject jobj) throws JSONException
    {
        title = jobj.optString("title");
        cover = jobj.optString("cover");
        description = jobj.optString("des");
        courseId = jobj.getLong("course_id");
        courseName = jobj.getString("course_name");
    }
}

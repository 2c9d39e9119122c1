/*
 * Reads one red packet from JSON in its constructor. type, num, tms and id are required, title is
 * optional, and course is built only when a course key is present.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacket {

    public int type;
    public int num;
    public String title;
    public long timestamp;
    public long id;
    public CourseInfo course;

    public RedPacket(JSONObject obj) throws JSONException {
        type = obj.getInt("type");
        num = obj.getInt("num");
        title = obj.optString("title");
        timestamp = obj.getLong("tms");
        id = obj.getLong("id");
        if (obj.has("course")) {
            course = new CourseInfo(obj);
        }
    }
}

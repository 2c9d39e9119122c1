package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程分类标签
 */
public class CourseType
{
    /** 分类名称 */
    public String name;
    /** 分类id */
    public int id;

    public CourseType(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Both keys are required; a missing id or name throws JSONException.
     */
    public CourseType(JSONObject object) throws JSONException
    {
        id = object.getInt("id");
        name = object.getString("name");
    }
}

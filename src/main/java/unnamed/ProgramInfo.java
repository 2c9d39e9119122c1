/*
 * Holds one program's details as public fields filled by other code, and keeps its type-specific
 * extra data in step with a JSON string. loadFromExtra reads programType and either the radio or
 * the course fields out of extraJson, and toExtraJson writes the same keys back. Both use
 * ProgramApi's type checks, in the same order, to pick the branch.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramInfo {
    public int anchorType;
    public int commentCount;
    public String code;
    public long collectTime;
    public String courseName;
    public long courseId;
    public int duration;
    public String description;
    public int followState;

    /**
     * Type-specific data as JSON with the keys type, radio_id, radio_name, course_id and
     * course_name.
     */
    public String extraJson;
    public String fansName;
    public int fansNum;
    public String headUrl;
    public String intro;

    public boolean isCollect;
    public boolean isComplete;
    public boolean isDhFan;
    public boolean isLive;
    public boolean isPraise;

    public boolean isUpdated;
    public int liveLevel;
    public int liveStatus;
    public int playCount;
    public String picUrl;
    public int praiseCount;
    public String programName;
    /**
     * Selects the radio or course branch whenever the extra JSON is read or written.
     */
    public int programType;
    public int recordCount;
    public long programId;
    public long radioId;
    public String radioUrl;
    public long releaseTime;
    public String radioName;
    public String radioIntro;
    public int sortOrder;
    public int shareCount;
    // 课程的分享收益（分），由 ProgramApi.loadProgram 填入
    public int sharePrice;
    public String title;
    public String url;
    public long userId;
    public int rewardCount;

    //从extraJson解析出type及电台或课程信息
    public boolean loadFromExtra() {
        // Returns false when extraJson is empty or not valid JSON, and true for any parsed object,
        // even if neither type check matches. Missing keys read as 0 or an empty string, and the
        // other branch's fields are left as they were. The radio check comes first, so a type
        // passing both checks fills the radio fields.
        if (!TextUtils.isEmpty(this.extraJson)) {
            try {
                JSONObject object = new JSONObject(this.extraJson);
                this.programType = object.optInt("type");
                if (ProgramApi.isEnabledState(this.programType)) {
                    this.radioId = object.optLong("radio_id");
                    this.radioName = object.optString("radio_name");
                } else if (ProgramApi.isPaidType(this.programType)) {
                    this.courseId = object.optLong("course_id");
                    this.courseName = object.optString("course_name");
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //extraJson为空时根据type及电台或课程信息生成
    public String toExtraJson() {
        // Builds only when extraJson is empty and caches the result in it, so later changes to the
        // type, radio or course fields are not reflected until extraJson is cleared. If building
        // fails, the original empty value is returned.
        if (TextUtils.isEmpty(this.extraJson)) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", this.programType);
                if (ProgramApi.isEnabledState(this.programType)) {
                    object.put("radio_id", this.radioId);
                    object.put("radio_name", this.radioName);
                } else if (ProgramApi.isPaidType(this.programType)) {
                    object.put("course_id", this.courseId);
                    object.put("course_name", this.courseName);
                }
                this.extraJson = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this.extraJson;
    }

    /**
     * Some labels differ from field names (uid is userId, name is programName, info is extraJson).
     * The course fields, live fields, sortOrder, shareCount, sharePrice and rewardCount are left
     * out.
     */
    public String toString() {
        return "ProgramInfo{isUpdated=" + isUpdated + ", uid=" + userId + ", name='" + programName + "', head='" + headUrl +
                "', anchorType=" + anchorType + ", followState=" + followState + ", radioId=" + radioId
                + ", radioName='" + radioName + "', radioUrl='" + radioUrl + "', radioIntro='" + radioIntro
                + "', fansName='" + fansName + "', fansNum=" + fansNum
                + ", id=" + programId + ", type='" + programType + "', url='" + url + "', code='" + code
                + "', title='" + title + "', picUrl='" + picUrl + "', release=" + releaseTime + ", duration=" + duration
                + ", praise=" + praiseCount + ", plays=" + playCount + ", comment=" + commentCount
                + ", intro='" + intro + "', isPraise=" + isPraise + ", isCollect=" + isCollect
                + ", record=" + recordCount + ", isComplete=" + isComplete + ", des='" + description + "', collectTms=" + collectTime
                + ", isDHFan=" + isDhFan + ", info='" + extraJson + "'}";
    }
}

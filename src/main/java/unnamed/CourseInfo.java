/*
 * Holds one course's listing and detail fields. The JSON constructor reads a course object, or a
 * wrapper that has a nested "course" object, and builds summary from anchorName plus either
 * programNum (finished course) or programName (still updating). The no-argument constructor leaves
 * every field at its default for callers that fill them one by one.
 */
package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course model filled either from a course JSON object or, in CourseLoader.loadCourse, field
 * by field.
 */
public class CourseInfo extends BaseModel {
	public int typeId;
	public String typeName;
	public long anchorUid;
	public String anchorName;
	public String anchorHead;
	public int followState;
	public String introText;
	
	public long id;
	public String name;
	public String coverUrl;
	public String tagUrl;
	public String summary;
	public int programNum;
	public String programName;
	public long updateTime;
	public int count;
	public boolean isFinished;
	public int oldPrice;
	public int price;
	
	// 课程详情
	public boolean isPaid;
	public String courseIntro;
	public String payIntro;
	public List<ProgramInfo> programs;
	public int sharePrice;

	public CourseInfo() {
	}

	public CourseInfo(JSONObject data) throws JSONException {
		// In a wrapper, ispay sits beside course, so it must be read before data is replaced by
		// the inner object; a bare object leaves isPaid false.
		if(data.has("course")){
			isPaid=data.optBoolean("ispay");
			data=data.getJSONObject("course");
		}
		// Only id is required: getLong throws JSONException when it is missing, while each opt
		// call falls back to 0, false or an empty string.
		this.id = data.getLong("id");
		this.name = data.optString("name");
		this.coverUrl = data.optString("cover");
		this.tagUrl = data.optString("tag_url");
		this.count = data.optInt("count");
		this.programNum = data.optInt("program_num");
		this.programName = data.optString("program_name");
		this.updateTime = data.optLong("tms");
		this.isFinished = data.optBoolean("is_finish");
		this.oldPrice = data.optInt("old_price");
		this.price = data.optInt("price");
		this.typeId = data.optInt("type_id");
		this.typeName = data.optString("type_name");
		this.anchorUid = data.optLong("anchor_uid");
		this.anchorName = data.optString("anchor_name");
		this.anchorHead = data.optString("anchor_head");
		//课程描述
		this.summary = new StringBuffer().append(anchorName).append(" | ").append(isFinished ? ("共"+ programNum + "节课") : "更新至: " + programName).toString();
	}
}

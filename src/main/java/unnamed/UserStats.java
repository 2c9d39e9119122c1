/*
 * Holds one user's answering statistics, read from a JSON object by onParseData.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户解答统计信息
 */
public class UserStats extends BaseModel {

	public int callCount;// 接听次数
	public int totalTime;// 接听总时长
	public float score;// 评分
	public int scoreNum;// 评分人数
	public int answerState;
	public String answerStart;
	public String answerEnd;
	public int cost;
	public String intro;// 简介
	public int authState;

	@Override
	public void onParseData(JSONObject obj) throws JSONException {
		// Missing fields fall back to 0 or an empty string, with two exceptions. score becomes NaN
		// through optDouble, and a missing cost throws JSONException.
		callCount = obj.optInt("call_count");
		totalTime = obj.optInt("total_time");
		score = (float) obj.optDouble("score");
		scoreNum = obj.optInt("score_num");// 评分总人数
		answerState = obj.optInt("answer_state");
		answerStart = obj.optString("answer_start");
		answerEnd = obj.optString("answer_end");
		cost = obj.getInt("cost");
		intro = obj.optString("intro");// 简介
		authState = obj.optInt("auth_state");
	}

}

/*
 * Fills the inherited user fields, plus the verification flag and note, from one contact JSON
 * object. It returns false when a key read with a get method is missing or has the wrong type;
 * fields assigned before that failure keep their new values.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo extends UserInfo {

	public boolean authenticated;
	public String note;


	public boolean parseFromJson(JSONObject content) {

		try {
			uid = content.getLong("uid");
			nickname = content.getString("name");
			avatarUrl = content.getString("head");
			tms = content.getLong("");
			gender = content.getInt("gender");

			// The member block is optional; when it is absent or not an object, the three
			// membership fields keep whatever values they already held.
			if (content.has("member")) {
				JSONObject member = content.optJSONObject("member");
				if (member != null) {
					memType = member.optInt("");
					memLevel = member.optInt("mem_level");
					memExpire = member.optLong("mem_expire");
				}
			}

			note = content.optString("note");

			// Verified only when auth_state is exactly 1; a missing key reads as 0, so the result
			// is false.
			authenticated = content.optInt("auth_state") == 1;

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}

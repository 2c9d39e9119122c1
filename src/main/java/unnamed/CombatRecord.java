/*
 * Reads one combat record from JSON using opt getters, so missing keys leave 0, false, an empty
 * string, or NaN for rate instead of throwing.
 */
package unnamed;

import org.json.JSONObject;

public class CombatRecord {
    public int combat, winNum;
    public double rate;
    public String contribName, contribHead;
    public boolean isMvp;

    public CombatRecord(JSONObject json) {
        combat = json.optInt("combat");
        rate = json.optDouble("rate");
        winNum = json.optInt("win_num");
        contribName = json.optString("contrib_name");
        contribHead = json.optString("contrib_head");
        isMvp = json.optBoolean("is_mvp");
    }
}

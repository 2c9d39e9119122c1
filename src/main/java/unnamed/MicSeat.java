/*
 * A mic seat that reuses the user fields of RankUserInfo and adds a zero-based index and a state.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MicSeat extends RankUserInfo {
    public int seatIndex;
    public int state;

    public MicSeat(int seatIndex) {
        super();
        this.seatIndex = seatIndex;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        this.state = json.getInt("state");
        // Only state 2 carries occupant fields; other states leave earlier user fields unchanged.
        if (state == 2) {
            this.uid = json.getLong("uid");
            this.qid = json.optString("qid");
            this.name = json.getString("name");
            this.headUrl = json.getString("head");
            this.mute = json.optBoolean("mute");
            this.busy = json.optBoolean("busy");
        }
    }

    public boolean isSelf() {
        return this.uid == UserSession.getUserId();
    }

    /**
     * State 2 becomes 0 and other states stay; name and headUrl keep their values.
     */
    public void reset() {
        if (this.state == 2)
            this.state = 0;
        this.uid = 0;
        this.qid = "";
        this.mute = false;
        this.busy = false;
    }

    public int getSeatNumber() {
        // Index 0 gives seat number 1.
        return this.seatIndex + 1;
    }
}

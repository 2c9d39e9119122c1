package unnamed;

import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResult {

    /** Set on messages loaded from the room history, whose games can still be opened. */
    public boolean enabled;
    public int order;
    public int roomId;
    public int result;
    public boolean checked;
    public ImageView badge;
    public boolean selected;

    /**
     * getInt throws JSONException when "order", "id" or "result" is missing or not numeric. The
     * other fields keep their defaults.
     */
    public OrderResult(JSONObject json) throws JSONException {
        order = json.getInt("order");
        roomId = json.getInt("id");
        result = json.getInt("result");
    }
}

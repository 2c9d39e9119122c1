/*
 * Wraps a message code and a JSON payload into the wire envelope {"msg_code", "data"} as a string,
 * and returns an empty string if building it fails.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBuilder {
    private static final String TAG = "alu";

    public static String buildMessage(int messageCode, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg_code", messageCode);
            json.put("data", data);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Shared by BaseModel and ListDataResult, so the loading flows can check either one for the empty
 * state.
 */
package unnamed;

import org.json.JSONObject;

public interface DataResult {
    void setResult(int resultCode, String msg, JSONObject jsonObject);

    boolean shouldShowEmpty();
}

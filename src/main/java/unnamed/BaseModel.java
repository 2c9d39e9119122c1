/*
 * Holds a server reply's result code, message and JSON payload, and parses the payload through the
 * onParseData hook. setResult stores all three. parseCurrentData or parseData then logs the JSON
 * when UpdateManager.isDebug is set and hands it to the subclass. The flag from setEmpty is what
 * the loading flows read through shouldShowEmpty.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel implements DataResult {
    protected final String mTag = this.getClass().getSimpleName();
    private int mResultCode;
    private JSONObject mData;
    private String mMessage;
    private boolean mEmpty;

    public final void setResultCode(int code) {
        mResultCode = code;
    }

    @Override
    public final void setResult(int resultCode, String msg, JSONObject data) {
        mResultCode = resultCode;
        mMessage = msg;
        mData = data;
    }

    public final void parseData(final JSONObject data) throws JSONException {
        // A null payload skips printing and parsing, showing only a toast when debugging, so
        // onParseData is never called with null.
        if (data == null) {
            if (UpdateManager.isDebug) ToastUtils.show("data null");
            return;
        }
        printData(data);
        onParseData(data);
    }

    public final void setEmpty(boolean empty) {
        mEmpty = empty;
    }

    @Override
    public final boolean shouldShowEmpty() {
        return mEmpty;
    }

    public final int getResultCode() {
        return mResultCode;
    }

    public void onParseData(JSONObject data) throws JSONException {
    }

    /** 由一个 JSON 对象填充本对象；子类按需覆写 */
    public void parseJson(JSONObject json) throws JSONException {
    }

    public final JSONObject getData() {
        // Never returns null: a missing payload is replaced by a new empty JSONObject that is
        // kept, so later calls and parseCurrentData see that same object.
        if (mData == null) mData = new JSONObject();
        return mData;
    }

    public void printData(JSONObject data) {
        if (UpdateManager.isDebug) LogUtils.info(mTag, "printData : " + (data == null ? "null" : data.toString()));
    }

    /**
     * Code 1 counts as success and 0 as failure; any other code makes both isSuccess and isFailed
     * false.
     */
    public final boolean isSuccess() {
        return mResultCode == 1;
    }

    public final boolean isFailed() {
        return mResultCode == 0;
    }

    public final void parseCurrentData() throws JSONException {
        parseData(mData);
    }

}

/*
 * A list of parsed items that also carries the reply's result code, message and JSON, and decides
 * whether the empty view should be shown.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListDataResult<T> extends ArrayList<T> implements DataResult {
    private int mResultCode;
    private JSONObject mData;
    private String mMessage;
    /**
     * 0 means not set, 1 means forced empty and 2 means forced not empty.
     */
    private int mEmptyMode;

    @Override
    public final void setResult(int resultCode, String msg, JSONObject jsonObject) {
        mResultCode = resultCode;
        mMessage = msg;
        mData = jsonObject;
    }

    public final void setEmptyMode(boolean empty) {
        mEmptyMode = empty ? 1 : 2;
    }

    @Override
    public final boolean shouldShowEmpty() {
        // Example: with setEmptyMode never called, no items gives true. After setEmptyMode(false),
        // an empty list gives false, and after setEmptyMode(true), a list of five still gives
        // true.
        switch (mEmptyMode) {
            case 0:
                return size() == 0;
            case 1:
                return true;
        }
        return false;
    }


    public JSONObject getData() {
        // Never returns null; a missing payload is replaced by a stored empty object.
        if (mData == null) mData = new JSONObject();
        return mData;
    }
}

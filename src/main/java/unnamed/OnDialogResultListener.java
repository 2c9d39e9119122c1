/*
 * Callback receiving a dialog together with a boolean result value.
 */
package unnamed;

import android.app.Dialog;

public interface OnDialogResultListener {
    void onDialogResult(Dialog dialog, boolean value);
}

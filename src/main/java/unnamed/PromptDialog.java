/*
 * Convenience constructors for a prompt on the dialog_prompt layout, with no close button, icon or
 * description.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.qk.qingka.R;

public class PromptDialog extends CustomDialog {

    /**
     * Only a right button, whose click simply closes the dialog.
     */
    public PromptDialog(Activity context, boolean cancelable, Object title, Object msg, String rightText) {
        super(context, cancelable, R.layout.dialog_prompt, false, 0, title, msg, null, null, null, rightText, null, true);
    }

    /**
     * Both buttons with their own listeners; dismiss decides whether either click closes the
     * dialog first.
     */
    public PromptDialog(Activity context, boolean cancelable, Object title, Object msg, String leftText, View.OnClickListener leftClick, String rightText, View.OnClickListener rightClick, boolean dismiss) {
        super(context, cancelable, R.layout.dialog_prompt, false, 0, title, msg, null, leftText, leftClick, rightText, rightClick, dismiss);
    }

    public PromptDialog(Activity context, boolean cancelable, Object title, Object msg, String rightText, View.OnClickListener rightClick, boolean dismiss) {
        super(context, cancelable, R.layout.dialog_prompt, false, 0, title, msg, null, null, null, rightText, rightClick, dismiss);
    }

    /**
     * The left button has text but no listener, so its click closes the dialog when dismiss is
     * true and does nothing otherwise.
     */
    public PromptDialog(Activity context, boolean cancelable, Object title, Object msg, String leftText, String rightText, View.OnClickListener rightClick, boolean dismiss) {
        super(context, cancelable, R.layout.dialog_prompt, false, 0, title, msg, null, leftText, null, rightText, rightClick, dismiss);
    }
}

/*
 * Builds a CustomDialog from the blackcard prompt layout with the close button shown and no icon,
 * title, description or left button.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.qk.qingka.R;

public class BlackCardPromptDialog extends CustomDialog {

	public BlackCardPromptDialog(Activity context, boolean cancelable, Object msg, String rightText, View.OnClickListener rightClick, boolean dismiss) {
		super(context, cancelable, R.layout.dialog_prompt_blackcard, true,0, null, msg, null, null, null, rightText, rightClick, dismiss);
	}

}

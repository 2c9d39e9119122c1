/*
 * Builds a CustomDialog from the icon prompt layout, passing through close, icon, title, message,
 * description and right button, with no left button.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.qk.qingka.R;

public class IconPromptDialog extends CustomDialog {

	public IconPromptDialog(Activity context, boolean cancelable, boolean showClose, int iconRes, Object title, Object msg, Object des, String rightText, View.OnClickListener rightClick, boolean dismiss) {
		super(context, cancelable, R.layout.dialog_prompt_icon, showClose,iconRes, title, msg, des, null, null, rightText, rightClick, dismiss);
	}
	
}

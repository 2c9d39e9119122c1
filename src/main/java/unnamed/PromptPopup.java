/*
 * Shows a text tip in a popup below an anchor view, picks its background from gravity, bobs it up
 * and down, then dismisses it four seconds later from a Runnable posted on the anchor. Any
 * exception is printed and the tip is not shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qk.qingka.R;

/**
 * 浮动提示控件 showPrompt()
 * 
 */
public class PromptPopup {


	public static void showPrompt(Context context, int gravity, String content, View v, int offX, int offY) {
		try {
			View popView = View.inflate(context, R.layout.view_pop_prompt, null);
			final TextView tv_content = (TextView) popView.findViewById(R.id.tv_content);
			tv_content.setText(content);

			// Created with focusable set to true and sized to wrap its content.
			final PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// Gravity values other than the four listed leave the layout's own background.
			switch (gravity) {
			case 51:
				tv_content.setBackgroundResource(R.drawable.bg_pop_prompt_left_up);
				break;
			case 53:
				tv_content.setBackgroundResource(R.drawable.bg_pop_prompt_right_up);
				break;
			case 83:
				tv_content.setBackgroundResource(R.drawable.bg_pop_prompt_left_down);
				break;
			case 85:
				tv_content.setBackgroundResource(R.drawable.bg_pop_prompt_right_down);
				break;
			default:
				break;
			}
			popupWindow.setAnimationStyle(0);
			popupWindow.showAsDropDown(v, offX, offY);
			int distance = ScreenInfo.dpToPx(5);
			// Only the Y end is non-zero: the text moves up to 5 dp above its place.
			TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -distance);
			// CycleInterpolator(0.5f) runs half a sine cycle, so each one-second run rises to the
			// peak and comes back to rest.
			translateAnimation.setInterpolator(new CycleInterpolator(0.5f));
			translateAnimation.setDuration(1000);
			// Four repeats make five runs, 5000 ms in total; the delayed dismiss at 4000 ms stops
			// it first.
			translateAnimation.setRepeatCount(4);
			tv_content.startAnimation(translateAnimation);

			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						tv_content.clearAnimation();
						popupWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 4000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Static helpers for activities and views: calls on MyActivity's loading indicator wrapped so
 * exceptions are only printed, list scrolling, status bar and screen flags, and TextView text
 * built from colored or clickable spans. Both link methods take '#' marks in the text, drop them
 * from what is shown, and put a clickable span over the characters each pair enclosed. Clicks
 * start activities directly or through AppNavigator. setLevelBadge picks a background and tag
 * image from the level in bands of five, then draws the level as one or two digit images. The only
 * shared state is the constant table of digit drawables.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.blackcard.BlackcardCenterActivity;
import com.qk.qingka.module.profile.ProfileEditActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileViewHelper {

	public static void resetActivity(MyActivity activity) {
		try {
			activity.cancelLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void refreshActivity(MyActivity activity) {
		try {
			activity.hideLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void showAlert(MyActivity activity, String title, String content) {
		try {
			activity.showProgress(title, content, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing for a null list; exceptions are printed, not thrown.
	 */
	public static void scrollListToTop(ListView listView) {
		if (listView != null) {
			try {
				listView.smoothScrollToPosition(0);
				// After the smooth scroll starts, setSelection(0) runs 100 ms later and jumps
				// straight to row 0, so the list ends at the top even if the animation has not got
				// there.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							listView.setSelection(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null preString and follow become empty strings, but colorString must be non-null, since its
	 * length sets the span end. Example: ("Lv ", "12", c, "!") gives "Lv 12!" with color c on
	 * chars 3 to 5.
	 */
	public static SpannableString buildColoredText(String preString, String colorString, int color, String follow) {
		if (preString == null)
			preString = "";
		if (follow == null)
			follow = "";
		SpannableString ss_content = new SpannableString(preString + colorString + follow);
		ss_content.setSpan(new ForegroundColorSpan(color), preString.length(), preString.length() + colorString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss_content;
	}

	public static void setSexBackground(int sex, View iv_sex) {
		iv_sex.setBackgroundResource(sex == 1 ? R.drawable.ic_sex_m : R.drawable.ic_sex_f);
	}

	public static void setSemiTransparentStatusBar(Activity activity) {
		setImmersiveStatusBar(activity, 0x33000000);
	}

	/**
	 * Below API 19 nothing changes. From API 21 the window draws its own status bar background in
	 * color, and the layout flags let content extend under the bar. On API 19 and 20 only the
	 * translucent flag is set and color is unused.
	 */
	public static void setImmersiveStatusBar(Activity activity, int color) {
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	public static void keepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	// Each pair of '#' in content marks the range of one entry in "hyperlinks"
	public static void setHyperlinkText(final Activity activity, TextView tv_content, final String content, String parameter) {
		// An empty parameter, missing "hyperlinks", or any exception while building the spans
		// falls back to showing content unchanged, '#' marks included.
		if (!TextUtils.isEmpty(parameter)) {
			try {
				JSONArray hyperlinks = new JSONObject(parameter).getJSONArray("hyperlinks");
				// The displayed text has every '#' removed, so span offsets must be measured in a
				// copy with the marks already consumed.
				SpannableString ss_content = new SpannableString(content.replace("#", ""));
				String needRemoveStr = new String(content);
				int curLength = 0, nextLength = 0;
				// Each pass removes the next two marks from needRemoveStr, taking the span start
				// before removing the first mark and the end before removing the second. Example:
				// "a#bc#d" gives start 1, then "abc#d" gives end 3, so the span is [1,3) = "bc" in
				// "abcd". The next search starts at the old end. If there are fewer marks than
				// entries, indexOf returns -1 and setSpan throws, which triggers the fallback.
				for (int i = 0, count = hyperlinks.length(); i < count; i++) {
					nextLength = needRemoveStr.indexOf("#", curLength);
					needRemoveStr = needRemoveStr.replaceFirst("#", "");
					curLength = needRemoveStr.indexOf("#", nextLength + 1);
					needRemoveStr = needRemoveStr.replaceFirst("#", "");

					final JSONObject linkInfo = hyperlinks.getJSONObject(i);
					ss_content.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							try {
								// Type 1 and type 5 read a long "value" used as the target id.
								// Types 3, 4 and any other type do nothing on click.
								switch (linkInfo.getInt("type")) {
								case 2:// 跳转到个人设置页
									activity.startActivity(new Intent(activity, ProfileEditActivity.class));
									break;
								case 5:
									AppNavigator.openLiveRoom(activity, linkInfo.getLong("value"));
									break;
								case 1:
									AppNavigator.openProfile(activity, linkInfo.getLong("value"));
									break;
								case 3:
								case 4:
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, nextLength, curLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv_content.setLinkTextColor(0xff507daf);
				tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				// These are set after the movement method so these values are the ones that
				// remain.
				tv_content.setFocusable(false);
				tv_content.setClickable(false);
				tv_content.setLongClickable(false);
				tv_content.setText(ss_content);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tv_content.setText(content);
	}
	/**
	 * Text that is not wrapped in braces is shown as is. JSON text shows "content" with a span
	 * over the first '#' pair. The view is hidden when the text is empty or when parsing or span
	 * setup throws.
	 */
	public static void setJsonLinkText(final Activity activity, TextView tv_content, String content) {
		if (!TextUtils.isEmpty(content)) {
			if (content.startsWith("{") && content.endsWith("}")) {
				try {
					JSONObject json_content = new JSONObject(content);
					String value = json_content.getString("content");
					final int type = json_content.getInt("type");
					SpannableString ss_content = new SpannableString(value.replace("#", ""));
					int nextLength = value.indexOf("#");
					// The minus one accounts for the first mark being gone from the shown text.
					// Example: "a#bc#d" gives start 1 and end 4 - 1 = 3, so "bc" is linked. With
					// no '#' the end is -2, setSpan throws, and the view is hidden.
					int curLength = value.indexOf("#", nextLength + 1) - 1;
					ss_content.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							try {
								switch (type) {
								case 200:
									activity.startActivity(new Intent(activity, BlackcardCenterActivity.class));
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(ds.linkColor);
							ds.setUnderlineText(false);
						}
					}, nextLength, curLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_content.setLinkTextColor(0xff5296d0);
					tv_content.setMovementMethod(LinkMovementMethod.getInstance());
					tv_content.setFocusable(false);
					tv_content.setClickable(false);
					tv_content.setLongClickable(false);
					tv_content.setText(ss_content);
					tv_content.setVisibility(View.VISIBLE);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				tv_content.setText(content);
				tv_content.setVisibility(View.VISIBLE);
				return;
			}
		}
		tv_content.setVisibility(View.GONE);
	}
	/**
	 * Digit images indexed by digit value 0 to 9.
	 */
	private final static int[] levelNumberIcons = new int[] { R.drawable.ic_level_num_0, R.drawable.ic_level_num_1, R.drawable.ic_level_num_2, R.drawable.ic_level_num_3, R.drawable.ic_level_num_4, R.drawable.ic_level_num_5, R.drawable.ic_level_num_6, R.drawable.ic_level_num_7, R.drawable.ic_level_num_8, R.drawable.ic_level_num_9, };
	/**
	 * Levels of 0 or below hide the view. Higher levels are capped at 99, which keeps both digit
	 * indexes in 0 to 9.
	 */
	public static void setLevelBadge(int level, View view) {
		if (level > 0) {
			if (level > 99) {
				level = 99;
			}
			ImageView iv_level_tag = (ImageView) view.findViewById(R.id.iv_level_tag);
			// The band is level / 5, so it runs from 0 to 19. Example: level 37 gives band 7 and
			// shape_level_bg_8, with digits 3 and 7. Bands 13 to 19, which are levels 65 to 99,
			// fall through to default.
			switch (level / 5) {
			case 12:
			case 11:
				view.setBackgroundResource(R.drawable.bg_level_moon);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag_moon);
				break;
			case 10:
			case 9:
				view.setBackgroundResource(R.drawable.bg_level_star);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag_star);
				break;
			case 8:
			case 7:
				view.setBackgroundResource(R.drawable.shape_level_bg_8);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			case 6:
				view.setBackgroundResource(R.drawable.shape_level_bg_7);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			case 5:
				view.setBackgroundResource(R.drawable.shape_level_bg_6);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			case 4:
				view.setBackgroundResource(R.drawable.shape_level_bg_5);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			case 3:
				view.setBackgroundResource(R.drawable.shape_level_bg_4);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			case 2:
				view.setBackgroundResource(R.drawable.shape_level_bg_3);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			case 1:
				view.setBackgroundResource(R.drawable.shape_level_bg_2);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			case 0:
				view.setBackgroundResource(R.drawable.shape_level_bg_1);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag);
				break;
			default:
				view.setBackgroundResource(R.drawable.bg_level_sun);
				iv_level_tag.setImageResource(R.drawable.ic_level_tag_sun);
				break;
			}
			// The tens digit is shown only for two-digit levels; otherwise it is hidden, so a view
			// reused from a higher level does not keep its old digit.
			if (level >= 10) {
				ImageView iv_level_ten = (ImageView) view.findViewById(R.id.iv_level_ten);
				iv_level_ten.setImageResource(levelNumberIcons[level / 10]);
				iv_level_ten.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.iv_level_ten).setVisibility(View.GONE);
			}
			ImageView iv_level_one = (ImageView) view.findViewById(R.id.iv_level_one);
			iv_level_one.setImageResource(levelNumberIcons[level % 10]);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}

/*
 * Turns chat text into a SpannableString in which each tag that matches
 * EmoticonView.emotionPattern and has a known name is drawn as an image. buildSpannable returns
 * null instead of throwing, so callers can show the plain text.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

public class EmoticonSpans {
	public static SpannableString buildSpannable(Context ctx, String str) {
		SpannableString sp = new SpannableString(str);
		try {
			appendSpans(ctx, sp, 0);
		} catch (Exception ex) {
			return null;
		}
		return sp;
	}

	/**
	 * Each call marks one tag, then recurses with from set to that tag's end and stops. The new
	 * matcher rescans from the start and skips matches before from, so the recursion goes one
	 * level deeper per emoticon.
	 */
	private static void appendSpans(Context ctx, SpannableString sp, int from) {
		Matcher matcher = EmoticonView.emotionPattern.matcher(sp);
		while (matcher.find()) {
			String tag = matcher.group();
			if (matcher.start() < from || TextUtils.isEmpty(tag)
					|| tag.length() < 2)
				continue;
			// The label is the tag without its first and last characters.
			Drawable drawable = getEmoticonDrawable(ctx,
					tag.substring(1, tag.length() - 1));
			if (drawable == null)
				continue;
			ImageSpan span = new ImageSpan(drawable);
			int end = matcher.start() + tag.length();
			sp.setSpan(span, matcher.start(), end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < sp.length())
				appendSpans(ctx, sp, end);
			break;
		}
	}

	public static Drawable getEmoticonDrawable(Context ctx, String label) {
		if (TextUtils.isEmpty(label)) {
			return null;
		} else {
			// A case-insensitive linear search; emoticonNames and emoticonIcons are read at the
			// same index.
			for (int i = 0; i < EmoticonView.emoticonIcons.length; i++) {
				if (label.equalsIgnoreCase(EmoticonView.emoticonNames[i])) {
					Drawable drawable = ctx.getResources().getDrawable(
							EmoticonView.emoticonIcons[i]);
					// Bounds must be set or the ImageSpan draws at zero size; the intrinsic size
					// keeps the resource's own dimensions.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					return drawable;
				}
			}
		}
		return null;
	}

}

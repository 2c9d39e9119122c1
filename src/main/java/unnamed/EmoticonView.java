/*
 * Builds a paged emoticon picker inside a ViewPager, with a row of indicator dots, both found in
 * an activity's or a dialog's layout. After construction, setupPager must be called to attach the
 * adapter. Each page is a seven-column GridView that an EmoticonAdapter fills with up to 20 items.
 * Grid clicks come back to onItemClick, which passes the chosen item to the listener. Index
 * lookups map codes to icon resources and names.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 表情View
 * 
 */
public class EmoticonView implements AdapterView.OnItemClickListener {

	private Context context = null;
	private Resources resources = null;
	private ViewPager viewPager;
	private EmoticonPagerAdapter pagerAdapter;
	private OnEmoticonClickListener listener;

	private LinearLayout dotLayout;

	/**
	 * Finds the pager and dot row in the activity's own content, so that layout must contain both
	 * ids.
	 */
	public EmoticonView(Activity activity, OnEmoticonClickListener listener) {
		this.context = activity;
		this.resources = context.getResources();

		viewPager = (ViewPager) activity.findViewById(R.id.viewpager_emotion);
		dotLayout = (LinearLayout) activity.findViewById(R.id.v_emotion_dot);
		this.listener = listener;

	}

	/**
	 * Same as above, but the views are looked up in the dialog's content.
	 */
	public EmoticonView(Activity activity, Dialog dialog,
			OnEmoticonClickListener listener) {
		this.context = activity;
		this.resources = context.getResources();

		viewPager = (ViewPager) dialog.findViewById(R.id.viewpager_emotion);
		dotLayout = (LinearLayout) dialog.findViewById(R.id.v_emotion_dot);
		this.listener = listener;
	}

	/**
	 * An out-of-range code yields 0 instead of throwing.
	 */
	public int getEmoticonIcon(int code) {
		if (code < 0 || code >= emoticonIcons.length)
			return 0;
		return emoticonIcons[code];
	}

	/**
	 * Registering the adapter as the page-change listener keeps the dots in step with swipes. The
	 * adapter's constructor has already drawn the dots with page 0 highlighted.
	 */
	public void setupPager() {
		pagerAdapter = new EmoticonPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pagerAdapter);
		viewPager.setCurrentItem(0);
	}

	public static final Pattern emotionPattern = Pattern.compile("",
			Pattern.CASE_INSENSITIVE);

	public static final String[] emoticonNames = { "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "",
			"", "", "\u4eb2\u4eb2", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "",
			"", "", "", "", "", "", "" };

	public static final int[] emoticonIcons = {};

	/**
	 * The bound check uses the icon array's length, so a name is returned only for an index that
	 * also has an icon.
	 */
	public String getEmoticonName(int index) {
		if (index < 0 || index >= emoticonIcons.length)
			return "";
		return emoticonNames[index];
	}

	public interface OnEmoticonClickListener {
		void onEmoticonClick(EmoticonItem btn);
	}

	class EmoticonPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		/**
		 * This is the EmoticonView itself, so grid clicks reach its onItemClick.
		 */
		private AdapterView.OnItemClickListener itemClickListener;
		private List<ImageView> dots = new ArrayList<ImageView>();
		private LayoutInflater inflater;

		public EmoticonPagerAdapter(
				AdapterView.OnItemClickListener listener) {
			this.itemClickListener = listener;
			inflater = LayoutInflater.from(context);

			updateDots(0);
		}

		/**
		 * Adds dots until there is one per page; it never removes any, and extras are hidden. Each
		 * pass resets every visible dot to the normal image, then marks the selected one. A 5dp
		 * value serves as both the dot size and its side margin.
		 */
		private void updateDots(int position) {
			int spaceDP = 5;
			int spacePX = ScreenInfo.dpToPx(spaceDP);
			int sizePX = spacePX;

			while (dots.size() < getCount()) {
				ImageView dot = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						sizePX, sizePX);
				params.setMargins(spacePX, 0, spacePX, 0);
				dot.setLayoutParams(params);
				dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				dots.add(dot);
				dotLayout.addView(dot);
			}

			for (int i = 0; i < dots.size(); i++) {

				ImageView dot = dots.get(i);

				if (i < getCount()) {
					dot.setVisibility(View.VISIBLE);
					dot.setImageResource(R.drawable.shape_emoticon_dot_n);
				} else {
					dot.setVisibility(View.GONE);
				}

				if (i == position) {
					dot.setImageResource(R.drawable.shape_emoticon_dot_s);
				}

			}

		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without a parent and added to the container by hand; instantiateItem
			// returns the grid as the page key.
			GridView gv = (GridView) inflater.inflate(
					R.layout.item_chat_emoticon, null);
			gv.setNumColumns(7);
			// The page index and the page size of 20 tell the adapter which slice to show. That
			// size must match the 20 used in getCount.
			gv.setAdapter(new EmoticonAdapter(context, EmoticonView.this,
					position, 20));
			gv.setOnItemClickListener(itemClickListener);
			view.addView(gv);
			return gv;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is its GridView, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			// Rounds up. For example, 45 icons give 2 full pages plus a remainder of 5, so there
			// are 3 pages.
			int count = emoticonIcons.length / 20;
			if (emoticonIcons.length % 20 > 0)
				count++;
			return count;
		}

		// Called when the selected page changes; highlights the matching dot
		@Override
		public void onPageSelected(int position) {
			updateDots(position);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Null items are ignored, and so are clicks made while no listener is set.
		EmoticonItem item = (EmoticonItem) parent.getItemAtPosition(position);
		if (item != null && listener != null) {
			listener.onEmoticonClick(item);
		}

	}
}

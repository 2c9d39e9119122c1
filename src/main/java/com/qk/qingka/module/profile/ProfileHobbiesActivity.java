/*
 * Edits a list of up to six hobbies using three groups of tag views: six selected slots, up to six
 * hot tags loaded in the background, and a nine-slot page of recommended tags from interestTags.
 * selectedHobbies is the single source of truth. onClickTag updates it and keeps the selected
 * slots, the hot tags and the current page in step with each other. cleanup pages through the
 * recommendations, and onClickChange triggers it after a short spin. On back, the page returns the
 * hobbies joined by spaces as the "hobbies" extra.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProfileManager;
import unnamed.ProfileTagConstants;
import unnamed.TimedExecutor;

/**
 * 选择个人兴趣爱好的页面
 */
public class ProfileHobbiesActivity extends MyActivity {

	/**
	 * Hobby names in selection order, at most six. Slot i of selectedTextViews shows entry i, and
	 * slots from size onward are disabled.
	 */
	private List<String> selectedHobbies;
	private List<TextView> selectedTextViews;
	private List<View> selectedMarks;
	private View selectedLineTop;
	private View selectedLineBottom;
	private List<TextView> hobbyViews;
	/**
	 * pageStart and pageEnd bound the half-open range of interestTags shown in hobbyViews. pageEnd
	 * is 0 before the first page is shown.
	 */
	private int pageStart;
	private int pageEnd;
	private View changeButton;
	private RotateAnimation rotateAnimation;
	private View hotContainer;
	private List<TextView> hotViews;
	/**
	 * Stays null until the hot-tag load finishes, so the sync loops in onClickTag skip hot views
	 * until then. Only the first six entries have views.
	 */
	private List<String> hotTags;

	
	/**
	 * 显示下一页推荐标签（到末尾后从头开始）
	 */
	private void cleanup() {
		// Starts from the beginning on the first call and after the last page. For example, with
		// 20 tags the pages are [0,9), [9,18), [18,20), and then [0,9) again.
		if (pageEnd == 0 || pageEnd == ProfileTagConstants.interestTags.length) {
			pageStart = 0;
			pageEnd = 9;
		} else {
			pageStart = pageEnd;
			pageEnd = pageStart + 9;
			pageEnd = pageEnd < ProfileTagConstants.interestTags.length
					? pageEnd : ProfileTagConstants.interestTags.length;
		}
		for (int i = pageStart; i < pageEnd; i++) {
			String tag = ProfileTagConstants.interestTags[i];
			// pageStart is always a multiple of 9, so i % 9 is the slot position on the page. For
			// example, tag 10 goes to slot 1.
			TextView textView = hobbyViews.get(i % 9);
			textView.setText(tag);
			// Marking tags from selectedHobbies means a tag picked through the hot list shows as
			// selected when its page appears later.
			textView.setSelected(selectedHobbies.contains(tag));
			textView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
		}
		// Slots past the last tag on a short page are hidden and disabled. For example, page
		// [18,20) leaves slots 2 to 8 empty.
		int last = pageEnd - pageStart;
		for (int i = last; i < 9; i++) {
			TextView textView = hobbyViews.get(i);
			textView.setVisibility(View.INVISIBLE);
			textView.setEnabled(false);
		}
	}
	
	/**
	 * 0:已选择；1:热门标签；2:推荐标签
	 * @param type
	 * @param index
	 */
	private synchronized void onClickTag(int type, int index) {
		TextView textView, textView1;
		String tag;
		switch (type) {
		case 0:
			tag = selectedHobbies.get(index);
			// The later names shift left one slot, and the slot at the new size is freed. For
			// example, removing slot 0 from [a,b,c] leaves b and c in slots 0 and 1 and disables
			// slot 2.
			selectedHobbies.remove(index);
			int size = selectedHobbies.size();
			for (int i = index; i < size; i++) {
				selectedTextViews.get(i).setText(selectedHobbies.get(i));
			}
			selectedTextViews.get(size).setEnabled(false);
			selectedMarks.get(size).setVisibility(View.INVISIBLE);
			// The removed tag is also cleared in the hot list and on the current page, whichever
			// group it was picked from.
			if (hotTags != null) {
				size = hotTags.size();
				size = size < 6 ? size : 6;
				for (int i = 0; i < size; i++) {
					if (tag.equals(hotTags.get(i))) {
						hotViews.get(i).setSelected(false);
						break;
					}
				}
			}
			for (int i = pageStart; i < pageEnd; i++) {
				if (tag.equals(ProfileTagConstants.interestTags[i])) {
					textView = hobbyViews.get(i % 9);
					textView.setSelected(false);
					break;
				}
			}
			break;
		case 1:
			textView = hotViews.get(index);
			tag = textView.getText().toString();
			// A selected hot tag is removed by name. All slots are rewritten, and the freed slot
			// at the new size is disabled.
			if (textView.isSelected()) {
				textView.setSelected(false);
				if (selectedHobbies.contains(tag)) {
					selectedHobbies.remove(tag);
				}
				size = selectedHobbies.size();
				for (int i = 0; i < size; i++) {
					selectedTextViews.get(i).setText(selectedHobbies.get(i));
				}
				selectedTextViews.get(size).setEnabled(false);
				selectedMarks.get(size).setVisibility(View.INVISIBLE);
				// Only the current page is cleared here. Other pages pick up the change the next
				// time cleanup marks them.
				for (int i = pageStart; i < pageEnd; i++) {
					if (tag.equals(ProfileTagConstants.interestTags[i])) {
						textView = hobbyViews.get(i % 9);
						textView.setSelected(false);
						break;
					}
				}
			} else {
				// New picks are ignored once six hobbies are chosen. Otherwise the tag fills the
				// first free slot, which is the current size.
				if (selectedHobbies.size() < 6) {
					textView.setSelected(true);
					size = selectedHobbies.size();
					selectedTextViews.get(size).setText(tag);
					selectedTextViews.get(size).setEnabled(true);
					selectedMarks.get(size).setVisibility(View.VISIBLE);
					selectedHobbies.add(tag);
					for (int i = pageStart; i < pageEnd; i++) {
						if (tag.equals(ProfileTagConstants.interestTags[i])) {
							textView1 = hobbyViews.get(i % 9);
							textView1.setSelected(true);
							break;
						}
					}
				}
			}
			break;
		case 2:
			textView = hobbyViews.get(index);
			tag = textView.getText().toString();
			if (textView.isSelected()) {
				textView.setSelected(false);
				if (selectedHobbies.contains(tag)) {
					selectedHobbies.remove(tag);
				}
				size = selectedHobbies.size();
				for (int i = 0; i < size; i++) {
					selectedTextViews.get(i).setText(selectedHobbies.get(i));
				}
				selectedTextViews.get(size).setEnabled(false);
				selectedMarks.get(size).setVisibility(View.INVISIBLE);
				// A recommended tag may also be in the hot list, so its hot view is cleared, or
				// set in the branch below.
				if (hotTags != null) {
					size = hotTags.size();
					size = size < 6 ? size : 6;
					for (int i = 0; i < size; i++) {
						if (tag.equals(hotTags.get(i))) {
							hotViews.get(i).setSelected(false);
							break;
						}
					}
				}
			} else {
				if (selectedHobbies.size() < 6) {
					textView.setSelected(true);
					size = selectedHobbies.size();
					selectedTextViews.get(size).setText(tag);
					selectedTextViews.get(size).setEnabled(true);
					selectedMarks.get(size).setVisibility(View.VISIBLE);
					selectedHobbies.add(tag);
					if (hotTags != null) {
						size = hotTags.size();
						size = size < 6 ? size : 6;
						for (int i = 0; i < size; i++) {
							if (tag.equals(hotTags.get(i))) {
								textView1 = hotViews.get(i);
								textView1.setSelected(true);
								break;
							}
						}
					}
				}
			}
			break;
		}
		// The top line shows when anything is selected, and the bottom line shows once four or
		// more are selected.
		selectedLineTop.setVisibility(selectedHobbies.size() == 0 ? View.GONE : View.VISIBLE);
		selectedLineBottom.setVisibility(selectedHobbies.size() >= 4 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onBack(boolean clicked) {
		// Nothing happens until initViews has created the slots, so early back presses neither
		// return a result nor close the page.
		if (selectedTextViews != null) {
			boolean init = true;
			StringBuffer buffer = new StringBuffer();
			for (String name : selectedHobbies) {
				// Empty names are skipped, so the result has no doubled spaces.
				if (!TextUtils.isEmpty(name)) {
					if (init) {
						init = false;
						buffer.append(name);
					} else {
						buffer.append(" " + name);
					}
				}
			}
			Intent intent = new Intent();
			intent.putExtra("hobbies", buffer.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void initViews() {
		showTitleOnly("兴趣爱好");
		
		selectedLineTop = findViewById(R.id.v_selected_line_1);
		selectedLineTop.setVisibility(View.GONE);
		selectedLineBottom = findViewById(R.id.v_selected_line_2);
		selectedLineBottom.setVisibility(View.GONE);
		
		selectedMarks = new ArrayList<View>();
		selectedMarks.add(findViewById(R.id.v_selected_1));
		selectedMarks.add(findViewById(R.id.v_selected_2));
		selectedMarks.add(findViewById(R.id.v_selected_3));
		selectedMarks.add(findViewById(R.id.v_selected_4));
		selectedMarks.add(findViewById(R.id.v_selected_5));
		selectedMarks.add(findViewById(R.id.v_selected_6));

		selectedTextViews = new ArrayList<TextView>();
		selectedTextViews.add((TextView) findViewById(R.id.tv_selected_1));
		selectedTextViews.add((TextView) findViewById(R.id.tv_selected_2));
		selectedTextViews.add((TextView) findViewById(R.id.tv_selected_3));
		selectedTextViews.add((TextView) findViewById(R.id.tv_selected_4));
		selectedTextViews.add((TextView) findViewById(R.id.tv_selected_5));
		selectedTextViews.add((TextView) findViewById(R.id.tv_selected_6));
		for (int i = 0; i < 6; i++) {
			selectedMarks.get(i).setVisibility(View.INVISIBLE);
			selectedTextViews.get(i).setEnabled(false);
			final int index = i;
			selectedTextViews.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickTag(0, index);
				}
			});
		}
		
		hotContainer = findViewById(R.id.v_hot);
		hotContainer.setVisibility(View.GONE);
		
		hotViews = new ArrayList<TextView>();
		hotViews.add((TextView) findViewById(R.id.tv_hot_1));
		hotViews.add((TextView) findViewById(R.id.tv_hot_2));
		hotViews.add((TextView) findViewById(R.id.tv_hot_3));
		hotViews.add((TextView) findViewById(R.id.tv_hot_4));
		hotViews.add((TextView) findViewById(R.id.tv_hot_5));
		hotViews.add((TextView) findViewById(R.id.tv_hot_6));
		for (int i = 0; i < 6; i++) {
			final int index = i;
			hotViews.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickTag(1, index);
				}
			});
		}
		
		hobbyViews = new ArrayList<TextView>();
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_1));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_2));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_3));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_4));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_5));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_6));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_7));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_8));
		hobbyViews.add((TextView) findViewById(R.id.tv_hobby_9));
		for (int i = 0; i < 9; i++) {
			final int index = i;
			hobbyViews.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickTag(2, index);
				}
			});
		}
		
		changeButton = findViewById(R.id.v_change);
	}

	@Override
	protected void initData() {
		// Expects at most six entries, one per slot. The bottom line rule of more than three
		// matches the four-or-more rule in onClickTag.
		selectedHobbies = ProfileEditActivity.profileData.getHobbyList();
		int size = selectedHobbies.size();
		for (int i = 0; i < size; i++) {
			selectedTextViews.get(i).setText(selectedHobbies.get(i));
			selectedTextViews.get(i).setEnabled(true);
			selectedMarks.get(i).setVisibility(View.VISIBLE);
		}
		if (size > 0) {
			selectedLineTop.setVisibility(View.VISIBLE);
			if (size > 3) {
				selectedLineBottom.setVisibility(View.VISIBLE);
			}
		}
		
		TimedExecutor.executeTimed(new Runnable() {
			
			@Override
			public void run() {
				// The load runs as a TimedExecutor task, and view changes are posted with
				// runOnUiThread. hotTags is assigned only after the views are filled, so clicks
				// can sync with hot views only once they are shown.
				if (ProfileManager.getInstance().loadHotHobbies()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int size = ProfileManager.getInstance().cachedNames.size();
							size = size < 6 ? size : 6;
							TextView textView;
							String name;
							for (int i = 0; i < size; i++) {
								name = ProfileManager.getInstance().cachedNames.get(i);
								textView = hotViews.get(i);
								textView.setText(name);
								textView.setSelected(selectedHobbies.contains(name));
								textView.setEnabled(true);
								textView.setVisibility(View.VISIBLE);
							}
							for (int i = size; i < 6; i++) {
								textView = hotViews.get(i);
								textView.setVisibility(View.INVISIBLE);
								textView.setEnabled(false);
							}
							hotContainer.setVisibility(View.VISIBLE);
							hotTags = ProfileManager.getInstance().cachedNames;
						}
					});
				}
			}
		});

		// Shows the first recommendation page right away without waiting for the hot-tag load.
		cleanup();
	}
	
	public void onClickChange(View view) {
		// The animation is created once and reused. Its 180-degree, 200 ms spin around the
		// button's center calls cleanup when it ends, so the page changes after the spin.
		if (rotateAnimation == null) {
			rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(200);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					cleanup();
				}
			});
		}
		changeButton.startAnimation(rotateAnimation);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_hobbies);
	}
}

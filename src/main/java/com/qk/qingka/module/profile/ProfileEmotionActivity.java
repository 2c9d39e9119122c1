/*
 * Lets the user pick up to three emotion tags from tagPhrases and keeps the picked tags first in
 * the container, in the order they were picked. initData replays the saved tag ids from
 * ProfileEditActivity.profileData through toggleTag. On back, the page returns the picked phrases
 * joined by spaces as the "tags" extra.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProfileTagConstants;
import unnamed.ToastUtils;

/**
 * 选择个人情感标签的页面
 */
public class ProfileEmotionActivity extends MyActivity {

	/**
	 * One inflated row per tagPhrases entry, indexed by tag id, so a row can be found after its
	 * screen position changes.
	 */
	private List<View> tagViews;
	private List<View> tagSelectViews;
	private LinearLayout tagContainer;
	/**
	 * Picked tag ids in pick order. Their rows occupy the first positions of tagContainer in the
	 * same order.
	 */
	private ArrayList<Integer> selectedTags;

	
	/**
	 * 选择或反选标签
	 * @param tag
	 */
	private void toggleTag(int tag) {
		if (selectedTags.contains(tag)) {
			tagSelectViews.get(tag).setVisibility(View.GONE);
			// The Integer cast makes this remove by value rather than by position.
			selectedTags.remove((Integer) tag);
			View view = tagViews.get(tag);
			tagContainer.removeView(view);
			// After removal, selectedTags.size() is the first slot after the rows still picked.
			// For example, with [4,7,2], deselecting 4 leaves [7,2] and moves row 4 to position 2.
			tagContainer.addView(view, selectedTags.size());
		} else {
			if (selectedTags.size() >= 3) {
				ToastUtils.show("最多只能添加3个情感标签");
			} else {
				try {
					tagSelectViews.get(tag).setVisibility(View.VISIBLE);
					View view = tagViews.get(tag);
					tagContainer.removeView(view);
					// The row is inserted before the id is added, so it lands at the end of the
					// picked block. If a lookup throws, the list is left unchanged.
					tagContainer.addView(view, selectedTags.size());
					selectedTags.add(tag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onBack(boolean clicked) {
		StringBuffer buffer = new StringBuffer();
		int size = selectedTags.size();
		for (int i = 0; i < size; i++) {
			int tag = selectedTags.get(i);
			// Phrases are joined by single spaces in pick order, and no picks gives an empty
			// string.
			buffer.append(i == 0 ? ProfileTagConstants.tagPhrases[tag] : " " + ProfileTagConstants.tagPhrases[tag]);
		}
		Intent intent = new Intent();
		intent.putExtra("tags", buffer.toString());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void initViews() {
		showTitleOnly("情感标签");
		
		tagContainer = (LinearLayout) findViewById(R.id.v_emotion);
		tagViews = new ArrayList<View>();
		tagSelectViews = new ArrayList<View>();
		View view;
		for (int i = 0; i < ProfileTagConstants.tagPhrases.length; i++) {
			view = View.inflate(activity, R.layout.item_emotion, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_emotion);
			textView.setText(ProfileTagConstants.tagPhrases[i]);
			textView.setBackgroundColor(ProfileTagConstants.tagColors[i]);
			final int tag = i;
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleTag(tag);
				}
			});
			tagSelectViews.add(view.findViewById(R.id.v_select));
			tagViews.add(view);
			tagContainer.addView(view);
		}
	}

	@Override
	protected void initData() {
		// The list must exist before toggleTag runs below.
		selectedTags = new ArrayList<Integer>();
		List<Integer> existed = ProfileEditActivity.profileData.getTagIds();
		if (existed != null) {
			for (Integer value : existed) {
				// Replaying through toggleTag moves saved tags to the front and applies the
				// three-tag limit. An id that appears twice is toggled back off.
				toggleTag(value);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_emotion);
	}
}

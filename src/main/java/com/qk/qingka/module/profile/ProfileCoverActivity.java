/*
 * Lists every cover background as a tappable row, marks the one in use, and opens
 * ProfileCoverShowActivity to preview and save a tapped cover. itemHeight is computed in
 * onInitViews and read in initViews, and coverSelectViews is filled in initViews before initData
 * and selectCover read it, so those steps must run in that order. When the preview page reports
 * success, this page returns the chosen cover index and the tms value from the preview to its own
 * caller and closes.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.blackcard.BlackcardCenterActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BlackCardPromptDialog;
import unnamed.ProfileTagConstants;
import unnamed.ScreenInfo;
import unnamed.UserSession;

/**
 * 设置个人资料封面或查看封面列表的页面
 */
public class ProfileCoverActivity extends MyActivity {

	/**
	 * Pixel height for each cover image, set in onInitViews to a 200:680 height-to-width ratio of
	 * the screen width less 20dp.
	 */
	private int itemHeight;
	private List<View> coverSelectViews;
	/**
	 * Index shared by coverSelectViews and coverBackgrounds whose selection marker is shown; it is
	 * also the cover_id returned to the caller.
	 */
	private int selectedCover;
	
	/**
	 * 选择个人资料背景图片
	 * @param cover
	 */
	private void selectCover(int cover) {
		// 第10个封面仅限黑卡会员
		if (cover == 10
				&& UserSession.getProfile().blackcardState != 1) {
			// Cover 10 is kept for black card members (blackcardState 1). Other users get a prompt
			// that can open the black card center, and the method returns before anything changes.
			new BlackCardPromptDialog(activity, true, "此封面仅可黑卡会员使用哦~", "查看黑卡特权", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openActivity(BlackcardCenterActivity.class);
				}
			},true).show();
			return;
		}

		// The old marker is hidden before the new one is shown, so only one stays visible.
		// selectedCover is updated before the preview opens because onActivityResult sends that
		// value back.
		coverSelectViews.get(selectedCover).setVisibility(View.GONE);
		coverSelectViews.get(cover).setVisibility(View.VISIBLE);
		selectedCover = cover;
		Intent intent = new Intent(activity, ProfileCoverShowActivity.class);
		intent.putExtra("cover_id", selectedCover);
		// Request code 1 is the only code onActivityResult handles.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void initViews() {
		showTitleOnly("更换封面");
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.v_cover);
		View view, imageView;
		coverSelectViews = new ArrayList<View>();
		
		for (int i = 0; i < ProfileTagConstants.coverBackgrounds.length; i++) {
			view = View.inflate(activity, R.layout.item_cover, null);
			imageView = view.findViewById(R.id.iv_cover);
			((ImageView) imageView).setImageResource(ProfileTagConstants.coverBackgrounds[i]);
			final int coverId = i;
			imageView.getLayoutParams().height = itemHeight;
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectCover(coverId);
				}
			});
			coverSelectViews.add(view.findViewById(R.id.v_select));
			// Cover 10 is placed at the top of the layout but keeps index 10 in coverSelectViews
			// and in its click handler, so its screen position and cover index differ.
			if (i == 10) {
				layout.addView(view, 0);
			} else {
				layout.addView(view);
			}
		}
	}

	@Override
	protected void initData() {
		// A stored cover index past the end of coverBackgrounds falls back to 0. For example, with
		// 11 backgrounds a stored 12 shows cover 0 as selected.
		selectedCover = UserSession.getProfile().cover < ProfileTagConstants.coverBackgrounds.length
				? UserSession.getProfile().cover : 0;
		coverSelectViews.get(selectedCover).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			Intent intent = new Intent();
			// tms comes from ProfileCoverShowActivity's result and defaults to 0 if it is missing.
			intent.putExtra("tms", data.getLongExtra("tms", 0));
			intent.putExtra("cover_id", selectedCover);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_cover);
	}

	@Override
	protected void onInitViews() {
		// Multiplying before dividing keeps integer precision. For example, a 1080px screen where
		// 20dp is 60px gives (1080-60)*200/680 = 300px.
		itemHeight = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(20)) * 200 / 680;
	}
}

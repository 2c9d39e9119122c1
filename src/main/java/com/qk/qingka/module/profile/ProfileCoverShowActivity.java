/*
 * Shows one cover at full size and, on submit, saves its index to the profile through
 * ProfileManager, then returns the resulting tms to the caller. checkIntent reads coverId before
 * initViews uses it to set the title and image.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import org.json.JSONObject;

import unnamed.ProfileManager;
import unnamed.ProfileTagConstants;
import unnamed.ScreenInfo;
import unnamed.TimedExecutor;

/**
 * 查看大图并设置背景图片的页面
 */
public class ProfileCoverShowActivity extends MyActivity {

	private int coverId;
	
	@Override
	protected boolean checkIntent(Intent intent) {
		// A missing extra defaults to cover 0, which must be a valid index into coverBackgrounds.
		coverId = intent.getIntExtra("cover_id", 0);
		return true;
	}

	@Override
	protected void initViews() {
		// The two ints are added before string concatenation, so coverId 2 with 12 covers gives
		// the title "3/12".
		showTitleOnly(coverId + 1 + "/" + ProfileTagConstants.coverBackgrounds.length);
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_cover);
		imageView.setImageResource(ProfileTagConstants.coverBackgrounds[coverId]);
	}

	public void onClickCancel(View view) {
		finish();
	}
	
	public void onClickSubmit(View view) {
		// The loading message stays up until hideLoading runs at the end of the task, on success
		// and on failure alike.
		showLoadingMessage("正在更改，请稍候...");
		TimedExecutor.executeTimed(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("cover", coverId);
					// Only a positive tms counts as success and closes the page with a result. A
					// zero or negative value, or an exception, leaves the page open and only
					// dismisses the loading message.
					long tms = ProfileManager.getInstance().updateProfile(json);
					if (tms > 0) {
						Intent intent = new Intent();
						intent.putExtra("tms", tms);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoading();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_cover_show);
	}

	@Override
	protected void onInitViews() {
		ScreenInfo.scaleLayoutByWidth(findViewById(R.id.v_cover).getLayoutParams(), 0, 400);
	}
}

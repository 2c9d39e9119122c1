/*
 * Offers five fixed relationship states, shows a marker on exactly one, and returns the chosen
 * index as the "state" extra when the user goes back. initViews wires the rows and hides every
 * marker. initData then marks the state stored in ProfileEditActivity.profileData.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ProfileTagConstants;

/**
 * 选择情感状态的页面
 */
public class ProfileEmotionStateActivity extends MyActivity {

	/**
	 * The five markers, in the same order as relationshipStatuses and the five rows.
	 */
	private View[] stateSelectViews;
	/**
	 * Index 0 to 4 of the state whose marker is visible.
	 */
	private int selectedState;
	
	/**
	 * 选择情感状态类型
	 * @param state
	 */
	private void selectState(int state) {
		// The previous marker is hidden before the new one is shown. When state equals
		// selectedState, as in initData, the marker is hidden and then shown again, so it stays
		// visible.
		stateSelectViews[this.selectedState].setVisibility(View.GONE);
		stateSelectViews[state].setVisibility(View.VISIBLE);
		this.selectedState = state;
	}
	
	@Override
	public void onBack(boolean clicked) {
		Intent intent = new Intent();
		// Returned on every back action, even if the user changed nothing.
		intent.putExtra("state", selectedState);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void initViews() {
		showTitleOnly("情感状态");
		
		TextView[] tvs = {
				(TextView) findViewById(R.id.tv_state_1),
				(TextView) findViewById(R.id.tv_state_2),
				(TextView) findViewById(R.id.tv_state_3),
				(TextView) findViewById(R.id.tv_state_4),
				(TextView) findViewById(R.id.tv_state_5)
		};
		stateSelectViews = new View[] {
				findViewById(R.id.v_select_1),
				findViewById(R.id.v_select_2),
				findViewById(R.id.v_select_3),
				findViewById(R.id.v_select_4),
				findViewById(R.id.v_select_5)
		};
		RelativeLayout[] rls = {
				(RelativeLayout) findViewById(R.id.v_state_1),
				(RelativeLayout) findViewById(R.id.v_state_2),
				(RelativeLayout) findViewById(R.id.v_state_3),
				(RelativeLayout) findViewById(R.id.v_state_4),
				(RelativeLayout) findViewById(R.id.v_state_5)
		};
		// Row i shows relationshipStatuses[i]. All markers start hidden so initData can show only
		// the stored one.
		for (int i = 0; i < 5; i++) {
			tvs[i].setText(ProfileTagConstants.relationshipStatuses[i]);
			stateSelectViews[i].setVisibility(View.GONE);
			final int state = i;
			rls[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectState(state);
				}
			});
		}
	}

	@Override
	protected void initData() {
		// emoState must be between 0 and 4 because it indexes stateSelectViews directly.
		selectedState = ProfileEditActivity.profileData.emoState;
		selectState(selectedState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_emotion_state);
	}
}

/*
 * Displays the bound phone number passed in the "number" extra and offers a way to the change
 * screen.
 */
package com.qk.qingka.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

public class SettingBindMobile extends MyActivity {

	private TextView mobileText;

	private String mobileNumber;

	@Override
	protected void initViews() {
		showTitleOnly("绑定手机号");
		mobileText = (TextView) findViewById(R.id.tv_bindmobile);
		mobileNumber = getIntent().getStringExtra("number");
		mobileText.setText("绑定手机号：" + mobileNumber);
	}

	public void onClickChangeMobile(View v) {
		Intent intent = new Intent(activity, SettingBindMobileChange.class);
		// Type 2 makes the next screen ask for the original password. Finishing here drops this
		// now-stale view from the back stack.
		intent.putExtra("type", 2);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_setting_bind_mobile);
	}
}

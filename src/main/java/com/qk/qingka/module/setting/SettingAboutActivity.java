/*
 * Shows the app version on the about screen, opens four rule and legal documents in an in-app web
 * page, and hides a diagnostic toast behind the logo. Each document handler builds its address
 * from a relative path with ServerApi.buildDocUrl and passes it to WebLauncher with a fixed title.
 * The logo handler keeps a tap count and an unlock flag across clicks, measured against startTime.
 */
package com.qk.qingka.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.DeviceInfo;
import unnamed.ServerApi;
import unnamed.ToastUtils;
import unnamed.UpdateManager;
import unnamed.WebLauncher;

public class SettingAboutActivity extends MyActivity {

	/**
	 * Set when the activity object is created, not at the first tap, so the three-second window
	 * for the logo counts from when the screen was built.
	 */
	private long startTime = System.currentTimeMillis();// 点击之前的时间

	@Override
	protected void initViews() {
		showTitleOnly("关于");

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("V" + DeviceInfo.versionName);
	}

	/**
	 * 用户协议
	 */
	public void onClickAgreement(View view) {
		WebLauncher.getInstance().openWebWithTitle(activity, //
				ServerApi.buildDocUrl("wap/agreement/user.htm"), "用户协议");
	}

	/**
	 * 主播违规管理规则
	 */
	public void onClickAnchorRule(View view) {
		WebLauncher.getInstance().openWebWithTitle(activity, //
				ServerApi.buildDocUrl("wap/live/anchor_rule.htm"), "主播违规管理规则");
	}

	/**
	 * 文明公约
	 */
	public void onClickConvention(View view) {
		WebLauncher.getInstance().openWebWithTitle(activity, //
				ServerApi.buildDocUrl("wap/live/convention.htm"), "文明公约");
	}

	/**
	 * 版权说明
	 */
	public void onClickCopyright(View view) {
		WebLauncher.getInstance().openWebWithTitle(activity, //
				ServerApi.buildDocUrl("wap/agreement/copyright.htm"), "版权说明");
	}

	private int snailClickCount;
	private boolean snailUnlocked;

	/**
	 * 点击蜗牛Logo event
	 */
	public void onClickSnail(View view) {
		snailClickCount++;
		// Only the tenth tap is checked. If it lands within 3000 ms of startTime, the flag is set
		// for good. Later taps never check again, so a slow tenth tap leaves the toast locked
		// until the screen is recreated.
		if (snailClickCount == 10) {
			if (System.currentTimeMillis() - startTime < 3000) {
				snailUnlocked = true;
			}
		}

		// Fires on the unlocking tap and on each tap after it.
		if (snailUnlocked) {
			String info = DeviceInfo.versionCode + " " + DeviceInfo.versionName + " " + UpdateManager.getChannel();
			ToastUtils.show(info);
		}
	}

	/**
	 * 用户违规管理规则
	 */
	public void onClickUserRule(View view) {
		WebLauncher.getInstance().openWebWithTitle(activity, //
				ServerApi.buildDocUrl("wap/user/rule.htm"), "用户违规管理规则");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_setting_about);
	}
}

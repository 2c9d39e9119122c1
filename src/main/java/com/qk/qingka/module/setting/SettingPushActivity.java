/*
 * Edits push preferences: a master push switch stored through MessageSettings, three per-category
 * switches read and written through SettingManager, and a do-not-disturb window set by two seek
 * bars. The seek bars write startHour and durationHours, which cleanup formats into labels. The
 * window is saved in onBack, and only when either value differs from what MessageSettings holds.
 * Category switches are flipped on a background task and redrawn on the UI thread after a
 * successful write.
 */
package com.qk.qingka.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.SettingManager;
import unnamed.MessageSettings;
import unnamed.ToastUtils;
import unnamed.TimedExecutor;

public class SettingPushActivity extends MyActivity implements OnSeekBarChangeListener {
	/**
	 * Start hour ranges from 0 to 23 and duration from 0 to 24 hours, matching the seek bar maxima
	 * set in initViews.
	 */
	private int     startHour, durationHours;
	private View    pushSwitch, fansPushSwitch, commentPushSwitch, circlePushSwitch;
	private TextView  timeText;
	private TextView  startText;
	private TextView  durationText;
	private SeekBar startSeekBar;
	private SeekBar durationSeekBar;
	private SettingManager accountManager = SettingManager.getInstance();

	private void setPushSwitch(final View v, final int type) {
		showLoadingMessage("正在提交设置...");
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				// Reads the current state at click time and writes the opposite, so the view's
				// drawn state is never consulted. The loading dialog is hidden whether or not the
				// write succeeded.
				boolean isOn = !accountManager.isSwitchOn(type);
				boolean success = accountManager.setSwitch(type, isOn);
				if (success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							v.setBackgroundResource(isOn ? //
								R.drawable.ic_setting_on : R.drawable.ic_setting_off);
						}
					});
					ToastUtils.show("设置成功");
				}
				hideLoading();
			}
		});
	}

	private void cleanup() {
		String startHourText = startHour < 10 ? "今天0" + startHour : "今天" + startHour;
		// The end hour wraps past midnight. Start 22 with 8 hours gives 30, which is not below 24,
		// so the label uses "明天" and 30 % 24 = 6 padded to "06": 今天22:00-明天06:00. A 24-hour
		// duration from 0 ends at 明天00:00.
		String endHourText = (startHour + durationHours < 24 ? "今天" : "明天") + ((startHour + durationHours) % 24 < 10 ? "0" : "") + (startHour + durationHours) % 24;
		timeText.setText(startHourText + ":00-" + endHourText + ":00");

		startText.setText("开始时间 : " + (startHour < 10 ? "0" + startHour : startHour) + ":00");
		durationText.setText("持续时间 : " + durationHours + "小时");
	}

	@Override
	public void onBack(boolean isDoubleClick) {
		// Saves only when a value changed, so leaving with the window untouched shows no toast.
		if (startHour != MessageSettings.getPushNotTimeStart() || durationHours != MessageSettings.getNoPushTimeDuration()) {
			MessageSettings.setPushNotTimeStart(startHour);
			MessageSettings.setNoPushTimeDuration(durationHours);
			ToastUtils.show("勿扰时段设置成功");
		}
		finish();
	}
	
	@Override
	protected void initViews() {
		showTitleOnly("消息推送");

		pushSwitch = findViewById(R.id.v_push);
		fansPushSwitch = findViewById(R.id.v_fans_push);
		commentPushSwitch = findViewById(R.id.v_comment_push);
		circlePushSwitch = findViewById(R.id.v_circle_push);

		timeText = (TextView) findViewById(R.id.tv_time);
		startText = (TextView) findViewById(R.id.tv_start);
		durationText = (TextView) findViewById(R.id.tv_duration);

		startSeekBar = (SeekBar) findViewById(R.id.seekbar_start);
		startSeekBar.setMax(23);
		startSeekBar.setOnSeekBarChangeListener(this);

		durationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration);
		durationSeekBar.setMax(24);
		durationSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void initData() {
		try {
			pushSwitch.setBackgroundResource(MessageSettings.isPushSwitch() ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

			// Categories 1, 2 and 3 back the fans, comment and circle views, matching the type
			// each click handler passes to setPushSwitch.
			fansPushSwitch.setBackgroundResource(accountManager.isSwitchOn(1) ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

			commentPushSwitch.setBackgroundResource(accountManager.isSwitchOn(2) ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

			circlePushSwitch.setBackgroundResource(accountManager.isSwitchOn(3) ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

			startHour = MessageSettings.getPushNotTimeStart();
			durationHours = MessageSettings.getNoPushTimeDuration();

			// The fields are set first, so any progress callback from setProgress stores the same
			// values before cleanup draws the labels.
			startSeekBar.setProgress(startHour);
			durationSeekBar.setProgress(durationHours);

			cleanup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickCirclePush(View v) {
		setPushSwitch(v, 3);
	}

	public void onClickCommentPush(View v) {
		setPushSwitch(v, 2);
	}

	public void onClickFansPush(View v) {
		setPushSwitch(v, 1);
	}

	public void onClickPush(View view) {
		boolean on;
		if (MessageSettings.isPushSwitch()) {
			on = false;
			view.setBackgroundResource(R.drawable.ic_setting_off);
		} else {
			on = true;
			view.setBackgroundResource(R.drawable.ic_setting_on);
		}
		MessageSettings.setPushSwitch(on);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_setting_push);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Both bars share this listener, so the view id decides which field changes. Every change,
		// whether from the user or from setProgress, redraws the labels.
		switch (seekBar.getId()) {
			case R.id.seekbar_start:
				startHour = progress;
				break;

			case R.id.seekbar_duration:
				durationHours = progress;
				break;
		}
		cleanup();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

/*
 * Main settings screen: it shows locally stored message switches as on/off backgrounds, flips them
 * in place, and routes to sub-screens for push, password, blacklist, about and phone binding. Work
 * that goes to the network or storage runs through TimedExecutor.executeTimed while a loading
 * dialog is shown. That covers the bound-number lookup, cache clearing, logout and the update
 * check. Each task closes the dialog itself with cancelLoading or hideLoading. The toggle handlers
 * read MessageSettings again on every click rather than keeping a local copy.
 */
package com.qk.qingka.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.chat.ChatActivity;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AccountManager;
import unnamed.SettingManager;
import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.AppSettings;
import unnamed.MessageSettings;
import unnamed.PromptDialog;
import unnamed.ServerApi;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UpdateManager;

public class SettingActivity extends MyActivity {

	private SettingManager accountManager = SettingManager.getInstance();

	private TextView pushStatusView;

	@Override
	protected void initViews() {
		showTitleOnly("设置");

		// These view ids must match the views whose click handlers flip the same setting, or the
		// drawn background and the stored value drift apart.
		findViewById(R.id.v_ring).setBackgroundResource(MessageSettings.isMsgRingSwitch() ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

		findViewById(R.id.v_vibration).setBackgroundResource(MessageSettings.isMsgVibrationSwitch() ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

		findViewById(R.id.v_network_program).setBackgroundResource(MessageSettings.isNetworkProgramSwitch() ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

		findViewById(R.id.v_network_download).setBackgroundResource(MessageSettings.isNetworkDownloadSwitch() ? //
				R.drawable.ic_setting_on : R.drawable.ic_setting_off);

		pushStatusView = (TextView) findViewById(R.id.tv_push);
		pushStatusView.setText(MessageSettings.isPushSwitch() ? "开启" : "关闭");

		// Any non-zero login type relabels the password entry as setting a password instead of the
		// layout's default text.
		if (AppSettings.getLoginType() != 0) {
			((TextView) findViewById(R.id.tv_pwd)).setText("设置密码");
		}
	}

	public void onClickAbout(View v) {
		openActivity(SettingAboutActivity.class);
	}

	public void onClickBindMobile(View v) {
		AppLog.logMessage("click_me_setting_bangding");
		showLoadingDialog();
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				// The result picks the target. Null opens nothing. A non-empty number opens the
				// view screen with it. An empty string opens the change screen with type 1, which
				// SettingBindMobileChange treats as a first-time binding.
				String number = accountManager.getBoundNumber();
				cancelLoading();

				if (number != null) {
					if (number.length() > 0) {
						Intent intent = new Intent(activity, SettingBindMobile.class);
						intent.putExtra("number", number);
						startActivity(intent);
					} else {
						Intent intent = new Intent(activity, SettingBindMobileChange.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
			}
		});
	}

	public void onClickBlack(View v) {
		AppLog.logMessage("click_me_setting_blacklist");
		openActivity(SettingBlackActivity.class);
	}

	public void onClickClean(View v) {
		// Only the positive button runs the clearing, and the wipe itself runs off the click
		// handler behind its own loading message.
		PromptDialog dlg = new PromptDialog(activity, true, null, "是否清空聊天记录？", "取消", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoadingMessage("请稍候...");

						TimedExecutor.executeTimed(new Runnable() {
							@Override
							public void run() {
								SettingManager.getInstance().clearCaches();
								ToastUtils.show("已清空聊天记录");
								hideLoading();
							}
						});
					}
				}, true);
		dlg.show();
	}

	public void onClickExit(View v) {
		showLoadingMessage("正在退出，请稍候...");
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				try {
					// Loading is closed before relogin navigates away. If logout throws, the
					// dialog is still closed and the user stays on this screen.
					AccountManager.getInstance().logout();
					AppNavigator.runWithMinDuration(this, 1000L);
					cancelLoading();
					AppNavigator.relogin(2, "");
				} catch (Exception e) {
					e.printStackTrace();
					cancelLoading();
				}
			}
		});
	}

	public void onClickNetwordDownload(View view) {
		boolean on;
		// Same flip pattern as the other toggles: read the stored value, draw the opposite state,
		// then persist it.
		if (MessageSettings.isNetworkDownloadSwitch()) {
			on = false;
			view.setBackgroundResource(R.drawable.ic_setting_off);
		} else {
			on = true;
			view.setBackgroundResource(R.drawable.ic_setting_on);
		}
		MessageSettings.setNetworkDownloadSwitch(on);
	}

	public void onClickNetwordProgram(View view) {
		boolean on;
		if (MessageSettings.isNetworkProgramSwitch()) {
			on = false;
			view.setBackgroundResource(R.drawable.ic_setting_off);
		} else {
			on = true;
			view.setBackgroundResource(R.drawable.ic_setting_on);
		}
		MessageSettings.setNetworkProgramSwitch(on);
	}

	public void onClickPush(View v) {
		openActivity(SettingPushActivity.class);
	}

	public void onClickPwd(View v) {
		openActivity(SettingPwdActivity.class);
	}

	/**
	 * 打开官方团队的聊天窗口
	 */
	public void onClickQK(View v) {
		// Opens a type-1 chat with a fixed uid and display name, so no lookup of the peer is
		// needed.
		Intent i = new Intent(activity, ChatActivity.class);
		i.putExtra("type", 1);
		i.putExtra("uid", 10000L);
		i.putExtra("name", "Acme团队");
		startActivity(i);
	}

	public void onClickRing(View view) {
		boolean on;
		if (MessageSettings.isMsgRingSwitch()) {
			on = false;
			view.setBackgroundResource(R.drawable.ic_setting_off);
		} else {
			on = true;
			view.setBackgroundResource(R.drawable.ic_setting_on);
		}
		MessageSettings.setMsgRingSwitch(on);
	}

	public void onClickUpdate(View v) {
		showLoadingMessage("正在检查更新...");
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				String response = ServerApi.checkUpdate();
				// On a failed response, only the loading dialog is hidden. On success, an update
				// value of 1 starts the update flow; any other value, including a missing field
				// (which optInt reads as 0), shows the up-to-date toast.
				if (ApiClient.checkResponse(response, false)) {
					cancelLoading();
					JSONObject jObject = ApiClient.parseDataObject(response);
					int update = jObject.optInt("update");
					if (update == 1) {
						UpdateManager.checkUpdate(activity);
					} else {
						ToastUtils.show("当前已是最新版本");
					}
				} else {
					hideLoading();
				}
			}
		});
	}

	public void onClickVibration(View view) {
		boolean on;
		if (MessageSettings.isMsgVibrationSwitch()) {
			on = false;
			view.setBackgroundResource(R.drawable.ic_setting_off);
		} else {
			on = true;
			view.setBackgroundResource(R.drawable.ic_setting_on);
		}
		MessageSettings.setMsgVibrationSwitch(on);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_setting);
	}
}

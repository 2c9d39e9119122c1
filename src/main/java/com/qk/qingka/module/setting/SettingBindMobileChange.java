/*
 * Collects a phone number, SMS code and password to bind or change the account's phone. A
 * 60-second resend countdown is keyed on a timestamp stored in preferences, so it survives leaving
 * and reopening the screen. Message 1 on the activity handler re-reads that timestamp each second
 * to update the code button. Watchers on all three inputs recompute whether submit is enabled, and
 * the network calls run on TimedExecutor.
 */
package com.qk.qingka.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.SettingManager;
import unnamed.InputValidator;
import unnamed.PreferenceHelper;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class SettingBindMobileChange extends MyActivity {

	private int bindType;// 0默认，1绑定手机号，2修改手机号

	private SettingManager accountManager = SettingManager.getInstance();

	private EditText mobileInput, codeInput, pwdInput;

	private TextView getCodeButton, submitButton;

	private void saveCodeSentTime() {
		PreferenceHelper.putLongPref("REGISTER_CODE_TIME", System.currentTimeMillis());
	}

	// 距离可以重新获取验证码的剩余秒数
	private int getRemainingCodeSeconds() {
		long lastTime = PreferenceHelper.getLongPref("REGISTER_CODE_TIME", 0L);
		// Whole elapsed seconds are subtracted from 60: a code sent 15.7 s ago gives 60 - 15 = 45.
		// With no stored time, the default of 0 makes the elapsed time huge and the result clamps
		// to 0, so a first visit can request a code at once.
		int val = 60 - (int) ((System.currentTimeMillis() - lastTime) / 1000);
		if (val < 0) {
			val = 0;
		}
		return val;
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
			case 1:
				int val = getRemainingCodeSeconds();
				if (val > 0) {
					getCodeButton.setText("重发验证码" + val);
					// Reschedules itself every second until the time runs out. Each separate
					// sendEmptyMessage(1) starts its own chain.
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					// After a countdown the label already holds the resend text, so it stays that
					// way; the "获取" branch applies only to a label never changed. The button is
					// re-enabled here however many digits are typed.
					getCodeButton.setText(getCodeButton.getText().toString().contains("获取") ? "获取验证码" : "重发验证码");
					getCodeButton.setEnabled(true);
				}
				break;
		}
	}

	@Override
	protected boolean checkIntent(Intent intent) {
		bindType = getIntent().getIntExtra("type", 0);
		return true;
	}

	@Override
	protected void initViews() {
		showTitleOnly("绑定手机号");

		mobileInput = (EditText) findViewById(R.id.et_number);
		codeInput = (EditText) findViewById(R.id.et_code);
		pwdInput = (EditText) findViewById(R.id.et_pwd);

		getCodeButton = (TextView) findViewById(R.id.tv_get_code);
		submitButton = (TextView) findViewById(R.id.tv_submit);

		if (bindType == 2) {
			pwdInput.setHint("请填写原登录密码");
		} else {
			pwdInput.setHint("请填写登录密码");
		}

		mobileInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cleanup();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// While a countdown runs, the button is left alone. Otherwise it is enabled only
				// for an 11-character number.
				if (getRemainingCodeSeconds() == 0) {
					getCodeButton.setEnabled(s.length() == 11);
				}
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cleanup();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cleanup();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Resumes a countdown left running from an earlier visit.
		if (getRemainingCodeSeconds() > 0) {
			handler.sendEmptyMessage(1);
		}
	}

	public void cleanup() {
		// Only lengths are checked here. Number validation and the six-character password minimum
		// happen in onClickSubmit.
		boolean enableSubmit = mobileInput.length() == 11 && codeInput.length() > 0 && pwdInput.length() > 0;
		submitButton.setEnabled(enableSubmit);
	}

	public void onClickChangeBindMobile(View v) {
		// Taps during a countdown are ignored, and the button is disabled before the request goes
		// out.
		if (getRemainingCodeSeconds() == 0) {
			getCodeButton.setEnabled(false);
			TimedExecutor.executeTimed(new Runnable() {
				@Override
				public void run() {
					try {
						boolean success = accountManager
								.sendVerifyCode(mobileInput.getText().toString());
						if (success) {
							saveCodeSentTime();
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.show("获取验证码失败，请重试");
						// The send time was not saved, so the remaining time is 0 and this message
						// re-enables the button at once.
						handler.sendEmptyMessage(1);
					}
				}
			});
		}
	}

	public void onClickSubmit(View view) {
		SystemUtils.hideKeyboard(activity);

		final String phone = mobileInput.getText().toString();
		final String code = codeInput.getText().toString();
		final String pwd = pwdInput.getText().toString();

		// A rejected number stops here, with no toast from this method.
		if (!InputValidator.validatePhone(phone)) {
			return;
		}

		if (TextUtils.isEmpty(code)) {
			ToastUtils.show("请输入验证码");
			return;
		}

		if (pwd == null || pwd.length() < 6) {
			ToastUtils.show("密码为至少6位数字或字母");
			return;
		}

		showLoadingMessage("正在校验，请稍候...");

		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				//绑定手机
				try {
					boolean success = accountManager
							.bindMobile(UserSession.getUserId(), phone, code, pwd);
					cancelLoading();
					if (success) {
						finish();
						ToastUtils.show("绑定成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
					cancelLoading();
					ToastUtils.show("绑定失败，请重试");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(R.layout.activity_setting_bind_mobile_change);
	}
}

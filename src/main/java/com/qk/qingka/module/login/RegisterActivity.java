/*
 * Runs the first step of phone-number registration: the user enters a phone number, requests an
 * SMS code, and types the code and a password. Once the server accepts the code, the screen opens
 * RegisterInfoActivity. A 60-second resend cooldown is stored as a timestamp in preferences.
 * cleanup turns that timestamp into the seconds left, and handler message 1 counts down once per
 * second on the code button, so a countdown resumes after the screen is reopened. When the intent
 * carries a non-zero type, the third-party account data it holds is passed on to the next step as
 * binding details.
 */
package com.qk.qingka.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.third.qq.TencentLoginActivity;
import com.qk.qingka.third.sina.SinaLoginActivity;

import unnamed.AccountManager;
import unnamed.AppLog;
import unnamed.PreferenceHelper;
import unnamed.ServerApi;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UpdateManager;
import unnamed.WebLauncher;
import unnamed.WechatLoginHelper;
import unnamed.InputValidator;

/*
 * 手机号注册
 */
public class RegisterActivity extends MyActivity {

    /**
     * 0 means plain phone registration; any other value means a third-party account, whose extras
     * are read in checkIntent and forwarded on submit.
     */
    private int type;           //注册类型
    private String account;     //第三方账号
    private String password;    //第三方密码
    private String nickname;    //昵称
    private String headUrl;     //头像
    private AccountManager api = AccountManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        initView(R.layout.activity_register);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Countdown tick: while cleanup reports seconds left, each tick reschedules itself one
            // second later, so the loop stops by itself at zero. Example: a code sent 45.3 s ago
            // gives 60 - 45 = 15, shown as "重发验证码 15".
            case 1:
                int n = cleanup();
                if (n > 0) {
                    codeButton.setText("重发验证码 " + n);
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // The button goes back to "获取验证码" only if its text still contains "获取",
                    // meaning no counted tick has rewritten it; after any counted tick the label
                    // becomes "重发验证码".
                    codeButton.setText(codeButton.getText().toString().contains("获取") ? "获取验证码" : "重发验证码");
                    codeButton.setEnabled(true);
                }
                break;
        }
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // The type defaults to 0 when the extra is absent, and the third-party extras are read
        // only for a non-zero type.
        type = intent.getIntExtra("type", 0);
        if (type != 0) {
            account = intent.getStringExtra("account");
            password = intent.getStringExtra("pwd");
            nickname = intent.getStringExtra("name");
            headUrl = intent.getStringExtra("head");
        }
        return true;
    }

    @Override
    protected void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While a cooldown is running, editing the number does not re-enable the button;
                // the tick handler does that at zero. Otherwise the button is enabled only at
                // exactly 11 characters.
                int n = cleanup();
                if (n == 0) {
                    codeButton.setEnabled(editable.length() == 11);
                }
                cleanView.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        cleanView = findViewById(R.id.v_clean);
        cleanView.setVisibility(View.GONE);

        codeEdit = (EditText) findViewById(R.id.et_code);
        codeButton = (TextView) findViewById(R.id.tv_code);
        codeButton.setEnabled(false);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done key submits the form; returning false leaves the editor's default
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickSubmit(null);
                }
                return false;
            }
        });
        // Picks up a cooldown started earlier, for example when the screen is reopened within 60
        // seconds of the last send.
        if (cleanup() > 0) {
            handler.sendEmptyMessage(1);
        }
        if (UpdateManager.isAltPackage) {
            findViewById(R.id.v_login_weibo_left).setVisibility(View.GONE);
            findViewById(R.id.v_login_weibo).setVisibility(View.GONE);
            findViewById(R.id.v_login_qq_left).setVisibility(View.GONE);
            findViewById(R.id.v_login_qq).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the seconds left in the 60-second cooldown since the stored send time. Example:
     * 20,500 ms elapsed gives 20 whole seconds, so 40 is returned. With no stored time the default
     * of 0 makes the elapsed time huge, so n goes negative and is clamped to 0.
     */
    private int cleanup() {
        long t = PreferenceHelper.getLongPref("REGISTER_CODE_TIME", 0);
        long s = System.currentTimeMillis() - t;
        int n = 60 - (int)(s / 1000);
        if (n < 0) {
            n = 0;
        }
        return n;
    }

    /**
     * Called only after the server accepts a code request, so a failed request does not start the
     * cooldown.
     */
    private void saveCodeTime() {
        PreferenceHelper.putLongPref("REGISTER_CODE_TIME", System.currentTimeMillis());
    }

    /* 界面元素 */
    private EditText phoneEdit;
    private View cleanView;
    private EditText codeEdit;
    private TextView codeButton;
    private EditText pwdEdit;

    /* 事件处理 */
    public void onClickBack(View v) {
        finish();
    }

    public void onClickSubmit(View v) {
        AppLog.logMessage("click_register1_submit");
        SystemUtils.hideKeyboard(activity);
        final String phone = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();
        // Checks run in this order and stop at the first failure: phone, non-empty code, password
        // of at least 6 characters. An invalid phone returns without a message from this method.
        if (!InputValidator.validatePhone(phone)) {
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
        } else if (pwd == null || pwd.length() < 6) {
            ToastUtils.show("密码为至少6位数字或字母");
        } else {
            showLoadingMessage("正在校验，请稍候...");
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // The code check runs inside the Runnable given to TimedExecutor. If it fails,
                    // the loading message is hidden and no message is shown here.
                    if (api.checkCode(phone, code)) {
                        cancelLoading();
                        AppLog.logMessage("click_register1_submit_ok");
                        Intent intent = new Intent(activity, RegisterInfoActivity.class);
                        intent.putExtra("type", type);
                        // The third-party path needs both the account and the password to be
                        // non-empty. The original account stays the account, and the phone and
                        // password entered here travel as bind_phone and bind_pwd. Otherwise the
                        // phone itself becomes the account.
                        if (type != 0 && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                            intent.putExtra("account", account);
                            intent.putExtra("pwd", password);
                            intent.putExtra("bind_phone", phone);
                            intent.putExtra("bind_pwd", pwd);
                            intent.putExtra("name", nickname);
                            intent.putExtra("head", headUrl);
                        } else {
                            intent.putExtra("account", phone);
                            intent.putExtra("pwd", pwd);
                        }
                        // This screen is not finished, so going back from the info step returns
                        // here.
                        startActivity(intent);
                    } else {
                        hideLoading();
                    }
                }
            });
        }
    }

    public void onClickClean(View v) {
        phoneEdit.setText("");
    }

    public void onClickCode(View v) {
        final String phone = phoneEdit.getText().toString();
        if (!InputValidator.validatePhone(phone)) {
            return;
        }
        // Taps during the cooldown are ignored. The button is disabled before the request so that
        // repeated taps cannot send more than one request.
        int n = cleanup();
        if (n == 0) {
            codeButton.setEnabled(false);
            AppLog.logMessage("click_register1_vcode");
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    if (api.requestRegisterCode(phone)) {
                        ToastUtils.show("验证码已发送");
                        saveCodeTime();
                    }
                    // The tick is sent whatever the result. After a failure no time was saved, so
                    // cleanup returns 0 and the tick re-enables the button at once; after a
                    // success it starts the 60-second countdown.
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    public void onClickQQ(View v) {
        AppLog.logMessage("click_register1_wechat");
        openActivity(TencentLoginActivity.class);
    }

    public void onClickAgreement(View v) {
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/agreement/user.htm"), "用户协议");
    }

    public void onClickWechat(View v) {
        AppLog.logMessage("click_register1_wechat");
        WechatLoginHelper.login(activity);
    }

    public void onClickWeibo(View v) {
        AppLog.logMessage("click_register1_wechat");
        openActivity(SinaLoginActivity.class);
    }

}

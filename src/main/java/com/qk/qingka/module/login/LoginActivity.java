/*
 * Runs a phone-number login screen that also holds a password-recovery panel in the same layout.
 * initViews wires both panels and their fields, initData fills in the last account, and a relogin
 * reason read in checkIntent is shown once in onResume. showForget swaps the two panels, and the
 * back key closes recovery before it leaves the screen. The login, reset-code and reset-password
 * calls all go through TimedExecutor.executeTimed, and field and button updates are posted back
 * with runOnUiThread. A successful login jumps to MainActivity, and a successful reset returns to
 * the login panel with the phone number filled in.
 */
package com.qk.qingka.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.third.qq.TencentLoginActivity;
import com.qk.qingka.third.sina.SinaLoginActivity;

import unnamed.AccountManager;
import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.AppSettings;
import unnamed.PromptDialog;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.WechatLoginHelper;

/*
 * 手机号登录，含找回密码
 */
public class LoginActivity extends MyActivity {

    /**
     * relogin 为重新登录的原因（会话过期、其他设备登录、账号被封、退出登录为空串），进入页面时提示一次。
     */
    private String reloginMessage;
    /**
     * Singleton behind all three account calls on this screen: login, requestResetCode and
     * resetPassword.
     */
    private AccountManager api = AccountManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        initView(R.layout.activity_login);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // This is null when the extra is absent. The intent is accepted in every case.
        reloginMessage = intent.getStringExtra("relogin");
        return true;
    }

    @Override
    protected void initViews() {
        loginLayout = findViewById(R.id.v_login);
        forgetLayout = findViewById(R.id.v_forget);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        cleanView = findViewById(R.id.v_clean);
        // Keeps the clear button in step with the phone field: it shows with at least one
        // character and hides when the field is empty.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                cleanView.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Starts hidden because the watcher only reacts to edits. If initData fills in a saved
        // account, that setText fires the watcher and shows the button again.
        cleanView.setVisibility(View.GONE);
        forgetPhoneEdit = (EditText) findViewById(R.id.et_forget_phone);
        forgetCodeEdit = (EditText) findViewById(R.id.et_forget_code);
        forgetPwdEdit = (EditText) findViewById(R.id.et_forget_pwd);
        forgetCodeButton = (TextView) findViewById(R.id.tv_forget_code);
        // The recovery panel starts hidden, so the login panel is what shows first.
        forgetLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // 上次登录的账号（重新登录时为用户 uid）
        String account = AppSettings.getLoginAccount();
        // A null or empty saved account leaves the phone field blank.
        if (!TextUtils.isEmpty(account)) {
            phoneEdit.setText(account);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty reason, as on a plain logout, shows no dialog. Setting it to null after showing
        // keeps later resumes, such as coming back from RegisterActivity, from showing it again.
        if (!TextUtils.isEmpty(reloginMessage)) {
            new PromptDialog(this, true, null, reloginMessage, "我知道了").show();
            reloginMessage = null;
        }
    }

    @Override
    public void onBack(boolean backKey) {
        // 找回密码时返回登录
        if (forgetLayout.getVisibility() == View.VISIBLE) {
            // Back while recovering returns to the login panel instead of leaving the screen.
            showForget(false);
        } else {
            super.onBack(backKey);
        }
    }

    /**
     * The two panels are exclusive: true shows recovery and hides login, and false does the
     * reverse.
     */
    private void showForget(boolean show) {
        forgetLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        loginLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /* 界面元素 */
    private View loginLayout;
    private View forgetLayout;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private View cleanView;
    private EditText forgetPhoneEdit;
    private EditText forgetCodeEdit;
    private EditText forgetPwdEdit;
    private TextView forgetCodeButton;

    /* 事件处理 */
    public void onClickBack(View v) {
        onBack(false);
    }

    public void onClickClean(View v) {
        // Emptying the field fires the watcher, which hides cleanView.
        phoneEdit.setText("");
    }

    public void onClickLogin(View v) {
        AppLog.logMessage("click_login_submit");
        SystemUtils.hideKeyboard(activity);
        // The phone number is trimmed, but the password is kept as typed, so spaces count toward
        // it.
        final String phone = phoneEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show("请输入密码");
        } else {
            showLoadingMessage("正在登录，请稍候...");
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // 登录失败时由 checkResponse 提示服务端的 msg
                    int result = api.login(0, phone, pwd, null);
                    hideLoading();
                    // Only a result of 1 counts as success. Any other value leaves the user on
                    // this screen.
                    if (result == 1) {
                        AppLog.logMessage("click_login_submit_ok");
                        AppNavigator.jumpToActivity(MainActivity.class, false, true);
                    }
                }
            });
        }
    }

    public void onClickRegister(View v) {
        AppLog.logMessage("click_login_register");
        openActivity(RegisterActivity.class);
    }

    public void onClickForget(View v) {
        // Carries the number typed so far into the recovery panel, so it need not be typed twice.
        forgetPhoneEdit.setText(phoneEdit.getText());
        showForget(true);
    }

    public void onClickForgetCode(View v) {
        final String phone = forgetPhoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return;
        }
        // Disabled while the request is pending so repeated taps cannot send more codes. It is
        // re-enabled below whether or not the code was sent.
        forgetCodeButton.setEnabled(false);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                if (api.requestResetCode(phone)) {
                    ToastUtils.show("验证码已发送");
                }
                // The enable change is posted to the UI thread because it touches a view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        forgetCodeButton.setEnabled(true);
                    }
                });
            }
        });
    }

    public void onClickForgetSubmit(View v) {
        SystemUtils.hideKeyboard(activity);
        final String phone = forgetPhoneEdit.getText().toString().trim();
        final String code = forgetCodeEdit.getText().toString();
        final String pwd = forgetPwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
        } else if (pwd.length() < 6) {
            ToastUtils.show("密码为至少6位数字或字母");
        } else {
            showLoadingMessage("请稍候...");
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = api.resetPassword(phone, code, pwd);
                    hideLoading();
                    if (ok) {
                        ToastUtils.show("密码已重置，请登录");
                        // After a reset, the screen goes back to login with the recovered phone
                        // number filled in and the old password cleared.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                phoneEdit.setText(phone);
                                pwdEdit.setText("");
                                showForget(false);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * WeChat goes through WechatLoginHelper, while QQ and Weibo each open their own login activity
     * below.
     */
    public void onClickWechat(View v) {
        AppLog.logMessage("click_login_wechat");
        WechatLoginHelper.login(activity);
    }

    public void onClickQQ(View v) {
        AppLog.logMessage("click_login_qq");
        openActivity(TencentLoginActivity.class);
    }

    public void onClickWeibo(View v) {
        AppLog.logMessage("click_login_weibo");
        openActivity(SinaLoginActivity.class);
    }
}

/*
 * Changes the login password. onClickSubmit checks the three fields on the UI thread, then sends
 * the old and new passwords with the login type from AppSettings on a background task, and closes
 * the page on success.
 */
package com.qk.qingka.module.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.SettingManager;
import unnamed.AppSettings;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 修改登录密码（SettingManager.resetPassword，带上登录类型）。
 */
public class SettingPwdActivity extends MyActivity {
    private EditText oldEdit;
    private EditText newEdit;
    private EditText confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_setting_pwd);
    }

    @Override
    protected void initViews() {
        showTitleOnly("修改密码");
        oldEdit = (EditText) findViewById(R.id.et_old);
        newEdit = (EditText) findViewById(R.id.et_new);
        confirmEdit = (EditText) findViewById(R.id.et_confirm);
        // Text with the password variation masks all three fields.
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        oldEdit.setInputType(password);
        newEdit.setInputType(password);
        confirmEdit.setInputType(password);
    }

    public void onClickSubmit(View v) {
        // Values are used as typed, with no trimming, so spaces count as characters.
        final String oldPwd = oldEdit.getText().toString();
        final String newPwd = newEdit.getText().toString();
        if (oldPwd.length() == 0) {
            ToastUtils.show("请输入原密码");
            return;
        }
        if (newPwd.length() == 0) {
            ToastUtils.show("请输入新密码");
            return;
        }
        // Checked last: for example, new abc with confirm abd gives the mismatch toast and nothing
        // is sent.
        if (!newPwd.equals(confirmEdit.getText().toString())) {
            ToastUtils.show("两次输入的新密码不一致");
            return;
        }
        SystemUtils.hideKeyboardFor(confirmEdit);
        showLoadingMessage("提交中，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean ok = SettingManager.getInstance().resetPassword(AppSettings.getLoginType(), oldPwd, newPwd);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure only the loading is hidden, and the fields keep their text
                        // for another try.
                        if (ok) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}

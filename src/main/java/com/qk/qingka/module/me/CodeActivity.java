/*
 * Takes a code typed by the user and submits it through ShowManager.submitInviteCode, keeping a
 * loading message up during the call. An empty field is rejected with a toast before the keyboard
 * or the loading message is touched.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ShowManager;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

public class CodeActivity extends MyActivity {

    private EditText codeInput;

    @Override
    protected void initViews() {
        showTitleOnly("输入优惠码");
        codeInput = (EditText) findViewById(R.id.et_code);
    }

    public void onClickSubmit(final View v) {
        final String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入优惠码");
            return;
        }
        // The keyboard is hidden before the loading message is shown so that it does not cover it.
        SystemUtils.hideKeyboard(activity);
        showLoadingMessage("正在提交，请稍候...");
        // The submission is handed to TimedExecutor rather than run inline in the click handler.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is hidden once submitInviteCode returns, whatever the outcome.
                ShowManager.getInstance().submitInviteCode(code);
                hideLoading();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_code);
    }

}

/*
 * Form for the Alipay account and real name used for withdrawals. checkIntent reads any existing
 * values, and initViews fills the two fields with them. onClickSubmit checks both fields and calls
 * ShowManager.bindAccount through TimedExecutor.executeTimed, then posts the outcome back through
 * handler. Only an accepted binding sets RESULT_OK and closes. On failure the loading state is
 * cleared and the form stays open.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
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

/**
 * 绑定提现用的支付宝账号。extras "account"/"name" 是已绑定的值（可为空）；服务端接受后以
 * RESULT_OK 带回 "account" 和 "name"。
 */
public class IncomeBindZFBActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private EditText accountEdit;
    private EditText nameEdit;
    private String account;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_income_bind_zfb);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        account = intent.getStringExtra("account");
        name = intent.getStringExtra("name");
        return true;
    }

    @Override
    protected void initViews() {
        showTitleOnly("支付宝账号");
        accountEdit = (EditText) findViewById(R.id.et_account);
        nameEdit = (EditText) findViewById(R.id.et_name);
        // A null or empty value leaves the field blank, as when nothing is bound yet.
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
        }
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
    }

    public void onClickSubmit(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty.
        final String newAccount = accountEdit.getText().toString().trim();
        final String newName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newAccount)) {
            ToastUtils.show("请输入支付宝账号");
            return;
        }
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show("请输入真实姓名");
            return;
        }
        SystemUtils.hideKeyboardFor(nameEdit);
        showLoadingMessage("提交中，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean ok = dataManager.bindAccount(newAccount, newName, true);
                // hideLoading, setResult and finish run in the posted runnable rather than inside
                // the executor's runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (ok) {
                            // The caller receives the trimmed values under the same "account" and
                            // "name" keys the extras used.
                            setResult(RESULT_OK, new Intent().putExtra("account", newAccount).putExtra("name", newName));
                            finish();
                        }
                    }
                });
            }
        });
    }
}

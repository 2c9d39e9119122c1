/*
 * Submits a withdrawal request to the bound Alipay account. The account, the name and the
 * withdrawable total in fen arrive as extras. onClickAccount opens IncomeBindZFBActivity with
 * request code 1, and onActivityResult takes the new account and name from its result.
 * onClickSubmit checks the typed amount in yuan against these values, then calls
 * ShowManager.applyWithdraw on a background task. On success it lowers the local total and clears
 * the field.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.Alipay;
import unnamed.AppLog;
import unnamed.PromptDialog;
import unnamed.SystemUtils;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

public class IncomeApplyActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private TextView tvAccount;
    private ImageView ivAccount;
    private EditText etMoney;
    private TextView tvTotal;
    private String account;
    private String name;
    /**
     * Withdrawable balance in fen, or 0 when the extra is missing. It is reduced locally after
     * each successful application.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_income_apply);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        account = intent.getStringExtra("account");
        name = intent.getStringExtra("name");
        total = intent.getIntExtra("total", 0);
        return true;
    }

    @Override
    protected void initViews() {
        showTitleOnly("申请提现");
        tvAccount = (TextView) findViewById(R.id.tv_account);
        ivAccount = (ImageView) findViewById(R.id.iv_account);
        etMoney = (EditText) findViewById(R.id.et_money);
        tvTotal = (TextView) findViewById(R.id.tv_total);
    }

    @Override
    protected void initData() {
        // If either value is missing, the add icon is shown and the account text is left unset.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(name)) {
            ivAccount.setImageResource(R.drawable.ic_income_add);
        } else {
            tvAccount.setText(Alipay.maskAccount(account));
            ivAccount.setImageResource(R.drawable.ic_income_edit);
        }
        tvTotal.setText("当前可提取" + SystemUtils.formatFen(total, false, true) + "元");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only request code 1, from onClickAccount, is handled. The fields are overwritten with
        // whatever the result holds, but the display updates only when both values are non-empty.
        switch (requestCode) {
            case 1: {
                account = data.getStringExtra("account");
                name = data.getStringExtra("name");
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(name)) {
                    tvAccount.setText(Alipay.maskAccount(account));
                    ivAccount.setImageResource(R.drawable.ic_income_edit);
                }
                return;
            }
        }
    }

    public void onClickTotal(View v) {
        // Fills in the largest whole multiple of 100 yuan that the balance covers. For 25678 fen
        // (256.78 yuan), 25678 / 10000 = 2, so 200 is filled in.
        int amount = (total / 10000) * 100;
        etMoney.setText(Integer.toString(amount));
        SystemUtils.hideKeyboardFor(etMoney);
    }

    public void onClickAccount(View v) {
        startActivityForResult(new Intent(this, IncomeBindZFBActivity.class)
                .putExtra("account", account).putExtra("name", name), 1);
    }

    public void onClickSubmit(View v) {
        String errorMsg = null;

        // The checks run in order and the first failing one supplies the toasted message. A fully
        // valid amount returns before the toast.
        if (TextUtils.isEmpty(account)) {
            errorMsg = "请添加支付宝信息";
        } else if (etMoney.length() == 0) {
            errorMsg = "请输入提现金额";
        } else {
            final int amount = Integer.parseInt(etMoney.getText().toString());
            // The amount must be positive, within the balance, and a multiple of 100. The balance
            // check computes amount * 100 in long so that a large typed number cannot overflow
            // int. With a 30000 fen balance, 300 passes while 250 fails the last check.
            if (amount <= 0) {
                errorMsg = "提现金额不能为0";
            } else if ((long) amount * 100 > total) {
                // amount is in yuan, total in fen
                errorMsg = "金额已超出可提现余额";
            } else if ((amount % 100) > 0) {
                errorMsg = "提现金额必须为100的整数倍";
            } else {
                SystemUtils.hideKeyboardFor(etMoney);
                showLoadingMessage("提交中，请稍候...");

                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // The amount is sent in fen, matching the units of total.
                        if (dataManager.applyWithdraw(
                                0, account, name, amount * 100)) {
                            AppLog.logMessage("ok_apply_sucess_from_earnings");
                            // The balance is lowered locally so the label below shows the new
                            // figure without a refetch. For example, 30000 fen minus 200 yuan
                            // leaves 10000 fen.
                            total -= amount * 100;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    etMoney.setText("");
                                    tvTotal.setText("当前可提取"
                                            + SystemUtils.formatFen(total, false, true) + "元");
                                    new PromptDialog(activity, true,
                                            "提现申请已提交", "请耐心等待，提现次周将为你打款",
                                            "知道了").show();
                                }
                            });
                        }
                        // Runs whether or not the application succeeded. A false result shows no
                        // message.
                        hideLoading();
                    }
                });
                return;
            }
        }
        ToastUtils.show(errorMsg);
    }
}

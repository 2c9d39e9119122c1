/*
 * Real-name verification screen that collects a name, an ID number and, only when no phone is
 * bound, a phone number, then verifies through Alipay. initData fetches the bound number off the
 * UI thread and either sets the phone row's visibility or closes the screen when the fetch returns
 * null. onClickNext validates the input, asks ShowManager for a URL, opens it in Alipay and sets
 * awaitingResult. onResume consumes that flag and checks the result in the background. isLive,
 * read from the launch intent's "live" extra, picks the follow-up screen.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.SettingManager;
import unnamed.Alipay;
import unnamed.InputValidator;
import unnamed.PromptDialog;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class AuthActivity extends MyActivity {

    private View phoneLayout;
    private EditText nameEdit, idNumberEdit, phoneEdit;
    /**
     * awaitingResult is set only after an Alipay URL was opened and is cleared at the start of the
     * next onResume, so the result check runs once per hand-off.
     */
    private boolean awaitingResult, isLive;
    /**
     * phone stays null unless the phone row is visible at submit time; null skips phone validation
     * and is what requestUrl then receives.
     */
    private String name, idNumber, phone;

    @Override
    protected boolean checkIntent(Intent intent) {
        // Defaults to false when the extra is absent, which selects the general anchor flow.
        isLive = intent.getBooleanExtra("live", false);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_auth);
    }

    @Override
    protected void initViews() {
        showTitleOnly("实名认证");

        nameEdit = (EditText) findViewById(R.id.et_name);
        idNumberEdit = (EditText) findViewById(R.id.et_id_number);
        phoneLayout = findViewById(R.id.v_phone);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Runs on the TimedExecutor thread; the view change is posted back with
                // runOnUiThread.
                phone = SettingManager.getInstance().getBoundNumber();
                cancelLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result means the lookup worked: an empty string shows the
                        // phone row for input and a non-empty one hides it. phone is then reset so
                        // that onClickNext only sees a number the user typed. A null result closes
                        // the screen.
                        if (phone != null) {
                            phoneLayout.setVisibility(phone.length() > 0 ? View.GONE : View.VISIBLE);
                            phone = null;
                        } else {
                            finish();
                        }
                    }
                });
            }
        });
    }

    public void onClickNext(View view) {
        // Alipay must be installed before any field is checked. Otherwise a dialog offers to open
        // the Alipay mobile site, and the tap ends either way.
        if (!Alipay.isAlipayInstalled(this)) {
            new PromptDialog(this, true, null
                    , "是否下载并安装支付宝完成认证?"
                    , "好的", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://m.alipay.com"));
                    startActivity(intent);
                }
            }, true).show();
            return;
        }
        name = nameEdit.getText().toString();
        idNumber = idNumberEdit.getText().toString();
        // A hidden row leaves phone null from initData, so no number is sent.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            phone = phoneEdit.getText().toString();
        }
        // Checks run in the order name, ID, phone, and the first failure ends the tap; phone is
        // checked only when non-null.
        if (!InputValidator.validateName(name)) {
            return;
        }
        if (!InputValidator.validateIdCard(idNumber)) {
            return;
        }
        if (phone != null && !InputValidator.validatePhone(phone)) {
            return;
        }

        showLoadingMessage("认证中...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Called on the background thread; result is final so the UI-thread Runnable can
                // read it.
                final String result = ShowManager.getInstance().requestUrl(name, idNumber, phone);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When UserSession.authState is 1 the Alipay step is skipped. The flow moves
                        // straight to the live or general anchor application.
                        if (UserSession.authState == 1) {
                            cancelLoading();
                            openActivity(isLive ? AuthLiveActivity.class : AuthAnchorActivity.class);
                            finish();
                        } else {
                            // An empty or null result dismisses the loading dialog so the user can
                            // retry. Otherwise the dialog stays up until the check started in
                            // onResume finishes.
                            if (!TextUtils.isEmpty(result)) {
                                Alipay.openAlipayUrl(activity, result);
                                awaitingResult = true;
                            } else {
                                cancelLoading();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the background check starts, so another resume during the check does not
        // start a second one.
        if (awaitingResult) {
            awaitingResult = false;
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    int status = ShowManager.getInstance().checkSuccess();
                    // Status -1 gets one retry after a 3 second sleep on the background thread.
                    // Any status other than 0 or 1 after that only dismisses the loading dialog,
                    // with no message.
                    if (status == -1) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        status = ShowManager.getInstance().checkSuccess();
                    }
                    cancelLoading();
                    switch (status) {
                        case 0:
                            ToastUtils.show("认证失败");
                            break;

                        case 1:
                            ToastUtils.show("认证成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The general flow just closes here, while the live flow
                                    // continues to the live application form. Unlike the authState
                                    // 1 branch, AuthAnchorActivity is not opened on this path.
                                    if (isLive) {
                                        openActivity(AuthLiveActivity.class);
                                    }
                                    finish();
                                }
                            });
                            break;
                    }
                }
            });
        }
    }
}

/*
 * Live anchor application form: the user types a reason, a counter shows how many characters
 * remain, and submit sends the text through LiveRoomManager on a background thread. On success it
 * opens AuthWaitActivity, returns RESULT_OK to its caller and closes. AuthAnchorActivity uses that
 * result to close as well.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.AppLog;
import unnamed.LiveRoomManager;
import unnamed.ServerApi;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.WebLauncher;

public class AuthLiveActivity extends MyActivity {

    private TextView countView;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_auth_live);
    }

    @Override
    protected void initViews() {
        showTitleOnly("申请直播主播");

        countView = (TextView) findViewById(R.id.tv_count);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Enter key event so the field does not act on it. Other actions, and
                // calls with a null event, return false and keep the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) return true;
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 100 minus the current length; for example, 30 typed characters show 70.
                countView.setText(Integer.toString(100 - s.length()));
            }
        });
    }

    public void onClickSubmit(View view) {
        final String content = contentEdit.getText().toString();
        // Only null or zero-length text is rejected here; whitespace-only text passes.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请填写申请理由");
            return;
        }

        showLoadingMessage("正在提交...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // On failure hideLoading keeps the form so the user can resubmit. On success
                // setResult comes before finish so the caller receives RESULT_OK.
                if (LiveRoomManager.getInstance().submitFeedback(content)) {
                    cancelLoading();
                    AppLog.logMessage("ok_submit_sucess_from_authentication");
                    openActivity(AuthWaitActivity.class);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    hideLoading();
                }
            }
        });
    }

    public void onClickAgreement(View view) {
        WebLauncher.getInstance().openWebWithTitle(activity
                , ServerApi.buildDocUrl("wap/agreement/user.htm")
                , "用户协议");
    }
}

/*
 * Lets a user who already has 铁杆粉丝 set a new fan name. The screen shows the current name from the
 * "name" extra, reads a replacement from the text field and sends it through the shared
 * ShowManager on a background task. The label filled in initViews uses the name field that
 * checkIntent sets from the intent. The help button opens the fan Q&A web page.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.AppLog;
import unnamed.ServerApi;
import unnamed.SystemUtils;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.WebLauncher;

public class DHFanNameActivity extends MyActivity {
    /**
     * Current fan name taken from the launching intent. It may be null or empty, in which case the
     * label shows the default "粉丝".
     */
    private String name;
    private EditText etName;
    private TextView tvName;
    private ShowManager dataManager = ShowManager.getInstance();

    @Override
    protected boolean checkIntent(Intent intent) {
        name = intent.getStringExtra("name");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_dhfan_name);
    }

    @Override
    protected void initViews() {
        super.initViews();
        showTitle("铁杆粉丝", R.drawable.btn_help);

        etName = (EditText) findViewById(R.id.et_fans_name);
        // Reports an Enter key event as handled, so that key never inserts a line into the field.
        // Actions that arrive with no KeyEvent, such as soft-keyboard IME actions, return false
        // and keep their default handling.
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 回车键
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        tvName = (TextView) findViewById(R.id.tv_fans_name);
        if (!TextUtils.isEmpty(name)) {
            tvName.setText("当前粉丝名称：" + name);
        } else {
            tvName.setText("当前粉丝名称：" + "粉丝");
        }
    }

    public void onClickEdit(View v) {
        SystemUtils.hideKeyboard(activity);
        // Trims the input and strips embedded line breaks, so input made only of spaces or
        // newlines becomes empty and is rejected below. For example, "  ab\ncd " is sent as
        // "abcd".
        final String content = etName.getText().toString().trim().replace("\n", "");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请填写昵称");
            return;
        }

        showLoadingDialog();
        // The server call runs off the UI thread. The loading dialog shown above is cancelled on
        // every outcome: success, a false result, or an exception.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on a worker thread. The screen closes only when setFansName
                    // returns true.
                    if (dataManager.setFansName(UserSession.getUserId(), content)) {
                        // The event is logged only when the rename succeeds.
                        AppLog.logMessage("click_me_bigfans_setbigfans");
                        cancelLoading();
                        DHFanNameActivity.this.finish();
                    } else {
                        cancelLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelLoading();
                }
            }
        });
    }

    @Override
    public void onClickTopRight(View v) {
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/user/fans_qa.htm"), "铁杆粉丝 Q&A");
    }
}

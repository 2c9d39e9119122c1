/*
 * Opens the 铁杆粉丝 feature for the current user. The open button is enabled only while the agreement
 * checkbox is ticked, and a click calls ShowManager.openDhFan on a background task. A non-empty
 * returned name counts as success: the name is handed to DHFanNameActivity and this screen closes.
 * An empty result shows a prompt saying that a radio station or live stream must be opened first.
 * The loading dialog is cancelled on the UI thread in a finally block, and two links open the
 * agreement and Q&A pages.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ServerApi;
import unnamed.PromptDialog;
import unnamed.ShowManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.WebLauncher;

public class DHFanOpenActivity extends MyActivity {
    private CheckBox cbAgree;
    private TextView tvOpen;
    private ShowManager dataManager = ShowManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_dhfan_open);
    }

    @Override
    protected void initViews() {
        super.initViews();
        showTitle("铁杆粉丝", R.drawable.btn_help);

        tvOpen = (TextView) findViewById(R.id.tv_dhfan_open);
        cbAgree = (CheckBox) findViewById(R.id.cb_agree);
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keeps the open button's enabled state equal to the checkbox. Nothing here sets
                // it at start, so the initial state comes from the layout.
                if (b) {
                    tvOpen.setEnabled(true);
                } else {
                    tvOpen.setEnabled(false);
                }
            }
        });
    }

    public void onClickDHFanOpen(View v) {
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty name means the server did not open the feature, which leads
                    // to the prompt below.
                    String name = dataManager.openDhFan(UserSession.getUserId());
                    if (!TextUtils.isEmpty(name)) {
                        ToastUtils.show("开通成功");
                        Intent intent = new Intent(activity, DHFanNameActivity.class);
                        intent.putExtra("name", name);
                        startActivity(intent);
                        finish();
                        // Returning here still runs the finally block, so the loading dialog is
                        // dismissed on the success path too.
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new PromptDialog(activity, true, null,
                                    "开通电台或者开通直播才可以开通铁杆粉丝哦~", "确定").show();
                        }
                    });
                } catch (Exception e) {
                    // A failure is only printed. The user sees the loading dialog close with no
                    // message.
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelLoading();
                        }
                    });
                }
            }
        });
    }

    public void onClickFansProtocol(View v) {
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/agreement/fans.htm"), "铁杆粉丝");
    }

    @Override
    public void onClickTopRight(View v) {
        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildDocUrl("wap/user/fans_qa.htm"), "铁杆粉丝 Q&A");
    }
}

/*
 * Takes a preview title, submits it through LiveRoomManager off the UI thread, and closes with a
 * toast once a positive id comes back.
 */
package com.qk.qingka.module.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.LiveRoomManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * Publishes a live preview with a title (LiveRoomManager.submitPreview); closes once it is created.
 */
public class LivePreviewActivity extends MyActivity {

    private EditText titleEdit;

    @Override
    protected void initViews() {
        showTitleOnly("发布预告");
        titleEdit = (EditText) findViewById(R.id.et_title);
    }

    public void onClickSubmit(View view) {
        final String title = titleEdit.getText().toString().trim();
        // Blank input is refused before any loading dialog is shown.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show("请输入预告标题");
            return;
        }
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Only the title varies; the first and last arguments are the fixed values "" and
                // 0.
                long id = LiveRoomManager.getInstance().submitPreview("", title, 0);
                hideLoading();
                // An id of 0 or less leaves the screen open with the typed title for another try.
                if (id > 0) {
                    ToastUtils.show("预告已发布");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_preview);
    }
}

/*
 * Shows the invitation page: the picture, title, description, invite count, gold earned, time and
 * the user's code drawn as a QR image. initData calls refresh(null), loadInBackground returns the
 * ShowManager singleton when loadShareInfo succeeds and null otherwise, and bindData copies the
 * singleton's fields into the views. onClickSave sends a new code with ShowManager.setCode through
 * TimedExecutor.executeTimed and handles the result in a runnable posted to handler.
 */
package com.qk.qingka.module.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ImageUtils;
import unnamed.QrCodeUtils;
import unnamed.ScreenInfo;
import unnamed.ShowManager;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 我的邀请码：邀请活动说明、邀请人数和奖励金币、邀请码的二维码；可以改成自己的邀请码。
 */
public class MyCodeActivity extends MyActivity {
    private ShowManager dataManager = ShowManager.getInstance();
    private SimpleDraweeView picImage;
    private TextView titleText;
    private TextView desText;
    private TextView codeText;
    private TextView countText;
    private TextView goldText;
    private TextView timeText;
    private EditText codeEdit;
    private ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_my_code);
    }

    @Override
    protected void initViews() {
        showTitleOnly("我的邀请码");
        picImage = (SimpleDraweeView) findViewById(R.id.iv_pic);
        titleText = (TextView) findViewById(R.id.tv_title);
        desText = (TextView) findViewById(R.id.tv_des);
        codeText = (TextView) findViewById(R.id.tv_code);
        countText = (TextView) findViewById(R.id.tv_count);
        goldText = (TextView) findViewById(R.id.tv_gold);
        timeText = (TextView) findViewById(R.id.tv_time);
        codeEdit = (EditText) findViewById(R.id.et_code);
        qrImage = (ImageView) findViewById(R.id.iv_qr);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        // The manager itself is returned only as a non-null result. bindData reads its fields
        // directly.
        return dataManager.loadShareInfo() ? dataManager : null;
    }

    @Override
    protected void bindData(Object data) {
        closeLoading(null);
        ImageUtils.loadDraweeImage(picImage, dataManager.picUrl);
        titleText.setText(dataManager.title);
        desText.setText(dataManager.description);
        codeText.setText(dataManager.code);
        // The count is concatenated into the text, so 3 shows as "已邀请3人". The gold amount on the
        // next line is built the same way.
        countText.setText("已邀请" + dataManager.count + "人");
        goldText.setText("获得" + dataManager.goldAmount + "金币");
        timeText.setText(dataManager.time);
        showQrCode();
    }

    private void showQrCode() {
        // The QR is drawn from dataManager.code, not from codeText, at 160 dp converted to pixels.
        qrImage.setImageBitmap(QrCodeUtils.createQrCode(dataManager.code, ScreenInfo.dpToPx(160), false, null));
    }

    public void onClickSave(View v) {
        // Trimmed, so a code made only of spaces is rejected as empty.
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入邀请码");
            return;
        }
        SystemUtils.hideKeyboardFor(codeEdit);
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean ok = dataManager.setCode(code);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // On failure nothing changes and the typed code stays in the field so it
                        // can be tried again.
                        if (ok) {
                            ToastUtils.show("设置成功");
                            codeText.setText(code);
                            showQrCode();
                            // The input is cleared only after a successful save.
                            codeEdit.setText("");
                        }
                    }
                });
            }
        });
    }
}

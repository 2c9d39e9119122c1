package com.qk.qingka.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ActiveDetail;
import unnamed.ActiveInfo;
import unnamed.ImageUtils;
import unnamed.LiveRoomManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * Signs in to anchor "uid"'s room (shown with "name", "head" and the signs so far). A successful sign is left in
 * pendingSignId / pendingSignName for the room screen, which plays it once when it resumes.
 */
public class LiveSignActivity extends MyActivity {

    /** Anchor of the last successful sign not yet shown by the room; 0 when none. */
    public static long pendingSignId;
    public static String pendingSignName;

    private long uid;
    private String name;
    private String head;

    @Override
    protected boolean checkIntent(Intent intent) {
        uid = intent.getLongExtra("uid", 0L);
        name = intent.getStringExtra("name");
        head = intent.getStringExtra("head");
        return checkValidId(uid);
    }

    @Override
    protected void initViews() {
        showTitleOnly("签到");
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), head);
        ((TextView) findViewById(R.id.tv_name)).setText(name);
    }

    @Override
    protected void initData() {
        // the signs so far in this room (LiveRoomManager.loadSignInfo)
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final ActiveInfo info = LiveRoomManager.getInstance().loadSignInfo(uid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            ((TextView) findViewById(R.id.tv_info)).setText("已签到" + info.points + "天，龙珠" + info.type + "颗");
                        }
                    }
                });
            }
        });
    }

    public void onClickSign(final View view) {
        view.setEnabled(false);
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final ActiveDetail detail = LiveRoomManager.getInstance().signIn(uid, 0, 1);
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        // signIn gives back its model on a refusal too (the server's message shows)
                        if (detail != null && detail.isSuccess()) {
                            pendingSignId = uid;
                            pendingSignName = name;
                            ToastUtils.show("签到成功");
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_sign);
    }
}

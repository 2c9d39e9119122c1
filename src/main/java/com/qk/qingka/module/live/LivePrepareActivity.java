/*
 * Collects a title and a notice, prefilled from LiveRoomManager's liveInfo when present, and
 * starts a live room with them. onClickStart checks the title and creates the room through
 * TimedExecutor, using the mode from the same settings. On a positive id it opens the current
 * user's room and closes this screen.
 */
package com.qk.qingka.module.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.AppNavigator;
import unnamed.LiveRoomManager;
import unnamed.RoomSettings;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 开播准备: title and notice prefilled from LiveRoomManager.liveInfo (refreshRoomInfo ran before
 * this screen opens). Starting creates the room with createRoomId and opens it as its owner.
 */
public class LivePrepareActivity extends MyActivity {
    private EditText titleEdit;
    private EditText noticeEdit;
    /**
     * May be null; the fields then start empty and the mode falls back to 0.
     */
    private RoomSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_prepare);
    }

    @Override
    public void initViews() {
        showTitleOnly("开始直播");
        settings = LiveRoomManager.getInstance().liveInfo;
        titleEdit = (EditText) findViewById(R.id.et_title);
        noticeEdit = (EditText) findViewById(R.id.et_notice);
        if (settings != null) {
            titleEdit.setText(settings.title);
            noticeEdit.setText(settings.notice);
        }
    }

    public void onClickStart(View view) {
        final String title = titleEdit.getText().toString().trim();
        // An empty or blank title stops here; the notice may be empty.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show("请输入直播标题");
            return;
        }
        final String notice = noticeEdit.getText().toString().trim();
        // The mode comes from the settings read in initViews; for example, null settings give mode
        // 0.
        final int mode = settings == null ? 0 : settings.mode;
        showProgress(null, "请稍候...", false);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The other arguments are fixed 0 and empty strings; only title, notice and mode
                // come from this screen.
                final long id = LiveRoomManager.getInstance().createRoomId(0, title, notice, "", "", 0, mode);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelLoading();
                        // The progress is cancelled whatever the result, and an id of 0 or less
                        // leaves the user on this screen to try again.
                        if (id > 0) {
                            // Opens the room of the current user id with the flags true and false;
                            // the returned id only gates this step.
                            AppNavigator.openLiveRoom(activity, UserSession.getUserId(), true, false);
                            finish();
                        }
                    }
                });
            }
        });
    }
}

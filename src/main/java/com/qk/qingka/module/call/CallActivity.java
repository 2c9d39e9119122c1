package com.qk.qingka.module.call;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.tencent.ilivesdk.ILiveCallBack;

import unnamed.CallManager;
import unnamed.CallStatus;
import unnamed.ImageUtils;
import unnamed.ItemInfo;
import unnamed.LiveRoomManager2;
import unnamed.ToastUtils;

/**
 * The voice call screen CallManager.startCall opens for its callInfo: the peer (route) with mute,
 * speaker and hang-up. The caller side places the call, the callee side accepts it. CallManager's
 * handler events land in onMessage: 1000 the peer's card, 1002 the call ended.
 */
public class CallActivity extends MyActivity {

    private CallStatus info;
    private boolean muted;
    private boolean speaker;
    private TextView stateText;

    @Override
    protected void initViews() {
        info = CallManager.getInstance().callInfo;
        if (info == null) {
            finish();
            return;
        }
        stateText = (TextView) findViewById(R.id.tv_state);
        if (info.route != null) {
            ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), info.route.head);
            ((TextView) findViewById(R.id.tv_name)).setText(info.route.name);
        }
    }

    @Override
    protected void initData() {
        if (info == null) {
            return;
        }
        CallManager.getInstance().handler = handler;
        if (info.callable) {
            stateText.setText("正在呼叫...");
            LiveRoomManager2.makeCall2(info, null, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateText.setText("通话中");
                        }
                    });
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    ToastUtils.show("呼叫失败");
                    finish();
                }
            });
        } else if (LiveRoomManager2.acceptCall2(info, null)) {
            stateText.setText("通话中");
        } else {
            ToastUtils.show("接听失败");
            finish();
        }
    }

    @Override
    protected void onMessage(Message m) {
        switch (m.what) {
            case 1000:
                ItemInfo peer = (ItemInfo) m.obj;
                ((TextView) findViewById(R.id.tv_name)).setText(peer.name);
                ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) findViewById(R.id.iv_head), peer.iconUrl);
                break;
            case 1002:
                ToastUtils.show("通话已结束");
                finish();
                break;
        }
    }

    public void onClickMute(View view) {
        if (CallManager.getInstance().setMute(!muted)) {
            muted = !muted;
            ((TextView) view).setText(muted ? "取消静音" : "静音");
        }
    }

    public void onClickSpeaker(View view) {
        speaker = !speaker;
        CallManager.getInstance().setSpeakerMode(activity, speaker);
        ((TextView) view).setText(speaker ? "听筒" : "免提");
    }

    public void onClickHangup(View view) {
        LiveRoomManager2.endCall2();
        finish();
    }

    @Override
    protected void onCleanup() {
        CallManager.getInstance().setSpeakerMode(activity, false);
        CallManager.getInstance().clean();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_call);
    }
}

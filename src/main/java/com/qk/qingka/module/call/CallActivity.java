package com.qk.qingka.module.call;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.tencent.ilivesdk.ILiveCallBack;

import unnamed.CallManager;
import unnamed.CallStatus;
import unnamed.ImageUtils;
import unnamed.ItemInfo;
import unnamed.LiveMessageHandler;
import unnamed.TencentRoomEngine;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * The voice call screen CallManager.startCall opens for its callInfo: the peer (route) with mute,
 * speaker and hang-up. The caller side places the call; once it is connected it opens the call's
 * session (getCallId) and asks once a minute whether the call still runs (pollCallEnd). The callee
 * side answers or rejects it. A call that ends leaves its record in the chat with the peer
 * (addCallRecord), and the caller rates a connected one (rateCall). CallManager's handler events
 * land in onMessage: 1000 the peer's card, 1002 the call ended.
 */
public class CallActivity extends MyActivity {

    /** How often the caller asks whether the call still runs. */
    private static final long POLL_MS = 60000;

    private CallStatus info;
    private boolean muted;
    private boolean speaker;
    private TextView stateText;
    /** SystemClock.elapsedRealtime() when the call was connected; 0 before. */
    private long connectedAt;
    private volatile long callId;
    private boolean ended;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!ended && !isFinishing()) {
                CallManager.getInstance().pollCallEnd(info.route.uid, 2);
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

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
        if (!info.callable) {
            // An incoming call is answered or rejected first.
            findViewById(R.id.v_controls).setVisibility(View.GONE);
            findViewById(R.id.v_incoming).setVisibility(View.VISIBLE);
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
            TencentRoomEngine.makeCall(info, null, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConnected();
                        }
                    });
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    ToastUtils.show("呼叫失败");
                    finish();
                }
            });
        } else {
            stateText.setText("来电");
        }
    }

    private void onConnected() {
        stateText.setText("通话中");
        connectedAt = SystemClock.elapsedRealtime();
        if (info.callable) {
            // The session is opened before the first state query, which asks about it.
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    callId = CallManager.getInstance().getCallId(info.route.uid);
                    handler.post(poll);
                }
            });
        }
    }

    /** Runs once a call: the record goes into the chat, then the caller rates a connected call. */
    private void onCallEnd() {
        if (ended) {
            return;
        }
        ended = true;
        handler.removeCallbacks(poll);
        int seconds = connectedAt > 0 ? (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000) : 0;
        LiveMessageHandler.getInstance().addCallRecord(info.route, seconds, info.callable);
        if (info.callable && connectedAt > 0 && callId > 0) {
            stateText.setText("通话结束");
            findViewById(R.id.v_controls).setVisibility(View.GONE);
            findViewById(R.id.v_evaluate).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    public void onClickAnswer(View view) {
        if (TencentRoomEngine.acceptCall(info, null)) {
            findViewById(R.id.v_incoming).setVisibility(View.GONE);
            findViewById(R.id.v_controls).setVisibility(View.VISIBLE);
            onConnected();
        } else {
            ToastUtils.show("接听失败");
            finish();
        }
    }

    public void onClickReject(View view) {
        TencentRoomEngine.rejectCall();
        onCallEnd();
    }

    public void onClickEvaluate(View view) {
        final float score = ((RatingBar) findViewById(R.id.ratingbar_score)).getRating();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                if (CallManager.getInstance().rateCall(callId, info.route.uid, score)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("评价成功");
                            finish();
                        }
                    });
                }
            }
        });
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
                TencentRoomEngine.endCall();
                onCallEnd();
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
        TencentRoomEngine.endCall();
        onCallEnd();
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

package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import java.util.List;
import java.util.Map;
import unnamed.CallStatusResult;
import unnamed.ConfirmDialog;
import unnamed.CountdownTask;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveMember;
import unnamed.LiveMessage;
import unnamed.Logger;
import unnamed.MicController;
import unnamed.PkConstants;
import unnamed.PkInfo;
import unnamed.RoomInfo;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Live room screen driven by handler messages. Each MESSAGE_* case does one tick and, when it
 * continues, posts itself again.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {
    /**
     * msg.what codes for the periodic loops handled in onMessage.
     */
    private static final int MESSAGE_SLIP = 1;
    private static final int MESSAGE_TIME = 2;
    private static final int MESSAGE_LINE = 3;
    private static final int MESSAGE_VOLUM = 4;
    private static final int MESSAGE_GAME = 5;

    private LiveManager liveManager = LiveManager.getInstance();
    private boolean animationEnabled;
    private View[] effectViews;
    private SimpleDraweeView[] effectGiftViews;
    private List<View> viewList;
    private View[] seatViews;
    private View[] seatViews2;
    private TextView[] seatNames;
    private View chatPanelView;
    private TextView adminPanel;
    private View bottomPanel;
    private ImageView avatarImage;
    private TextView leftButton;
    private View bannerView2;
    private ImageView arrowImageView;
    private View pkClockView;
    private TextView pkCountdownText;
    private View giftPanel;
    private View bannerLayout;
    private View liveChatView;
    private View liveGiftEntryView;
    private TextView matchRetryText;
    private Dialog pkDialog;
    private List<LiveMessage> enterQueue;
    private long roomId;
    private RoomInfo roomInfo;
    private boolean isAdmin;
    private boolean canInvite;
    private boolean hotlineMicOn;
    private boolean isBlocked;
    private boolean callBusy;
    private Map<String, Integer> giftCountMap;
    private long elapsedTime;
    private PkInfo pkInfo;
    private CountdownTask countdownTask;
    private int heartbeatInterval;
    private int firstSlotStage;
    private int maxSeatCount;
    private LiveMessage currentSpeaker;
    private LiveMessage pendingSpeaker;
    private List<LiveMessage> pendingCallers;
    private View backView;
    private View actionView;
    private View liveSlipLayout;
    private View seatPanel;
    private View giftPanel1;
    private View bannerLayout2;


    @Override
    protected void onMessage(Message msg) {
        // Skips every tick when compareAndSetReady(false, false) returns true. A loop that returns
        // here is not reposted.
        if (compareAndSetReady(false, false)) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_SLIP:// 礼物特效
                if (animationEnabled) {
                    try {
                        if (pendingCallers.size() > 0) {
                            if (currentSpeaker == null) {
                                for (LiveMessage caller : pendingCallers) {
                                    // A new entry for slot 0 must differ in uid, giftId or comboId
                                    // from what slot 1 shows, so one combo never plays in both
                                    // slots at once.
                                    if (pendingSpeaker == null || caller.uid != pendingSpeaker.uid || caller.giftId != pendingSpeaker.giftId
                                            || caller.comboId != pendingSpeaker.comboId) {
                                        currentSpeaker = caller;
                                        firstSlotStage = 1;
                                        // The list is changed inside a for-each, so the break
                                        // right after each remove is needed to avoid a
                                        // ConcurrentModificationException.
                                        pendingCallers.remove(caller);
                                        break;
                                    }
                                }
                            } else {
                                // Only while the shown entry is in stages 3 to 6 can a queued
                                // entry with the same uid, giftId and comboId replace it. It
                                // restarts at stage 2, so a continuing combo stays on screen
                                // without replaying stage 1.
                                if (firstSlotStage > 2 && firstSlotStage <= 6) {
                                    for (LiveMessage caller : pendingCallers) {
                                        if ((currentSpeaker.uid != caller.uid || currentSpeaker.giftId != caller.giftId || currentSpeaker.comboId != caller.comboId)
                                                && (pendingSpeaker == null || caller.uid != pendingSpeaker.uid || caller.giftId != pendingSpeaker.giftId || caller.comboId != pendingSpeaker.comboId)) {
                                            // The scan stops at the first entry that matches
                                            // neither slot, so only entries at the head of the
                                            // queue can renew a combo. Entries matching the other
                                            // slot are skipped over.
                                            break;
                                        }
                                        if (currentSpeaker.uid == caller.uid && currentSpeaker.giftId == caller.giftId && currentSpeaker.comboId == caller.comboId) {
                                            currentSpeaker = caller;
                                            firstSlotStage = 2;
                                            pendingCallers.remove(caller);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (pendingCallers.size() > 0) {
                                if (pendingSpeaker == null) {
                                    for (LiveMessage caller : pendingCallers) {
                                        if (currentSpeaker == null || caller.uid != currentSpeaker.uid || caller.giftId != currentSpeaker.giftId
                                                || caller.comboId != currentSpeaker.comboId) {
                                            pendingSpeaker = caller;
                                            maxSeatCount = 1;
                                            pendingCallers.remove(caller);
                                            break;
                                        }
                                    }
                                } else {
                                    // Same renewal rule as slot 0, with maxSeatCount as the stage
                                    // counter of slot 1.
                                    if (maxSeatCount > 2 && maxSeatCount <= 6) {
                                        for (LiveMessage caller : pendingCallers) {
                                            if ((pendingSpeaker.uid != caller.uid || pendingSpeaker.giftId != caller.giftId || pendingSpeaker.comboId != caller.comboId)
                                                    && (currentSpeaker == null || caller.uid != currentSpeaker.uid || caller.giftId != currentSpeaker.giftId || caller.comboId != currentSpeaker.comboId)) {
                                                break;
                                            }
                                            if (pendingSpeaker.uid == caller.uid && pendingSpeaker.giftId == caller.giftId && pendingSpeaker.comboId == caller.comboId) {
                                                pendingSpeaker = caller;
                                                maxSeatCount = 2;
                                                pendingCallers.remove(caller);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        playGiftAnimation(0, firstSlotStage, currentSpeaker);
                        playGiftAnimation(1, maxSeatCount, pendingSpeaker);

                        // Stages advance after drawing, so a slot draws stages 1 through 6, one
                        // per 500 ms tick (3 s in all). It then returns to 0 and frees its entry.
                        if (firstSlotStage > 0) {
                            firstSlotStage++;
                            if (firstSlotStage > 6) {
                                firstSlotStage = 0;
                                currentSpeaker = null;
                            }
                        }

                        if (maxSeatCount > 0) {
                            maxSeatCount++;
                            if (maxSeatCount > 6) {
                                maxSeatCount = 0;
                                pendingSpeaker = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With animations off, both slots are reset and their views hidden at once.
                    if (currentSpeaker != null) {
                        currentSpeaker = null;
                        firstSlotStage = 0;
                        effectViews[0].setVisibility(View.GONE);
                        effectGiftViews[0].clearAnimation();
                        effectViews[0].clearAnimation();
                    }

                    if (pendingSpeaker != null) {
                        pendingSpeaker = null;
                        maxSeatCount = 0;
                        effectViews[1].setVisibility(View.GONE);
                        effectGiftViews[1].clearAnimation();
                        effectViews[1].clearAnimation();
                    }

                    // With animations off the queue is drained: all at once when canInvite is set,
                    // otherwise one entry per tick.
                    if (pendingCallers.size() > 0) {
                        if (canInvite) {
                            pendingCallers.clear();
                        } else {
                            pendingCallers.remove(0);
                        }
                    }
                }

                // Reposted every 500 ms whether or not animations are on, so this loop never stops
                // on its own.
                handler.sendEmptyMessageDelayed(MESSAGE_SLIP, 500L);
                break;
            case MESSAGE_TIME:// 已开播时间
                if (roomInfo.startTime > 0L) {// 已经开始直播
                    try {
                        // Whole seconds since the start. For example 3725 gives 1 h, 2 min, 5 s.
                        int h = (int) ((getServerTime() - roomInfo.startTime) / 1000L);
                        if (h > 0) {
                            int hours = h / 3600;
                            int m = h / 60 % 60;
                            int s = h % 60;

                            // Capped so hours stay two digits. numberIconIds is indexed by a
                            // single digit, 0 to 9.
                            if (hours > 99) {
                                hours = 99;
                                m = 59;
                                s = 59;
                            }

                            // The hour digits appear only from 1 h on, and the tens digit only
                            // from 10 h. Minutes and seconds are always drawn.
                            if (hours > 0) {
                                if (hours > 9) {
                                    bannerView2.setBackgroundResource(numberIconIds[hours / 10]);
                                    bannerView2.setVisibility(View.VISIBLE);
                                }
                                bottomPanel.setBackgroundResource(numberIconIds[hours % 10]);
                                bottomPanel.setVisibility(View.VISIBLE);
                                chatPanelView.setVisibility(View.VISIBLE);
                            }

                            giftPanel.setBackgroundResource(numberIconIds[m / 10]);
                            bannerLayout.setBackgroundResource(numberIconIds[m % 10]);
                            liveChatView.setBackgroundResource(numberIconIds[s / 10]);
                            liveGiftEntryView.setBackgroundResource(numberIconIds[s % 10]);
                        }

                        if (pkInfo != null) {
                            int pkSeconds = (int) (pkInfo.startTime - getServerTime()) / 1000;
                            // From 1 to 9 s before the start a fixed text is shown. Otherwise the
                            // time left until the end is shown as m:ss, floored at 0. For example
                            // 125 gives "2:05".
                            if (pkSeconds > 0 && pkSeconds < 10) {
                                pkCountdownText.setText("即将开始");
                            } else {
                                pkSeconds = (int) (pkInfo.endTime - getServerTime()) / 1000;
                                if (pkSeconds < 0) {
                                    pkSeconds = 0;
                                }
                                int r = pkSeconds % 60;
                                pkCountdownText.setText(pkSeconds / 60 + ":" + (r < 10 ? "0" + r : r));

                                if (pkSeconds >= 1 && pkSeconds <= 5) {
                                    // In the last 5 s, four posts 250 ms apart alternate red (even
                                    // i) and white (odd i). Each pass ends white before the next 1
                                    // s tick.
                                    for (int i = 0; i < 4; i++) {
                                        final int color = i % 2 == 1 ? Color.WHITE : 0xfff90000;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pkClockView.setBackgroundResource(color == Color.WHITE ? R.drawable.ic_live_pk_clock : R.drawable.ic_live_pk_clock_red);
                                                pkCountdownText.setTextColor(color);
                                            }
                                        }, i * 250);
                                    }
                                }
                            }
                        }

                        // Fires once per 20 minutes on air. h % 1200 <= 1 accepts second 0 or 1 of
                        // each mark, and h - elapsedTime > 1 keeps the second of those from firing
                        // again. For example h = 2400 fires and stores 2400, then h = 2401 is
                        // skipped. At h = 0 or 1 the difference is at most 1, so nothing fires at
                        // the start.
                        if (roomInfo.type == 4 && (h % 1200) <= 1 && h - elapsedTime > 1L) {
                            elapsedTime = h;
                            LiveMessage liveMessage = new LiveMessage();
                            liveMessage.type = 1;
                            enterQueue.add(liveMessage);
                            playNextEnterEffect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rescheduled only while startTime > 0. If the broadcast has not started, the
                    // timer stops here.
                    handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000L);
                }
                break;
            case MESSAGE_LINE:// 热线状态更新
                if (isBlocked) {
                    Logger.log(simpleName, "我的热线状态更新");

                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CallStatusResult result = liveManager.getCallStatus(roomInfo.id, callBusy);
                                // The status call runs off the UI thread and can take time, so the
                                // ready and blocked state are checked again before the result is
                                // used. Returning here ends the polling loop because no next
                                // message is posted.
                                if (compareAndSetReady(false, false) || !isBlocked) {
                                    Logger.log(simpleName, "我的热线状态更新 : 停止");
                                    return;
                                } else {
                                    if (result != null) {
                                        // The interval arrives in seconds and is kept in
                                        // milliseconds. When result is null, the previous interval
                                        // is reused for the next poll.
                                        heartbeatInterval = result.interval * 1000;
                                        if (result.state == 0) {
                                            Logger.log(simpleName, "我的热线状态更新 : 纠正为离线");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        leaveMic(false, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            if (roomInfo.callMembers != null) {
                                                try {
                                                    int size = roomInfo.callMembers.size();
                                                    for (int i = 0; i < size; i++) {
                                                        final LiveMember member = roomInfo.callMembers.get(i);
                                                        // Only the current user's entry is corrected, and
                                                        // the loop stops once it is found.
                                                        if (member.uid == UserSession.getUid()) {
                                                            if (member.muted != result.muted) {
                                                                member.muted = result.muted;
                                                                Logger.log(simpleName, "我的热线状态更新 : 纠正为" + (member.muted ? "被禁音" : "未禁音"));
                                                                final int slot = i;
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            // Busy takes precedence over mute for the seat icon.
                                                                            // The mic is enabled only when the user is neither
                                                                            // busy nor muted.
                                                                            if (callBusy) {
                                                                                seatViews2[slot].setBackgroundResource(R.drawable.ic_live_call_busy);
                                                                            } else if (member.muted) {
                                                                                seatViews2[slot].setBackgroundResource(R.drawable.ic_live_call_mute);
                                                                            } else {
                                                                                seatViews2[slot].setBackgroundResource(0);
                                                                            }
                                                                            if (callBusy || member.muted) {
                                                                                setHotlineMic(false, false);
                                                                            } else {
                                                                                setHotlineMic(true, false);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                Logger.log(simpleName, "我的热线状态更新 : 无需纠正");
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        Logger.log(simpleName, "我的热线状态更新 : 失败");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted after success, a null result or an exception. Only the stop
                            // path above skips it.
                            handler.sendEmptyMessageDelayed(MESSAGE_LINE, heartbeatInterval);
                        }
                    });
                } else {
                    Logger.log(simpleName, "我的热线状态更新 : 停止");
                }
                break;
            case MESSAGE_VOLUM:// 连麦音量图标
                for (View view : viewList) {
                    int volumeLevel = 0;
                    Object tag = view.getTag();
                    if (tag != null) {
                        String userId = String.valueOf(tag);
                        boolean isHost = userId.equals(PkConstants.selfKey);
                        if (userId.length() > 0) {
                            int level;
                            // While the hotline mic is off, the own tile stays dark whatever level
                            // is reported.
                            if (isHost && !hotlineMicOn) {
                                level = 0;
                            } else {
                                level = PkConstants.getVolume(userId);
                                // A negative level means none under the plain key, so the "_4" key
                                // is tried next.
                                if (level < 0) {
                                    level = PkConstants.getVolume(userId + "_4");
                                }
                            }

                            // Other users count as speaking above 200, the own stream above 5. The
                            // map keeps the last level so that after a drop the icon stays on for
                            // one more tick with -2 stored. On the tick after that, 0 is stored
                            // and the icon goes off.
                            if (level > 200 || (isHost && level > 5)) {
                                giftCountMap.put(userId, level);
                                volumeLevel = level;
                            } else if (giftCountMap.containsKey(userId)) {
                                // 音量回落后再保持一次亮起，之后熄灭
                                try {
                                    int lastLevel = giftCountMap.get(userId);
                                    if (lastLevel > 0) {
                                        volumeLevel = lastLevel;
                                        giftCountMap.put(userId, -2);
                                    } else {
                                        giftCountMap.put(userId, 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // The background is only replaced when the on/off state changes, so a running
                    // AnimationDrawable is not restarted every 500 ms.
                    if (volumeLevel > 0) {
                        if (view.getBackground() == null) {
                            // The cast on the next line requires this resource to inflate to an
                            // AnimationDrawable.
                            view.setBackgroundResource(R.drawable.anim_live_call_volum);
                            ((AnimationDrawable) view.getBackground()).start();
                            Logger.log(simpleName, "onLiveVolumChange " + tag + " on");
                        }
                    } else {
                        if (view.getBackground() != null) {
                            view.setBackground(null);
                            Logger.log(simpleName, "onLiveVolumChange " + tag + " off");
                        }
                    }
                }

                handler.sendEmptyMessageDelayed(MESSAGE_VOLUM, 500);
                break;
            case MESSAGE_GAME:// pk匹配倒计时
                if (countdownTask != null) {
                    // Whole seconds until endTime. At 0 or below the countdown stops reposting
                    // itself.
                    int i = (int) ((countdownTask.endTime - getServerTime()) / 1000L);
                    if (i > 0) {
                        leftButton.setText(i + "s");
                        handler.sendEmptyMessageDelayed(MESSAGE_GAME, 1000);
                    } else {
                        // The retry option is shown only if the match dialog is still open.
                        if (pkDialog != null && pkDialog.isShowing()) {
                            pkDialog.findViewById(R.id.v_match_wait).setVisibility(View.GONE);
                            leftButton.setEnabled(true);
                            leftButton.setVisibility(View.GONE);
                            matchRetryText.setText("重选对手");
                            matchRetryText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onUserChanged(LiveMessage msg) {
        showUserActions(msg.uid, msg.seatIndex);
    }

    @Override
    protected void goBack(boolean showDialog) {
        // Same early return as in onMessage, so no dialog opens in that state.
        if (compareAndSetReady(false, false)) {
            return;
        }

        // A host who is on air cannot leave while status is not 5. Only a notice is shown.
        if (roomInfo.living && canInvite && roomInfo.status != 5) {
            new ConfirmDialog(activity, true, null, "您还在直播中，无法关闭直播间", "知道了").show();
        } else {
            if (isAdmin || isBlocked) {
                new ConfirmDialog(activity, true, null, isAdmin ? "确认结束本次直播?" : "确认离开此直播间?", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(null, "请稍候...", false);
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The screen closes only after exitRoom returns true. On failure
                                // the progress is hidden and the user stays.
                                if (liveManager.exitRoom(roomId, true)) {
                                    finishLive("", isAdmin);
                                    Logger.log(simpleName, "exit : 4");
                                } else {
                                    hideProgress();
                                }
                            }
                        });
                    }
                }, true).show();
            } else {
                if (showDialog) {
                    new ConfirmDialog(activity, true, null, "确认离开此直播间?", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgress(null, "请稍候...", false);
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (!liveManager.exitRoom(roomId, false)) {
                                        liveManager.exitRoom(roomId, false);// 退出
                                    }
                                }
                            });

                            // A viewer leaves at once. The exit request runs in the background and
                            // is retried once if the first call returns false.
                            finishLive("", false);
                        }
                    }, true).show();
                } else {
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!liveManager.exitRoom(roomId, false)) {
                                liveManager.exitRoom(roomId, false);// 退出
                            }
                        }
                    });

                    finishLive("", false);
                }
            }
        }
    }

    @Override
    public void onRoomConnectResult(final boolean success, final String msg) {
        // Returns early when compareAndSetReady(false, false) is true or
        // compareAndSetFinish(false, true) is false.
        if (compareAndSetReady(false, false) || !compareAndSetFinish(false, true)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    MicController.setState(2);
                } else {
                    // A null or empty msg falls back to a default text.
                    finishLive(TextUtils.isEmpty(msg) ? "连接房间失败，请稍后重试" : msg, false);
                }
            }
        });
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // The "uid" extra carries the room id. 0 means it is absent, and the activity closes.
        roomId = intent.getLongExtra("uid", 0L);
        if (roomId == 0L) {
            ToastUtil.show("主播id错误");
            finish();
            return false;
        }

        // The room id is the host's uid, so the user is admin only when opening their own room.
        // canInvite and hotlineMicOn start from the same value.
        isAdmin = roomId == UserSession.getUid();
        canInvite = isAdmin;
        hotlineMicOn = canInvite;

        roomInfo = new RoomInfo();
        roomInfo.title = intent.getStringExtra("title");
        return true;
    }

}

package com.qk.qingka.module.live;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.List;
import unnamed.AvatarLoader;
import unnamed.ChannelConfig;
import unnamed.ChatMessage;
import unnamed.ConfirmDialog;
import unnamed.CountdownTask;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveMessage;
import unnamed.Logger;
import unnamed.MicController;
import unnamed.OrderInfo;
import unnamed.PkInfo;
import unnamed.RoomInfo;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * This is the live room screen. It receives LiveCallback events, writes roomInfo and session
 * fields directly, and posts every view change through runOnUiThread.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {
    private TextView callApplyText;
    private View popularityLayout;
    private TextView popularityText;
    private View noticeLayout;
    private View pkLayout;
    private View redPacketLayout;
    private View activityLayout;
    private View musicLayout;
    private SimpleDraweeView pkLeftAvatar;
    private SimpleDraweeView pkRightAvatar;
    private View musicPanel;
    private TextView musicTitleText;
    private SeekBar musicSeekBar;
    private TextView musicTimeText;
    private TextView musicDurationText;
    private TextView eavesdropCountText;
    private long muteEndTime;
    private List<LiveMessage> giftQueue;
    private List<ChatMessage> chatMessages;
    private List<ChatMessage> systemMessages;
    private String currentNotice;
    private int currentNoticeType;
    private int currentNoticeRepeat;
    private long roomId;
    private RoomInfo roomInfo;
    private String closeReason;
    private boolean isAdmin;
    private boolean canInvite;
    private boolean isBlocked;
    private boolean hotlineMicOn;
    private boolean callApplying;
    private PkInfo pkInfo;
    private CountdownTask countdownTask;
    private List<LiveMessage> audienceList;
    private ImageView backgroundImage;
    private View topBar;
    private View bottomBar;
    private View chatButton;
    private View giftButton;
    private View shareButton;
    private View closeButton;
    private View micButton;
    private ImageView micIcon;
    private SimpleDraweeView anchorAvatar;
    private View followButton;
    private TextView anchorNameText;
    private View[] seatViews;
    private SimpleDraweeView[] seatAvatars;
    private List<View> guestViews;
    private View[] seatMicViews;
    private TextView[] seatNameTexts;
    private View callApplyButton;
    private ImageView callApplyIcon;
    private TextView callApplyCountText;
    private LiveManager liveManager = LiveManager.getInstance();

    @Override
    public void onLiveMessage(final LiveMessage message) {
        // This readiness guard is repeated in every callback and again inside the type 29
        // background task. When it trips, the message is dropped without touching roomInfo or any
        // view.
        if (compareAndSetReady(false, false)) {
            return;
        }
        try {
            // Messages are dispatched by type range. Types 1 to 5 are handled entirely on the UI
            // thread. Types 21 to 30 and 2001 to 3000 share one switch, and 31 to 1000 use
            // another. Types outside these ranges are dropped, and within 2001 to 3000 only 2001
            // to 2003 do anything.
            if (message.type >= 1 && message.type <= 5) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only types 1 to 3 about the current user update session and room
                            // state. Other users' messages, and types 4 and 5, only feed the PK,
                            // notice and message-list handling below.
                            if (message.userId == UserSession.getUserId() && message.type <= 3) {
                                // Once set, role 5 is kept, and type 1 to 3 messages never replace
                                // it. Type 35 below writes the role without this check.
                                if (roomInfo.role != 5) {
                                    roomInfo.role = message.role;
                                }
                                UserSession.balance = message.balance;
                                roomInfo.micVolume = message.micVolume;
                                roomInfo.playVolume = message.playVolume;
                                // A negative levelIcon means no change, while 0 and above replace
                                // the stored icon. Type 40 follows the same rule.
                                if (message.levelIcon >= 0) {
                                    roomInfo.levelIcon = message.levelIcon;
                                }
                                scheduleHeartbeat(message.heartbeatInterval);
                            }
                            if (message.pk != null) {
                                handlePkEvent(message.pk.state, message);
                            }
                            handleNotice(message);
                            // Hidden messages still go through the PK and notice handling above.
                            // They are only kept out of the visible list.
                            if (!message.hidden) {
                                addMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (message.type >= 21 && message.type <= 30 || message.type >= 2001 && message.type <= 3000) {
                switch (message.type) {
                    case 21:
                        switch (message.subType) {
                            case 1:
                            case 5:
                                // Subtypes 1 and 5 build the same ChatMessage. Subtype 1 goes to
                                // chatMessages and subtype 5 goes to systemMessages.
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.text = message.text;
                                chatMessage.repeatCount = message.repeatCount;
                                chatMessage.noticeType = message.noticeType;
                                if (message.subType == 1) {
                                    chatMessages.add(chatMessage);
                                } else {
                                    systemMessages.add(chatMessage);
                                }
                                break;
                            case 2:
                                currentNotice = message.text;
                                currentNoticeType = message.noticeType;
                                currentNoticeRepeat = message.repeatCount;
                                break;
                            case 3:
                            case 4:
                                roomInfo.announcement = message.text;
                                break;
                            // Unknown subtypes return before the refresh, so showNoticeView runs
                            // only after one of the fields above has changed.
                            default:
                                return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showNoticeView();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 22:
                        roomInfo.micList = message.micList;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshMicSeats();
                                    updateCallButton();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 23:// 关闭房间
                        // Only debug builds, admins and role 1 keep the server's reason text. For
                        // everyone else closeReason stays as it was.
                        if (ChannelConfig.debug || isAdmin || roomInfo.role == 1) {
                            closeReason = message.text;
                        }
                        finishLive("房间已关闭", true);
                        Logger.log(simpleName, "exit : 8");
                        return;
                    case 24:// 旁听
                        roomInfo.eavesdropCount = message.count;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    eavesdropCountText.setText("旁听  " + roomInfo.eavesdropCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 25:
                        roomInfo.guestList = message.guestList;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshGuestAvatars();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 26:// 房间名
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((TextView) findViewById(R.id.tv_title)).setText(message.text);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 27:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showRedPacket(new OrderInfo(message.packetId, message.packetType,
                                            message.packetText, message.userId, message.nickname, message.avatar));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 28:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showActivityEntry(message);
                                    handleNotice(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 29:// 切换主播
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The age lookup runs on the pool thread before the guard, and the
                                // guard is checked again after it. Room fields are written only if
                                // the guard still passes at that point.
                                int age = AvatarLoader.getInstance().getAge(message.userId);
                                if (compareAndSetReady(false, false)) {
                                    return;
                                }
                                try {
                                    roomInfo.anchorAge = age;
                                    roomInfo.title = message.text;
                                    roomInfo.anchorId = message.userId;
                                    roomInfo.channelId = message.channelId;
                                    // Users who can invite skip switchAnchor. Only the others
                                    // point MicController at the new anchor and channel.
                                    if (!canInvite) {
                                        MicController.switchAnchor(message.userId, message.channelId);
                                    }
                                    roomInfo.anchorNickname = message.nickname;
                                    roomInfo.anchorAvatar = message.avatar;
                                    roomInfo.cover = message.cover;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                refreshRoomHeader();

                                                // A new anchor starts with an empty mic list and no
                                                // pending applications. Seats, apply state and apply
                                                // count are therefore reset together before
                                                // updateCallButton runs.
                                                roomInfo.micList = new ArrayList<>();
                                                refreshMicSeats();

                                                callApplying = false;
                                                roomInfo.applyCount = 0;
                                                updateCallButton();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // This case breaks instead of returning, so an anchor switch also updates
                        // the popularity rank from message.rank while the background task is still
                        // running.
                        break;
                    case 30:
                        break;
                    case 2001:
                        // The current user's own gift events are ignored here, and only other
                        // users' gifts are queued.
                        if (message.userId == UserSession.getUserId()) {
                            return;
                        }
                        giftQueue.add(message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playNextGift();
                            }
                        });
                        return;
                    case 2002:
                        roomInfo.status = message.status;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onRoomStatusChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 2003:
                        // PK updates that carry no pkData are dropped.
                        if (message.pkData != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onPkUpdate(message.pkData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        return;
                    default:
                        return;
                }
                // 人气榜
                roomInfo.popularityRank = message.rank;
                // Only types 29 and 30 reach this point, because every other case in the switch
                // above returns. The rank is stored before posting, so the runnable reads the
                // value from this message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A rank of 0 or below hides the label. Ranks 1 to 9 get a leading
                            // zero: rank 7 shows "人气榜: 07" and rank 12 shows "人气榜: 12".
                            if (roomInfo.popularityRank > 0) {
                                popularityText.setText("人气榜: " +
                                        (roomInfo.popularityRank < 10 ? ("0" + roomInfo.popularityRank)
                                                : roomInfo.popularityRank));
                                popularityText.setVisibility(View.VISIBLE);
                            } else {
                                popularityText.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (message.type >= 31 && message.type <= 1000) {
                switch (message.type) {
                    case 31:
                        // The mute end time is only stored here. No UI refresh is posted for a
                        // mute change.
                        muteEndTime = message.muteEndTime;
                        break;
                    case 32:// 踢出房间
                        finishLive("你已被踢出房间", false);
                        Logger.log(simpleName, "exit : 8");
                        break;
                    case 33:// 邀请参与热线
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new ConfirmDialog(activity, true, null, "主播邀请你参与热线", "拒绝", "同意",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    ThreadPool.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Operation 3 is sent with the anchor's user id, not
                                                                // the room id.
                                                                liveManager.sendOperation(roomInfo.anchorId, 3, 0);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }, true).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 34:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new ConfirmDialog(activity, false, "通知", message.text, "确定").show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 35:
                        // This overwrites the role unconditionally, including a role of 5 that the
                        // type 1 to 3 handling keeps.
                        roomInfo.role = message.role;
                        break;
                    case 36:
                        UserSession.balance = message.balance;
                        break;
                    case 37: {
                        // The count is stored for every user, but the label is updated only for
                        // users who can invite.
                        roomInfo.applyCount = message.count;
                        if (canInvite) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callApplyCountText.setText(roomInfo.applyCount + "人");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    break;
                    case 38://pc登录
                        // The prompt appears only while the hotline mic is on, and its button
                        // turns the mic UI off.
                        if (hotlineMicOn) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new ConfirmDialog(activity, false, null, "已打开PC端直播，请关闭麦克风",
                                                "关闭麦克风", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setHotlineMicUi(false);
                                            }
                                        }, true).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 39:
                        roomInfo.micVolume = message.micVolume;
                        roomInfo.playVolume = message.playVolume;
                        break;
                    case 40:
                        if (message.levelIcon >= 0) {
                            roomInfo.levelIcon = message.levelIcon;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handleNotice(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 41:// 邀请上麦
                        // Users who can invite never see the invite prompt.
                        if (canInvite) {
                            return;
                        }
                        // Admins accept automatically with operation 8 on their own roomId. The
                        // dialog path below answers with message.roomId instead, using 9 to refuse
                        // and 8 to accept.
                        if (isAdmin) {// 自动同意
                            ThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        liveManager.sendOperation(roomId, 8, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The inviter name falls back to a fixed text when the
                                        // message carries no nickname.
                                        String s = "官方直播间管理员";
                                        if (!TextUtils.isEmpty(message.nickname)) {
                                            s = message.nickname;
                                        }
                                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, false, null,
                                                s + "诚邀您上麦直播", "拒绝", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ThreadPool.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        liveManager.sendOperation(message.roomId, 9, 0);
                                                    }
                                                });
                                            }
                                        }, "同意", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ThreadPool.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        liveManager.sendOperation(message.roomId, 8, 0);
                                                    }
                                                });
                                            }
                                        }, true);
                                        confirmDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 43:
                        // Invites are queued only while no PK is running. The list is created on
                        // first use.
                        if (pkInfo == null) {
                            if (audienceList == null) {
                                audienceList = new ArrayList<>();
                            }
                            audienceList.add(message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNextInvite();
                                }
                            });
                        }
                        break;
                    case 44:
                    case 45: {
                        // Only a refusal for the countdown currently running reaches the dialog,
                        // and only while no PK is active. Refusals for an older pkId are ignored.
                        if (pkInfo == null && countdownTask != null && countdownTask.pkId == message.pkId) {
                            // Zeroing inviteTime marks the invite as answered. If both 44 and 45
                            // arrive for the same pkId, the dialog is shown only once.
                            if (countdownTask.inviteTime > 0) {
                                countdownTask.inviteTime = 0;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, true, null,
                                                "对方未接受你发起的PK", "确定");
                                        confirmDialog.show();
                                    }
                                });
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception during dispatch is printed and only this message is lost. Later
            // messages are still handled.
            e.printStackTrace();
        }
    }

    @Override
    public void onJoinResult(final boolean success, final String message) {
        if (compareAndSetReady(false, false)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the room info is loaded. On failure an empty message is replaced with
                // a create-room text for admins and an enter-room text for everyone else.
                if (success) {
                    loadLiveInfo();
                } else {
                    finishLive(TextUtils.isEmpty(message) ? (isAdmin ? "创建房间失败，请稍后重试"
                            : "进入房间失败，请稍后重试") : message, false);
                }
            }
        });
    }

    @Override
    protected void initExtra() {
        showProgress(null, "连接中...", false);
        // Room entry runs on the pool thread while the connecting progress stays on screen.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (liveManager.enterRoom(roomId)) {
                    if (MicController.supported) {
                        // The server may place the user in a room other than the one requested. In
                        // that case the local id is replaced and the flags are recomputed: admin
                        // means the room id equals the user's id, and canInvite and hotlineMicOn
                        // start equal to isAdmin. When the ids match, these flags keep their
                        // earlier values.
                        if (liveManager.roomId != roomId) {
                            roomId = liveManager.roomId;
                            isAdmin = roomId == UserSession.getUserId();
                            canInvite = isAdmin;
                            hotlineMicOn = canInvite;
                        }
                        // The audio room is joined only after the permission check passes.
                        // Otherwise this task ends without joining and without finishing.
                        if (MicController.checkPermission(activity)) {
                            MicController.joinRoom(activity, handler, LiveActivity.this, roomId);
                        }
                    } else {
                        // Without mic support the screen closes with an upgrade notice. A failed
                        // room entry closes with an empty message.
                        finishLive("请升级新版本", false);
                    }
                } else {
                    finishLive("", false);
                    Logger.log(simpleName, "exit : 3");
                }
            }
        });
    }

    @Override
    public void onNetworkError(final boolean fatal, final String message) {
        if (compareAndSetReady(false, false)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fatal error only offers to leave. Otherwise a reconnect starts, and its
                // progress is shown only when MicController is supported, though reconnect is
                // called either way.
                if (fatal) {
                    new ConfirmDialog(activity, false, null,
                            TextUtils.isEmpty(message) ? "网络不稳定，请重进直播间" : message, "知道了",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishLive(null, false);
                                }
                            }, true).show();
                } else {
                    if (MicController.supported) {
                        showProgress(null, "正在断线重连，请稍后...", false);
                    }
                    MicController.reconnect();
                }
            }
        });
    }

    @Override
    public void onReconnectResult(final boolean success, final String message) {
        if (compareAndSetReady(false, false)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // Mic and playback are restored only for non-admins who can invite or are
                    // blocked, and the mic only if the hotline mic was on. The progress shown by
                    // onNetworkError is dismissed afterwards.
                    if (!isAdmin && (canInvite || isBlocked)) {
                        if (hotlineMicOn) {
                            MicController.restoreMic();
                        }
                        MicController.restorePlay();
                    }
                    ToastUtil.show(TextUtils.isEmpty(message) ? "断线重连成功" : message);
                    cancelProgress();
                } else {
                    new ConfirmDialog(activity, false, null,
                            TextUtils.isEmpty(message) ? "断线重连失败，请稍后重进" : message, "知道了",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishLive(null, false);
                                }
                            }, true).show();
                }
            }
        });
    }

    @Override
    public void onMicUpResult(boolean success, String message) {
        if (success) {
            MicController.startPublish(0L);
            ToastUtil.show("上麦成功");
        } else {
            ToastUtil.show("上麦失败 " + message);
        }
    }

    @Override
    public void onMicDownResult(boolean success, String message) {
        // Publishing is stopped whether or not the server confirmed leaving the mic.
        MicController.stopPublish();
        if (success) {
            ToastUtil.show("已下麦");
        } else {
            ToastUtil.show("下麦失败 " + message);
        }
    }

    public void playCurrentFrame() {
        // A frame index of 0 or below means there is no frame to show. A repeat count of 0 or
        // below plays once: frameRepeat 0 gives 1, and 3 gives 3.
        if (compareAndSetReady(false, false) || roomInfo.frameMap == null || roomInfo.frameIndex <= 0) {
            return;
        }
        showFrameAnimation(roomInfo.frameMap.get(roomInfo.frameIndex), -1,
                roomInfo.frameRepeat > 0 ? roomInfo.frameRepeat : 1);
    }

}

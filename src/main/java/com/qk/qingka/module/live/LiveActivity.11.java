package com.qk.qingka.module.live;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.ActionSheetDialog;
import unnamed.ActionSheetListener;
import unnamed.ConfirmDialog;
import unnamed.ChannelConfig;
import unnamed.AppState;
import unnamed.ThreadPool;
import unnamed.LayoutUtil;
import unnamed.ActionTracker;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.MicController;
import unnamed.RoomInfo;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.LiveMessage;
import unnamed.MessageAdapter;
import unnamed.ChatMessage;
import unnamed.PkInfo;
import unnamed.LiveMember;
import unnamed.PkConstants;
import unnamed.AvatarLoader;
import unnamed.RoomSession;

public class LiveActivity extends MyBaseActivity implements LiveCallback {
    private TextView titleView;
    private View backView;
    private View callPanel;
    private View giftPanel;
    private View sharePanel;
    private View bottomBarView;
    private View pkPanel;
    private SeekBar volumeSeekBar;
    private TextView leftScoreText;
    private TextView durationText;
    private View followView;
    private View guestListView;
    private SimpleDraweeView[] guestAvatars;
    private View lockView;
    private TextView noticeText;
    private MessageAdapter messageAdapter;
    private View bottomBar;
    private TextView giftButtonText;
    private View giftAreaView;
    private SimpleDraweeView giftTargetAvatar;
    private TextView giftTargetName;
    private TextView giftTargetDesc;
    private View giftIconView;
    private View menuPkRedPointView;
    private Dialog bigGiftDialog2;
    private EditText chatInput;
    private List<LiveMessage> chatMessages;
    private long muteEndTime;
    private List<LiveMessage> pendingCallers;
    private List<LiveMessage> giftQueue;
    private boolean giftLimited;
    private List<ChatMessage> chatMessages2;
    private List<ChatMessage> systemMessages;
    private String currentNotice;
    private int currentNoticeType;
    private int currentNoticeRepeat;
    private List<LiveMessage> enterQueue;
    private boolean chatAllowed;
    private long roomId;
    private RoomInfo roomInfo;
    private boolean isAdmin;
    private boolean canInvite;
    private boolean isBlocked;
    private Map<String, Integer> giftCountMap;

    private boolean callBusy;

    private boolean callApplying;
    private boolean hintShown;
    private List<Integer> pendingGiftIds;
    private boolean isRefreshing;
    private PkInfo pkInfo;
    private ImageView avatarImage;
    private View contentLayout;
    private View topLayout;
    private View infoLayout;
    private View middleLayout;
    private View chatLayout;
    private View inputLayout;
    private View bottomLayout;
    private ImageView animImageView;
    private SimpleDraweeView anchorAvatar;
    private View adminPanel;
    private TextView roomNameText;
    private View[] seatViews;
    private SimpleDraweeView[] seatAvatars;
    private List<View> viewList;
    private View[] seatViews2;
    private TextView[] seatNames;
    private View addMicView;
    private ImageView arrowImageView;
    private TextView callApplyCountText;
    private LiveManager liveManager = LiveManager.getInstance();
    private boolean animationEnabled;

    private void loadLiveInfo() {
        Logger.log(simpleName, "getLiveInfo");
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // roomInfo is assigned on the pool thread and read only in the posted UI runnable.
                roomInfo = liveManager.getRoomInfo(roomId, true, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An id of 0 means no usable room, which is handled the same way as a
                        // closed activity.
                        if (!isClosed(false, false) && roomInfo.id != 0) {
                            initLiveRoom();
                        } else
                            finishLive("", false);
                    }
                });
            }
        });
    }

    private void initLiveRoom() {
        giftCountMap = new HashMap<>();
        pendingGiftIds = new ArrayList<>();
        enterQueue = new ArrayList<>();
        chatMessages = new ArrayList<>();
        // The platform notices are shown at most once a day
        if (System.currentTimeMillis() - ActionTracker.getLiveNoticeTime() > 24 * 60 * 60 * 1000) {
            LiveMessage chat = new LiveMessage();
            chat.type =4;
            chat.content = "直播消息: 官方倡导绿色直播，对直播内容24小时在线巡查。任何传播违法、违规、低俗、暴力等不良信息将会封停账号";
            chatMessages.add(chat);
            chat = new LiveMessage();
            chat.type =4;
            chat.content = "直播消息: 安全提示，聊天中若有涉及财产操作，请一定要核实好友身份，谨防受骗！";
            chatMessages.add(chat);
            ActionTracker.setLiveNoticeTime(System.currentTimeMillis());
        }
        // The anchor and users with role 1 get no enter message. An empty enterText falls back to
        // the default greeting.
        if (roomInfo.anchorUid != UserSession.getUid() && roomInfo.userRole != 1) {
            LiveMessage chat = new LiveMessage();
            chat.type = 5;
            chat.uid  = UserSession.getUid();
            chat.userLevel  = roomInfo.userLevel;
            chat.nickname  = UserSession.getUser().nickname;
            chat.avatar  = UserSession.getUser().avatar;
            chat.userRole  = roomInfo.userRole;
            chat.badge  = roomInfo.badge;
            chat.medal  = roomInfo.medal;
            chat.vipLevel  = roomInfo.vipLevel;
            chat.fansLevel  = roomInfo.fansLevel;
            chat.content  = TextUtils.isEmpty(roomInfo.enterText) ? "来了" : roomInfo.enterText;
            chat.enterEffect  = roomInfo.enterEffect;
            chat.enterExtra  = roomInfo.enterExtra;
            chatMessages.add(chat);
            // Only messages with a positive enterEffect go through the enter-effect queue.
            if (chat.enterEffect > 0) {
                enterQueue.add(chat);
                playNextEnterEffect();
            }
        }
        messageAdapter.setData(chatMessages, roomInfo);

        // These lists exist before loadRoomState runs and before this activity registers as the
        // room callback.
        pendingCallers = new ArrayList<>();
        giftQueue = new ArrayList<>();
        chatMessages2 = new ArrayList<>();
        systemMessages = new ArrayList<>();

        loadRoomState(false);

        RoomSession.getInstance().roomId = roomId;
        RoomSession.getInstance().callback = this;

        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);

        if (ChannelConfig.debug && MicController.enabled) {
            anchorAvatar.setBackgroundResource(R.drawable.shape_white_oval);
            handler.sendEmptyMessage(4);
        }

        if (isAdmin) {
            showMicHint();
        }
        // Each flag is true until its tip has been recorded as shown. The PK red point appears
        // only for admins.
        chatAllowed = !ActionTracker.isChatTipShown();
        hintShown = !ActionTracker.isGuideShown();
        isRefreshing = !ActionTracker.isPkMenuVisited();
        menuPkRedPointView.setVisibility(isRefreshing && isAdmin ? View.VISIBLE : View.GONE);

        if (isAdmin) {
            scheduleHeartbeat(10);

        }
        if (UserSession.isSuperUser()) {
            // Super users get no practical input length limit.
            chatInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
            giftLimited = true;
        }
        if (ChannelConfig.debug && MicController.enabled) {
            PkConstants.init();

            roomNameText.setOnLongClickListener(new View.OnLongClickListener() {
                                                    @Override
                                                    public boolean onLongClick(View v) {
                                                        // The dialog is built once and reused. The selected
                                                        // index goes straight to setVoiceEffect, so the list
                                                        // order has to match the effect indices.
                                                        if (bigGiftDialog2 == null) {
                                                            List<String> b = new ArrayList<String>();
                                                            b.add("原声");
                                                            b.add("萝莉");
                                                            b.add("大叔");
                                                            b.add("空灵");
                                                            b.add("幼稚园");
                                                            b.add("重机器");
                                                            b.add("擎天柱");
                                                            b.add("困兽");
                                                            b.add("方言");
                                                            b.add("金属机器人");
                                                            b.add("死肥仔");

                                                            bigGiftDialog2 = ActionSheetDialog.create(activity, true, 0, b, new ActionSheetListener() {
                                                                @Override
                                                                public void onSelected(int sel, int which) {
                                                                    PkConstants.setVoiceEffect(which);
                                                                }
                                                            });
                                                        }
                                                        bigGiftDialog2.show();
                                                        // Returning false leaves the long click unconsumed.
                                                        return false;
                                                    }
                                                }

            );
        }
        cancelProgress();
        AlphaAnimation av = new AlphaAnimation(1, 0);
        av.setDuration(300);
        av.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avatarImage.setImageResource(0);
                avatarImage.setVisibility(View.GONE);
            }
        });
        avatarImage.startAnimation(av);
    }

    private void updateTopIcon() {
        // Only types 1, 3 and 4 have their own animation. Any other type is reset to 0 and gets
        // the default. Every resource used here must be an animation-list, because of the cast
        // below.
        switch (roomInfo.topType) {
            case 1:
                animImageView.setImageResource(R.drawable.anim_live_top_1);
                break;
            case 3:
                animImageView.setImageResource(R.drawable.anim_live_top_3);
                break;
            case 4:
                animImageView.setImageResource(R.drawable.anim_live_top_4);
                break;
            default:
                roomInfo.topType = 0;
                animImageView.setImageResource(R.drawable.anim_live_top);
                break;
        }
        ((AnimationDrawable) animImageView.getDrawable()).start();
    }

    private void startTopAnimation() {
        // Failures are swallowed, so a drawable that is missing or not animated does not crash the
        // caller.
        try {
            ((AnimationDrawable) animImageView.getDrawable()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTopAnimation() {
        try {
            ((AnimationDrawable) animImageView.getDrawable()).stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshRoomHeader() {
        if (!canInvite) {
            AvatarLoader.getInstance().bind(activity, anchorAvatar, roomInfo.anchorUid, roomInfo.anchorName);
        }
        if (!TextUtils.isEmpty(roomInfo.title)) {
            ((TextView) findViewById(R.id.tv_title)).setText(roomInfo.title);
        }
        ImageLoader.display(anchorAvatar, roomInfo.anchorHead);
        if (!TextUtils.isEmpty(roomInfo.anchorName))
            roomNameText.setText(roomInfo.anchorName);
        // Tag falls back to the uid as a string when the anchor has no account.
        viewList.get(0).setTag(TextUtils.isEmpty(roomInfo.anchorAccount) ? Long.toString(roomInfo.anchorUid) : roomInfo.anchorAccount);
        // canInvite follows whether the current user is the anchor. These branches switch modes
        // only when that changes, so repeated refreshes do not restart or stop the anchor again.
        // Admins never start or stop the anchor here.
        if (canInvite && roomInfo.anchorUid != UserSession.getUid()) {
            canInvite = false;

            setAnchorMode(false);
            if (!isAdmin) MicController.stopAnchor();


            adminPanel.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            animationEnabled = true;
        } else if (!canInvite && roomInfo.anchorUid == UserSession.getUid()) {
            canInvite = true;
            isBlocked = false;
            callBusy = false;
            callApplying = false;

            setAnchorMode(true);
            if (!isAdmin)
                MicController.startAnchor();
        }
        if (!canInvite) {
            // Back is enabled only while status is 1 or less.
            backView.setEnabled(roomInfo.status <= 1);
            backView.setVisibility(View.VISIBLE);
            if (roomInfo.targetId > 0) {
                ImageLoader.displayResized(giftTargetAvatar, roomInfo.targets.get(roomInfo.targetId).avatar, 0, 0);
                giftTargetName.setText(roomInfo.targets.get(roomInfo.targetId).name);
                giftTargetDesc.setText("");
            }
        } else {
            backView.setVisibility(View.GONE);
        }

        updateBottomButtons();
    }

    private synchronized void refreshMicSeats() {
        if (isClosed(false, false)) return;
        List<LiveMember> ms = roomInfo.members;
        // No members means every seat is cleared. A user still marked isBlocked is taken off the
        // mic.
        if (ms == null || ms.size() == 0) {
            if (isBlocked) {
                leaveMic(false, false);
            }
            for (int i = 0; i < 4; i++) {
                seatViews[i].setVisibility(View.GONE);
                viewList.get(i + 1).setTag(null);
                giftCountMap.clear();
            }
            addMicView.setVisibility(View.VISIBLE);
        } else {
            boolean inCall = false, mute = false;
            // Find the current user among the seated members
            for (LiveMember m : ms) {
                if (m.uid != UserSession.getUid()) {
                    continue;
                }
                mute = m.muted;
                inCall = true;
                MicController.setLocalUser(m.uid, m.account);
                if (isBlocked) {
                    // Reports a changed busy state for this user. callBusy sends action 6 and
                    // otherwise action 7. m.busy is set first so the next refresh does not send
                    // the same action again.
                    if (m.busy != callBusy) {
                        m.busy = callBusy;
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                liveManager.sendAction(roomId, callBusy ? 6 : 7, 0);
                            }
                        });
                    }
                    // A muted seat always forces the mic off. An unmuted seat turns it back on
                    // only when not busy. Busy and unmuted leaves the mic as it is.
                    if (m.muted) {
                        setHotlineMic(false, false);
                    } else if (!callBusy) {
                        setHotlineMic(true, false);
                    }
                }
                break;
            }
            // Joins or leaves the mic only when seat membership and isBlocked disagree. joinMic
            // keeps the muted state from the seat.
            if (isBlocked != inCall) {
                if (inCall) {
                    joinMic(mute);
                } else {
                    leaveMic(false, false);
                }
            }
            int size = ms.size();
            // Only the first four members get a seat; any further members are not shown. viewList
            // index i + 1 matches seat i because index 0 holds the anchor's tag.
            for (int i = 0; i < 4; i++) {
                if (i < size) {
                    LiveMember m = ms.get(i);
                    ImageLoader.display(seatAvatars[i], m.avatar);
                    if (m.busy) {
                        seatViews2[i].setBackgroundResource(R.drawable.ic_live_call_busy);
                    } else if (m.muted) {
                        seatViews2[i].setBackgroundResource(R.drawable.ic_live_call_mute);
                    } else {
                        seatViews2[i].setBackgroundResource(0);
                    }
                    seatNames[i].setText(m.name);
                    seatViews[i].setVisibility(View.VISIBLE);
                    viewList.get(i + 1).setTag(TextUtils.isEmpty(m.account) ? Long.toString(m.uid) : m.account);
                } else {
                    seatAvatars[i].setController(null);
                    seatViews2[i].setBackgroundResource(0);
                    seatNames[i].setText("");
                    seatViews[i].setVisibility(View.GONE);
                    viewList.get(i + 1).setTag(null);
                }
            }
            // The add button is hidden only when all four seats are filled.
            addMicView.setVisibility(size == 4 ? View.GONE : View.VISIBLE);
        }
        // Only while canInvite is set is the guest presence passed to MicController.
        if (canInvite) {
            MicController.setHasGuests(ms!=null && ms.size() > 0);
        }
    }

    private void updateCallButton() {
        // Priority: the anchor sees the picker, then a user on the mic, then a pending
        // application, otherwise the apply button.
        if (canInvite) {
            arrowImageView.setImageResource(R.drawable.ic_live_call_select);
            callApplyCountText.setText(roomInfo.callApplyCount + "人");
            titleView.setText("选人");
        } else if (isBlocked) {
            arrowImageView.setImageResource(R.drawable.ic_live_call_close);
            callApplyCountText.setText("");
            titleView.setText("离开热线");
        } else if (callApplying) {
            arrowImageView.setImageResource(R.drawable.ic_live_call_cancel);
            callApplyCountText.setText("");
            titleView.setText("取消");
        } else {
            arrowImageView.setImageResource(R.drawable.ic_live_call_apply);
            callApplyCountText.setText("");
            titleView.setText("参与热线");
        }
    }

    private void updateScoreBar() {
        // With both scores at zero the bar sits at the midpoint instead of dividing by an empty
        // total.
        if (pkInfo.leftScore == 0 && pkInfo.rightScore == 0) {
            volumeSeekBar.setMax(100);
            volumeSeekBar.setProgress(50);
        } else {
            // Scaling by 100 makes the clamp bounds whole numbers: 3 * max / 100 equals 3 * (left
            // + right). For left 1 and right 99, max is 10000 and progress 100, which is raised to
            // 300, or 3%. This assumes left + right stays below Integer.MAX_VALUE / 100.
            int max = 100 * (pkInfo.leftScore + pkInfo.rightScore);
            int pro = 100 * pkInfo.leftScore;
            // Keep both sides visible by clamping to 3%..97%
            if (pro < 3 * max / 100) {
                pro = 3 * max / 100;
            } else if (pro > 97 * max / 100) {
                pro = 97 * max / 100;
            }
            volumeSeekBar.setMax(max);
            volumeSeekBar.setProgress(pro);
        }
        leftScoreText.setText(Integer.toString(pkInfo.leftScore));
        durationText.setText(Integer.toString(pkInfo.rightScore));
    }

    private void refreshGuestAvatars() {
        if (isClosed(false, false)) {
            return;
        }
        if (roomInfo.guests == null || roomInfo.guests.size() == 0) {
            // With no guests, the follow view is shown only to non-admins.
            if(!isAdmin)
            followView.setVisibility(View.VISIBLE);
        } else {
            followView.setVisibility(View.GONE);
            int size = roomInfo.guests.size();
            // At most three guest avatars are shown. Unused slots drop their image controller.
            for (int i = 0; i < 3; i++) {
                if (i < size) {
                    ImageLoader.display(guestAvatars[i], roomInfo.guests.get(i).avatar);
                    guestAvatars[i].setVisibility(View.VISIBLE);
                } else {
                    guestAvatars[i].setController(null);
                    guestAvatars[i].setVisibility(View.GONE);
                }
            }
            guestListView.setVisibility(View.VISIBLE);
        }
    }

    private void showNextNotice() {
        if (isClosed(false, false))
            return;
        try {
            String txt;
            int type = 0;
            // Source priority: currentNotice until its repeat count runs out, then systemMessages,
            // then chatMessages2, then the room notice. Queued items are removed once their count
            // drops to zero. The room notice is never consumed, so it repeats for as long as the
            // queues stay empty.
            if (!TextUtils.isEmpty(currentNotice)) {
                txt = currentNotice;
                type = currentNoticeType;
                if (--currentNoticeRepeat <= 0) {
                    currentNotice = null;
                }
            } else if (systemMessages.size() > 0) {
                ChatMessage msg = systemMessages.get(0);
                txt = msg.text;
                type = msg.type;
                if (--systemMessages.get(0).count <= 0) {
                    systemMessages.remove(0);
                }
            } else if (chatMessages2.size() > 0) {
                ChatMessage msg = chatMessages2.get(0);
                txt = msg.text;
                type = msg.type;
                if (--chatMessages2.get(0).count <= 0) {
                    chatMessages2.remove(0);
                }
            } else {
                // With nothing left to show, the loop stops and lockView is hidden. showNoticeView
                // restarts the loop the next time it is called.
                if (TextUtils.isEmpty(roomInfo.notice)) {
                    noticeText.setVisibility(View.GONE);
                    lockView.setVisibility(View.GONE);
                    return;
                } else {
                    txt = roomInfo.notice;
                }
            }
            noticeText.clearAnimation();
            noticeText.setText(txt);
            Drawable left;
            // Types 1 and 2 have their own icon and color. Every other type, including 0 and the
            // room notice, uses the default.
            switch (type) {
                default:
                    left = getResources().getDrawable(R.drawable.ic_live_notice);
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    noticeText.setCompoundDrawables(left, null, null, null);
                    noticeText.setTextColor(0xff67400d);
                    break;
                case 1:
                    left = getResources().getDrawable(R.drawable.ic_live_notice_1);
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    noticeText.setCompoundDrawables(left, null, null, null);
                    noticeText.setTextColor(0xfff06000);
                    break;
                case 2:
                    left = getResources().getDrawable(R.drawable.ic_live_notice_2);
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    noticeText.setCompoundDrawables(left, null, null, null);
                    noticeText.setTextColor(0xfff00000);
                    break;
            }
            // Scroll from the right edge of the parent across the text's own width
            TranslateAnimation av = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            // Duration grows with text width: 5000 ms per screen width of text plus a fixed 5000
            // ms. Text exactly one screen wide scrolls for 10000 ms; half a screen wide takes 7500
            // ms.
            av.setDuration((int) (noticeText.getPaint().measureText(txt) * 5000 / LayoutUtil.screenWidth) + 5000);
            av.setInterpolator(new LinearInterpolator());
            av.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    noticeText.setVisibility(View.GONE);
                    // Each finished scroll schedules the next one 800 ms later, so the loop keeps
                    // running until a source runs dry or the room closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextNotice();
                        }
                    }, 800);
                }
            });
            noticeText.setVisibility(View.VISIBLE);
            noticeText.startAnimation(av);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBottomButtons() {
        if (canInvite) {
            bottomBar.setVisibility(View.GONE);
            giftButtonText.setText("礼物");
            giftAreaView.setVisibility(View.GONE);
            giftIconView.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            giftButtonText.setText("送礼");
            giftAreaView.setVisibility(View.VISIBLE);
            giftIconView.setVisibility(View.GONE);
        }

    }

    private void showMicHint() {
        if (!ActionTracker.isMicHintShown()) {
            ActionTracker.setMicHintShown();
            new ConfirmDialog(activity, false, null, "点击自己头像，可开/关麦克风。", "好的").show();
        }
    }

    private synchronized void showNoticeView() {
        // lockView being GONE marks the notice loop as stopped. Checking it avoids starting a
        // second loop alongside a running one.
        if (lockView.getVisibility() == View.GONE) {
            lockView.setVisibility(View.VISIBLE);
            showNextNotice();
        }
    }

    @Override
    public void onEvent(int what, long obj) {
        // Events 2, 3 and 4 close the room, each with its own message. Other event codes are
        // ignored.
        switch (what) {
            case 1:
                // The mute end time is stored even when it is already past. The toast appears only
                // while the mute is still running.
                muteEndTime = obj;
                if (AppState.currentTime() < obj)
                    ToastUtil.show("禁言中，别人看不到你的消息");
                break;
            case 2:
                finishLive("房间已关闭", false);
                Logger.log(simpleName, "exit : onMsgFailed " + what);
                break;
            case 3:
                finishLive("你已离开房间", false);
                Logger.log(simpleName, "exit : onMsgFailed " + what);
                break;
            case 4:
                finishLive("直播己结束", false);
                Logger.log(simpleName, "exit : onMsgFailed " + what);
                break;
        }
    }

}

package com.qk.qingka.module.live;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import java.util.List;
import unnamed.ActionTracker;
import unnamed.DateHelper;
import unnamed.ImageLoader;
import unnamed.KeyboardUtil;
import unnamed.LayoutUtil;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveMember;
import unnamed.LiveMessage;
import unnamed.Logger;
import unnamed.MessageAdapter;
import unnamed.MicController;
import unnamed.OrderInfo;
import unnamed.RoomInfo;
import unnamed.ShareDialog;
import unnamed.ShareHelper;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

/**
 * Many methods are synchronized on this activity. Network calls run on ThreadPool, and view
 * changes come back through runOnUiThread or the handler.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback
{
    // 是否上麦
    private boolean isBlocked;
    // 占麦
    private boolean callBusy;
    // 热线开麦
    private boolean hotlineMicOn;
    /**
     * Cleared by joinMic once the user is on the mic.
     */
    private boolean callApplying;

    /**
     * In milliseconds; joinMic sets it to 10000 when it is zero or below.
     */
    private int heartbeatInterval;

    private LiveManager liveManager = LiveManager.getInstance();
    private RoomInfo roomInfo;

    private boolean isAdmin;
    private View rootView;
    private View extraView;
    private View flashView;
    private View adminPanel;
    private View anchorPanel;
    private View chatView;
    private View actionView;
    private View bannerView;
    private View topBarView;
    private View floatLayout;
    private View[] seatViews;
    private View[] seatFrames;
    private SimpleDraweeView[] seatAvatars;
    private TextView[] seatNames;
    private SimpleDraweeView anchorAvatar;
    private ImageView animImageView;
    private View anchorMuteView;
    private TextView roomNameText;
    private TextView goldText;
    private TextView callApplyCountText;
    private View chatPanelView;
    private TextView titleView;
    private View chatPanel;
    private View giftPanel;
    private View inputPanel;
    private View rankPanel;
    private View bottomBarView;
    private ImageView micImageView;
    private View bottomBar;
    private SimpleDraweeView guestAvatar;
    private TextView eavesdropCountText;
    private TextView popularityText;
    private ImageView arrowImageView;
    private View liveChatView;
    private View liveGiftEntryView;
    private View addMicView;

    private boolean autoScrollEnabled;
    private ListView messageListView;
    private List<LiveMessage> chatMessages;
    private long lastMessageTime;

    private MessageAdapter messageAdapter;
    /**
     * Level above 1 first, in arrival order; lower levels are capped at 300 entries.
     */
    private List<LiveMessage> pendingCallers;
    private boolean animationEnabled;
    private List<LiveMessage> giftQueue;
    private List<LiveMessage> enterQueue;

    private View closeView;
    private SimpleDraweeView avatarDraweeS;
    private ImageView signImage;
    private Dialog shareDialog;
    private SimpleDraweeView activeWebImage;

    /**
     * Ids of red packets already shown here.
     */
    private List<Integer> pendingGiftIds;

    /**
     * Shows a red packet dialog only while compareAndSetReady(false, false) returns false. The
     * grab request runs on ThreadPool, and every view change happens on the UI thread.
     */
    private synchronized void showRedPacket(final OrderInfo orderInfo)
    {
        if (!compareAndSetReady(false, false))
        {
            // Ids are added here and never removed in this class, so each red packet id opens at
            // most one dialog.
            if (!pendingGiftIds.contains(orderInfo.id))
            {
                pendingGiftIds.add(orderInfo.id);

                final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                dialog.getWindow().setContentView(R.layout.dialog_live_red_packet);
                dialog.setCancelable(false);

                final View closeButton1 = dialog.findViewById(R.id.v_close_1);
                closeButton1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickView)
                    {
                        dialog.cancel();
                    }
                });
                dialog.findViewById(R.id.v_close_2).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickView)
                    {
                        dialog.cancel();
                    }
                });

                ((TextView) dialog.findViewById(R.id.tv_title)).setText(orderInfo.title);
                ImageLoader.loadAvatar((SimpleDraweeView) dialog.findViewById(R.id.iv_head), orderInfo.senderAvatar);
                ((TextView) dialog.findViewById(R.id.tv_name)).setText(orderInfo.senderName);

                final View resultView = dialog.findViewById(R.id.v_result);
                resultView.setVisibility(View.GONE);
                final View grapLayout = dialog.findViewById(R.id.v_grap);
                grapLayout.setVisibility(View.VISIBLE);

                final ImageView grapImage = (ImageView) dialog.findViewById(R.id.iv_grap);
                grapImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickView)
                    {
                        // Both views are disabled before the request starts, so one dialog can
                        // send only one grab at a time. On failure only the grab image is enabled
                        // again.
                        closeButton1.setEnabled(false);
                        grapImage.setEnabled(false);

                        // This scales X from 1 to 0 around the centre and leaves Y fixed. With
                        // CycleInterpolator(0.5) each 375 ms run goes 1 to 0 and back to 1, so the
                        // image appears to spin. A repeat count of -1 repeats it until
                        // clearAnimation.
                        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        animation.setDuration(375);
                        animation.setRepeatCount(-1);
                        animation.setInterpolator(new CycleInterpolator(0.5F));

                        grapImage.setImageResource(R.drawable.ic_live_red_packet_gold);
                        grapImage.startAnimation(animation);

                        ThreadPool.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final long currentTimeMillis = System.currentTimeMillis();
                                final int gold = liveManager.grabRedPacket(orderInfo.id);

                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The result arrives later on the UI thread, so the
                                            // same check runs again before the dialog is touched.
                                            if (!compareAndSetReady(false, false))
                                            {
                                                // A negative result puts the grab image back and
                                                // enables it again, so the user can retry. Zero
                                                // means the packet ran out, and a positive value is
                                                // the gold won.
                                                if (gold < 0)
                                                {
                                                    grapImage.clearAnimation();
                                                    grapImage.setImageResource(R.drawable.ic_live_red_packet_grap);
                                                    grapImage.setEnabled(true);
                                                }
                                                else
                                                {
                                                    // 动画至少播放 750 毫秒
                                                    long delay = System.currentTimeMillis() - currentTimeMillis;
                                                    // Example: the grab took 200 ms, so the result waits
                                                    // 550 more. If it took 900 ms, the result shows at
                                                    // once. The 750 ms minimum is two full 375 ms spins.
                                                    if (delay < 750)
                                                    {
                                                        delay = 750 - delay;
                                                    }
                                                    else
                                                    {
                                                        delay = 0;
                                                    }

                                                    handler.postDelayed(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            try
                                                            {
                                                                grapImage.clearAnimation();

                                                                TextView goldView = (TextView) dialog.findViewById(R.id.tv_gold);
                                                                TextView infoView = (TextView) dialog.findViewById(R.id.tv_info);

                                                                if (gold > 0)
                                                                {
                                                                    // The local balance is raised by the won amount, and
                                                                    // the top bar text is set only if that view exists.
                                                                    UserSession.gold += gold;
                                                                    if (goldText != null)
                                                                    {
                                                                        goldText.setText(Integer.toString(UserSession.gold));
                                                                    }
                                                                    goldView.setText(Integer.toString(gold));
                                                                    infoView.setText("金币");
                                                                }
                                                                else
                                                                {
                                                                    infoView.setText("手慢了，红包派完了");
                                                                    goldView.setVisibility(View.GONE);
                                                                }

                                                                ((TextView) dialog.findViewById(R.id.tv_total)).setText("总额： " + orderInfo.total + "金币");

                                                                resultView.setVisibility(View.VISIBLE);
                                                                grapLayout.setVisibility(View.GONE);
                                                            }
                                                            catch (Exception e2)
                                                            {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }, delay);
                                                }
                                            }
                                        }
                                        catch (Exception e1)
                                        {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                dialog.show();
            }
        }
    }

    private synchronized void setBannerState(int state)
    {
        // Only states 0 and 77 change the mic image, but every state is passed on to the adapter.
        switch (state)
        {
            case 0:
            {
                micImageView.setImageResource(0);
                micImageView.setVisibility(View.GONE);
            }
            break;

            case 77:
            {
                micImageView.setImageResource(R.drawable.bg_live_msg_list_77);
                micImageView.setVisibility(View.VISIBLE);
            }
            break;
        }
        messageAdapter.setBackgroundType(state);
    }

    private void loadRoomState(boolean isInit)
    {
        try
        {
            // On init, only an anchor refreshes the header, and all the role-based panel setup
            // below is skipped.
            if (!isInit || roomInfo.isAnchor)
            {
                refreshRoomHeader();
            }

            if (!isInit)
            {
                if (!roomInfo.isAnchor && isAdmin)
                {
                    anchorPanel.setVisibility(View.VISIBLE);
                }

                if (!roomInfo.isAnchor && !isAdmin && roomInfo.userRole != 1)
                {
                    actionView.setVisibility(View.VISIBLE);
                }

                if (roomInfo.userRole == 1 || roomInfo.userRole == 5)
                {
                    adminPanel.setVisibility(View.VISIBLE);
                }

                if (roomInfo.signState > 0 && !roomInfo.isAnchor && !isAdmin)
                {
                    signImage.setImageResource(roomInfo.signState == 2 ? R.drawable.btn_live_sign_s : R.drawable.btn_live_sign_n);
                    signImage.setVisibility(View.VISIBLE);
                }

                if (roomInfo.isAnchor)
                {
                    chatView.setVisibility(View.VISIBLE);

                    if (!isAdmin && roomInfo.userRole != 1)
                    {
                        ((RelativeLayout.LayoutParams) chatView.getLayoutParams()).rightMargin = 0;
                    }

                    if (roomInfo.userRole == 5)
                    {
                        bottomBar.setVisibility(View.VISIBLE);
                        bottomBar.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if (MicController.closeMic())
                                {
                                    ToastUtil.show("已关闭麦克风");
                                }
                            }
                        });
                    }
                }

                // Only the first entry matching our uid sets callBusy; with no match it keeps its
                // old value.
                if (roomInfo.micMembers != null)
                {
                    // 读取自己在麦上的状态
                    for (LiveMember member : roomInfo.micMembers)
                    {
                        if (member.uid == UserSession.getUid())
                        {
                            callBusy = member.micBusy;
                            break;
                        }
                    }
                }

                // An admin with no stream key gets the mic enabled here.
                if (isAdmin && roomInfo.streamKey == null)
                {
                    MicController.setEnabled(true);
                }
            }

            updateTopIcon();
            refreshMicSeats();
            updateCallButton();
            reportEnter(roomInfo.streamKey);
            refreshGuestAvatars();
            eavesdropCountText.setText("旁听  " + roomInfo.listenerCount);

            if (roomInfo.popularityRank > 0)
            {
                // Ranks below 10 are zero-padded: 7 shows as "07", and 12 stays "12".
                popularityText.setText("人气榜: " + (roomInfo.popularityRank < 10 ? ("0" + roomInfo.popularityRank) : roomInfo.popularityRank));
                popularityText.setVisibility(View.VISIBLE);
            }
            else
            {
                popularityText.setVisibility(View.GONE);
            }

            // 每天最多提示一次分享
            if (!roomInfo.isAnchor && !isAdmin && DateHelper.getDay(System.currentTimeMillis()) != DateHelper.getDay(ActionTracker.getLastShareTime()))
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Both checks run again after the 3-minute (180000 ms) delay, because the
                        // room state or the last share time may have changed meanwhile.
                        if (!compareAndSetReady(false, false) && DateHelper.getDay(System.currentTimeMillis()) != DateHelper.getDay(ActionTracker.getLastShareTime()))
                        {
                            if (shareDialog == null || !shareDialog.isShowing())
                            {
                                new ShareDialog(activity, false, R.drawable.ic_live_share_dialog, null, "这个主播真会玩，\n快召唤朋友一起来聊吧！", "分享成功 即可加速升级（+30点等级经验）", "分享", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        onClickShare(null);
                                    }
                                }, true).show();

                                // The time is recorded when the dialog is shown, not when a share
                                // succeeds. This limits the prompt to once per day whether or not
                                // the user shares.
                                ActionTracker.setLastShareTime(System.currentTimeMillis());
                            }
                        }
                    }
                }, 180000);
            }

            if (!TextUtils.isEmpty(roomInfo.notice))
            {
                showNoticeView();
            }

            if (roomInfo.specialEvent != null)
            {
                handlePkEvent(77, null);
            }

            if (!TextUtils.isEmpty(roomInfo.activityImage))
            {
                showActivityEntry(null);
            }

            if (roomInfo.eventOpen)
            {
                handleNotice(null);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Converts seconds to milliseconds for the delay. The next delay comes from the value
     * sendHeartbeat returns, so a result of 0 reschedules with no delay. The chain stops once
     * compareAndSetReady(false, false) returns true.
     */
    private void scheduleHeartbeat(final int seconds)
    {
        final int interval = seconds * 1000;
        try
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ThreadPool.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                int result = liveManager.sendHeartbeat();
                                if (!compareAndSetReady(false, false))
                                {
                                    scheduleHeartbeat(result);
                                }
                            }
                            catch (Exception e2)
                            {
                                e2.printStackTrace();
                                // A failed heartbeat is retried with the same interval, and this
                                // retry skips the ready check.
                                scheduleHeartbeat(seconds);
                            }
                        }
                    });
                }
            }, interval);

            Logger.d(simpleName, "heartbeat " + seconds);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    private synchronized void showActivityEntry(LiveMessage message)
    {
        // A message is applied only when the room already has an activity image. A null message
        // redraws from roomInfo as it stands.
        if (message == null || !TextUtils.isEmpty(roomInfo.activityImage))
        {
            if (message != null)
            {
                // If the image and position are unchanged, the method returns, so a repeated
                // message never rebuilds the view.
                if (roomInfo.activityImage == null || !roomInfo.activityImage.equals(message.activityImage) || roomInfo.activityPosition != message.activityPosition)
                {
                    roomInfo.activityPosition = message.activityPosition;
                    roomInfo.activityImage = message.activityImage;
                    roomInfo.activityWidth = message.activityWidth;
                    roomInfo.activityHeight = message.activityHeight;
                    roomInfo.activityLink = message.activityLink;
                    roomInfo.activityAction = message.activityAction;
                    roomInfo.activityTitle = message.activityTitle;
                    roomInfo.activityIcon = message.activityIcon;
                    roomInfo.activityDesc = message.activityDesc;
                }
                else
                {
                    return;
                }
            }

            // Width and height are halved before the dp conversion. Example: 200 by 120 becomes
            // 100dp by 60dp.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutUtil.dp2px(roomInfo.activityWidth / 2), LayoutUtil.dp2px(roomInfo.activityHeight / 2));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Position 2 pins the entry bottom-right, 145dp above the bottom. Any other value
            // leaves it top-right.
            if (roomInfo.activityPosition == 2)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = LayoutUtil.dp2px(145);
            }

            activeWebImage.setLayoutParams(params);

            ImageLoader.load(activeWebImage, roomInfo.activityImage, 0, 0);

            activeWebImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ShareHelper.getInstance().open(activity, roomInfo.activityAction, roomInfo.activityLink, roomInfo.activityTitle, roomInfo.activityDesc, roomInfo.activityIcon);
                }
            });

            activeWebImage.setVisibility(View.VISIBLE);
        }
    }

    private synchronized void setMicLocked(boolean locked)
    {
        // Calling with the current value does nothing. Unlocking only clears the flag.
        if (roomInfo.micLocked != locked)
        {
            roomInfo.micLocked = locked;
            if (roomInfo.micLocked)
            {
                // Locking moves a callState of 1 or less to 2 and disables the bottom bar. A
                // signState of 3 falls back to 1.
                if (roomInfo.callState <= 1)
                {
                    roomInfo.callState = 2;
                    bottomBarView.setEnabled(false);
                }

                if (roomInfo.signState == 3)
                {
                    roomInfo.signState = 1;
                }
            }
        }
    }

    private void setHotlineMic(boolean on, boolean update)
    {
        Logger.d(simpleName, "setHotlineMic : " + hotlineMicOn + " to " + on + (update ? " must" : ""));
        // Passing update true reapplies the mic state even when hotlineMicOn already matches. The
        // flag changes only when MicController reports success.
        if (hotlineMicOn != on || update)
        {
            if (on)
            {
                if (MicController.openMic())
                {
                    hotlineMicOn = true;
                    if (!MicController.isSilent())
                    {
                        ToastUtil.show("已打开麦克风");
                    }
                }
                else
                {
                    ToastUtil.show("打开麦克风失败，请重新进入房间");
                }
            }
            else
            {
                if (MicController.closeMic())
                {
                    hotlineMicOn = false;
                    if (!MicController.isSilent())
                    {
                        ToastUtil.show("已关闭麦克风");
                    }
                }
                else
                {
                    ToastUtil.show("关闭麦克风失败，请重新进入房间");
                }
            }
        }
    }

    private synchronized void handleNotice(LiveMessage message)
    {
    }

    private synchronized void setHotlineMicUi(boolean on)
    {
        // This variant does not compare against the current state. On success it also hides or
        // shows the float layout and input panel; on failure, neither the flag nor the views
        // change.
        if (on)
        {
            if (MicController.openMic())
            {
                hotlineMicOn = true;
                floatLayout.setVisibility(View.GONE);
                inputPanel.setVisibility(View.GONE);

                if (!MicController.isSilent())
                {
                    ToastUtil.show("已打开麦克风");
                }
            }
            else
            {
                ToastUtil.show("打开麦克风失败");
            }
        }
        else
        {
            if (MicController.closeMic())
            {
                hotlineMicOn = false;
                floatLayout.setVisibility(View.VISIBLE);
                inputPanel.setVisibility(View.VISIBLE);

                if (!MicController.isSilent())
                {
                    ToastUtil.show("已关闭麦克风");
                }
            }
            else
            {
                ToastUtil.show("关闭麦克风失败");
            }
        }
    }

    private synchronized void leaveMic(boolean action, boolean leaveEvent)
    {
        // Runs only while isBlocked is set. The flag is cleared first, so a second call does
        // nothing until the server call fails and sets it back.
        if (isBlocked)
        {
            isBlocked = false;

            if (action)
            {
                showProgress(null, "正在下麦...", false);
                ThreadPool.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The server request runs on a worker thread; the local mic, call and seat
                        // state change only after it succeeds.
                        if (liveManager.updateMicState(roomInfo.anchorId, 4, 0))
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        callBusy = false;
                                        setHotlineMic(false, true);
                                        MicController.stopCall();

                                        ToastUtil.show("已下麦");
                                        if (roomInfo.micMembers != null)
                                        {
                                            // 移除自己的麦
                                            for (LiveMember member : roomInfo.micMembers)
                                            {
                                                if (member.uid == UserSession.getUid())
                                                {
                                                    // Remove and then break at once. Going on with the
                                                    // for-each after removing from the list being
                                                    // iterated risks a ConcurrentModificationException.
                                                    roomInfo.micMembers.remove(member);
                                                    refreshMicSeats();
                                                    break;
                                                }
                                            }
                                        }

                                        updateCallButton();
                                    }
                                    catch (Exception e1)
                                    {
                                        e1.printStackTrace();
                                    }
                                }
                            });

                            dismissProgress();
                        }
                        else
                        {
                            isBlocked = true;
                            ToastUtil.show("下麦失败");
                        }
                    }
                });
            }
            else
            {
                callBusy = false;
                setHotlineMic(false, true);
                MicController.stopCall();

                ToastUtil.show("已下麦");
                // With no server call, leaveEvent alone decides whether our own seat is removed
                // and the call button refreshed.
                if (leaveEvent)
                {
                    if (roomInfo.micMembers != null)
                    {
                        // 移除自己的麦
                        for (LiveMember member : roomInfo.micMembers)
                        {
                            if (member.uid == UserSession.getUid())
                            {
                                // As in the action branch, the loop has to stop right after the
                                // remove so the for-each never steps past a changed list.
                                roomInfo.micMembers.remove(member);
                                refreshMicSeats();
                                break;
                            }
                        }
                    }
                    updateCallButton();
                }
            }
        }
    }

    private synchronized void addMessage(LiveMessage message)
    {
        boolean isAnim = false;
        // Type 1 messages go to a queue only while animationEnabled is set; otherwise they reach
        // the chat list alone.
        if (message.type == 1 && animationEnabled)
        {
            switch (message.subType)
            {
                // 礼物动画
                case 31:
                case 32:
                case 33:
                case 40:
                case 44:
                case 45:
                case 54:
                case 57:
                case 61:
                case 77:
                {
                    // Gift subtypes are queued for the gift animation and flagged so the list
                    // jumps to the bottom instead of scrolling smoothly.
                    giftQueue.add(message);
                    playNextGift();
                    isAnim = true;
                }
                break;

                default:
                {
                    // 队列满 300 时只接收大神消息
                    if (pendingCallers.size() < 300 || message.level > 1)
                    {
                        if (message.level > 1)
                        {
                            // 将消息插入队列
                            boolean result = false;
                            try
                            {
                                // Level above 1 goes just before the first entry of level 1 or
                                // less, behind earlier high-level ones. Example: queue [A(3),
                                // B(1), C(1)] plus D(2) gives [A, D, B, C].
                                for (int i = 0; i < pendingCallers.size(); i++)
                                {
                                    // 大神后第一个非大神
                                    if (pendingCallers.get(i).level <= 1)
                                    {
                                        pendingCallers.add(i, message);
                                        result = true;
                                        break;
                                    }
                                }
                            }
                            catch (Exception e1)
                            {
                                e1.printStackTrace();
                            }

                            // No entry of level 1 or less was found (all high level, or the queue
                            // is empty), so the message goes to the end.
                            if (!result)
                            {
                                pendingCallers.add(message);
                            }
                        }
                        else
                        {
                            // 直接插入队列
                            pendingCallers.add(message);
                        }
                    }
                }
                break;
            }
        }

        if (message.type == 5 && message.enterEffect > 0)
        {
            // 进场动画
            enterQueue.add(message);
            playNextEnterEffect();
        }

        // Any type 5 message with a positive listener count replaces the room count and the
        // on-screen text.
        if (message.type == 5 && message.listenerCount > 0)
        {
            //更新旁听消息
            roomInfo.listenerCount = message.listenerCount;
            eavesdropCountText.setText("旁听  " + roomInfo.listenerCount);
        }

        // For the anchor's own view, messages sent by the anchor id get role 2.
        if (roomInfo.isAnchor && message.senderId == roomInfo.anchorId)
        {
            message.role = 2;
        }

        // 处理消息文本
        message.content = KeyboardUtil.convert(message.content);
        if (message.type == 4)
        {
            // Type 4 content gets a space after every colon: "a:b" becomes "a: b". Other types are
            // trimmed and lose all newlines.
            message.content = message.content.replace(":", ": ");
        }
        else
        {
            message.content = message.content.trim().replace("\n", "");
        }

        // 添加文字
        chatMessages.add(message);

        // 决定刷新内容
        if (autoScrollEnabled || message.senderId == UserSession.getUid() || chatMessages.size() > 500 || lastMessageTime + 10000 <= System.currentTimeMillis())
        {
            // 控制消息数量
            if (chatMessages.size() > 300)
            {
                // Trimming happens only in this branch. Example: 301 messages drop the oldest 21
                // to leave 280; a list of 300 or fewer is left alone.
                while (chatMessages.size() > 280)
                {
                    chatMessages.remove(0);
                }
            }

            messageAdapter.notifyDataSetChanged();
            // 自动刷新
            if (autoScrollEnabled)
            {
                // 滚动到底部
                if (isAnim)
                {
                    messageListView.setSelection(messageAdapter.getCount() - 1);
                }
                else
                {
                    messageListView.smoothScrollToPosition(messageAdapter.getCount() - 1);
                }
            }
            else
            {
                // Reaching this branch turns auto-scroll back on and jumps straight to the last
                // item.
                autoScrollEnabled = true;
                messageListView.setSelection(messageAdapter.getCount() - 1);
            }
        }
        else
        {
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void joinMic(boolean local)
    {
        // Marks the user as on the mic and ends any pending apply, so leaveMic will act
        // afterwards.
        isBlocked = true;
        callApplying = false;

        // The mic is force-opened only when not busy and not local; the call itself starts in
        // every case.
        if (!callBusy && !local)
        {
            setHotlineMic(true, true);
        }

        MicController.startCall();

        showMicHint();
        ToastUtil.show("正在上麦");

        // A zero or negative interval falls back to 10000 ms before handler message 3 is
        // scheduled.
        if (heartbeatInterval <= 0)
        {
            heartbeatInterval = 10000;
        }

        handler.sendEmptyMessageDelayed(3, heartbeatInterval);
        Logger.d(simpleName, "启动我的热线状态更新");
    }
}

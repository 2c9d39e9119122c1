package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.module.pay.ChargeActivity;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.Logger;
import unnamed.UrlBuilder;
import unnamed.DateHelper;
import unnamed.ToastUtil;
import unnamed.AppState;
import unnamed.ThreadPool;
import unnamed.LayoutUtil;
import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.BitmapLoader;
import unnamed.UserSession;
import unnamed.Gift;
import unnamed.StatsReporter;
import unnamed.MicController;
import unnamed.RoomInfo;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.LiveMessage;
import unnamed.MessageAdapter;
import unnamed.ExitInfo;
import unnamed.CountdownTask;
import unnamed.PkInfo;
import unnamed.PkConstants;
import unnamed.AvatarLoader;
import unnamed.RoomSession;

/**
 * Live room screen. Room, PK and gift state here are shared between UI-thread callbacks and
 * ThreadPool jobs, and pool jobs change views only through runOnUiThread.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {
    private LiveManager liveManager = LiveManager.getInstance();

    private boolean isHost;
    private long roomId;
    private boolean isAutoPlay;
    private PkInfo pkInfo;
    private CountdownTask countdownTask;
    private RoomInfo roomInfo;

    private boolean isAdmin;
    private boolean canInvite;
    private String closeReason;
    private View closeView;
    private SimpleDraweeView avatarDraweeS;
    private SimpleDraweeView guestAvatar;
    private TextView coinText;
    private TextView popularityText;
    private View actionView;
    private View extraView;
    private View adminPanel;
    private View anchorPanel;
    private View floatLayout;
    private View pkPanel;
    private View pkClockView;
    private TextView pkCountdownText;
    private TextView diamondText;
    private TextView titleView;

    private View footerPanel;
    private View chatView;

    private View contentView;
    private View inputPanel;
    private ListView messageListView;
    private View chatPanelView;
    /**
     * 聊天消息列表适配器
     */
    private MessageAdapter messageAdapter;
    private View anchorMuteView;

    /**
     * 礼物
     */
    private TextView[] freeTexts;
    private View[] luckyViews;
    private TextView goldText;
    private Dialog bigGiftDialog;

    private Dialog pkDialog;
    private boolean autoScrollEnabled;
    private View backView;
    private View headerView;
    private boolean animationEnabled;
    /**
     * Cleared in the big gift dialog's onCancel before playNextGift.
     */
    private AtomicBoolean busyFlag;
    private View[] seatViews;
    private SimpleDraweeView[] seatAvatars;
    private ImageView animImageView;
    private boolean giftLimited;
    private ImageView avatarImage;
    private SimpleDraweeView anchorAvatar;
    private TextView roomNameText;

    private List<View> viewList;
    /**
     * Used by sendGift as the in-flight flag for a gift send.
     */
    private boolean isCameraOn;
    private boolean introPlaying;

    /**
     * Posts reses.length * loops frame changes on handler, with frame i at startTime + i *
     * duration. direction 0 plays forward and any other value plays backward. A decode failure is
     * printed, and that frame is skipped.
     */
    private void showFrameAnimation(final ImageView imageView,final int[] reses, int duration, int startTime, int loops, int direction) {
        for (int i = 0; i < reses.length * loops; i++) {
            // With 4 resources, i = 5 gives k = 1 forward and 4 - 1 - 1 = 2 backward.
            final int k = direction == 0 ? i % reses.length : reses.length - i % reses.length - 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        imageView.setImageBitmap(ImageLoader.decodeResource(reses[k]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, i * duration + startTime);
        }
    }

    /**
     * 进入房间
     *
     * @param enterType 进入方式
     */
    private void reportEnter(String enterType) {
        // Same guard as in sendGift and onPkUpdate.
        if (compareAndSetReady(false, false)) return;
        try {
            StatsReporter.getInstance().report(2, roomInfo.roomId, enterType, UrlBuilder.extra);

            // The URL is built on the calling thread; only the room entry call runs on the pool.
            final String url = UrlBuilder.build(enterType, UrlBuilder.extra, false);
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    RoomSession.getInstance().enter(roomId, url);
                }
            });
            // Appends a type 3 message for the current user, carrying the room's theme, badge,
            // medal and guard fields, with the enter type as source. Any exception, such as a null
            // roomInfo, is printed and skips the rest.
            LiveMessage message = new LiveMessage();
            message.type = 3;
            message.userId = UserSession.getUserId();
            message.roomType = roomInfo.roomType;
            message.nickname = UserSession.getUser().nickname;
            message.userLevel = UserSession.userLevel;
            message.roomMode = roomInfo.roomMode;
            message.themeId = roomInfo.themeId;
            message.themeName = roomInfo.themeName;
            message.badge = roomInfo.badge;
            message.source = enterType;
            message.medal = roomInfo.medal;
            message.guardLevel = roomInfo.guardLevel;
            addMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private synchronized void finishLive(final String toast, final boolean openDialog) {
        // The whole teardown is gated by compareAndSetReady(true, false); a caller that fails it
        // returns with no effect. Synchronized because it is also called from pool threads, as at
        // the room switch.
        if (!compareAndSetReady(true, false)) return;
        animationEnabled = false;
        sendBroadcast(new Intent("com.qk.qingka.LIVE_EXIT"));
        // Cleared on the calling thread, before the UI work below runs.
        RoomSession.getInstance().roomId = 0L;
        RoomSession.getInstance().room = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops every pending post on handler: frame animations, the delayed mic
                // reconnect, PK dialog auto-cancels and layout restores.
                handler.removeCallbacksAndMessages(null);
                MicController.release();
                if (openDialog) {
                    // Fields are copied because roomInfo is set to null at the end of this
                    // runnable, before the background cover load and the dialog build finish.
                    final ExitInfo info = new ExitInfo();
                    info.roomId = roomInfo.roomId;
                    info.isOwner = roomInfo.isOwner;
                    info.title = roomInfo.title;
                    info.cover = roomInfo.cover;
                    info.startTime = roomInfo.startTime;
                    info.anchorId = roomInfo.anchorId;
                    info.anchorName = roomInfo.anchorName;
                    info.anchorAvatar = roomInfo.anchorAvatar;
                    // A relation of 2 or more counts as followed, which hides the follow button.
                    info.followed = roomInfo.relation >= 2;
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Loading and blurring run off the UI thread. A failed load leaves the
                            // cover view as laid out.
                            Bitmap bitmap = BitmapLoader.load(activity, AppState.getImageUrl(info.cover), false);
                            bitmap = bitmap == null ? null : ImageLoader.blur(bitmap, 10);
                            if (isAdmin) liveManager.loadStats(info);
                            final Bitmap bitmap2 = bitmap;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                                    final Window window = dialog.getWindow();
                                    window.setContentView(R.layout.dialog_live_over);
                                    window.setLayout(-1, -1);

                                    dialog.setCancelable(true);
                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Back and the close button both cancel, and
                                            // cancelling finishes the activity. When openDialog is
                                            // true, this dialog is the only exit path.
                                            finish();
                                        }
                                    });
                                    dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });

                                    if (bitmap2 != null) {
                                        ((ImageView) dialog.findViewById(R.id.iv_cover)).setImageBitmap(bitmap2);
                                    }
                                    ((TextView) dialog.findViewById(R.id.tv_title)).setText(info.title);
                                    ((TextView) dialog.findViewById(R.id.tv_time)).setText(DateHelper.formatTime(info.startTime));
                                    ((TextView) dialog.findViewById(R.id.tv_reason)).setText(closeReason != null ? closeReason : "");

                                    if (isAdmin) {
                                        dialog.findViewById(R.id.v_user).setVisibility(View.GONE);
                                        // The anchor summary shows only when info.endTime is
                                        // positive; otherwise only v_user is hidden.
                                        if (info.endTime > 0) {
                                            dialog.findViewById(R.id.v_anchor).setVisibility(View.VISIBLE);
                                            ((TextView) dialog.findViewById(R.id.tv_duration)).setText(Long.toString((info.endTime - info.startTime) / 1000 / 60 + 1));
                                            ((TextView) dialog.findViewById(R.id.tv_count)).setText(Integer.toString(info.listenerCount));
                                            ((TextView) dialog.findViewById(R.id.tv_points)).setText(Integer.toString(info.points));
                                        }
                                    } else {
                                        dialog.findViewById(R.id.v_anchor).setVisibility(View.GONE);
                                        dialog.findViewById(R.id.v_user).setVisibility(View.VISIBLE);

                                        ImageLoader.loadImage(((SimpleDraweeView) dialog.findViewById(R.id.iv_head)), info.anchorAvatar);
                                        ((TextView) dialog.findViewById(R.id.tv_name)).setText(info.anchorName);
                                        if (info.isOwner) {
                                            dialog.findViewById(R.id.tv_prompt).setVisibility(View.GONE);
                                            dialog.findViewById(R.id.v_follow).setVisibility(View.GONE);
                                        } else if (info.followed) {
                                            ((TextView) dialog.findViewById(R.id.tv_prompt)).setText("谢谢你的收听，记得下次再来~");
                                            dialog.findViewById(R.id.v_follow).setVisibility(View.GONE);
                                        } else {
                                            ((TextView) dialog.findViewById(R.id.tv_prompt)).setText("关注主播，不错过下次直播。");
                                            final View view = dialog.findViewById(R.id.v_follow);
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppState.follow(activity, info.anchorId, true,
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        view.setEnabled(false);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }, null);
                                                }
                                            });
                                        }

                                    }
                                    dialog.show();
                                }
                            });
                        }
                    });
                } else {
                    // finish() is skipped if the activity is already finishing. The toast shows
                    // only on this no-dialog path and only when it is non-empty.
                    if (!isFinishing()) {
                        finish();
                        Logger.debug(simpleName, "exit : 已关闭");
                    } else {
                        Logger.debug(simpleName, "exit : 已强制关闭");
                    }
                    if (!TextUtils.isEmpty(toast)) {
                        ToastUtil.showLong(toast);
                    }
                }

                // roomInfo is cleared here while the exit dialog job may still be running. That
                // job reads only the ExitInfo copy made above, so any new dialog field must be
                // copied into info first, not read from roomInfo.
                roomInfo = null;
                liveManager.currentRoomId = 0;
                // isHost is set by a tap on the PK rival avatar, and the rival's room opens only
                // after this teardown. pkInfo is read here, at teardown time.
                if (isHost) {
                    AppState.openLiveRoom(activity, pkInfo.anchorId, "");
                }
                // Closes the "切换房间..." progress started by the rival avatar tap.
                cancelProgress();
            }
        });
    }

    /**
     * 送礼物
     *
     * @param type  礼物面板中的位置，小于 0 时不刷新面板
     * @param count 数量
     */
    private synchronized void sendGift(final Gift gift, final int type, final int count) {
        if (compareAndSetReady(false, false)) return;
        // isCameraOn is the in-flight flag for a gift send. It is set before the pool job and
        // reset after it, whether or not the send succeeds, so taps during a send are dropped. A
        // null gift or a count of 0 is ignored.
        if (isCameraOn || gift == null || count == 0) return;
        if (canInvite) {
            ToastUtil.show("不能给自己送礼呦~");
        } else if ((count == 1 && UserSession.coins < gift.price && gift.freeCount == 0) || (count > 1 && UserSession.coins < gift.price * count)) {
            openActivity(ChargeActivity.class);
            isAutoPlay = false;
        } else if (giftLimited && gift.price * count >= 500) {
            ToastUtil.show("已限制超管赠送500金币以上的礼物\n长按送礼弹框中的余额数可解除限制");
        } else {
            // Captured on the UI thread so the pool job never reads roomInfo, which finishLive
            // clears.
            final long anchorId = roomInfo.anchorId;
            // A gift anchorId of 0 or less means the gift is not tied to one anchor.
            if (gift.anchorId <= 0 || gift.anchorId == anchorId) {
                isCameraOn = true;
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (liveManager.sendGift(anchorId, gift.id, count)) {
                            Analytics.onEvent("ok_gift_sucess_from_livehouse");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only a single send uses a free count, and it is
                                        // decremented locally after the server call succeeds. A
                                        // type below 0 skips the panel refresh; otherwise type
                                        // indexes freeTexts and luckyViews.
                                        if (count == 1 && gift.freeCount > 0) gift.freeCount--;
                                        if (type >= 0) {
                                            if (gift.freeCount > 0) {
                                                freeTexts[type].setText("免费" + gift.freeCount + "次");
                                                freeTexts[type].setVisibility(View.VISIBLE);
                                                luckyViews[type].setVisibility(View.VISIBLE);
                                            } else if (gift.chargeType > 0) {
                                                freeTexts[type].setText(Integer.toString(gift.price));
                                                freeTexts[type].setVisibility(View.VISIBLE);
                                                luckyViews[type].setVisibility(View.VISIBLE);
                                            } else {
                                                freeTexts[type].setVisibility(View.GONE);
                                                luckyViews[type].setVisibility(View.GONE);
                                            }
                                            // Shows UserSession.coins as it stands; this method
                                            // does not deduct the price.
                                            goldText.setText(Integer.toString(UserSession.coins));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        isCameraOn = false;
                    }
                });
            } else {
                ToastUtil.show("该礼物不属于当前主播哦~");
            }
        }
    }

    /**
     * Plays res as frames in a full-screen dialog. The background fades in over 200 ms, frames
     * start at 200 ms spaced by duration, and a 500 ms fade-out starts after the last slot; then
     * the dialog cancels. Example: 10 frames at 80 ms fade out at 1000 ms and cancel at about 1500
     * ms. match picks the *_match views, otherwise the plain ones.
     */
    private void showGiftAnimation(final LiveMessage message, final int[] res, final int duration, final int delay, final int loop, final boolean match) {
        bigGiftDialog = new Dialog(activity, R.style.DialogTheme);
        final Window window = bigGiftDialog.getWindow();
        window.setContentView(R.layout.dialog_live_big_gift_fram_anim);
        window.setLayout(-1, -1);
        window.setWindowAnimations(0);
        // Not cancelable by the user, so only the timed cancel ends it and starts the next gift.
        bigGiftDialog.setCancelable(false);

        final View bgView = bigGiftDialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        final ImageView imageView = ((ImageView) bigGiftDialog.findViewById(R.id.iv_gift_match));
        // Both image views are cleared so frames from an earlier dialog never show.
        imageView.setImageResource(0);
        ImageView imageView2 = ((ImageView) bigGiftDialog.findViewById(R.id.iv_gift));
        imageView2.setImageResource(0);
        final ImageView target = match ? imageView : imageView2;
        // When both are positive, delay and loop are passed to LayoutUtil.setSize with the
        // target's layout params.
        if (delay > 0 && loop > 0) {
            LayoutUtil.setSize(target.getLayoutParams(), delay, loop);
        }

        View mathcView = bigGiftDialog.findViewById(R.id.v_gift_match);
        mathcView.setVisibility(View.GONE);
        View giftView = bigGiftDialog.findViewById(R.id.v_gift);
        giftView.setVisibility(View.GONE);
        final View animTarget = match ? mathcView : giftView;

        ImageLoader.loadImage(((SimpleDraweeView) bigGiftDialog.findViewById(match ? R.id.iv_head_match : R.id.iv_head)), message.avatar);
        ((TextView) bigGiftDialog.findViewById(match ? R.id.tv_gift_match : R.id.tv_gift)).setText(message.nickname + "送了一个" + message.giftName);
        ((TextView) bigGiftDialog.findViewById(match ? R.id.tv_count_match : R.id.tv_count)).setText("x" + message.giftCount);

        bigGiftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                // Clears the last frame and the dialog reference, then resets busyFlag before
                // playNextGift, so the next gift waits on this chain.
                target.setImageResource(0);
                bigGiftDialog = null;
                busyFlag.set(false);
                playNextGift();
            }
        });
        bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dlg) {
                AlphaAnimation bgIn = new AlphaAnimation(0, 1);
                bgIn.setDuration(200);
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(bgIn);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animTarget.setVisibility(View.VISIBLE);
                        for (int i = 0; i < res.length; i++) {
                            final int j = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    target.setImageBitmap(ImageLoader.decodeResource(res[j]));
                                }
                            }, i * duration);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation out = new AlphaAnimation(1, 0);
                                out.setDuration(500);
                                out.setFillAfter(true);
                                out.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Cancels on a later handler turn rather than inside the
                                        // animation callback.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dlg.cancel();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                animTarget.startAnimation(out);
                            }
                        }, res.length * duration);

                    }
                }, 200);

            }
        });
        bigGiftDialog.show();
    }

    /**
     * 更新PK数据
     */
    private synchronized void onPkUpdate(final PkInfo info) {
        // There are three cases. A new or different rival starts a PK and builds both sides. Null
        // info ends the current PK quietly. An update for the same rival refreshes the scores and,
        // at state 3, shows the result.
        if (compareAndSetReady(false, false)) return;
        // A different rival anchorId counts as a new PK. The old countdown stops by zeroing its
        // deadline, and any open pkDialog is cancelled.
        if (info != null && (pkInfo == null || pkInfo.anchorId != info.anchorId)) {
            if (countdownTask != null) countdownTask.deadline = 0;
            if (pkDialog != null && pkDialog.isShowing()) pkDialog.cancel();
            pkInfo = info;
            // Only admins connect the mic, only in connectMode, and only with mode and channel
            // both non-empty. A failed connect is retried once after 3 s; the retry result is
            // ignored.
            if (isAdmin && !TextUtils.isEmpty(info.mode) && !TextUtils.isEmpty(info.channel)) {
                if (info.mode.equals(PkConstants.connectMode)) {
                    if (!MicController.connect((int) info.anchorId, info.key, info.channel)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MicController.connect((int) info.anchorId, info.key, info.channel);
                            }
                        }, 3000);
                    }
                }
            }

            // The left side is this room's anchor and the right side is the rival; coinText and
            // diamondText carry their names here.
            ImageLoader.loadImage(avatarDraweeS, roomInfo.anchorAvatar);
            avatarDraweeS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAnchor(null);
                }
            });
            AvatarLoader.getInstance().bind(activity, avatarDraweeS, roomInfo.anchorId, roomInfo.anchorName);
            coinText.setText(roomInfo.anchorName);
            ImageLoader.loadImage(guestAvatar, info.anchorAvatar);
            guestAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time. After the PK ends it is null, and the tap does
                    // nothing.
                    final PkInfo pkInfo = LiveActivity.this.pkInfo;
                    if (pkInfo == null) return;
                    if (canInvite) {
                        AppState.openProfile(activity, pkInfo.anchorId, pkInfo.anchorName);
                    } else {
                        // Room switch: isHost makes finishLive open the rival's room once exitRoom
                        // succeeds. On failure only the progress closes.
                        isHost = true;
                        showProgress(null, "切换房间...", false);
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (liveManager.exitRoom(roomId, true)) {
                                    finishLive("", false);
                                } else {
                                    dismissProgress();
                                }
                            }
                        });

                    }
                }
            });
            AvatarLoader.getInstance().bind(activity, guestAvatar, info.anchorId, info.anchorName);
            diamondText.setText(info.anchorName);
            updateScoreBar();

            pkClockView.setBackgroundResource(R.drawable.ic_live_pk_clock);
            pkCountdownText.setTextColor(0xffffffff);
            pkCountdownText.setText("即将开始");

            // State 1 plays the intro unless one is already playing; every other state shows the
            // PK layout directly.
            if (info.state == 1 && !introPlaying) {
                playIntroAnimation();
            } else {
                closeView.setVisibility(View.GONE);

                pkPanel.setVisibility(View.VISIBLE);
                extraView.setVisibility(View.VISIBLE);

                avatarDraweeS.setVisibility(View.VISIBLE);
                guestAvatar.setVisibility(View.VISIBLE);
                footerPanel.setVisibility(View.VISIBLE);

                floatLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                stopTopAnimation();
            }
        } else if (pkInfo != null) {
            // Null info ends the PK with no result dialog. The normal layout returns now unless
            // the intro is playing.
            if (info == null) {
                pkInfo = null;
                if (!introPlaying) {
                    startTopAnimation();
                    contentView.setVisibility(View.VISIBLE);
                    floatLayout.setVisibility(View.GONE);
                }
            } else if (pkInfo.anchorId == info.anchorId) {
                pkInfo.ownScore = info.ownScore;
                pkInfo.rivalScore = info.rivalScore;
                updateScoreBar();
                // pkInfo is cleared before the result dialog, so any later non-null update counts
                // as a new PK.
                if (info.state == 3) {
                    pkInfo = null;
                    if (!introPlaying) {
                        pkCountdownText.setText("已结束");
                        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                        dialog.getWindow().setContentView(R.layout.dialog_live_pk_result);
                        dialog.setCancelable(false);
                        final ImageView resultView = (ImageView) dialog.findViewById(R.id.iv_result);
                        // Equal scores show a draw; otherwise the higher own score shows a win.
                        if (info.ownScore == info.rivalScore) {
                            resultView.setImageResource(R.drawable.ic_live_pk_result_draw);
                        } else if (info.ownScore > info.rivalScore) {
                            resultView.setImageResource(R.drawable.ic_live_pk_result_win);
                        } else {
                            resultView.setImageResource(R.drawable.ic_live_pk_result_fail);
                        }
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // Scrolls the chat to the newest message when autoScrollEnabled.
                                if (autoScrollEnabled) {
                                    messageListView.setSelection(messageAdapter.getCount() - 1);
                                }
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                resultView.setImageResource(0);
                            }
                        });
                        final View closeButton = dialog.findViewById(R.id.v_close);
                        // With canInvite the user closes the result; otherwise it closes itself
                        // after 5 s.
                        if (canInvite) {
                            closeButton.setVisibility(View.VISIBLE);
                            dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                        } else {
                            closeButton.setVisibility(View.GONE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.cancel();
                                }
                            }, 5000);
                        }
                        dialog.show();


                        // After 5 s the normal layout returns only if no new PK has started since.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pkInfo == null) {
                                    startTopAnimation();
                                    contentView.setVisibility(View.VISIBLE);
                                    floatLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 5000);
                    }
                }
            }
            // Runs only when a PK was active on entry; admins drop the mic once the PK has been
            // cleared here.
            if (isAdmin && pkInfo == null) {
                MicController.disconnect(true);
            }
        }
    }

}

/*
 * Controls the red-packet icon in a live room view and the dialogs it opens. A RedPacketInfo with
 * hongbaoProgress 1 to 7 drives everything: the first valid setState builds the views, and
 * refreshView maps the progress to the icon image, alpha, shake animation, wave background and
 * label. Progress 1 and 3 are countdowns that updateCountdown moves on to 2 and 4 once waitEndTime
 * passes. Clicks on 2 or 4 open the packet in a load task, whose reply moves the progress on and
 * shows a result or prompt dialog. Views exist only after setState, so it has to run before any
 * refresh.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.module.live.room.LiveModeView;
import com.qk.qingka.view.LiveVolumView;

public class HongbaoWidget {

    private final String tag = HongbaoWidget.class.getSimpleName();
    private LiveModeView liveView;
    private View hongbaoView;
    private LiveVolumView hongbaoBg;
    private ImageView hongbaoIcon;
    private View effectView;
    private TextView hongbaoText;
    /**
     * Written by open replies (progress, amounts, waitEndTime) and by setState, which after the
     * first call copies over only the progress and URL.
     */
    private RedPacketInfo state;
    /**
     * A wall-clock deadline in milliseconds copied from waitEndTime for progress 1 or 3; 0 or less
     * means no countdown is running.
     */
    private long countdownTime;

    public HongbaoWidget(LiveModeView liveView) {
        this.liveView = liveView;
        hongbaoView = this.liveView.findViewById(R.id.v_hongbao);
        // Stays hidden until setState first calls initViews.
        hongbaoView.setVisibility(View.GONE);
    }

    public void initViews() {
        hongbaoBg = (LiveVolumView) hongbaoView.findViewById(R.id.v_hongbao_bg);
        // The wave sizes are given in dp and converted to pixels.
        hongbaoBg.setWaveStyle(0xFFF8CBCB, ScreenInfo.dpToPx(24), ScreenInfo.dpToPx(36), ScreenInfo.dpToPx(4), 1500);
        hongbaoIcon = (ImageView) hongbaoView.findViewById(R.id.iv_hongbao);
        effectView = hongbaoView.findViewById(R.id.v_hongbao_effect);
        hongbaoText = (TextView) hongbaoView.findViewById(R.id.tv_hongbao);
        hongbaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != null) {
                    // Countdown states open the web page, 2 and 4 open the packet with type 1 or
                    // 2, finished states show a prompt, and any other value does nothing.
                    switch (state.hongbaoProgress) {
                        case 1:
                        case 3:
                            openJumpUrl();
                            break;
                        case 2:
                            openHongbao(1);
                            break;
                        case 4:
                            openHongbao(2);
                            break;
                        case 5:
                        case 6:
                        case 7:
                            showPromptDialog();
                            break;

                    }
                }
            }
        });
        hongbaoView.setVisibility(View.VISIBLE);
    }

    private synchronized void openHongbao(final int openType) {
        if (!liveView.isFollowing()) {
            // The anchor has to be followed before a red packet can be opened
            CustomDialog dialog = new CustomDialog(liveView.activity, false, R.layout.dialog_live_hongbao_follow);
            dialog.bindCloseButton();
            ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_head), liveView.anchor.avatarUrl);
            ((TextView) dialog.findViewById(R.id.tv_name)).setText(liveView.anchor.nickname);
            dialog.findViewById(R.id.v_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a successful follow the dialog closes and a toast asks the user to tap
                    // the packet again; the packet is not opened automatically.
                    liveView.follow(new SuccessCallback() {
                        @Override
                        public void onResult(boolean isOK) {
                            if (isOK) {
                                dialog.cancel();
                                ToastUtils.show("点击红包试试");
                            }
                        }
                    });
                }
            });
            dialog.show();
        } else {
            new BaseLoadTask(liveView.activity, "正在拆红包...") {
                @Override
                protected Object loadInBackground() {
                    // Requests the reward for the current room's uid and the open type passed in.
                    return RewardRepository.getInstance().getRewardDetail(LiveRoomManager.getInstance().liveUid, openType);
                }

                @Override
                protected void onDataLoaded(View root, Object data) {
                    HongbaoOpenResult result = (HongbaoOpenResult) data;
                    // Status 0 shows a toast and returns before refreshView, so nothing in state
                    // changes.
                    if (result.status == 0) {
                        ToastUtils.show("请稍后再试");
                        return;
                    } else if (result.status == 1) {
                        // sourceName takes this packet's amount, and money takes the running
                        // total.
                        state.sourceName = result.getMoney;
                        state.money = result.allMoney;
                        // finishStatus 0, 1 and 2 map to progress 5, 6 and 7; -1 (no finish block)
                        // falls to default.
                        switch (result.finishStatus) {
                            case 0:
                                state.hongbaoProgress = 5;
                                break;
                            case 1:
                                state.hongbaoProgress = 6;
                                break;
                            case 2:
                                state.hongbaoProgress = 7;
                                break;
                            default:
                                // Only progress 2 with a positive nextTime moves to 3, e.g.
                                // nextTime 300000 sets the deadline 300000 ms from now; progress 4
                                // with no finish block stays 4.
                                if (state.hongbaoProgress == 2) {
                                    if (result.nextTime > 0) {
                                        state.hongbaoProgress = 3;
                                        state.waitEndTime = System.currentTimeMillis() + result.nextTime;
                                    }
                                }
                                break;
                        }
                        // Shown after the progress update, because the dialog picks its layout and
                        // texts from the new value.
                        showOpenDialog(result);
                    } else if (result.status == 2) {
                        // Status 2 without a finish block leaves state as it was and shows no
                        // dialog, though refreshView still runs.
                        if (result.finishStatus >= 0) {
                            if (!TextUtils.isEmpty(result.allMoney)) {
                                state.money = result.allMoney;
                            }
                            switch (result.finishStatus) {
                                case 0:
                                    state.hongbaoProgress = 5;
                                    break;
                                case 1:
                                    state.hongbaoProgress = 6;
                                    break;
                                case 2:
                                    state.hongbaoProgress = 7;
                                    break;
                            }
                            showPromptDialog();
                        }
                    }
                    // Applies the new progress to the icon and restarts or clears the countdown.
                    refreshView();
                }
            };
        }
    }

    private void showOpenDialog(final HongbaoOpenResult result) {
        // Progress 5 uses the layout with room recommendations; every other value uses the plain
        // one.
        final CustomDialog dialog = new CustomDialog(liveView.activity, false, state.hongbaoProgress == 5 ? R.layout.dialog_live_hongbao_open_2 : R.layout.dialog_live_hongbao_open);
        dialog.bindCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close event is logged only from progress 4 onward.
                if (state.hongbaoProgress >= 4) {
                    AppLog.logMessage("click_rp_app_live_modal2_close");
                }
            }
        }, true);
        TextView cur = (TextView) dialog.findViewById(R.id.tv_cur);
        cur.getPaint().setFakeBoldText(true);
        cur.setText("拆到" + result.getMoney + "现金");
        TextView total = (TextView) dialog.findViewById(R.id.tv_total);
        total.getPaint().setFakeBoldText(true);
        total.setText((state.hongbaoProgress == 7 ? "恭喜！已拆得" : "干得漂亮！已拆得") + result.allMoney + "现金");
        TextView des = (TextView) dialog.findViewById(R.id.tv_des);
        // Below 4 it says to keep listening, 6 says today's packets are done, 7 says withdrawal is
        // possible, and any other value (4 or 5) points to other rooms.
        des.setText(state.hongbaoProgress < 4 ? "再听一会，下一个红包会更大" : (state.hongbaoProgress == 6 ? "今日所有红包已拆完" : (state.hongbaoProgress == 7 ? "可以进行提现啦" : "其他直播间也有红包，去逛逛？")));
        if (state.hongbaoProgress == 5) {
            final int[] headViewIds = new int[]{R.id.iv_head_1, R.id.iv_head_2, R.id.iv_head_3, R.id.iv_head_4, R.id.iv_head_5, R.id.iv_head_6};
            if (result.liveItems != null && result.liveItems.size() > 0) {
                // Fills at most six slots, e.g. four rooms show slots 1 to 4 and make 5 and 6
                // invisible, so they keep their layout space; rooms past the sixth are ignored.
                for (int i = 0; i < 6; i++) {
                    SimpleDraweeView imageView = (SimpleDraweeView) dialog.findViewById(headViewIds[i]);
                    if (i < result.liveItems.size()) {
                        ImageUtils.loadRoundedDraweeImage(imageView, result.liveItems.get(i).coverUrl, ScreenInfo.dpToPx(5));
                        imageView.setVisibility(View.VISIBLE);
                        // The uid is copied per slot so that each listener switches to its own
                        // room.
                        final long uid = result.liveItems.get(i).uid;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLog.logMessage("click_rp_app_live_modal2_recommend");
                                liveView.switchRoom(uid);
                            }
                        });
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                for (int i = 0; i < headViewIds.length; i++) {
                    dialog.findViewById(headViewIds[i]).setVisibility(View.INVISIBLE);
                }
            }
            dialog.findViewById(R.id.v_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logMessage("click_rp_app_live_modal2_more");
                    // The main tab opens after leaving the room whether or not the exit reported
                    // success.
                    liveView.exitRoom(new SuccessCallback() {
                        @Override
                        public void onResult(boolean isOK) {
                            AppNavigator.openMainTab(2, true);
                        }
                    });
                }
            });
        } else {
            TextView jumpView = (TextView) dialog.findViewById(R.id.tv_jump);
            // Progress 7 turns the button into a withdraw link; otherwise the close button is
            // hidden and the button only dismisses the dialog.
            if (state.hongbaoProgress == 7) {
                jumpView.setText("立即提现");
                jumpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openJumpUrl();
                    }
                });
            } else {
                dialog.findViewById(R.id.v_close).setVisibility(View.GONE);
                jumpView.setText("知道了");
                jumpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        }
        dialog.show();
    }

    private void setShakeAnimation(boolean enable) {
        // The icon exists only after initViews, so earlier calls do nothing.
        if (hongbaoIcon == null)
            return;
        if (enable) {
            // Rotates about the icon centre. CycleInterpolator(1) turns the 0 to 20 degree range
            // into one full swing (0, 20, 0, -20, 0) every 600 ms, repeated forever.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(600);
            rotateAnimation.setInterpolator(new CycleInterpolator(1));
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            hongbaoIcon.startAnimation(rotateAnimation);
        } else {
            hongbaoIcon.clearAnimation();
        }
    }

    private void showPromptDialog() {
        // Texts and buttons are set only for progress 5, 6 and 7; any other value shows the layout
        // as it is.
        CustomDialog dialog = new CustomDialog(liveView.activity, true, R.layout.dialog_live_hongbao_prompt);
        dialog.bindCloseButton();
        ImageView hongbaoIcon = (ImageView) dialog.findViewById(R.id.iv_hongbao);
        // Progress 7 shows the win image, and 5 and 6 show the finished image.
        hongbaoIcon.setImageResource(state.hongbaoProgress == 7 ? R.drawable.ic_live_hongbao_prompt_win : R.drawable.ic_live_hongbao_prompt_finish);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.getPaint().setFakeBoldText(true);
        TextView des = (TextView) dialog.findViewById(R.id.tv_des);
        TextView jump1 = (TextView) dialog.findViewById(R.id.tv_jump_1);
        TextView jump2 = (TextView) dialog.findViewById(R.id.tv_jump_2);
        switch (state.hongbaoProgress) {
            case 5:
                content.setText("这个直播间的红包拆完啦");
                des.setText("去别的直播间逛逛吧");
                jump1.setText("前去逛逛");
                jump1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.logMessage("click_rp_app_live_secmodal1_next");
                        new BaseLoadTask(liveView.activity, "请稍候...") {
                            @Override
                            protected Object loadInBackground() {
                                // Asks the server for another room to visit, based on the current
                                // room's uid.
                                return RewardRepository.getInstance().getLiveUid(LiveRoomManager.getInstance().liveUid);
                            }

                            @Override
                            protected void onDataLoaded(View root, Object data) {
                                // The result is unboxed as a Long, so the loader has to return
                                // one.
                                long uid = ((Long) data).longValue();
                                liveView.switchRoom(uid);
                            }
                        };
                    }
                });
                jump2.setText("前去活动页");
                jump2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openJumpUrl();
                    }
                });
                jump2.setVisibility(View.VISIBLE);
                break;
            case 6:
                content.setText("今天的直播间红包已全部拆完");
                des.setText("去看看自己的战绩吧");
                jump1.setText("前去活动页");
                jump1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openJumpUrl();
                    }
                });
                // Only progress 5 offers two buttons; 6 and 7 hide the second.
                jump2.setVisibility(View.GONE);
                break;
            case 7:
                content.setText("恭喜！已拆得" + state.money + "现金");
                des.setText("可以进行提现啦");
                jump1.setText("前往提现");
                jump1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openJumpUrl();
                    }
                });
                jump2.setVisibility(View.GONE);
                break;
        }
        dialog.show();
    }

    private void openJumpUrl() {
        // Uses the URL most recently copied in by setState.
        WebLauncher.getInstance().openWeb(hongbaoView.getContext(), state.hongbaoUrl);
    }

    public View getHongbaoView() {
        return hongbaoView;
    }

    public synchronized void setState(RedPacketInfo _info) {
        // Null info and progress of 0 or less are ignored.
        if (_info == null || _info.hongbaoProgress <= 0) return;
        if (state == null) {
            // The first valid info object itself becomes the shared state, and the views are built
            // from it.
            state = _info;
            initViews();
        } else if (state.hongbaoProgress == _info.hongbaoProgress) {
            // With the same progress only the URL is refreshed, with no redraw, so locally set
            // values such as waitEndTime are kept.
            state.hongbaoUrl = _info.hongbaoUrl;
            return;
        } else {
            // A new progress is copied into the existing object, so money and waitEndTime keep
            // their earlier values.
            state.hongbaoProgress = _info.hongbaoProgress;
            state.hongbaoUrl = _info.hongbaoUrl;
        }
        refreshView();
    }

    public synchronized void refreshView() {
        // Any running shake stops before the new state picks its animation.
        hongbaoIcon.clearAnimation();
        switch (state.hongbaoProgress) {
            case 1:
                setShakeAnimation(false);
                ImageUtils.setImageResourceSafely(hongbaoIcon, R.drawable.ic_live_hongbao_small);
                effectView.setVisibility(View.GONE);
                hongbaoBg.stop();
                // Countdown states copy the deadline and dim the icon to alpha 127, about half of
                // the opaque 255.
                countdownTime = state.waitEndTime;
                hongbaoIcon.setImageAlpha(127);
                break;
            case 2:
                setShakeAnimation(true);
                ImageUtils.setImageResourceSafely(hongbaoIcon, R.drawable.ic_live_hongbao_small);
                effectView.setVisibility(View.GONE);
                hongbaoBg.start();
                hongbaoText.setText("红包已激活");
                hongbaoIcon.setImageAlpha(255);
                break;
            case 3:
                setShakeAnimation(false);
                ImageUtils.setImageResourceSafely(hongbaoIcon, R.drawable.ic_live_hongbao_big);
                effectView.setVisibility(View.VISIBLE);
                hongbaoBg.stop();
                countdownTime = state.waitEndTime;
                hongbaoIcon.setImageAlpha(127);
                break;
            case 4:
                setShakeAnimation(true);
                ImageUtils.setImageResourceSafely(hongbaoIcon, R.drawable.ic_live_hongbao_big);
                effectView.setVisibility(View.VISIBLE);
                hongbaoBg.start();
                hongbaoText.setText("红包已激活");
                hongbaoIcon.setImageAlpha(255);
                break;
            case 5:
            case 6:
            case 7:
                setShakeAnimation(false);
                ImageUtils.setImageResourceSafely(hongbaoIcon, R.drawable.ic_live_hongbao_no);
                effectView.setVisibility(View.GONE);
                hongbaoBg.stop();
                // Finished states clear the label and leave only the finished icon.
                hongbaoText.setText("");
                hongbaoIcon.setImageAlpha(255);
                break;
        }
        updateCountdown();
    }

    public void updateCountdown() {
        // Does nothing while no deadline is set.
        if (countdownTime <= 0) return;
        if (state.hongbaoProgress == 1 || state.hongbaoProgress == 3) {
            // Minutes are floored and then raised by one, e.g. 90000 ms left gives 1 + 1 = 2 and
            // 59999 ms gives 0 + 1 = 1.
            int remainTime = (int) (countdownTime - System.currentTimeMillis());
            if (remainTime > 0) {
                int minutes = remainTime / 60 / 1000;
                hongbaoText.setText((minutes + 1) + "分钟后激活");
            } else {
                // An expired wait moves 1 to 2 or 3 to 4, and refreshView then clears the deadline
                // through the branch below.
                state.hongbaoProgress++;
                refreshView();
            }
        } else {
            // Any state other than 1 or 3 drops the stored deadline, which stops further countdown
            // updates.
            countdownTime = 0;
        }
    }

    public void release() {
    }
}

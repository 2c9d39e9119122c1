package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.view.StrokeTextView;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.ToastUtil;
import unnamed.KeyboardUtil;
import unnamed.LevelBadge;
import unnamed.ThreadPool;
import unnamed.LayoutUtil;
import unnamed.ImageLoader;
import unnamed.RoomInfo;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.LiveMessage;
import unnamed.CountdownTask;
import unnamed.PkInfo;

/**
 * Live room screen. It drives the entry animation, the gift effect slots, PK invite dialogs and
 * the type-77 effect banner.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {

    private View headerView;
    private TextView titleText;
    private View noticeView;
    private View priceView;
    private View floatLayout;
    private View closeView;
    private View chatPanel;
    private View inputPanel;
    private View rankPanel;
    private View flashView;
    private View glowView;
    private SimpleDraweeView avatarDraweeS;
    private SimpleDraweeView guestAvatar;
    private View extraView;
    private View footerPanel;
    private ImageView msgEffectView;
    /**
     * These arrays are indexed in parallel by effect slot.
     */
    private View[] effectViews;
    private View[] effectBgViews;
    private SimpleDraweeView[] effectHeadViews;
    private SimpleDraweeView[] effectGiftViews;
    private TextView[] effectNameTexts;
    private TextView[] effectGiftTexts;
    private StrokeTextView[] effectTotalTexts;
    private TextView[] effectNumTexts;
    private StrokeTextView[] effectHitTexts;
    private Dialog pkDialog;
    private Dialog inviteDialog;
    private Dialog priceDialog;
    /**
     * Filled once when priceDialog is first created.
     */
    private TextView[] levelViews;
    private long roomId;
    private RoomInfo roomInfo;
    private PkInfo pkInfo;
    private boolean introPlaying;// 进场动画正在执行
    private CountdownTask countdownTask;
    // 观众pk邀请
    private List<LiveMessage> audienceList;
    private ImageView bgImage;
    private View backView;
    private View shareView;
    private View exitView;
    private View contentView;
    private SimpleDraweeView anchorAvatar;
    private View anchorMuteView;
    private View[] seatViews;
    private SimpleDraweeView[] seatAvatars;
    private List<View> seatViewList;
    private View[] seatPositionViews;
    private TextView[] seatNames;
    private View addMicView;
    private LiveManager liveManager = LiveManager.getInstance();
    /**
     * Set while an invite dialog is pending or being built; see showNextInvite.
     */
    private AtomicBoolean inviteBusy;

    /**
     * Entry sequence timeline. At 0 ms chat and input slide in. At 1000 ms the flash fades and at
     * 1250 ms the rank pops. At 2000 ms the avatars slide and at 3200 ms they settle. At 2800 ms
     * extra and glow fade in, and at 3800 ms the footer fades in. At 4000 ms the intro ends.
     */
    private void playIntroAnimation() {
        // Cleared in the last step, 4000 ms after the start.
        introPlaying = true;

        chatPanel.setVisibility(View.GONE);
        inputPanel.setVisibility(View.GONE);
        rankPanel.setVisibility(View.GONE);

        flashView.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        glowView.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
        avatarDraweeS.setVisibility(View.GONE);
        guestAvatar.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        floatLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        // The top animation is stopped for the intro and restarted at the end only when no PK is
        // active.
        stopTopAnimation();

        int X = LayoutUtil.scaledSize(400);
        // Chat starts X px to the right and one own height above, so it enters diagonally. Input
        // mirrors this from the left and below.
        TranslateAnimation chatAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, X, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        chatAnimation.setDuration(1000L);
        chatAnimation.setInterpolator(new OvershootInterpolator());

        TranslateAnimation inputAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, -X, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        inputAnimation.setDuration(1000L);
        inputAnimation.setInterpolator(new OvershootInterpolator());

        chatPanel.setVisibility(View.VISIBLE);
        chatPanel.startAnimation(chatAnimation);

        inputPanel.setVisibility(View.VISIBLE);
        inputPanel.startAnimation(inputAnimation);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation flashAlphaAnimation = new AlphaAnimation(1.0f, 0f);
                flashAlphaAnimation.setDuration(500L);
                // Keeps the flash view transparent after the fade, even though it stays VISIBLE.
                flashAlphaAnimation.setFillAfter(true);

                flashView.setVisibility(View.VISIBLE);
                flashView.startAnimation(flashAlphaAnimation);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScaleAnimation rankAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rankAnimation.setDuration(750L);
                        rankAnimation.setInterpolator(new OvershootInterpolator());

                        rankPanel.setVisibility(View.VISIBLE);
                        rankPanel.startAnimation(rankAnimation);
                    }
                }, 250L);
            }
        }, 1000L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int x = LayoutUtil.dpToPx(116);
                AnimationSet avatarAnimation = new AnimationSet(true);
                // The from and to values are equal, so the avatar is held at 1.25x for the whole
                // slide. The default pivot is the top-left corner.
                ScaleAnimation avatarScale = new ScaleAnimation(1.25f, 1.25f, 1.25f, 1.25f);
                TranslateAnimation avatarTranslate = new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, -x,
                        TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, 0);
                avatarAnimation.addAnimation(avatarScale);
                avatarAnimation.addAnimation(avatarTranslate);
                avatarAnimation.setDuration(1000L);
                avatarAnimation.setFillAfter(true);
                avatarAnimation.setInterpolator(new OvershootInterpolator());

                int y = LayoutUtil.dpToPx(20);
                AnimationSet guestAnimation = new AnimationSet(true);
                // Scales 1.25x around a point 80 dp from the left edge at the top. y stays
                // constant during this phase, so the guest slides in 20 dp lower.
                ScaleAnimation guestScale = new ScaleAnimation(1.25f, 1.25f, 1.25f, 1.25f, LayoutUtil.dpToPx(80), 0f);
                TranslateAnimation guestTranslate = new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, x,
                        TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, y,
                        TranslateAnimation.ABSOLUTE, y);
                guestAnimation.addAnimation(guestScale);
                guestAnimation.addAnimation(guestTranslate);
                guestAnimation.setDuration(1000L);
                guestAnimation.setFillAfter(true);
                guestAnimation.setInterpolator(new OvershootInterpolator());

                avatarDraweeS.setVisibility(View.VISIBLE);
                avatarDraweeS.startAnimation(avatarAnimation);
                guestAvatar.setVisibility(View.VISIBLE);
                guestAvatar.startAnimation(guestAnimation);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These run 1200 ms after the slide-in and have no fillAfter. Their end
                        // values (1.0x scale, offset 0) match the view's resting state, so nothing
                        // jumps when they finish.
                        ScaleAnimation s1 = new ScaleAnimation(1.25f, 1.0f, 1.25f, 1.0f);
                        s1.setDuration(500L);
                        s1.setInterpolator(new LinearInterpolator());

                        AnimationSet guestAnimation = new AnimationSet(true);
                        // Same pivot as the slide-in. It shrinks from 1.25x while rising the 20 dp
                        // back to 0.
                        ScaleAnimation guestScale = new ScaleAnimation(1.25f, 1.0f, 1.25f, 1.0f, LayoutUtil.dpToPx(80), 0);
                        TranslateAnimation guestTranslate = new TranslateAnimation(
                                TranslateAnimation.ABSOLUTE, 0,
                                TranslateAnimation.ABSOLUTE, 0,
                                TranslateAnimation.ABSOLUTE, y,
                                TranslateAnimation.ABSOLUTE, 0);
                        guestAnimation.addAnimation(guestScale);
                        guestAnimation.addAnimation(guestTranslate);
                        guestAnimation.setDuration(500L);
                        guestAnimation.setInterpolator(new LinearInterpolator());

                        avatarDraweeS.startAnimation(s1);
                        guestAvatar.startAnimation(guestAnimation);
                    }
                }, 1200L);
            }
        }, 2000L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(500L);
                animationSet.setInterpolator(new LinearInterpolator());

                extraView.setVisibility(View.VISIBLE);
                extraView.startAnimation(animationSet);

                AlphaAnimation glowAnimation = new AlphaAnimation(0, 1f);
                glowAnimation.setDuration(500L);

                glowView.setVisibility(View.VISIBLE);
                glowView.startAnimation(glowAnimation);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation a1 = new AlphaAnimation(0, 1.0f);
                        a1.setDuration(200L);
                        a1.setInterpolator(new LinearInterpolator());

                        footerPanel.setVisibility(View.VISIBLE);
                        footerPanel.startAnimation(a1);

                        closeView.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                introPlaying = false;
                                // With a PK active, floatLayout stays up and contentView stays
                                // hidden.
                                if(pkInfo == null) {
                                    startTopAnimation();
                                    contentView.setVisibility(View.VISIBLE);
                                    floatLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 200L);
                    }
                }, 1000L);
            }
        }, 2800L);
    }

    // 依次弹出观众的pk邀请，过期的邀请直接跳过
    private void showNextInvite() {
        // Stop when compareAndSetReady(false, false) reports true. The same check is repeated
        // after each background call below.
        if (compareAndSetReady(false, false)) {
            return;
        }
        try {
            // Only one invite dialog at a time. Every path that does not show a dialog must reset
            // inviteBusy to false, or later invites are never shown.
            if (inviteBusy.compareAndSet(false, true)) {
                if ((audienceList == null) || (audienceList.size() == 0)) {
                    inviteBusy.set(false);
                } else {
                    // Once a PK exists, all queued audience invites are dropped, not just this
                    // one.
                    if (pkInfo != null) {
                        audienceList.clear();
                        inviteBusy.set(false);
                    } else {
                        LiveMessage message = audienceList.remove(0);
                        // Skip an invite that expires within the next 500 ms and try the next one.
                        // This recurses once per expired entry.
                        if (getServerTime() > message.expireTime - 500L) {
                            inviteBusy.set(false);
                            showNextInvite();
                        } else {
                            inviteDialog = new Dialog(activity, R.style.DialogTheme);
                            inviteDialog.getWindow().setContentView(R.layout.dialog_live_pk_invite);
                            // The back key cannot close the dialog. Only the cancel() calls below
                            // close it, and cancel() fires the listener that frees inviteBusy and
                            // shows the next invite.
                            inviteDialog.setCancelable(false);
                            inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    inviteBusy.set(false);
                                    showNextInvite();
                                }
                            });

                            inviteDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            liveManager.replyPkInvite(8, message.userId, 0, 0, 0, message.inviteId);
                                        }
                                    });
                                    // Declining closes the dialog right away without waiting for
                                    // the server reply.
                                    inviteDialog.cancel();
                                }
                            });
                            inviteDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showProgress(null, "请稍后...", false);
                                    ThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                CountdownTask countdownTask = liveManager.replyPkInvite(7, message.userId, 0, 0, 0, message.inviteId);
                                                if (compareAndSetReady(false, false)) {
                                                    return;
                                                }
                                                cancelProgress();
                                                // Code 0 leaves the dialog open with inviteBusy
                                                // still set. Any other code closes it. Code 1 also
                                                // ends the countdown, clears the queue and closes
                                                // the PK dialog.
                                                if (countdownTask.code != 0) {
                                                    if (countdownTask.code == 1) {
                                                        if (LiveActivity.this.countdownTask != null) {
                                                            LiveActivity.this.countdownTask.endTime = 0L;
                                                        }
                                                        audienceList.clear();
                                                        if (pkDialog != null && pkDialog.isShowing()) {
                                                            pkDialog.cancel();
                                                        }
                                                    }
                                                    inviteDialog.cancel();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });

                            ImageLoader.loadAvatar((SimpleDraweeView) inviteDialog.findViewById(R.id.iv_head), message.avatar);
                            ((TextView) inviteDialog.findViewById(R.id.tv_name)).setText(message.nickname);
                            LevelBadge.bind(message.level, inviteDialog.findViewById(R.id.v_level));
                            ((TextView) inviteDialog.findViewById(R.id.tv_content)).setText(message.content);

                            inviteDialog.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so a failure while building the dialog does not block the queue.
            inviteBusy.set(false);
        }
    }

    /**
     * Colors only s2 inside s1 + s2 + s3. For s1 = "ab" and s2 = "cd", the span covers [2, 4).
     * Text inserted at the span's start takes the color; text inserted at its end does not.
     */
    private SpannableString highlightSegment(String s1, String s2, String s3) {
        SpannableString result = new SpannableString(s1 + s2 + s3);
        result.setSpan(new ForegroundColorSpan(0xff3596ff), s1.length(), s1.length() + s2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * index selects a slot in the parallel effect arrays. Type 1 enters, 2 bumps the count, 6
     * exits, and any other type is ignored.
     */
    private void playGiftAnimation(int index, int type, LiveMessage message) {
        switch (type) {
            case 1:// 进场
                ImageLoader.loadAvatar(effectHeadViews[index], message.avatar);
                effectNameTexts[index].setText(message.nickname);
                effectGiftTexts[index].setText("送出 " + message.giftName);
                ImageLoader.load(effectGiftViews[index], message.giftIcon, 0, 0);

                effectTotalTexts[index].setVisibility(View.GONE);
                effectHitTexts[index].setVisibility(View.GONE);

                // A combo uses the hit text and the combo background. Otherwise the total text and
                // the plain background are used. Case 2 makes the same choice.
                if (message.comboCount > 0) {
                    effectNumTexts[index].setText("x" + message.comboCount + "\n连送");
                    effectNumTexts[index].setVisibility(View.VISIBLE);
                    effectBgViews[index].setBackgroundResource(R.drawable.bg_live_gift_effect);
                } else {
                    effectNumTexts[index].setVisibility(View.GONE);
                    effectBgViews[index].setBackgroundResource(R.drawable.shape_live_gift_effect_bg);
                }

                // Slides in from one own width to the left over 400 ms.
                TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                t.setDuration(400);
                t.setInterpolator(new DecelerateInterpolator());
                effectViews[index].startAnimation(t);
                effectViews[index].setVisibility(View.VISIBLE);
                break;
            case 2:// 数量跳动
                // The bump has two steps: 2.25x down to 0.25x in 100 ms, then 0.25x up to 1x with
                // overshoot in 300 ms. The number is set before the first step.
                ScaleAnimation s = new ScaleAnimation(2.25f, 0.25f, 2.25f, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                s.setDuration(100);
                s.setInterpolator(new AccelerateDecelerateInterpolator());
                s.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The second step runs on the same text view that the first step chose.
                        ScaleAnimation s = new ScaleAnimation(0.25f, 1f, 0.25f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        s.setDuration(300);
                        s.setInterpolator(new OvershootInterpolator());
                        if (message.comboCount > 0) {
                            effectHitTexts[index].startAnimation(s);
                        } else {
                            effectTotalTexts[index].startAnimation(s);
                        }
                    }
                });
                if (message.comboCount > 0) {
                    effectHitTexts[index].setText("x" + message.comboHits);
                    effectHitTexts[index].startAnimation(s);
                    effectHitTexts[index].setVisibility(View.VISIBLE);
                } else {
                    effectTotalTexts[index].setText("x" + message.giftCount);
                    effectTotalTexts[index].startAnimation(s);
                    effectTotalTexts[index].setVisibility(View.VISIBLE);
                }
                break;
            case 6:// 退场
                // Rises 10 dp while fading out over 400 ms. The slot is only hidden once the
                // animation ends.
                AnimationSet set = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -LayoutUtil.dpToPx(10));
                AlphaAnimation alpha = new AlphaAnimation(1, 0);

                set.addAnimation(translateAnimation);
                set.addAnimation(alpha);
                set.setDuration(400);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        effectViews[index].setVisibility(View.GONE);
                    }
                });
                effectViews[index].startAnimation(set);
                break;
            default:
                break;
        }
    }

    /**
     * Loads prompt suggestions in the background, then shows the shared edit dialog. The chosen
     * text and level are sent with submitSuperEdit.
     */
    private void showSuperEditDialog(int type, long id, String hint, boolean hasLevel, String action, int arg1) {
        showProgress(null, null, false);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> list = liveManager.getPromptList(type);
                // The progress is cancelled before the ready check, so it also goes away when the
                // method returns early.
                cancelProgress();
                if (compareAndSetReady(false, false)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog and its level buttons are built only once and reused. The
                        // listeners set below are replaced on every call because they capture this
                        // call's editText, hint, action and arguments.
                        if (priceDialog == null) {
                            priceDialog = new Dialog(activity, R.style.DialogTheme);
                            priceDialog.getWindow().setContentView(R.layout.dialog_live_super_edit);

                            priceDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceDialog.cancel();
                                }
                            });

                            // The level picked last time stays selected when the dialog is reused.
                            levelViews = new TextView[3];
                            levelViews[0] = (TextView) priceDialog.findViewById(R.id.tv_level_0);
                            levelViews[1] = (TextView) priceDialog.findViewById(R.id.tv_level_1);
                            levelViews[2] = (TextView) priceDialog.findViewById(R.id.tv_level_2);
                            for (int i = 0; i < 3; i++) {
                                final int x = i;
                                levelViews[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Single choice: selects the tapped level and greys out
                                        // the other two.
                                        for (int i = 0; i < 3; i++) {
                                            levelViews[i].setSelected(i == x);
                                            levelViews[i].setTextColor(i == x ? 0xff000000 : 0xff999999);
                                        }
                                    }
                                });
                            }
                        }
                        final EditText editText = (EditText) priceDialog.findViewById(R.id.et_content);
                        editText.setText("");
                        editText.setHint(hint);
                        priceDialog.findViewById(R.id.v_level).setVisibility(hasLevel ? View.VISIBLE : View.GONE);

                        LinearLayout promptLayout = (LinearLayout) priceDialog.findViewById(R.id.v_prompt);
                        promptLayout.removeAllViews();
                        // A null or empty list leaves the prompt area empty. Tapping a prompt
                        // copies its text into the input.
                        if (list != null) {
                            int size = list.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    TextView s = new TextView(activity);
                                    s.setTextColor(0xff000000);
                                    s.setTextSize(16.0f);
                                    s.setText(list.get(i));
                                    s.setMaxLines(2);
                                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    linearLayoutParams.bottomMargin = LayoutUtil.dpToPx(10);
                                    promptLayout.addView(s, linearLayoutParams);
                                    final String ss = list.get(i);
                                    s.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            editText.setText(ss);
                                        }
                                    });
                                }
                            }
                        }
                        priceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                KeyboardUtil.hide(editText);
                            }
                        });
                        priceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                KeyboardUtil.show(editText);
                            }
                        });
                        TextView ok = (TextView) priceDialog.findViewById(R.id.tv_ok);
                        ok.setText(action);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input does nothing and the dialog stays open.
                                if (editText.length() > 0) {
                                    final String s = editText.getText().toString();
                                    // This local shadows the method's type parameter. What gets
                                    // submitted is the index of the selected level (0 to 2), not
                                    // the prompt-list type. It stays 0 when the dialog has no
                                    // levels or none is selected.
                                    int type = 0;
                                    if (hasLevel) {
                                        for (int i = 0; i < levelViews.length; i++) {
                                            if (levelViews[i].isSelected()) {
                                                type = i;
                                                break;
                                            }
                                        }
                                    }
                                    final int type2 = type;
                                    priceDialog.cancel();
                                    showProgress(null, "正在" + action + "...", false);
                                    ThreadPool.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean success = liveManager.submitSuperEdit(roomId, id, arg1, 0L, s, type2, 0, 0, 0);
                                            // A toast appears only on success. The progress is
                                            // dismissed either way.
                                            if (success) {
                                                ToastUtil.show(action + "成功");
                                            }
                                            dismissProgress();
                                        }
                                    });
                                }
                            }
                        });
                        priceDialog.show();
                    }
                });
            }
        });
    }

    // 77类消息：播放消息列表特效，并在特效结束前显示横幅
    private synchronized void handlePkEvent(int messageType, LiveMessage message) {
        boolean showBanner = true;
        if (messageType == 77) {
            if (message != null) {
                // Keep whichever effect ends later. If the stored effect ends at or after the
                // incoming one, the incoming one is dropped and no banner is raised for it.
                if (roomInfo.effect != null && roomInfo.effect.endTime >= message.effect.endTime) {
                    showBanner = false;
                } else {
                    roomInfo.effect = message.effect;
                }
                if (message.effect.remainTime > 0) {
                    // The streak is timed to start 3000 ms before remainTime runs out, whether or
                    // not the banner is shown. If remainTime is under 3000 ms the delay is
                    // negative, and the handler runs it at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The image moves from one parent width to the right to one parent
                            // width to the left. It also drops by screenWidth / 2.8 on each side
                            // of its start, so on a 1080 px screen y runs from about -386 to +386
                            // px.
                            TranslateAnimation animation = new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 1.0f,
                                    Animation.RELATIVE_TO_PARENT, -1.0f,
                                    Animation.ABSOLUTE, -LayoutUtil.screenWidth / 2.8f,
                                    Animation.ABSOLUTE, LayoutUtil.screenWidth / 2.8f);
                            animation.setDuration(1500L);
                            // The image holds its end position until onAnimationEnd hides it and
                            // clears the drawable.
                            animation.setFillAfter(true);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    msgEffectView.setImageResource(R.drawable.ic_live_msg_list_effect_77);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    msgEffectView.setImageResource(0);
                                    msgEffectView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            msgEffectView.setVisibility(View.VISIBLE);
                            msgEffectView.startAnimation(animation);
                        }
                    }, message.effect.remainTime - 3000);
                }
            } else if (roomInfo.effect == null) {
                // With no message, the banner is only re-raised when an effect is already stored.
                showBanner = false;
            }
            if (showBanner) {
                setBannerState(77);
                // Check again 5000 ms after the stored end time. For example, an effect ending 10
                // 000 ms from now is checked 15 000 ms from now. The delay is endTime minus
                // getServerTime(), so both must use milliseconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // roomInfo.effect may have been replaced by a later-ending effect since
                        // this was posted. Only clear the banner if the current effect has
                        // actually ended; otherwise the later post handles it.
                        if (getServerTime() >= roomInfo.effect.endTime) {
                            setBannerState(0);
                        }
                    }
                }, roomInfo.effect.endTime - getServerTime() + 5000L);
            }
        }
    }
}

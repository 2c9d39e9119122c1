/*
 * Drives the gift and effect animations of a live room: small-gift banners, full-screen effect
 * dialogs, a frame-by-frame rich effect that flies to an avatar, and game result icons that cycle
 * through frames. shouldSkipGift puts gift messages into pendingGifts. Each processGiftQueue call
 * then either moves two fixed banner slots on by one step (mode 0) or flies one new gift view
 * between two seat positions (mode 1). Effect dialogs are kept in dialogs so release can cancel
 * them. Delayed steps go through postDelayedSafe, which does nothing once release has cleared the
 * handler. The constructor runs initViews, which creates the queue and looks up the slot views, so
 * views must already be in the activity's layout.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.live.room.LiveModeView;
import com.qk.qingka.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftEffects {
    /**
     * Log tag for the info and error messages written by showBigEffect and showEnterEffect.
     */
    private final String TAG = LiveGiftEffects.class.getSimpleName();

    /**
     * Source of every looked-up and inflated view and of the dialogs; release sets it to null,
     * after which createPatronDialog returns null.
     */
    private MyActivity activity;
    /**
     * Used only by postDelayedSafe; once release nulls it, every delayed step scheduled through
     * that method is silently skipped.
     */
    private Handler handler;
    /**
     * 0 selects the two fixed banner slots, 1 selects gift views that fly between seat positions;
     * with any other value initViews creates nothing, and the queue methods do nothing.
     */
    private int mode;
    /**
     * Asked whether a seat's game is still running (playFrameSequence) and whether a queued gift
     * may be shown (mode 1 of processGiftQueue).
     */
    private LiveModeView liveModeView;

    private EnterEffectPlayer enterEffectPlayer;
    /**
     * Effect dialogs that are currently shown; each is removed by its cancel or result callback,
     * and release cancels whatever is left.
     */
    private List<Dialog> dialogs;
    /**
     * Created on the first big effect whose type is not 2007 and reused after that; release frees
     * it.
     */
    private BigGiftDialogs bigEffectPlayer;

    /**
     * Inflated from its ViewStub on the first showRichEffect call and reused by every later call.
     */
    private View richEffectView;

    /**
     * Per-slot views for mode 0, indexed by slot 0 and 1; initViews fills all of these arrays from
     * the two banner layouts.
     */
    private View[] smallGiftViews;
    private View[] smallGiftBgViews;
    private SimpleDraweeView[] smallGiftHeadViews;
    private TextView[] smallGiftNameViews;
    private SimpleDraweeView[] smallGiftIconViews;
    private TextView[] smallGiftTextViews;
    private StrokeTextView[] smallGiftTotalViews;
    private TextView[] smallGiftNumViews;
    private StrokeTextView[] smallGiftHitViews;

    /**
     * Gifts waiting to be shown; entries with fansLevel above 1 are kept ahead of all entries with
     * fansLevel of 1 or less.
     */
    private List<LiveMessage> pendingGifts;
    /**
     * Next step playSmallGiftStep runs for slot 0: 0 means idle, 1 to 6 are the steps.
     * processGiftQueue adds one after each step and frees the slot once it passes 6; a matching
     * repeat gift resets it to 2.
     */
    private int slotZeroCount;
    private int slotOneCount;
    /**
     * Message shown in slot 0, or null when the slot is free; compared by userId, order and
     * fansLevel to decide repeats.
     */
    private LiveMessage slotZeroGift;
    private LiveMessage slotOneGift;

    private RelativeLayout smallGiftLayout;
    /**
     * Left and top margins that centre a gift view on a position: index 0 is the host, 1 to 8 the
     * seats. Filled only in mode 1.
     */
    private int[] slotXPositions;
    private int[] slotYPositions;

    /**
     * Digit images indexed by digit value 0 to 9, used to draw the gift count in mode 1.
     */
    private static final int[] giftNumberIcons = new int[]{R.drawable.ic_live_fun_small_gift_num_0, R.drawable.ic_live_fun_small_gift_num_1, R.drawable.ic_live_fun_small_gift_num_2, R.drawable.ic_live_fun_small_gift_num_3, R.drawable.ic_live_fun_small_gift_num_4, R.drawable.ic_live_fun_small_gift_num_5, R.drawable.ic_live_fun_small_gift_num_6, R.drawable.ic_live_fun_small_gift_num_7, R.drawable.ic_live_fun_small_gift_num_8, R.drawable.ic_live_fun_small_gift_num_9};
    /**
     * 48 frames; played at 100 ms each, the rich effect's first phase lasts 4800 ms.
     */
    private static final int[] richEffectIcons = new int[]{R.drawable.ic_live_fun_rich_effect_1, R.drawable.ic_live_fun_rich_effect_2, R.drawable.ic_live_fun_rich_effect_3, R.drawable.ic_live_fun_rich_effect_4, R.drawable.ic_live_fun_rich_effect_5, R.drawable.ic_live_fun_rich_effect_6, R.drawable.ic_live_fun_rich_effect_7, R.drawable.ic_live_fun_rich_effect_8, R.drawable.ic_live_fun_rich_effect_9, R.drawable.ic_live_fun_rich_effect_10, R.drawable.ic_live_fun_rich_effect_11, R.drawable.ic_live_fun_rich_effect_12, R.drawable.ic_live_fun_rich_effect_13, R.drawable.ic_live_fun_rich_effect_14, R.drawable.ic_live_fun_rich_effect_15, R.drawable.ic_live_fun_rich_effect_16, R.drawable.ic_live_fun_rich_effect_17, R.drawable.ic_live_fun_rich_effect_18, R.drawable.ic_live_fun_rich_effect_19, R.drawable.ic_live_fun_rich_effect_20, R.drawable.ic_live_fun_rich_effect_21, R.drawable.ic_live_fun_rich_effect_22, R.drawable.ic_live_fun_rich_effect_23, R.drawable.ic_live_fun_rich_effect_24, R.drawable.ic_live_fun_rich_effect_25, R.drawable.ic_live_fun_rich_effect_26, R.drawable.ic_live_fun_rich_effect_27, R.drawable.ic_live_fun_rich_effect_28, R.drawable.ic_live_fun_rich_effect_29, R.drawable.ic_live_fun_rich_effect_30, R.drawable.ic_live_fun_rich_effect_31, R.drawable.ic_live_fun_rich_effect_32, R.drawable.ic_live_fun_rich_effect_33, R.drawable.ic_live_fun_rich_effect_34, R.drawable.ic_live_fun_rich_effect_35, R.drawable.ic_live_fun_rich_effect_36, R.drawable.ic_live_fun_rich_effect_37, R.drawable.ic_live_fun_rich_effect_38, R.drawable.ic_live_fun_rich_effect_39, R.drawable.ic_live_fun_rich_effect_40, R.drawable.ic_live_fun_rich_effect_41, R.drawable.ic_live_fun_rich_effect_42, R.drawable.ic_live_fun_rich_effect_43, R.drawable.ic_live_fun_rich_effect_44, R.drawable.ic_live_fun_rich_effect_45, R.drawable.ic_live_fun_rich_effect_46, R.drawable.ic_live_fun_rich_effect_47, R.drawable.ic_live_fun_rich_effect_48};
    /**
     * 13 frames, so the closing phase of the rich effect lasts 1300 ms at 100 ms per frame.
     */
    private static final int[] richEffectEndIcons = new int[]{R.drawable.ic_live_fun_rich_effect_end_1, R.drawable.ic_live_fun_rich_effect_end_2, R.drawable.ic_live_fun_rich_effect_end_3, R.drawable.ic_live_fun_rich_effect_end_4, R.drawable.ic_live_fun_rich_effect_end_5, R.drawable.ic_live_fun_rich_effect_end_6, R.drawable.ic_live_fun_rich_effect_end_7, R.drawable.ic_live_fun_rich_effect_end_8, R.drawable.ic_live_fun_rich_effect_end_9, R.drawable.ic_live_fun_rich_effect_end_10, R.drawable.ic_live_fun_rich_effect_end_11, R.drawable.ic_live_fun_rich_effect_end_12, R.drawable.ic_live_fun_rich_effect_end_13};

    /**
     * The fields are set before initViews runs because it reads mode and activity.
     */
    public LiveGiftEffects(MyActivity activity, LiveModeView liveModeView, Handler handler, int mode) {
        this.activity = activity;
        this.liveModeView = liveModeView;
        this.handler = handler;
        this.mode = mode;
        this.dialogs = new ArrayList<>();
        this.initViews();
    }

    // Step 1 slides the banner in, step 2 pops the counter, step 6 fades the banner out
    private void playSmallGiftStep(final int index, int step, final LiveMessage liveMessage) {
        // Steps 3 to 5 reach the default branch and change nothing, which holds the banner on
        // screen for those calls. An idle slot is called with step 0 and a null message; that also
        // returns in default before the message is read. Step 6 never reads the message.
        if (step != 6) {
            switch (step) {
                case 1:
                    // Fill the banner from the message before it is shown; the total and hit
                    // counters stay hidden until step 2 reveals one of them.
                    ImageUtils.loadPlaceholderDraweeImage(this.smallGiftHeadViews[index], liveMessage.lastWord);
                    this.smallGiftNameViews[index].setText(liveMessage.nickname);
                    this.smallGiftTextViews[index].setText("送出 " + liveMessage.avatar);
                    ImageUtils.loadDraweeImage(this.smallGiftIconViews[index], liveMessage.giftImage);
                    this.smallGiftTotalViews[index].setVisibility(View.GONE);
                    this.smallGiftHitViews[index].setVisibility(View.GONE);
                    // A positive fansLevel switches the banner to its repeat look: the number view
                    // shows "x" plus fansLevel over a second line, on the other background.
                    // Otherwise the number view is hidden.
                    if (liveMessage.fansLevel > 0) {
                        this.smallGiftNumViews[index].setText("x" + liveMessage.fansLevel + "\n连送");
                        this.smallGiftNumViews[index].setVisibility(View.VISIBLE);
                        this.smallGiftBgViews[index].setBackgroundResource(R.drawable.bg_live_gift_effect);
                    } else {
                        this.smallGiftNumViews[index].setVisibility(View.GONE);
                        this.smallGiftBgViews[index].setBackgroundResource(R.drawable.shape_live_gift_effect_bg);
                    }
                    // The banner starts one own width to the left of its place and slides in over
                    // 400 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
                    translateAnimation.setDuration(400);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    this.smallGiftViews[index].startAnimation(translateAnimation);
                    // Made visible only after the slide is attached, so the banner first appears
                    // at its shifted start rather than at its final place.
                    this.smallGiftViews[index].setVisibility(View.VISIBLE);
                    return;
                case 2:
                    // The counter first shrinks from 2.25x to 0.25x around its centre in 100 ms;
                    // the listener then grows it back to full size with an overshoot over 300 ms,
                    // 400 ms in all.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(2.25F, 0.25F, 2.25F, 0.25F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The second stage picks the same view as the branch below, the hit
                            // view when fansLevel is positive and the total view otherwise, so it
                            // continues the animation just started there.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0.25F, 1.0F, 0.25F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            scaleAnimation.setDuration(300);
                            scaleAnimation.setInterpolator(new OvershootInterpolator());
                            (liveMessage.fansLevel > 0 ? LiveGiftEffects.this.smallGiftHitViews[index] : LiveGiftEffects.this.smallGiftTotalViews[index]).startAnimation(scaleAnimation);
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // With fansLevel 3 and exp 7 the hit view reads "x7"; with fansLevel 0 and
                    // giftCount 5 the total view reads "x5".
                    if (liveMessage.fansLevel > 0) {
                        this.smallGiftHitViews[index].setText("x" + liveMessage.exp);
                        this.smallGiftHitViews[index].startAnimation(scaleAnimation);
                        this.smallGiftHitViews[index].setVisibility(View.VISIBLE);
                    } else {
                        this.smallGiftTotalViews[index].setText("x" + liveMessage.giftCount);
                        this.smallGiftTotalViews[index].startAnimation(scaleAnimation);
                        this.smallGiftTotalViews[index].setVisibility(View.VISIBLE);
                    }
                    return;
                default:
                    return;
            }
        }

        // Step 6 lifts the banner 10 dp while fading it to transparent over 400 ms.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, (float) (-ScreenInfo.dpToPx(10)));
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        animationSet.addAnimation(translateAnimation2);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(400);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The set has no fill-after, so the view would return fully opaque when it ends;
                // hiding it here prevents that.
                smallGiftViews[index].setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.smallGiftViews[index].startAnimation(animationSet);
    }

    /**
     * A result already marked checked gets its final icon at once. Otherwise the ImageView is
     * stored in badge, and only the first such call starts the frame chain, guarded by selected.
     * Each frame of the chain reads badge again, so a later call with a different ImageView moves
     * the running animation onto that view.
     */
    public static void startGiftFrames(OrderResult orderResult, ImageView imageView) {
        final int iconRes = GameIcons.getIconRes(orderResult.roomId, orderResult.result);
        if (orderResult.checked) {
            ImageUtils.setImageResourceSafely(imageView, iconRes);
        } else {
            orderResult.badge = imageView;
            if (!orderResult.selected) {
                orderResult.selected = true;
                int[] frames = null;
                int loops = 0;
                int interval = 0;
                // Each roomId has its own frame table, frame interval and loop count. For any
                // other roomId the interval stays 0, nothing plays, and selected stays true, so no
                // later call retries.
                switch (orderResult.roomId) {
                    case 1:
                        frames = GameIcons.game1AltIcons;
                        interval = 100;
                        loops = 3;
                        break;
                    case 2:
                        frames = GameIcons.game2Icons;
                        interval = 200;
                        loops = 3;
                        break;
                    case 3:
                        frames = GameIcons.game3AltIcons;
                        interval = 100;
                        loops = 3;
                        break;
                    case 4:
                        frames = GameIcons.game4Icons;
                        interval = 300;
                        loops = 4;
                        break;
                    default:
                        break;
                }
                if (interval > 0) {
                    playFrames(orderResult, frames, 0, iconRes, interval, loops, 0);
                }
            }
        }
    }

    /**
     * Plays one frame per call and schedules the next call on the badge view after interval ms.
     * Past the last frame, a further loop shows frame 0 and continues from index 1; after the last
     * loop it marks the result checked and shows endRes. With 10 frames, interval 100 and loops 3,
     * that is 30 steps, so the final icon appears after about 3000 ms.
     */
    public static void playFrames(final OrderResult orderResult, final int[] frames, final int index, final int endRes, final int interval, final int loops, final int loop) {
        // Setting badge to null stops the chain at its next step.
        if (orderResult != null && orderResult.badge != null) {
            try {
                if (index < frames.length) {
                    ImageUtils.setImageResourceSafely(orderResult.badge, frames[index]);
                    orderResult.badge.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveGiftEffects.playFrames(orderResult, frames, index + 1, endRes, interval, loops, loop);
                        }
                    }, (long) interval);
                } else if (loop + 1 < loops) {
                    ImageUtils.setImageResourceSafely(orderResult.badge, frames[0]);
                    orderResult.badge.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveGiftEffects.playFrames(orderResult, frames, 1, endRes, interval, loops, loop + 1);
                        }
                    }, (long) interval);
                } else {
                    orderResult.checked = true;
                    // A negative endRes leaves the last animation frame in place.
                    if (endRes >= 0) {
                        ImageUtils.setImageResourceSafely(orderResult.badge, endRes);
                    }
                }
            } catch (Exception e) {
                // An exception ends the chain here, and checked then stays false.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stops tracking the dialog; it does not dismiss it.
     */
    private void removeDialog(Dialog dialog) {
        if (dialog != null && this.dialogs != null) {
            try {
                this.dialogs.remove(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the full-screen dialog for type 2007 and returns it; returns null once
     * release has cleared activity. When shown, the background fades in (200 ms), then the user
     * background (500 ms), then head, name and thanks text together with the 27-frame effect. 1000
     * ms after the frames end, the body fades out and the dialog is cancelled.
     */
    private Dialog createPatronDialog(final LiveMessage liveMessage, final OnExpandListener onExpandListener) {
        if (this.activity == null) {
            return null;
        }
        final Dialog dialog = new Dialog(this.activity, R.style.DialogTheme);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_live_patron_effect);
        // Full size, a translucent status bar from API 19, no window animation and no dimming make
        // the dialog an overlay across the whole screen. Because it is not cancelable, the back
        // key cannot end it early.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setWindowAnimations(0);
        window.setDimAmount(0.0F);
        dialog.setCancelable(false);
        // Every content view starts hidden or invisible; the onShow chain reveals them in order.
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_effect);
        imageView.setVisibility(View.INVISIBLE);
        final View userBgView = dialog.findViewById(R.id.v_user_bg);
        userBgView.setVisibility(View.GONE);
        final SimpleDraweeView headView = (SimpleDraweeView) dialog.findViewById(R.id.iv_head);
        ImageUtils.loadPlaceholderDraweeImage(headView, liveMessage.lastWord);
        headView.setVisibility(View.GONE);
        final TextView nameView = (TextView) dialog.findViewById(R.id.tv_name);
        nameView.setText(liveMessage.nickname);
        nameView.setVisibility(View.GONE);
        final TextView patronView = (TextView) dialog.findViewById(R.id.tv_patron);
        // The thanks line is a prefix, the nickname in its own colour and a suffix.
        patronView.setText(ProfileViewHelper.buildColoredText("感谢 ", liveMessage.nickname, -28928, " 的赞助"));
        patronView.setVisibility(View.GONE);
        // The dialog's only way to end. It frees the frame image, stops tracking the dialog and
        // reports true to the listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cancel) {
                ImageUtils.clearImageView(imageView);
                LiveGiftEffects.this.removeDialog(dialog);
                onExpandListener.onExpandChanged(true);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface show) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                alphaAnimation.setDuration(200);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                        alphaAnimation.setDuration(500);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                                alphaAnimation.setDuration(500);
                                headView.setVisibility(View.VISIBLE);
                                headView.startAnimation(alphaAnimation);
                                AlphaAnimation nameAnimation = new AlphaAnimation(0.0F, 1.0F);
                                nameAnimation.setDuration(500);
                                nameView.setVisibility(View.VISIBLE);
                                nameView.startAnimation(nameAnimation);
                                AlphaAnimation patronAnimation = new AlphaAnimation(0.0F, 1.0F);
                                patronAnimation.setDuration(500);
                                patronView.setVisibility(View.VISIBLE);
                                patronView.startAnimation(patronAnimation);
                                ImageUtils.setImageResourceSafely(imageView, R.drawable.ic_live_patron_1);
                                imageView.setVisibility(View.VISIBLE);
                                int[] frames = {R.drawable.ic_live_patron_1, R.drawable.ic_live_patron_2, R.drawable.ic_live_patron_3, R.drawable.ic_live_patron_4, R.drawable.ic_live_patron_5, R.drawable.ic_live_patron_6, R.drawable.ic_live_patron_7, R.drawable.ic_live_patron_8, R.drawable.ic_live_patron_9, R.drawable.ic_live_patron_10, R.drawable.ic_live_patron_11, R.drawable.ic_live_patron_12, R.drawable.ic_live_patron_13, R.drawable.ic_live_patron_14, R.drawable.ic_live_patron_15, R.drawable.ic_live_patron_16, R.drawable.ic_live_patron_17, R.drawable.ic_live_patron_18, R.drawable.ic_live_patron_19, R.drawable.ic_live_patron_20, R.drawable.ic_live_patron_21, R.drawable.ic_live_patron_22, R.drawable.ic_live_patron_23, R.drawable.ic_live_patron_24, R.drawable.ic_live_patron_25, R.drawable.ic_live_patron_26, R.drawable.ic_live_patron_27};
                                ViewFrameAnimator.animateFrames(imageView, frames, 100, 0);
                                // 27 frames at 100 ms give 2700 ms, plus 1000 ms of hold, so the
                                // fade-out starts 3700 ms after the frames begin.
                                LiveGiftEffects.this.postDelayedSafe(frames.length * 100 + 1000, new Runnable() {
                                    @Override
                                    public void run() {
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                                        alphaAnimation.setDuration(500);
                                        // Fill-after keeps the body transparent until cancel, so
                                        // it cannot flash back in the moment before the dialog
                                        // closes.
                                        alphaAnimation.setFillAfter(true);
                                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                dialog.cancel();
                                            }

                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                        dialog.findViewById(R.id.v_body).startAnimation(alphaAnimation);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        userBgView.setVisibility(View.VISIBLE);
                        userBgView.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);
            }
        });
        // The dialog is already on screen when it is returned; showBigEffect adds it to dialogs.
        dialog.show();
        return dialog;
    }

    /**
     * Each of the three stages has its own try, so a failure in one does not skip the others.
     * Clearing handler and activity at the end makes postDelayedSafe a no-op and stops new patron
     * dialogs.
     */
    public void release() {
        if (this.bigEffectPlayer != null) {
            try {
                this.bigEffectPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.enterEffectPlayer != null) {
            try {
                this.enterEffectPlayer.detach();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.dialogs != null) {
            try {
                for (Dialog el : this.dialogs) {
                    if (el != null && el.isShowing()) {
                        el.cancel();
                    }
                }
                this.dialogs.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.handler = null;
        this.activity = null;
    }

    /**
     * Same stepping as playFrames, but on a given ImageView, with a clear after the end. Each
     * forward frame checks the slot: slot 0 always continues, and slot n continues only while
     * seats[n - 1] has status 2; otherwise the image is cleared and the chain stops. After the
     * last loop, endRes (if not negative) is shown and cleared clearDelay ms later.
     */
    public void playFrameSequence(final int slot, final ImageView imageView, final int[] frames, final int index, final int endRes, final int interval, final int clearDelay, final int loops, final int loop) {
        try {
            if (index < frames.length) {
                // Stop as soon as the slot's game is no longer running
                if (slot == 0 || liveModeView.roomInfo.seats[slot - 1].status == 2) {
                    ImageUtils.setImageResourceSafely(imageView, frames[index]);
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveGiftEffects.this.playFrameSequence(slot, imageView, frames, index + 1, endRes, interval, clearDelay, loops, loop);
                        }
                    }, (long) interval);
                } else {
                    ImageUtils.clearImageView(imageView);
                }
            } else if (loop + 1 < loops) {
                ImageUtils.setImageResourceSafely(imageView, frames[0]);
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LiveGiftEffects.this.playFrameSequence(slot, imageView, frames, 1, endRes, interval, clearDelay, loops, loop + 1);
                    }
                }, (long) interval);
            } else {
                // Game 4 passes -1 here, so its last animation frame stays until the delayed
                // clear.
                if (endRes >= 0) {
                    ImageUtils.setImageResourceSafely(imageView, endRes);
                }
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.clearImageView(imageView);
                    }
                }, (long) clearDelay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every delayed step in this class goes through here, so after release none of them run.
     */
    protected void postDelayedSafe(int delay, Runnable runnable) {
        if (this.handler != null) {
            try {
                this.handler.postDelayed(runnable, (long) delay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On bad input or an exception the listener gets false at once. Otherwise it gets the dialog's
     * own result when the dialog ends: true from the patron dialog's cancel, and whatever value
     * the big effect player passes. A null dialog is not tracked.
     */
    public void showBigEffect(LiveMessage liveMessage, final OnExpandListener onExpandListener) {
        if (liveMessage != null && onExpandListener != null) {
            try {
                final Dialog effectDialog;
                if (liveMessage.type == 2007) {
                    effectDialog = this.createPatronDialog(liveMessage, onExpandListener);
                } else {
                    if (this.bigEffectPlayer == null) {
                        // Created lazily with the current activity and reused until release.
                        this.bigEffectPlayer = new BigGiftDialogs(this.activity);
                    }
                    effectDialog = this.bigEffectPlayer.showGift(liveMessage, new OnDialogResultListener() {
                        @Override
                        public void onDialogResult(Dialog dialog, boolean value) {
                            if (dialog != null) {
                                LiveGiftEffects.this.removeDialog(dialog);
                            }
                            if (onExpandListener != null) {
                                onExpandListener.onExpandChanged(value);
                            }
                        }
                    });
                }
                if (effectDialog != null) {
                    // Tracked so release can cancel it; both end callbacks remove it again.
                    this.dialogs.add(effectDialog);
                }
            } catch (Exception e) {
                onExpandListener.onExpandChanged(false);
                LogUtils.error(this.TAG, "showBigEffect e:" + e.getMessage());
            }
        } else {
            if (onExpandListener != null) {
                onExpandListener.onExpandChanged(false);
            }
            LogUtils.info(this.TAG, "showBigEffect " + (liveMessage == null ? "msg null" : "listener null"));
        }
    }

    /**
     * Expects a non-null message and views. Frames start at once (4800 ms), the head fades in at
     * 1200 ms, and at 5300 ms (48 × 100 + 500) the view shrinks to 0.31 and moves for 1000 ms.
     * Then the target avatar is loaded, the 13 end frames play, a 200 ms fade hides everything,
     * and the listener gets true.
     */
    public void showRichEffect(final LiveMessage liveMessage, final SimpleDraweeView targetView, final OnExpandListener onExpandListener) {
        if (this.richEffectView == null) {
            // The stub can be inflated only once; caching the inflated view lets later calls skip
            // this lookup.
            this.richEffectView = ((ViewStub) this.activity.findViewById(R.id.v_rich_effect)).inflate();
            this.richEffectView.setVisibility(View.GONE);
        }
        final SimpleDraweeView headView = (SimpleDraweeView) this.richEffectView.findViewById(R.id.iv_rich_effect_head);
        ImageUtils.loadPlaceholderDraweeImage(headView, liveMessage.lastWord);
        headView.setVisibility(View.GONE);
        final ImageView imageView = (ImageView) this.richEffectView.findViewById(R.id.iv_rich_effect);
        ViewFrameAnimator.animateFrames(imageView, richEffectIcons, 100, 0);
        this.richEffectView.setVisibility(View.VISIBLE);
        this.postDelayedSafe(1200, new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                alphaAnimation.setDuration(300);
                headView.setVisibility(View.VISIBLE);
                headView.startAnimation(alphaAnimation);
            }
        });
        this.postDelayedSafe(richEffectIcons.length * 100 + 500, new Runnable() {
            @Override
            public void run() {
                // Shrink the effect and move it towards the target avatar at the top right
                int left = richEffectView.getLeft();
                // offsetX and offsetY are absolute pixel shifts from the view's current place.
                // With screenWidth 1080, view width 600, dpToPx(136) giving 408 and left 240,
                // offsetX is 1080 − 600 + 408 − 240 = 648. With dpToPx(22) giving 66 and top 500,
                // offsetY is −66 − 500 = −566.
                int offsetX = ScreenInfo.screenWidth - richEffectView.getWidth() + ScreenInfo.dpToPx(136) - left;
                int top = richEffectView.getTop();
                int offsetY = -ScreenInfo.dpToPx(22) - top;
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(new ScaleAnimation(1.0F, 0.31F, 1.0F, 0.31F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
                animationSet.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float) offsetX, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float) offsetY));
                animationSet.setDuration(1000);
                // Fill-after keeps the view shrunk and moved while the end frames play;
                // clearAnimation below resets it after it is hidden, so the next run starts at
                // full size in place.
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animationSet) {
                        // The target avatar gets the sender's image only when the flight lands.
                        ImageUtils.loadPlaceholderDraweeImage(targetView, liveMessage.lastWord);
                        ViewFrameAnimator.animateFrames(imageView, richEffectEndIcons, 100, 0);
                        LiveGiftEffects.this.postDelayedSafe(richEffectEndIcons.length * 100, new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                                alphaAnimation.setDuration(200);
                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animationSet) {
                                        richEffectView.setVisibility(View.GONE);
                                        richEffectView.clearAnimation();
                                        ImageUtils.clearImageView(imageView);
                                        // Reported only after the view is hidden and its frames
                                        // cleared.
                                        onExpandListener.onExpandChanged(true);
                                    }

                                    @Override
                                    public void onAnimationStart(Animation animationSet) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animationSet) {
                                    }
                                });
                                richEffectView.startAnimation(alphaAnimation);
                            }
                        });
                    }

                    @Override
                    public void onAnimationStart(Animation animationSet) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animationSet) {
                    }
                });
                richEffectView.startAnimation(animationSet);
            }
        });
    }

    // Returns true for gifts that are not shown as small gifts; others are queued and false is returned
    public boolean shouldSkipGift(LiveMessage liveMessage) {
        // The listed orders always count as skipped. Order 46 is skipped when fansLevel × weight
        // reaches 10000; for example fansLevel 100 and weight 100 give 10000.
        if (liveMessage.order == 40 || liveMessage.order == 54 || liveMessage.order == 57 || liveMessage.order == 61 || liveMessage.order == 77 || liveMessage.order == 96 || liveMessage.order == 154 || liveMessage.order == 178 || liveMessage.order == 31 || liveMessage.order == 32 || liveMessage.order == 33 || liveMessage.order == 44 || liveMessage.order == 45) {
            return true;
        }
        if (liveMessage.order == 46 && liveMessage.fansLevel * liveMessage.weight >= 10000) {
            return true;
        }
        // Without a queue nothing is added. Once the queue holds 300 or more, gifts with fansLevel
        // of 1 or less are dropped, but still reported as not skipped; gifts with a higher
        // fansLevel are still queued.
        if (this.pendingGifts == null || (this.pendingGifts.size() >= 300 && liveMessage.fansLevel <= 1)) {
            return false;
        }
        if (liveMessage.fansLevel > 1) {
            // Multi-gifts go before the first single gift in the queue
            boolean inserted = false;
            try {
                for (int i = 0; i < this.pendingGifts.size(); i++) {
                    if (this.pendingGifts.get(i).fansLevel <= 1) {
                        this.pendingGifts.add(i, liveMessage);
                        inserted = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inserted) {
                return false;
            }
        }
        this.pendingGifts.add(liveMessage);
        return false;
    }

    /**
     * Mode 0 hides both banner slots and caches their child views. Mode 1 shows the gift layout
     * and computes the nine slot positions. Both read views from the activity.
     */
    public void initViews() {
        int i = 0;
        if (this.mode == 0) {
            this.pendingGifts = new ArrayList<>();
            this.smallGiftViews = new View[]{this.activity.findViewById(R.id.v_small_gift_1), this.activity.findViewById(R.id.v_small_gift_2)};
            this.smallGiftBgViews = new View[2];
            this.smallGiftHeadViews = new SimpleDraweeView[2];
            this.smallGiftIconViews = new SimpleDraweeView[2];
            this.smallGiftNameViews = new TextView[2];
            this.smallGiftTextViews = new TextView[2];
            this.smallGiftTotalViews = new StrokeTextView[2];
            this.smallGiftNumViews = new TextView[2];
            this.smallGiftHitViews = new StrokeTextView[2];
            while (i < 2) {
                this.smallGiftViews[i].setVisibility(View.GONE);
                this.smallGiftBgViews[i] = this.smallGiftViews[i].findViewById(R.id.v_bg);
                this.smallGiftHeadViews[i] = (SimpleDraweeView) this.smallGiftViews[i].findViewById(R.id.iv_head);
                this.smallGiftNameViews[i] = (TextView) this.smallGiftViews[i].findViewById(R.id.tv_name);
                this.smallGiftIconViews[i] = (SimpleDraweeView) this.smallGiftViews[i].findViewById(R.id.iv_gift);
                this.smallGiftTextViews[i] = (TextView) this.smallGiftViews[i].findViewById(R.id.tv_gift);
                this.smallGiftTotalViews[i] = (StrokeTextView) this.smallGiftViews[i].findViewById(R.id.tv_total);
                // Both counters get a 1 dp outline, and the number text a fake-bold paint.
                this.smallGiftTotalViews[i].setStroke(ScreenInfo.dpToPx(1), -5087232);
                this.smallGiftNumViews[i] = (TextView) this.smallGiftViews[i].findViewById(R.id.tv_num);
                this.smallGiftNumViews[i].getPaint().setFakeBoldText(true);
                this.smallGiftHitViews[i] = (StrokeTextView) this.smallGiftViews[i].findViewById(R.id.tv_hit);
                this.smallGiftHitViews[i].setStroke(ScreenInfo.dpToPx(1), -3912423);
                i++;
            }
        } else if (this.mode == 1) {
            this.pendingGifts = new ArrayList<>();
            this.smallGiftLayout = (RelativeLayout) this.activity.findViewById(R.id.v_small_gift_effect);
            this.smallGiftLayout.setVisibility(View.VISIBLE);
            // Slot 0 is the host, slots 1-8 are the seats in two rows of four
            this.slotXPositions = new int[9];
            this.slotYPositions = new int[9];
            int giftWidth = ScreenInfo.dpToPx(96);
            int giftHeight = ScreenInfo.dpToPx(35);
            int hostTop = ScreenInfo.dpToPx(68);
            int hostWidth = ScreenInfo.dpToPx(70);
            int hostHeight = ScreenInfo.dpToPx(70);
            // The host gift is centred on a 70 dp avatar 68 dp from the top: x is (70 − 96) / 2
            // dp, about −13 dp, and y is about 68 + 17.5 dp.
            this.slotXPositions[0] = (hostWidth - giftWidth) / 2;
            this.slotYPositions[0] = hostTop + (hostHeight - giftHeight) / 2;
            int seatWidth = ScreenInfo.dpToPx(80);
            int seatHeight = ScreenInfo.dpToPx(80);
            // Five equal gaps surround four seats. With screenWidth 1080, seat width 240 and gift
            // width 288 px, the gap is (1080 − 960) / 5 = 24, and column 2 gets x = 3 × 24 + 2 ×
            // 240 + (240 − 288) / 2 = 528.
            int seatGap = (ScreenInfo.screenWidth - seatWidth * 4) / 5;
            int firstRowTop = ScreenInfo.dpToPx(160);
            int secondRowTop = ScreenInfo.dpToPx(250);
            int rowOffset = (seatHeight - giftHeight) / 2;
            int firstRowY = firstRowTop + rowOffset;
            int secondRowY = secondRowTop + rowOffset;
            while (i < 8) {
                // Loop indices 0 to 3 fill slots 1 to 4 on the first row, indices 4 to 7 slots 5
                // to 8 on the second.
                int column = i % 4;
                this.slotXPositions[1 + i] = (column + 1) * seatGap + column * seatWidth + (seatWidth - giftWidth) / 2;
                this.slotYPositions[1 + i] = i >= 4 ? secondRowY : firstRowY;
                i++;
            }
        }
    }

    /**
     * result is 1-based, so result 1 selects entry 0 of the game's final icon table; game 4 uses
     * -1 and gets no final icon. orderResult.order is passed as the slot index that
     * playFrameSequence checks against the seats.
     */
    public void startGiftIconFrames(OrderResult orderResult, ImageView imageView) {
        int[] frames = null;
        int endRes = 0;
        int interval = 0;
        int loops = 0;
        switch (orderResult.roomId) {
            case 1:
                frames = GameIcons.game1AltIcons;
                endRes = GameIcons.game1Icons[orderResult.result - 1];
                interval = 100;
                loops = 3;
                break;
            case 2:
                frames = GameIcons.game2Icons;
                endRes = GameIcons.game2Icons[orderResult.result - 1];
                interval = 200;
                loops = 3;
                break;
            case 3:
                frames = GameIcons.game3AltIcons;
                endRes = GameIcons.game3Icons[orderResult.result - 1];
                interval = 100;
                loops = 3;
                break;
            case 4:
                frames = GameIcons.game4Icons;
                endRes = -1;
                interval = 300;
                loops = 4;
                break;
            default:
                break;
        }
        // For an unknown roomId the interval stays 0; the check also keeps frames.length from
        // being read while frames is still null.
        if (interval > 0) {
            // The result stays visible until about 4.5 s after the start
            int clearDelay = 4500 - (frames.length * loops + 1) * interval;
            // With 10 frames, loops 3 and interval 100, clearDelay is 4500 − 31 × 100 = 1400. The
            // chain takes 10 × 3 × 100 = 3000 ms, so the clear comes at 4400 ms, one interval
            // before 4500.
            playFrameSequence(orderResult.order, imageView, frames, 0, endRes, interval, clearDelay, loops, 0);
        }
    }

    public void showEnterEffect(final LiveMessage liveMessage, final OnExpandListener onExpandListener) {
        if (liveMessage != null && onExpandListener != null) {
            // Created on first use and reused; release detaches it.
            if (this.enterEffectPlayer == null) {
                this.enterEffectPlayer = new EnterEffectPlayer(this.activity);
            }
            try {
                // The player reports the listener's result itself; here the listener is called
                // only when playing throws.
                this.enterEffectPlayer.playEffect(this.activity, liveMessage, onExpandListener);
            } catch (Exception e) {
                onExpandListener.onExpandChanged(false);
                LogUtils.error(this.TAG, "showEnterEffect e:" + e.getMessage());
            }
        } else {
            if (onExpandListener != null) {
                onExpandListener.onExpandChanged(false);
            }
            LogUtils.info(this.TAG, "showEnterEffect " + (liveMessage == null ? "msg null" : "listener null"));
        }
    }

    /**
     * In mode 0 each call first fills or extends slot 0, then slot 1, then runs one step on each
     * and advances their counters. With no repeats, a banner takes six calls: slide in, counter
     * pop, three idle calls, fade out. In mode 1 each call shows at most one gift.
     */
    public void processGiftQueue() {
        if (this.mode == 0) {
            if (this.pendingGifts.size() > 0) {
                LiveMessage next = null;
                // A free slot takes the first queued gift that does not match the other slot's
                // gift by userId, order and fansLevel, so one run of repeats never fills both
                // slots at once. If every queued gift matches, the slot stays idle.
                if (this.slotZeroGift == null) {
                    for (LiveMessage liveMessage : this.pendingGifts) {
                        if (this.slotOneGift == null || liveMessage.userId != this.slotOneGift.userId || liveMessage.order != this.slotOneGift.order || liveMessage.fansLevel != this.slotOneGift.fansLevel) {
                            this.slotZeroCount = 1;
                            next = liveMessage;
                            break;
                        }
                    }
                } else if (this.slotZeroCount > 2 && this.slotZeroCount <= 6) {
                    // Continue the running combo unless another gift is waiting before it
                    for (LiveMessage liveMessage : this.pendingGifts) {
                        if (this.slotZeroGift.userId == liveMessage.userId && this.slotZeroGift.order == liveMessage.order && this.slotZeroGift.fansLevel == liveMessage.fansLevel) {
                            this.slotZeroCount = 2;
                            next = liveMessage;
                            break;
                        }
                        if (this.slotOneGift == null || liveMessage.userId != this.slotOneGift.userId || liveMessage.order != this.slotOneGift.order || liveMessage.fansLevel != this.slotOneGift.fansLevel) {
                            break;
                        }
                    }
                }
                // The chosen gift leaves the queue; a slot that is not extended keeps its current
                // gift.
                if (next != null) {
                    this.slotZeroGift = next;
                    this.pendingGifts.remove(next);
                }
            }
            // Same selection as for slot 0, run after it, so slot 1 also avoids the gift slot 0
            // has just taken.
            if (this.pendingGifts.size() > 0) {
                LiveMessage next = null;
                if (this.slotOneGift == null) {
                    for (LiveMessage liveMessage : this.pendingGifts) {
                        if (this.slotZeroGift == null || liveMessage.userId != this.slotZeroGift.userId || liveMessage.order != this.slotZeroGift.order || liveMessage.fansLevel != this.slotZeroGift.fansLevel) {
                            this.slotOneCount = 1;
                            next = liveMessage;
                            break;
                        }
                    }
                } else if (this.slotOneCount > 2 && this.slotOneCount <= 6) {
                    for (LiveMessage liveMessage : this.pendingGifts) {
                        if (this.slotOneGift.userId == liveMessage.userId && this.slotOneGift.order == liveMessage.order && this.slotOneGift.fansLevel == liveMessage.fansLevel) {
                            this.slotOneCount = 2;
                            next = liveMessage;
                            break;
                        }
                        if (this.slotZeroGift == null || liveMessage.userId != this.slotZeroGift.userId || liveMessage.order != this.slotZeroGift.order || liveMessage.fansLevel != this.slotZeroGift.fansLevel) {
                            break;
                        }
                    }
                }
                if (next != null) {
                    this.slotOneGift = next;
                    this.pendingGifts.remove(next);
                }
            }
            // An idle slot passes step 0 and a null gift, which playSmallGiftStep ignores.
            playSmallGiftStep(0, this.slotZeroCount, this.slotZeroGift);
            playSmallGiftStep(1, this.slotOneCount, this.slotOneGift);
            // Trace for one gift with no repeats: the counter goes 1 (slide in), 2 (pop), 3, 4 and
            // 5 (idle), then 6 (fade); it then becomes 7 and is reset, and the slot is free on the
            // next call.
            if (this.slotZeroCount > 0) {
                this.slotZeroCount++;
                if (this.slotZeroCount > 6) {
                    this.slotZeroCount = 0;
                    this.slotZeroGift = null;
                }
            }
            if (this.slotOneCount > 0) {
                this.slotOneCount++;
                if (this.slotOneCount > 6) {
                    this.slotOneCount = 0;
                    this.slotOneGift = null;
                }
            }
        } else if (this.mode == 1) {
            // Gifts that canShowGift rejects are discarded; the first one it accepts is animated
            // and the method returns, leaving the rest for later calls.
            while (this.pendingGifts.size() > 0) {
                final LiveMessage liveMessage = this.pendingGifts.remove(0);
                if (liveMessage != null && this.liveModeView.canShowGift(liveMessage)) {
                    int giftWidth = ScreenInfo.dpToPx(96);
                    int giftHeight = ScreenInfo.dpToPx(35);
                    int halfGiftWidth = giftWidth / 2;
                    int startX = (ScreenInfo.screenWidth / 2) - halfGiftWidth;
                    int startY = ScreenInfo.dpToPx(60);
                    // A non-negative gold is used as the start slot index; otherwise the gift
                    // starts horizontally centred, 60 dp from the top. coin is always used as the
                    // target slot index.
                    if (liveMessage.gold >= 0) {
                        startX = this.slotXPositions[liveMessage.gold];
                        startY = this.slotYPositions[liveMessage.gold];
                    }
                    int centerX = (ScreenInfo.screenWidth / 2) - halfGiftWidth;
                    int centerY = (ScreenInfo.screenHeight / 2) - (giftHeight / 2);
                    // Offsets from the start margins to the screen centre and to the target slot,
                    // used as absolute translations by the two animation sets.
                    final int centerDx = centerX - startX;
                    final int centerDy = centerY - startY;
                    final int targetDx = this.slotXPositions[liveMessage.coin] - startX;
                    final int targetDy = this.slotYPositions[liveMessage.coin] - startY;
                    // A fresh view is inflated for each gift and removed once its flight ends, so
                    // several gifts can be in the air at once.
                    final View giftView = View.inflate(this.activity, R.layout.view_live_fun_small_gift_effect, null);
                    ImageUtils.loadDraweeImage((SimpleDraweeView) giftView.findViewById(R.id.iv_gift), liveMessage.giftImage);
                    View numView = giftView.findViewById(R.id.v_num);
                    // A count above 1 is drawn digit by digit from digit images; for 1234 the
                    // ones, tens, hundreds and thousands views show 4, 3, 2 and 1, and the
                    // ten-thousands view is hidden.
                    if (liveMessage.fansLevel > 1) {
                        ((ImageView) giftView.findViewById(R.id.iv_num_1)).setImageResource(giftNumberIcons[liveMessage.fansLevel % 10]);
                        ImageView imageView = (ImageView) giftView.findViewById(R.id.iv_num_10);
                        int visibility = liveMessage.fansLevel >= 10 ? View.VISIBLE : View.GONE;
                        if (visibility == View.VISIBLE) {
                            imageView.setImageResource(giftNumberIcons[(liveMessage.fansLevel / 10) % 10]);
                        }
                        imageView.setVisibility(visibility);
                        imageView = (ImageView) giftView.findViewById(R.id.iv_num_100);
                        visibility = liveMessage.fansLevel >= 100 ? View.VISIBLE : View.GONE;
                        if (visibility == View.VISIBLE) {
                            imageView.setImageResource(giftNumberIcons[(liveMessage.fansLevel / 100) % 10]);
                        }
                        imageView.setVisibility(visibility);
                        imageView = (ImageView) giftView.findViewById(R.id.iv_num_1000);
                        visibility = liveMessage.fansLevel >= 1000 ? View.VISIBLE : View.GONE;
                        if (visibility == View.VISIBLE) {
                            imageView.setImageResource(giftNumberIcons[(liveMessage.fansLevel / 1000) % 10]);
                        }
                        imageView.setVisibility(visibility);
                        ImageView tenThousandsView = (ImageView) giftView.findViewById(R.id.iv_num_10000);
                        if (liveMessage.fansLevel < 10000) {
                            tenThousandsView.setVisibility(View.GONE);
                        } else {
                            tenThousandsView.setImageResource(giftNumberIcons[(liveMessage.fansLevel / 10000) % 10]);
                            tenThousandsView.setVisibility(View.VISIBLE);
                        }
                        numView.setVisibility(View.VISIBLE);
                    } else {
                        numView.setVisibility(View.GONE);
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(giftWidth, giftHeight);
                    layoutParams.leftMargin = startX;
                    layoutParams.topMargin = startY;
                    this.smallGiftLayout.addView(giftView, layoutParams);
                    // Fly from the sender to the centre, grow, then fly to the receiver
                    final AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(new ScaleAnimation(1.0F, 3.0F, 1.0F, 3.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
                    animationSet.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float) centerDx, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float) centerDy));
                    animationSet.setDuration(700);
                    animationSet.setInterpolator(new DecelerateInterpolator());
                    animationSet.setStartOffset(300);
                    // Fill-after holds the view at the centre at 3x until the second set starts.
                    animationSet.setFillAfter(true);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(new ScaleAnimation(3.0F, 1.0F, 3.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F));
                            // The second flight starts from the same offsets the first one ended
                            // at, so the view does not jump at the switch.
                            animationSet.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, centerDx, Animation.ABSOLUTE, (float) targetDx, Animation.ABSOLUTE, (float) centerDy, Animation.ABSOLUTE, (float) targetDy));
                            animationSet.setDuration(700);
                            animationSet.setInterpolator(new AccelerateInterpolator());
                            animationSet.setStartOffset(1000);
                            animationSet.setFillAfter(true);
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Removal waits 300 ms after landing so the gift is seen
                                    // resting on the receiver.
                                    LiveGiftEffects.this.postDelayedSafe(300, new Runnable() {
                                        @Override
                                        public void run() {
                                            giftView.setVisibility(View.GONE);
                                            smallGiftLayout.removeView(giftView);
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            giftView.startAnimation(animationSet);
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    giftView.startAnimation(animationSet);
                    return;
                }
            }
        }
    }

    /**
     * In mode 0 each occupied slot is freed at once: its counter and gift are reset, its banner is
     * hidden and its animations are stopped. The queue is then emptied. In mode 1 only the queue
     * is emptied; gift views already in flight finish on their own.
     */
    public void clearSmallGifts() {
        if (this.mode == 0) {
            if (this.slotZeroGift != null) {
                this.slotZeroCount = 0;
                this.slotZeroGift = null;
                this.smallGiftViews[0].setVisibility(View.GONE);
                this.smallGiftIconViews[0].clearAnimation();
                this.smallGiftViews[0].clearAnimation();
            }
            if (this.slotOneGift != null) {
                this.slotOneCount = 0;
                this.slotOneGift = null;
                this.smallGiftViews[1].setVisibility(View.GONE);
                this.smallGiftIconViews[1].clearAnimation();
                this.smallGiftViews[1].clearAnimation();
            }
            if (this.pendingGifts.size() > 0) {
                this.pendingGifts.clear();
            }
        } else if (this.mode == 1 && this.pendingGifts.size() > 0) {
            this.pendingGifts.clear();
        }
    }
}

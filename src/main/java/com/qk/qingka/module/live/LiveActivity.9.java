package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.ActionSheetDialog;
import unnamed.Analytics;
import unnamed.ImageLoader;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveMessage;
import unnamed.CountdownTask;
import unnamed.RoomInfo;
import unnamed.SignResult;
import unnamed.ThreadPool;
import unnamed.UserSession;

/**
 * 直播间
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {

    private TextView labelText;
    private View overlayView;
    private View footerView;
    private View layerView;
    private View coverView;
    private long roomId;
    private RoomInfo roomInfo;
    private CountdownTask countdownTask;
    private View rootView;
    private LiveManager liveManager = LiveManager.getInstance();
    private final int[] animationFrames;
    private final int[] dragonLargeFrameIds;

    /**
     * Full-screen dragon gift effect. The ball cycles through icons, then through frames, shakes
     * and bursts. Light frames, clouds and the dragon follow, and the sequence ends with a
     * tappable box. The dialog closes on a tap or after 60 s.
     */
    private void showDragonDialog(final LiveMessage message) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        Window window = dialog.getWindow();// 获取Dialog的窗体对象
        window.setContentView(R.layout.dialog_live_dragon);
        // -1 is MATCH_PARENT, so the dialog fills the screen.
        window.setLayout(-1, -1);
        // No window animation; the fade-in is done on the background view in onShow.
        window.setWindowAnimations(0);
        // The back key does not close the dialog. It closes only through the cancel() calls below,
        // and each of them runs the cancel listener.
        dialog.setCancelable(false);

        final View boxBg = dialog.findViewById(R.id.v_bg);

        final ImageView ballView = (ImageView) dialog.findViewById(R.id.iv_effect_ball);

        final View lightView = dialog.findViewById(R.id.v_effect_light);

        final ImageView cloudView0 = (ImageView) dialog.findViewById(R.id.iv_effect_cloud_0);
        cloudView0.setVisibility(View.GONE);
        final ImageView cloudView = (ImageView) dialog.findViewById(R.id.iv_effect_cloud);
        cloudView.setVisibility(View.GONE);
        final ImageView dragonView = (ImageView) dialog.findViewById(R.id.iv_effect_dragon);
        dragonView.setVisibility(View.GONE);
        final ImageView boxView = (ImageView) dialog.findViewById(R.id.iv_effect_box);
        boxView.setVisibility(View.GONE);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Clears every image the effect used, so the views stop holding the frame bitmaps
                // once the dialog is gone.
                ballView.setImageResource(0);
                lightView.setBackgroundResource(0);
                cloudView0.setImageResource(0);
                cloudView.setImageResource(0);
                dragonView.setImageResource(0);
                boxView.setImageResource(0);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                boxBg.setVisibility(View.VISIBLE);
                boxBg.startAnimation(animation);
                // Starts the sequence once the 200 ms background fade has finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // All offsets below are measured from this run, since every postDelayed is
                        // issued at the same moment. With 5 icons and 10 frames: icons at 0–800,
                        // frames from 1200 to 1830, shake at 1900, large frames from 2100, clouds
                        // and dragon at 3100, box at 4100.
                        int delayMillis = 0;
                        for (int i = 0; i < dragonIconIds.length; i++) {
                            final int index = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ballView.setImageBitmap(ImageLoader.loadBitmap(dragonIconIds[index]));
                                }
                            }, i * 200);
                        }
                        // The extra 200 ms holds the last icon for a full step before the frames
                        // begin.
                        delayMillis = delayMillis + dragonIconIds.length * 200 + 200;
                        for (int i = 0; i < animationFrames.length; i++) {
                            final int index = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ballView.setImageBitmap(ImageLoader.loadBitmap(animationFrames[index]));
                                }
                            }, i * 70 + delayMillis);
                        }
                        // The shake starts right after the last frame's slot, e.g. 10 frames × 70
                        // = 700 ms.
                        delayMillis = delayMillis + animationFrames.length * 70;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Shakes sideways by 5% of the ball's width. CycleInterpolator(5)
                                // makes 5 full swings in 500 ms, 100 ms each.
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.05f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                translateAnimation.setDuration(500);
                                translateAnimation.setInterpolator(new CycleInterpolator(5));
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        AnimationSet animationSet = new AnimationSet(true);
                                        // Doubles the ball around its centre while fading it out,
                                        // then hides it so it stays gone once the animation ends.
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(
                                                1.0f, 2.0f, 1.0f, 2.0f,
                                                TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                                                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                        animationSet.addAnimation(scaleAnimation);
                                        animationSet.addAnimation(alphaAnimation);
                                        animationSet.setDuration(500);
                                        animationSet.setInterpolator(new AccelerateInterpolator());
                                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                ballView.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        ballView.startAnimation(animationSet);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                ballView.startAnimation(translateAnimation);
                            }
                        }, delayMillis);
                        // The large frames start 200 ms into the 1000 ms shake-and-burst, so the
                        // two overlap.
                        delayMillis = delayMillis + 200;
                        for (int i = 0; i < dragonLargeFrameIds.length; i++) {
                            final int index = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lightView.setBackgroundResource(dragonLargeFrameIds[index]);
                                }
                            }, i * 150 + delayMillis);
                        }
                        // Clouds and dragon appear 1000 ms after the first large frame. With 150
                        // ms steps, any frame from index 7 on (1050 ms) shows after they appear.
                        delayMillis = delayMillis + 1000;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnimationSet animationSet = new AnimationSet(true);
                                // The first cloud slides in from 15% of its width to the right,
                                // the second from 15% to the left, and both fade in over 800 ms.
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.15f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.addAnimation(new AlphaAnimation(0, 1));
                                animationSet.setDuration(800);
                                animationSet.setInterpolator(new LinearInterpolator());
                                cloudView0.setVisibility(View.VISIBLE);
                                cloudView0.startAnimation(animationSet);

                                animationSet = new AnimationSet(true);
                                translateAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, -0.15f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.addAnimation(new AlphaAnimation(0, 1));
                                animationSet.setDuration(800);
                                animationSet.setInterpolator(new LinearInterpolator());
                                cloudView.setVisibility(View.VISIBLE);
                                ((AnimationDrawable) cloudView.getDrawable()).start();
                                cloudView.startAnimation(animationSet);

                                animationSet = new AnimationSet(true);
                                // The dragon grows from nothing around its centre while fading in.
                                ScaleAnimation scaleAnimation = new ScaleAnimation(
                                        0.0f, 1.0f, 0.0f, 1.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(scaleAnimation);
                                animationSet.addAnimation(new AlphaAnimation(0, 1));
                                animationSet.setDuration(1000);
                                animationSet.setInterpolator(new AccelerateInterpolator());
                                animationSet.setInterpolator(new LinearInterpolator());
                                dragonView.setVisibility(View.VISIBLE);
                                ((AnimationDrawable) dragonView.getDrawable()).start();
                                dragonView.startAnimation(animationSet);
                            }
                        }, delayMillis);
                        // The box follows the dragon by 1000 ms, the same length as the dragon's
                        // scale-in.
                        delayMillis = delayMillis + 1000;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnimationSet animationSet = new AnimationSet(true);
                                ScaleAnimation scaleAnimation = new ScaleAnimation(
                                        0.0f, 1.0f, 0.0f, 1.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                                animationSet.addAnimation(scaleAnimation);
                                animationSet.addAnimation(alphaAnimation);
                                animationSet.setDuration(1000);
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        ((AnimationDrawable) boxView.getDrawable()).start();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The click handler is attached only after the box has
                                        // finished growing, so taps during the animation do
                                        // nothing.
                                        boxView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // If the message's uid matches the current user, the
                                                // prize comes from the message itself and no server
                                                // call is made. Every other user opens the box with
                                                // boxId.
                                                if (message.uid == UserSession.getUid()) {
                                                    dialog.cancel();
                                                    // Uses the same value 4 that is passed to openBox.
                                                    if (message.prize != null) {
                                                        message.prize.show(activity, 4, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                busyFlag.set(false);
                                                                playNextGift();
                                                            }
                                                        });
                                                    } else {
                                                        busyFlag.set(false);
                                                        playNextGift();
                                                    }
                                                } else {
                                                    Analytics.onEvent("click_livehouse_shenlongbox");
                                                    showProgress(null, "正在获取祝福...", false);
                                                    ThreadPool.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Runs on a pool thread; the UI is only touched
                                                            // inside runOnUiThread below.
                                                            final SignResult signResult = liveManager.openBox(roomId, 4, message.boxId);
                                                            // When this check is true, the result is dropped and
                                                            // no UI callback runs.
                                                            if (compareAndSetReady(false, false)) return;
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    cancelProgress();
                                                                    // When openBox returns null, only the progress is
                                                                    // removed. The dialog stays open and the box can be
                                                                    // tapped again, and the 60 s timer still closes it.
                                                                    if (signResult != null) {
                                                                        dialog.cancel();
                                                                        switch (signResult.code) {
                                                                            case 1:
                                                                                Analytics.onEvent("ok_bigfans_sucess_from_shenlong");
                                                                                if (signResult.prize != null) {
                                                                                    signResult.prize.show(activity, 4, new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View view) {
                                                                                            busyFlag.set(false);
                                                                                            playNextGift();
                                                                                        }
                                                                                    });
                                                                                } else {
                                                                                    busyFlag.set(false);
                                                                                    playNextGift();
                                                                                }
                                                                                break;
                                                                            case -1001:
                                                                                setMicLocked(false);
                                                                                // This local shadows the dragon dialog, which was
                                                                                // already cancelled above. Here busyFlag is cleared
                                                                                // only when the fans dialog is cancelled.
                                                                                Dialog dialog = ActionSheetDialog.createFansDialog(activity, roomInfo.fansInfo, new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View view) {
                                                                                        buyFan();
                                                                                    }
                                                                                });
                                                                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                                    @Override
                                                                                    public void onCancel(DialogInterface dialogInterface) {
                                                                                        busyFlag.set(false);
                                                                                        playNextGift();
                                                                                    }
                                                                                });
                                                                                dialog.show();
                                                                                break;
                                                                            default:
                                                                                busyFlag.set(false);
                                                                                playNextGift();
                                                                                break;
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Only acts if no tap has already closed the dialog,
                                                    // so playNextGift is not called twice. The runnable
                                                    // is never removed, so it still fires 60 s after the
                                                    // box appears.
                                                    if (dialog.isShowing()) {
                                                        dialog.cancel();
                                                        busyFlag.set(false);
                                                        playNextGift();
                                                    }
                                                } catch (Exception e) {
                                                    // Any exception from closing the dialog is printed
                                                    // and swallowed. When that happens, busyFlag and
                                                    // playNextGift are reached only if cancel() itself
                                                    // did not throw.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 60000);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                boxView.setVisibility(View.VISIBLE);
                                boxView.startAnimation(animationSet);
                            }
                        }, delayMillis);
                    }
                }, 200);
            }
        });

        // Hidden before show so the fade in onShow starts from an invisible background.
        boxBg.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Every path that closes the dragon dialog sets this to false and then calls playNextGift,
     * always as a pair; a new exit path must do both.
     */
    private AtomicBoolean busyFlag;

}

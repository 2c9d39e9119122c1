/*
 * Plays the animated entrance banner for a LiveMessage, choosing one of twelve routines by the
 * message's rank. playEffect is the entry point: on first use of a rank it inflates that rank's
 * ViewStub from the given activity and caches the inflated root in a field, then passes the root
 * to a routine. Each routine binds the head image and nickname, then chains view animations
 * through their end callbacks and through runDelayed posts on the activity's handler. Each
 * routine's last step hides the root and calls listener.onExpandChanged(true), so the caller
 * learns when the banner is gone. After detach clears the activity, runDelayed posts nothing, so a
 * routine waiting on a timed gap stops there and its listener is not called.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

/**
 * One instance serves one screen. It keeps one cached root view per effect kind and a reference to
 * the activity, whose handler times every delayed step; playEffect may be called repeatedly, and
 * each call reuses the roots it already inflated.
 */
public class EnterEffectPlayer {

    /**
     * Supplies the handler used by runDelayed; detach sets this to null, after which every delayed
     * step is dropped instead of posted.
     */
    private MyActivity activity;
    /**
     * Root view inflated from the rank-1 stub, null until the first rank-1 message; the following
     * fields follow the same rule for the rank in their name, because a ViewStub can be inflated
     * only once.
     */
    private View effectView1;
    private View effectView2;
    private View effectView3;
    private View effectView100;
    private View effectView101;
    private View effectView102;
    private View effectView103;
    private View effectView200;
    private View effectView300;
    private View effectView400;
    private View effectView401;
    /**
     * Single root shared by ranks 1001 to 1007; playCharacterEffect swaps the title and frame
     * animation per rank, but they all draw into this one inflated layout.
     */
    private View effectView1001;

    /**
     * Titles indexed by rank % 1000 - 1 in playCharacterEffect, so entry 0 belongs to rank 1001
     * and entry 6 to rank 1007; its order must stay in step with effectResIds.
     */
    private final String[] nameList = {"唐长老", "大湿兄", "二湿兄", "沙湿弟", "紫霞仙子", "牛魔王", "巡山小妖"};
    /**
     * Parallel to nameList: entry i is the frame animation for rank 1001 + i, so both arrays need
     * the same seven-entry length and order.
     */
    private final int[] effectResIds = {R.drawable.anim_live_enter_effect_1001, R.drawable.anim_live_enter_effect_1002, R.drawable.anim_live_enter_effect_1003,
            R.drawable.anim_live_enter_effect_1004, R.drawable.anim_live_enter_effect_1005, R.drawable.anim_live_enter_effect_1006, R.drawable.anim_live_enter_effect_1007};

    /**
     * Only the activity is stored here; no views are looked up until playEffect inflates them, so
     * building an instance costs nothing before the first message arrives.
     */
    protected EnterEffectPlayer(MyActivity activity) {
        this.activity = activity;
    }

    /**
     * Every timed gap in the routines passes through here, so all of them share one rule: the task
     * is posted only while activity and its handler are non-null, and is otherwise discarded
     * without running.
     */
    private void runDelayed(int delayMs, Runnable task) {
        // Both checks are needed: activity becomes null after detach, and a non-null activity may
        // still have a null handler field.
        if (activity != null && activity.handler != null) {
            try {
                // A failure to post is printed and swallowed, so the task is lost and the caller
                // carries on as if it had been scheduled.
                activity.handler.postDelayed(task, delayMs);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills the two views every banner layout shares: the SimpleDraweeView iv_head gets
     * rank.lastWord as its image source and the TextView tv_name gets the plain nickname; the
     * layout must contain both ids with those view types or the casts and calls fail.
     */
    private void bindUserInfo(LiveMessage rank, View effectView) {
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) effectView.findViewById(R.id.iv_head), rank.lastWord);
        TextView tvName = (TextView) effectView.findViewById(R.id.tv_name);
        tvName.setText(rank.nickname);
    }

    /**
     * Same head-image binding as bindUserInfo, but the name line is the text returned by
     * ProfileViewHelper.buildColoredText from the given title, the nickname, the opaque ARGB
     * colour 0xFF3596FF and a fixed trailing phrase, so only the rank-1001 to 1007 banners show a
     * title.
     */
    private void bindUserInfoWithSuffix(LiveMessage rank, View effectView, String position) {
        ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) effectView.findViewById(R.id.iv_head), rank.lastWord);
        TextView tvName = (TextView) effectView.findViewById(R.id.tv_name);
        CharSequence nameBuilder = ProfileViewHelper.buildColoredText(position, rank.nickname, 0xFF3596FF, "来了");
        tvName.setText(nameBuilder);
    }

    /**
     * Two-leg banner for rank 1: a 3500 ms linear slide in from beyond the right edge, a
     * one-second pause, then a 3500 ms slide out past the left edge, 8000 ms in total before the
     * listener fires.
     */
    private void playSlideInEffect(final LiveMessage rank, final View effectView, final OnExpandListener listener) {
        bindUserInfo(rank, effectView);

        final ImageView effectImage = (ImageView) effectView.findViewById(R.id.iv_effect);
        // X starts one parent width right of the resting place (for a 1080 px parent, +1080 px)
        // and ends at 0; Y stays at 0 throughout.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(3500);
        translateAnimation.setInterpolator(new LinearInterpolator());
        // Without fill-after the view returns to its layout position when this leg ends, which is
        // exactly where the exit leg begins, so there is no visible jump between legs.
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The frame animation is set when movement begins rather than beforehand, so the
                // frames play while the banner is travelling.
                ImageUtils.setAnimatedImageResource(effectImage, R.drawable.anim_live_enter_effect_1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Exit leg, built only after the entry leg ends so both legs are never queued on
                // the view at once; it moves from 0 to one parent width left.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(3500);
                translateAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation.setFillAfter(false);
                // The one-second start offset is the pause during which the banner sits still in
                // the middle before leaving.
                translateAnimation.setStartOffset(1000);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding the root and releasing its image happen before the listener is
                        // told the banner has finished, so the next banner finds this one already
                        // gone.
                        effectView.setVisibility(View.GONE);
                        ImageUtils.clearImageView(effectImage);
                        listener.onExpandChanged(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                effectView.startAnimation(translateAnimation);
            }
        });
        // The root is shown right before the first leg starts; playEffect hides it straight after
        // inflation, so it stays invisible until this point.
        effectView.setVisibility(View.VISIBLE);
        effectView.startAnimation(translateAnimation);
    }

    /**
     * Shared pop-in and pop-out used for the UFO stars: step 0 grows the view in and gives one
     * small pulse, step 1 pulses bigger and then shrinks it away and releases it; any other step
     * returns without touching the view.
     */
    private void playScaleEffect(final View videView, final int step) {
        Animation animation;
        final Animation.AnimationListener listener;
        switch (step) {
            case 0:
                // Grows from zero to full size about the centre in 600 ms; OvershootInterpolator
                // with tension 2.0 lets the scale pass 1.0 briefly before settling, giving a
                // bounce.
                animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(600);
                ((ScaleAnimation) animation).setInterpolator(new OvershootInterpolator(2.0f));
                listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A CycleInterpolator of 0.5 follows sin(pi * t), rising 0, 1, 0, so over
                        // 400 ms the scale goes 1.0 to 1.1 at 200 ms and back to 1.0, leaving the
                        // star at rest size.
                        Animation repeat = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        repeat.setDuration(400);
                        repeat.setInterpolator(new CycleInterpolator(0.5f));
                        videView.startAnimation(repeat);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                break;
            case 1:
                // Same half-cycle trick with a bigger peak: the scale reaches 1.2 at 300 ms and
                // returns to 1.0 by 600 ms, after which the shrink begins from normal size.
                animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(600);
                ((ScaleAnimation) animation).setFillAfter(true);
                ((ScaleAnimation) animation).setInterpolator(new CycleInterpolator(0.5f));
                listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Shrinks to nothing in 300 ms; AnticipateInterpolator with tension 1.0
                        // first dips below the start value, so the star swells slightly before
                        // collapsing.
                        Animation end = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        end.setDuration(300);
                        end.setInterpolator(new AnticipateInterpolator(1.0f));
                        end.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Releases the star's imagery once it has shrunk away, so a
                                // finished star shows nothing even though its visibility is never
                                // reset here.
                                ImageUtils.clearViews(videView);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        videView.startAnimation(end);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                };
                break;
            // Unknown steps leave the method before a listener is set or the view shown, so
            // nothing is started.
            default:
                return;
        }
        // The chosen follow-up is attached before the view is shown and started, so its end
        // callback is in place for the first run.
        animation.setAnimationListener(listener);
        videView.setVisibility(View.VISIBLE);
        videView.startAnimation(animation);
    }

    /**
     * Plays a chain of star flashes on one view: index i places the view, waits delays[i] ms,
     * flashes it for 300 ms, then recurses with i + 1. The three arrays must have at least
     * delays.length entries, because delays alone bounds the recursion.
     */
    private void animateStarSequence(final View starView, final int[] delays, final float[] starXs, final float[] starYs, final int i) {
        // Ends the chain once every delay has been used; with an empty delays array nothing
        // happens at all.
        if (i >= delays.length) {
            return;
        }

        // Positions are fractions: left margin is starXs[i] times the screen width and top margin
        // is starYs[i] times 180 dp, so for i = 0 on a 1080 px screen the left margin is 0.1 *
        // 1080 = 108 px. The view's layout params must be RelativeLayout params for the cast to
        // work.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) starView.getLayoutParams();
        rlp.leftMargin = (int)(starXs[i] * ScreenInfo.screenWidth);
        rlp.topMargin = (int)(starYs[i] * ScreenInfo.dpToPx(180));
        starView.requestLayout();

        // Each delay counts from the end of the previous flash, not from the start of the chain;
        // with the football arrays that is 3700 ms of delays plus eight 300 ms flashes, about 6100
        // ms in all, and a dropped post ends the chain early.
        runDelayed(delays[i], new Runnable() {
            @Override
            public void run() {
                // A shared-interpolator set whose 300 ms duration is pushed down to both children,
                // so the scale and the fade run in lockstep.
                AnimationSet starAnimationSet = new AnimationSet(true);
                starAnimationSet.setInterpolator(new LinearInterpolator());
                starAnimationSet.setDuration(300);
                // The star grows to four times its size about its centre while the fade below
                // takes it from opaque to transparent, so it bursts and vanishes together.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                starAnimationSet.addAnimation(scaleAnimation);
                starAnimationSet.addAnimation(alphaAnimation);
                starAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ImageUtils.setViewBackgroundResource(starView, R.drawable.ic_live_enter_effect_103_light);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is hidden before recursing, so during the next star's wait
                        // nothing is shown at the new margins.
                        starView.setVisibility(View.GONE);
                        animateStarSequence(starView, delays, starXs, starYs, i + 1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                starView.setVisibility(View.VISIBLE);
                starView.startAnimation(starAnimationSet);
            }
        });
    }

    /**
     * 滑入、停顿换图后再滑出
     */
    private void playSlideDecelEffect(final LiveMessage rank, final View effectView, final OnExpandListener listener) {
        // Rank-2 banner: it enters decelerating, stops for one second with a swapped image, then
        // leaves accelerating; total time is 2000 + 1000 + 2000 = 5000 ms before the listener
        // fires.
        bindUserInfo(rank, effectView);

        final ImageView effectImage = (ImageView) effectView.findViewById(R.id.iv_effect);

        // Starts one parent width to the right and half its own height above the resting place, so
        // the banner slides in on a slight downward diagonal and lands at 0, 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(2000);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first still image is set as movement starts; the second still is shown only
                // during the pause, and the first returns for the exit.
                ImageUtils.setImageResourceSafely(effectImage, R.drawable.ic_live_enter_effect_2_1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ImageUtils.setImageResourceSafely(effectImage, R.drawable.ic_live_enter_effect_2_2);
                // The one-second hold is a handler post rather than a start offset, so after
                // detach this post is dropped and the banner stays parked with the second image.
                runDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setImageResourceSafely(effectImage, R.drawable.ic_live_enter_effect_2_1);
                        // Exit runs from the resting place to one parent width left while dropping
                        // half its own height, mirroring the entry angle; AccelerateInterpolator
                        // makes it speed up as it leaves.
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
                        translateAnimation.setDuration(2000);
                        translateAnimation.setInterpolator(new AccelerateInterpolator());
                        translateAnimation.setFillAfter(false);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // As with the other routines, hide, release the image, then
                                // notify, so the listener never sees this banner still on screen.
                                effectView.setVisibility(View.GONE);
                                ImageUtils.clearImageView(effectImage);
                                listener.onExpandChanged(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        effectView.startAnimation(translateAnimation);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        effectView.startAnimation(translateAnimation);
    }

    /**
     * 纯位移效果
     */
    private void playSlideAccelEffect(final LiveMessage rank, final View effectView, final OnExpandListener listener) {
        // Rank-3 banner: a long 5000 ms decelerating glide in, a one-second hold, then a quick
        // 1500 ms accelerating exit up and to the left, 7500 ms in total.
        bindUserInfo(rank, effectView);
        final ImageView effectImage = (ImageView) effectView.findViewById(R.id.iv_effect);

        // Enters from one parent width right and one and a half own heights above, ending at rest,
        // so it descends as it slides in.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(5000);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setAnimatedImageResource(effectImage, R.drawable.anim_live_enter_effect_3);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaves to one parent width left while rising one own height; the 1000 ms start
                // offset below supplies the hold before it moves.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                translateAnimation.setDuration(1500);
                translateAnimation.setInterpolator(new AccelerateInterpolator());
                translateAnimation.setFillAfter(false);
                translateAnimation.setStartOffset(1000);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        effectView.setVisibility(View.GONE);
                        ImageUtils.clearImageView(effectImage);
                        listener.onExpandChanged(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                effectView3.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        effectView.startAnimation(translateAnimation);
    }

    /**
     * Rank-100 banner in three parts on two inner views: the effect figure flies in and settles,
     * an arrow is fired across to the right, then the figure fades. The listener fires after about
     * 2000 + 800 + 150 + 850 + 1000 + 1200 + 1000 = 7000 ms.
     */
    private void playArrowEffect(final LiveMessage rank, final View effectView, final OnExpandListener listener) {
        bindUserInfo(rank, effectView);
        // The arrow stays hidden until its flight begins; it is hidden here because an earlier run
        // may have left it visible.
        final View arrowView = effectView.findViewById(R.id.v_arrow);
        arrowView.setVisibility(View.GONE);
        final View subEffectView = effectView.findViewById(R.id.v_effect);
        final ImageView effectImage = (ImageView) effectView.findViewById(R.id.iv_effect);

        // First leg on the inner view: from one parent width right and 1.5 own heights up to 1.5
        // own widths left and half an own height up, a linear diagonal over 2000 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, -1.5f,
                Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, -0.5f);
        translateAnimation.setDuration(2000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        // Fill-after holds the inner view where the first leg ended until the second leg replaces
        // the animation on the same view.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setAnimatedImageResource(effectImage, R.drawable.anim_live_enter_effect_100_1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The still image is swapped at the end of the first leg and the second leg
                // settles the view from one own width left and half an own height up back to 0, 0
                // with deceleration over 800 ms.
                ImageUtils.setImageResourceSafely(effectImage, R.drawable.ic_live_enter_effect_100_3);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(800);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                translateAnimation.setFillAfter(false);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImageUtils.setImageResourceSafely(effectImage, R.drawable.ic_live_enter_effect_100_4);
                        // Two quick image swaps timed by handler posts, 150 ms and then 850 ms
                        // apart, before the arrow appears; after detach these posts are dropped
                        // and the sequence stops here without notifying the listener.
                        runDelayed(150, new Runnable() {
                            @Override
                            public void run() {
                                ImageUtils.setImageResourceSafely(effectImage, R.drawable.ic_live_enter_effect_100_5);
                                runDelayed(850, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The arrow's image is applied just before it is shown,
                                        // and the figure switches to its firing image at the same
                                        // moment.
                                        ImageUtils.setViewBackgroundResource(arrowView, R.drawable.ic_live_enter_effect_100_8);
                                        arrowView.setVisibility(View.VISIBLE);
                                        ImageUtils.setImageResourceSafely(effectImage, R.drawable.ic_live_enter_effect_100_6);
                                        // The arrow flies from its place to one parent width right
                                        // while rising three quarters of its own height, linear
                                        // over 1000 ms; fill-after keeps it off-screen until it is
                                        // hidden in the end callback.
                                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f);
                                        translateAnimation.setDuration(1000);
                                        translateAnimation.setInterpolator(new LinearInterpolator());
                                        translateAnimation.setFillAfter(true);
                                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // The arrow is hidden and its background released,
                                                // then the figure returns to a frame animation for
                                                // its last moments.
                                                arrowView.setVisibility(View.GONE);
                                                ImageUtils.clearBackground(arrowView);
                                                ImageUtils.setAnimatedImageResource(effectImage, R.drawable.anim_live_enter_effect_100_2);
                                                // After a 1200 ms start offset the inner view fades
                                                // from opaque to transparent over 1000 ms with
                                                // acceleration; fill-after keeps it transparent
                                                // until the next startAnimation on that view
                                                // replaces this animation.
                                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                                alphaAnimation.setDuration(1000);
                                                alphaAnimation.setStartOffset(1200);
                                                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                                                alphaAnimation.setFillAfter(true);
                                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // The root is hidden and the figure's image released
                                                        // only after the fade, then the listener is told the
                                                        // banner is done.
                                                        effectView.setVisibility(View.GONE);
                                                        ImageUtils.clearImageView(effectImage);
                                                        listener.onExpandChanged(true);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                subEffectView.startAnimation(alphaAnimation);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        arrowView.startAnimation(translateAnimation);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                subEffectView.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        // The root is made visible but the first leg runs on the inner view, so the name and head
        // image in the root stay in place while only the effect figure travels.
        subEffectView.startAnimation(translateAnimation);
    }

    /**
     * Rank-101 banner built from several layered views running in parallel: a sea strip that
     * rises, pans and sinks, an island that fades in and out, and three moving effect views. The
     * listener fires from the last of them, the fruit view, about 500 + 2000 + 2000 + 100 + 2000 =
     * 6600 ms after the start.
     */
    private void playIslandEffect(LiveMessage rank, final View effectView, final OnExpandListener listener) {
        bindUserInfo(rank, effectView);
        final View seaView = effectView.findViewById(R.id.v_sea);
        // The sea is given a fixed scaled width and a right margin of screen width minus that
        // width; if scaleWidth returned 1200 on a 1080 px screen, the margin would be -120,
        // letting the strip extend past the right edge by 120 px.
        final int imageWidth = ScreenInfo.scaleWidth(1100);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) seaView.getLayoutParams();
        relativeLayoutParams.width = imageWidth;
        relativeLayoutParams.rightMargin = ScreenInfo.screenWidth - imageWidth;

        final View islandView = effectView.findViewById(R.id.v_island);
        final View subEffectView0 = effectView.findViewById(R.id.v_effect_0);
        final View subEffectView1 = effectView.findViewById(R.id.v_effect_1);
        subEffectView1.setVisibility(View.GONE);
        final View subEffectView1Sub = effectView.findViewById(R.id.v_effect_fruit);
        subEffectView1Sub.setVisibility(View.GONE);
        final View subEffectView1Sub2 = effectView.findViewById(R.id.v_effect_sea);
        // Backgrounds of these views are reset before anything starts; each phase below sets its
        // own image when it begins, so nothing appears ahead of its phase.
        ImageUtils.clearViewBackgrounds(seaView, islandView, subEffectView0, subEffectView1, subEffectView1Sub2);
        final ImageView effectImage1 = (ImageView) effectView.findViewById(R.id.iv_effect_1);

        // Opening phase: the sea rises from one own height below its place to rest over 500 ms,
        // and its image is set when that rise starts.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setViewBackgroundResource(seaView, R.drawable.ic_live_enter_effect_101_sea);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The sea then pans horizontally from 0 to screenWidth minus imageWidth in
                // absolute pixels over 4000 ms; with the example numbers that is 0 to -120 px,
                // bringing the strip's right end into view. Fill-after holds it there for the next
                // phase.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, ScreenInfo.screenWidth - imageWidth,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(4000);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The sea drifts back from that offset to the offset divided by 2.5 over
                        // 1500 ms, so with -120 px it moves from -120 to -48 px; fill-after holds
                        // it again.
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, ScreenInfo.screenWidth - imageWidth, Animation.ABSOLUTE, (ScreenInfo.screenWidth - imageWidth) / 2.5f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        translateAnimation.setDuration(1500);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The sea sinks one own height at its held X offset over 500 ms,
                                // and fill-after leaves it below its place until its background is
                                // released in the end callback.
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.ABSOLUTE, (ScreenInfo.screenWidth - imageWidth) / 2.5f, Animation.ABSOLUTE, (ScreenInfo.screenWidth - imageWidth) / 2.5f,
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                                translateAnimation.setDuration(500);
                                translateAnimation.setFillAfter(true);
                                translateAnimation.setInterpolator(new LinearInterpolator());
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The sea's image is dropped once it has sunk, which is
                                        // the end of the sea's part at about 6500 ms.
                                        ImageUtils.clearBackground(seaView);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                seaView.startAnimation(translateAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        seaView.startAnimation(translateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                seaView.startAnimation(translateAnimation);

                // While the sea pans, the island fades in from transparent over one second; its
                // background is set directly just before the fade starts.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                islandView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_island);
                islandView.startAnimation(alphaAnimation);

                // The first effect view travels left by its own width plus the screen width over
                // 2000 ms, enough to carry it fully off the left edge. Its width is read here,
                // after the first phase, when the view has been laid out; if it reads as zero the
                // view travels exactly one screen width.
                translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -subEffectView0.getWidth() - ScreenInfo.screenWidth,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(2000);
                translateAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ImageUtils.clearBackground(subEffectView0);
                        // When the first effect view is gone, the second one enters from one
                        // parent width left to its place with deceleration over 2000 ms.
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        translateAnimation.setDuration(2000);
                        translateAnimation.setInterpolator(new DecelerateInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The second view's sea background and its frame animation are
                                // applied when its entrance starts, not when it is declared, so
                                // they appear only with movement.
                                ImageUtils.setViewBackgroundResource(subEffectView1Sub2, R.drawable.ic_live_enter_effect_101_1_sea);
                                ImageUtils.setAnimatedImageResource(effectImage1, R.drawable.anim_live_enter_effect_101_1);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A 100 ms handler pause separates the entrance from the finale;
                                // after detach this post is dropped and the banner stays on screen
                                // without the listener being called.
                                runDelayed(100, new Runnable() {
                                    @Override
                                    public void run() {

                                        // The island fades out over one second and its background
                                        // is released when the fade ends.
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                        alphaAnimation.setDuration(1000);
                                        alphaAnimation.setInterpolator(new LinearInterpolator());
                                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                ImageUtils.clearBackground(islandView);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        islandView.startAnimation(alphaAnimation);

                                        // At the same time the second effect view leaves to one
                                        // parent width right over 1000 ms, then is hidden and its
                                        // images released.
                                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                        translateAnimation.setDuration(1000);
                                        translateAnimation.setInterpolator(new LinearInterpolator());
                                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                subEffectView1.setVisibility(View.GONE);
                                                ImageUtils.clearViews(subEffectView1Sub2, effectImage1);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        subEffectView1.startAnimation(translateAnimation);

                                        // The fruit view crosses from one own width left of its
                                        // place to 1.2 parent widths right over 2000 ms, twice as
                                        // long as the other finale animations, so it is the last
                                        // to finish and its end callback closes the banner.
                                        TranslateAnimation fruitAnimation = new TranslateAnimation(
                                                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_PARENT, 1.2f,
                                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                        fruitAnimation.setDuration(2000);
                                        fruitAnimation.setInterpolator(new LinearInterpolator());
                                        fruitAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                ImageUtils.setViewBackgroundResource(subEffectView1Sub, R.drawable.ic_live_enter_effect_101_1_0);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // Hiding the root, releasing the fruit image and
                                                // notifying the listener happen here, after the
                                                // other parallel parts have already ended.
                                                effectView.setVisibility(View.GONE);
                                                ImageUtils.clearBackground(subEffectView1Sub);
                                                listener.onExpandChanged(true);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        subEffectView1Sub.setVisibility(View.VISIBLE);
                                        subEffectView1Sub.startAnimation(fruitAnimation);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        subEffectView1.setVisibility(View.VISIBLE);
                        subEffectView1.startAnimation(translateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The first effect view's image is applied just before its leftward trip, so it is
                // blank until the sea has risen.
                ImageUtils.setViewBackgroundResource(subEffectView0, R.drawable.ic_live_enter_effect_101_0);
                subEffectView0.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        // The root is shown and the sea's rise starts everything; every later phase hangs off this
        // animation's end callback.
        seaView.startAnimation(translateAnimation);
    }

    /**
     * 地球特效
     *
     * @param rank
     * @param effectView
     */
    private void playEarthEffect(LiveMessage rank, final View effectView, final OnExpandListener listener) {
        // Rank-102 banner: a hero flies in, bobs three times and flies off, while an earth image
        // fades in, spins almost once and fades out behind it. The earth finishes at 6000 ms and
        // the hero's exit, which fires the listener, at 2000 + 4 * 750 + 1500 = 6500 ms.
        bindUserInfo(rank, effectView);
        final ImageView earthView = (ImageView) effectView.findViewById(R.id.iv_earth);
        earthView.setVisibility(View.GONE);
        // The earth is made a square of one screen width with a negative bottom margin of half
        // that, so on a 1080 px screen it is 1080 by 1080 px and its lower 540 px sit below the
        // layout edge, showing only the top half.
        final int size = ScreenInfo.screenWidth;
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) earthView.getLayoutParams();
        llp.height = size;
        llp.width = size;
        llp.bottomMargin = -size / 2;

        final View subEffectView = effectView.findViewById(R.id.v_effect);
        final ImageView heroView = (ImageView) effectView.findViewById(R.id.iv_hero);

        // Hero size and bob height in pixels; for example, if dpToPx(118) gave 354 and dpToPx(72)
        // gave 216, the entry below would start at X = 540 + 354 = 894 px on a 1080 px screen.
        final int sizeHero = ScreenInfo.dpToPx(118);
        final int translateY = ScreenInfo.dpToPx(72);
        // Absolute-pixel entry: X from half the screen plus the hero size to 0, Y from 1.25 bob
        // heights up (-270 px with the example numbers) to 5 dp up, decelerating over 2000 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                ScreenInfo.screenWidth / 2 + sizeHero, 0.0f,
                -translateY * 1.25f, -ScreenInfo.dpToPx(5));
        translateAnimation.setDuration(2000);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setAnimatedImageResource(heroView, R.drawable.anim_live_enter_effect_102);
                // As the hero starts moving, the earth fades in while turning from 0 to 30 degrees
                // about its centre in 500 ms; fill-after holds that angle for the next spin.
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 30,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(rotateAnimation);
                animationSet.setFillAfter(true);
                animationSet.setDuration(500);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ImageUtils.setImageResourceSafely(earthView, R.drawable.ic_live_enter_effect_102_earth);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Continues the turn from 30 to 330 degrees linearly over 5000 ms,
                        // starting at the angle the previous step left, so the rotation looks
                        // continuous.
                        RotateAnimation rotateAnimation = new RotateAnimation(30, 330,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setDuration(5000);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The last 30 degrees bring the earth to a full turn while it
                                // fades out over 500 ms; fill-after leaves it transparent at 360
                                // degrees until clearViews releases it.
                                AnimationSet animationSet = new AnimationSet(true);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                RotateAnimation rotateAnimation = new RotateAnimation(330, 360,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(alphaAnimation);
                                animationSet.addAnimation(rotateAnimation);
                                animationSet.setFillAfter(true);
                                animationSet.setDuration(500);
                                animationSet.setInterpolator(new LinearInterpolator());
                                earthView.startAnimation(animationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        earthView.startAnimation(rotateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                earthView.setVisibility(View.VISIBLE);
                earthView.startAnimation(animationSet);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Three 750 ms bobs between 5 dp up and 0.75 bob heights up follow the entry; no
                // interpolator is set, so each uses Animation's default accelerate-decelerate
                // curve.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0, 0, -ScreenInfo.dpToPx(5), -translateY * 0.75f);
                translateAnimation.setDuration(750);
                // Each bob keeps its end position with fill-after and the next one starts from
                // that same value, so the hero moves smoothly up and down without snapping to 0.
                translateAnimation.setFillAfter(true);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                0, 0, -translateY * 0.75f, -ScreenInfo.dpToPx(5));
                        translateAnimation.setDuration(750);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        0, 0, -ScreenInfo.dpToPx(5), -translateY * 0.75f);
                                translateAnimation.setDuration(750);
                                translateAnimation.setFillAfter(true);
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The last downward bob also drifts a quarter of the
                                        // hero's size to the right, a small wind-up before the
                                        // exit.
                                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                                0, sizeHero / 4, -translateY * 0.75f, -ScreenInfo.dpToPx(5));
                                        translateAnimation.setDuration(750);
                                        translateAnimation.setFillAfter(true);
                                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // Exit from that drifted spot to a full screen width
                                                // plus hero size to the left while climbing to two
                                                // bob heights up, accelerating over 1500 ms, which
                                                // takes the hero off-screen.
                                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                                        sizeHero / 4, -(ScreenInfo.screenWidth + sizeHero), -ScreenInfo.dpToPx(5), -translateY * 2);
                                                translateAnimation.setDuration(1500);
                                                translateAnimation.setFillAfter(true);
                                                translateAnimation.setInterpolator(new AccelerateInterpolator());
                                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // The root is hidden and both hero and earth images
                                                        // released before the listener is told the banner is
                                                        // done.
                                                        effectView.setVisibility(View.GONE);
                                                        ImageUtils.clearViews(heroView, earthView);
                                                        listener.onExpandChanged(true);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                subEffectView.startAnimation(translateAnimation);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        subEffectView.startAnimation(translateAnimation);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                subEffectView.startAnimation(translateAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        subEffectView.startAnimation(translateAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                subEffectView.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        subEffectView.startAnimation(translateAnimation);
    }

    /**
     * 足球特效
     */
    private void playFootballEffect(LiveMessage rank, final View effectView,final OnExpandListener listener) {
        // Rank-103 banner: a hero dribbles a ball in over 3000 ms beneath a faded-in background
        // and star flashes, pauses two seconds, then dribbles out over 3000 ms while the scene
        // fades; the listener fires about 8000 ms after the start.
        bindUserInfo(rank, effectView);

        // Background, land, star and ball views are hidden first because a previous run may have
        // left them showing; each is revealed in the start callback below.
        final View bgView = effectView.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);
        final View landView = effectView.findViewById(R.id.v_land);
        landView.setVisibility(View.GONE);
        final View starView = effectView.findViewById(R.id.v_star);
        starView.setVisibility(View.GONE);
        final ImageView footballView = (ImageView) effectView.findViewById(R.id.iv_football);
        footballView.setVisibility(View.GONE);
        final View subEffectView = effectView.findViewById(R.id.v_effect);
        final ImageView heroView = (ImageView) effectView.findViewById(R.id.iv_hero);

        // Hero and ball sizes in pixels, used to place the hero's starting X and the ball's
        // travel.
        final int sizeHero = ScreenInfo.dpToPx(168);
        final int sizeFootball = ScreenInfo.dpToPx(22);
        // The hero container moves from half the screen width plus half the hero width to its
        // place over 3000 ms, linear so the dribble pace stays constant.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                ScreenInfo.screenWidth / 2 + sizeHero / 2, 0.0f,
                0.0f, 0.0f);
        translateAnimation.setDuration(3000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setAnimatedImageResource(heroView, R.drawable.anim_live_enter_effect_103);
                // Background and land fade in over 500 ms as the hero starts moving, each with its
                // image applied just before it is shown.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                ImageUtils.setViewBackgroundResource(bgView, R.drawable.ic_live_enter_effect_103_bg);
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                AlphaAnimation landAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                landAlphaAnimation.setDuration(500);
                landAlphaAnimation.setInterpolator(new LinearInterpolator());
                ImageUtils.setViewBackgroundResource(landView, R.drawable.ic_live_enter_effect_103_land);
                landView.setVisibility(View.VISIBLE);
                landView.startAnimation(alphaAnimation);

                // Ball motion uses ObjectAnimator, which changes the view's real rotation and
                // translationX properties: five full turns (1800 degrees) while sliding from half
                // a screen plus half a ball left to three quarters of a ball left. Those property
                // values stay on the view after the animator ends.
                ObjectAnimator rotationObjectAnim = ObjectAnimator.ofFloat(footballView, "rotation", 0f, 1800f);
                ObjectAnimator translateObjectAnim = ObjectAnimator.ofFloat(footballView, "translationX", -ScreenInfo.screenWidth / 2 - sizeFootball / 2, -sizeFootball * 0.75f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(rotationObjectAnim, translateObjectAnim);
                animatorSet.setInterpolator(new LinearInterpolator());
                // Duration 3000 ms matches the hero's entry, so the ball and hero stop at the same
                // moment.
                animatorSet.setDuration(3000);
                animatorSet.start();
                ImageUtils.setImageResourceSafely(footballView, R.drawable.ic_live_enter_effect_103_football);
                footballView.setVisibility(View.VISIBLE);

                // Eight star flashes; delays count from the end of the previous flash, so the
                // sequence lasts 3700 ms of waits plus 8 * 300 ms of flashes, about 6100 ms from
                // here, extending into the pause.
                int[] starDelays = {1300, 1000, 300, 0, 200, 100, 0, 800};
                float[] starXs = {0.1f, 0.4f, 0.4f, 0.3f, 0.8f, 0.7f, 0.2f, 0.8f};
                float[] starYs = {0.6f, 0.8f, 0.7f, 0.5f, 0.7f, 0.5f, 0.6f, 0.7f};
                animateStarSequence(starView, starDelays, starXs, starYs, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the hero stops, the ball is hidden and the hero switches to a still
                // standing image.
                footballView.clearAnimation();
                footballView.setVisibility(View.GONE);
                ImageUtils.setImageResourceSafely(heroView, R.drawable.ic_live_enter_effect_103_stand);
                // A two-second handler pause before leaving; after detach this post is dropped and
                // the banner stays with the hero standing.
                runDelayed(2000, new Runnable() {
                    @Override
                    public void run() {
                        // Exit moves the hero container from its place to half a screen plus half
                        // a hero width to the left over 3000 ms.
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                0, -ScreenInfo.screenWidth / 2 - sizeHero / 2, 0.0f, 0.0f);
                        translateAnimation.setDuration(3000);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ImageUtils.setAnimatedImageResource(heroView, R.drawable.anim_live_enter_effect_103);
                                // The ball's motion is run backward, 1800 degrees to 0 and back to
                                // its starting X, in 1250 ms, so it rolls ahead of the hero and
                                // reaches its start well before the hero finishes.
                                ObjectAnimator rotationObjectAnim = ObjectAnimator.ofFloat(footballView, "rotation", 1800f, 0f);
                                ObjectAnimator translateObjectAnim = ObjectAnimator.ofFloat(footballView, "translationX", -sizeFootball * 0.75f, -ScreenInfo.screenWidth / 2 - sizeFootball / 2);
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(rotationObjectAnim, translateObjectAnim);
                                animatorSet.setInterpolator(new LinearInterpolator());
                                animatorSet.setDuration(1250);
                                animatorSet.start();

                                footballView.setVisibility(View.VISIBLE);
                                // 2400 ms into the exit the background and land fade out over 500
                                // ms, finishing at 2900 ms, just before the exit ends at 3000 ms.
                                runDelayed(2400, new Runnable() {
                                    @Override
                                    public void run() {
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                        alphaAnimation.setDuration(500);
                                        alphaAnimation.setInterpolator(new LinearInterpolator());
                                        // Fill-after keeps the faded background at zero opacity
                                        // until the end callback clears it.
                                        alphaAnimation.setFillAfter(true);
                                        bgView.startAnimation(alphaAnimation);

                                        AlphaAnimation landAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                        landAlphaAnimation.setDuration(500);
                                        landAlphaAnimation.setInterpolator(new LinearInterpolator());
                                        landAlphaAnimation.setFillAfter(true);
                                        landView.startAnimation(alphaAnimation);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                effectView.setVisibility(View.GONE);
                                // All five views' images are released, and the held fade-outs on
                                // background and land are cleared so those views don't keep the
                                // zero-opacity state from this run.
                                ImageUtils.clearViews(heroView, footballView, bgView, landView, starView);
                                bgView.clearAnimation();
                                landView.clearAnimation();
                                listener.onExpandChanged(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        subEffectView.startAnimation(translateAnimation);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        subEffectView.startAnimation(translateAnimation);
    }

    /**
     * 大帧动画效果
     */
    private void playFrameEffect(LiveMessage rank, final View effectView, final OnExpandListener listener) {
        // Rank-200 banner: the inner view decelerates in over 3000 ms while two frame sequences
        // play, holds for 2000 ms, then accelerates out over 2000 ms, 7000 ms in total.
        bindUserInfo(rank,effectView);

        final View subEffectView = effectView.findViewById(R.id.v_effect);
        final ImageView effectImage = (ImageView) effectView.findViewById(R.id.iv_effect);
        final ImageView effectImage2 = (ImageView) effectView.findViewById(R.id.iv_effect_2);

        // Entry from one parent width right to rest with no vertical movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(3000);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The first image gets a frame-animation drawable while the second image is driven
                // by ViewFrameAnimator from the local list below, both starting as the movement
                // begins.
                ImageUtils.setAnimatedImageResource(effectImage, R.drawable.anim_live_enter_effect_200_1);

                int[] frames = new int[]{
                        R.drawable.ic_live_enter_effect_200_2_1,
                        R.drawable.ic_live_enter_effect_200_2_2,
                        R.drawable.ic_live_enter_effect_200_2_3,
                        R.drawable.ic_live_enter_effect_200_2_4,
                        R.drawable.ic_live_enter_effect_200_2_5,
                        R.drawable.ic_live_enter_effect_200_2_6,
                        R.drawable.ic_live_enter_effect_200_2_7,
                        R.drawable.ic_live_enter_effect_200_2_8,
                        R.drawable.ic_live_enter_effect_200_2_9,
                        R.drawable.ic_live_enter_effect_200_2_10,
                        R.drawable.ic_live_enter_effect_200_2_11,
                        R.drawable.ic_live_enter_effect_200_2_12,
                        R.drawable.ic_live_enter_effect_200_2_13,
                        R.drawable.ic_live_enter_effect_200_2_14,
                        R.drawable.ic_live_enter_effect_200_2_15,
                        R.drawable.ic_live_enter_effect_200_2_16,
                        R.drawable.ic_live_enter_effect_200_2_17,
                        0,
                };
                ViewFrameAnimator.animateFrames(effectImage2, frames, 100, 3000);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Exit to one parent width left; the 2000 ms start offset is the hold after the
                // entry ends.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(2000);
                translateAnimation.setInterpolator(new AccelerateInterpolator());
                translateAnimation.setFillAfter(false);
                translateAnimation.setStartOffset(2000);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The root is hidden and the first image released, then the listener is
                        // notified.
                        effectView.setVisibility(View.GONE);
                        ImageUtils.clearImageView(effectImage);
                        listener.onExpandChanged(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                subEffectView.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        subEffectView.startAnimation(translateAnimation);
    }

    private void playParachuteEffect(LiveMessage rank, final View effectView, final OnExpandListener listener) {

        // Rank-300 banner: land and trees rise up, a plane crosses, a hero drops by parachute from
        // it, lands, shows the info line, then walks off while the bottom part fades. The listener
        // fires about 500 + 200 + 700 + 2100 + 500 + 500 + 500 + 1500 + 300 = 6800 ms after the
        // land starts, plus the 500 ms walk-off offset, 7300 ms.
        bindUserInfo(rank,effectView);

        final View subEffectView = effectView.findViewById(R.id.v_effect);
        // These views start hidden because any of them may be left showing by a previous run; the
        // info line is made INVISIBLE rather than GONE so it keeps its space in the layout.
        subEffectView.setVisibility(View.GONE);
        final View parachuteView = effectView.findViewById(R.id.v_parachute);
        final View infoView = effectView.findViewById(R.id.v_info);
        infoView.setVisibility(View.INVISIBLE);
        final View heroView = effectView.findViewById(R.id.v_hero);
        final View planeView = effectView.findViewById(R.id.v_plane);
        planeView.setVisibility(View.GONE);
        final View bottomView = effectView.findViewById(R.id.v_bottom);
        final View subEffectView2 = effectView.findViewById(R.id.v_land);
        final View arrowView = effectView.findViewById(R.id.v_arrow);
        arrowView.setVisibility(View.GONE);
        final View treeLeftView = effectView.findViewById(R.id.v_tree_left);
        treeLeftView.setVisibility(View.GONE);
        final View treeMiddleView = effectView.findViewById(R.id.v_tree_middle);
        treeMiddleView.setVisibility(View.GONE);
        final View treeRightView = effectView.findViewById(R.id.v_tree_right);
        treeRightView.setVisibility(View.GONE);

        // The land rises from one own height below over 500 ms, with its image applied at the
        // start.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setViewBackgroundResource(subEffectView2, R.drawable.ic_live_enter_effect_300_land);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The trees rise the same way, staggered: left at once, right after 200 ms, middle
                // and arrow after 500 ms, the arrow taking 800 ms instead of 500.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(500);
                translateAnimation.setInterpolator(new LinearInterpolator());
                ImageUtils.setViewBackgroundResource(treeLeftView, R.drawable.ic_live_enter_effect_300_tree_left);
                treeLeftView.setVisibility(View.VISIBLE);
                treeLeftView.startAnimation(translateAnimation);

                final TranslateAnimation translateAnimation2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation2.setDuration(500);
                translateAnimation2.setInterpolator(new LinearInterpolator());
                // The staggered starts are handler posts; their animation objects are declared
                // final so the posted runnables can use them.
                runDelayed(200, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(treeRightView, R.drawable.ic_live_enter_effect_300_tree_right);
                        treeRightView.setVisibility(View.VISIBLE);
                        treeRightView.startAnimation(translateAnimation2);
                    }
                });

                final TranslateAnimation translateAnimation3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation3.setDuration(500);
                translateAnimation3.setInterpolator(new LinearInterpolator());
                runDelayed(500, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(treeMiddleView, R.drawable.ic_live_enter_effect_300_tree_left);
                        treeMiddleView.setVisibility(View.VISIBLE);
                        treeMiddleView.startAnimation(translateAnimation3);
                    }
                });

                final TranslateAnimation translateAnimation4 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation4.setDuration(800);
                translateAnimation4.setInterpolator(new LinearInterpolator());
                runDelayed(500, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(arrowView, R.drawable.ic_live_enter_effect_300_arrow);
                        arrowView.setVisibility(View.VISIBLE);
                        arrowView.startAnimation(translateAnimation4);
                    }
                });
                // The plane turns 0 to 20 degrees, grows from 0.75 to 1.5 times its size and
                // travels from 0 to a screen width plus 150 dp to the left while descending from
                // 320 dp up to 270 dp up, all over 2500 ms.
                final AnimationSet animationSet = new AnimationSet(true);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1.5f, 0.75f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                TranslateAnimation translateAnimation5 = new TranslateAnimation(
                        0, -(ScreenInfo.screenWidth + ScreenInfo.dpToPx(150)), -ScreenInfo.dpToPx(320), -ScreenInfo.dpToPx(270));
                animationSet.addAnimation(rotateAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation5);
                animationSet.setDuration(2500);
                animationSet.setInterpolator(new LinearInterpolator());
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // When the plane starts, a drop for the hero container is prepared:
                        // scaling from a tenth to full size about its bottom centre while
                        // descending from 320 dp up to its place, linear over 2100 ms.
                        final AnimationSet animationSet = new AnimationSet(true);
                        // The pivot Y of 1 means the bottom edge, so the hero grows from its feet
                        // and stays grounded once it lands.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1);
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                0, 0, -ScreenInfo.dpToPx(320), 0);
                        animationSet.addAnimation(scaleAnimation);
                        animationSet.addAnimation(translateAnimation);
                        animationSet.setDuration(2100);
                        animationSet.setInterpolator(new LinearInterpolator());
                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ImageUtils.setViewBackgroundResource(heroView, R.drawable.ic_live_enter_effect_300_hero_0);
                                ImageUtils.setViewBackgroundResource(parachuteView, R.drawable.ic_live_enter_effect_300_parachute);
                                parachuteView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // After touchdown the parachute fades out while sinking 50 dp over
                                // 500 ms.
                                AnimationSet animationSet = new AnimationSet(true);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, ScreenInfo.dpToPx(50));
                                animationSet.addAnimation(alphaAnimation);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setDuration(500);
                                animationSet.setInterpolator(new LinearInterpolator());
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The parachute is made INVISIBLE so it disappears without
                                        // freeing its layout space; then the info line fades in
                                        // over 500 ms.
                                        parachuteView.setVisibility(View.INVISIBLE);
                                        AlphaAnimation infoAnimation = new AlphaAnimation(0.0f, 1.0f);
                                        infoAnimation.setDuration(500);
                                        infoAnimation.setInterpolator(new LinearInterpolator());
                                        infoView.setVisibility(View.VISIBLE);
                                        infoView.startAnimation(infoAnimation);

                                        ImageUtils.setViewBackgroundResource(heroView, R.drawable.ic_live_enter_effect_300_hero_1);
                                        // Hero images change over two 500 ms handler posts; a
                                        // dropped post after detach stops the banner here without
                                        // notifying the listener.
                                        runDelayed(500, new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageUtils.setViewBackgroundResource(heroView, R.drawable.ic_live_enter_effect_300_hero_0);
                                                runDelayed(500, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ImageUtils.setViewBackgroundResource(heroView, R.drawable.ic_live_enter_effect_300_hero_2);
                                                        // The hero container walks one screen width left
                                                        // over 1500 ms after a 500 ms offset; fill-after
                                                        // keeps it off-screen until the root is hidden.
                                                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                                                0, -ScreenInfo.screenWidth, 0, 0);
                                                        translateAnimation.setDuration(1500);
                                                        translateAnimation.setStartOffset(500);
                                                        translateAnimation.setFillAfter(true);
                                                        translateAnimation.setInterpolator(new LinearInterpolator());
                                                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // The hero image is released once it has walked out,
                                                                // then the bottom part fades out over 300 ms.
                                                                ImageUtils.clearBackground(heroView);
                                                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                                                alphaAnimation.setDuration(300);
                                                                alphaAnimation.setInterpolator(new LinearInterpolator());
                                                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {

                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {
                                                                        effectView.setVisibility(View.GONE);
                                                                        // The land, trees and arrow images are released
                                                                        // together with hiding the root, then the listener
                                                                        // is notified.
                                                                        ImageUtils.clearViews(subEffectView2, treeLeftView, treeMiddleView, treeRightView, arrowView);
                                                                        listener.onExpandChanged(true);
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {

                                                                    }
                                                                });
                                                                bottomView.startAnimation(alphaAnimation);
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }
                                                        });
                                                        subEffectView.startAnimation(translateAnimation);
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                parachuteView.startAnimation(animationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The drop starts 700 ms after the plane begins its crossing, and the hero
                        // container is only made visible at that moment.
                        runDelayed(700, new Runnable() {
                            @Override
                            public void run() {
                                subEffectView.setVisibility(View.VISIBLE);
                                subEffectView.startAnimation(animationSet);
                            }
                        });
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The plane's image is released once its crossing ends, about 3200 ms
                        // after the land first rose.
                        ImageUtils.clearBackground(planeView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The plane appears 200 ms after the land is up, with its image set right before
                // it is shown and started.
                runDelayed(200, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(planeView, R.drawable.ic_live_enter_effect_300_plane);
                        planeView.setVisibility(View.VISIBLE);
                        planeView.startAnimation(animationSet);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        subEffectView2.startAnimation(translateAnimation);
    }

    /**
     * 汽车特效
     */
    private void playCarEffect(LiveMessage rank, final View effectView, final OnExpandListener listener) {
        // Rank-400 banner: a background frame sequence starts, a car fades in, a man walks in and
        // throws money, then the car drives off and the root is hidden 1500 ms later. The listener
        // fires about 3000 + 2000 + 1000 + 1000 + 1500 = 8500 ms after the start.
        bindUserInfo(rank, effectView);
        final View bgView = effectView.findViewById(R.id.v_bg);
        final View subEffectView1 = effectView.findViewById(R.id.v_car);
        subEffectView1.setVisibility(View.GONE);
        final ImageView subEffectView1Sub = (ImageView) effectView.findViewById(R.id.iv_car);
        // The car image is INVISIBLE rather than GONE, so the car container keeps its size while
        // the car fades in.
        subEffectView1Sub.setVisibility(View.INVISIBLE);
        final View subEffectView2 = effectView.findViewById(R.id.v_man);
        final ImageView manImage = (ImageView) effectView.findViewById(R.id.iv_man);
        final View subEffectView2Sub = effectView.findViewById(R.id.v_money);
        // The background frame list is final because it is used twice: once at the start and again
        // in the delayed step that loops it.
        final int[] bgImageRes = new int[]{
                0,
                R.drawable.ic_live_enter_effect_400_bg_1,
                R.drawable.ic_live_enter_effect_400_bg_2,
                R.drawable.ic_live_enter_effect_400_bg_3,
                R.drawable.ic_live_enter_effect_400_bg_4,
                R.drawable.ic_live_enter_effect_400_bg_5,
                R.drawable.ic_live_enter_effect_400_bg_6,
                R.drawable.ic_live_enter_effect_400_bg_7,
                R.drawable.ic_live_enter_effect_400_bg_8,
                R.drawable.ic_live_enter_effect_400_bg_9,
                R.drawable.ic_live_enter_effect_400_bg_10,
                R.drawable.ic_live_enter_effect_400_bg_11,
                R.drawable.ic_live_enter_effect_400_bg_12,
                R.drawable.ic_live_enter_effect_400_bg_13,
                R.drawable.ic_live_enter_effect_400_bg_14,
                R.drawable.ic_live_enter_effect_400_bg_15,
                R.drawable.ic_live_enter_effect_400_bg_16,
                R.drawable.ic_live_enter_effect_400_bg_17,
        };

        // The background frames start at once, before any movement.
        ViewFrameAnimator.animateFrames(bgView, bgImageRes,100, 0);

        // After one second the car image fades in over one second; this is a handler post, so
        // after detach the car never appears.
        runDelayed(1000, new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(1000);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                ImageUtils.setImageResourceSafely(subEffectView1Sub, R.drawable.ic_live_enter_effect_400_car);
                subEffectView1Sub.setVisibility(View.VISIBLE);
                subEffectView1Sub.startAnimation(alphaAnimation);
            }
        });

        // The man's container walks from 200 dp right of its place to rest over 3000 ms, linear.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, ScreenInfo.dpToPx(200), Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(3000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setAnimatedImageResource(manImage, R.drawable.anim_live_enter_effect_400);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the man stops, his image becomes the money-throwing still and a money frame
                // sequence plays on its own view.
                ImageUtils.setImageResourceSafely(manImage, R.drawable.ic_live_enter_effect_400_man_money);
                final int[] moneyFrames = new int[]{
                        R.drawable.ic_live_enter_effect_400_money_1,
                        R.drawable.ic_live_enter_effect_400_money_2,
                        R.drawable.ic_live_enter_effect_400_money_3,
                        R.drawable.ic_live_enter_effect_400_money_4,
                        R.drawable.ic_live_enter_effect_400_money_5,
                        R.drawable.ic_live_enter_effect_400_money_6,
                        R.drawable.ic_live_enter_effect_400_money_7,
                        R.drawable.ic_live_enter_effect_400_money_8,
                        R.drawable.ic_live_enter_effect_400_money_9,
                        R.drawable.ic_live_enter_effect_400_money_10,
                        R.drawable.ic_live_enter_effect_400_money_11,
                        R.drawable.ic_live_enter_effect_400_money_12,
                        R.drawable.ic_live_enter_effect_400_money_13,
                        R.drawable.ic_live_enter_effect_400_money_14,
                        R.drawable.ic_live_enter_effect_400_money_15,
                        R.drawable.ic_live_enter_effect_400_money_16,
                        R.drawable.ic_live_enter_effect_400_money_17,
                        R.drawable.ic_live_enter_effect_400_money_18,
                        R.drawable.ic_live_enter_effect_400_money_19,
                        R.drawable.ic_live_enter_effect_400_money_20,
                        R.drawable.ic_live_enter_effect_400_money_21,
                        R.drawable.ic_live_enter_effect_400_money_22,
                        R.drawable.ic_live_enter_effect_400_money_23,
                        R.drawable.ic_live_enter_effect_400_money_24,
                        R.drawable.ic_live_enter_effect_400_money_25,
                        R.drawable.ic_live_enter_effect_400_money_26,
                        R.drawable.ic_live_enter_effect_400_money_27,
                        R.drawable.ic_live_enter_effect_400_money_28,
                        R.drawable.ic_live_enter_effect_400_money_29,
                        R.drawable.ic_live_enter_effect_400_money_30,
                        R.drawable.ic_live_enter_effect_400_money_31,
                        R.drawable.ic_live_enter_effect_400_money_32,
                        R.drawable.ic_live_enter_effect_400_money_33,
                        R.drawable.ic_live_enter_effect_400_money_34,
                        R.drawable.ic_live_enter_effect_400_money_35,
                        R.drawable.ic_live_enter_effect_400_money_36,
                        R.drawable.ic_live_enter_effect_400_money_37,
                        R.drawable.ic_live_enter_effect_400_money_38,
                        R.drawable.ic_live_enter_effect_400_money_39,
                        R.drawable.ic_live_enter_effect_400_money_40,
                        R.drawable.ic_live_enter_effect_400_money_41,
                        R.drawable.ic_live_enter_effect_400_money_42,
                        R.drawable.ic_live_enter_effect_400_money_43,
                        R.drawable.ic_live_enter_effect_400_money_44,
                        0,
                };
                ViewFrameAnimator.animateFrames(subEffectView2Sub, moneyFrames, 100, 0);
                // Two seconds after stopping, the man's image is released and the car image
                // switches to one that includes him, so he appears to have got in.
                runDelayed(2000, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.clearImageView(manImage);
                        ImageUtils.setImageResourceSafely(subEffectView1Sub, R.drawable.ic_live_enter_effect_400_car_man);
                        ViewFrameAnimator.animateFramesLooped(bgView, bgImageRes,100, 1500, 1, 1);

                        // The car container drives one parent width left over 1000 ms after a 1000
                        // ms offset.
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        translateAnimation.setDuration(1000);
                        translateAnimation.setStartOffset(1000);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                subEffectView1.setVisibility(View.GONE);
                                // The car is hidden when it leaves, but the root stays visible for
                                // another 1500 ms before it is hidden and the listener notified;
                                // that final step is a handler post like the other gaps.
                                runDelayed(1500, new Runnable() {
                                    @Override
                                    public void run() {
                                        effectView.setVisibility(View.GONE);
                                        ImageUtils.clearImageView(subEffectView1Sub);
                                        listener.onExpandChanged(true);
                                    }
                                });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        subEffectView1.startAnimation(translateAnimation);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The car container is shown at once but its image stays invisible until the fade; the
        // man's walk-in starts everything that follows.
        subEffectView1.setVisibility(View.VISIBLE);
        effectView.setVisibility(View.VISIBLE);
        subEffectView2.startAnimation(translateAnimation);
    }

    private void playUfoEffect(LiveMessage rank, final View effectView, final OnExpandListener listener) {
        // Rank-401 banner: the land fades in, a UFO flies in while four stars pop, two small stars
        // streak across, a man hops left in four arcs, the stars shrink away and the land fades.
        // The listener fires at the end of the fourth hop, about 400 + 1200 + 4 * 1600 = 8000 ms
        // after the start.
        bindUserInfo(rank, effectView);
        // The root's height is fixed at 360 dp through its layout params before it is shown.
        effectView.getLayoutParams().height = ScreenInfo.dpToPx(360);
        final View landView = effectView.findViewById(R.id.v_land);
        final View ufoView = effectView.findViewById(R.id.v_ufo);
        final View starView1 = effectView.findViewById(R.id.v_star_1);
        starView1.setVisibility(View.GONE);
        final View starView2 = effectView.findViewById(R.id.v_star_2);
        starView2.setVisibility(View.GONE);
        final View starView3 = effectView.findViewById(R.id.v_star_3);
        starView3.setVisibility(View.GONE);
        final View starView4 = effectView.findViewById(R.id.v_star_4);
        starView4.setVisibility(View.GONE);
        final View starSmallView1 = effectView.findViewById(R.id.v_star_small_1);
        final View starSmallView2 = effectView.findViewById(R.id.v_star_small_2);
        final View manView = effectView.findViewById(R.id.v_man);
        manView.setVisibility(View.GONE);
        final ImageView manImage = (ImageView) effectView.findViewById(R.id.iv_man);

        // The land fades in over 400 ms with its image applied at the start; everything else hangs
        // off its end.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ImageUtils.setViewBackgroundResource(landView, R.drawable.ic_live_enter_effect_401_star_land);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The UFO enters from a screen width plus its own width to the left and 1.5 own
                // heights above, reaching rest in 1200 ms; its width is read here, after layout,
                // so it is the measured width.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, -ScreenInfo.screenWidth - ufoView.getWidth(), Animation.ABSOLUTE, 0,
                        Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(1200);
                translateAnimation.setInterpolator(new LinearInterpolator());
                ufoView.setBackgroundResource(R.drawable.ic_live_enter_effect_401_ufo);
                ufoView.startAnimation(translateAnimation);

                // Star 1 pops at once and stars 2, 4 and 3 follow at 200, 300 and 400 ms, each
                // getting its image just before its pop.
                ImageUtils.setViewBackgroundResource(starView1, R.drawable.ic_live_enter_effect_401_star_1);
                playScaleEffect(starView1, 0);

                runDelayed(200, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(starView2, R.drawable.ic_live_enter_effect_401_star_2);
                        playScaleEffect(starView2, 0);
                    }
                });

                runDelayed(300, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(starView4, R.drawable.ic_live_enter_effect_401_star_4);
                        playScaleEffect(starView4, 0);
                    }
                });

                runDelayed(400, new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(starView3, R.drawable.ic_live_enter_effect_401_star_3);
                        playScaleEffect(starView3, 0);
                    }
                });

                // At 1200 ms, the moment the UFO arrives, the small stars begin streaking in from
                // the upper left.
                runDelayed(1200, new Runnable() {
                    @Override
                    public void run() {
                        // The streak's slope matches the small star's aspect ratio: for a 60 by 30
                        // px star on a 1080 px screen, X travel is 1140 px and Y travel is 30 *
                        // 1140 / 60 = 570 px.
                        final float translationX = ScreenInfo.screenWidth + starSmallView1.getWidth();
                        final float translationY = starSmallView1.getHeight() * translationX / starSmallView1.getWidth();
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                -translationX, 0, -translationY, 0);
                        translateAnimation.setDuration(2000);
                        translateAnimation.setInterpolator(new LinearInterpolator());
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The first small star streaks a second time after a 1200 ms
                                // pause, then its image is released.
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        -translationX, 0, -translationY, 0);
                                translateAnimation.setDuration(2000);
                                translateAnimation.setStartOffset(1200);
                                translateAnimation.setInterpolator(new LinearInterpolator());
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ImageUtils.clearViews(starSmallView1);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                starSmallView1.startAnimation(translateAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                ImageUtils.setViewBackgroundResource(starSmallView1, R.drawable.ic_live_enter_effect_401_star_small);
                            }
                        });
                        starSmallView1.startAnimation(translateAnimation);
                        // The second small star streaks once, starting one second after the first,
                        // and is released at the end.
                        runDelayed(1000, new Runnable() {
                            @Override
                            public void run() {
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        -translationX, 0, -translationY, 0);
                                translateAnimation.setDuration(2000);
                                translateAnimation.setInterpolator(new LinearInterpolator());
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        ImageUtils.setViewBackgroundResource(starSmallView2, R.drawable.ic_live_enter_effect_401_star_small);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ImageUtils.clearViews(starSmallView2);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                starSmallView2.startAnimation(translateAnimation);
                            }
                        });
                    }
                });

                // Also at 1200 ms the man starts hopping in; he is made visible at that point.
                runDelayed(1200, new Runnable() {
                    @Override
                    public void run() {
                        // A non-shared set so each child keeps its own interpolator, with the 1600
                        // ms duration pushed down to both: a linear X move combined with an
                        // accelerating Y move gives a falling arc.
                        AnimationSet animationSet = new AnimationSet(false);
                        animationSet.setDuration(1600);

                        // First hop lands: X from one own width right to 0, Y from 0.75 own
                        // heights up to 0.
                        TranslateAnimation trans1 = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                        trans1.setInterpolator(new LinearInterpolator());
                        TranslateAnimation trans2 = new TranslateAnimation(
                                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                                Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0.0f);
                        trans2.setInterpolator(new AccelerateInterpolator());
                        animationSet.addAnimation(trans1);
                        animationSet.addAnimation(trans2);

                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ImageUtils.setAnimatedImageResource(manImage, R.drawable.anim_live_enter_effect_401);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Second hop rises: X from 0 to half of (man width minus screen
                                // width), Y from 0 to 0.75 own heights up with deceleration;
                                // fill-after holds the peak for the next hop. For a 300 px man on
                                // a 1080 px screen that target X is (300 - 1080) / 2 = -390 px,
                                // using integer division.
                                AnimationSet animationSet = new AnimationSet(false);
                                animationSet.setDuration(1600);
                                animationSet.setFillAfter(true);

                                TranslateAnimation trans1 = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, (manView.getWidth() - ScreenInfo.screenWidth) / 2,
                                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                                trans1.setInterpolator(new LinearInterpolator());
                                TranslateAnimation trans2 = new TranslateAnimation(
                                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f);
                                trans2.setInterpolator(new DecelerateInterpolator());
                                animationSet.addAnimation(trans1);
                                animationSet.addAnimation(trans2);
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        // Third hop falls from that peak to X = man width minus
                                        // screen width (-780 px with the example numbers) and Y =
                                        // 0, accelerating.
                                        AnimationSet animationSet = new AnimationSet(false);
                                        animationSet.setDuration(1600);
                                        animationSet.setFillAfter(true);
                                        TranslateAnimation trans1 = new TranslateAnimation(
                                                Animation.ABSOLUTE, (manView.getWidth() - ScreenInfo.screenWidth) / 2, Animation.ABSOLUTE, manView.getWidth() - ScreenInfo.screenWidth,
                                                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                                        trans1.setInterpolator(new LinearInterpolator());

                                        TranslateAnimation trans2 = new TranslateAnimation(
                                                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                                                Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0.0f);
                                        trans2.setInterpolator(new AccelerateInterpolator());

                                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // After the third hop the stars shrink away at 0,
                                                // 100, 300 and 400 ms, and the land fades 1000 ms
                                                // later and is released.
                                                playScaleEffect(starView2, 1);
                                                runDelayed(100, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        playScaleEffect(starView4, 1);
                                                    }
                                                });
                                                runDelayed(300, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        playScaleEffect(starView3, 1);
                                                    }
                                                });
                                                runDelayed(400, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        playScaleEffect(starView1, 1);
                                                    }
                                                });

                                                runDelayed(1000, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                                        alphaAnimation.setInterpolator(new LinearInterpolator());
                                                        alphaAnimation.setDuration(400);
                                                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                ImageUtils.clearViews(landView);
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }
                                                        });
                                                        landView.startAnimation(alphaAnimation);
                                                    }
                                                });

                                                // Fourth hop rises again and leaves: X from man
                                                // width minus screen width to a full screen width
                                                // left (-780 to -1080 px in the example),
                                                // decelerating up to 0.75 own heights.
                                                AnimationSet animationSet = new AnimationSet(false);
                                                animationSet.setDuration(1600);

                                                TranslateAnimation trans1 = new TranslateAnimation(
                                                        Animation.ABSOLUTE, manView.getWidth() - ScreenInfo.screenWidth, Animation.ABSOLUTE, -ScreenInfo.screenWidth,
                                                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                                                trans1.setInterpolator(new LinearInterpolator());

                                                TranslateAnimation trans2 = new TranslateAnimation(
                                                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f);
                                                trans2.setInterpolator(new DecelerateInterpolator());

                                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // The root is hidden and the UFO and man images
                                                        // released before the listener is notified.
                                                        effectView.setVisibility(View.GONE);
                                                        ImageUtils.clearViews(ufoView, manImage);
                                                        listener.onExpandChanged(true);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });

                                                animationSet.addAnimation(trans1);
                                                animationSet.addAnimation(trans2);
                                                manView.startAnimation(animationSet);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        animationSet.addAnimation(trans1);
                                        animationSet.addAnimation(trans2);
                                        manView.startAnimation(animationSet);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                manView.startAnimation(animationSet);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        manView.setVisibility(View.VISIBLE);
                        manView.startAnimation(animationSet);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        effectView.setVisibility(View.VISIBLE);
        landView.startAnimation(alphaAnimation);
    }

    /**
     * 1001 ~ 1007 特效，名字后附带对应称号
     */
    private void playCharacterEffect(LiveMessage rank, final View effectView, final OnExpandListener listener) {
        // Maps ranks 1001 to 1007 onto indexes 0 to 6 for nameList and effectResIds: rank 1003
        // gives 1003 % 1000 - 1 = 2; playEffect routes only these seven ranks here.
        final int index = rank.rank % 1000 - 1;
        bindUserInfoWithSuffix(rank, effectView, nameList[index]);
        final ImageView effectImage = (ImageView) effectView.findViewById(R.id.iv_effect);

        // Indexes 1, 4 and 5 enter from 1.25 own heights above, the others straight across; all
        // land at 0, 0.
        final float translateY = (index == 1 || index == 4 || index == 5) ? -1.25f : 0.0f;
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, translateY, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(3000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The drawable set here is cast to AnimationDrawable and started, so each entry in
                // effectResIds must be a frame animation.
                ImageUtils.setAnimatedImageResource(effectImage, effectResIds[index]);
                ((AnimationDrawable) effectImage.getDrawable()).start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Exit to one parent width left over 2500 ms after a 1500 ms hold, 7000 ms in
                // total with the 3000 ms entry.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(2500);
                translateAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation.setFillAfter(false);
                translateAnimation.setStartOffset(1500);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The root is hidden and the image released, then the listener is
                        // notified.
                        effectView.setVisibility(View.GONE);
                        ImageUtils.clearImageView(effectImage);
                        listener.onExpandChanged(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                effectView1001.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        effectView.setVisibility(View.VISIBLE);
        effectView.startAnimation(translateAnimation);
    }

    /**
     * Stops future delayed steps from being posted; playEffect still works because it looks views
     * up through its own activity argument.
     */
    public void detach() {
        activity = null;
    }

    /**
     * Dispatches on rank.rank; each case inflates its ViewStub on first use, caches the root, and
     * starts the matching routine. Ranks without a case call the listener at once with true, so
     * the caller is never left waiting for a banner that will not play.
     */
    protected void playEffect(Activity act, LiveMessage rank, OnExpandListener listener) {
        switch (rank.rank) {
            case 1:
                // The cached root is reused on later calls because a ViewStub can be inflated only
                // once; after inflation the stub is no longer in the layout, so looking it up
                // again would return null.
                if (effectView1 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_1);
                    View stubView = vs.inflate();
                    effectView1 = stubView;
                    // The fresh root is hidden so it stays invisible until the routine shows it as
                    // its first animation starts.
                    effectView1.setVisibility(View.GONE);
                }
                playSlideInEffect(rank, effectView1, listener);
                break;
            case 2:
                if (effectView2 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_2);
                    View stubView = vs.inflate();
                    effectView2 = stubView;
                    effectView2.setVisibility(View.GONE);
                }
                playSlideDecelEffect(rank, effectView2, listener);
                break;
            case 3:
                if (effectView3 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_3);
                    View stubView = vs.inflate();
                    effectView3 = stubView;
                    effectView3.setVisibility(View.GONE);
                }
                playSlideAccelEffect(rank, effectView3, listener);
                break;
            case 100:
                if (effectView100 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_100);
                    View stubView = vs.inflate();
                    effectView100 = stubView;
                    effectView100.setVisibility(View.GONE);
                }
                playArrowEffect(rank, effectView100, listener);
                break;
            case 101:
                if (effectView101 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_101);
                    View stubView = vs.inflate();
                    effectView101 = stubView;
                    effectView101.setVisibility(View.GONE);
                }
                playIslandEffect(rank, effectView101, listener);
                break;
            case 102:
                if (effectView102 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_102);
                    View stubView = vs.inflate();
                    effectView102 = stubView;
                    effectView102.setVisibility(View.GONE);
                }
                playEarthEffect(rank, effectView102, listener);
                break;
            case 103:
                if (effectView103 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_103);
                    View stubView = vs.inflate();
                    effectView103 = stubView;
                    effectView103.setVisibility(View.GONE);
                }
                playFootballEffect(rank, effectView103, listener);
                break;
            case 200:
                if (effectView200 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_200);
                    View stubView = vs.inflate();
                    effectView200 = stubView;
                    effectView200.setVisibility(View.GONE);
                }
                playFrameEffect(rank, effectView200, listener);
                break;
            case 300:
                if (effectView300 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_300);
                    View stubView = vs.inflate();
                    effectView300 = stubView;
                    effectView300.setVisibility(View.GONE);
                }
                playParachuteEffect(rank, effectView300, listener);
                break;
            case 400:
                if (effectView400 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_400);
                    View stubView = vs.inflate();
                    effectView400 = stubView;
                    effectView400.setVisibility(View.GONE);
                }
                playCarEffect(rank, effectView400, listener);
                break;
            case 401:
                if (effectView401 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_401);
                    View stubView = vs.inflate();
                    effectView401 = stubView;
                    effectView401.setVisibility(View.GONE);
                }
                playUfoEffect(rank, effectView401, listener);
                break;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
                // All seven character ranks share one stub and one cached root, so inflating for
                // rank 1001 also serves 1007.
                if (effectView1001 == null) {
                    ViewStub vs = (ViewStub) act.findViewById(R.id.v_enter_effect_1001_1007);
                    View stubView = vs.inflate();
                    effectView1001 = stubView;
                    effectView1001.setVisibility(View.GONE);
                }
                playCharacterEffect(rank, effectView1001, listener);
                break;
            // No routine exists for this rank, so the listener is told the banner is finished
            // without showing anything.
            default:
                listener.onExpandChanged(true);
                break;
        }
    }
}

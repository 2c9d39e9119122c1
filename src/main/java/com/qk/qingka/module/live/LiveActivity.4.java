package com.qk.qingka.module.live;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ImageLoader;
import unnamed.LayoutUtil;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveMessage;

/**
 * Live room screen. The code here plays users' enter effects from a queue, one at a time. Each
 * effect is a chain of view animations and delayed posts. Only the last step of each chain
 * releases the queue.
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {


    private LiveManager liveManager = LiveManager.getInstance();
    private View rootView;
    private View anchorPanel;
    private TextView coinText;
    private ImageView avatarImage;
    private View comboView;
    private ImageView comboImageView;
    private SimpleDraweeView comboDraweeView;
    private TextView comboText;
    private View enterEffect2View;
    private ImageView enterEffect2Image;
    private SimpleDraweeView enterEffect2Head;
    private TextView enterEffect2NameText;
    private View enterEffect3View;
    private ImageView enterEffect3Image;
    private SimpleDraweeView enterEffect3Head;
    private TextView enterEffect3NameText;
    private View enterEffect100ArrowView;
    private View enterEffect100View;
    private ImageView enterEffect100Image;
    private SimpleDraweeView enterEffect100Head;
    private TextView enterEffect100NameText;
    private View enterEffect1001View;
    private ImageView enterEffect1001Image;
    private SimpleDraweeView enterEffect1001Head;
    private TextView enterEffect1001NameText;
    private View enterEffectSeaView;
    private View enterEffectFruitView;
    private View enterEffectHouseView;
    private View bannerView;
    private View headerView;
    private TextView titleView;

    /**
     * Pending enter messages in arrival order. playNextEnterEffect takes them from the front.
     */
    private List<LiveMessage> enterQueue;
    /**
     * When false, the next playNextEnterEffect call throws away everything queued instead of
     * playing it.
     */
    private boolean animationEnabled;
    /**
     * True while an effect chain is running. Each chain sets it back to false in its final
     * callback and then asks for the next message.
     */
    private AtomicBoolean animating;

    /**
     * Indexed by enterEffect % 1000 - 1 for effects 1001 to 1007, so it needs at least 7 entries.
     */
    private final String[] characterNames;

    /**
     * Indexed the same way as characterNames, so it also needs at least 7 entries. Each entry must
     * be an animation-list drawable, because the start callback casts the ImageView's drawable to
     * AnimationDrawable.
     */
    private final int[] enterEffectFrameIds;

    // Plays the queued enter effects one after another; each effect calls this again when it ends.
    private void playNextEnterEffect() {
        // Only one chain may run at a time. A call made while one is running returns here and
        // leaves its message queued; the running chain picks it up when it finishes.
        if (!animating.compareAndSet(false, true)) {
            return;
        }
        if (!animationEnabled) {
            // Messages that arrive while animation is off are discarded, not saved for later.
            enterQueue.clear();
            animating.set(false);
            return;
        }
        // Releasing the flag on an empty queue lets the next enqueue start a new run.
        if (enterQueue.size() == 0) {
            animating.set(false);
            return;
        }
        // Takes the oldest message first, so effects play in arrival order.
        LiveMessage liveMessage = enterQueue.remove(0);
        if (liveMessage.enterEffect == 1) {
            ImageLoader.loadAvatar(comboDraweeView, liveMessage.head);
            comboText.setText(liveMessage.name);
            // Effect 1: the combo bar slides in from one parent width to the right to its layout
            // position over 3500 ms, pauses 1000 ms, then leaves one parent width to the left over
            // 3500 ms. That is 8000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(3500);
            translateAnimation.setInterpolator(new LinearInterpolator());
            // The view ends at its layout position (offset 0), which is where the exit animation
            // starts, so dropping the fill causes no jump.
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The frame animation is attached only when the motion starts. It must be an
                    // animation-list, or the cast below fails.
                    comboImageView.setImageResource(R.drawable.anim_live_enter_effect_1);
                    AnimationDrawable animationDrawable = (AnimationDrawable) comboImageView.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(3500);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setFillAfter(false);
                    // The bar holds at its layout position for 1 s before it leaves.
                    translateAnimation.setStartOffset(1000);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            comboView.setVisibility(View.GONE);
                            // The drawable is read back from the ImageView, so it must still be
                            // the AnimationDrawable set at start.
                            AnimationDrawable animationDrawable = (AnimationDrawable) comboImageView.getDrawable();
                            animationDrawable.stop();
                            comboImageView.setImageResource(0);
                            // This must come before the recursive call. Otherwise the guard at the
                            // top rejects the call and the queue stops.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    comboView.startAnimation(translateAnimation);
                }
            });
            // The view is shown just before it moves and hidden again in the last callback.
            comboView.setVisibility(View.VISIBLE);
            comboView.startAnimation(translateAnimation);
        } else if (liveMessage.enterEffect == 2) {
            ImageLoader.loadAvatar(enterEffect2Head, liveMessage.head);
            enterEffect2NameText.setText(liveMessage.name);
            // Effect 2: the view enters from the right and from half its height above,
            // decelerating over 2000 ms. It shows image 2_2 for 1000 ms, then switches back to 2_1
            // and leaves left and half its height down over 2000 ms. That is 5000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            -0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(2000);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    enterEffect2Image.setImageResource(R.drawable.ic_live_enter_effect_2_1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This frame is held for the 1000 ms delay posted below.
                    enterEffect2Image.setImageResource(R.drawable.ic_live_enter_effect_2_2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterEffect2Image.setImageResource(R.drawable.ic_live_enter_effect_2_1);
                            TranslateAnimation translateAnimation =
                                    new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_PARENT,
                                            -1.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.5f);
                    translateAnimation.setDuration(2000);
                    translateAnimation.setInterpolator(new AccelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect2View.setVisibility(View.GONE);
                            enterEffect2Image.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    enterEffect2View.startAnimation(translateAnimation);
                        }
                    }, 1000);
                }
            });
            enterEffect2View.setVisibility(View.VISIBLE);
            enterEffect2View.startAnimation(translateAnimation);
        } else if (liveMessage.enterEffect == 3) {
            ImageLoader.loadAvatar(enterEffect3Head, liveMessage.head);
            enterEffect3NameText.setText(liveMessage.name);
            // Effect 3: the view enters from the right and from 1.5 of its heights above,
            // decelerating over 5000 ms. After a 1000 ms pause it leaves left and one height up
            // over 1500 ms. That is 7500 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(5000);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    enterEffect3Image.setImageResource(R.drawable.anim_live_enter_effect_3);
                    // The drawable must be the animation-list set on the line above, or this cast
                    // fails.
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect3Image.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    -1.0f);
                    translateAnimation.setDuration(1500);
                    translateAnimation.setInterpolator(new AccelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    // The view holds still, with frames still running, for 1 s before it leaves.
                    translateAnimation.setStartOffset(1000);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect3View.setVisibility(View.GONE);
                            AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect3Image.getDrawable();
                            animationDrawable.stop();
                            enterEffect3Image.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    enterEffect3View.startAnimation(translateAnimation);
                }
            });
            enterEffect3View.setVisibility(View.VISIBLE);
            enterEffect3View.startAnimation(translateAnimation);
        }else if (liveMessage.enterEffect == 100) {
            ImageLoader.loadAvatar(enterEffect100Head, liveMessage.head);
            enterEffect100NameText.setText(liveMessage.name);
            // Effect 100: the view moves from one parent width right and 1.5 heights up to one own
            // width left and half a height up, over 2000 ms. After that come: an 800 ms settle,
            // 150 ms on image 4, 850 ms on image 5, a 1000 ms arrow sweep, a 1200 ms hold and a
            // 1000 ms fade. That is 7000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.5f,
                            Animation.RELATIVE_TO_SELF,
                            -0.5f);
            translateAnimation.setDuration(2000);
            translateAnimation.setInterpolator(new LinearInterpolator());
            // The fill holds the view at (-1, -0.5) of its own size. The next animation starts
            // from exactly those values, so the hand-off shows no jump.
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    enterEffect100Image.setImageResource(R.drawable.anim_live_enter_effect_100_1);
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The entry frames are stopped before the static image replaces them.
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                    animationDrawable.stop();
                    enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_3);
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    -0.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    // The view settles from (-1, -0.5) of its size back to its layout position.
                    translateAnimation.setDuration(800);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_4);
                            // The view shows image 4 for 150 ms, then image 5 for 850 ms, before
                            // the arrow appears.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_5);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The arrow background is set only while the arrow is
                                            // shown and is cleared again when its sweep ends.
                                            enterEffect100ArrowView.setBackgroundResource(R.drawable.ic_live_enter_effect_100_8);
                                            enterEffect100ArrowView.setVisibility(View.VISIBLE);
                                            enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_6);
                                            // The arrow moves one parent width right and 0.75 of
                                            // its height up over 1000 ms.
                                            TranslateAnimation translateAnimation =
                                                    new TranslateAnimation(
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            1.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            -0.75f);
                                            translateAnimation.setDuration(1000);
                                            translateAnimation.setInterpolator(new LinearInterpolator());
                                            translateAnimation.setFillAfter(true);
                                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    enterEffect100ArrowView.setVisibility(View.GONE);
                                                    // Dropping the background releases the drawable
                                                    // between runs.
                                                    enterEffect100ArrowView.setBackgroundResource(0);
                                                    enterEffect100Image.setImageResource(R.drawable.anim_live_enter_effect_100_2);
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                                                    animationDrawable.start();
                                                    // The second frame set plays for 1200 ms before the
                                                    // 1000 ms fade starts.
                                                    AlphaAnimation alphaAnimation =
                                                            new AlphaAnimation(1.0f, 0.0f);
                                                    alphaAnimation.setDuration(1000);
                                                    alphaAnimation.setStartOffset(1200);
                                                    alphaAnimation.setInterpolator(new AccelerateInterpolator());
                                                    // The fill keeps the container transparent until it
                                                    // is set to GONE below.
                                                    alphaAnimation.setFillAfter(true);
                                                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            enterEffect100View.setVisibility(View.GONE);
                                                            AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                                                            animationDrawable.stop();
                                                            enterEffect100Image.setImageResource(0);
                                                            // Clearing the flag first lets the next call get
                                                            // past the guard.
                                                            animating.set(false);
                                                            playNextEnterEffect();
                                                        }
                                                    });
                                                    enterEffect100View.startAnimation(alphaAnimation);
                                                }
                                            });
                                            enterEffect100ArrowView.startAnimation(translateAnimation);
                                        }
                                    }, 850);
                                }
                            }, 150);
                        }
                    });
                    enterEffect100View.startAnimation(translateAnimation);
                }
            });
            enterEffect100View.setVisibility(View.VISIBLE);
            enterEffect100View.startAnimation(translateAnimation);
        }else if (liveMessage.enterEffect == 101) {
            // The stub is inflated only on the first use of effect 101. The view is cached because
            // the stub leaves the hierarchy once inflated, and a second inflate would fail.
            if (enterEffectSeaView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.v_enter_effect_101);
                enterEffectSeaView = viewStub.inflate();
                // It stays hidden until the effect actually starts.
                enterEffectSeaView.setVisibility(View.GONE);
            }
            final View seaView = enterEffectSeaView.findViewById(R.id.v_sea);
            // Backgrounds are cleared up front, so each drawable appears only when its own step
            // begins.
            seaView.setBackgroundResource(0);
            // The right margin is screenWidth minus seaWidth. For example, with a 1080 px screen
            // and seaWidth 1650, the margin is -570. The slide below moves left by this same
            // amount.
            int seaWidth = LayoutUtil.scale(1100);
            RelativeLayout.LayoutParams seaLayoutParams = (RelativeLayout.LayoutParams) seaView.getLayoutParams();
            seaLayoutParams.width = seaWidth;
            seaLayoutParams.rightMargin = (int) LayoutUtil.screenWidth - seaWidth;

            final View islandView = enterEffectSeaView.findViewById(R.id.v_island);
            islandView.setBackgroundResource(0);
            final View effect0View = enterEffectSeaView.findViewById(R.id.v_effect_0);
            effect0View.setBackgroundResource(0);
            final View effect1View = enterEffectSeaView.findViewById(R.id.v_effect_1);
            effect1View.setVisibility(View.GONE);
            final View fruitView = enterEffectSeaView.findViewById(R.id.v_effect_fruit);
            fruitView.setBackgroundResource(0);
            final View seaEffectView = enterEffectSeaView.findViewById(R.id.v_effect_sea);
            final ImageView effectImageView = (ImageView) enterEffectSeaView.findViewById(R.id.iv_effect_1);

            SimpleDraweeView headView = (SimpleDraweeView) enterEffectSeaView.findViewById(R.id.iv_head);
            ImageLoader.loadAvatar(headView, liveMessage.head);
            TextView nameText = (TextView) enterEffectSeaView.findViewById(R.id.tv_name);
            nameText.setText(liveMessage.name);
            // Effect 101 rises from one own height below over 500 ms. Two chains then run side by
            // side. The sea chain takes 4000 + 1500 + 1000 ms. The island/effect chain takes 2000
            // + 2000 + 1000 + 2000 ms. The fruit step ends last, at 7500 ms, after the sea at 7000
            // ms.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(500);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The sea slides left by screenWidth minus seaWidth. In the example above,
                    // that is 0 to -570 px over 4000 ms.
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.ABSOLUTE,
                                    LayoutUtil.screenWidth -seaWidth,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(4000);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The sea eases back to (screenWidth - seaWidth) / 2.5. For example,
                            // -570 / 2.5 = -228, so it moves 342 px right over 1500 ms.
                            TranslateAnimation translateAnimation =
                                    new TranslateAnimation(
                                            Animation.ABSOLUTE,
                                            LayoutUtil.screenWidth -seaWidth,
                                            Animation.ABSOLUTE,
                                            (LayoutUtil.screenWidth -seaWidth) / 2.5f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f);
                            translateAnimation.setDuration(1500);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setInterpolator(new LinearInterpolator());
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // X stays at the last value, so the sea drops by its own
                                    // height without sliding sideways.
                                    TranslateAnimation translateAnimation =
                                            new TranslateAnimation(
                                                    Animation.ABSOLUTE,
                                                    (LayoutUtil.screenWidth -seaWidth) / 2.5f,
                                                    Animation.ABSOLUTE,
                                                    (LayoutUtil.screenWidth -seaWidth) / 2.5f,
                                                    Animation.RELATIVE_TO_SELF,
                                                    0.0f,
                                                    Animation.RELATIVE_TO_SELF,
                                                    1.0f);
                                    translateAnimation.setDuration(1000);
                                    translateAnimation.setFillAfter(true);
                                    translateAnimation.setInterpolator(new LinearInterpolator());
                                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // This only clears the sea. The queue advances from
                                            // the fruit step, which ends 500 ms later.
                                            seaView.setBackgroundResource(0);
                                        }
                                    });
                                    seaView.startAnimation(translateAnimation);
                                }
                            });
                            seaView.startAnimation(translateAnimation);
                        }
                    });
                    seaView.startAnimation(translateAnimation);

                    // The island fades in while the sea slides, not after it.
                    AlphaAnimation alphaAnimation =
                            new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setInterpolator(new LinearInterpolator());
                    islandView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_island);
                    islandView.startAnimation(alphaAnimation);

                    // The distance is the view's width plus the screen width. This takes it fully
                    // off the left edge from any starting x within the screen.
                    TranslateAnimation translateAnimation2 =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.ABSOLUTE,
                                    -effect0View.getWidth() - LayoutUtil.screenWidth,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation2.setDuration(2000);
                    translateAnimation2.setInterpolator(new LinearInterpolator());
                    translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            effect0View.setBackgroundResource(0);

                            // effect1 enters from one parent width to the left and decelerates
                            // into its layout position.
                            TranslateAnimation translateAnimation2 =
                                    new TranslateAnimation(
                                            Animation.RELATIVE_TO_PARENT,
                                            -1.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f);
                            translateAnimation2.setDuration(2000);
                            translateAnimation2.setInterpolator(new DecelerateInterpolator());
                            translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // These drawables are set when effect1 starts moving and
                                    // cleared when it leaves.
                                    seaEffectView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_1_sea);
                                    effectImageView.setImageResource(R.drawable.anim_live_enter_effect_101_1);
                                    AnimationDrawable animationDrawable = (AnimationDrawable) effectImageView.getDrawable();
                                    animationDrawable.start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The scene holds for 1000 ms before the island fades and
                                    // effect1 leaves.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlphaAnimation alphaAnimation =
                                                    new AlphaAnimation(1.0f, 0.0f);
                                            alphaAnimation.setDuration(1000);
                                            alphaAnimation.setInterpolator(new LinearInterpolator());
                                            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    islandView.setBackgroundResource(0);
                                                }
                                            });
                                            islandView.startAnimation(alphaAnimation);

                                            // effect1 leaves one parent width to the right over
                                            // 1000 ms.
                                            TranslateAnimation translateAnimation =
                                                    new TranslateAnimation(
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            1.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f);
                                            translateAnimation.setDuration(1000);
                                            translateAnimation.setInterpolator(new LinearInterpolator());
                                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    effect1View.setVisibility(View.GONE);
                                                    seaEffectView.setBackgroundResource(0);
                                                    effectImageView.setImageResource(0);
                                                }
                                            });
                                            effect1View.startAnimation(translateAnimation);

                                            // The fruit runs from one own width left of its layout
                                            // spot to 1.2 parent widths right over 2000 ms. Its
                                            // end is what finishes effect 101.
                                            TranslateAnimation translateAnimation2 =
                                                    new TranslateAnimation(
                                                            Animation.RELATIVE_TO_SELF,
                                                            -1.0f,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            1.2f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f);
                                            translateAnimation2.setDuration(2000);
                                            translateAnimation.setInterpolator(new LinearInterpolator());
                                            translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    fruitView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_1_0);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // The whole container is hidden here, after the sea
                                                    // drop has already ended.
                                                    enterEffectSeaView.setVisibility(View.GONE);
                                                    fruitView.setBackgroundResource(0);
                                                    // Clearing the flag first lets the next call get
                                                    // past the guard.
                                                    animating.set(false);
                                                    playNextEnterEffect();
                                                }
                                            });
                                            fruitView.startAnimation(translateAnimation2);
                                        }
                                    }, 1000);
                                }
                            });
                            // The view is made visible only now, after effect0 has crossed.
                            effect1View.setVisibility(View.VISIBLE);
                            effect1View.startAnimation(translateAnimation2);

                        }
                    });
                    // The background was cleared at setup and is restored just before the slide.
                    effect0View.setBackgroundResource(R.drawable.ic_live_enter_effect_101_0);
                    effect0View.startAnimation(translateAnimation2);
                }
            });
            enterEffectSeaView.setVisibility(View.VISIBLE);
            seaView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_sea);
            seaView.startAnimation(translateAnimation);
        } else if (liveMessage.enterEffect == 200) {
            // The stub is inflated once and cached, for the same reason as the sea stub.
            if (enterEffectFruitView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.v_enter_effect_200);
                enterEffectFruitView = viewStub.inflate();
                enterEffectFruitView.setVisibility(View.GONE);
            }
            final View effectView = enterEffectFruitView.findViewById(R.id.v_effect);
            SimpleDraweeView headView = (SimpleDraweeView) enterEffectFruitView.findViewById(R.id.iv_head);
            ImageLoader.loadAvatar(headView, liveMessage.head);
            TextView nameText = (TextView) enterEffectFruitView.findViewById(R.id.tv_name);
            nameText.setText(liveMessage.name);
            final ImageView effectImageView = (ImageView) enterEffectFruitView.findViewById(R.id.iv_effect);
            // Images left from an earlier run are cleared before this one starts.
            effectImageView.setImageResource(0);
            final ImageView effectImageView2 = (ImageView) enterEffectFruitView.findViewById(R.id.iv_effect_2);
            effectImageView2.setImageResource(0);
            // Effect 200: the view enters from the right over 3000 ms and holds for 2000 ms. It
            // then leaves left over 2000 ms, ending at 7000 ms.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(3000);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    effectImageView.setImageResource(R.drawable.anim_live_enter_effect_200_1);
                    AnimationDrawable animationDrawable = (AnimationDrawable) effectImageView.getDrawable();
                    animationDrawable.start();
                    final int[] frameArr = {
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
                            0
                    };
                    // One frame every 100 ms, starting 3 s in; the trailing 0 clears the image
                    for (int i = 0; i < frameArr.length; i ++) {
                        // For example, j = 17 posts at 4700 ms. The frame sequence ends before the
                        // exit starts at 5000 ms.
                        final int j = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                effectImageView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), frameArr[j], null));
                            }
                        }, (int) (3000 + 100 * j));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(2000);
                    translateAnimation.setInterpolator(new AccelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    // The pause lets the frame sequence finish, since it runs until 4700 ms after
                    // the entry began.
                    translateAnimation.setStartOffset(2000);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffectFruitView.setVisibility(View.GONE);
                            effectImageView.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    effectView.startAnimation(translateAnimation);
                }
            });
            enterEffectFruitView.setVisibility(View.VISIBLE);
            effectView.startAnimation(translateAnimation);
        }else if (liveMessage.enterEffect >= 1001 && liveMessage.enterEffect <= 1007) {
            ImageLoader.loadAvatar(enterEffect1001Head, liveMessage.head);
            int pos = liveMessage.enterEffect % 1000 - 1;
            // The label is built from the character name at pos, the user name and the fixed text
            // 来了.
            enterEffect1001NameText.setText(highlightSegment(characterNames[pos], liveMessage.name, "来了"));
            float y = 0f;
            // Indexes 1, 4 and 5, which are effects 1002, 1005 and 1006, enter from 1.25 of the
            // view's heights higher.
            if (pos == 1 || pos == 4 || pos == 5) {
                y = -1.25f;
            }
            // The view enters over 3000 ms, holds for 1500 ms, then leaves left over 2500 ms. That
            // is 7000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            y,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(3000);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // This reads the drawable set from enterEffectFrameIds just before the
                    // animation starts.
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect1001Image.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(2500);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setFillAfter(false);
                    translateAnimation.setStartOffset(1500);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect1001View.setVisibility(View.GONE);
                            AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect1001Image.getDrawable();
                            animationDrawable.stop();
                            enterEffect1001Image.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    enterEffect1001View.startAnimation(translateAnimation);
                }
            });
            // This must run before startAnimation, because the start callback casts this drawable.
            enterEffect1001Image.setImageResource(enterEffectFrameIds[pos]);
            enterEffect1001View.setVisibility(View.VISIBLE);
            enterEffect1001View.startAnimation(translateAnimation);
        } else if (liveMessage.skinEffect == 1) {
            // The stub is inflated once and cached, for the same reason as the other stubs.
            if (enterEffectHouseView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.v_enter_effect_skin_4);
                enterEffectHouseView = viewStub.inflate();
                enterEffectHouseView.setVisibility(View.GONE);
            }
            // The order of this list matches houseArr, so the house at index i gets drawable i and
            // start offset i × 600.
            final List<View> houseViewList = new ArrayList<>();
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_1));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_2));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_3));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_4));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_5));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_6));
            // Every drawable is cleared at setup, so nothing shows until its own step.
            for (View houseView : houseViewList) {
                houseView.setBackgroundResource(0);
            }
            final View roadView = enterEffectHouseView.findViewById(R.id.v_road);
            roadView.setBackgroundResource(0);
            final ImageView fruitView = (ImageView) enterEffectHouseView.findViewById(R.id.iv_fruit);
            fruitView.setImageResource(0);
            final View bananaView = enterEffectHouseView.findViewById(R.id.v_banana);
            bananaView.setBackgroundResource(0);
            final ImageView heroImageView = (ImageView) enterEffectHouseView.findViewById(R.id.iv_hero);
            heroImageView.setVisibility(View.GONE);
            // Effect skin 1: the road fades in over 500 ms. The fruit crosses for 8000 ms, and the
            // hero walks in from 4000 to 8000 ms. Three 85 ms steps, a 1000 ms run-off and a 500
            // ms fade follow. That is 10255 ms in all.
            AlphaAnimation alphaAnimation =
                    new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    roadView.setBackgroundResource(R.drawable.ic_live_skin_4_hour_road);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    int[] houseArr = {
                            R.drawable.ic_live_skin_4_house_1,
                            R.drawable.ic_live_skin_4_house_2,
                            R.drawable.ic_live_skin_4_house_3,
                            R.drawable.ic_live_skin_4_house_4,
                            R.drawable.ic_live_skin_4_house_5,
                            R.drawable.ic_live_skin_4_house_6
                    };

                    // Houses pop up one after another
                    for (int i = 0; i < houseArr.length; i ++) {
                        // The houses grow upward from the bottom edge, scaling Y from 0 to 1 with
                        // a bounce.
                        ScaleAnimation scaleAnimation =
                                new ScaleAnimation(
                                        1.0f,
                                        1.0f,
                                        0.0f,
                                        1.0f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.0f,
                                        Animation.RELATIVE_TO_SELF,
                                        1.0f);
                        scaleAnimation.setDuration(600);
                        scaleAnimation.setInterpolator(new BounceInterpolator());
                        // House 1 starts at 0 ms and house 6 at 3000 ms, so the last house
                        // finishes at 3600 ms.
                        scaleAnimation.setStartOffset(i *600);
                        houseViewList.get(i).setBackgroundResource(houseArr[i]);
                        houseViewList.get(i).startAnimation(scaleAnimation);
                    }

                    // The distance is the view's width plus the screen width. This takes the fruit
                    // fully off the left edge from any starting x within the screen.
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.ABSOLUTE,
                                    -fruitView.getWidth() - LayoutUtil.screenWidth,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(8000);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            fruitView.setImageResource(R.drawable.anim_live_skin_4_fruit);
                            AnimationDrawable animationDrawable = (AnimationDrawable) fruitView.getDrawable();
                            animationDrawable.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fruitView.setImageResource(0);
                        }
                    });
                    fruitView.startAnimation(translateAnimation);

                    // The banana appears 5300 ms after the road and is cleared when the hero
                    // reaches its last step.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bananaView.setBackgroundResource(R.drawable.ic_live_skin_4_fruit_banana);
                        }
                    }, 5300);

                    TranslateAnimation translateAnimation2 =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT,
                                    1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation2.setDuration(4000);
                    // The hero waits 4000 ms and then runs for 4000 ms, so it ends together with
                    // the fruit at 8000 ms.
                    translateAnimation2.setStartOffset(4000);
                    translateAnimation2.setInterpolator(new LinearInterpolator());
                    translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                            // The hero starts at 88 dp. The steps below take it to 84, 80, 76 and
                            // 72 dp, 4 dp every 85 ms.
                            heroLayoutParams.leftMargin = LayoutUtil.dp2px(88);
                            heroImageView.setImageResource(R.drawable.anim_live_skin_4_hero);
                            AnimationDrawable animationDrawable = (AnimationDrawable) heroImageView.getDrawable();
                            animationDrawable.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Step the hero left frame by frame before it runs off
                            RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                            heroLayoutParams.leftMargin = LayoutUtil.dp2px(84);
                            heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_8);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                                    heroLayoutParams.leftMargin = LayoutUtil.dp2px(80);
                                    heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_9);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                                            heroLayoutParams.leftMargin = LayoutUtil.dp2px(76);
                                            heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_10);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                                                    heroLayoutParams.leftMargin = LayoutUtil.dp2px(72);
                                                    heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_11);
                                                    bananaView.setBackgroundResource(0);
                                                    TranslateAnimation translateAnimation =
                                                            new TranslateAnimation(
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0.0f,
                                                                    Animation.ABSOLUTE,
                                                                    -heroImageView.getWidth() - LayoutUtil.dp2px(72),
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0.0f,
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0.0f);
                                                    translateAnimation.setDuration(1000);
                                                    translateAnimation.setInterpolator(new LinearInterpolator());
                                                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            heroImageView.setImageResource(0);
                                                            AlphaAnimation alphaAnimation =
                                                                    new AlphaAnimation(1.0f, 0.0f);
                                                            alphaAnimation.setDuration(500);
                                                            alphaAnimation.setInterpolator(new LinearInterpolator());
                                                            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {
                                                                    // The container is hidden and its backgrounds
                                                                    // cleared so the next run starts blank.
                                                                    enterEffectHouseView.setVisibility(View.GONE);
                                                                    for (View houseView : houseViewList) {
                                                                        houseView.setBackgroundResource(0);
                                                                    }
                                                                    roadView.setBackgroundResource(0);
                                                                    // Clearing the flag first lets the next call get
                                                                    // past the guard.
                                                                    animating.set(false);
                                                                    playNextEnterEffect();
                                                                }
                                                            });
                                                            enterEffectHouseView.startAnimation(alphaAnimation);
                                                        }
                                                    });
                                                    heroImageView.startAnimation(translateAnimation);
                                                }
                                            }, 85);
                                        }
                                    }, 85);
                                }
                            }, 85);
                        }
                    });
                    // The hero is shown only when its delayed run is scheduled.
                    heroImageView.setVisibility(View.VISIBLE);
                    heroImageView.startAnimation(translateAnimation2);
                }
            });
            // The container is shown before the road fade that drives the rest of the chain.
            enterEffectHouseView.setVisibility(View.VISIBLE);
            roadView.startAnimation(alphaAnimation);
        } else {
            playNextEnterEffect();
        }
    }
}

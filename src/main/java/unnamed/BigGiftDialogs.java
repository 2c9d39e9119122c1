/*
 * Plays a full-screen animated effect for a gift message and reports back when the effect ends.
 * showGift picks a routine by msg.order. Each routine builds a Dialog through createBaseDialog,
 * hides its animated views, registers a cancel listener and a show listener, then calls show().
 * The show listener starts a chain of view animations, and their end callbacks or runnables posted
 * through postDelayedSafely start each next step until a final step calls dialog.cancel(). The
 * cancel listener then clears the images and calls listener.onDialogResult(dialog, true). All
 * routines share the activity field, which release() clears so that later delayed posts are
 * dropped.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyApplication;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

/**
 * Holds one activity reference plus one routine per gift. Only the constructor, showGift and
 * release are non-private, and all three are protected, so the class is driven from its own
 * package or from subclasses.
 */
public class BigGiftDialogs {

    // region 帧动画数组
    private static final int[] frames45 = {
            R.drawable.ic_live_big_gift_45_0,
            R.drawable.ic_live_big_gift_45_1,
            R.drawable.ic_live_big_gift_45_2,
            R.drawable.ic_live_big_gift_45_3,
            R.drawable.ic_live_big_gift_45_4,
            R.drawable.ic_live_big_gift_45_5,
            R.drawable.ic_live_big_gift_45_6,
            R.drawable.ic_live_big_gift_45_7,
            R.drawable.ic_live_big_gift_45_8,
            R.drawable.ic_live_big_gift_45_9,
            R.drawable.ic_live_big_gift_45_10,
            R.drawable.ic_live_big_gift_45_11,
            R.drawable.ic_live_big_gift_45_12,
            R.drawable.ic_live_big_gift_45_13,
            R.drawable.ic_live_big_gift_45_14,
    };

    /**
     * Frame ids for order 178. showGift178 passes them to animateFramesWithEnd on the effect view
     * at the start of its show listener, 300 ms before the background and horse begin to fade in.
     */
    private static final int[] frames178 = {};

    /**
     * Frames for showGift31. Its exit step is posted frames31.length * 100 ms after frame playback
     * starts, so the entry count sets how long the gift rests before flying off. For example, 20
     * entries would give a 2000 ms pause.
     */
    private static final int[] frames31 = {};

    /**
     * Frame ids for order 57, played at 100 ms per frame on the non-match layout. The gift image
     * is resized from 720 by 645, and the fade-out is posted frames57.length * 100 ms after
     * playback starts.
     */
    private static final int[] frames57 = {};

    /**
     * Frame ids for order 61, used exactly like frames57: 100 ms per frame, the non-match layout
     * and a 720 by 645 gift size. The entry count alone decides when the user card fades and the
     * dialog closes.
     */
    private static final int[] frames61 = {};
    // endregion

    private MyActivity activity;

    /**
     * activity
     */
    protected BigGiftDialogs(MyActivity activity) {
        // The activity is both the Dialog context and the owner of the handler that every delayed
        // step is posted to. It stays set until release() clears it.
        this.activity = activity;
    }

    /**
     * 创建并初始化一个基本的Dialog
     * @param layoutId 布局id
     * @return Dialog
     */
    private Dialog createBaseDialog(int layoutId, LiveMessage msg) {
        //判断上下文
        if (activity == null) {
            // Returns null once release() has cleared the activity, because a Dialog can't be
            // built without a context.
            return null;
        }

        //获取自定义主题dialog
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);

        //设置布局
        Window window = dialog.getWindow();
        // The layout goes onto the window before anything else. Every findViewById call on this
        // dialog, both here and in the routines that call this method, needs this content to be
        // present.
        window.setContentView(layoutId);
        // Stretching the window to MATCH_PARENT in both directions makes the dialog cover the
        // whole screen. The translations measured relative to the parent then span the screen
        // instead of a default dialog box.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip this flag and
            // the dialog stays below the status bar there.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //设置背景
        window.setWindowAnimations(0);
        // With no window enter or exit animation and a dim amount of 0, all motion and darkening
        // come from the views' own animations. The setCancelable(false) that follows stops back
        // presses and outside touches from cancelling. The dialog therefore ends only through the
        // dialog.cancel() call at the end of each routine's chain.
        window.setDimAmount(0);

        //取消返回事件
        dialog.setCancelable(false);

        //初始化小名片
        if (msg != null) {
            //头像
            ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_head), msg.lastWord);

            //名字2
            TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
            //赠送2
            TextView tvGive = (TextView) dialog.findViewById(R.id.tv_give);
            //用户2
            View vUser2 = dialog.findViewById(R.id.v_user_2);

            //礼物
            TextView tvGift = (TextView) dialog.findViewById(R.id.tv_gift);
            //数量
            TextView tvCount = (TextView) dialog.findViewById(R.id.tv_count);

            // Any room mode other than 1 hides the name, give text and second-user row, and builds
            // the gift line from the message alone. In mode 1 both users are shown, and the count
            // row is always hidden at the end of the block.
            if (LiveRoomManager.getInstance().mode != 1) {
                //名字2
                tvName.setVisibility(View.GONE);
                //赠送2
                tvGive.setVisibility(View.GONE);
                //用户2
                vUser2.setVisibility(View.GONE);
                //礼物
                if (msg.fansLevel > 1) {
                    // A fansLevel above 1 puts that level into the gift text between the nickname
                    // and the avatar. In this case the count comes from msg.exp rather than
                    // msg.giftCount.
                    tvGift.setText(msg.nickname + "" + msg.fansLevel + "" + msg.avatar);
                    if (msg.exp > 0) {
                        // Worked example: fansLevel 3 with exp 5 sets the count text to 5 and
                        // shows it. With exp 0 the if fails, and control drops to the line below
                        // the branches that hides the count.
                        tvCount.setText("" + msg.exp);
                        tvCount.setVisibility(View.VISIBLE);
                        // Returning here skips the tvCount GONE at the end of the block, which is
                        // the only thing that keeps the count visible. A step added after this
                        // whole if would not run on this path.
                        return dialog;
                    }
                } else {
                    // At fansLevel 1 or below, the level is left out of the gift text and the
                    // count is taken from msg.giftCount.
                    tvGift.setText(msg.nickname + "" + msg.avatar);
                    if (msg.giftCount > 0) {
                        tvCount.setText("" + msg.giftCount);
                        tvCount.setVisibility(View.VISIBLE);
                        // Same early return as above. Only a positive giftCount keeps the count
                        // visible; a zero or negative value falls through and hides it.
                        return dialog;
                    }
                }
            } else {
                //名字2
                tvName.setText(msg.nickname);
                // In mode 1 the message nickname goes in tvName, while the second-user row is
                // filled from sendHead and sendName, so both parties to the gift are shown.
                tvName.setVisibility(View.VISIBLE);
                //赠送2
                tvGive.setText("");
                tvGive.setVisibility(View.VISIBLE);
                //用户2
                ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_head_2), msg.sendHead);
                ((TextView) dialog.findViewById(R.id.tv_name_2)).setText(msg.sendName);
                // The second-user row becomes visible only in this branch. This branch never
                // reaches the early returns, so the count is always hidden just below.
                vUser2.setVisibility(View.VISIBLE);
                //礼物
                tvGift.setText(msg.fansLevel + "" + msg.avatar);
            }
            //隐藏数量
            tvCount.setVisibility(View.GONE);
        }

        //返回
        return dialog;
    }

    //region 标准模板

    /**
     * 播放帧动画
     *
     * @param frames        帧动画数组
     * @param frameDuration 帧动画间隔
     */
    private Dialog showFrameAnimDialog(LiveMessage msg, final OnDialogResultListener listener, final int[] frames, final int frameDuration, int width, int height, boolean isMatch) {
        //判断上下文
        if (activity == null) {
            // Checks the context before building. Callers get null back once the activity has been
            // released.
            return null;
        }

        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(isMatch ? R.layout.dialog_live_big_gift_fram_anim_match : R.layout.dialog_live_big_gift_fram_anim, msg);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        // The background starts hidden and is shown only inside the show listener, where it fades
        // in over 200 ms. This keeps it from appearing at full strength before the window is up.
        bgView.setVisibility(View.GONE);

        //礼物图标
        final ImageView giftView = (ImageView) dialog.findViewById(R.id.iv_gift);
        // The resize runs only when both width and height are positive. Case 45 passes 0 and 0 and
        // keeps the size its layout declares, while cases 57 and 61 pass 720 by 645 to
        // ScreenInfo.scaleLayoutByWidth.
        if (width > 0 && height > 0) {
            ScreenInfo.scaleLayoutByWidth(giftView.getLayoutParams(), width, height);
        }

        //用户
        final View userView = dialog.findViewById(R.id.v_user);
        // The user card stays hidden until the background fade ends, then appears at the moment
        // frame playback starts.
        userView.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // The dialog.cancel() at the end of the chain arrives here. The gift image is cleared
            // first, then the caller is told the dialog finished, with true as the second
            // argument.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearImageView(giftView);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //显示事件
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // This 200 ms fade is the first step. Its end callback starts everything else, so
                // frame playback begins about 200 ms after show.
                alphaAnimation.setDuration(200);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // Runs when the background is fully faded in. It shows the user card, starts
                    // the frames on giftView and schedules the fade-out for the moment the frames
                    // should be done.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //显示用户
                        userView.setVisibility(View.VISIBLE);
                        //执行帧动画
                        ViewFrameAnimator.animateFrames(giftView, frames, frameDuration, 0);
                        //监听结束
                        postDelayedSafely(frames.length * frameDuration, new Runnable() {
                            // Runs frames.length * frameDuration ms after playback starts. For
                            // case 45 that is 15 frames at 150 ms, or 2250 ms, so the dialog lasts
                            // about 200 + 2250 + 500 = 2950 ms from show to cancel.
                            @Override
                            public void run() {
                                //背景透明度2
                                AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
                                alphaAnimation2.setDuration(500);
                                // Fill-after keeps the user card transparent once its fade is
                                // over, so it doesn't pop back to full opacity in the moment
                                // before cancel runs.
                                alphaAnimation2.setFillAfter(true);
                                alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //取消弹框
                                        dialog.cancel();
                                    }
                                });
                                // Only the user card fades. The background and the gift keep their
                                // state until this fade ends and the dialog is cancelled.
                                userView.startAnimation(alphaAnimation2);
                            }
                        });
                    }
                });
                //播放动画
                bgView.setVisibility(View.VISIBLE);
                // The background is made visible before its animation starts. A GONE view is not
                // drawn, so its fade would not advance and the end callback driving the rest of
                // the dialog would never fire.
                bgView.startAnimation(alphaAnimation);
            }
        });

        //显示弹框
        dialog.show();

        //返回
        return dialog;
    }
    //endregion

    //region 礼物1

    /**
     * 枪口射击动画，逐次切换屏幕裂痕和弹壳
     *
     * @param playCount 当前射击次数
     */
    private void playCrackAnimation(final int playCount, final View viewGun, final View viewFire, final View viewShell, final View viewScreen) {
        //显示火光
        viewFire.setVisibility(View.VISIBLE);
        //位移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, ScreenInfo.dpToPx(8));
        // Each shot takes two 100 ms moves. This one pushes the gun 8 dp down with deceleration,
        // and the second move in the end callback brings it back; only after that does the next
        // shot begin.
        translateAnimation.setDuration(100);
        // Fill-after holds the gun at the 8 dp offset between the end of this move and the start
        // of the return, so the gun doesn't jump back up for a frame.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // At the bottom of the recoil the muzzle flash is hidden, and the crack and shell
            // images are picked from playCount before the gun rises again.
            @Override
            public void onAnimationEnd(Animation animation) {
                //隐藏火光
                viewFire.setVisibility(View.GONE);

                //切换屏幕效果
                switch (playCount) {
                    // Cracks change only on odd counts. Count 1 reveals the screen view with
                    // crack_2, then counts 3, 5, 7, 9 and 11 step through crack_3 to crack_7. Even
                    // counts and count 13 leave the last crack in place.
                    case 1: {
                        //显示屏幕
                        viewScreen.setVisibility(View.VISIBLE);
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewScreen, R.drawable.ic_live_big_gift_96_crack_2);
                    }
                    break;

                    case 3: {
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewScreen, R.drawable.ic_live_big_gift_96_crack_3);
                    }
                    break;

                    case 5: {
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewScreen, R.drawable.ic_live_big_gift_96_crack_4);
                    }
                    break;

                    case 7: {
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewScreen, R.drawable.ic_live_big_gift_96_crack_5);
                    }
                    break;

                    case 9: {
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewScreen, R.drawable.ic_live_big_gift_96_crack_6);
                    }
                    break;

                    case 11: {
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewScreen, R.drawable.ic_live_big_gift_96_crack_7);
                    }
                    break;
                }

                //切换外壳效果
                switch (playCount % 3) {
                    // Shells follow playCount % 3. A remainder of 1 sets shell_1, 2 sets shell_3
                    // and 0 sets shell_5, so counts 1 to 3 use those three images and count 4
                    // starts over with shell_1.
                    case 0: {
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewShell, R.drawable.ic_live_big_gift_96_shell_5);
                    }
                    break;

                    // Remainder 1 is the first shot of each group of three and the only branch
                    // that makes the shell view visible. It first applies at count 1, the first
                    // shot.
                    case 1: {
                        //显示外壳
                        viewShell.setVisibility(View.VISIBLE);
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewShell, R.drawable.ic_live_big_gift_96_shell_1);
                    }
                    break;

                    case 2: {
                        //切换背景
                        ImageUtils.setViewBackgroundResource(viewShell, R.drawable.ic_live_big_gift_96_shell_3);
                    }
                    break;
                }

                //向前移动的动画
                TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, ScreenInfo.dpToPx(8), 0);
                // The return move starts from the same 8 dp offset the first move ended at and
                // also takes 100 ms, so one complete shot lasts 200 ms.
                translateAnimation2.setDuration(100);
                translateAnimation2.setFillAfter(true);
                translateAnimation2.setInterpolator(new LinearInterpolator());
                translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // When the gun is back up, counts below 13 swap in the second shell image of
                    // the pair and recurse with count + 1. Count 13 instead clears the shell and
                    // plays 16 screen frames at 100 ms. Those 1600 ms plus 13 shots of 200 ms each
                    // make the 4200 ms that showGift96 waits before moving the gun away.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //切换到下一张
                        if (playCount < 13) {
                            //隐藏外壳
                            switch (playCount % 3) {
                                // Each remainder has a pair of images, the first shown at the
                                // bottom of the recoil and the second here: 0 uses shell_5 then
                                // shell_6, 1 uses shell_1 then shell_2, and 2 uses shell_3 then
                                // shell_4.
                                case 0: {
                                    //切换背景
                                    ImageUtils.setViewBackgroundResource(viewShell, R.drawable.ic_live_big_gift_96_shell_6);
                                }
                                break;

                                case 1: {
                                    //切换背景
                                    ImageUtils.setViewBackgroundResource(viewShell, R.drawable.ic_live_big_gift_96_shell_2);
                                }
                                break;

                                case 2: {
                                    //切换背景
                                    ImageUtils.setViewBackgroundResource(viewShell, R.drawable.ic_live_big_gift_96_shell_4);
                                }
                                break;
                            }

                            // The method recurses through animation callbacks instead of looping,
                            // so each shot starts only after the previous return move has ended.
                            // Counts 1 through 13 give 13 serial shots, 2600 ms in total.
                            playCrackAnimation(playCount + 1, viewGun, viewFire, viewShell, viewScreen);
                            // This return keeps the code below, which clears the shell and starts
                            // the screen frames, for the final shot only.
                            return;
                        }

                        //隐藏外壳
                        ImageUtils.clearBackground(viewShell);
                        //执行屏幕帧动画
                        ViewFrameAnimator.animateFrames(viewScreen, new int[]{
                                R.drawable.ic_live_big_gift_96_screen_1,
                                R.drawable.ic_live_big_gift_96_screen_2,
                                R.drawable.ic_live_big_gift_96_screen_3,
                                R.drawable.ic_live_big_gift_96_screen_4,
                                R.drawable.ic_live_big_gift_96_screen_5,
                                R.drawable.ic_live_big_gift_96_screen_6,
                                R.drawable.ic_live_big_gift_96_screen_7,
                                R.drawable.ic_live_big_gift_96_screen_8,
                                R.drawable.ic_live_big_gift_96_screen_9,
                                R.drawable.ic_live_big_gift_96_screen_10,
                                R.drawable.ic_live_big_gift_96_screen_12,
                                R.drawable.ic_live_big_gift_96_screen_13,
                                R.drawable.ic_live_big_gift_96_screen_14,
                                R.drawable.ic_live_big_gift_96_screen_15,
                                R.drawable.ic_live_big_gift_96_screen_16,
                                0,
                        }, 100, 0);
                    }
                });
                //播放动画
                viewGun.startAnimation(translateAnimation2);
            }
        });
        //播放动画
        viewGun.startAnimation(translateAnimation);
    }
    //endregion

    //posted 延迟执行Runnable
    private void postDelayedSafely(int delay, Runnable runnable) {
        // With no activity or no handler the runnable is dropped without running. Any later step
        // it would have started, including a dialog.cancel(), then never happens.
        if (activity == null || activity.handler == null) {
            return;
        }
        // postDelayed schedules the runnable on the activity handler's thread after delay
        // milliseconds. Any exception from the post is printed and swallowed, so the animation
        // callback that called this method carries on.
        try {
            activity.handler.postDelayed(runnable, delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**** 基本流程 *****************************************************************************************************************************************************/

    /**
     * 显示大礼物31动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift31(LiveMessage msg, final OnDialogResultListener listener) {
        //创建弹框
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_31, msg);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        // The background and the gift container start hidden and are shown in the show listener
        // just before their animations start, so nothing appears before the first frame.
        bgView.setVisibility(View.GONE);

        //礼物图标
        final ImageView giftView = (ImageView) dialog.findViewById(R.id.iv_gift);

        //礼物容器
        final View giftContainer = dialog.findViewById(R.id.v_gift);
        giftContainer.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Runs once, when the chain calls cancel. It clears giftView's image and then reports
            // completion to the caller.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearImageView(giftView);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // The 200 ms background fade runs alongside the container's entrance rather than
                // before it; no step waits on its end.
                alphaAnimation.setDuration(200);

                //播放动画
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                //动画设置
                AnimationSet animationSet = new AnimationSet(true);

                //缩放动画
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1, 0.75f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The scale pivots on the container's centre and grows it from 75% to full size
                // while it moves in.
                animationSet.addAnimation(scaleAnimation);

                //位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                // X starts one parent width to the left, off screen, and ends at the laid-out
                // position. Y starts one of the container's own heights above. Each coordinate can
                // use its own relative type, as this mix shows.
                animationSet.addAnimation(translateAnimation);

                //动画持续时间
                animationSet.setDuration(1000);
                //动画的插值器
                animationSet.setInterpolator(new DecelerateInterpolator());
                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                animationSet.setFillAfter(false);

                //监听
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    // The still first image is shown as the container starts moving. Frame
                    // playback replaces it only when the entrance ends.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //显示初始资源
                        ImageUtils.setImageResourceSafely(giftView, R.drawable.ic_live_big_gift_31_0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // After the 1000 ms entrance the gift plays frames31 at 100 ms each. The exit
                    // is posted for the moment those frames should be finished.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //执行帧动画
                        ViewFrameAnimator.animateFrames(giftView, frames31, 100, 0);
                        //监听动画结束
                        postDelayedSafely(frames31.length * 100, new Runnable() {
                            // The exit reverses the entrance. The container scales from 1 to 1.25
                            // about its centre and moves one parent width right and one own height
                            // down, accelerating over 1000 ms.
                            @Override
                            public void run() {
                                //动画设置
                                AnimationSet animationSet = new AnimationSet(true);

                                //缩放动画
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(scaleAnimation);

                                //位移动画
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                                animationSet.addAnimation(translateAnimation);

                                //动画持续时间
                                animationSet.setDuration(1000);
                                //动画的插值器
                                animationSet.setInterpolator(new AccelerateInterpolator());
                                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                                animationSet.setFillAfter(true);

                                //监听
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        //切换成动图
                                        ImageUtils.setAnimatedImageResource(giftView, R.drawable.anim_live_big_gift_31);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    // Fill-after holds the container at its off-screen end
                                    // position until this callback fires and cancels the dialog.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //取消弹框
                                        dialog.cancel();
                                    }
                                });

                                //播放动画
                                giftContainer.startAnimation(animationSet);
                            }
                        });
                    }
                });

                //容器显示
                giftContainer.setVisibility(View.VISIBLE);
                //容器动画
                giftContainer.startAnimation(animationSet);
            }
        });

        //显示弹框
        dialog.show();
        // The returned dialog is already showing. Its end is reported through the listener, not
        // through this return value.
        return dialog;
    }

    /**
     * 显示大礼物32动画
     *
     * @param msg      消息
     * @param listener 弹框监听器
     */
    private Dialog showGift32(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_32, msg);

        //------------------------------------------------------------------------------------------------------
        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //礼物图标
        final ImageView giftView = (ImageView) dialog.findViewById(R.id.iv_gift);

        //礼物背景
        final ImageView giftBgView = (ImageView) dialog.findViewById(R.id.iv_gift_bg);
        // The gift background starts GONE like the other effect views, so each view appears only
        // when its own step in the show listener runs.
        giftBgView.setVisibility(View.GONE);
        // Passes the image's layout params with a 720 by 231 size to ScreenInfo.scaleLayoutByWidth
        // before the dialog is shown, so the size is in place for the first layout.
        ScreenInfo.scaleLayoutByWidth(giftBgView.getLayoutParams(), 720, 231);

        //礼物容器
        final View giftContainer = dialog.findViewById(R.id.v_gift);
        giftContainer.setVisibility(View.GONE);

        //树
        final ImageView treeView = (ImageView) dialog.findViewById(R.id.iv_tree);
        treeView.setVisibility(View.GONE);

        //第一朵云
        final View cloud1View = dialog.findViewById(R.id.v_cloud_1);
        cloud1View.setVisibility(View.GONE);

        //第二朵云
        final View cloud2View = dialog.findViewById(R.id.v_cloud_2);
        cloud2View.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Clears the five views this routine animates, then reports completion.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViews(giftView, giftBgView, treeView, cloud1View, cloud2View);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });
        //------------------------------------------------------------------------------------------------------

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // onShow starts several tracks together: the gift container, the gift background,
                // the tree after 400 ms, and the two clouds. Only the gift background track ends
                // in dialog.cancel().
                alphaAnimation.setDuration(200);

                //播放动画
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                //动画设置
                AnimationSet animationSet = new AnimationSet(true);

                //缩放动画
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The container grows from half size while arriving from one parent width to the
                // left. Because the set is built with true, its 2400 ms duration and decelerate
                // interpolator apply to both parts.
                animationSet.addAnimation(scaleAnimation);

                //位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, -0.25f, Animation.RELATIVE_TO_SELF, 0);
                // Y starts a quarter of the container's own height above its place and settles at
                // its laid-out position.
                animationSet.addAnimation(translateAnimation);

                //动画持续时间
                animationSet.setDuration(2400);
                //动画的插值器
                animationSet.setInterpolator(new DecelerateInterpolator());
                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                animationSet.setFillAfter(false);

                //监听
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    // The cast requires the gift image in this layout to hold an
                    // AnimationDrawable; any other drawable throws a ClassCastException here. Its
                    // frames start as the entrance starts.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //帧动画
                        ((AnimationDrawable) giftView.getDrawable()).start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The container rests 2400 ms after arriving, then leaves. That is 2400 + 2400
                    // + 1000 = 5800 ms after show, before the gift background closes the dialog at
                    // 6000 ms.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //监听动画结束
                        postDelayedSafely(2400, new Runnable() {
                            @Override
                            public void run() {
                                //动画设置
                                AnimationSet animationSet = new AnimationSet(true);

                                //缩放动画
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(scaleAnimation);

                                //位移动画
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.25f);
                                // On exit the container moves one parent width right and a quarter
                                // of its height down while scaling to 1.25, with acceleration.
                                animationSet.addAnimation(translateAnimation);

                                //动画持续时间
                                animationSet.setDuration(1000);
                                //动画的插值器
                                animationSet.setInterpolator(new AccelerateInterpolator());
                                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                                animationSet.setFillAfter(true);

                                //监听
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    // The container is hidden here rather than the dialog
                                    // cancelled, so closing is left to the gift background track.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //隐藏容器
                                        giftContainer.setVisibility(View.GONE);
                                    }
                                });

                                //播放动画
                                giftContainer.startAnimation(animationSet);
                            }
                        });
                    }
                });

                //容器显示
                giftContainer.setVisibility(View.VISIBLE);
                //容器动画
                giftContainer.startAnimation(animationSet);

                //------------------------------------------------------------------------------------------------------
                //动画设置2
                AnimationSet animationSet2 = new AnimationSet(true);

                //背景透明度
                AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                // The gift background fades in while rising from one of its own heights below,
                // over 500 ms at a constant rate.
                animationSet2.addAnimation(alphaAnimation2);

                //位移动画
                TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                animationSet2.addAnimation(translateAnimation2);

                //动画持续时间
                animationSet2.setDuration(500);
                //动画的插值器
                animationSet2.setInterpolator(new LinearInterpolator());
                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                animationSet2.setFillAfter(false);

                //监听
                animationSet2.setAnimationListener(new Animation.AnimationListener() {
                    // The background image's drawable has the same AnimationDrawable requirement
                    // as the gift image; it starts as the background begins to rise.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //帧动画
                        ((AnimationDrawable) giftBgView.getDrawable()).start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The background holds 5000 ms after landing, then fades out while sliding one
                    // own height down over 500 ms. That gives 500 + 5000 + 500 = 6000 ms from
                    // show, the longest track, which is why its end cancels the dialog.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //监听动画结束
                        postDelayedSafely(5000, new Runnable() {
                            @Override
                            public void run() {
                                //动画设置组合3
                                AnimationSet animationSet = new AnimationSet(true);

                                //背景透明度
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                animationSet.addAnimation(alphaAnimation);

                                //位移动画
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                                animationSet.addAnimation(translateAnimation);

                                //动画持续时间
                                animationSet.setDuration(500);
                                //动画的插值器
                                animationSet.setInterpolator(new AccelerateInterpolator());
                                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                                animationSet.setFillAfter(true);

                                //监听
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    // This is the only cancel in the routine. The tree finishes at
                                    // 5300 ms and the clouds at 5800 ms, both before it.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //取消弹框
                                        dialog.cancel();
                                    }
                                });

                                //播放动画
                                giftBgView.startAnimation(animationSet);
                            }
                        });
                    }
                });

                //显示
                giftBgView.setVisibility(View.VISIBLE);
                //动画
                giftBgView.startAnimation(animationSet2);

                //标题
                postDelayedSafely(400, new Runnable() {
                    @Override
                    public void run() {
                        // The tree waits 400 ms, then fades in over 400 ms while its
                        // AnimationDrawable starts. It stays 4000 ms and fades out over 500 ms,
                        // ending 5300 ms after show.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(400);
                        alphaAnimation.setInterpolator(new LinearInterpolator());
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                //帧动画
                                ((AnimationDrawable) treeView.getDrawable()).start();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //监听动画结束
                                postDelayedSafely(4000, new Runnable() {
                                    @Override
                                    public void run() {
                                        //动画设置
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                        alphaAnimation.setDuration(500);
                                        alphaAnimation.setInterpolator(new LinearInterpolator());
                                        // Fill-after keeps the tree transparent after the fade,
                                        // because its visibility is never set back to GONE.
                                        alphaAnimation.setFillAfter(true);
                                        //播放动画
                                        treeView.startAnimation(alphaAnimation);
                                    }
                                });
                            }
                        });
                        //显示文字
                        treeView.setVisibility(View.VISIBLE);
                        //播放动画
                        treeView.startAnimation(alphaAnimation);
                    }
                });

                //云动画 -----------------------------------------------------------------------
                //动画设置组合2
                AnimationSet animationSet4 = new AnimationSet(false);

                //透明动画
                AlphaAnimation alphaAnimation4 = new AlphaAnimation(0, 1);
                // In a set built with false, the children keep their own durations and
                // interpolators. The fade takes 1000 ms while the drift takes 2900 ms, so the
                // set's end callback fires after 2900 ms.
                alphaAnimation4.setFillAfter(false);
                alphaAnimation4.setInterpolator(new LinearInterpolator());
                alphaAnimation4.setDuration(1000);
                animationSet4.addAnimation(alphaAnimation4);

                //位移动画
                TranslateAnimation translateAnimation4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                // The cloud drifts right by half its own width, with no vertical motion.
                translateAnimation4.setDuration(2900);
                translateAnimation4.setInterpolator(new LinearInterpolator());
                translateAnimation4.setFillAfter(true);
                animationSet4.addAnimation(translateAnimation4);

                //监听
                animationSet4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The second half of the cloud's path brings it back from half a width to its
                    // place over 2900 ms. Its fade-out is delayed 1900 ms and lasts 1000 ms, so it
                    // reaches zero exactly as the drift ends, 5800 ms after show.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //动画设置组合
                        AnimationSet animationSet3 = new AnimationSet(false);

                        //透明动画
                        AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0);
                        alphaAnimation3.setDuration(1000);
                        alphaAnimation3.setInterpolator(new LinearInterpolator());
                        alphaAnimation3.setFillAfter(true);
                        alphaAnimation3.setStartOffset(1900);
                        animationSet3.addAnimation(alphaAnimation3);

                        //位移动画
                        TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                        translateAnimation3.setDuration(2900);
                        translateAnimation3.setInterpolator(new LinearInterpolator());
                        translateAnimation3.setFillAfter(true);
                        animationSet3.addAnimation(translateAnimation3);

                        //监听动画结束
                        animationSet3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE after the second half, so the cloud is not drawn while the
                                // dialog waits for its 6000 ms cancel.
                                cloud1View.setVisibility(View.GONE);
                            }
                        });

                        //播放动画
                        cloud1View.startAnimation(animationSet3);
                    }
                });

                //播放动画
                cloud1View.setVisibility(View.VISIBLE);
                cloud1View.startAnimation(animationSet4);

                //云动画2 --------------------------------------------------------------------------
                //动画设置组合2
                AnimationSet animationSet6 = new AnimationSet(false);

                //透明动画
                AlphaAnimation alphaAnimation6 = new AlphaAnimation(0, 1);
                alphaAnimation6.setFillAfter(false);
                alphaAnimation6.setInterpolator(new LinearInterpolator());
                alphaAnimation6.setDuration(1000);
                animationSet6.addAnimation(alphaAnimation6);

                //位移动画
                TranslateAnimation translateAnimation6 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                // The second cloud mirrors the first: it drifts left by half its width and back,
                // with the same 1000 ms fade-in and a fade-out delayed by 1900 ms.
                translateAnimation6.setDuration(2900);
                translateAnimation6.setInterpolator(new LinearInterpolator());
                translateAnimation6.setFillAfter(true);
                animationSet6.addAnimation(translateAnimation6);

                //监听
                animationSet6.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //动画设置组合
                        AnimationSet animationSet5 = new AnimationSet(false);

                        //透明动画
                        AlphaAnimation alphaAnimation5 = new AlphaAnimation(1, 0);
                        alphaAnimation5.setDuration(1000);
                        alphaAnimation5.setInterpolator(new LinearInterpolator());
                        alphaAnimation5.setFillAfter(true);
                        alphaAnimation5.setStartOffset(1900);
                        animationSet5.addAnimation(alphaAnimation5);

                        //位移动画
                        TranslateAnimation translateAnimation5 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                        translateAnimation5.setDuration(2900);
                        translateAnimation5.setInterpolator(new LinearInterpolator());
                        translateAnimation5.setFillAfter(true);
                        animationSet5.addAnimation(translateAnimation5);

                        //监听动画结束
                        animationSet5.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                cloud2View.setVisibility(View.GONE);
                            }
                        });

                        //播放动画
                        cloud2View.startAnimation(animationSet5);
                    }
                });

                //播放动画
                cloud2View.setVisibility(View.VISIBLE);
                cloud2View.startAnimation(animationSet6);
                //------------------------------------------------------------------------------------------------------
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }

    /**
     * 显示大礼物33动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift33(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_33, msg);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //礼物图标
        final ImageView giftView = (ImageView) dialog.findViewById(R.id.iv_gift);

        //礼物容器
        final View giftContainer = dialog.findViewById(R.id.v_gift);
        giftContainer.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearImageView(giftView);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // The background fades in over 200 ms while the container rises; both start in the
                // same onShow call.
                alphaAnimation.setDuration(200);

                //播放动画
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                //位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);

                //动画持续时间
                translateAnimation.setDuration(1000);
                //动画的插值器
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                translateAnimation.setFillAfter(false);

                //监听
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    // The animated image is swapped in as the container begins rising from one
                    // parent height below the screen, so it is already playing when it lands.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //切换成动图
                        ImageUtils.setAnimatedImageResource(giftView, R.drawable.anim_live_big_gift_33);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The gift holds 5000 ms after its 1000 ms rise, then the container flies up
                    // one parent height over 1000 ms. That puts about 7000 ms between show and
                    // cancel.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //监听动画结束
                        postDelayedSafely(5000, new Runnable() {
                            @Override
                            public void run() {
                                //动画设置
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);

                                //动画持续时间
                                translateAnimation.setDuration(1000);
                                //动画的插值器
                                translateAnimation.setInterpolator(new AccelerateInterpolator());
                                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                                translateAnimation.setFillAfter(false);

                                //监听
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    // The dialog is cancelled as soon as the container has left
                                    // through the top edge.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //取消弹框
                                        dialog.cancel();
                                    }
                                });

                                //播放动画
                                giftContainer.startAnimation(translateAnimation);
                            }
                        });
                    }
                });

                //容器显示
                giftContainer.setVisibility(View.VISIBLE);
                //容器动画
                giftContainer.startAnimation(translateAnimation);
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }
    //endregion

    //region 大礼物

    /**
     * 显示大礼物40动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift40(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_40, msg);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //礼物图标
        final ImageView giftView = (ImageView) dialog.findViewById(R.id.iv_gift);

        //礼物容器
        final View giftContainer = dialog.findViewById(R.id.v_gift);
        giftContainer.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearImageView(giftView);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // The entrance matches showGift31: from one parent width left and one own height
                // up, scaling from 0.75 to 1 over 1000 ms with deceleration.
                alphaAnimation.setDuration(200);

                //播放动画
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                //动画设置
                AnimationSet animationSet = new AnimationSet(true);

                //缩放动画
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.75f, 1, 0.75f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);

                //位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                animationSet.addAnimation(translateAnimation);

                //动画持续时间
                animationSet.setDuration(1000);
                //动画的插值器
                animationSet.setInterpolator(new DecelerateInterpolator());
                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                animationSet.setFillAfter(false);

                //监听
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //切换成动图
                        ImageUtils.setAnimatedImageResource(giftView, R.drawable.anim_live_big_gift_40);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The container stays 2000 ms after landing, with the animated image playing,
                    // before it starts to leave.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //监听动画结束
                        postDelayedSafely(2000, new Runnable() {
                            @Override
                            public void run() {
                                //动画设置
                                AnimationSet animationSet = new AnimationSet(true);

                                //缩放动画
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(scaleAnimation);

                                //位移动画
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
                                animationSet.addAnimation(translateAnimation);

                                //动画持续时间
                                animationSet.setDuration(1000);
                                // The start offset adds 500 ms before the exit moves. From show to
                                // cancel the timeline is 1000 + 2000 + 500 + 1000 = 4500 ms.
                                animationSet.setStartOffset(500);
                                //动画的插值器
                                animationSet.setInterpolator(new AccelerateInterpolator());
                                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                                animationSet.setFillAfter(false);

                                //监听
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //取消弹框
                                        dialog.cancel();
                                    }
                                });

                                //播放动画
                                giftContainer.startAnimation(animationSet);
                            }
                        });
                    }
                });

                //容器显示
                giftContainer.setVisibility(View.VISIBLE);
                //容器动画
                giftContainer.startAnimation(animationSet);
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }

    /**
     * 显示大礼物54动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift54(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_54, msg);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //礼物图标
        final ImageView giftView = (ImageView) dialog.findViewById(R.id.iv_gift);

        //礼物背景图标
        final View giftBgView = dialog.findViewById(R.id.v_gift_bg);

        //礼物容器
        final View giftContainer = dialog.findViewById(R.id.v_gift);
        giftContainer.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViews(giftView, giftBgView);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // A 200 ms fade at a constant rate. The container slide and the delayed image fade
                // below start in the same onShow call.
                alphaAnimation.setDuration(200);
                alphaAnimation.setInterpolator(new LinearInterpolator());

                //播放动画
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                //位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);

                //动画持续时间
                translateAnimation.setDuration(1500);
                //动画的插值器
                translateAnimation.setInterpolator(new LinearInterpolator());
                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                translateAnimation.setFillAfter(false);

                //容器显示
                giftContainer.setVisibility(View.VISIBLE);
                //容器动画
                giftContainer.startAnimation(translateAnimation);

                //动图透明
                AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                // The image fade lasts 500 ms, but its start offset holds it back 1000 ms. It
                // therefore begins while the 1500 ms slide up from one parent height below is
                // still running and ends with that slide.
                alphaAnimation2.setDuration(500);
                alphaAnimation2.setStartOffset(1000);
                alphaAnimation2.setInterpolator(new LinearInterpolator());

                //监听动画结束
                alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    // onAnimationStart fires only once the 1000 ms offset has passed, so the
                    // animated drawable is set when the fade actually begins.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        //切换成动图
                        ImageUtils.setAnimatedImageResource(giftView, R.drawable.anim_live_big_gift_54);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The fade ends 1500 ms after show; the gift then plays 3500 ms more, for 5000
                    // ms in total before cancel.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //监听动画结束
                        postDelayedSafely(3500, new Runnable() {
                            @Override
                            public void run() {
                                //取消弹框
                                dialog.cancel();
                            }
                        });
                    }
                });

                //动图播放透明
                giftView.startAnimation(alphaAnimation2);
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }

    /**
     * 显示大礼物77动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift77(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_77, msg);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //身体
        final View bodyView = dialog.findViewById(R.id.v_body);
        // The body and the user card stay hidden until the 200 ms background fade has had time to
        // finish.
        bodyView.setVisibility(View.GONE);

        //用户
        final View userView = dialog.findViewById(R.id.v_user);
        userView.setVisibility(View.GONE);

        //天空
        final ImageView skyView = (ImageView) dialog.findViewById(R.id.iv_sky);
        //雨滴
        final ImageView rainView = (ImageView) dialog.findViewById(R.id.iv_rain);
        //星星
        final ImageView starView = (ImageView) dialog.findViewById(R.id.iv_star);

        //男孩
        final ImageView boyView = (ImageView) dialog.findViewById(R.id.iv_boy);

        //女孩
        final ImageView girlView = (ImageView) dialog.findViewById(R.id.iv_girl);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Clears the animated images and three scenery views looked up by id at cancel time,
            // then reports completion.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViews(skyView, rainView, girlView, boyView, girlView, dialog.findViewById(R.id.v_castle), dialog.findViewById(R.id.v_bridge), dialog.findViewById(R.id.v_lake));
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The show parameter is final so the closing runnable at the end can cancel through
            // it. Cancelling through this DialogInterface also reaches the cancel listener above.
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(200);

                //播放动画
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                //延迟执行
                postDelayedSafely(200, new Runnable() {
                    // Posted for 200 ms after show, the moment the background fade ends, instead
                    // of waiting on that fade's listener.
                    @Override
                    public void run() {
                        //显示用户
                        userView.setVisibility(View.VISIBLE);

                        //显示
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        // The body fades in over 1000 ms. Its end, 1200 ms after show, is time
                        // zero for every girl, sky, star and boy step below.
                        alphaAnimation.setDuration(1000);
                        alphaAnimation.setInterpolator(new LinearInterpolator());
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            // Requires the girl image's drawable to be an AnimationDrawable,
                            // otherwise the cast throws. Its built-in frames start at time zero.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //播放小女孩帧动画----------------------------开始-----------------------------
                                ((AnimationDrawable) girlView.getDrawable()).start();
                                //延迟切换
                                postDelayedSafely(1200, new Runnable() {
                                    // Girl timeline from the body's end: built-in frames at 0,
                                    // girl_2 at 1200 ms, girl_3 at 3100 ms, and girl_2 again at
                                    // 10300 ms.
                                    @Override
                                    public void run() {
                                        //切换成动图
                                        ImageUtils.setAnimatedImageResource(girlView, R.drawable.anim_live_big_gift_77_girl_2);
                                    }
                                });
                                //延迟切换
                                postDelayedSafely(3100, new Runnable() {
                                    @Override
                                    public void run() {
                                        //切换成动图
                                        ImageUtils.setAnimatedImageResource(girlView, R.drawable.anim_live_big_gift_77_girl_3);
                                    }
                                });
                                //延迟切换
                                postDelayedSafely(10300, new Runnable() {
                                    @Override
                                    public void run() {
                                        //切换成动图
                                        ImageUtils.setAnimatedImageResource(girlView, R.drawable.anim_live_big_gift_77_girl_2);
                                    }
                                });
                                //内容
                                final int[] girlFrames = {
                                        R.drawable.ic_live_big_gift_77_sky_1,
                                        R.drawable.ic_live_big_gift_77_sky_2,
                                        R.drawable.ic_live_big_gift_77_sky_3,
                                        R.drawable.ic_live_big_gift_77_sky_4,
                                        R.drawable.ic_live_big_gift_77_sky_5,
                                        R.drawable.ic_live_big_gift_77_sky_6,
                                };
                                //雨滴内容
                                final int[] rainFrames = {};
                                //执行帧动画
                                final int frameCount = 126;
                                // 126 steps at 100 ms spread the sky changes over 12.5 s. All
                                // steps are posted at once with growing delays instead of being
                                // chained.
                                final int frameTime = 100;
                                for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                                    // The six sky images repeat in order. Step 0 uses sky_1, step
                                    // 5 uses sky_6, step 6 wraps to sky_1, and step 13 uses sky_2
                                    // because 13 % 6 = 1.
                                    final int skyFrame = girlFrames[frameIndex % girlFrames.length];
                                    // Rain is used only for steps 36 to 92, and only when
                                    // rainFrames has entries; every other step gets -1, which the
                                    // runnable skips. With four rain frames, step 40 would pick
                                    // index (40 - 36) % 4 = 0.
                                    final int rainFrame = (frameIndex < 36 || frameIndex >= 93 || rainFrames.length == 0) ? -1 : rainFrames[(frameIndex - 36) % rainFrames.length];
                                    // Each step is its own delayed runnable, and step i runs at i
                                    // * 100 ms. Step 125 therefore runs at 12500 ms, 500 ms before
                                    // the dialog closes.
                                    postDelayedSafely(frameIndex * frameTime, new Runnable() {
                                        @Override
                                        public void run() {
                                            // The try stops a failure in one step from escaping
                                            // the handler message, so the remaining steps still
                                            // run.
                                            try {
                                                //切换
                                                if (skyFrame >= 0) {
                                                    // Real resource ids are positive, so the >= 0 checks
                                                    // only filter out the -1 marker set above.
                                                    ImageUtils.setImageResourceSafely(skyView, skyFrame);
                                                }
                                                if (rainFrame >= 0) {
                                                    ImageUtils.setImageResourceSafely(rainView, rainFrame);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                //星星帧动画
                                int[] nightStarFrames = {
                                        R.drawable.ic_live_big_gift_77_star_1,
                                        R.drawable.ic_live_big_gift_77_star_2,
                                        R.drawable.ic_live_big_gift_77_star_3,
                                        R.drawable.ic_live_big_gift_77_star_4,
                                        R.drawable.ic_live_big_gift_77_star_5,
                                        R.drawable.ic_live_big_gift_77_star_6,
                                        R.drawable.ic_live_big_gift_77_star_7,
                                };
                                //显示第一帧
                                ViewFrameAnimator.animateFramesWithEnd(starView, nightStarFrames, 0, 100, 0);
                                //延迟显示动画
                                ViewFrameAnimator.animateFramesLooped(starView, nightStarFrames, 100, 11500, 1, 1);
                                //播放小女孩帧动画----------------------------结束-----------------------------

                                //播放小男孩帧动画----------------------------开始-----------------------------
                                //男孩内容
                                final int[] boyFrames = {};
                                //显示第一帧
                                ViewFrameAnimator.animateFrames(boyView, boyFrames, 75, 800);
                                //延迟显示动画
                                postDelayedSafely(2600, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Boy timeline from the body's end: boy_3 at 2600 ms,
                                        // boy_4_1 at 3300, boy_4_2 at 3400, the animated wave at
                                        // 3500, boy_3 again at 6500, and the closing frames at
                                        // 9000.
                                        ImageUtils.setImageResourceSafely(boyView, R.drawable.ic_live_big_gift_77_boy_3);
                                    }
                                });
                                //准备挥手---------------------------------
                                postDelayedSafely(3300, new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtils.setImageResourceSafely(boyView, R.drawable.ic_live_big_gift_77_boy_4_1);
                                        // Each nested 100 ms post counts from when its parent ran,
                                        // not from time zero, so the waving images follow one
                                        // another.
                                        postDelayedSafely(100, new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageUtils.setImageResourceSafely(boyView, R.drawable.ic_live_big_gift_77_boy_4_2);
                                                postDelayedSafely(100, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //切换成动图
                                                        ImageUtils.setAnimatedImageResource(boyView, R.drawable.anim_live_big_gift_77_boy);
                                                        //延迟切换
                                                        postDelayedSafely(3000, new Runnable() {
                                                            // 3000 ms after the wave starts the still image
                                                            // returns, and 2500 ms later the boy frames play
                                                            // once more.
                                                            @Override
                                                            public void run() {
                                                                ImageUtils.setImageResourceSafely(boyView, R.drawable.ic_live_big_gift_77_boy_3);
                                                                postDelayedSafely(2500, new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ViewFrameAnimator.animateViewFrames(boyView, boyFrames, 0, 100, 75, 1, 1);
                                                                    }
                                                                });
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                //播放小男孩帧动画----------------------------结束-----------------------------

                                //监听关闭事件
                                postDelayedSafely(13000, new Runnable() {
                                    // Runs 13000 ms after the body fade ends, so the dialog closes
                                    // about 200 + 1000 + 13000 = 14200 ms after show. The last sky
                                    // step and the 10300 ms girl switch both fall before it.
                                    @Override
                                    public void run() {
                                        dialogInterface.cancel();
                                    }
                                });
                            }
                        });

                        //显示身体
                        bodyView.setVisibility(View.VISIBLE);
                        // bodyView becomes visible just before its fade starts; that fade's
                        // listener drives the whole scene above.
                        bodyView.startAnimation(alphaAnimation);
                    }
                });
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }

    /**
     * 显示大礼物96动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift96(LiveMessage msg, final OnDialogResultListener listener) {
        //播放声音
        SoundPlayer.playEffect(MyApplication.appContext, 5, false);

        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_96, msg);

        //用户
        final View userView = dialog.findViewById(R.id.v_user);
        // Every scene part starts GONE except the floors and the land, which keep their layout
        // state and are only moved or reset later.
        userView.setVisibility(View.GONE);

        //门-左
        final View doorLeftView = dialog.findViewById(R.id.v_door_left);
        doorLeftView.setVisibility(View.GONE);

        //门-右
        final View doorRightView = dialog.findViewById(R.id.v_door_right);
        doorRightView.setVisibility(View.GONE);

        //底部
        final View bottomView = dialog.findViewById(R.id.v_bottom);
        bottomView.setVisibility(View.GONE);

        //地板-左
        final View floorLeftView = dialog.findViewById(R.id.v_floor_left);
        //地板-右
        final View floorRightView = dialog.findViewById(R.id.v_floor_right);

        //地板
        final View landView = dialog.findViewById(R.id.v_land);

        //前部
        final View frontView = dialog.findViewById(R.id.v_front);
        frontView.setVisibility(View.GONE);

        //后部
        final View backView = dialog.findViewById(R.id.v_back);
        backView.setVisibility(View.GONE);

        //卡车
        final View truckView = dialog.findViewById(R.id.v_truck);
        truckView.setVisibility(View.GONE);

        //直升机
        final View helicopterView = dialog.findViewById(R.id.v_helicopter);
        helicopterView.setVisibility(View.GONE);

        //枪
        final View gunView = dialog.findViewById(R.id.v_gun);
        gunView.setVisibility(View.GONE);

        //外壳
        final View shellView = dialog.findViewById(R.id.v_shell);
        shellView.setVisibility(View.GONE);

        //火光
        final View fireView = dialog.findViewById(R.id.v_fire);
        fireView.setVisibility(View.GONE);

        //屏幕
        final View screenView = dialog.findViewById(R.id.v_screen);
        screenView.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Clears the backgrounds of the twelve views this routine draws through their
            // background, then reports completion.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViewBackgrounds(doorLeftView, doorRightView, floorLeftView, floorRightView, landView, frontView, backView, truckView, helicopterView, shellView, fireView, screenView);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //显示
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // Several things start at show: the user card and both doors fade in over 500 ms,
                // the doors' frame loops start, and the bottom bar slides up. The door opening is
                // posted for 4000 ms.
                alphaAnimation.setDuration(500);
                alphaAnimation.setInterpolator(new LinearInterpolator());

                //播放动画
                userView.setVisibility(View.VISIBLE);
                userView.startAnimation(alphaAnimation);

                //门动画-左----------左右两边透明动画
                AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                alphaAnimation2.setDuration(500);
                alphaAnimation2.setInterpolator(new LinearInterpolator());

                //门动画-右
                AlphaAnimation alphaAnimation3 = new AlphaAnimation(0, 1);
                alphaAnimation3.setDuration(500);
                alphaAnimation3.setInterpolator(new LinearInterpolator());

                //播放动画
                doorLeftView.setVisibility(View.VISIBLE);
                doorLeftView.startAnimation(alphaAnimation2);
                doorRightView.setVisibility(View.VISIBLE);
                doorRightView.startAnimation(alphaAnimation3);
                //---------------------------------------------

                //执行帧动画----------------------------------
                //门-左
                final int[] frames1 = {
                        R.drawable.ic_live_big_gift_96_door_left_1,
                        R.drawable.ic_live_big_gift_96_door_left_0
                };
                // Both doors get the same looping call with their own two frames, so they change
                // frames in step.
                ViewFrameAnimator.animateFramesLooped(doorLeftView, frames1, 100, 0, 19, 0);

                //门-右
                final int[] frames2 = {
                        R.drawable.ic_live_big_gift_96_door_right_1,
                        R.drawable.ic_live_big_gift_96_door_right_0
                };
                ViewFrameAnimator.animateFramesLooped(doorRightView, frames2, 100, 0, 19, 0);

                //4秒之后开门
                postDelayedSafely(4000, new Runnable() {
                    // After 4000 ms the doors slide apart by their own width over 1500 ms, and
                    // fill-after holds them open until their backgrounds are cleared.
                    @Override
                    public void run() {
                        //门-左-动画
                        TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                        translateAnimation1.setDuration(1500);
                        translateAnimation1.setFillAfter(true);
                        //监听动画结束
                        translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            // Only the left door is cleared here. The rest of the sequence hangs
                            // off the right door's end, which fires at the same moment because
                            // both moves last 1500 ms.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //隐藏门
                                ImageUtils.clearBackground(doorLeftView);
                            }
                        });

                        //门-右-动画
                        TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                        translateAnimation2.setDuration(1500);
                        translateAnimation2.setFillAfter(true);
                        //监听动画结束
                        translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            // At 5500 ms after show the right door is gone, the floors slide apart
                            // over 1000 ms, and the gun drop is posted 300 ms later.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //隐藏门
                                ImageUtils.clearBackground(doorRightView);
                                //动画-地板-左
                                TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                translateAnimation3.setDuration(1000);
                                translateAnimation3.setFillAfter(true);
                                translateAnimation3.setInterpolator(new LinearInterpolator());
                                //监听动画结束
                                translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                    // Each floor gets its open image as its move starts and loses
                                    // its background at the end, so only the moving image is ever
                                    // seen.
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        //设置背景
                                        floorLeftView.setBackgroundResource(R.drawable.ic_live_big_gift_96_floor_left_1);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //隐藏地板
                                        ImageUtils.clearBackground(floorLeftView);
                                    }
                                });

                                //动画-地板-右
                                TranslateAnimation translateAnimation4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                translateAnimation4.setDuration(1000);
                                translateAnimation4.setFillAfter(true);
                                translateAnimation4.setInterpolator(new LinearInterpolator());
                                //监听动画结束
                                translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        //设置背景
                                        floorRightView.setBackgroundResource(R.drawable.ic_live_big_gift_96_floor_right_1);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //隐藏地板
                                        ImageUtils.clearBackground(floorRightView);
                                    }
                                });

                                //播放动画
                                floorLeftView.startAnimation(translateAnimation3);
                                // Both floors start in the same callback, so they open together.
                                floorRightView.startAnimation(translateAnimation4);

                                //0.3秒之后扔枪
                                postDelayedSafely(300, new Runnable() {
                                    @Override
                                    public void run() {
                                        //落下动画
                                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, ScreenInfo.dpToPx(200), 0);
                                        // The gun rises from 200 dp below into place over 1200 ms.
                                        // Without fill-after it ends at its laid-out position,
                                        // which is where the press move starts.
                                        translateAnimation.setDuration(1200);
                                        translateAnimation.setInterpolator(new LinearInterpolator());
                                        //监听动画结束
                                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                //压枪动画
                                                final int downDistance = ScreenInfo.dpToPx(8);
                                                // The press and the release share one downDistance,
                                                // so the release starts exactly where the press
                                                // stopped. Fill-after on the press holds the gun
                                                // there between the two moves.
                                                TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 0, downDistance);
                                                translateAnimation2.setDuration(200);
                                                translateAnimation2.setFillAfter(true);
                                                translateAnimation2.setInterpolator(new DecelerateInterpolator());
                                                //监听动画结束
                                                translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        //松枪动画
                                                        TranslateAnimation translateAnimation3 = new TranslateAnimation(0, 0, downDistance, 0);
                                                        // The release has no fill-after because it ends at
                                                        // the gun's laid-out position anyway.
                                                        translateAnimation3.setDuration(200);
                                                        translateAnimation3.setInterpolator(new DecelerateInterpolator());
                                                        //监听动画结束
                                                        translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                //0.1秒之后开始拉动枪扳机
                                                                postDelayedSafely(100, new Runnable() {
                                                                    // Shooting starts 100 ms after the release, with
                                                                    // count 1; playCrackAnimation then calls itself
                                                                    // until count 13.
                                                                    @Override
                                                                    public void run() {
                                                                        //开枪动画
                                                                        playCrackAnimation(1, gunView, fireView, shellView, screenView);

                                                                        //向回走
                                                                        postDelayedSafely(4200, new Runnable() {
                                                                            // 4200 ms is 13 shots at 200 ms (2600 ms) plus 16
                                                                            // screen frames at 100 ms (1600 ms), so the gun is
                                                                            // pressed again just as the screen frames finish.
                                                                            @Override
                                                                            public void run() {
                                                                                //压枪动画
                                                                                TranslateAnimation translateAnimation4 = new TranslateAnimation(0, 0, 0, downDistance);
                                                                                translateAnimation4.setDuration(200);
                                                                                translateAnimation4.setFillAfter(true);
                                                                                translateAnimation4.setInterpolator(new DecelerateInterpolator());
                                                                                //监听动画结束
                                                                                translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                                                                                    @Override
                                                                                    public void onAnimationStart(Animation animation) {
                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationRepeat(Animation animation) {
                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationEnd(Animation animation) {
                                                                                        //松枪动画
                                                                                        TranslateAnimation translateAnimation5 = new TranslateAnimation(0, 0, downDistance, 0);
                                                                                        translateAnimation5.setDuration(200);
                                                                                        translateAnimation5.setInterpolator(new DecelerateInterpolator());
                                                                                        //监听动画结束
                                                                                        translateAnimation5.setAnimationListener(new Animation.AnimationListener() {
                                                                                            @Override
                                                                                            public void onAnimationStart(Animation animation) {
                                                                                            }

                                                                                            @Override
                                                                                            public void onAnimationRepeat(Animation animation) {
                                                                                            }

                                                                                            // After the second press and release the gun drops
                                                                                            // 200 dp over 800 ms while the floors slide back
                                                                                            // over 1000 ms, all starting together.
                                                                                            @Override
                                                                                            public void onAnimationEnd(Animation animation) {
                                                                                                //翻枪动画
                                                                                                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, ScreenInfo.dpToPx(200));
                                                                                                translateAnimation.setDuration(800);
                                                                                                translateAnimation.setFillAfter(true);
                                                                                                translateAnimation.setInterpolator(new LinearInterpolator());
                                                                                                //监听动画结束
                                                                                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                                                                    @Override
                                                                                                    public void onAnimationStart(Animation animation) {
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationRepeat(Animation animation) {
                                                                                                    }

                                                                                                    // Fill-after keeps the gun below the screen until
                                                                                                    // its background is cleared here.
                                                                                                    @Override
                                                                                                    public void onAnimationEnd(Animation animation) {
                                                                                                        //隐藏枪
                                                                                                        ImageUtils.clearBackground(gunView);
                                                                                                    }
                                                                                                });

                                                                                                //播放翻枪动画
                                                                                                gunView.startAnimation(translateAnimation);

                                                                                                //地板回位动画 - 左
                                                                                                TranslateAnimation translateAnimationFloorLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                                                                                // The floors return from one of their own widths out
                                                                                                // to their places, each switching back to its closed
                                                                                                // image as its move starts.
                                                                                                translateAnimationFloorLeft.setDuration(1000);
                                                                                                translateAnimationFloorLeft.setFillAfter(true);
                                                                                                translateAnimationFloorLeft.setInterpolator(new LinearInterpolator());
                                                                                                //监听动画结束
                                                                                                translateAnimationFloorLeft.setAnimationListener(new Animation.AnimationListener() {
                                                                                                    @Override
                                                                                                    public void onAnimationStart(Animation animation) {
                                                                                                        //切换图片
                                                                                                        floorLeftView.setBackgroundResource(R.drawable.ic_live_big_gift_96_floor_left_0);
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationRepeat(Animation animation) {
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationEnd(Animation animation) {
                                                                                                    }
                                                                                                });

                                                                                                //地板回位动画 - 右
                                                                                                TranslateAnimation translateAnimationFloorRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                                                                                translateAnimationFloorRight.setDuration(1000);
                                                                                                translateAnimationFloorRight.setFillAfter(true);
                                                                                                translateAnimationFloorRight.setInterpolator(new LinearInterpolator());
                                                                                                //监听动画结束
                                                                                                translateAnimationFloorRight.setAnimationListener(new Animation.AnimationListener() {
                                                                                                    @Override
                                                                                                    public void onAnimationStart(Animation animation) {
                                                                                                        //切换图片
                                                                                                        floorRightView.setBackgroundResource(R.drawable.ic_live_big_gift_96_floor_right_0);
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onAnimationRepeat(Animation animation) {
                                                                                                    }

                                                                                                    // The right floor's return ends the scene: the
                                                                                                    // bottom bar fades over 700 ms and the dialog is
                                                                                                    // cancelled. From show that is 4000 + 1500 + 300 +
                                                                                                    // 1200 + 200 + 200 + 100 + 4200 + 200 + 200 + 1000 +
                                                                                                    // 700 = 13800 ms.
                                                                                                    @Override
                                                                                                    public void onAnimationEnd(Animation animation) {
                                                                                                        //动画设置组合
                                                                                                        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
                                                                                                        alphaAnimation1.setDuration(700);
                                                                                                        // bottomView is not in the cleared list, so
                                                                                                        // fill-after is what keeps it transparent until the
                                                                                                        // cancel.
                                                                                                        alphaAnimation1.setFillAfter(true);
                                                                                                        alphaAnimation1.setInterpolator(new LinearInterpolator());
                                                                                                        //监听动画结束
                                                                                                        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                                                                                                            @Override
                                                                                                            public void onAnimationStart(Animation animation) {
                                                                                                            }

                                                                                                            @Override
                                                                                                            public void onAnimationRepeat(Animation animation) {
                                                                                                            }

                                                                                                            @Override
                                                                                                            public void onAnimationEnd(Animation animation) {
                                                                                                                //取消弹框
                                                                                                                dialog.cancel();
                                                                                                            }
                                                                                                        });

                                                                                                        //播放动画
                                                                                                        bottomView.startAnimation(alphaAnimation1);
                                                                                                    }
                                                                                                });

                                                                                                //播放动画
                                                                                                floorLeftView.startAnimation(translateAnimationFloorLeft);
                                                                                                floorRightView.startAnimation(translateAnimationFloorRight);
                                                                                            }
                                                                                        });

                                                                                        //播放松枪动画
                                                                                        gunView.startAnimation(translateAnimation5);
                                                                                    }
                                                                                });

                                                                                //播放压枪动画
                                                                                gunView.startAnimation(translateAnimation4);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        });

                                                        //播放松枪动画
                                                        gunView.startAnimation(translateAnimation3);
                                                    }
                                                });

                                                //播放压枪动画
                                                gunView.startAnimation(translateAnimation2);
                                            }
                                        });

                                        //显示枪
                                        gunView.setVisibility(View.VISIBLE);

                                        //播放动画
                                        gunView.startAnimation(translateAnimation);
                                    }
                                });
                            }
                        });

                        //播放动画
                        doorLeftView.startAnimation(translateAnimation1);
                        // Both doors start in the same runnable, which makes the right door's end
                        // callback a dependable trigger for the whole next stage.
                        doorRightView.startAnimation(translateAnimation2);
                    }
                });

                //底部动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                // The bottom bar rises from one of its own heights below over 1000 ms; its end
                // fades the front and back parts in.
                translateAnimation.setDuration(1000);
                translateAnimation.setInterpolator(new LinearInterpolator());
                //监听动画结束
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The front and back fade in together over 1000 ms. Only the back fade has a
                    // listener, and that listener starts the vehicles.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //显示
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(1000);
                        alphaAnimation.setInterpolator(new LinearInterpolator());

                        //播放动画
                        frontView.setVisibility(View.VISIBLE);
                        frontView.startAnimation(alphaAnimation);

                        //显示
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                        alphaAnimation2.setDuration(1000);
                        alphaAnimation2.setInterpolator(new LinearInterpolator());
                        //监听动画结束
                        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //直升机动画
                                TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(ScreenInfo.screenWidth + ScreenInfo.dpToPx(155)), Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -2);
                                // The helicopter moves left by the screen width plus 155 dp and up
                                // two of its own heights over 2500 ms. Example: on a 1080 px wide
                                // screen at 3x density the end X is -(1080 + 465) = -1545 px.
                                translateAnimation3.setDuration(2500);
                                translateAnimation3.setInterpolator(new LinearInterpolator());
                                //监听动画结束
                                translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //隐藏
                                        ImageUtils.clearBackground(helicopterView);
                                    }
                                });
                                //显示直升机
                                helicopterView.setVisibility(View.VISIBLE);
                                //播放动画
                                helicopterView.startAnimation(translateAnimation3);

                                //卡车动画
                                TranslateAnimation translateAnimation4 = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(ScreenInfo.screenWidth + ScreenInfo.dpToPx(75)), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                // The truck moves left by the screen width plus 75 dp over 3500
                                // ms, starting 1000 ms after the helicopter and with no vertical
                                // motion.
                                translateAnimation4.setDuration(3500);
                                translateAnimation4.setStartOffset(1000);
                                translateAnimation4.setInterpolator(new LinearInterpolator());
                                //监听动画结束
                                translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //隐藏
                                        ImageUtils.clearBackground(truckView);
                                    }
                                });
                                //显示卡车
                                truckView.setVisibility(View.VISIBLE);
                                //播放动画
                                truckView.startAnimation(translateAnimation4);
                            }
                        });

                        //播放动画
                        backView.setVisibility(View.VISIBLE);
                        backView.startAnimation(alphaAnimation2);
                    }
                });

                //播放动画
                bottomView.setVisibility(View.VISIBLE);
                // bottomView is made visible before its slide; that slide starts the front, back
                // and vehicle chain.
                bottomView.startAnimation(translateAnimation);
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }

    /**
     * 显示大礼物154动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift154(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_154, msg);

        //身体
        final View bodyView = dialog.findViewById(R.id.v_body);
        // Views hidden here are revealed one by one. The background, land, door and door frame
        // keep their layout state and are only scaled or cleared.
        bodyView.setVisibility(View.GONE);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);

        //地面
        final View wheelsView = dialog.findViewById(R.id.v_land);

        //门框
        final View doorFrameView = dialog.findViewById(R.id.v_door_body);

        //门
        final View doorView = dialog.findViewById(R.id.v_door);

        //主角
        final ImageView heroView = (ImageView) dialog.findViewById(R.id.iv_hero);
        heroView.setVisibility(View.GONE);

        //主角影子
        final View heroShadowView = dialog.findViewById(R.id.v_hero_shadow);
        heroShadowView.setVisibility(View.GONE);

        //足球容器
        final View footBallBodyView = dialog.findViewById(R.id.v_football_body);
        footBallBodyView.setVisibility(View.GONE);

        //足球
        final ImageView footBallView = (ImageView) dialog.findViewById(R.id.iv_football);

        //足球影子
        final View footBallShadowView = dialog.findViewById(R.id.v_football_shadow);

        //男人
        final View manView = dialog.findViewById(R.id.v_man);
        manView.setVisibility(View.GONE);

        //男人影子
        final View manShadowView = dialog.findViewById(R.id.v_man_shadow);

        //男人图标
        final ImageView manImageView = (ImageView) dialog.findViewById(R.id.iv_man);

        //速度线
        final View speedView = dialog.findViewById(R.id.v_speed);
        speedView.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Clears the nine images this routine shows, then reports completion. The speed lines
            // and containers are hidden by the chain itself.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViews(bgView, wheelsView, doorView, heroView, heroShadowView, footBallView, footBallShadowView, manImageView, manShadowView);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //显示弹框
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                // A 300 ms fade of the body is the first step, and everything else waits for its
                // end.
                alphaAnimation.setDuration(300);
                //监听动画
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // At 300 ms the hero, its shadow and the football container fade in together
                    // over 300 ms. The hero gets its first image before it becomes visible.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //显示主角
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setInterpolator(new LinearInterpolator());

                        //播放动画
                        ImageUtils.setImageResourceSafely(heroView, R.drawable.ic_live_big_gift_154_hero_1);
                        heroView.setVisibility(View.VISIBLE);
                        heroView.startAnimation(alphaAnimation);

                        //显示主角影子
                        AlphaAnimation alphaAnimation4 = new AlphaAnimation(0, 1);
                        alphaAnimation4.setDuration(300);
                        alphaAnimation4.setInterpolator(new LinearInterpolator());

                        //播放动画
                        heroShadowView.setVisibility(View.VISIBLE);
                        heroShadowView.startAnimation(alphaAnimation4);

                        //运动足球
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                        alphaAnimation2.setDuration(300);
                        alphaAnimation2.setInterpolator(new LinearInterpolator());

                        //播放动画
                        footBallBodyView.setVisibility(View.VISIBLE);
                        footBallBodyView.startAnimation(alphaAnimation2);

                        //0.3秒之后移动到屏幕中间
                        postDelayedSafely(300, new Runnable() {
                            // Posted 300 ms after the previous step, so the man starts running in
                            // 600 ms after show; the run takes 1800 ms.
                            @Override
                            public void run() {
                                //位移动画
                                AnimationSet animationSet = new AnimationSet(true);

                                // This scale uses the default top-left pivot and narrows only the
                                // X axis, from full width to 80%.
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.8f, 1, 1);
                                animationSet.addAnimation(scaleAnimation);

                                // The man starts half a screen plus half of 194 dp to the left and
                                // 50 dp up. Example: a 1080 px width at 3x density gives -540 -
                                // 291 = -831 px.
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -ScreenInfo.screenWidth / 2 - ScreenInfo.dpToPx(194) / 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -ScreenInfo.dpToPx(50), Animation.ABSOLUTE, 0);
                                animationSet.addAnimation(translateAnimation);

                                //持续时间
                                animationSet.setDuration(1800);
                                // Linear timing keeps the running speed even over the whole 1800
                                // ms entrance.
                                animationSet.setInterpolator(new LinearInterpolator());
                                //监听动画
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    // The running image is set as the move starts, so the man is
                                    // animated the whole way in.
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        //切换成动图
                                        ImageUtils.setAnimatedImageResource(manImageView, R.drawable.anim_live_big_gift_154_man);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    // On arrival, 2400 ms after show, the man plays four shooting
                                    // frames at 200 ms each. The ball starts 700 ms in, before the
                                    // last frame.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //--------------------------------------------------------------------------------------------------------
                                        //执行帧动画
                                        final int[] frames = {
                                                R.drawable.ic_live_big_gift_154_man_shoot_1,
                                                R.drawable.ic_live_big_gift_154_man_shoot_2,
                                                R.drawable.ic_live_big_gift_154_man_shoot_3,
                                                R.drawable.ic_live_big_gift_154_man_shoot_4,
                                        };
                                        ViewFrameAnimator.animateFrames(manImageView, frames, 200, 0);

                                        //播放球动画
                                        postDelayedSafely(700, new Runnable() {
                                            // The kick, 3100 ms after show, starts the ball, fades
                                            // the man out and fades the speed lines in, all at
                                            // once.
                                            @Override
                                            public void run() {
                                                //**********************************************************************************************************
                                                //缩放
                                                //足球距离
                                                final int ballDistanceX = ScreenInfo.dpToPx(140);
                                                final int ballDistanceY = ScreenInfo.dpToPx(100);
                                                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(footBallBodyView, "scaleX", 1f, 0.5f);
                                                objectAnimator1.setInterpolator(new LinearInterpolator());

                                                //缩放
                                                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(footBallBodyView, "scaleY", 1f, 0.5f);
                                                objectAnimator2.setInterpolator(new LinearInterpolator());

                                                //位移
                                                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(footBallBodyView, "translationX", 0, +ballDistanceX);
                                                // CycleInterpolator(0.75) maps t to sin(1.5πt). X
                                                // therefore reaches +140 dp at a third of the 4000
                                                // ms, returns to 0 at two thirds, and ends at -140
                                                // dp.
                                                objectAnimator3.setInterpolator(new CycleInterpolator(0.75f));

                                                //位移
                                                ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(footBallBodyView, "translationY", 0, -ballDistanceY);
                                                // With 0.25 cycles the curve is sin(0.5πt), which
                                                // only rises, so the container climbs steadily to
                                                // 100 dp up while it shrinks to half size.
                                                objectAnimator4.setInterpolator(new CycleInterpolator(0.25f));

                                                AnimatorSet animatorSet = new AnimatorSet();
                                                // playTogether, combined with a single setDuration,
                                                // gives all four animators the same 4000 ms.
                                                animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
                                                animatorSet.setDuration(4000);
                                                animatorSet.start();

                                                //**********************************************************************************************************
                                                //切换动图
                                                ImageUtils.setAnimatedImageResource(footBallView, R.drawable.anim_live_big_gift_154_football);
                                                //足球上下运动
                                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footBallView, "translationY", 0, -ScreenInfo.dpToPx(80));
                                                objectAnimator.setDuration(4000);
                                                // sin(πt) from 0.5 cycles lifts the ball 80 dp at
                                                // the midpoint and lands it back at the end: one
                                                // bounce inside the container's path.
                                                objectAnimator.setInterpolator(new CycleInterpolator(0.5f));
                                                objectAnimator.start();
                                                // The listener is added after start() and still
                                                // works, because the animator only ends on a later
                                                // frame. At the end the ball goes back to its still
                                                // image.
                                                objectAnimator.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        //恢复默认足球
                                                        ImageUtils.setImageResourceSafely(footBallView, R.drawable.ic_live_big_gift_154_football);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animation) {
                                                    }
                                                });

                                                //--------------------------------------------------------------------------------------------------------
                                                //隐藏男人
                                                AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0);
                                                alphaAnimation3.setDuration(300);
                                                alphaAnimation3.setInterpolator(new LinearInterpolator());

                                                //监听动画
                                                alphaAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    // The man is set GONE when his 300 ms fade ends; an
                                                    // alpha animation without fill-after would otherwise
                                                    // show him again at full opacity.
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        //隐藏
                                                        manView.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });

                                                //播放动画
                                                manView.startAnimation(alphaAnimation3);

                                                //--------------------------------------------------------------------------------------------------------
                                                //速度线
                                                AlphaAnimation alphaAnimation4 = new AlphaAnimation(0, 1);
                                                alphaAnimation4.setDuration(300);
                                                alphaAnimation4.setInterpolator(new LinearInterpolator());

                                                //播放动画
                                                speedView.setVisibility(View.VISIBLE);
                                                speedView.startAnimation(alphaAnimation4);

                                                //0.3秒之后开始上升
                                                postDelayedSafely(300, new Runnable() {
                                                    // At 3400 ms after show the land stretches
                                                    // horizontally to 1.5 over 3700 ms. The
                                                    // ObjectAnimator changes the real scaleX property,
                                                    // not just the drawn image.
                                                    @Override
                                                    public void run() {
                                                        //缩放背景
                                                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(wheelsView, "scaleX", 1f, 1.5f);
                                                        objectAnimator.setInterpolator(new LinearInterpolator());
                                                        objectAnimator.setDuration(3700);
                                                        objectAnimator.start();

                                                        //缩放座舱
                                                        ScaleAnimation scaleAnimation0 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.9f);
                                                        // The door frame scales about a point 90% down its
                                                        // height, so it grows mostly upward. Fill-after
                                                        // holds the 1.5 size until clearAnimation at the
                                                        // end.
                                                        scaleAnimation0.setDuration(3700);
                                                        scaleAnimation0.setFillAfter(true);
                                                        scaleAnimation0.setInterpolator(new LinearInterpolator());

                                                        //播放动画
                                                        doorFrameView.startAnimation(scaleAnimation0);

                                                        //2.4秒之后移动主角
                                                        postDelayedSafely(2400, new Runnable() {
                                                            // 2400 ms into the 3700 ms zoom, 5800 ms after show,
                                                            // the hero walks from -20 dp to -70 dp in X and 25
                                                            // dp up over 1300 ms.
                                                            @Override
                                                            public void run() {
                                                                //移动主角----------------------------------------------------------------------------------------
                                                                TranslateAnimation translateAnimation0 = new TranslateAnimation(Animation.ABSOLUTE, -ScreenInfo.dpToPx(20), Animation.ABSOLUTE, -ScreenInfo.dpToPx(70), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -ScreenInfo.dpToPx(25));

                                                                translateAnimation0.setDuration(1300);
                                                                translateAnimation0.setInterpolator(new LinearInterpolator());
                                                                // Fill-after keeps the hero at the end point until
                                                                // the quick fade, whose end hides him and clears the
                                                                // held animation.
                                                                translateAnimation0.setFillAfter(true);
                                                                translateAnimation0.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {
                                                                        //快速隐藏
                                                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                                                        alphaAnimation.setInterpolator(new LinearInterpolator());
                                                                        alphaAnimation.setDuration(300);
                                                                        //监听动画
                                                                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                                            @Override
                                                                            public void onAnimationStart(Animation animation) {
                                                                            }

                                                                            // From here the steps run one after another: the
                                                                            // speed lines fade for 300 ms, then the body and the
                                                                            // football container fade together for 500 ms, and
                                                                            // the football fade's end cancels the dialog.
                                                                            @Override
                                                                            public void onAnimationEnd(Animation animation) {
                                                                                //隐藏
                                                                                heroView.setVisibility(View.GONE);
                                                                                //清除动画
                                                                                heroView.clearAnimation();

                                                                                //速度消失
                                                                                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                                                                alphaAnimation.setDuration(300);
                                                                                alphaAnimation.setInterpolator(new LinearInterpolator());

                                                                                //监听动画
                                                                                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                                                    @Override
                                                                                    public void onAnimationStart(Animation animation) {

                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationEnd(Animation animation) {
                                                                                        //隐藏
                                                                                        speedView.setVisibility(View.GONE);

                                                                                        //隐藏座舱
                                                                                        final AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
                                                                                        alphaAnimation2.setDuration(500);
                                                                                        alphaAnimation2.setInterpolator(new LinearInterpolator());

                                                                                        //监听动画
                                                                                        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                                                                            @Override
                                                                                            public void onAnimationStart(Animation animation) {
                                                                                            }

                                                                                            // Clearing the door frame's animation drops the held
                                                                                            // 1.5 scale once the body is hidden.
                                                                                            @Override
                                                                                            public void onAnimationEnd(Animation animation) {
                                                                                                //隐藏
                                                                                                bodyView.setVisibility(View.GONE);
                                                                                                //清空
                                                                                                doorFrameView.clearAnimation();
                                                                                            }

                                                                                            @Override
                                                                                            public void onAnimationRepeat(Animation animation) {
                                                                                            }
                                                                                        });

                                                                                        //播放座舱动画
                                                                                        bodyView.startAnimation(alphaAnimation2);

                                                                                        //隐藏足球容器
                                                                                        final AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0);
                                                                                        alphaAnimation3.setDuration(500);
                                                                                        alphaAnimation3.setInterpolator(new LinearInterpolator());

                                                                                        //监听动画
                                                                                        alphaAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                                                                            @Override
                                                                                            public void onAnimationStart(Animation animation) {
                                                                                            }

                                                                                            // Cancel comes at 300 + 300 + 1800 + 700 + 300 +
                                                                                            // 2400 + 1300 + 300 + 300 + 500 = 8200 ms after
                                                                                            // show. The body fade, of the same length, ends
                                                                                            // alongside it.
                                                                                            @Override
                                                                                            public void onAnimationEnd(Animation animation) {
                                                                                                //隐藏
                                                                                                footBallBodyView.setVisibility(View.GONE);

                                                                                                //取消弹框
                                                                                                dialog.cancel();
                                                                                            }

                                                                                            @Override
                                                                                            public void onAnimationRepeat(Animation animation) {
                                                                                            }
                                                                                        });

                                                                                        //播放足球动画
                                                                                        footBallBodyView.startAnimation(alphaAnimation3);
                                                                                    }

                                                                                    @Override
                                                                                    public void onAnimationRepeat(Animation animation) {

                                                                                    }
                                                                                });

                                                                                speedView.startAnimation(alphaAnimation);
                                                                            }

                                                                            @Override
                                                                            public void onAnimationRepeat(Animation animation) {
                                                                            }
                                                                        });
                                                                        heroView.startAnimation(alphaAnimation);
                                                                    }
                                                                });
                                                                //设置背景
                                                                ImageUtils.setImageResourceSafely(heroView, R.drawable.ic_live_big_gift_154_hero_2);
                                                                //播放动画
                                                                heroView.startAnimation(translateAnimation0);

                                                                //影子移动动画----------------------------------------------------------------------------------------
                                                                TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, -ScreenInfo.dpToPx(20), Animation.ABSOLUTE, -ScreenInfo.dpToPx(70), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);

                                                                // The shadow follows the hero's horizontal path over
                                                                // the same 1300 ms but stays on the ground, with no
                                                                // vertical move and no fill-after.
                                                                translateAnimation2.setDuration(1300);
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
                                                                        //快速隐藏
                                                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                                                        alphaAnimation.setInterpolator(new LinearInterpolator());
                                                                        alphaAnimation.setDuration(300);
                                                                        //监听动画
                                                                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                                            @Override
                                                                            public void onAnimationStart(Animation animation) {

                                                                            }

                                                                            @Override
                                                                            public void onAnimationEnd(Animation animation) {
                                                                                //隐藏
                                                                                heroShadowView.setVisibility(View.GONE);
                                                                            }

                                                                            @Override
                                                                            public void onAnimationRepeat(Animation animation) {

                                                                            }
                                                                        });
                                                                        heroShadowView.startAnimation(alphaAnimation);
                                                                    }
                                                                });
                                                                //播放动画
                                                                heroShadowView.startAnimation(translateAnimation2);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                                //播放动画
                                manView.setVisibility(View.VISIBLE);
                                // manView becomes visible in the same step that starts its move,
                                // so it never appears at its resting spot first.
                                manView.startAnimation(animationSet);
                            }
                        });
                    }
                });

                //播放动画
                bodyView.setVisibility(View.VISIBLE);
                bodyView.startAnimation(alphaAnimation);
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }

    /**
     * 显示大礼物178动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift178(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_178, msg);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //身体
        final View bodyView = dialog.findViewById(R.id.v_body);

        //马
        final View horseView = dialog.findViewById(R.id.v_hourse);
        horseView.setVisibility(View.GONE);

        //特效
        final ImageView effectView = (ImageView) dialog.findViewById(R.id.iv_effect);
        // The effect image is cleared at build time, so nothing stale shows before its frames
        // start in the show listener.
        ImageUtils.clearImageView(effectView);

        //爱心动画1
        final View heardView = dialog.findViewById(R.id.v_love);
        heardView.setVisibility(View.GONE);

        //爱心动画2
        final View heardView2 = dialog.findViewById(R.id.v_love_1);
        heardView2.setVisibility(View.GONE);

        //爱心动画3
        final View heardView3 = dialog.findViewById(R.id.v_love_2);
        heardView3.setVisibility(View.GONE);

        //爱心动画4
        final View heardView4 = dialog.findViewById(R.id.v_love_3);
        heardView4.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Clears seven views, then reports completion. bodyView is hidden by its own animation
            // rather than here.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViews(bgView, horseView, effectView, heardView, heardView2, heardView3, heardView4);
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The effect frames start immediately; the background and horse fade in 300 ms later,
            // over 700 ms.
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //执行特效
                ViewFrameAnimator.animateFramesWithEnd(effectView, frames178, 0, 100, 0);

                //延时弹出马
                postDelayedSafely(300, new Runnable() {
                    @Override
                    public void run() {
                        //显示背景
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(700);
                        alphaAnimation.setInterpolator(new LinearInterpolator());

                        //播放动画
                        bgView.setVisibility(View.VISIBLE);
                        bgView.startAnimation(alphaAnimation);

                        //显示马
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                        alphaAnimation2.setDuration(700);
                        alphaAnimation2.setInterpolator(new LinearInterpolator());

                        //播放动画
                        horseView.setVisibility(View.VISIBLE);
                        horseView.startAnimation(alphaAnimation2);

                        //1.3秒之后显示爱心图标
                        postDelayedSafely(1300, new Runnable() {
                            // At 1600 ms after show the first heart appears. 700 ms later the
                            // scene fades out while three more hearts fly in.
                            @Override
                            public void run() {
                                //显示爱心动画1
                                heardView.setVisibility(View.VISIBLE);
                                //0.7秒之后执行其他爱心动画
                                postDelayedSafely(700, new Runnable() {
                                    @Override
                                    public void run() {
                                        //背景淡出
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                        // The background and the body both take 2000 ms at a
                                        // constant rate and are set GONE at their ends, so they
                                        // stay hidden without fill-after.
                                        alphaAnimation.setDuration(2000);
                                        alphaAnimation.setInterpolator(new LinearInterpolator());
                                        //监听动画
                                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                //隐藏背景
                                                bgView.setVisibility(View.GONE);
                                            }
                                        });
                                        //播放动画
                                        bgView.startAnimation(alphaAnimation);

                                        //主要内容放大并淡出
                                        AnimationSet animationSet = new AnimationSet(true);

                                        //透明动画
                                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
                                        animationSet.addAnimation(alphaAnimation2);

                                        //缩放动画
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        animationSet.addAnimation(scaleAnimation);

                                        //时长
                                        animationSet.setDuration(2000);
                                        // The body scales up to 1.5 about its centre while fading,
                                        // with the set sharing one interpolator and one duration.
                                        animationSet.setInterpolator(new LinearInterpolator());
                                        //监听动画
                                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                //隐藏内容
                                                bodyView.setVisibility(View.GONE);
                                            }
                                        });
                                        //播放动画
                                        bodyView.startAnimation(animationSet);

                                        //爱心动画------start-------------------------------------------------
                                        int dWidth = ScreenInfo.getDisplayHeight(activity);

                                        //第一颗爱心
                                        int xx = dialog.findViewById(R.id.v_love_text).getLeft();
                                        // Positions are read here, after layout has run, since
                                        // getLeft and getTop give 0 before views are laid out. The
                                        // sum treats heardView's top as measured inside bodyView.
                                        int yy = bodyView.getTop() + heardView.getTop();

                                        // xx2 and xx3 are fixed horizontal positions, 80 dp from
                                        // the left and 165 dp short of the right edge. They are
                                        // subtracted below to turn the target point into an
                                        // offset.
                                        int xx2 = ScreenInfo.dpToPx(80);
                                        int xx3 = ScreenInfo.screenWidth - ScreenInfo.dpToPx(165);

                                        // Each yy value centres a height about the middle of
                                        // dWidth, which holds the display height from
                                        // getDisplayHeight. With a 1920 px display at 3x density,
                                        // yy2 = 960 - 171 = 789 px.
                                        int yy2 = dWidth / 2 - ScreenInfo.dpToPx(114) / 2;
                                        int yy3 = dWidth / 2 - ScreenInfo.dpToPx(153) / 2;
                                        int yy4 = dWidth / 2 - ScreenInfo.dpToPx(156) / 2;

                                        // Each start offset is a point near the first heart minus
                                        // a fixed position, so each TranslateAnimation starts a
                                        // heart displaced by that amount and moves it back to its
                                        // layout spot. Example: xx 300 px at 3x gives xx5 = 300 +
                                        // 60 = 360 px.
                                        int xx5 = xx + ScreenInfo.dpToPx(20) - 0;
                                        int xx6 = xx + ScreenInfo.dpToPx(3) - xx2;
                                        int xx7 = xx + ScreenInfo.dpToPx(-12) - xx3;

                                        // The vertical starts use -15, +40 and +100 dp around yy,
                                        // so the three hearts leave from different heights.
                                        int yy5 = yy + ScreenInfo.dpToPx(-15) - yy2;
                                        int yy6 = yy + ScreenInfo.dpToPx(40) - yy3;
                                        int yy7 = yy + ScreenInfo.dpToPx(100) - yy4;

                                        //第一个------------------------------------------
                                        //第一颗爱心
                                        AnimationSet animationSet2 = new AnimationSet(true);

                                        // Each heart grows from half size about its centre while
                                        // flying; the three sets differ only in their start
                                        // offsets.
                                        ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        animationSet2.addAnimation(scaleAnimation2);

                                        TranslateAnimation translateAnimation3 = new TranslateAnimation(Animation.ABSOLUTE, xx5, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yy5, Animation.ABSOLUTE, 0);
                                        animationSet2.addAnimation(translateAnimation3);

                                        //持续时间
                                        animationSet2.setDuration(2000);
                                        animationSet2.setInterpolator(new LinearInterpolator());

                                        //显示
                                        heardView2.setVisibility(View.VISIBLE);
                                        //播放动画
                                        heardView2.startAnimation(animationSet2);

                                        //第二个------------------------------------------
                                        //第二颗爱心
                                        AnimationSet animationSet3 = new AnimationSet(true);

                                        ScaleAnimation scaleAnimation3 = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        animationSet3.addAnimation(scaleAnimation3);

                                        TranslateAnimation translateAnimation4 = new TranslateAnimation(Animation.ABSOLUTE, xx6, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yy6, Animation.ABSOLUTE, 0);
                                        animationSet3.addAnimation(translateAnimation4);

                                        //持续时间
                                        animationSet3.setDuration(2000);
                                        animationSet3.setInterpolator(new LinearInterpolator());

                                        //显示
                                        heardView3.setVisibility(View.VISIBLE);
                                        //播放动画
                                        heardView3.startAnimation(animationSet3);

                                        //第三个------------------------------------------
                                        //第三颗爱心
                                        AnimationSet animationSet4 = new AnimationSet(true);

                                        ScaleAnimation scaleAnimation4 = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        animationSet4.addAnimation(scaleAnimation4);

                                        TranslateAnimation translateAnimation5 = new TranslateAnimation(Animation.ABSOLUTE, xx7, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yy7, Animation.ABSOLUTE, 0);
                                        animationSet4.addAnimation(translateAnimation5);

                                        //持续时间
                                        animationSet4.setDuration(2000);
                                        animationSet4.setInterpolator(new LinearInterpolator());

                                        //显示
                                        heardView4.setVisibility(View.VISIBLE);
                                        //播放动画
                                        heardView4.startAnimation(animationSet4);

                                        //动画结束之后，结束弹框------------------------------------------
                                        postDelayedSafely(2200, new Runnable() {
                                            // Posted 2200 ms after the hearts start, so they rest
                                            // 200 ms at their places after their 2000 ms flights
                                            // before fading.
                                            @Override
                                            public void run() {
                                                //清除动画
                                                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                                alphaAnimation.setDuration(300);
                                                heardView2.startAnimation(alphaAnimation);

                                                AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
                                                alphaAnimation2.setDuration(300);
                                                heardView3.startAnimation(alphaAnimation2);

                                                AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0);
                                                alphaAnimation3.setDuration(300);
                                                // Only the last heart's fade cancels the dialog. All
                                                // three 300 ms fades start together, so the others
                                                // are done too. Total from show: 300 + 1300 + 700 +
                                                // 2200 + 300 = 4800 ms.
                                                alphaAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        //取消弹框
                                                        dialog.cancel();
                                                    }
                                                });
                                                heardView4.startAnimation(alphaAnimation3);
                                            }
                                        });
                                        //爱心动画------end-------------------------------------------------
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }
    //endregion

    /**** 礼物区域 *****************************************************************************************************************************************************/

    /**
     * 显示弹框
     *
     * @param msg      礼物信息
     * @param listener 弹框监听器
     */
    protected Dialog showGift(LiveMessage msg, final OnDialogResultListener listener) {
        //判断礼物
        switch (msg.order) {
            // Each order value maps to one routine. Orders 45, 57 and 61 share the frame-playback
            // routine, each with its own frames, interval, size and layout choice.
            case 31: {
                return showGift31(msg, listener);
            }
            case 32: {
                return showGift32(msg, listener);
            }
            case 33: {
                return showGift33(msg, listener);
            }
            case 40: {
                return showGift40(msg, listener);
            }
            case 44: {
                return showGift44(msg, listener);
            }
            // Case 45 uses the match layout, 150 ms per frame, and no resize (0 by 0).
            case 45: {
                return showFrameAnimDialog(msg, listener, frames45, 150, 0, 0, true);
            }
            case 46: {
                return showGift46(msg, listener);
            }
            case 54: {
                return showGift54(msg, listener);
            }
            // Cases 57 and 61 use the non-match layout at 100 ms per frame and pass 720 by 645 for
            // the gift image.
            case 57: {
                return showFrameAnimDialog(msg, listener, frames57, 100, 720, 645, false);
            }
            case 61: {
                return showFrameAnimDialog(msg, listener, frames61, 100, 720, 645, false);
            }
            case 77: {
                return showGift77(msg, listener);
            }
            case 96: {
                return showGift96(msg, listener);
            }
            case 154: {
                return showGift154(msg, listener);
            }
            case 178: {
                return showGift178(msg, listener);
            }
            default: {
                // Unknown orders build no dialog but still call the listener at once with a null
                // dialog, so a caller waiting on the result moves on.
                listener.onDialogResult(null, true);
                return null;
            }
        }
    }

    //region 大礼物

    /**
     * 显示大礼物44动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift44(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_44, msg);

        //用户
        final View userView = dialog.findViewById(R.id.v_user);
        // The user card, background and gift images all start hidden and are revealed step by step
        // from the show listener.
        userView.setVisibility(View.GONE);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //匹配时的礼物
        final ImageView matchImageView = (ImageView) dialog.findViewById(R.id.iv_gift_match);
        matchImageView.setVisibility(View.GONE);

        //封面
        final ImageView coverImageView = (ImageView) dialog.findViewById(R.id.iv_gift_up);
        coverImageView.setVisibility(View.GONE);

        //礼物图标
        final ImageView giftView = (ImageView) dialog.findViewById(R.id.iv_gift);
        giftView.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Clears the three gift images, then reports completion.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViews(new View[]{matchImageView, coverImageView, giftView});
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(200);

                //播放动画
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);

                //动画设置
                AnimationSet animationSet = new AnimationSet(true);

                //缩放动画
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.25f, 1, 0.25f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The gift grows from a quarter of its size while entering from one parent width
                // to the right and one own height above, over 1000 ms with deceleration.
                animationSet.addAnimation(scaleAnimation);

                //位移动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
                animationSet.addAnimation(translateAnimation);

                //动画持续时间
                animationSet.setDuration(1000);
                //动画的插值器
                animationSet.setInterpolator(new DecelerateInterpolator());
                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                animationSet.setFillAfter(false);

                //监听
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // When the gift lands, the user card appears and the animated image starts.
                    // The rest is a chain of posted delays and the match image's moves.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //用户
                        userView.setVisibility(View.VISIBLE);

                        //切换成动图
                        ImageUtils.setAnimatedImageResource(giftView, R.drawable.anim_live_big_gift_44);

                        //监听动画结束
                        postDelayedSafely(1000, new Runnable() {
                            // Gift image steps, counted from landing: animated at 0, still 44_1 at
                            // 1000 ms, still 44_2 at 1500 ms, and animated again at 2000 ms.
                            @Override
                            public void run() {

                                //图片
                                ImageUtils.setImageResourceSafely(giftView, R.drawable.ic_live_big_gift_44_1);

                                //监听动画结束
                                postDelayedSafely(500, new Runnable() {
                                    // At 1500 ms after landing the match image also starts
                                    // sweeping from one own height above to one below over 2000
                                    // ms. Fill-after holds it at the bottom.
                                    @Override
                                    public void run() {
                                        //图片
                                        ImageUtils.setImageResourceSafely(giftView, R.drawable.ic_live_big_gift_44_2);

                                        //监听动画结束
                                        postDelayedSafely(500, new Runnable() {
                                            @Override
                                            public void run() {
                                                //切换成动图
                                                ImageUtils.setAnimatedImageResource(giftView, R.drawable.anim_live_big_gift_44);
                                            }
                                        });

                                        //位移动画
                                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 1);

                                        //动画持续时间
                                        translateAnimation.setDuration(2000);
                                        //动画的插值器
                                        translateAnimation.setInterpolator(new LinearInterpolator());
                                        //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                                        translateAnimation.setFillAfter(true);

                                        //监听
                                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }

                                            // The second sweep repeats once, so it runs the same
                                            // path twice, 4000 ms in total, before its end fires.
                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                //位移动画
                                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 1);

                                                //动画持续时间
                                                translateAnimation.setDuration(2000);
                                                //动画的插值器
                                                translateAnimation.setInterpolator(new LinearInterpolator());
                                                //如果要保留动画执行结果(即结束之后停留在动画结束位置)
                                                translateAnimation.setFillAfter(true);
                                                //重复
                                                translateAnimation.setRepeatCount(1);

                                                //监听
                                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }

                                                    // Requires the cover image's drawable to be an
                                                    // AnimationDrawable. The cover plays 6500 ms before
                                                    // cancel, so from show: 1000 + 1500 + 2000 + 4000 +
                                                    // 6500 = 15000 ms.
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        //显示封面
                                                        coverImageView.setVisibility(View.VISIBLE);
                                                        ((AnimationDrawable) coverImageView.getDrawable()).start();
                                                        //监听动画结束
                                                        postDelayedSafely(6500, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                //关闭弹框
                                                                dialog.cancel();
                                                            }
                                                        });
                                                    }
                                                });

                                                //播放动画
                                                matchImageView.startAnimation(translateAnimation);
                                            }
                                        });

                                        //显示匹配
                                        matchImageView.setVisibility(View.VISIBLE);
                                        //播放动画
                                        matchImageView.startAnimation(translateAnimation);
                                    }
                                });
                            }
                        });
                    }
                });

                //容器显示
                giftView.setVisibility(View.VISIBLE);
                //容器动画
                giftView.startAnimation(animationSet);
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }

    /**
     * 显示爱心动画
     *
     * @param listener 弹框监听器
     */
    private Dialog showGift46(LiveMessage msg, final OnDialogResultListener listener) {
        //获取自定义主题dialog
        final Dialog dialog = createBaseDialog(R.layout.dialog_live_big_gift_46, msg);

        //用户
        final View userView = dialog.findViewById(R.id.v_user);
        userView.setVisibility(View.GONE);

        //背景
        final View bgView = dialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        //雨帧动画
        final View lesAnimView = dialog.findViewById(R.id.v_rain);

        //大爱心
        final View bigHeartView = dialog.findViewById(R.id.v_heart);
        // INVISIBLE keeps the big heart's space in the layout while it is hidden, whereas the
        // small heart below is GONE.
        bigHeartView.setVisibility(View.INVISIBLE);

        //小爱心
        final View smHeartView = dialog.findViewById(R.id.v_love);
        smHeartView.setVisibility(View.GONE);

        //取消事件
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Clears the two hearts' backgrounds, then reports completion.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //清空
                ImageUtils.clearViewBackgrounds(new View[]{bigHeartView, smHeartView});
                //回调
                listener.onDialogResult(dialog, true);
            }
        });

        //播放动画
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //背景透明度
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(200);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                // Everything waits for this 200 ms background fade. Its end starts the user fade,
                // the frames and both heart timers.
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //用户
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                        alphaAnimation2.setDuration(500);
                        alphaAnimation2.setInterpolator(new LinearInterpolator());

                        //播放动画
                        userView.setVisibility(View.VISIBLE);
                        userView.startAnimation(alphaAnimation2);

                        //执行帧动画------------------------------
                        final int[] frames2 = {
                                R.drawable.ic_live_big_gift_46_1,
                                R.drawable.ic_live_big_gift_46_2,
                                R.drawable.ic_live_big_gift_46_3,
                                R.drawable.ic_live_big_gift_46_4,
                                R.drawable.ic_live_big_gift_46_5,
                                R.drawable.ic_live_big_gift_46_6,
                                R.drawable.ic_live_big_gift_46_7,
                                R.drawable.ic_live_big_gift_46_8,
                                R.drawable.ic_live_big_gift_46_9,
                                R.drawable.ic_live_big_gift_46_10,
                                R.drawable.ic_live_big_gift_46_11,
                                R.drawable.ic_live_big_gift_46_12,
                                R.drawable.ic_live_big_gift_46_13,
                                R.drawable.ic_live_big_gift_46_14,
                                R.drawable.ic_live_big_gift_46_15,
                                R.drawable.ic_live_big_gift_46_16,
                                R.drawable.ic_live_big_gift_46_17,
                                R.drawable.ic_live_big_gift_46_18,
                                R.drawable.ic_live_big_gift_46_19,
                                R.drawable.ic_live_big_gift_46_20,
                                R.drawable.ic_live_big_gift_46_21,
                                R.drawable.ic_live_big_gift_46_22,
                                R.drawable.ic_live_big_gift_46_23,
                                R.drawable.ic_live_big_gift_46_24,
                                R.drawable.ic_live_big_gift_46_25,
                                R.drawable.ic_live_big_gift_46_26,
                                R.drawable.ic_live_big_gift_46_27,
                                R.drawable.ic_live_big_gift_46_28,
                                R.drawable.ic_live_big_gift_46_29,
                                R.drawable.ic_live_big_gift_46_30,
                                R.drawable.ic_live_big_gift_46_31,
                                R.drawable.ic_live_big_gift_46_32,
                                R.drawable.ic_live_big_gift_46_33,
                                R.drawable.ic_live_big_gift_46_34,
                                R.drawable.ic_live_big_gift_46_35,
                                R.drawable.ic_live_big_gift_46_36,
                                R.drawable.ic_live_big_gift_46_37,
                                R.drawable.ic_live_big_gift_46_38,
                                R.drawable.ic_live_big_gift_46_39,
                                R.drawable.ic_live_big_gift_46_40,
                                R.drawable.ic_live_big_gift_46_41,
                                R.drawable.ic_live_big_gift_46_42,
                                R.drawable.ic_live_big_gift_46_43,
                                R.drawable.ic_live_big_gift_46_44,
                                R.drawable.ic_live_big_gift_46_45,
                                R.drawable.ic_live_big_gift_46_46,
                                R.drawable.ic_live_big_gift_46_47,
                                R.drawable.ic_live_big_gift_46_48,
                                R.drawable.ic_live_big_gift_46_49,
                                R.drawable.ic_live_big_gift_46_50,
                                R.drawable.ic_live_big_gift_46_51,
                                R.drawable.ic_live_big_gift_46_52,
                                R.drawable.ic_live_big_gift_46_53,
                                R.drawable.ic_live_big_gift_46_54,
                                R.drawable.ic_live_big_gift_46_55,
                                R.drawable.ic_live_big_gift_46_56,
                                R.drawable.ic_live_big_gift_46_57,
                                R.drawable.ic_live_big_gift_46_58,
                                R.drawable.ic_live_big_gift_46_59,
                                R.drawable.ic_live_big_gift_46_60,
                                R.drawable.ic_live_big_gift_46_61,
                                R.drawable.ic_live_big_gift_46_62,
                                R.drawable.ic_live_big_gift_46_63,
                                R.drawable.ic_live_big_gift_46_64,
                                R.drawable.ic_live_big_gift_46_65,
                                R.drawable.ic_live_big_gift_46_66,
                                R.drawable.ic_live_big_gift_46_67,
                                R.drawable.ic_live_big_gift_46_68,
                                R.drawable.ic_live_big_gift_46_69,
                                R.drawable.ic_live_big_gift_46_70,
                                R.drawable.ic_live_big_gift_46_71,
                                0
                        };
                        // 72 entries at 100 ms give 7200 ms of frames, counted from the background
                        // fade's end.
                        ViewFrameAnimator.animateFrames(lesAnimView, frames2, 100, 0);

                        //延迟显示大爱心------------------------------
                        postDelayedSafely(3600, new Runnable() {
                            // Counted from the background fade's end, the big heart starts at 3600
                            // ms and grows for 3600 ms, ending at 7200 ms together with the
                            // frames.
                            @Override
                            public void run() {
                                //播放动画--------------------------
                                AnimationSet animationSet = new AnimationSet(true);

                                AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                                animationSet.addAnimation(alphaAnimation2);

                                // Both hearts scale from a tenth of their size about their centre
                                // while fading in.
                                ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(scaleAnimation);

                                //设置时间
                                animationSet.setDuration(3600);
                                animationSet.setInterpolator(new LinearInterpolator());

                                //播放动画
                                bigHeartView.setVisibility(View.VISIBLE);
                                bigHeartView.startAnimation(animationSet);
                            }
                        });

                        //延迟显示小爱心------------------------------
                        postDelayedSafely(4900, new Runnable() {
                            // The small heart starts at 4900 ms and grows for 2300 ms, also ending
                            // at 7200 ms. Its end posts the close 600 ms later, 200 + 7200 + 600 =
                            // 8000 ms after show.
                            @Override
                            public void run() {
                                //播放动画--------------------------
                                AnimationSet animationSet = new AnimationSet(true);

                                AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                                animationSet.addAnimation(alphaAnimation2);

                                ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(scaleAnimation);

                                //设置时间
                                animationSet.setDuration(2300);
                                animationSet.setInterpolator(new LinearInterpolator());
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //退出
                                        //关闭弹框
                                        postDelayedSafely(600, new Runnable() {
                                            @Override
                                            public void run() {
                                                //关闭弹框
                                                dialog.cancel();
                                            }
                                        });
                                    }
                                });

                                //播放动画
                                smHeartView.setVisibility(View.VISIBLE);
                                smHeartView.startAnimation(animationSet);
                            }
                        });
                        //-----------------------------------------
                    }
                });

                //显示
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(alphaAnimation);
            }
        });

        //显示弹框
        dialog.show();
        return dialog;
    }
    //endregion

    //释放activity引用
    protected void release() {
        // Clearing the activity makes postDelayedSafely drop every later post. Runnables already
        // queued on the handler are not removed by this and still run.
        activity = null;
    }
}

/*
 * Shows a stack of up to three candidate cards that the user likes or passes by swiping or by two
 * buttons. initData waits until the container is laid out, computes three card slots in
 * computeLayout, and then either shows cached candidates and tops the list up, or polls
 * encounterLogic.load on a background thread before showing cards. Each like or pass removes the
 * front candidate, adds the next one as a new back card, and runs a 200 ms handler-driven
 * animation in onMessage that grows the two remaining cards one slot forward; bindTopCardTouch
 * then gives drag handling to the new front card. isAnimating blocks input while cards move, and
 * isLoading both prevents overlapping fetches and lets polling loops end when the activity is
 * destroyed.
 */
package com.qk.qingka.module.encounter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.contact.ContactActivity;
import com.qk.qingka.module.profile.ProfileActivity;

import unnamed.AppNavigator;
import unnamed.Candidate;
import unnamed.PromptDialog;
import unnamed.EncounterLogic;
import unnamed.ImageUtils;
import unnamed.SystemUtils;
import unnamed.ScreenInfo;
import unnamed.RelationRepository;
import unnamed.LogUtils;
import unnamed.TimedExecutor;
import unnamed.TipStore;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class EncounterActivity extends MyActivity {
    /**
     * The candidate at index 0 matches the last child of picContainer, the front card; nextCard
     * removes both together so they stay in step.
     */
    private EncounterLogic encounterLogic = EncounterLogic.create();
    private RelativeLayout picContainer;

    /**
     * Slot geometry from computeLayout: index 0 is the front, largest card and index 2 the back,
     * smallest one.
     */
    private int[] picWidths, picHeights;
    private int[] picTops;
    private int[] picLeftMargins;
    /**
     * Set once showInitialCards has run; onResume recomputes slot sizes only after that.
     */
    private boolean cardsShown;
    private int cardMargin, cardGap;
    /**
     * True while a card flies out or the stack is resizing; the buttons and the card touch
     * listener ignore input while it is set.
     */
    private boolean isAnimating;
    /**
     * Guards against starting a second load, and is the stop signal checked by the background
     * polling loops.
     */
    private boolean isLoading;
    private Button passButton, likeButton;

    /**
     * Tip counter value written after the first usage tip is shown.
     */
    private final int defaultMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_encounter);
    }

    @Override
    protected void initViews() {
        showTitle("邂逅", R.drawable.btn_contact);
        picContainer = (RelativeLayout) findViewById(R.id.rlyt_pic);
        passButton = (Button) findViewById(R.id.btn_pass);
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passCard();
            }
        });
        likeButton = (Button) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeCard();
            }
        });
    }

    @Override
    protected void initData() {
        // Card sizes are derived from the container height, so before layout finishes they would
        // come out wrong or negative; this re-checks every 100 ms until the container is at least
        // 70% of the screen height.
        if (picContainer.getHeight() < ScreenInfo.screenHeight * 0.7f) {//未初始化
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 100l);
            return;
        }
        computeLayout();
        // With cached candidates the cards show at once and the list is refilled in the
        // background.
        if (encounterLogic.hasCache()) {
            showInitialCards();
            fetchCards();
        } else {
            // The progress indicator appears only when the network check passes, but loading
            // starts either way.
            if (SystemUtils.checkNetwork(activity, true)) {
                showProgress(null, null, true);
            }
            isLoading = true;
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    try {
                        long delayTms = 500l;
                        // Polls until load succeeds, the daily limit is reached, or isLoading is
                        // cleared. The sleep grows by 500 ms per failure: 1000, 1500, and so on up
                        // to 5000 ms, where it stays.
                        for (; isLoading && !encounterLogic.load(UserSession.getUserId()) && !encounterLogic.limitReached; ) {
                            delayTms += delayTms < 5000l ? 500l : 0;
                            Thread.sleep(delayTms);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Card views must be built on the main thread; cards are shown with whatever
                    // candidates exist, even if the loop ended without a successful load.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showInitialCards();
                            hideLoading();
                        }
                    });
                    isLoading = false;
                }
            });
        }

    }

    @Override
    public void onClickTopRight(View view) {
        openActivity(ContactActivity.class);
    }

    /**
     * Refills only when 10 or fewer candidates remain and no load is already running. This loop
     * ends on a successful load or when isLoading is cleared, for example by onDestroy.
     */
    private synchronized void fetchCards() {
        if (!isLoading && encounterLogic.candidates.size() <= 10) {
            isLoading = true;
            LogUtils.info(className, "logic.listInfo.size():" + encounterLogic.candidates.size());
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    try {
                        long delayTms = 500l;
                        while (isLoading && !encounterLogic.load(UserSession.getUserId())) {
                            delayTms += delayTms < 5000l ? 500l : 0;
                            Thread.sleep(delayTms);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isLoading = false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Clearing isLoading lets any background polling loop exit at its next check.
        isLoading = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slot sizes depend on the container height, so they are recomputed on return, but only
        // once cards exist.
        if (cardsShown) {
            computeLayout();
        }
    }

    /**
     * Every new card starts in the back slot (index 2) at back-card size; the age badge is hidden
     * when the age is not positive, and gender 1 picks the male badge background.
     */
    private void addCard(final Candidate info) {
        View view = getLayoutInflater().inflate(R.layout.item_encounter_pic, null);
        ImageUtils.loadDraweeImageResized((SimpleDraweeView) view.findViewById(R.id.iv_pic), info.avatarUrl, picWidths[2], picHeights[2]);
        ((TextView) view.findViewById(R.id.tv_name)).setText(info.nickname);
        TextView tvAge = (TextView) view.findViewById(R.id.tv_age);
        tvAge.setBackgroundResource(info.gender == 1 ? R.drawable.shape_age_m : R.drawable.shape_age_f);
        int age = info.getAge(true);
        tvAge.setText(Integer.toString(age));
        tvAge.setVisibility(age > 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_city)).setText(info.city);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(picWidths[2], picHeights[2]);
        params.topMargin = picTops[2];
        params.leftMargin = picLeftMargins[2];
        view.setLayoutParams(params);
        // Inserting at child 0 puts the card behind all others; the last child is drawn on top and
        // is the front card.
        picContainer.addView(view, 0);
    }

    //容错处理
    private void showInitialCards() {
        try {
            // Because each card is inserted at child 0, candidate 0, added first, ends up as the
            // last child, the front card. All start in the back slot, and message 0 then grows the
            // top two into slots 1 and 0.
            for (int i = 0; i < encounterLogic.candidates.size() && i < 3; ++i) {
                addCard(encounterLogic.candidates.get(i));
            }
            // Input stays locked until onMessage finishes the resize animation.
            isAnimating = true;
            animStartTime = System.currentTimeMillis();
            handler.sendEmptyMessage(0);
            cardsShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example with 3 px per dp, a 1080 px wide screen and a 1800 px container: margin 36, gap 15,
     * picH 1800-36-330-30 = 1404 and picW 1008. Slot 1 is 978x1362 at top 93, left 51; slot 2 is
     * 948x1320 at top 150, left 66. Each back card's bottom edge sits one gap lower: 1440, 1455,
     * 1470.
     */
    private synchronized void computeLayout() {
        cardMargin = ScreenInfo.dpToPx(12);
        cardGap = ScreenInfo.dpToPx(5);
        int picTopMargin = ScreenInfo.dpToPx(110);
        int picW, picH;
        // Besides the top offset and bottom margin, two gaps are reserved so the back cards can
        // peek out below the front one.
        picH = picContainer.getHeight() - cardMargin - picTopMargin - cardGap * 2;
        picW = ScreenInfo.screenWidth - cardMargin * 2;
        LogUtils.info(className, "picW:" + picW + " picH:" + picH);
        picWidths = new int[3];
        picHeights = new int[3];
        picTops = new int[3];
        picLeftMargins = new int[3];
        picWidths[0] = picW;
        picHeights[0] = picH;
        picTops[0] = cardMargin;
        picLeftMargins[0] = cardMargin;
        for (int i = 1; i < 3; ++i) {
            picWidths[i] = picW - cardGap * i * 2;
            // Keeps every slot at the front card's aspect ratio.
            picHeights[i] = picWidths[i] * picH / picW;
            // Places the bottom edge of slot i exactly cardGap*i below the front card's bottom
            // edge.
            picTops[i] = picTops[0] + picHeights[0] - picHeights[i] + cardGap * i;
            picLeftMargins[i] = picLeftMargins[0] + cardGap * i;
            LogUtils.info(className, "mPicW[i]:" + picWidths[i] + " mPicH[i]:" + picHeights[i] + " mPicTop[i]" + picTops[i]);
        }
    }

    /**
     * Zero means no resize animation is running, and message 0 is then ignored.
     */
    private long animStartTime;

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (animStartTime > 0) {
                    long timeTms = System.currentTimeMillis();
                    // With fewer than two cards there is nothing to promote, so input is unlocked
                    // straight away.
                    if (picContainer.getChildCount() < 2) {
                        animStartTime = 0;
                        bindTopCardTouch();
                        isAnimating = false;
                        break;
                    }
                    View viewBack = picContainer.getChildAt(picContainer.getChildCount() - 2);
                    View viewFront = picContainer.getChildAt(picContainer.getChildCount() - 1);
                    //将后两张卡片各放大到前一张的大小
                    //back
                    int interval = (int) ((timeTms - animStartTime));
                    // Progress is elapsed time over 200 ms, clamped so the last frame lands
                    // exactly on the target slot. Example with the sizes above at 100 ms: offset
                    // 7, and the back card becomes 962 wide, 1341 high, top 122, left 59.
                    if (interval > 200) {
                        interval = 200;
                    }
                    int offset = cardGap * interval / 200;
                    // Width grows by twice the offset while the left margin shrinks by the offset,
                    // which keeps the card centred; at 200 ms the offset equals cardGap, so 948+30
                    // gives slot 1's width of 978.
                    int w = picWidths[2] + offset * 2;
                    int h = picHeights[2] + ((picHeights[1] - picHeights[2]) * interval / 200);
                    int ltMargin = picLeftMargins[2] - offset;
                    int tpMargin = picTops[2] + ((picTops[1] - picTops[2]) * interval / 200);
                    RelativeLayout.LayoutParams paramsPr = (RelativeLayout.LayoutParams) viewBack.getLayoutParams();
                    paramsPr.width = w;
                    paramsPr.height = h;
                    paramsPr.topMargin = tpMargin;
                    paramsPr.leftMargin = ltMargin;
                    viewBack.requestLayout();
                    //front
                    w = picWidths[1] + offset * 2;
                    h = picHeights[1] + ((picHeights[0] - picHeights[1]) * interval / 200);
                    ltMargin = picLeftMargins[1] - offset;
                    tpMargin = picTops[1] + ((picTops[0] - picTops[1]) * interval / 200);
                    paramsPr = (RelativeLayout.LayoutParams) viewFront.getLayoutParams();
                    paramsPr.width = w;
                    paramsPr.height = h;
                    paramsPr.topMargin = tpMargin;
                    paramsPr.leftMargin = ltMargin;
                    viewFront.requestLayout();
                    if (interval < 200) {
                        // Aims for about 5 ms between frames, counting the time this frame took;
                        // if the frame ran longer, the delay is zero or negative and the handler
                        // delivers the next message right away.
                        long delayTms = 5 - (System.currentTimeMillis() - timeTms);
                        LogUtils.info(className, "delayTms:" + delayTms);
                        handler.sendEmptyMessageDelayed(0, delayTms);
                    } else {
                        // Final frame: stop the animation, give touch handling to the new front
                        // card and unlock input.
                        animStartTime = 0;
                        bindTopCardTouch();
                        isAnimating = false;
                    }
                }
                break;
        }
    }

    /**
     * Attaches the drag listener to the last child, the front card; with no cards left, it shows a
     * toast instead.
     */
    private void bindTopCardTouch() {
        if (picContainer.getChildCount() > 0) {
            final View cardView = picContainer.getChildAt(picContainer.getChildCount() - 1);
            cardView.setOnTouchListener(new View.OnTouchListener() {
                View likeBtn = cardView.findViewById(R.id.iv_like);
                View passBtn = cardView.findViewById(R.id.iv_pass);
                float downX, downY;
                float dragX, dragY;
                boolean isTap;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false while animating lets the touch pass on without starting a
                    // drag.
                    if (isAnimating) return false;
                    float tmpX = event.getRawX();
                    float tmpY = event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The like and pass overlays are made visible but fully transparent,
                            // so they can fade in as the drag grows.
                            likeBtn.setAlpha(0);
                            likeBtn.setVisibility(View.VISIBLE);
                            passBtn.setAlpha(0);
                            passBtn.setVisibility(View.VISIBLE);
                            downX = tmpX;
                            downY = tmpY;
                            dragX = 0;
                            dragY = 0;
                            isTap = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            dragX = tmpX - downX;
                            dragY = tmpY - downY;
                            // Duration 0 makes the card follow the finger directly. The tilt is 45
                            // degrees per full screen width of horizontal drag, so a quarter-width
                            // drag tilts it 11.25 degrees.
                            cardView.animate().translationX(dragX).translationY(dragY)
                                    .rotation(45 * dragX / ScreenInfo.screenWidth).setDuration(0).start();
                            // Overlay opacity is the drag distance over a quarter of the screen
                            // width, so on a 1080 px screen a 135 px drag gives 0.5; at a quarter
                            // width or more it stays at 1.
                            if (Math.abs(dragX) < ScreenInfo.screenWidth / 4) {
                                if (dragX > 0) {
                                    likeBtn.setAlpha(Math.abs(dragX) / (ScreenInfo.screenWidth / 4));
                                } else {
                                    passBtn.setAlpha(Math.abs(dragX) / (ScreenInfo.screenWidth / 4));
                                }
                            } else {
                                if (dragX > 0) {
                                    likeBtn.setAlpha(1);
                                } else {
                                    passBtn.setAlpha(1);
                                }
                            }


                            // Moving more than 5 dp on either axis turns the gesture into a drag
                            // rather than a tap.
                            int moveThreshold = ScreenInfo.dpToPx(5);
                            if (Math.abs(dragX) > moveThreshold || Math.abs(dragY) > moveThreshold) {
                                isTap = false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release short of a quarter screen width snaps the card back in 200
                            // ms; if the finger barely moved, the front candidate's profile opens
                            // with request code 1.
                            if (Math.abs(dragX) < ScreenInfo.screenWidth / 4) {
                                likeBtn.setAlpha(0);
                                passBtn.setAlpha(0);
                                cardView.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
                                if (isTap) {
                                    Intent intent = new Intent(activity, ProfileActivity.class);
                                    intent.putExtra("uid", encounterLogic.candidates.get(0).uid);
                                    intent.putExtra("name", encounterLogic.candidates.get(0).nickname);
                                    intent.putExtra("encounter", true);
                                    startActivityForResult(intent, 1);
                                }
                                break;
                            }
                            // Without network the swipe is cancelled and the card returns to its
                            // place.
                            if (!SystemUtils.checkNetwork(activity, true)) {
                                likeBtn.setAlpha(0);
                                passBtn.setAlpha(0);
                                cardView.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
                                break;
                            }
                            // nextCard reads candidates.get(2) after removing one, so more than
                            // five are required here; at five or fewer, the swipe is refused with
                            // a toast that depends on whether the daily limit was reached.
                            if (encounterLogic.candidates.size() <= 5) {
                                ToastUtils.show(encounterLogic.limitReached ? "今天就这么多了，下次再来吧" : "休息一下");
                                likeBtn.setAlpha(0);
                                passBtn.setAlpha(0);
                                cardView.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
                                break;
                            }
                            // From here the swipe is committed: input is locked, and a right swipe
                            // follows the candidate on a background thread.
                            isAnimating = true;
                            if (dragX > 0) {
                                // The uid is read now because nextCard removes this candidate
                                // before the background task might run.
                                final long uid = encounterLogic.candidates.get(0).uid;
                                TimedExecutor.executeTimed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RelationRepository.getInstance().followUser(uid, true);
                                    }
                                });
                            }
                            // The card flies one screen width off in the drag direction over 300
                            // ms, and nextCard runs after the same 300 ms.
                            cardView.animate().translationX(dragX > 0 ? ScreenInfo.screenWidth : -ScreenInfo.screenWidth).translationY(0)
                                    .rotation(0).setDuration(300).start();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextCard();
                                }
                            }, 300);
                            break;
                    }
                    return true;
                }
            });

        } else {
            ToastUtils.show("已经没有了！");
        }

    }

    /**
     * Button version of a left swipe with the same guards; fillAfter keeps the card off screen
     * until nextCard removes its view.
     */
    public synchronized void passCard() {
        if (!isAnimating && SystemUtils.checkNetwork(activity, true)) {
            if (encounterLogic.candidates.size() <= 5) {
                ToastUtils.show(encounterLogic.limitReached ? "今天就这么多了，下次再来吧" : "休息一下");
                return;
            }
            isAnimating = true;
            View childView = picContainer.getChildAt(picContainer.getChildCount() - 1);
            childView.findViewById(R.id.iv_pass).setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0, -ScreenInfo.screenWidth, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());
            childView.startAnimation(animation);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextCard();
                }
            }, 300);
        }
    }

    /**
     * Button version of a right swipe; the follow goes through AppNavigator.setFollow on a
     * background thread, not the repository call the swipe uses.
     */
    public synchronized void likeCard() {
        if (!isAnimating && SystemUtils.checkNetwork(activity, true)) {
            if (encounterLogic.candidates.size() <= 5) {
                ToastUtils.show(encounterLogic.limitReached ? "今天就这么多了，下次再来吧" : "休息一下");
                return;
            }
            isAnimating = true;
            final long uid = encounterLogic.candidates.get(0).uid;
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    AppNavigator.setFollow(activity, uid, true, null, null);
                }
            });
            View viewChild = picContainer.getChildAt(picContainer.getChildCount() - 1);
            viewChild.findViewById(R.id.iv_like).setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0, ScreenInfo.screenWidth, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setInterpolator(new LinearInterpolator());
            viewChild.startAnimation(animation);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextCard();
                }
            }, 300);
        }
    }

    /**
     * Removes the front view and candidate 0 together, saves the cache, and adds the new third
     * candidate as the back card. It then refills if the list is short and restarts the 200 ms
     * resize; touch binding and unlocking are also repeated after 200 ms.
     */
    private synchronized void nextCard() {
        LogUtils.info(className, "changePic:" + encounterLogic.candidates.size());
        picContainer.removeViewAt(picContainer.getChildCount() - 1);
        encounterLogic.candidates.get(0).cardView = null;
        encounterLogic.candidates.remove(0);
        encounterLogic.saveCache();
        addCard(encounterLogic.candidates.get(2));
        fetchCards();
        animStartTime = System.currentTimeMillis();
        handler.sendEmptyMessage(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindTopCardTouch();
                isAnimating = false;
            }
        }, 200);

        //操作提示
        int tipPosition = TipStore.getTipCount();
        if (tipPosition < 3) {
            if (tipPosition == 0) {
                TipStore.setTipCount(defaultMode);
                new PromptDialog(activity, true, null, "右滑表示喜欢TA\n左滑表示不感兴趣", "好的").show();
            } else if (tipPosition == 2) {
                TipStore.setTipCount(tipPosition + 1);
                new PromptDialog(activity, true, null, "点击卡片查看TA的资料", "好的").show();
            }

            // Runs for each count below 3, so in the count-0 case it writes 1 again after the
            // defaultMode write.
            TipStore.setTipCount(tipPosition + 1);
        }
    }
}

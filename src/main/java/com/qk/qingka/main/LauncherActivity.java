/*
 * Splash screen that decides where the app starts. A launch that only brings an existing task to
 * the front finishes at once. A "qk" scheme link is passed straight to MainActivity when one is
 * already running, and otherwise its query is kept for later. For a logged-in user, a background
 * task syncs the open ad and then either shows it with a skip countdown or waits out the rest of
 * 1.5 s, while a 1.5 s timer enters main in any case if that task has not finished yet.
 * loadingDone lets only the first of the task and the timer act, and jumpDone lets enterMain
 * navigate only once.
 */
package com.qk.qingka.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.HomeActivity;
import com.qk.qingka.MyApplication;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.DeviceInfo;
import unnamed.ImageUtils;
import unnamed.JumpManager;
import unnamed.JumpTarget;
import unnamed.LogUtils;
import unnamed.PageTracker;
import unnamed.TimedExecutor;
import unnamed.UpdateManager;
import unnamed.LoginFlowState;

public class LauncherActivity extends MyBaseActivity {
    private final int splashVersion = 1;
    /**
     * Static. Set to the ad whose cover was tapped just before entering main. Skipping or timing
     * out leaves it as it was.
     */
    public static JumpTarget launchAd;
    private final long noDelay = 0;
    private String schemeQuery;
    private final long splashDuration = 1500;
    /**
     * Static, so it stays false for the rest of the process once the first LauncherActivity is
     * destroyed. It gates the SDK setup and the device-id read so they run only on the first
     * launch.
     */
    private static boolean isFirstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int f = getIntent().getFlags();
        // This flag marks a launch that only brought an already running task forward, so the
        // splash closes without doing any work.
        if ((f & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if ( isFirstLaunch ) {
            MyApplication.initThirdPartySdks(this);
        }
        init(R.layout.activity_launcher);
    }

    private SimpleDraweeView coverView;
    private TextView countdownView;

    @Override
    protected void goBack(boolean animated) {
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        String scheme = intent.getScheme();
        if ( scheme != null && scheme.equals("qk") ) {
            Uri data = intent.getData();
            if ( data != null ) {
                String host = data.getHost();
                // Kept even when no MainActivity exists yet, so enterMain can pass it on as the
                // "scheme" extra.
                schemeQuery = data.getQuery();
                LogUtils.info(simpleName, "host:" + host + "\ndata:" + schemeQuery);
                // When MainActivity is already running, the link goes straight to it. This
                // activity finishes and returns false instead of showing the splash.
                if ( AppNavigator.hasMainActivity() ) {
                    Intent newIntent = new Intent(activity, MainActivity.class);
                    newIntent.putExtra("scheme",schemeQuery);
                    startActivity(newIntent);
                    finish();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void initListener() {
        coverView = (SimpleDraweeView) findViewById(R.id.iv_cover);
        countdownView = (TextView) findViewById(R.id.tv_time);
        countdownView.setVisibility(View.GONE);
        if (UpdateManager.isTianyiChannel) {
            findViewById(R.id.v_tag).setVisibility(View.GONE);
        }
    }

    private AtomicBoolean loadingDone = new AtomicBoolean(false);
    private AtomicBoolean jumpDone = new AtomicBoolean(false);

    private void enterMain() {
        // Four callers race here: the ad tap, the skip button, the end of the countdown and the
        // splash timers. Only the first one to flip jumpDone navigates and finishes.
        if (jumpDone.compareAndSet(false, true)) {
            if (AppNavigator.isLoggedIn()) {
                if (isFirstLaunch) {
                    DeviceInfo.initDeviceIds(activity);
                }
                // When LoginFlowState holds a login state, nothing is started here and the
                // activity just finishes.
                if (!LoginFlowState.getInstance().hasLoginState()) {
                    if (TextUtils.isEmpty(schemeQuery))
                        startActivity(new Intent(activity, MainActivity.class));
                    else
                        startActivity(new Intent(activity, MainActivity.class).putExtra("scheme",
                                schemeQuery));
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
                PageTracker.trackEvent(activity, "");
                startActivity(new Intent(activity, HomeActivity.class));
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            // Reached on every branch of the first call, so the splash never stays behind the
            // screen it opened.
            finish();
        }
    }

    private void showAd(final JumpTarget ad) {
        ImageUtils.loadDraweeImageResized(coverView, ad.picUrl, 0, 0);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_open");
                launchAd = ad;
                // The tapped ad is stored in launchAd before entering main. The skip button below
                // enters main without setting it.
                enterMain();
            }
        });
        findViewById(R.id.v_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logMessage("click_open_skip");
                enterMain();
            }
        });
        // Starts the countdown. Each tick of message 1 reschedules itself until the count reaches
        // 0.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // The shared JumpManager countdown (its "second") is decremented once per second. A
            // countdown of 3 shows 3, 2, 1, then enters main about 3 s after the first tick.
            if (JumpManager.getInstance().second > 0) {
                countdownView.setText("跳过 " + JumpManager.getInstance().second);
                countdownView.setVisibility(View.VISIBLE);
                JumpManager.getInstance().second--;
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                enterMain();
            }
            break;
        }
    }

    @Override
    protected void initExtra() {
        if (AppNavigator.isLoggedIn()) {
            // The sync runs only for logged-in users. Logged-out users always leave through the
            // timer below, after 1.5 s.
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    try {
                        long updateStart = System.currentTimeMillis();
                        JumpManager.getInstance().syncOpenAd();
                        // If the 1.5 s timer has already flipped loadingDone, the sync result is
                        // dropped and main is entered without an ad.
                        if (loadingDone.compareAndSet(false, true)) {
                            final long elapse = System.currentTimeMillis() - updateStart;
                            final JumpTarget ad = JumpManager.getInstance().loadPendingJump();
                            // An ad is shown only while its end time ("tms") is later than the
                            // server time.
                            if (ad != null && JumpManager.getInstance().timestamp >
                                    AppNavigator.getServerTime()) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAd(ad);
                                    }
                                }, elapse < 0 ? 0 - elapse : noDelay);
                            } else {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        enterMain();
                                    }
                                }, elapse < splashDuration ? splashDuration - elapse : noDelay);
                            }
                        }
                    } catch (Exception e) {
                        // The exception is only printed. If it is thrown before loadingDone is
                        // set, the 1.5 s timer still enters main.
                        e.printStackTrace();
                    }
                }
            });
        }
        // This fallback covers logged-out users and syncs that take longer than 1.5 s. It acts
        // only if the sync has not already claimed loadingDone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDone.compareAndSet(false, true)) {
                    enterMain();
                }
            }
        }, splashDuration);
    }

    @Override
    protected void onDestroy() {
        // Cleared on destroy, so a later LauncherActivity in the same process skips the
        // first-launch setup.
        isFirstLaunch = false;
        super.onDestroy();
    }
}

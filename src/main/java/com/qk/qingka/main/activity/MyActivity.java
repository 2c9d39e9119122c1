/*
 * Base screen that the other activities extend. It runs a load-then-bind cycle: loadAsync shows
 * the in_loading view, runs the subclass's loadInBackground through TimedExecutor, then posts the
 * result back through handler. From there it goes to onDataLoaded and bindData, or to the empty or
 * retry states. initView fixes the setup order: checkIntent, the layout, then onInitViews,
 * initViews and initData. It also owns one ProgressDialog and a list of extra dialogs, all
 * cancelled once when the screen finishes. Lifecycle callbacks register the activity with
 * MyApplication and report page start and end to PageTracker.
 */
package com.qk.qingka.main.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.qk.qingka.MyApplication;
import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import unnamed.ActiveTracker;
import unnamed.ApiClient;
import unnamed.AppNavigator;
import unnamed.DataResult;
import unnamed.PageTracker;
import unnamed.SystemUtils;
import unnamed.TitleBarListener;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.ViewStateHelper;

public class MyActivity extends SwipeBackActivity implements TitleBarListener {

    /**
     * Simple class name of the runtime subclass, captured in the constructor and used as the page
     * name in onResume and onPause.
     */
    protected final String className;

    protected ProgressDialog progressDialog;
    protected Dialog loadingDialog;
    protected MyActivity activity;

    // 对话框列表
    private List<Dialog> dialogs;

    // 时间偏移量
    private final long timeOffset;
    /**
     * Flags read and flipped only through the synchronized compareAndSet methods below; loadState
     * starts true and refreshState starts false.
     */
    private boolean refreshState = false;
    private boolean loadState = true;

    /**
     * Set when the progress dialog is shown and reset to 0 by hideLoading; 0 means no timed hide
     * is pending.
     */
    protected long loadingStartTime;
    /**
     * Delayed cancel posted by hideLoading, kept so that showProgress can withdraw it before
     * showing the dialog again.
     */
    private Runnable pendingCancel;

    /**
     * Guards cleanup so that it runs at most once, whether onPause or onDestroy reaches it first.
     */
    private boolean cleanupPending = true;

    /**
     * Every message goes to onMessage, and any exception thrown there is printed rather than
     * propagated. loadAsync and hideLoading also post Runnables here, and onDestroy clears them.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                onMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public MyActivity() {
        super();
        className = getClass().getSimpleName();
        activity = this;
        // Snapshot taken at construction time; getAdjustedTime adds it to the current clock.
        timeOffset = ApiClient.lastCallTime;
    }

    private View findLoadingView(View inflater) {
        return inflater == null ? activity.findViewById(R.id.in_loading) : inflater.findViewById(R.id.in_loading);
    }

    /**
     * Synchronized together with the flag, so concurrent or repeated calls dismiss the dialogs and
     * call onCleanup exactly once.
     */
    private synchronized void cleanup() {
        if (cleanupPending) {
            dismissDialogs();
            onCleanup();
            // 只执行一次
            cleanupPending = false;
        }
    }

    /**
     * Current wall-clock milliseconds plus the offset captured when this activity was created.
     */
    public long getAdjustedTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    /**
     * 关闭已打开的对话框
     */
    public void dismissDialogs() {
        // Cancels the shared progress and loading dialogs only when they are showing, then every
        // registered dialog, and finally empties the list.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            if (dialogs != null) {
                for (Dialog d : dialogs) {
                    if (d != null) {
                        d.cancel();
                    }
                }
                dialogs.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDialog(Dialog d) {
        try {
            // Dialogs added while finishing are not tracked, so cleanup will not cancel them. The
            // list is created lazily on the first add.
            if (!isFinishing()) {
                if (dialogs == null) {
                    dialogs = new ArrayList<>();
                }
                dialogs.add(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 消息处理
    protected void onMessage(Message m) {
    }

    /**
     * Reloads with no empty-state code or message and without pausing the animation.
     */
    protected void refresh(View inflater) {
        loadAsync(inflater, false, 0, null);
    }

    public void showError(View inflater, int errorCode, String errorMsg) {
        ViewStateHelper.showEmpty(findLoadingView(inflater), errorCode, errorMsg);
    }

    protected void onDataLoaded(View inflater, Object data) {
        bindData(data);
    }

    public void setLoading(View inflater, boolean pauseAnim) {
        ViewStateHelper.hideLoading(findLoadingView(inflater), pauseAnim);
    }

    /**
     * isEmpty and emptyMsg are not used when a result binds normally. They are passed to showError
     * or showRetry, and showRetry passes them back into this method on the retry click.
     */
    protected void loadAsync(final View inflater, final boolean pauseAnim, final int isEmpty, final String emptyMsg) {
        showLoading(inflater);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                Object object = null;
                try {
                    // An exception from the subclass loader is printed and treated like a null
                    // result, which leads to the retry view.
                    object = loadInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (activity != null) {
                    // Nothing is posted if the activity is already finishing when loading ends.
                    if (activity.isFinishing()) {
                        return;
                    }
                    final Object result = object;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (result != null) {
                                    if (result instanceof DataResult) {
                                        // A DataResult that asks for the empty view skips binding
                                        // entirely and shows the caller's error code and message
                                        // instead.
                                        if (((DataResult) result).shouldShowEmpty()) {
                                            showError(inflater, isEmpty, emptyMsg);
                                            return;
                                        }
                                        onDataLoaded(inflater, result);
                                        // The loading view is hidden only for DataResult results;
                                        // any other non-null object is bound and setLoading is not
                                        // called here.
                                        setLoading(inflater, pauseAnim);
                                    } else {
                                        onDataLoaded(inflater, result);
                                    }
                                } else {
                                    // A null result, from the loader returning null or throwing,
                                    // shows the network-error view with a retry click.
                                    showRetry(inflater, isEmpty, emptyMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    // Any exception thrown while binding closes the screen.
                                    activity.finish();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    protected void openActivityForResult(Class<?> activityClass, int requestCode) {
        startActivityForResult(new Intent(this, activityClass), requestCode);
    }

    protected void bindData(Object data) {
    }

    protected void showTitle(String title, Object title_r) {
        bindTitle("", title, title_r);
    }

    protected void bindTitle(String time, String title, Object title_r) {
        ViewStateHelper.setupTitleBar(findViewById(R.id.v_title), this, time, title, title_r);
    }

    /**
     * Runs on the UI thread, so background loaders can call it.
     */
    public void showProgress(final String title, final String message, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Withdraws a delayed cancel from an earlier hideLoading, so that a quick
                    // re-show is not closed by the old timer.
                    if (pendingCancel != null) {
                        handler.removeCallbacks(pendingCancel);
                    }
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(activity);
                    }
                    // Start time read by hideLoading to enforce the minimum display time.
                    loadingStartTime = System.currentTimeMillis();
                    progressDialog.setTitle(title);
                    // A null or empty message falls back to the default loading text.
                    progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查ID是否有效
     */
    protected boolean checkValidId(long id) {
        // Zero or negative ids show a toast and close the screen. Callers must stop when this
        // returns false.
        if (id <= 0) {
            ToastUtils.show("情咖号错误");
            finish();
            return false;
        }
        return true;
    }

    /**
     * 调整状态
     *
     * @param expect  期望状态
     * @param newVal  新状态
     * @return        是否成功调整
     */
    public synchronized boolean compareAndSetLoadState(boolean expect, boolean newVal) {
        // Sets the flag only if it currently equals expect, and returns whether the swap happened.
        // Example: with loadState true, (true, false) returns true and clears it, and a second
        // identical call returns false.
        if (loadState == expect) {
            loadState = newVal;
            return true;
        }
        return false;
    }

    /**
     * 从列表中移除对话框
     */
    public void removeDialog(Dialog dialog) {
        try {
            if (dialogs != null) {
                dialogs.remove(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新加载
     */
    public void showRetry(final View inflater, final int isEmpty,  final String emptyMsg) {
        // The retry click reloads only if the network check passes, reusing the same empty-state
        // code and message.
        ViewStateHelper.showNetError(findLoadingView(inflater), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.checkNetwork(activity, true)) {
                    loadAsync(inflater, false, isEmpty, emptyMsg);
                }
            }
        });
    }

    protected void showTitleOnly(String title) {
        bindTitle("", title, null);
    }

    @Override
    public void onBack(boolean backKey) {
        finish();
    }

    /**
     * 调整状态
     *
     * @param expect 期望状态
     * @param newVal 新状态
     * @return 是否成功调整
     */
    public synchronized boolean compareAndSetRefreshState(boolean expect, boolean newVal) {
        if (refreshState == expect) {
            refreshState = newVal;
            return true;
        }
        return false;
    }

    public void showLoadingMessage(String message) {
        showProgress(null, message, false);
    }

    protected boolean checkIntent(Intent intent) {
        return true;
    }

    public void closeLoading(final View inflater) {
        setLoading(inflater, false);
    }

    public void initView(int layoutResID) {
        // A subclass can return false from checkIntent to skip the layout and all setup steps.
        // Otherwise checkIntent runs first, so values read from the intent are ready before
        // initViews and initData.
        if (!checkIntent(getIntent())) {
            return;
        }
        // A layout id of 0 skips setContentView, for subclasses that set their own content.
        if (layoutResID != 0) {
            setContentView(layoutResID);
        }
        onInitViews();

        // Views must be bound before initData, because initData usually starts a load whose result
        // binds into those views.
        initViews();
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish plays the exit animation, including the back key, which onBack routes here.
        applyExitAnimation();
    }

    @Override
    public Resources getResources() { //重写使界面字体不随系统字体改变而改变
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();    //设置默认
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected void onCleanup() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void applyExitAnimation() {
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    public void onClickTopRight(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed before cleanup, so neither a late load result nor a delayed
        // dialog cancel runs against a destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cleanup();
        MyApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppNavigator.markBackTime();
        // Runs cleanup as soon as a finishing screen pauses, so its dialogs close before
        // onDestroy.
        if (isFinishing()) {
            cleanup();
        }
        PageTracker.onPageEnd(className);
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current activity on every resume.
        MyApplication.currentActivity = this;
        AppNavigator.returnToApp();
        ActiveTracker.getInstance().reportActive(false);
        PageTracker.onPageStart(className);
        PageTracker.onResume(this);
    }

    public boolean isLoadStateSet() {
        // Swapping true for true only tests the flag: it returns true when loadState is true and
        // changes nothing.
        return compareAndSetLoadState(true, true);
    }

    public boolean isRefreshStateSet() {
        // Same test-only swap applied to refreshState.
        return compareAndSetRefreshState(true, true);
    }

    public void showLoading(View inflater) {
        ViewStateHelper.showLoading(findLoadingView(inflater));
    }

    public void showLoadingNet(final View inflater) {
        // Unlike showRetry, the retry click calls refresh, which drops any empty-state code and
        // message.
        ViewStateHelper.showNetError(findLoadingView(inflater), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.checkNetwork(activity, true)) {
                    refresh(inflater);
                }
            }
        });
    }

    protected void clearTitle() {
        bindTitle("", null, null);
    }

    protected void onInitViews() {

    }

    /**
     * Runs through TimedExecutor. A null return, which is the default here, makes loadAsync show
     * the retry view.
     */
    protected Object loadInBackground() {
        return null;
    }

    protected void onRefresh() {

    }

    public void showLoadingDialog() {
        showProgress(null, null, false);
    }

    public void hideLoading() {
        // Acts only while a show is being timed; loadingStartTime is reset first, so a second call
        // does nothing.
        if (progressDialog != null && loadingStartTime > 0) {
            final long passTime = System.currentTimeMillis() - loadingStartTime;
            loadingStartTime = 0;
            try {
                // Keeps the dialog up for at least 500 ms. Example: hidden 200 ms after showing,
                // the cancel is posted to run 300 ms later.
                if (passTime < 500) {
                    handler.postDelayed(pendingCancel = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.cancel();
                            } catch (Exception ignored) {
                            }
                        }
                    }, 500 - passTime);
                } else {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels right away, without the minimum display time that hideLoading applies.
     */
    public void cancelLoading() {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

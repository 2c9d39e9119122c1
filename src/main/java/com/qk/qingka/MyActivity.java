/*
 * Serves as a base screen whose subclasses build their UI through init, which checks checkIntent
 * and then calls initViews, initData and initListener in that order. A handler forwards messages
 * to onMessage, and one reused ProgressDialog is kept on screen for at least 500 ms. Helpers wire
 * a top bar and an in-layout loading panel, which showLoading, showRotatingLoading, showNetError
 * and hideLoading switch between states. Lifecycle overrides register the activity with
 * MyApplication and report page start and end. On destroy, pending handler work is dropped before
 * the dialog is released.
 */
package com.qk.qingka;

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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.KeyboardUtil;
import unnamed.AppState;
import unnamed.ConfigManager;
import unnamed.StatisticsManager;

public class MyActivity extends BaseSwipeBackActivity
{
    /**
     * Runtime class name of the concrete subclass, used as the page name reported in onPause and
     * onResume.
     */
    protected final String simpleName = getClass().getSimpleName();
    /**
     * Points at the activity from inside anonymous inner classes, where this would mean the inner
     * object.
     */
    protected MyActivity activity = this;

    protected ProgressDialog progressDialog;
    protected Dialog dialog;

    /**
     * Time in ms when the dialog was last shown; 0 means no show is waiting to be dismissed, which
     * makes dismissProgress do nothing.
     */
    protected long showStartTime;
    /**
     * Read and written only through the synchronized compare-and-set methods below; finishFlag
     * starts false and readyFlag starts true.
     */
    private boolean finishFlag;
    private boolean readyFlag = true;
    /**
     * The delayed cancel posted by dismissProgress, kept so that a later showProgress can withdraw
     * it before it closes the newly shown dialog.
     */
    private Runnable pendingCancel;

    /**
     * Created during construction, so it binds to the looper of the thread that builds the
     * activity and its callbacks run on that thread.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Exceptions thrown by onMessage are caught and printed, so one failing message does
            // not crash the activity.
            try
            {
                onMessage(msg);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * 检测Intent，返回false时不进行初始化
     */
    public boolean checkIntent(Intent intent)
    {
        return true;
    }

    public void initViews()
    {
    }

    public void initData()
    {
    }

    public void initListener()
    {
    }

    public void initExtra()
    {
    }

    public void init(int layoutResID)
    {
        // When checkIntent returns false, no content view is set and none of the hooks run;
        // initExtra is never called by this sequence.
        if (checkIntent(getIntent()))
        {
            // A layoutResID of 0 skips setContentView and still runs the hooks.
            if (layoutResID != 0)
                setContentView(layoutResID);

            // Views are looked up before data is loaded and listeners attached, so initData and
            // initListener can use fields set in initViews.
            initViews();
            initData();
            initListener();
        }
    }

    public void onMessage(Message msg)
    {
    }

    protected void openActivity(Class<?> cls)
    {
        startActivity(new Intent(this, cls));
    }

    public void showProgress(final String title, final String message, boolean cancelable)
    {
        // Dialogs must be touched on the UI thread, so the work is posted there and callers may be
        // on any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Withdraws a delayed cancel left by a recent dismissProgress; without this, a
                    // dialog reopened within 500 ms of that dismiss would close when the old timer
                    // fired.
                    if (pendingCancel != null)
                        handler.removeCallbacks(pendingCancel);

                    // One dialog instance is reused for every show, so the title, message and
                    // cancelable setting are reapplied each time.
                    if (progressDialog == null)
                    {
                        progressDialog = new ProgressDialog(activity);
                    }

                    progressDialog.setTitle(title);
                    // An empty or null message falls back to the default loading text.
                    progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    progressDialog.setCancelable(cancelable);

                    // Recorded before show so that dismissProgress can measure how long the dialog
                    // has been visible.
                    showStartTime = System.currentTimeMillis();

                    progressDialog.show();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void dismissProgress()
    {
        // Runs on the UI thread so it is queued after any pending showProgress.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgressOnUi();
            }
        });
    }

    private void dismissProgressOnUi()
    {
        // Either nothing was shown or this show was already dismissed; showStartTime is cleared
        // below, so a second dismiss is ignored.
        if (progressDialog == null || showStartTime <= 0)
            return;

        long delta = System.currentTimeMillis() - showStartTime;

        showStartTime = 0;

        // Keeps the dialog up for at least 500 ms. Example: shown at t=1000 and dismissed at
        // t=1200 gives a delta of 200, so the cancel is posted 300 ms later; dismissed at t=1700
        // gives a delta of 700, so it cancels at once.
        if (delta < 500)
        {
            try
            {
                handler.postDelayed(pendingCancel = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            progressDialog.cancel();
                        } catch (Exception e)
                        {
                        }
                    }
                }, 500 - delta);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            try
            {
                progressDialog.cancel();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike dismissProgress, this closes the dialog with no minimum display time and leaves
     * showStartTime and any pending delayed cancel in place.
     */
    public void cancelProgress()
    {
        // Runs on the UI thread so it is queued after any pending showProgress.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null)
                {
                    try
                    {
                        progressDialog.cancel();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets the title only when it is non-empty and makes the back view call goBack(false). A
     * positive rightResId sets up and shows the right image button, and every lookup expects the
     * top bar views in the current layout.
     */
    protected void initTopBarIcon(String title, boolean leftFlag, int rightResId)
    {
        if (!TextUtils.isEmpty(title))
        {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }

        if (leftFlag)
        {
            findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goBack(false);
                }
            });
        }

        if (rightResId > 0)
        {
            ImageButton imageButton = (ImageButton) findViewById(R.id.btn_top_right);
            imageButton.setImageResource(rightResId);
            imageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onTopRightClick();
                }
            });
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as initTopBarIcon, except that the right action is a text view shown only for a
     * non-empty rightText; a tap on either goes to onTopRightClick.
     */
    protected void initTopBarText(String title, boolean leftFlag, String rightText)
    {
        if (!TextUtils.isEmpty(title))
        {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }

        if (leftFlag)
        {
            findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goBack(false);
                }
            });
        }

        if (!TextUtils.isEmpty(rightText))
        {
            TextView textView = (TextView) findViewById(R.id.tv_top_right);
            textView.setText(rightText);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onTopRightClick();
                }
            });
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void onTopRightClick()
    {
    }

    /**
     * Default back action; isKey is true for the hardware back key and false for the top bar back
     * view, and subclasses override this to change back behaviour.
     */
    public void goBack(boolean isKey)
    {
        finish();
    }

    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        // Each call writes a default Configuration into the shared Resources, so user settings
        // such as font scale are reset to defaults before resources are returned.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public void onBeforeDestroy()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        // Lays content out as if the status and navigation bars were hidden, so it can be drawn
        // behind them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    protected void onDestroy()
    {
        // Drops every pending message and runnable, including a delayed dialog cancel, so none of
        // them runs after the activity is gone.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Subclass cleanup runs while the activity is still registered with MyApplication.
        onBeforeDestroy();

        MyApplication.removeActivity(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed and routed through goBack(true), so subclasses handle both back paths
        // in one place.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AppState.onActivityPaused();
        StatisticsManager.onPageEnd(simpleName);
        StatisticsManager.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppState.onActivityResumed();
        // Records this activity as the one currently in front.
        MyApplication.currentActivity = this;
        ConfigManager.getInstance().setInBackground(false);
        StatisticsManager.onPageStart(simpleName);
        StatisticsManager.onResume(this);
    }

    /**
     * Atomic test-and-set on finishFlag: newValue is stored, and true returned, only when the flag
     * equals oldValue. Example: with the flag false, the first compareAndSetFinish(false, true)
     * returns true and later identical calls return false, so only one caller proceeds.
     */
    protected synchronized boolean compareAndSetFinish(boolean oldValue, boolean newValue)
    {
        if (finishFlag == oldValue)
        {
            finishFlag = newValue;
            return true;
        }

        return false;
    }

    /**
     * Same test-and-set for readyFlag, which starts true, so the first compareAndSetReady(true,
     * false) is the call that succeeds.
     */
    protected synchronized boolean compareAndSetReady(boolean oldValue, boolean newValue)
    {
        if (readyFlag == oldValue)
        {
            readyFlag = newValue;
            return true;
        }

        return false;
    }

    protected void onPrepare()
    {
    }

    public void onViewClick(View view)
    {
    }

    /**
     * 显示加载
     *
     * @param v        父控件
     * @param resId    图标
     * @param errorMsg 文字
     */
    protected void showLoading(View v, int resId, String errorMsg)
    {
        // A null v searches the activity's own layout; otherwise the loading panel is looked up
        // inside v, so several panels can coexist.
        View view = v == null ? findViewById(R.id.in_loading) : v.findViewById(R.id.in_loading);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_loading);

        // Stops any rotation left by showRotatingLoading before a static icon is shown.
        imageView.clearAnimation();
        // A resId of 0 or less falls back to the default empty-content icon, and an empty errorMsg
        // falls back to the default text below.
        imageView.setImageResource(resId > 0 ? resId : R.drawable.ic_loading_nothing);

        TextView textView = (TextView) view.findViewById(R.id.tv_loading);
        textView.setText(TextUtils.isEmpty(errorMsg) ? "暂无内容" : errorMsg);
        textView.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
    }

    protected void showRotatingLoading(View v)
    {
        View view = v == null ? findViewById(R.id.in_loading) : v.findViewById(R.id.in_loading);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_loading);
        imageView.setImageResource(R.drawable.ic_loading);

        view.findViewById(R.id.tv_loading).setVisibility(View.GONE);

        view.setVisibility(View.VISIBLE);
        // Disabled so that taps on the panel do nothing while loading; showNetError enables it
        // again.
        view.setEnabled(false);

        // Rotates a full turn about the image centre every 1000 ms, at constant speed and without
        // end, until clearAnimation is called.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
    }

    protected void showNetError(final View v)
    {
        View view = v == null ? findViewById(R.id.in_loading) : v.findViewById(R.id.in_loading);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_loading);

        imageView.clearAnimation();
        imageView.setImageResource(R.drawable.ic_loading_net);

        TextView tvLoading = (TextView) view.findViewById(R.id.tv_loading);
        tvLoading.setText("网络异常\n请点击屏幕重试");
        tvLoading.setVisibility(View.VISIBLE);
        // Enabled again here so the whole panel can take the retry tap.
        view.setEnabled(true);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clicked)
            {
                // Retries only if the network check passes; onViewClick receives the original
                // parent v, which may be null, and not the tapped panel.
                if (KeyboardUtil.isNetworkAvailable(activity, true))
                {
                    onViewClick(v);
                }
            }
        });
        view.setVisibility(View.VISIBLE);
    }

    protected void hideLoading(View v)
    {
        View view = v == null ? findViewById(R.id.in_loading) : v.findViewById(R.id.in_loading);
        // Stops the endless rotation before the panel is hidden.
        view.findViewById(R.id.iv_loading).clearAnimation();
        view.setVisibility(View.GONE);
    }
}

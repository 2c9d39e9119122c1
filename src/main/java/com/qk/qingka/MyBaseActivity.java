/*
 * Provides a plain Activity base in which init checks checkIntent and then calls initViews,
 * initData, initListener and initExtra in order. A handler forwards messages to onMessage, and a
 * reused ProgressDialog is held on screen for at least 500 ms. It also derives a server time from
 * an offset captured at construction, wires a top bar and tracks pages on pause and resume. On
 * destroy it clears handler work, dismisses the dialog and unregisters from MyApplication.
 */
package com.qk.qingka;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.TextView;

import unnamed.AppNavigator;
import unnamed.PageTracker;
import unnamed.ActiveTracker;
import unnamed.ApiClient;

public class MyBaseActivity extends Activity
{
    protected final String simpleName = getClass().getSimpleName();
    protected MyBaseActivity activity = this;
    protected ProgressDialog progressDialog;
    protected Dialog dialog;
    /**
     * Copied once at construction; later changes to ApiClient.lastCallTime are not seen by this
     * instance.
     */
    private final long timeOffset = ApiClient.lastCallTime;
    /**
     * 0 means no shown dialog is waiting to be dismissed.
     */
    private long showStartTime;
    /**
     * Changed only through the synchronized compare-and-set methods; finishFlag starts false and
     * readyFlag starts true.
     */
    private boolean finishFlag;
    private boolean readyFlag = true;
    private Runnable pendingCancel;

    /**
     * Binds to the looper of the constructing thread; exceptions from onMessage are printed rather
     * than thrown.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            try
            {
                onMessage(msg);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    protected void init(int id)
    {
        // A false result skips the layout and all four hooks, while an id of 0 skips only
        // setContentView.
        if (checkIntent(getIntent()))
        {
            if (id != 0)
                setContentView(id);

            initViews();
            initData();
            initListener();
            // Runs last, after views, data and listeners are in place.
            initExtra();
        }
    }

    protected void initViews()
    {
    }

    protected void initData()
    {
    }

    protected void initListener()
    {
    }

    protected void initExtra()
    {
    }

    /**
     * 检测Intent，返回false时不进行初始化
     */
    protected boolean checkIntent(Intent intent)
    {
        return true;
    }

    protected void onMessage(Message msg)
    {
    }

    protected void openActivity(Class<?> cls)
    {
        startActivity(new Intent(this, cls));
    }

    public void showProgress(final String title, final String message, boolean cancelable)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Cancels a delayed close from an earlier dismiss so that it cannot shut this
                    // new show.
                    if (pendingCancel != null)
                        handler.removeCallbacks(pendingCancel);

                    if (progressDialog == null)
                    {
                        progressDialog = new ProgressDialog(activity);
                    }

                    progressDialog.setTitle(title);
                    progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    progressDialog.setCancelable(cancelable);

                    // The start time that dismissProgress measures the 500 ms minimum from.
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
        // Nothing shown, or already dismissed, since showStartTime is zeroed below.
        if (progressDialog == null || showStartTime <= 0)
            return;

        long delta = System.currentTimeMillis() - showStartTime;

        showStartTime = 0;

        // Example: shown at t=0 and dismissed at t=450 gives a delta of 450, so the cancel runs 50
        // ms later; a delta of 500 or more cancels at once.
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
     * Closes the dialog at once, ignoring the minimum time and any pending delayed cancel.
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

    protected long getServerTime()
    {
        // Adds the offset copied at construction; for example, an offset of 3000 with a local
        // clock of 10000 gives 13000.
        return System.currentTimeMillis() + timeOffset;
    }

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

        // For a positive id, the right button gets an image and a click handler; its visibility is
        // left as the layout sets it.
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
        }
    }

    protected void onTopRightClick()
    {
    }

    protected void goBack(boolean isKey)
    {
        finish();
    }

    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        // Resets the shared Resources to a default configuration, for example a font scale of 1,
        // on every call.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    protected void onBeforeDestroy()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        // Pending messages and the delayed dialog cancel are removed so that none of them runs
        // after destroy.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }

        // Dismissed so that the dialog's window does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        onBeforeDestroy();

        MyApplication.removeActivity(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Consumes back and routes it through goBack(true).
            goBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AppNavigator.markBackTime();
        PageTracker.onPageEnd(simpleName);
        PageTracker.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppNavigator.returnToApp();
        MyApplication.currentActivity = this;
        ActiveTracker.getInstance().reportActive(false);
        PageTracker.onPageStart(simpleName);
        PageTracker.onResume(this);
    }

    /**
     * Atomic test-and-set; only the first caller that finds finishFlag equal to oldValue gets
     * true.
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
     * Same for readyFlag, which starts true.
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
}

/*
 * Gives FragmentActivity subclasses a handler that forwards messages to onMessage and a reused
 * ProgressDialog that can be shown and cancelled from any thread. It also provides
 * default-configuration resources, registration with MyApplication and page tracking on pause and
 * resume. Unlike the other bases, the dialog has no minimum display time: cancelProgress closes it
 * as soon as its queued runnable runs.
 */
package com.qk.qingka;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import unnamed.AppState;
import unnamed.ConfigManager;
import unnamed.StatisticsManager;

public class MyFragmentActivity extends FragmentActivity
{
    protected final String simpleName = getClass().getSimpleName();
    protected MyFragmentActivity activity = this;

    protected ProgressDialog progressDialog;

    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Exceptions from onMessage are printed so that one failing message does not crash the
            // activity.
            try
            {
                onMessage(msg);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    protected void onMessage(Message msg)
    {
    }

    public void showProgress(final String title, final String message, boolean cancelable)
    {
        // Posted to the UI thread because the dialog may only be touched there.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // One dialog is created on first use and reused; its title, message and
                    // cancelable setting are reapplied on each show.
                    if (progressDialog == null)
                    {
                        progressDialog = new ProgressDialog(activity);
                    }

                    progressDialog.setTitle(title);
                    progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public void cancelProgress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Null when the dialog was never shown, in which case nothing happens.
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

    @Override
    public Resources getResources()
    {
        Resources resources = super.getResources();
        // Writes a default configuration into the shared Resources on every call, resetting
        // settings such as font scale.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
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
        // Unregisters before dismissing the dialog; an error from dismiss is printed and
        // super.onDestroy still runs.
        MyApplication.removeActivity(this);
        if (progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onDestroy();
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
    protected void onResume()
    {
        super.onResume();
        AppState.onActivityResumed();
        MyApplication.currentActivity = this;
        ConfigManager.getInstance().setInBackground(false);
        StatisticsManager.onPageStart(simpleName);
        StatisticsManager.onResume(this);
    }
}

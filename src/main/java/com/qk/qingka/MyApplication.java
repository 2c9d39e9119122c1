/*
 * Keeps a process-wide list of open activities and sets up shared app services at startup.
 * addActivity and removeActivity keep the static list in the order activities were added, newest
 * at the end, and the finish helpers walk that list to close groups of screens. attachBaseContext
 * installs extra dex code before onCreate runs. onCreate then stores the application context,
 * starts logging, keys the crypto helper from the native library, installs the crash handler,
 * schedules a server-time sync and starts the image library. On API 24 and up it also rechecks
 * network state each time a network becomes available.
 */
package com.qk.qingka;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import com.qk.qingka.jni.QingKaJni;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.live.room.LiveRoomActivity;
import com.qk.qingka.receiver.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveTracker;
import unnamed.CrashHandler;
import unnamed.CryptoUtils;
import unnamed.DeviceInfo;
import unnamed.DexInstaller;
import unnamed.ImageUtils;
import unnamed.LogUtils;
import unnamed.PageTracker;
import unnamed.ScreenInfo;
import unnamed.TimedExecutor;
import unnamed.UpdateManager;

public class MyApplication extends Application {
    /**
     * Set in onCreate from getApplicationContext, so it outlives any single activity. The network
     * callback passes this field to checkNetworkState.
     */
    public static Context appContext;
    public static Activity currentActivity;
    /**
     * Created lazily by addActivity, and every other helper returns early while it is still null.
     * Index 0 is the oldest added activity and the last index the newest.
     */
    public static List<Activity> activityStack;
    public static final String applicationLogTag = MyApplication.class.getSimpleName();


    public static void removeActivity(Activity act) {
        if (activityStack == null) {
            return;
        }
        activityStack.remove(act);
        LogUtils.info(applicationLogTag, "removeActivity " + act.getClass().getSimpleName() + " curSize " + activityStack.size());
    }

    /**
     * Finishes activities from the oldest end until one remains, so only the most recently added
     * one survives. Example: [A, B, C] finishes A then B and leaves [C].
     */
    public static void finishAllButTop() {
        if (activityStack == null) {
            return;
        }

        while (activityStack.size() > 1) {
            Activity activity = activityStack.get(0);
            if (activity != null) {
                activity.finish();
            }
            activityStack.remove(activity);
        }
    }

    /**
     * Finishes activities from the newest end until one remains, so index 0 is kept. Example: [A,
     * B, C] finishes C then B and leaves [A].
     */
    public static void finishAllButRoot() {
        if (activityStack == null) {
            return;
        }

        while (activityStack.size() > 1) {
            Activity activity = activityStack.get(activityStack.size() - 1);
            if (activity != null) {
                activity.finish();
            }
            activityStack.remove(activity);
        }
    }

    /**
     * Finishes every tracked activity newest first and leaves the list empty but still allocated,
     * so later addActivity calls reuse it.
     */
    public static void finishAllActivities() {
        if (activityStack == null) {
            return;
        }

        while (activityStack.size() > 0) {
            Activity activity = activityStack.get(activityStack.size() - 1);
            if (activity != null) {
                activity.finish();
            }
            activityStack.remove(activity);
        }
        activityStack.clear();
        LogUtils.info(applicationLogTag, "cleanActivitys");
    }

    /**
     * Walks from the end so a removal never shifts an index the loop still has to visit.
     * MainActivity and LiveRoomActivity entries are kept, and null entries are dropped by index
     * without finishing anything.
     */
    public static void finishAllExceptMainAndLive() {
        if (activityStack == null) {
            return;
        }
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity != null) {
                if (activity instanceof MainActivity) {
                } else if (activity instanceof LiveRoomActivity) {
                } else {
                    activity.finish();
                    activityStack.remove(activity);
                }
            } else {
                activityStack.remove(i);
            }
        }
    }

    public static void addActivity(Activity act) {
        if (activityStack == null) {
            activityStack = new ArrayList<Activity>();
        }
        activityStack.add(act);
        LogUtils.info(applicationLogTag, "addActivity " + act.getClass().getSimpleName() + " curSize " + activityStack.size());
    }

    /**
     * Synchronized so concurrent callers run the setup one at a time. The single string from the
     * native library keys both encryption and decryption, so both directions share one key.
     */
    public static synchronized void initThirdPartySdks(Context context) {
        QingKaJni qingKaJni = new QingKaJni();
        String desCode = qingKaJni.getCodeOfDes();
        CryptoUtils.initEncryptKey(desCode);
        CryptoUtils.initDecryptKey(desCode);
        DeviceInfo.initVersionInfo(context);
        ScreenInfo.init(context);
        UpdateManager.loadChannel(context);
        UpdateManager.loadPointsShop();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the dex install is complete before any of the
        // startup steps below.
        DexInstaller.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first because the network callback registered at the end of this method reads
        // this field.
        appContext = getApplicationContext();

        LogUtils.initLogger();

        initThirdPartySdks(MyApplication.this);

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(MyApplication.this);


        // The time sync is handed to TimedExecutor instead of being called directly inside
        // onCreate.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                ActiveTracker.getInstance().syncServerTime();
            }
        });

        PageTracker.setEnabled(false);

        ImageUtils.initFresco(MyApplication.this);


        // Registered only on API 24 and above, so older devices get no availability callback from
        // here. The request is built with no added settings, and each onAvailable triggers a fresh
        // network-state check.
        if (Build.VERSION.SDK_INT >= 24) {

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            NetworkRequest request = builder.build();
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    NetworkChangeReceiver.checkNetworkState(appContext);

                }
            });
        }


    }
}

package com.qk.qingka.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.MyApplication;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.stub.ApiServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClient;
import unnamed.AppNavigator;

/**
 * Shared setup of the account tests: the stand-ins on loopback (seeded afresh for every test), the
 * app's stored session dropped the way the app drops it (AppNavigator.relogin), permissions granted, and
 * small helpers to tap the real views and wait for the app's background threads. The main screen's
 * bottom bar needs the real TabHost (see MainScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class })
public abstract class AccountTestBase {

    /** The stand-in's seeded account (stubs/stub-data.json). */
    protected static final String PHONE = "13800000001";
    protected static final String PWD = "123456";

    @BeforeClass
    public static void startStandIns() throws Exception {
        ApiServer.startAll();
    }

    @Before
    public void freshState() throws Exception {
        ApiServer.reset(null);
        assertEquals("the app read its server setting before the stand-ins started (an earlier test class in"
                + " this JVM without ApiServer.startAll())", ApiServer.getBaseUrl(), ApiClient.getBaseUrl());
        // Screens of an earlier test are gone; the process-wide list would still name them.
        if (MyApplication.activityStack != null) {
            MyApplication.activityStack.clear();
        }
        MyApplication.currentActivity = null;
        AppNavigator.relogin(0, "");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** What reached the stand-in's routes so far (path + decrypted params, in order). */
    protected static String serverLog() {
        synchronized (ApiServer.state()) {
            return ApiServer.requestLog.toString();
        }
    }

    /** Lets a screen's opening requests finish: idles until nothing new reaches the stand-in for 500 ms. */
    protected static void awaitQuiet() throws Exception {
        String log = serverLog();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 8000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (!log.equals(serverLog())) {
                log = serverLog();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (the app's requests run on TimedExecutor threads). */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast()
                + "; server log: " + serverLog() + ")", condition.call());
    }

    protected static void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the app to start a screen of the given class (other started screens are passed over). */
    protected static Intent awaitStarted(final Activity from, final Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        await(cls.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = shadowOf(from).getNextStartedActivity();
                if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    next[0] = i;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for the activity to start a screen for a result and returns its intent. */
    protected static Intent awaitStartedForResult(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        await("a screen started for a result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
                next[0] = r == null ? null : r.intent;
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the shown, clickable view that reads text (the layouts' buttons carry onClick, not ids). */
    protected static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no button " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

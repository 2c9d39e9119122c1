package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.view.xlist.XListView;
import com.qk.qingka.stub.PushServer;

import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.AppNavigator;
import unnamed.TcpClientHandler;
import unnamed.TcpManager;

/**
 * Shared setup of the main-screen tests: the stand-ins run (seeded afresh for each test),
 * the user allows what the app asks for, and the test account signs in the way the login screen
 * does (AccountManager.login against the backend stand-in). Subclasses run with
 * RobolectricTestRunner. The bottom bar is the framework's own TabHost: Robolectric's default
 * TabHost shadow keeps tabs in a list of its own and never fills the TabWidget, so two shadows that
 * replace nothing let the real TabHost and TabSpec run.
 */
@Config(shadows = { MainScreenTest.RealTabHost.class, MainScreenTest.RealTabSpec.class })
public abstract class MainScreenTest {

    /** How long the app's push link may take to sign in: it resends an unanswered auth every 10 s. */
    private static final long PUSH_LINK_MS = 25000;

    /** Runs TabHost's own code (no method replaced). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Runs TabHost.TabSpec's own code (no method replaced). */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Before the app first reads its server setting (the Application starts with the first test). */
    @BeforeClass
    public static void startStandIns() throws Exception {
        ApiServer.startAll();
    }

    @Before
    public void logIn() throws Exception {
        ApiServer.reset(null);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertEquals(1, AccountManager.getInstance().login(0, "13800000001", "123456", null));
    }

    /** Signs out the way the settings screen's exit does, closing the push link the test opened. */
    @After
    public void logOut() throws Exception {
        // A link still being set up when the user signs out would come up afterwards: let the
        // main screen's link finish first (bounded; a test without one goes on after the wait).
        // The app resends an unanswered auth only every 10 s, hence the bound. A user the app
        // already signed out (a kick, a refused auto-login) has no link coming.
        long end = System.currentTimeMillis() + PUSH_LINK_MS;
        while (!TcpClientHandler.authenticated.get() && TcpManager.isLoggedIn() && System.currentTimeMillis() < end) {
            idle(20);
            Thread.sleep(20);
        }
        AccountManager.getInstance().logout();
        AppNavigator.relogin(2, "");
        idle(50);
    }

    /** Starts the main screen with the given intent (extras as its callers put them). */
    protected MainActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static TabHost tabHost(Activity main) {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    /** A finger tap (down, up) on tab i of the bottom bar. */
    protected static void tapTab(Activity main, int i) {
        tap(tabHost(main).getTabWidget().getChildTabViewAt(i));
    }

    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(50);
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger held on view, where it shows inside parent, past the long-press time, then lifted. */
    protected static void longPress(View parent, View view) {
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        parent.dispatchTouchEvent(down);
        idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        parent.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle(50);
    }

    /** A finger pulling the list down from its top. */
    protected static void pullDown(XListView list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        idle(50);
    }

    /** Idles the main looper until every text shows under view (background loads land), 10 s at most. */
    protected static void waitForTexts(View view, String... texts) {
        long end = System.currentTimeMillis() + 10000;
        String shown = "";
        while (System.currentTimeMillis() < end) {
            idle(20);
            shown = shownTexts(view);
            boolean all = true;
            for (String text : texts) {
                all &= shown.contains(text);
            }
            if (all) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("expected " + java.util.Arrays.toString(texts) + " among the shown texts:" + shown);
    }

    /** Idles the main looper until the condition holds, 10 s at most. */
    protected static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(what, 10000, condition);
    }

    protected static void waitFor(String what, long ms, java.util.concurrent.Callable<Boolean> condition)
            throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Another user sends the signed-in test user (20001) a text chat: the push stand-in delivers
     * it (3301, as it forwards a 1301) once the app's push link has signed in.
     */
    protected static void sendChat(long fromUid, String content) throws Exception {
        JSONObject sender = ApiServer.state().find("users", "uid", fromUid);
        final JSONObject msg = new JSONObject().put("msg_id", PushServer.nextMsgId()).put("src_uid", fromUid)
                .put("des_uid", 20001L).put("type", 1).put("content", content)
                .put("tms", System.currentTimeMillis()).put("hi", false).put("user_type", 0)
                .put("src_name", sender.optString("name")).put("src_head", sender.optString("head"))
                .put("src_gender", sender.optInt("gender"));
        waitFor("the app's push link", PUSH_LINK_MS, () -> PushServer.push(20001L, 3301, msg));
    }

    /** Scrolls the list from its first row to its last, gathering the texts shown on the way. */
    protected static String scrollThrough(android.widget.ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            idle(20);
            texts.append(shownTexts(list));
        }
        return texts.toString();
    }

    /**
     * Taps the text in the main screen's page until it starts a screen; its intent. Rooms open through
     * AppNavigator.openLiveRoom, which takes one call a second (an earlier test's may be just before).
     */
    protected static Intent tapUntilStarted(final MainActivity main, final String text) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("a screen from " + text, () -> {
            clickText(main.findViewById(com.qk.qingka.R.id.framelayout), text);
            return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** Clicks the shown TextView whose text is text (or the row around it that takes clicks). */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            fail("no shown text " + text + " among:" + shownTexts(root));
        }
        // the view that takes the click: the text itself or the row holding it
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(50);
    }

    protected static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the TextViews that are shown under view, one a line. */
    protected static String shownTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('\n').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

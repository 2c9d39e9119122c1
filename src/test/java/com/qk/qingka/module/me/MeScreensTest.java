package com.qk.qingka.module.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.stub.ApiServer;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the wallet, income and Me-entry tests: the Me tab of the main screen, the screens
 * its entries (and those screens) start, the stand-in's state, the latest toast and dialog. Payment
 * answers unpaid unless a test says otherwise; whatever a test said is undone after it.
 */
public abstract class MeScreensTest extends MainScreenTest {

    @After
    public void unpaidAgain() {
        PayTask.setResultStatus(null);
    }

    /** The main screen on its Me tab, with the signed-in user's page shown. */
    protected MainActivity openMe() {
        MainActivity main = launch(new Intent());
        tapTab(main, 4);
        waitForTexts(page(main), "测试用户");
        return main;
    }

    protected static View page(MainActivity main) {
        return main.findViewById(R.id.framelayout);
    }

    /** Taps an entry of the Me page once it shows and follows to the screen it opens. */
    protected <T extends Activity> T openEntry(final MainActivity main, final int entryId, Class<T> cls) throws Exception {
        waitFor("the entry shown", () -> page(main).findViewById(entryId).isShown());
        page(main).findViewById(entryId).performClick();
        return follow(main, cls);
    }

    /** Waits for from to start a screen of class cls (others it started are passed over) and runs it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        return followScreen(from, cls).get();
    }

    /** As follow, keeping the screen's controller (to bring it back to the front later). */
    protected static <T extends Activity> ActivityController<T> followScreen(Activity from, Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, started(from, cls)).setup();
    }

    /** A screen started for a result (request = the intent it was started with) has closed: its result goes back. */
    protected static void returnTo(Activity caller, Intent request, Activity closed) {
        shadowOf(caller).receiveResult(request, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        idle(50);
    }

    /** The user comes back to a screen (another one was on top of it). */
    protected static void backTo(ActivityController<?> screen) {
        screen.pause().resume();
        idle(50);
    }

    /** The intent of the next screen of class cls that from starts. */
    protected static Intent started(final Activity from, final Class<?> cls) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Taps the view (an onClick of the layout or a listener). */
    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest dialog once it shows the text; its view. */
    protected static View dialogWith(final String text) throws Exception {
        waitFor("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A user's row in the stand-in (read under its lock). */
    protected static JSONObject user(long uid) {
        synchronized (ApiServer.state()) {
            return ApiServer.state().user(uid);
        }
    }

    /** What reached the stand-in's routes so far (path + params, in order). */
    protected static String serverLog() {
        synchronized (ApiServer.state()) {
            return ApiServer.requestLog.toString();
        }
    }

    protected static void waitForRequest(final String path) throws Exception {
        waitFor("a request to " + path, () -> serverLog().contains(path + " "));
    }

    protected static void assertShown(View root, String text) {
        assertTrue(text + " not among:" + shownTexts(root), shownTexts(root).contains(text));
    }
}

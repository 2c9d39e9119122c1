package com.qk.qingka.module.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.stub.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared part of the radio, program, course and rank tests: the test account signed in on the main
 * screen's stand-ins (MainScreenTest), on Wi-Fi, the programs' served audio known to the MediaPlayer shadow, and
 * helpers to follow the screens the app starts and to read what reached the backend stand-in.
 */
public abstract class RadioTestBase extends MainScreenTest {

    /** Length of the served program audio as the MediaPlayer shadow plays it. */
    protected static final int AUDIO_MS = 60000;

    @Before
    public void serveAudio() {
        // This machine's network is not mobile data (Robolectric's default is), so programs stream
        // without the mobile data prompt.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric's MediaPlayer plays only sources it has been told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiServer.getBaseUrl() + "file/program_audio.wav"),
                new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
    }

    private ActivityController<MainActivity> mainScreen;

    /**
     * The main screen, where the user starts (it also brings the app's push link up). Leave it with
     * leaveMain before another screen plays a program: a main screen in front spins its program icon
     * for as long as a program plays, which Robolectric's looper never gets past.
     */
    protected MainActivity startFromMain() {
        mainScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        return mainScreen.get();
    }

    /** The user goes on to another screen: the main screen pauses and stops. */
    protected void leaveMain() {
        mainScreen.pause().stop();
    }

    /** Back to the main screen. */
    protected MainActivity backToMain() {
        mainScreen.restart().resume();
        idle(50);
        return mainScreen.get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen the activity opened last, checking it is of the given class. */
    protected static <T extends Activity> T follow(final Activity from, Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " from " + from, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** The dialog shown last, waited for. */
    protected static Dialog dialogWith(final String text) throws Exception {
        waitFor("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && findText(root(ShadowDialog.getLatestDialog()), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Scrolls the list until a row shows the text, then taps that row. */
    protected static void clickRow(ListView list, String text) {
        for (int i = 0; i <= list.getCount(); i++) {
            if (findText(list, text) != null) {
                clickText(list, text);
                return;
            }
            if (i < list.getCount()) {
                list.setSelection(i);
                idle(20);
            }
        }
        fail(text + " not in the list:" + scrollThrough(list));
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The requests that reached the backend stand-in on a route, as their parameters. */
    protected static List<JSONObject> requests(String path) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        synchronized (ApiServer.state()) {
            for (String line : ApiServer.requestLog) {
                if (line.startsWith(path + " ")) {
                    out.add(new JSONObject(line.substring(path.length() + 1)));
                }
            }
        }
        return out;
    }

    /** Whether a request on the route carried the value under the key. */
    protected static boolean requested(String path, String key, Object value) throws Exception {
        for (JSONObject params : requests(path)) {
            if (String.valueOf(value).equals(params.optString(key))) {
                return true;
            }
        }
        return false;
    }

    /** Rows of a stand-in table with key = value. */
    protected static List<JSONObject> rows(String table, String key, Object value) {
        synchronized (ApiServer.state()) {
            return ApiServer.state().findAll(table, key, value);
        }
    }
}

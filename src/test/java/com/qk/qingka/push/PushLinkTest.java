/*
 * Robolectric tests of the push link: each launches the main screen, waits for the link's sign-in,
 * then acts on PushServer by dropping the user, kicking them, pushing a chat or cutting the
 * network, and checks how the app answers. The checks rest on two views of the link: flags on
 * TcpClientHandler and TcpManager that the app keeps, and the frame texts PushServer.received
 * holds, parsed in arrival order. Every test expects user 20001 to be the signed-in account.
 * Frames are picked out by msg_code: 1101 carries the sign-in sid.
 */
package com.qk.qingka.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.login.LoginActivity;
import com.qk.qingka.stub.PushServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.ApiClient;
import unnamed.TcpClientHandler;
import unnamed.TcpManager;

/**
 * The push link (TcpManager, TcpConnection, TcpClientHandler over netty) that the main screen opens
 * after login, against the push stand-in, and the notifications its chat pushes post.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLinkTest extends MainScreenTest {

    /** The app resends an unanswered auth every 10 s. */
    private static final long SIGN_IN_MS = 25000;

    @Test
    public void linkSignsInKeepsBeatingAndComesBackAfterADrop() throws Exception {
        MainActivity main = launch(new Intent());
        waitFor("the link's sign-in", SIGN_IN_MS, () -> TcpClientHandler.authenticated.get());
        // The first sign-in frame must carry the very session the HTTP client holds, so the link
        // and the API share one login.
        assertEquals(ApiClient.getSession(), authSids().get(0));
        // The app beats when its 60 s countdown reaches 30; brought forward here. The answer (2002)
        // starts the countdown again.
        TcpManager.heartbeatCountdown = 31;
        // Waits for exactly one 1002 frame and for the countdown to rise above 50, which only a
        // restart from 60 can produce after it was set to 31.
        waitFor("a heartbeat answered", () -> count(1002) == 1 && TcpManager.heartbeatCountdown > 50);
        // PushServer closes the user's connection from its side; the test then needs a second 1101
        // frame with the flag true again.
        PushServer.dropUser(20001);
        waitFor("a sign-in after the drop", () -> authSids().size() == 2 && TcpClientHandler.authenticated.get());
        // A chat sent after the reconnect must reach the Records tab (index 3), proving the new
        // link delivers pushes and not only signs in.
        tapTab(main, 3);
        sendChat(20002, "在吗");
        waitForTexts(main.findViewById(R.id.framelayout), "小夜主播", "在吗");
    }

    @Test
    public void linkComesBackWhenTheNetworkDoes() throws Exception {
        launch(new Intent());
        waitFor("the link's sign-in", SIGN_IN_MS, () -> TcpClientHandler.authenticated.get());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be put back after the disconnected one is faked.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PushServer.dropUser(20001);
        // Without a network the app's reconnect loop looks again only after 10 s, and then waits up to
        // 10 s more before it connects: a link back within 8 s is the network callback's doing.
        waitFor("the app waiting for a network", () -> TcpManager.reconnecting.get());
        // Still one sign-in frame: nothing reconnected while the network looked down.
        assertEquals(1, authSids().size());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Each registered network callback is told the network is available by hand, as the system
        // would announce it.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        waitFor("a sign-in once the network is back", 8000,
                () -> authSids().size() == 2 && TcpClientHandler.authenticated.get());
        // PushServer itself must count the user as connected again, not just the app's flag.
        assertTrue(PushServer.online(20001));
    }

    @Test
    public void kickEndsAtLogin() throws Exception {
        launch(new Intent());
        waitFor("the link's sign-in", SIGN_IN_MS, () -> TcpClientHandler.authenticated.get());
        Application app = RuntimeEnvironment.getApplication();
        // Drains every activity started so far, so the next one read is the one the kick causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // the same account signed in on another device
        assertTrue(PushServer.kick(20001, 1));
        Intent[] started = new Intent[1];
        waitFor("the login screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // Building LoginActivity from the started intent is what shows the dialog whose text is
        // read next.
        Robolectric.buildActivity(LoginActivity.class, started[0]).setup();
        String prompt = shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(prompt, prompt.contains("其他设备登录"));
        // The kick ends with the app closing its link, so PushServer no longer lists the user
        // online.
        waitFor("the app closing its link", () -> !PushServer.online(20001));
    }

    @Test
    public void chatInTheBackgroundNotifiesAndItsTapOpensRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built directly and then paused and stopped, so the main screen is in the background when
        // the chat arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        // the user goes to the home screen
        main.pause().stop();
        sendChat(20002, "在吗");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for one chat.
        waitFor("the notification", () -> shadowOf(nm).size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("小夜主播", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text joins the sender's name and the message with a full-width colon: "小夜主播：在吗".
        assertEquals("小夜主播：在吗", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Drains earlier starts so the one read after the tap is the notification's.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        notification.contentIntent.send();
        MainActivity opened = launch(shadowOf(app).getNextStartedActivity());
        // The tapped notification must open the main screen on tab 3, Records.
        assertEquals(3, tabHost(opened).getCurrentTab());
        waitForTexts(opened.findViewById(R.id.framelayout), "小夜主播", "在吗");
    }

    /** The sids of the 1101 frames that reached the push server, in order. */
    private static List<String> authSids() throws Exception {
        List<String> sids = new ArrayList<>();
        for (JSONObject frame : frames()) {
            // optInt yields 0 for a frame without msg_code, so such frames are skipped rather than
            // failing.
            if (frame.optInt("msg_code") == 1101) {
                // getJSONObject and getString throw for a 1101 frame lacking data or sid, failing
                // the test.
                sids.add(frame.getJSONObject("data").getString("sid"));
            }
        }
        return sids;
    }

    private static int count(int code) throws Exception {
        int n = 0;
        for (JSONObject frame : frames()) {
            if (frame.optInt("msg_code") == code) {
                n++;
            }
        }
        return n;
    }

    private static List<JSONObject> frames() throws Exception {
        List<JSONObject> frames = new ArrayList<>();
        // Iterates under the list's own monitor and copies into a new list, so callers work on a
        // snapshot; a text that is not a JSON object throws.
        synchronized (PushServer.received) {
            for (String text : PushServer.received) {
                frames.add(new JSONObject(text));
            }
        }
        return frames;
    }
}

package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.module.live.room.LiveRoomActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.radio.ProgramActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.PushServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Where the main screen goes for links, the launch ad and notifications. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest extends MainScreenTest {

    /** The next screen the activity starts, waited for (the launcher decides on a worker thread). */
    private static Intent nextStarted(final Activity activity) throws Exception {
        // getNextStartedActivity removes what it returns, so the array keeps the intent the moment
        // one appears.
        final Intent[] next = new Intent[1];
        waitFor("the next screen of " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void qkLinkThroughTheLauncherOpensTheProfile() throws Exception {
        // A type=3 link for uid 20002 is expected to reach ProfileActivity for that uid, one step
        // after the main screen.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qk://open?type=3&uid=20002&id=0"))).setup().get();
        Intent main = nextStarted(launcher);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The captured intent is launched as the main screen, which performs the link's routing
        // itself.
        Intent next = nextStarted(launch(main));
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20002L, next.getLongExtra("uid", 0));
    }

    /** A link without a type opens the main screen and goes nowhere else. */
    @Test
    public void qkLinkWithoutATypeOpensOnlyTheMainScreen() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qk://open?uid=20002"))).setup().get();
        MainActivity main = launch(nextStarted(launcher));
        // Checked straight after launch: nothing further has been started by the time setup
        // returns.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void launchAdTappedOpensItsTargetFromMain() throws Exception {
        synchronized (ApiServer.state()) {
            // The ad row has a 3-second countdown, an empty picture and a type 2 jump to radio 1
            // of user 20003. Its tms is set 3600000 ms, one hour, past the current time.
            ApiServer.state().table("ads").add(new JSONObject("{\"second\": 3, \"pic\": \"\", \"jump\": {\"type\": 2,"
                    + " \"radio\": {\"uid\": 20003, \"name\": \"晚安电台\", \"radio_id\": 1, \"radio_name\": \"晚安电台\"}}}")
                    .put("tms", System.currentTimeMillis() + 3600000L));
        }
        final Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The countdown showing means the ad is on screen before its cover is tapped.
        waitFor("the ad's countdown", () -> launcher.findViewById(R.id.tv_time).isShown());
        launcher.findViewById(R.id.iv_cover).performClick();
        // The tap first leads to the main screen; the radio screen is opened by the main screen
        // from what the launcher passes on.
        Intent main = nextStarted(launcher);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Intent next = nextStarted(launch(main));
        assertEquals(RadioInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(20003L, next.getLongExtra("uid", 0));
        assertEquals("晚安电台", next.getStringExtra("name"));
    }

    @Test
    public void tabExtraSelectsThatTab() {
        // Extra tab 4 selects tab index 4; the user's name showing means that tab's page loaded.
        MainActivity main = launch(new Intent().putExtra("tab", 4));
        assertEquals(4, tabHost(main).getCurrentTab());
        waitForTexts(main.findViewById(R.id.framelayout), "测试用户");
    }

    @Test
    public void chatNotificationOpensTheRecordsTab() {
        // NotificationHelper: type 1 chat, info the sender
        MainActivity main = launch(new Intent().putExtra("type", 1).putExtra("info", "20002"));
        // Type 1 with the sender's uid selects the Records tab, index 3.
        assertEquals(3, tabHost(main).getCurrentTab());
    }

    @Test
    public void liveStartNotificationEntersTheAnchorsRoom() throws Exception {
        // NotificationHelper: type 10 live start, info the anchor's uid
        MainActivity main = launch(new Intent().putExtra("type", 10).putExtra("info", "20002"));
        // Type 10 leaves tab 2 selected and then starts the live room.
        assertEquals(2, tabHost(main).getCurrentTab());
        Intent next = nextStarted(main);
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void programRecommendNotificationShowsTheProgramsCard() throws Exception {
        // the main screen brings the push link up, then the user leaves the app
        Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().pause().stop();
        // the operators recommend program 107 (3602); waits for the push link as sendChat does
        waitFor("the app's push link", 25000, () -> PushServer.recommendProgram(20001L, 107, "下雨天听这一期"));
        // By now the main screen has been paused and stopped, and the push was retried inside
        // waitFor, for up to 25000 ms, until recommendProgram returned true. The result is read
        // from the shadow NotificationManager.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(nm).size() > 0);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下雨天听这一期", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // tapped: NotificationHelper's type 9 -> the recommend card with the program's cover and title
        MainActivity main = launch(shadowOf(notification.contentIntent).getSavedIntent());
        // Launching the intent saved in the notification's PendingIntent replays a tap. The card
        // shows afterwards, and v_program distinguishes it from other dialogs.
        waitFor("the recommend card", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_program) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("第三期：雨声与晚安", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        // A non-null drawable shows a cover image was set on the card.
        assertNotNull(((ImageView) card.findViewById(R.id.iv_pic)).getDrawable());
        card.findViewById(R.id.v_program).performClick();
        Intent next = nextStarted(main);
        assertEquals(ProgramActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(107L, next.getLongExtra("id", 0));
    }
}

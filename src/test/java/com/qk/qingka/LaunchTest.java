/*
 * Checks that LauncherActivity, started as a launcher tap would start it and with no stored
 * session, passes on to HomeActivity once its splash delay has run.
 */
package com.qk.qingka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qk.qingka.main.LauncherActivity;
import com.qk.qingka.stub.ApiServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher, with no session stored, ends its splash on the logged-out home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        ApiServer.startAll();
    }

    @Test
    public void launcherWithoutSessionOpensHome() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // 1.6 s of looper time must cover the splash delay. If nothing has started by then, next
        // is null and the check below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}

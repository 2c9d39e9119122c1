/*
 * Checks that a new account's first main screen starts RecommendFollowActivity only once, and that
 * following from it reaches the server. It sets MainActivity.isNewUser, launches the main screen
 * twice, and expects one offer. It then builds the offered screen from the captured intent and
 * taps the follow-all button. Finally it looks for the new follow in the server's follows table.
 */
package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qk.qingka.module.login.RecommendFollowActivity;
import com.qk.qingka.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new account's first main screen offers the recommended anchors once (MainActivity.isNewUser). */
@RunWith(RobolectricTestRunner.class)
public class RecommendFollowTest extends MainScreenTest {

    @Test
    public void newAccountIsOfferedTheRecommendedAnchorsOnceAndFollowsThem() throws Exception {
        // what RegisterInfoActivity / WXEntryActivity set after a registration (registration itself is
        // the account tests' job)
        MainActivity.isNewUser = true;
        MainActivity main = launch(new Intent());
        // getNextStartedActivity removes the intent it returns, so the offer is captured here
        // once.
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendFollowActivity.class.getName(), offer.getComponent().getClassName());
        // A second launch that starts nothing shows the offer is tied to the first launch only.
        assertNull(shadowOf(launch(new Intent())).getNextStartedActivity()); // once

        // Built from the captured intent, so the screen receives whatever extras the main screen
        // put on it.
        final Activity recommend = Robolectric.buildActivity(RecommendFollowActivity.class, offer).setup().get();
        // the anchors marked recommend in the seed, all selected
        waitForTexts(recommend.getWindow().getDecorView(), "为你推荐", "小夜主播", "晚安电台", "星座小姐");
        clickText(recommend.getWindow().getDecorView(), "一键关注");
        waitFor("the screen to close", () -> recommend.isFinishing());
        // The server state is shared with its request threads, so it is read under its lock.
        synchronized (ApiServer.state()) {
            boolean followsNew = false;
            for (JSONObject f : ApiServer.state().findAll("follows", "uid", 20001L)) {
                // Passes if any follow row of user 20001 targets 20004.
                followsNew |= f.optLong("tuid") == 20004L;
            }
            assertTrue(followsNew);
        }
    }
}

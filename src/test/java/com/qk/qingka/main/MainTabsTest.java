/*
 * Drives the main screen's bottom tab bar using helpers inherited from MainScreenTest. It checks
 * which tab is current at launch, switching tabs, tapping the current tab again, and the unread
 * badge on tab index 3. Each test launches MainActivity with an empty intent. It then reads the
 * tab host's current index and the texts shown in the shared content frame.
 */
package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom bar of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends MainScreenTest {

    @Test
    public void opensOnLiveTabAndTappingDiscoverShowsIt() {
        MainActivity main = launch(new Intent());
        // Index 2 is the tab selected at launch with no extras, which the test name calls the Live
        // tab.
        assertEquals(2, tabHost(main).getCurrentTab());

        tapTab(main, 0);
        assertEquals(0, tabHost(main).getCurrentTab());
        waitForTexts(main.findViewById(R.id.framelayout), "发现", "恋爱心理学21讲");
    }

    @Test
    public void tappingTheCurrentTabAgainScrollsItsListToTheTop() {
        MainActivity main = launch(new Intent());
        tapTab(main, 1);
        View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "恋爱问答专场");
        ListView list = (ListView) page.findViewById(R.id.xlistview);
        // Scrolling the feed first moves the top post off screen, so the later check can only pass
        // if the second tap brings it back.
        scrollThrough(list);
        assertFalse(shownTexts(list).contains("恋爱问答专场"));

        tapTab(main, 1);
        // Gives the list's scroll back to the top time to finish before its shown texts are read.
        idle(1000);
        assertEquals(1, tabHost(main).getCurrentTab());
        // the newest post, at the top of the feed, shows again
        assertTrue(shownTexts(list).contains("恋爱问答专场"));
    }

    @Test
    public void unreadChatShowsTheRecordsBadge() throws Exception {
        MainActivity main = launch(new Intent());
        final View badge = tabHost(main).getTabWidget().getChildTabViewAt(3).findViewById(R.id.iv_point);
        tapTab(main, 3);
        // Clearing unread first makes the badge start hidden, so it can only turn visible because
        // of the chat sent next.
        main.findViewById(R.id.v_read).performClick(); // 忽略未读
        assertEquals(View.GONE, badge.getVisibility());

        // A chat from user 20002 arrives over the push link and should light the badge on the
        // Records tab.
        sendChat(20002, "在吗");
        waitFor("the records badge", () -> badge.getVisibility() == View.VISIBLE);
    }
}

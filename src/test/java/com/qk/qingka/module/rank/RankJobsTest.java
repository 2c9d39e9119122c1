/*
 * Opens the anchor ranks from the main screen's third tab (index 2) by tapping its rank entry and
 * building the RankAnchorActivity it started. The test then switches between the day, week, hour
 * and PK tabs. Each time it waits until the scrolled-through list text shows a value tied to that
 * rank, then checks that pairs of anchors appear in the expected order.
 */
package com.qk.qingka.module.rank;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.radio.RadioTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anchor ranks (RankAnchorActivity, rank/popularity) from the live list. */
@RunWith(RobolectricTestRunner.class)
public class RankJobsTest extends RadioTestBase {

    /**
     * Passes only if both names are present and the first occurrence of first comes before the
     * first occurrence of second. The whole rows text is the failure message, so a failed order
     * shows the list as read.
     */
    private static void assertOrder(String rows, String first, String second) {
        assertTrue(rows, rows.contains(first) && rows.contains(second) && rows.indexOf(first) < rows.indexOf(second));
    }

    @Test
    public void liveListOpensDayWeekHourAndPkRanks() throws Exception {
        MainActivity main = startFromMain();
        tapTab(main, 2);
        View entry = main.findViewById(R.id.v_rank);
        waitFor("the rank entry", () -> entry.isShown());
        entry.performClick();
        RankAnchorActivity rank = follow(main, RankAnchorActivity.class);
        View page = root(rank);
        ListView list = (ListView) rank.findViewById(R.id.lv_rank);

        // The list fills asynchronously, so order is checked only after the day rank's value has
        // appeared.
        waitFor("the day rank", () -> scrollThrough(list).contains("900人气值"));
        String rows = scrollThrough(list);
        assertOrder(rows, "小夜主播", "晚安电台");
        assertOrder(rows, "晚安电台", "星座小姐");

        // Each tab switch waits for a marker of the new rank before comparing order.
        clickText(page, "周榜");
        waitFor("the week rank", () -> scrollThrough(list).contains("5000人气值"));
        assertOrder(scrollThrough(list), "晚安电台", "小夜主播");

        clickText(page, "小时榜");
        waitFor("the hour rank", () -> scrollThrough(list).contains("120"));
        assertOrder(scrollThrough(list), "星座小姐", "小夜主播");

        clickText(page, "PK榜");
        waitFor("the pk rank", () -> scrollThrough(list).contains("3200战力值"));
        assertOrder(scrollThrough(list), "小夜主播", "星座小姐");
    }
}

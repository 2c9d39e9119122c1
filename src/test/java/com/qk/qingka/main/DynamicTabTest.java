/*
 * Drives MainActivity's Dynamic tab (tab 1) against the followed anchors' posts held by the local
 * ApiServer, after MainScreenTest's reset and sign-in. The tests read the feed by scrolling
 * through it, add a live preview and refresh, or load the next page from the footer.
 */
package com.qk.qingka.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.view.xlist.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Dynamic tab (DynamicFragment, DynamicRepository): what the followed anchors published. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTabTest extends MainScreenTest {

    @Test
    public void feedShowsTheFollowedAnchorsNewestFirst() {
        MainActivity main = launch(new Intent());
        tapTab(main, 1);
        View page = main.findViewById(R.id.framelayout);
        // 20001 follows 20002 and 20003: their previews, programs and courses
        waitForTexts(page, "动态", "恋爱问答专场");
        // The list only builds the rows that are in view, so its texts are gathered by scrolling
        // row by row.
        String feed = scrollThrough((ListView) page.findViewById(R.id.xlistview));
        for (String post : new String[] { "恋爱问答专场", "周末晚安直播", "第四期：数羊的人", "铁粉专属：恋爱问答",
                "第三期：雨声与晚安", "时间管理入门", "分手之后", "异地恋怎么坚持", "走出失恋", "第二期：给自己的一封信" }) {
            assertTrue(post + " in " + feed, feed.contains(post));
        }
        // ten a page: the older ones come with load more
        assertFalse(feed.contains("恋爱心理学21讲"));
    }

    @Test
    public void pullToRefreshShowsANewPost() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 1);
        View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "恋爱问答专场");
        synchronized (ApiServer.state()) {
            // The new preview comes from 20002, one of the followed anchors, and is added to the
            // server's table under its lock before the refresh starts.
            ApiServer.state().table("live_previews").add(new JSONObject().put("id", 404).put("uid", 20002)
                    .put("title", "七夕特别直播").put("cover", "").put("price", 0).put("payers", new JSONArray())
                    .put("tms", 1800010000000L));
        }
        ((XListView) page.findViewById(R.id.xlistview)).startRefresh();
        waitForTexts(page, "七夕特别直播");
    }

    @Test
    public void loadMoreAppendsTheOlderPage() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 1);
        final View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "恋爱问答专场");
        final ListView list = (ListView) page.findViewById(R.id.xlistview);
        scrollThrough(list); // down to the end of the first page
        // The footer is looked for with the last row selected, and the lookup is retried until the
        // footer shows.
        waitFor("the footer", () -> {
            list.setSelection(list.getCount() - 1);
            return findText(page, "查看更多") != null;
        });
        // This is the row count before the tap. The older page counts as loaded once the list
        // holds more rows than this.
        final int rows = list.getCount();
        clickText(page, "查看更多"); // the list's footer
        waitFor("the older page", () -> list.getCount() > rows);
        // the three oldest: two radios and the first course
        String feed = scrollThrough(list);
        assertTrue(feed, feed.contains("小夜情感电台") && feed.contains("恋爱心理学21讲"));
    }
}

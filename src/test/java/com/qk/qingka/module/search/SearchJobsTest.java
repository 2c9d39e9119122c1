/*
 * Drives the search screen end to end under Robolectric against ApiServer, reading hot words,
 * typed suggestions, paged results and history off the built screens. openSearch reaches
 * SearchActivity the way a user does, through tab index 2 of MainActivity, and builds it from the
 * intent that click started. Answers arrive asynchronously, so checks go through waitFor. History
 * is kept in AppSettings beyond any one activity, so each test clears it first. The second test
 * reads ApiServer.requestLog to prove that no search request went out.
 */
package com.qk.qingka.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.view.xlist.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSettings;

/** Search (SearchActivity, RecommendManager) from the live list tab, against the stand-in's users and programs. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends MainScreenTest {

    /**
     * The started intent is polled inside waitFor, since the click may start the screen after a
     * delay. It is kept in a one-slot array because a lambda cannot assign a local. The class-name
     * check fails the test if some other screen was started instead.
     */
    private SearchActivity openSearch() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 2);
        main.findViewById(R.id.framelayout).findViewById(R.id.v_search).performClick();
        final Intent[] next = new Intent[1];
        waitFor("the search screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(SearchActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, next[0]).setup().get();
    }

    @Test
    public void hotWordsSuggestionsResultsWithMoreAndHistory() throws Exception {
        // Clears the history left by earlier tests, so the history check at the end sees only this
        // test's search.
        AppSettings.setSearchHistory(null);
        SearchActivity search = openSearch();
        View root = search.getWindow().getDecorView();
        // user tab (no "type" extra): recommended anchors, most popular first
        waitFor("the hot users", () -> "小夜主播".equals(text(root, R.id.tv_hot_1)));
        assertEquals("晚安电台", text(root, R.id.tv_hot_2));
        // program tab: the most searched keywords
        search.onClickRight(null);
        assertEquals("失眠", text(root, R.id.tv_hot_1));
        assertEquals("星座", text(root, R.id.tv_hot_2));

        // suggestions while typing
        EditText input = (EditText) search.findViewById(R.id.et_keyword);
        input.setText("失眠");
        ListView suggestions = (ListView) search.findViewById(R.id.lv_keyword);
        // Typing alone triggers the suggestion request; two rows are expected, a program title and
        // the keyword itself.
        waitFor("the suggestions", () -> suggestions.getAdapter().getCount() == 2);
        waitForTexts(suggestions, "第一期：失眠的夜晚", "失眠");

        // results: programs of the two radios named 电台, a page of six, then the rest
        input.setText("电台");
        clickText(root, "搜索");
        XListView results = (XListView) search.findViewById(R.id.xlistview);
        // getListAdapter is null until the first answer arrives, hence the null check before
        // counting the first page of six.
        waitFor("the results", () -> results.getListAdapter() != null && results.getListAdapter().getCount() == 6);
        // scrollThrough gathers the rows' text while scrolling, so rows outside the visible window
        // are included; the excluded program must only turn up with the next page.
        String page = scrollThrough(results);
        assertTrue(page, page.contains("第四期：数羊的人") && page.contains("铁粉专属：恋爱问答")
                && !page.contains("第一期：失眠的夜晚"));
        // The footer loads the next page, taking the count from 6 to 7.
        clickText(results, "查看更多");
        waitFor("the next page", () -> results.getListAdapter().getCount() == 7);
        assertTrue(scrollThrough(results).contains("第一期：失眠的夜晚"));

        // history: kept in AppSettings, shown on the next visit (with the new search among the hot words)
        assertEquals("[电台]", AppSettings.getSearchHistory().toString());
        // Built directly with type 1 rather than through openSearch; it reads back the history
        // AppSettings kept.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", 1)).setup().get();
        View history = again.findViewById(R.id.v_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        waitForTexts(history, "电台");
        // The hot words come from the server after setup, so the fifth slot is awaited rather than
        // read at once.
        waitFor("the new hot word", () -> "电台".equals(text(again.getWindow().getDecorView(), R.id.tv_hot_5)));
        // Clearing hides the history block and empties AppSettings' list in the same step.
        again.onClickHistory(null);
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(AppSettings.getSearchHistory().isEmpty());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoMatchShowsThePrompt() throws Exception {
        AppSettings.setSearchHistory(null);
        SearchActivity search = openSearch();
        View root = search.getWindow().getDecorView();
        waitFor("the hot users", () -> "小夜主播".equals(text(root, R.id.tv_hot_1)));
        // an empty keyword is not searched: the hot words stay
        clickText(root, "搜索");
        // Gives a search request time to go out, so the absence checks below mean something.
        idle(300);
        assertEquals(View.VISIBLE, search.findViewById(R.id.v_keyword).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.v_result).getVisibility());
        // requestLog is read while holding the lock on ApiServer.state(), the same object the
        // other state checks lock.
        synchronized (ApiServer.state()) {
            assertFalse(ApiServer.requestLog.toString().contains("search/records"));
        }
        assertTrue(AppSettings.getSearchHistory().isEmpty());

        // a 情咖号 finds its user; a keyword nobody has shows the user tab's prompt
        ((EditText) search.findViewById(R.id.et_keyword)).setText("20002");
        clickText(root, "搜索");
        XListView results = (XListView) search.findViewById(R.id.xlistview);
        waitFor("the user", () -> results.getListAdapter() != null && results.getListAdapter().getCount() == 1);
        waitForTexts(results, "小夜主播");
        ((EditText) search.findViewById(R.id.et_keyword)).setText("没有这个人");
        clickText(root, "搜索");
        // No match on the user tab shows the prompt view instead of rows.
        waitForTexts(search.findViewById(R.id.v_prompt), "这里一个人都没有");
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

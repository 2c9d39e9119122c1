/*
 * Drives MainActivity's Discover tab against the data held by the local ApiServer, which
 * MainScreenTest resets before signing the test user in for each test. Each test opens the tab
 * through openDiscover. It then checks the menu and entries, the program groups, the course-type
 * pager, pull-to-refresh, or the cached copy shown while the server is down.
 */
package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.view.xlist.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Discover tab (DiscoverFragment, HomeManager, CourseLoader) shows what the backend stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest extends MainScreenTest {

    private View openDiscover(MainActivity main) {
        tapTab(main, 0);
        View page = main.findViewById(R.id.framelayout);
        // Tab 0 is Discover. The method returns only once a recommended course title shows, so
        // callers start from loaded content.
        waitForTexts(page, "恋爱心理学21讲");
        return page;
    }

    @Test
    public void showsBannerMenuLivesCheckInsCoursesAndRadio() {
        View page = openDiscover(launch(new Intent()));
        // course types as the menu, the fixed entries, previews, check-ins, recommended courses,
        // the three most played programs
        waitForTexts(page, "推荐", "情感", "成长", "星座", "精品课程", "限时折扣", "付费排行", "电台", "热线",
                "直播预告", "周末晚安直播", "恋爱问答专场", "21天恋爱打卡", "早睡打卡",
                "恋爱心理学21讲", "好好睡觉", "十二星座性格解读",
                "本周星座运势", "异地恋怎么坚持", "第一期：失眠的夜晚");
        assertEquals(View.VISIBLE, page.findViewById(R.id.v_banner).getVisibility());
    }

    @Test
    public void changeButtonShowsTheNextThreePrograms() {
        View page = openDiscover(launch(new Intent()));
        // Waits for the third program of the first group, so the change starts from the first
        // three.
        waitForTexts(page, "本周星座运势");

        // The titles are read straight after the click, with no idle, so the change must swap them
        // without waiting on a request.
        page.findViewById(R.id.v_radio_program_change).performClick();
        // the next group: programs 4-6 by plays, description in place of the title where there is one
        assertEquals("第二期：给自己的一封信", text(page, R.id.tv_radio_program_title_1));
        assertEquals("分手之后", text(page, R.id.tv_radio_program_title_2));
        assertEquals("天蝎座的秘密", text(page, R.id.tv_radio_program_title_3));
    }

    @Test
    public void courseTypePageListsThatTypesCourses() {
        View page = openDiscover(launch(new Intent()));
        waitForTexts(page, "成长");
        clickText(page, "成长");
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // The menu reads 推荐, 情感, 成长, so tapping 成长 moves the pager to page 2.
        assertEquals(2, pager.getCurrentItem());
        waitForTexts(pager, "好好睡觉", "时间管理入门");
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() throws Exception {
        View page = openDiscover(launch(new Intent()));
        synchronized (ApiServer.state()) {
            // The server's table is changed under its lock. The new check-in can only appear
            // through the refresh that follows.
            ApiServer.state().table("checkins").add(new JSONObject()
                    .put("id", 3).put("title", "冥想打卡").put("cover", "").put("des", "每天十分钟").put("course_id", 203));
        }
        // the recommend page's list, the one holding the banner
        View list = page.findViewById(R.id.v_banner);
        while (!(list instanceof XListView)) {
            list = (View) list.getParent();
        }
        ((XListView) list).startRefresh();
        waitForTexts(page, "冥想打卡");
    }

    @Test
    public void cachedCopyIsShownWhenTheServerCannotBeReached() throws Exception {
        openDiscover(launch(new Intent()));
        // The port is kept so that the finally block brings the server back at the same base URL,
        // which later tests rely on.
        int port = java.net.URI.create(ApiServer.getBaseUrl()).getPort();
        ApiServer.stop();
        try {
            MainActivity again = launch(new Intent());
            // The first launch left the cache that this second one must show while the server is
            // stopped.
            View page = openDiscover(again);
            waitForTexts(page, "21天恋爱打卡", "本周星座运势");
        } finally {
            ApiServer.start(port);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

package com.qk.qingka.module.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.view.xlist.XListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.RadioChannelFragment;

/** The radio pages: RadioActivity's pages, a channel, an anchor's radio with its albums and fans. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest extends RadioTestBase {

    /** Discover tab → 电台. */
    private RadioActivity openRadio() throws Exception {
        MainActivity main = startFromMain();
        tapTab(main, 0);
        View discover = main.findViewById(R.id.framelayout);
        waitForTexts(discover, "电台");
        clickText(discover, "电台");
        return follow(main, RadioActivity.class);
    }

    /** The shelf page of a channel type (0 频道, 1 场景, 2 心情). */
    private static View shelfPage(RadioActivity radio, int type) {
        for (Fragment f : radio.getSupportFragmentManager().getFragments()) {
            if (f instanceof RadioChannelFragment && f.getArguments().getInt("type") == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no shelf page " + type);
    }

    private static boolean follows(long uid, long tuid) {
        for (JSONObject f : rows("follows", "uid", uid)) {
            if (f.optLong("tuid") == tuid) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void radioPagesShowRecommendHotShelvesAndAnchors() throws Exception {
        RadioActivity radio = openRadio();
        View page = root(radio);
        ViewPager pager = (ViewPager) radio.findViewById(R.id.viewpager);
        // recommend: the channels with three programs or more, their newest three
        waitForTexts(page, "情感夜话", "铁粉专属：恋爱问答", "分手之后", "异地恋怎么坚持");

        clickText(page, "热门");
        assertEquals(4, pager.getCurrentItem());
        waitForTexts(page, "本周星座运势", "星座小姐");
        // the channel, scene and emotion shelves
        clickText(page, "频道");
        clickText(page, "场景");
        clickText(page, "心情");
        assertEquals(3, pager.getCurrentItem());
        waitForTexts(page, "情感夜话", "星座", "助眠");

        // anchors: follow the new anchor 星座小姐
        clickText(page, "主播");
        waitForTexts(page, "星座小姐", "十二星座本周运势");
        View row = findText(page, "十二星座本周运势");
        while (row.findViewById(R.id.v_follow) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.v_follow).performClick();
        waitFor("the follow", () -> follows(20001, 20004));
    }

    /**
     * Five new anchors show three rows and 查看更多 under 新晋主播; once there are three, a pull to
     * refresh shows those three without 查看更多 (its tap would ask for rows the new list lacks).
     */
    @Test
    public void anchorsPulledToThreeNewHideTheirMoreView() throws Exception {
        List<JSONObject> added = Arrays.asList(
                new JSONObject().put("id", 4).put("uid", 20005).put("name", "巡管电台").put("intro", "巡管夜谈")
                        .put("tms", 1765300000000L),
                new JSONObject().put("id", 5).put("uid", 20006).put("name", "路人电台").put("intro", "路人闲聊")
                        .put("tms", 1765400000000L));
        synchronized (ApiServer.state()) {
            ApiServer.state().table("radios").addAll(added);
        }
        RadioActivity radio = openRadio();
        clickText(root(radio), "主播");
        waitForTexts(root(radio), "新晋主播", "路人闲聊");
        View more = radio.findViewById(R.id.v_new_more);
        final ViewGroup newRows = (ViewGroup) radio.findViewById(R.id.v_new);
        assertTrue("查看更多 under 新晋主播", more.isShown());

        // back to the three seeded radios; the user pulls the list down
        synchronized (ApiServer.state()) {
            ApiServer.state().table("radios").removeAll(added);
        }
        View list = more;
        while (!(list instanceof XListView)) {
            list = (View) list.getParent();
        }
        pullDown((XListView) list);
        waitFor("the three new anchors", () -> newRows.getChildCount() == 3
                && findText(newRows.getChildAt(0), "十二星座本周运势") != null);
        assertFalse("查看更多 still shown after the refresh to three new anchors", more.isShown());
    }

    @Test
    public void channelShelfAndMoreChannels() throws Exception {
        RadioActivity radio = openRadio();
        View page = root(radio);
        // a shelf item opens its channel: the two most played, then the newest
        clickText(page, "心情");
        View shelf = shelfPage(radio, 2);
        waitForTexts(shelf, "助眠");
        // its picture above the name
        View tile = findText(shelf, "助眠");
        while (tile.findViewById(R.id.iv_left) == null) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.iv_left).performClick();
        RadioChannelActivity channel = follow(radio, RadioChannelActivity.class);
        ListView programs = (ListView) channel.findViewById(R.id.xlistview);
        waitFor("the channel's programs", () -> scrollThrough(programs).contains("第四期：数羊的人"));
        String rows = scrollThrough(programs);
        assertTrue(rows, rows.indexOf("第一期：失眠的夜晚") < rows.indexOf("第四期：数羊的人"));

        // "更多频道" under the recommend page's last channel
        clickText(page, "推荐");
        waitForTexts(page, "更多频道");
        clickText(page, "更多频道");
        RadioChannelListActivity all = follow(radio, RadioChannelListActivity.class);
        waitForTexts(root(all), "全部频道", "情感夜话");
    }

    @Test
    public void anchorsRadioWithAlbumsRepliesProgramsAndFans() throws Exception {
        // the radio page's popup (shown once per popup) recommends 晚安电台: its radio page
        synchronized (ApiServer.state()) {
            ApiServer.state().table("radio_popups").add(new JSONObject().put("tms", System.currentTimeMillis())
                    .put("type", 3).put("uid", 20003).put("name", "今晚推荐：晚安电台").put("image", ""));
        }
        RadioActivity radio = openRadio();
        Dialog popup = dialogWith("今晚推荐：晚安电台");
        popup.findViewById(R.id.v_popup).performClick();
        RadioInfoActivity info = follow(radio, RadioInfoActivity.class);
        View page = root(info);
        waitForTexts(page, "晚安电台", "每晚十点，陪你入睡", "粉丝 2", "已关注",
                "失眠自救指南", "雨夜电台", "全部专辑", "读信夜回放", "周五晚安直播回放");
        String programs = scrollThrough((ListView) info.findViewById(R.id.lv_program));
        assertTrue(programs, programs.contains("第四期：数羊的人") && programs.contains("第一期：失眠的夜晚"));

        // an album's programs; all albums
        ListView list = (ListView) info.findViewById(R.id.lv_program);
        list.setSelection(0);
        idle(50);
        clickText(page, "失眠自救指南");
        SpecialProgramActivity album = follow(info, SpecialProgramActivity.class);
        waitForTexts(root(album), "失眠自救指南", "第四期：数羊的人", "第一期：失眠的夜晚");
        clickText(page, "全部专辑");
        SpecialActivity albums = follow(info, SpecialActivity.class);
        waitForTexts(root(albums), "失眠自救指南", "雨夜电台", "写给自己");

        // the fans, one followed back from the list
        clickText(page, "粉丝 2");
        FansActivity fans = follow(info, FansActivity.class);
        waitForTexts(root(fans), "星座小姐", "关注");
        clickText(root(fans), "关注");
        waitFor("the follow", () -> follows(20001, 20004));
        waitForTexts(root(fans), "星座小姐", "已关注");
    }
}

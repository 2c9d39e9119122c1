package com.qk.qingka.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.main.PushPeer;
import com.qk.qingka.module.live.room.LiveRoomActivity;
import com.qk.qingka.module.pay.ChargeActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.LiveRoutes;
import com.qk.qingka.stub.PushServer;
import com.qk.qingka.stub.StubState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;
import unnamed.ActionTracker;
import unnamed.UserSession;

/**
 * The live room (LiveRoomActivity over LiveRoomManager, LiveRoomController and LiveMessageHandler),
 * opened from the live list against the stand-ins: 小夜主播's room (20002) with 巡管小蓝 (20005, a super
 * user), 路人甲 (20006) and 穷学生 (20007, on a hotline seat) in it. Those three are on the push stand-in as
 * connections of their own (Peer); what they do that reaches the server is LiveRoutes' (give, enter,
 * gag, close), what they type is a 1701 over their link.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest extends MainScreenTest {

    private static final long ROOM = 20002;

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void enterWatchLeaveAndTheAnchorsEnd() throws Exception {
        ActionTracker.setLiveNoticeTime(0); // the platform's notice shows once a day: not yet today
        LiveRoomActivity room = enterFromList();
        // header, seat, listeners, the platform's notice, the room's earlier messages
        waitForTexts(room.getWindow().getDecorView(), "深夜情感连麦", "小夜主播", "穷学生", "旁听  4", "安全提示",
                "巡管小蓝: ", "欢迎来到深夜情感连麦", "路人甲: ", "主播晚上好");
        assertControlsOnScreen(room);
        // a listener's role: reporting, not the super user's or the anchor's buttons
        assertEquals("举报", roleButtons(room));
        assertNull(findText(room.findViewById(R.id.v_menu), "超管"));
        // leaving asks first, then tells the server
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor("live/exit", () -> logged("live/exit"));
        assertTrue(room.isFinishing());
        assertFalse(audience().contains("20001"));

        // the anchor in the own room: its heartbeat, then ending the live shows the live's stats
        assertEquals(1, AccountManager.getInstance().login(0, "13800000002", "123456", null));
        room = enterFromList();
        assertControlsOnScreen(room);
        assertEquals("节目单", roleButtons(room));
        // the program list (live/qk_programs)
        clickText(room.getWindow().getDecorView(), "节目单");
        waitFor("the program list", () -> ShadowDialog.getLatestDialog().findViewById(R.id.v_list) != null);
        waitForTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "晚安电台·夜读", "恋爱问答");
        ShadowDialog.getLatestDialog().dismiss();
        idle(10000);
        waitFor("the anchor's heartbeat", () -> logged("live/heartbeat {\"uid\":20002"));
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor("the live's stats", () -> logged("live/over_info") && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_anchor) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_anchor).isShown());
        View over = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitForTexts(over, "深夜情感连麦");
        assertEquals("3", ((TextView) over.findViewById(R.id.tv_count)).getText().toString());
        assertNull(ApiServer.state().find("lives", "uid", ROOM));

        // a room whose answer can't be read (a seats-mode room that comes without its seats) closes
        synchronized (ApiServer.state()) {
            ApiServer.state().find("lives", "uid", 20004).put("mode", 1);
        }
        Intent unread = new Intent(room, LiveRoomActivity.class).putExtra("uid", 20004L);
        final LiveRoomActivity closed = Robolectric.buildActivity(LiveRoomActivity.class, unread).setup().get();
        waitFor("the room closed", closed::isFinishing);
    }

    @Test
    public void chatInTheRoom() throws Exception {
        LiveRoomActivity room = enterFromList();
        View screen = room.getWindow().getDecorView();
        Peer passerby = new Peer(20006);
        // what the others say, who comes in, the operators' notice
        passerby.say("主播唱首歌吧");
        waitForTexts(screen, "路人甲: ", "主播唱首歌吧");
        StubState state = ApiServer.state();
        synchronized (state) {
            LiveRoutes.enter(state, ROOM, 20004);
            LiveRoutes.notice(state, ROOM, "本房间禁止刷屏");
        }
        waitForTexts(screen, "星座小姐", "来了", "旁听  5", "本房间禁止刷屏");
        // the user's own line goes over the push link (1701) to the room and into the list, once; its copy
        // back starts the listener's heartbeat at the server's interval and keeps the gold as it is
        synchronized (state) {
            state.config().put("live_heartbeat", 1);
        }
        say(room, "大家晚上好");
        passerby.await("the user's chat", f -> f.optInt("msg_code") == 3701
                && "大家晚上好".equals(f.optJSONObject("data").optString("content")));
        waitForTexts(screen, "测试用户: ", "大家晚上好");
        waitFor("the listener's heartbeat", () -> logged("live/heartbeat {\"uid\":20001"));
        assertEquals(2, shownTexts(screen).split("大家晚上好", -1).length);
        assertEquals(50, UserSession.gold);
        // the anchor ends the live: everyone in the room gets the over dialog
        synchronized (state) {
            LiveRoutes.close(state, ROOM, "主播结束了直播");
        }
        waitFor("the over dialog", () -> room.isFinishing() || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_user) != null);
        waitForTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "深夜情感连麦", "小夜主播");
    }

    @Test
    public void giftsInTheRoom() throws Exception {
        LiveRoomActivity room = enterFromList();
        View screen = room.getWindow().getDecorView();
        Peer superUser = new Peer(20005);
        // the panel: the room's gifts (the anchor's own one too) and the user's gold
        clickText(room.findViewById(R.id.v_click_bar), "送礼");
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitForTexts(panel, "玫瑰", "棒棒糖", "游艇", "城堡", "小夜的星星", "50");
        clickText(panel, "棒棒糖");
        JSONObject gift = superUser.await("the gift", 1);
        assertEquals("棒棒糖", gift.getJSONObject("gift").getString("name"));
        assertEquals(40, gold(20001));
        waitForTexts(screen, "棒棒糖");
        // others' gifts: a combo in a gift slot, a big gift's show, a user's enter effect
        StubState state = ApiServer.state();
        synchronized (state) {
            state.user(20005).put("gold", 1000);
            LiveRoutes.give(state, ROOM, 20005, ROOM, 1, 10);
        }
        waitForTexts(screen, "巡管小蓝", "送出 玫瑰", "x10\n连送");
        synchronized (state) {
            LiveRoutes.give(state, ROOM, 20005, ROOM, 44, 1);
        }
        waitFor("the big gift's show", () -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "巡管小蓝送了一个游艇") != null);
        synchronized (state) {
            LiveRoutes.enter(state, ROOM, 20007);
        }
        // 穷学生's enter effect (2) plays with the name on it
        waitFor("the enter effect", () -> "穷学生".equals(
                ((TextView) room.findViewById(R.id.tv_enter_effect_2_name)).getText().toString()));
    }

    @Test
    public void membersAndTheAnchorsActions() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, "13800000002", "123456", null));
        LiveRoomActivity room = enterFromList();
        View screen = room.getWindow().getDecorView();
        Peer passerby = new Peer(20006);
        waitForTexts(screen, "路人甲: ");
        // a name in the list opens the member's panel: follow, @mention, profile
        View panel = openMember(screen, "路人甲: ");
        clickText(panel, "关注TA");
        waitForTexts(panel, "已关注");
        panel.findViewById(R.id.v_at).performClick();
        idle(50);
        assertEquals("@路人甲 ", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_chat)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        panel = openMember(screen, "路人甲: ");
        panel.findViewById(R.id.v_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // the anchor's actions reach the server and the member hears of them
        clickText(panel, "设置管理员");
        assertEquals(3, passerby.await("the manager role", 35).getInt("role"));
        waitForTexts(panel, "取消管理员");
        clickText(panel, "禁言");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(passerby.await("the gag", 31).getLong("chat_tms") > System.currentTimeMillis());
        // the panel closes once the room has the answer
        waitFor("the gag's answer", () -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        panel = openMember(screen, "路人甲: ");
        panel.findViewById(R.id.v_exit).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        passerby.await("the kick", 32);
        waitFor("the kick", () -> !audience().contains("20006") && "已踢出".equals(ShadowToast.getTextOfLatestToast()));
        panel = openMember(screen, "路人甲: ");
        panel.findViewById(R.id.v_black).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor("the blacklist", () -> ApiServer.state().find("live_blacks", "uid", 20006) != null);
    }

    // ---- rules

    @Test
    public void aGaggedUserCannotChat() throws Exception {
        LiveRoomActivity room = enterFromList();
        StubState state = ApiServer.state();
        synchronized (state) {
            LiveRoutes.gag(state, ROOM, 20001);
        }
        // the gag (31) comes over the push link; from then on until it ends a send is refused, the text
        // kept and nothing sent
        waitFor("the gag", () -> {
            say(room, "有人吗");
            return "你被禁言中".equals(ShadowToast.getTextOfLatestToast());
        });
        ShadowToast.reset();
        say(room, "还有人吗");
        assertEquals("你被禁言中", ShadowToast.getTextOfLatestToast());
        assertEquals("还有人吗", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_chat)).getText().toString());
        synchronized (PushServer.received) {
            assertFalse(PushServer.received.toString().contains("还有人吗"));
        }
    }

    @Test
    public void aGiftBeyondTheGoldOpensCharging() throws Exception {
        LiveRoomActivity room = enterFromList();
        clickText(room.findViewById(R.id.v_click_bar), "送礼");
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitForTexts(panel, "城堡", "50");
        // one gift above the 50 gold
        clickText(panel, "城堡");
        assertEquals(ChargeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // a combo of a cheap gift that adds up above it (玫瑰 x99)
        clickText(room.findViewById(R.id.v_click_bar), "送礼");
        panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) findText(panel, "玫瑰").getParent()).performLongClick(); // the gift's slot
        idle(50);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "连送99");
        assertEquals(ChargeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(logged("live/give_gift"));
        assertEquals(50, gold(20001));
    }

    /** Holding a combo gift (玫瑰, marked 连) brings its quantity dialog up over the panel; letting go sends nothing. */
    @Test
    public void holdingAComboGiftOnlyOpensItsQuantities() throws Exception {
        LiveRoomActivity room = enterFromList();
        clickText(room.findViewById(R.id.v_click_bar), "送礼");
        Dialog panel = ShadowDialog.getLatestDialog();
        waitForTexts(panel.getWindow().getDecorView(), "玫瑰", "50");
        longPress(panel.getWindow().getDecorView(), (View) findText(panel.getWindow().getDecorView(), "玫瑰").getParent());
        Dialog quantities = ShadowDialog.getLatestDialog();
        assertTrue(quantities != panel && quantities.isShowing());
        waitForTexts(quantities.getWindow().getDecorView(), "玫瑰", "连送99");
        // give a send that the release set off time to reach the server
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(20);
        }
        assertFalse("letting go of the gift sent it", logged("live/give_gift"));
        assertEquals(50, gold(20001));
        assertTrue("the gift panel stays open under the quantities", panel.isShowing());
    }

    @Test
    public void aSuperUsersNoticeReachesTheRoom() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, "13800000005", "123456", null));
        LiveRoomActivity room = enterFromList();
        Peer passerby = new Peer(20006);
        assertEquals("超管", roleButtons(room));
        clickText(room.getWindow().getDecorView(), "超管");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全房间通告");
        // the prompts the operators keep for notices, one taken as the text
        waitFor("the notice dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_content)).setText("请文明聊天");
        edit.findViewById(R.id.tv_ok).performClick();
        assertEquals("请文明聊天", passerby.await("the notice", 4).getString("content"));
        waitForTexts(room.getWindow().getDecorView(), "请文明聊天");
    }

    // ---- helpers

    /** Each control of the room that shows lies inside the screen, with room to tap it. */
    private static void assertControlsOnScreen(LiveRoomActivity room) {
        View screen = room.getWindow().getDecorView();
        List<View> controls = new ArrayList<>();
        addControls(screen, controls);
        assertTrue(controls.size() > 14);
        for (View control : controls) {
            int[] at = new int[2];
            control.getLocationOnScreen(at);
            assertTrue(control + " at " + at[0] + "," + at[1], control.getWidth() > 0 && control.getHeight() > 0
                    && at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= screen.getWidth()
                    && at[1] + control.getHeight() <= screen.getHeight());
        }
    }

    /** The words of the bar's buttons that the room shows by the user's role, those shown. */
    private static String roleButtons(LiveRoomActivity room) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] { R.id.tv_action, R.id.v_gf_mute, R.id.v_more, R.id.v_program_list, R.id.v_super }) {
            if (room.findViewById(id).isShown()) {
                shown.append(' ').append(((TextView) room.findViewById(id)).getText());
            }
        }
        return shown.toString().trim();
    }

    private static void addControls(View view, List<View> controls) {
        if (view.isShown() && view.hasOnClickListeners()) {
            controls.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            addControls(((ViewGroup) view).getChildAt(i), controls);
        }
    }

    /** Taps 小夜主播's room in the live list and brings up the room screen it opens. */
    private LiveRoomActivity enterFromList() throws Exception {
        final MainActivity main = launch(new Intent());
        waitForTexts(main.findViewById(R.id.framelayout), "深夜情感连麦");
        Intent next = tapUntilStarted(main, "小夜主播");
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        final LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, next).setup().get();
        // the room is up once it shows its listeners
        waitForTexts(room.getWindow().getDecorView(), "旁听  ");
        return room;
    }

    /** Types text into the room's chat bar (opened from the room's bar, where it takes the bar's place) and sends it. */
    private static void say(LiveRoomActivity room, String text) {
        Dialog chat = ShadowDialog.getLatestDialog();
        if (chat == null || !chat.isShowing() || chat.findViewById(R.id.et_chat) == null) {
            clickText(room.findViewById(R.id.v_click_bar), "聊天");
            chat = ShadowDialog.getLatestDialog();
        }
        ((EditText) chat.findViewById(R.id.et_chat)).setText(text);
        chat.findViewById(R.id.v_send).performClick();
        idle(200);
    }

    /** Taps the member's name in the message list; returns the member panel once it shows. */
    private static View openMember(View screen, String name) throws Exception {
        findText(screen, name).performClick();
        waitFor("the member panel", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_at) != null);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitForTexts(panel, name.substring(0, name.length() - 2));
        return panel;
    }

    private static int gold(long uid) {
        StubState state = ApiServer.state();
        synchronized (state) {
            return state.user(uid).optInt("gold");
        }
    }

    /** Whether a request that starts so (its path, then its parameters) reached the server. */
    private static boolean logged(String start) {
        synchronized (ApiServer.state()) {
            for (String line : ApiServer.requestLog) {
                if (line.startsWith(start)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String audience() {
        StubState state = ApiServer.state();
        synchronized (state) {
            return state.find("lives", "uid", ROOM).optJSONArray("audience").toString();
        }
    }

    /** Another user's push link (PushPeer) that talks in the room. */
    private static class Peer extends PushPeer {

        Peer(long uid) throws Exception {
            super(uid);
        }

        /** Says content in the room (1701). */
        void say(String content) throws Exception {
            write(1701, new JSONObject().put("cm_id", cmId++).put("des_uid", ROOM).put("content", content));
        }

        /** The first room message (3701) of this type that reached the peer. */
        JSONObject await(String what, int type) throws Exception {
            return await(what, f -> f.optInt("msg_code") == 3701 && f.optJSONObject("data").optInt("type") == type)
                    .getJSONObject("data");
        }
    }
}

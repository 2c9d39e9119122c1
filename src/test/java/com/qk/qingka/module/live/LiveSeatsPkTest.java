package com.qk.qingka.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.module.live.room.LiveRoomActivity;
import com.qk.qingka.module.me.MeScreensTest;
import com.qk.qingka.module.rank.RankAnchorActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.LiveSeatRoutes;
import com.qk.qingka.stub.PushServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager;
import unnamed.UserSession;

/**
 * The live room's seats (hotline), PK, red packets, sign-in and the box, and its ranks, against the
 * stand-ins (LiveSeatRoutes); what the other side does (the anchor, a rival anchor, the rival room's
 * listeners) is the stand-in's.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSeatsPkTest extends MeScreensTest {

    private final List<ActivityController<LiveRoomActivity>> rooms = new ArrayList<>();

    /** The user leaves the rooms the test opened (the room's own teardown) before signing out. */
    @After
    public void leaveRooms() {
        for (ActivityController<LiveRoomActivity> room : rooms) {
            room.pause().stop().destroy();
        }
        idle(100);
    }

    /** The room of anchor uid as the live list opens it, once it shows its anchor, is ready and the push link is up. */
    private LiveRoomActivity enter(long uid, String anchorName) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class).putExtra("uid", uid);
        ActivityController<LiveRoomActivity> controller =
                Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        rooms.add(controller);
        final LiveRoomActivity room = controller.get();
        waitForTexts(screen(room), anchorName);
        waitFor("the room ready", () -> room.compareAndSetLoadState(true, true));
        final long me = UserSession.getUserId();
        waitFor("the room's push link", 25000, () -> PushServer.online(me));
        return room;
    }

    /** The room's bar of buttons (热线, 送礼, PK, 周榜…). */
    private static View bar(LiveRoomActivity room) {
        return room.findViewById(R.id.v_click_bar);
    }

    /** A dialog still showing (not only the latest) once it shows the text; its view. */
    private static View shownDialogWith(final String text) throws Exception {
        final View[] found = new View[1];
        waitFor("a shown dialog with " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
                    found[0] = d.getWindow().getDecorView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject hotlineRow(long live, long uid) {
        synchronized (ApiServer.state()) {
            for (JSONObject row : ApiServer.state().findAll("live_hotline", "live_uid", live)) {
                if (row.optLong("uid") == uid) {
                    return row;
                }
            }
            return null;
        }
    }

    @Test
    public void seatsApplyCancelTakeAndLeave() throws Exception {
        final LiveRoomActivity room = enter(20002, "小夜主播");
        View screen = bar(room);
        clickText(screen, "热线");
        waitForToast("已申请热线");
        assertEquals("取消", text(room, R.id.tv_call));
        assertEquals(1, hotlineRow(20002, 20001).optInt("state"));
        clickText(screen, "热线");
        waitForToast("已取消申请");
        assertEquals("参与热线", text(room, R.id.tv_call));
        assertNull(hotlineRow(20002, 20001));

        // applied again, the anchor takes the listener onto a seat from the hotline list
        clickText(screen, "热线");
        waitForToast("已申请热线");
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.takeSeat(ApiServer.state(), 20002, 20001);
        }
        waitFor("on the seat", () -> "离开热线".equals(text(room, R.id.tv_call)));
        // beside 穷学生, who is on the first seat
        assertEquals("测试用户", text(room, R.id.tv_call_name_2));
        // the seat's speaking icon follows this user, silent while the engine reports silence
        View icon = room.findViewById(R.id.v_call_volum_2);
        assertEquals("20001", icon.getTag());
        // and reports its state while on the seat (live/hotline_state)
        idle(11000);
        waitForRequest("live/hotline_state");
        assertNull(icon.getBackground());

        // the server has already taken the seat away: leaving fails, and the progress goes away
        JSONObject seat = hotlineRow(20002, 20001);
        synchronized (ApiServer.state()) {
            ApiServer.state().table("live_hotline").remove(seat);
        }
        clickText(screen, "热线");
        waitForToast("下麦失败");
        waitFor("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        synchronized (ApiServer.state()) {
            ApiServer.state().table("live_hotline").add(seat);
        }
        clickText(screen, "热线");
        waitForToast("已下麦");
        waitFor("off the seat", () -> "参与热线".equals(text(room, R.id.tv_call)));
        assertEquals(View.GONE, room.findViewById(R.id.v_call_2).getVisibility());
        assertNull(hotlineRow(20002, 20001));
    }

    @Test
    public void pkDialogInvitesScoresAndResult() throws Exception {
        // the anchor of room 20002 in their own room; the seeded PK of 302 and 303 is over
        assertEquals(1, AccountManager.getInstance().login(0, "13800000002", "123456", null));
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.endPk(ApiServer.state(), 1);
        }
        final LiveRoomActivity room = enter(20002, "小夜主播");
        clickText(bar(room), "PK");
        // PK is off: the room offers to switch it on over the PK dialog
        clickText(dialogWith("是否开启直播间PK功能并接受他人PK邀请?"), "确定");
        waitForToast("PK已开启");
        final View dialog = shownDialogWith("下一步");
        clickText(dialog, "下一步");
        waitForTexts(dialog, "星座小姐", "晚安电台");
        clickText(dialog, "星座小姐");
        clickText(dialog, "发起PK");
        waitFor("the invite sent", () -> {
            synchronized (ApiServer.state()) {
                JSONObject invite = ApiServer.state().find("pk_invites", "src_uid", 20002);
                return invite != null && invite.optLong("des_uid") == 20004;
            }
        });
        waitFor("waiting for the answer", () -> !dialog.findViewById(R.id.tv_right).isShown()
                && dialog.findViewById(R.id.v_match_wait).isShown());
        // closed and opened again while waiting, with the server now offering one other duration: the
        // waiting view comes back with that one duration chosen
        tap(dialog.findViewById(R.id.v_close));
        synchronized (ApiServer.state()) {
            ApiServer.state().config().getJSONObject("live_pk_config").put("time_list", new JSONArray().put(20));
        }
        clickText(bar(room), "PK");
        final View again = shownDialogWith("您当前选择的是: 无奖励/10分钟/选择对手");
        assertTrue(again.findViewById(R.id.v_pk_dur_0).isSelected());

        // 晚安电台 invites this anchor: declined, then accepted
        final long declined;
        synchronized (ApiServer.state()) {
            declined = LiveSeatRoutes.invitePk(ApiServer.state(), 20003, 20002, 5);
        }
        dialogWith("晚安电台").findViewById(R.id.v_cancel).performClick();
        waitFor("declined", () -> {
            synchronized (ApiServer.state()) {
                return ApiServer.state().find("pk_invites", "pk_id", declined).optInt("state") == 2;
            }
        });
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.invitePk(ApiServer.state(), 20003, 20002, 5);
        }
        dialogWith("晚安电台").findViewById(R.id.v_ok).performClick();
        waitFor("the PK on", () -> "晚安电台".equals(text(room, R.id.tv_pk_name_right)));
        assertEquals("小夜主播", text(room, R.id.tv_pk_name_left));

        // a listener of the rival room gives: the scores move
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.giftGiven(ApiServer.state(), 20003, 20006, 500);
        }
        waitFor("the rival's score", () -> "500".equals(text(room, R.id.tv_pk_gold_right)));
        assertEquals("0", text(room, R.id.tv_pk_gold_left));

        // the time is up (after the PK's opening has played): the result
        idle(5000);
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.endPk(ApiServer.state(), ApiServer.state().find("live_pks", "tuid", 20002).optLong("id"));
        }
        waitFor("the result", () -> "已结束".equals(text(room, R.id.tv_pk_time)));
        waitFor("the result dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.iv_result) != null;
        });
    }

    @Test
    public void redPacketSignInAndTheBox() throws Exception {
        final LiveRoomActivity room = enter(20002, "小夜主播");
        // a red packet: sent from the gift panel, then grabbed
        clickText(bar(room), "送礼");
        waitFor("the gift panel", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.v_red_packet) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.v_red_packet).performClick();
        Intent request = started(room, LiveRedPacketActivity.class);
        LiveRedPacketActivity send = Robolectric.buildActivity(LiveRedPacketActivity.class, request).setup().get();
        ((TextView) send.findViewById(R.id.et_gold)).setText("20");
        ((TextView) send.findViewById(R.id.et_count)).setText("2");
        ((TextView) send.findViewById(R.id.et_title)).setText("大家晚上好");
        tap(send, R.id.btn_submit);
        waitFor("sent", send::isFinishing);
        returnTo(room, request, send);
        final View packet = dialogWith("大家晚上好");
        // a grab the server can't answer (the packet isn't found there) can be tried again
        JSONObject sent;
        synchronized (ApiServer.state()) {
            sent = ApiServer.state().find("live_red_packets", "title", "大家晚上好");
            ApiServer.state().table("live_red_packets").remove(sent);
        }
        packet.findViewById(R.id.iv_grap).performClick();
        waitForToast("红包不存在");
        waitFor("the grab again", () -> packet.findViewById(R.id.iv_grap).isEnabled());
        assertFalse(packet.findViewById(R.id.v_result).isShown());
        synchronized (ApiServer.state()) {
            ApiServer.state().table("live_red_packets").add(sent);
        }
        packet.findViewById(R.id.iv_grap).performClick();
        waitFor("grabbed", () -> packet.findViewById(R.id.v_result).isShown());
        assertEquals("10", ((TextView) packet.findViewById(R.id.tv_gold)).getText().toString());
        assertEquals(40, user(20001).optInt("gold"));

        // sign-in: in the room, then once more from the sign screen, refused
        tap(room.findViewById(R.id.iv_sign));
        waitFor("signed", () -> {
            synchronized (ApiServer.state()) {
                return ApiServer.state().find("live_signs", "uid", 20001) != null;
            }
        });
        // the button comes back once the room has the sign's answer
        waitFor("the sign's answer", () -> room.findViewById(R.id.iv_sign).isEnabled());
        tap(room.findViewById(R.id.iv_sign));
        LiveSignActivity sign = follow(room, LiveSignActivity.class);
        waitForTexts(screen(sign), "已签到1天，龙珠1颗");
        tap(sign, R.id.btn_sign);
        waitForToast("今天已经签到过了");

        // the dragon another listener's signs summoned leaves a box: opened, the dragon's blessing
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.summonDragon(ApiServer.state(), 20002, 20006);
        }
        waitFor("the box", 20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.iv_effect_box) != null
                    && d.findViewById(R.id.iv_effect_box).hasOnClickListeners();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_effect_box).performClick();
        dialogWith("神龙的祝福");
        synchronized (ApiServer.state()) {
            assertTrue(ApiServer.state().find("live_boxes", "live_uid", 20002).getJSONArray("opened").toString().contains("20001"));
        }
    }

    @Test
    public void ranks() throws Exception {
        LiveRoomActivity room = enter(20002, "小夜主播");
        // the room's week rank, headed by its richest giver, lists its givers
        clickText(bar(room), "周榜");
        LiveRankActivity week = follow(room, LiveRankActivity.class);
        waitForTexts(screen(week), "本场土豪：巡管小蓝  500金币", "路人甲");
        // the anchors' rank
        clickText(bar(room), "主播榜");
        RankAnchorActivity anchors = follow(room, RankAnchorActivity.class);
        waitForTexts(screen(anchors), "小夜主播");
        // the live activity's rank
        LiveActiveRankActivity active = Robolectric.buildActivity(LiveActiveRankActivity.class).setup().get();
        waitForTexts(screen(active), "小夜主播", "星座小姐", "晚安电台");
    }

    /** The agree button of the hotline list's row of name. */
    private static void agree(LiveHotlineActivity list, String name) throws Exception {
        waitForTexts(screen(list), name);
        ListView rows = (ListView) list.findViewById(R.id.lv_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shownTexts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).findViewById(R.id.v_agree).performClick();
                return;
            }
        }
    }

    @Test
    public void seatStateChanges() throws Exception {
        // the anchor takes an applicant (路人甲) onto a seat from the hotline list
        assertEquals(1, AccountManager.getInstance().login(0, "13800000002", "123456", null));
        final LiveRoomActivity room = enter(20002, "小夜主播");
        assertEquals("1人", text(room, R.id.tv_call_apply_count));
        clickText(bar(room), "热线");
        final LiveHotlineActivity list = follow(room, LiveHotlineActivity.class);
        agree(list, "路人甲");
        waitForToast("已接通路人甲");
        waitFor("the list without 路人甲", () -> !shownTexts(screen(list)).contains("路人甲"));
        assertEquals(2, hotlineRow(20002, 20006).optInt("state"));
        waitFor("路人甲 on the second seat", () -> "路人甲".equals(text(room, R.id.tv_call_name_2)));
        waitFor("no one applying", () -> "0人".equals(text(room, R.id.tv_call_apply_count)));

        // with the four seats taken, the next applicant stays applying
        synchronized (ApiServer.state()) {
            List<JSONObject> rows = ApiServer.state().table("live_hotline");
            rows.add(new JSONObject().put("live_uid", 20002).put("uid", 20003).put("state", 2).put("seat_tms", 1));
            rows.add(new JSONObject().put("live_uid", 20002).put("uid", 20004).put("state", 2).put("seat_tms", 2));
            rows.add(new JSONObject().put("live_uid", 20002).put("uid", 20005).put("state", 1).put("tms", 3));
        }
        clickText(bar(room), "热线");
        LiveHotlineActivity again = follow(room, LiveHotlineActivity.class);
        agree(again, "巡管小蓝");
        waitForToast("热线已满");
        assertEquals(1, hotlineRow(20002, 20005).optInt("state"));
    }

    @Test
    public void pkScoresFollowBothRooms() throws Exception {
        // room 302 is in PK with 303: its side is on the left
        final LiveRoomActivity room = enter(20004, "星座小姐");
        waitFor("the PK shown", () -> "晚安电台".equals(text(room, R.id.tv_pk_name_right)));
        assertEquals("120", text(room, R.id.tv_pk_gold_left));
        assertEquals("80", text(room, R.id.tv_pk_gold_right));
        final SeekBar scores = (SeekBar) room.findViewById(R.id.seekbar_pk);
        assertEquals(12000, scores.getProgress());
        assertEquals(20000, scores.getMax());

        // the rival room's gifts count for the right side; the bar keeps this side in sight (3%)
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.giftGiven(ApiServer.state(), 20003, 20006, 5000);
        }
        waitFor("the rival's score", () -> "5080".equals(text(room, R.id.tv_pk_gold_right)));
        assertEquals("120", text(room, R.id.tv_pk_gold_left));
        assertEquals(520000, scores.getMax());
        assertEquals(15600, scores.getProgress());

        // this room's gifts count for the left side
        synchronized (ApiServer.state()) {
            LiveSeatRoutes.giftGiven(ApiServer.state(), 20004, 20005, 100);
        }
        waitFor("this room's score", () -> "220".equals(text(room, R.id.tv_pk_gold_left)));
        assertEquals("5080", text(room, R.id.tv_pk_gold_right));
    }
}

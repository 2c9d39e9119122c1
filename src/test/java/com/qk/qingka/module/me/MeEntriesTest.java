/*
 * Walks the Me tab's entries under Robolectric, one journey per test, each starting from the main
 * screen that openMe leaves on the signed-in user's page. Each screen is reached by taking the
 * intent the current screen started and building that activity from it, and results go back to the
 * caller through returnTo. Between steps a test edits the stub server's rows under its lock to
 * change what the app is told. Afterwards it checks the server's request log, the toasts, the
 * dialogs and the texts on screen.
 */
package com.qk.qingka.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.gift.GiftShopActivity;
import com.qk.qingka.module.gift.ReceiveGiftActivity;
import com.qk.qingka.module.live.LiveMyPreviewActivity;
import com.qk.qingka.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChatDatabase;
import unnamed.ProgramInfo;

/** The Me tab's entries: real-name auth and the anchor application, the call price, the lists, entrance effects. */
@RunWith(RobolectricTestRunner.class)
public class MeEntriesTest extends MeScreensTest {

    @Test
    public void realNameAuthStopsAtTheNameAnchorApplicationAndTheDesk() throws Exception {
        MainActivity main = openMe();
        // The same desk view is clicked three times, and the screen it opens changes with the
        // auth_state and live_apply_state set in the stub between the clicks.
        View desk = page(main).findViewById(R.id.tv_anchor_desk);
        desk.performClick();
        // follow skips any other screens started meanwhile and builds the first AuthActivity.
        AuthActivity auth = follow(main, AuthActivity.class);
        ((TextView) auth.findViewById(R.id.et_name)).setText("张三");
        ((TextView) auth.findViewById(R.id.et_id_number)).setText("11010119900307123X");
        // certification runs in the Alipay app: without it the user is offered the download
        tap(auth, R.id.btn_h_next);
        dialogWith("是否下载并安装支付宝完成认证?");
        // with Alipay on the phone, the name check (its pattern is a blanked hidden string) refuses
        // every name: the job stops there and nothing reaches the server
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.VIEW").setData(Uri.parse("alipays://")), alipay);
        tap(auth, R.id.btn_h_next);
        // A missing request cannot be waited for, so a fixed idle gives the background job time
        // before the log is checked.
        idle(200);
        assertFalse(serverLog().contains("pay/request_url"));

        // a verified user applies to be a live anchor
        synchronized (ApiServer.state()) {
            // Written under the stub's lock, as the helpers' reads are.
            user(20001).put("auth_state", 1);
        }
        desk.performClick();
        AuthAnchorActivity anchor = follow(main, AuthAnchorActivity.class);
        tap(anchor, R.id.btn_live);
        // This screen is started for a result, so its intent is kept for returnTo.
        Intent request = started(anchor, AuthLiveActivity.class);
        AuthLiveActivity live = Robolectric.buildActivity(AuthLiveActivity.class, request).setup().get();
        ((TextView) live.findViewById(R.id.et_content)).setText("想在晚上陪大家聊天");
        tap(live, R.id.btn_h_submit);
        follow(live, AuthWaitActivity.class);
        // The application screen closes once the wait screen has started, and handing its result
        // back at the next step makes the anchor screen finish too.
        waitFor("the application screen closed", live::isFinishing);
        returnTo(anchor, request, live);
        assertTrue(anchor.isFinishing());
        assertTrue(serverLog().contains("想在晚上陪大家聊天"));

        // a live anchor gets the desk, which routes by the live type
        synchronized (ApiServer.state()) {
            user(20001).put("live_apply_state", 2);
        }
        desk.performClick();
        AnchorDeskActivity workbench = follow(main, AnchorDeskActivity.class);
        // Pins the hidden v_live_fun view for this user before the preview button is tried.
        assertEquals(View.INVISIBLE, workbench.findViewById(R.id.v_live_fun).getVisibility());
        tap(workbench, R.id.btn_h_my_preview);
        started(workbench, LiveMyPreviewActivity.class);
    }

    @Test
    public void callPriceAndHoursAreSavedAndReadBack() throws Exception {
        MainActivity main = openMe();
        CallCostActivity cost = openEntry(main, R.id.v_cost, CallCostActivity.class);
        // Before any edit the screen shows the whole day and a price of 0.
        waitForTexts(screen(cost), "全天", "0金币/分钟");

        tap(cost, R.id.tv_time);
        Intent request = started(cost, CallCostTimeActivity.class);
        CallCostTimeActivity hours = Robolectric.buildActivity(CallCostTimeActivity.class, request).setup().get();
        // btn_h_state2 switches to a chosen time range, and the two bars then set its ends.
        // Progress 40 and 45 must read as 20:00-23:00 (checked below).
        tap(hours, R.id.btn_h_state2);
        ((SeekBar) hours.findViewById(R.id.seekbar_start)).setProgress(40);
        ((SeekBar) hours.findViewById(R.id.seekbar_end)).setProgress(45);
        // v_back closes the hours screen with its result, which returnTo delivers to the price
        // screen.
        tap(hours, R.id.v_back);
        returnTo(cost, request, hours);
        assertShown(screen(cost), "20:00-23:00");

        ((SeekBar) cost.findViewById(R.id.seekbar)).setProgress(15);
        ((TextView) cost.findViewById(R.id.et_intro)).setText("随便聊聊");
        // tv_top_right submits the price, hours and intro; the screen closes only after the
        // success toast.
        tap(cost, R.id.tv_top_right);
        waitForToast("提交成功");
        waitFor("the screen closed", cost::isFinishing);

        // the new price is read back
        CallCostActivity again = openEntry(main, R.id.v_cost, CallCostActivity.class);
        // A fresh screen loads from the server, so these texts prove the save went through: the
        // bar's 15 reads back as 15金币/分钟.
        waitForTexts(screen(again), "15金币/分钟", "20:00-23:00");
        assertEquals("随便聊聊", ((TextView) again.findViewById(R.id.et_intro)).getText().toString());
    }

    @Test
    public void listsCollectHistoryCoursesAnchorsVisitorsAndGifts() throws Exception {
        synchronized (ApiServer.state()) {
            // Two collects of different types: the first tab lists the type 0 row (id 103), and
            // btn_h_menu1 switches to the type 1 row (id 201).
            ApiServer.state().table("collects").add(new JSONObject().put("uid", 20001).put("type", 0).put("id", 103).put("tms", 1766000000000L));
            ApiServer.state().table("collects").add(new JSONObject().put("uid", 20001).put("type", 1).put("id", 201).put("tms", 1766000000000L));
        }
        ProgramInfo heard = new ProgramInfo();
        heard.programId = 105;
        heard.userId = 20004;
        heard.programName = "星座小姐";
        heard.title = "本周星座运势";
        heard.recordCount = 30;
        // History reads the local ChatDatabase, not the stub, so the program is saved before the
        // Me tab opens.
        ChatDatabase.saveProgram(heard);
        MainActivity main = openMe();

        CollectActivity collect = openEntry(main, R.id.v_collect, CollectActivity.class);
        waitForTexts(screen(collect), "异地恋怎么坚持");
        tap(collect, R.id.btn_h_menu1);
        waitForTexts(screen(collect), "恋爱心理学21讲");

        HistoryActivity history = openEntry(main, R.id.v_history, HistoryActivity.class);
        waitForTexts(screen(history), "本周星座运势", "星座小姐");

        BuyCourseActivity bought = openEntry(main, R.id.v_course_buy, BuyCourseActivity.class);
        waitForTexts(screen(bought), "好好睡觉");

        // nothing in the app opens it: as its adapter's rows do, from its own intent
        FollowAnchorActivity anchors = Robolectric.buildActivity(FollowAnchorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowAnchorActivity.class)).setup().get();
        // Each anchor shows with the latest episode title the stub gives it.
        waitForTexts(screen(anchors), "晚安电台", "更新至：第四期：数羊的人", "小夜主播", "更新至：铁粉专属：恋爱问答");

        // visitors are blurred for a non-member: no names, and a tap asks to become a member
        VisitorActivity visitors = openEntry(main, R.id.v_visitor, VisitorActivity.class);
        waitForTexts(screen(visitors), "看过你的资料");
        assertFalse(shownTexts(screen(visitors)).contains("小夜主播"));
        // Counts the marker by splitting. For example, "a看过你的资料b看过你的资料c" splits into 3 pieces,
        // which gives 2 rows.
        assertEquals(2, shownTexts(screen(visitors)).split("看过你的资料").length - 1);
        // The info text has no listener of its own, so the click goes to the row found by rowOf.
        rowOf(visitors.findViewById(R.id.tv_info)).performClick();
        dialogWith("成为会员才可以查看哦~");

        // my gifts; giving one back from a row, then the receiver's gifts as a profile opens them
        MyReceiveGiftActivity gifts = openEntry(main, R.id.v_gift, MyReceiveGiftActivity.class);
        waitForTexts(screen(gifts), "小夜主播", "玫瑰 X2", "积分 +20");
        // Only the first row's give button is found and clicked.
        gifts.findViewById(R.id.tv_give).performClick();
        GiftShopActivity shop = follow(gifts, GiftShopActivity.class);
        // The shop opens on the row's sender with the user's balance of 50.
        waitForTexts(screen(shop), "小夜主播", "金币余额：50", "玫瑰", "巧克力", "跑车");
        clickText(screen(shop), "玫瑰");
        clickText(dialogWith("送出玫瑰（10金币）？"), "赠送");
        waitForToast("礼物已赠送");
        // A 10-gold rose leaves 50 - 10 = 40.
        waitForTexts(screen(shop), "金币余额：40");
        // Built with uid 20002, the rose's receiver, so the gift just given shows up there.
        ReceiveGiftActivity received = Robolectric.buildActivity(ReceiveGiftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiveGiftActivity.class).putExtra("uid", 20002L)).setup().get();
        waitForTexts(screen(received), "玫瑰 ×1");
    }

    @Test
    public void entranceEffectShowsItsRulesAndARefusalTurnsTheSwitchBack() throws Exception {
        synchronized (ApiServer.state()) {
            // Set before the screen opens, so it is part of the first effect info the screen
            // reads.
            user(20001).put("live_effect", true);
        }
        MainActivity main = openMe();
        LiveEffectActivity effect = openEntry(main, R.id.v_live_effect, LiveEffectActivity.class);
        waitForTexts(screen(effect), "会员和黑卡会员可使用进场特效", "100金币", "星光座驾  剩余7天", "烈焰跑车  已过期");
        final CheckBox box = (CheckBox) effect.findViewById(R.id.cb_effect);
        assertFalse(box.isChecked());
        box.performClick();
        // Turning the switch on only waits for the request, and the next screen checks what it
        // did.
        waitForRequest("user/live_effect");

        // the next look shows it on, with the effect in use
        LiveEffectActivity again = openEntry(main, R.id.v_live_effect, LiveEffectActivity.class);
        waitForTexts(screen(again), "当前特效：星光座驾");
        final CheckBox on = (CheckBox) again.findViewById(R.id.cb_effect);
        assertTrue(on.isChecked());

        // off, then with no usable effect left, on again: refused, the switch turns back
        on.performClick();
        // The switch-off is confirmed by the "open":false parameter in the log.
        waitFor("switched off", () -> serverLog().contains("\"open\":false"));
        synchronized (ApiServer.state()) {
            // Setting every effect of this user to state 0 leaves none usable, so the next
            // switch-on is refused.
            for (JSONObject mine : ApiServer.state().findAll("user_effects", "uid", 20001)) {
                mine.put("state", 0);
            }
        }
        on.performClick();
        waitForToast("没有可用的进场特效");
        // The refusal must put the checkbox back off, not just show the toast.
        waitFor("the switch back off", () -> !on.isChecked());
    }

    /** The list row (the view taking clicks) around a view. */
    private static View rowOf(View view) {
        // Climbs from the view through its parents until one has a click listener, starting with
        // the view itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}

package com.qk.qingka.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.blackcard.BlackcardCenterActivity;
import com.qk.qingka.module.me.DHFanActivity;
import com.qk.qingka.module.me.DHFanNameActivity;
import com.qk.qingka.module.me.DHFanOpenActivity;
import com.qk.qingka.module.me.MeScreensTest;
import com.qk.qingka.stub.ApiServer;
import com.qk.qinggan.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.WechatApi;

/** Charging gold, VIP, the fan club and the black card, from the Me tab; no purchase goes through unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends MeScreensTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void chargeGoldUnpaidKeepsTheGoldAndPaidAddsIt() throws Exception {
        ChargeActivity charge = openEntry(openMe(), R.id.v_pay, ChargeActivity.class);
        waitForTexts(screen(charge), "60金币", "330金币", "多送30金币");
        TextView gold = (TextView) charge.findViewById(R.id.tv_gold);
        assertEquals("50", gold.getText().toString());

        // Alipay answers unpaid: its answer shows and the gold stays
        charge(charge, R.id.v_zfb);
        waitForToast("支付取消");
        assertEquals("50", gold.getText().toString());
        assertEquals(50, user(20001).optInt("gold"));

        // the test says paid: the gold is read again and has gone up by the item's 60
        PayTask.setResultStatus("9000");
        charge(charge, R.id.v_zfb);
        waitForToast("支付成功");
        waitFor("the new gold", () -> "110".equals(gold.getText().toString()));
        assertEquals(110, user(20001).optInt("gold"));
    }

    @Test
    public void vipBoughtUnpaidLeavesTheMemberStateAsItWas() throws Exception {
        MainActivity main = openMe();
        waitFor("the entry", () -> page(main).findViewById(R.id.v_vip).isShown());
        page(main).findViewById(R.id.v_vip).performClick();
        ActivityController<VipCenterActivity> center = followScreen(main, VipCenterActivity.class);
        waitForTexts(screen(center.get()), "测试用户", "你还不是会员", "开通会员");

        tap(center.get(), R.id.btn_buy);
        VipBuyActivity buy = follow(center.get(), VipBuyActivity.class);
        waitForTexts(screen(buy), "ID: 20001", "月度会员  18  30天", "年费会员  168  365天");
        tap(buy, R.id.btn_pay);
        waitForToast("支付取消");
        assertFalse(buy.isFinishing());
        assertEquals(0, user(20001).getJSONObject("member").optInt("mem_type"));

        // back in the center, the member state read again from the server is as it was
        int asked = serverLog().split("user/member ").length;
        backTo(center);
        waitFor("user/member read again", () -> serverLog().split("user/member ").length > asked);
        idle(100);
        assertShown(screen(center.get()), "你还不是会员");
    }

    @Test
    public void fanClubMedalRenewalAndOpeningTheAnchorsClub() throws Exception {
        MainActivity main = openMe();
        DHFanActivity fans = openEntry(main, R.id.v_dhfan, DHFanActivity.class);
        // my medal: a fan of 晚安电台 (晚安团), 12 days left; my own club not open
        waitForTexts(screen(fans), "晚安电台", "晚安团", "有效天数：12天", "未开通");

        // renewing the medal: the plans; Alipay answers unpaid and the days stay
        fans.findViewById(R.id.v_renew).performClick();
        DHFanBuyActivity buy = follow(fans, DHFanBuyActivity.class);
        waitForTexts(screen(buy), "晚安电台", "1个月  10", "3个月  28");
        tap(buy, R.id.btn_pay);
        waitForToast("支付取消");
        assertFalse(buy.isFinishing());
        assertEquals(12, medalDays(20001, 20003));

        // the anchor's side: opening needs a radio or a live room
        clickText(screen(fans), "开通铁杆粉丝");
        DHFanOpenActivity open = follow(fans, DHFanOpenActivity.class);
        open.findViewById(R.id.cb_agree).performClick();
        tap(open.findViewById(R.id.tv_dhfan_open));
        dialogWith("开通电台或者开通直播才可以开通铁杆粉丝哦~");
        assertFalse(user(20001).optBoolean("open_dhfan"));
        synchronized (ApiServer.state()) {
            user(20001).put("live_apply_state", 2);
        }
        ShadowDialog.getLatestDialog().dismiss();
        tap(open.findViewById(R.id.tv_dhfan_open));
        waitForToast("开通成功");
        DHFanNameActivity name = follow(open, DHFanNameActivity.class);
        assertShown(screen(name), "当前粉丝名称：测试用户的铁粉");

        // a name the screen's own check refuses shows its message; a good one is kept
        tap(name, R.id.btn_h_edit);
        waitForToast("请填写昵称");
        ((EditText) name.findViewById(R.id.et_fans_name)).setText("夜猫子团");
        // a name the server refuses shows its message and takes the loading away, the screen stays
        synchronized (ApiServer.state()) {
            user(20001).put("open_dhfan", false);
        }
        tap(name, R.id.btn_h_edit);
        waitForToast("还没有开通铁杆粉丝");
        waitFor("the loading closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(name.isFinishing());
        synchronized (ApiServer.state()) {
            user(20001).put("open_dhfan", true);
        }
        tap(name, R.id.btn_h_edit);
        waitForToast("设置成功");
        waitFor("the name screen closed", name::isFinishing);
        assertEquals("夜猫子团", user(20001).optString("fans_name"));

        // the next fans/my shows the club open under its name
        DHFanActivity again = openEntry(main, R.id.v_dhfan, DHFanActivity.class);
        waitForTexts(screen(again), "夜猫子团", "设置粉丝名称");
    }

    @Test
    public void blackCardSwitchesMonthlyGoldAndBuyingUnpaid() throws Exception {
        synchronized (ApiServer.state()) {
            user(20001).put("blackcard_state", 1).put("blackcard_end_tms", System.currentTimeMillis() + 10 * DAY);
        }
        MainActivity main = openMe();
        BlackcardCenterActivity center = openEntry(main, R.id.v_blackcard, BlackcardCenterActivity.class);
        waitForTexts(screen(center), "到期时间: ", "隐身", "私聊", "月俸300金币", "立即领取");
        final View chat = center.findViewById(R.id.v_switch_chat);
        assertTrue(chat.isSelected());
        chat.performClick();
        waitFor("the chat switch off", () -> !chat.isSelected());

        // the next blackcard/info reflects the switch
        BlackcardCenterActivity again = openEntry(main, R.id.v_blackcard, BlackcardCenterActivity.class);
        waitForTexts(screen(again), "月俸300金币");
        assertFalse(again.findViewById(R.id.v_switch_chat).isSelected());
        assertTrue(again.findViewById(R.id.v_switch_ban).isSelected());

        // this month's gold
        tap(again, R.id.tv_gold_get);
        waitForTexts(screen(again), "已领取");
        assertEquals(350, user(20001).optInt("gold"));

        // renewing: Alipay answers unpaid and the end date stays
        long end = user(20001).optLong("blackcard_end_tms");
        tap(again, R.id.tv_buy);
        BlackcardBuyActivity buy = follow(again, BlackcardBuyActivity.class);
        waitForTexts(screen(buy), "888", "30天", "ID: 20001");
        tap(buy, R.id.btn_h_pay);
        waitForToast("支付取消");
        assertEquals(end, user(20001).optLong("blackcard_end_tms"));
    }

    @Test
    public void everyPurchaseStaysUnpaidUnlessTheTestSaysPaid() throws Exception {
        // the app keeps its WeChat API for the process; each test has an application of its own
        WechatApi.wxApi = null;
        openMe();
        String before = purchaseState();

        // every purchase screen, with Alipay and with WeChat
        ChargeActivity charge = screenFor(ChargeActivity.class, null);
        waitForTexts(screen(charge), "60金币");
        charge(charge, R.id.v_zfb);
        waitForToast("支付取消");
        charge(charge, R.id.v_wxzf);
        weChatAnswers();
        Activity[] planScreens = {
                screenFor(VipBuyActivity.class, new Intent()),
                screenFor(VipBuyActivity.class, new Intent().putExtra("uid", 20002L)),
                screenFor(DHFanBuyActivity.class, new Intent().putExtra("uid", 20002L).putExtra("name", "小夜主播")),
                screenFor(BlackcardBuyActivity.class, new Intent().putExtra("uid", 20001L).putExtra("name", "测试用户")) };
        for (Activity buy : planScreens) {
            int payId = buy instanceof BlackcardBuyActivity ? R.id.btn_h_pay : R.id.btn_pay;
            waitFor("the plans of " + buy, () -> buy.findViewById(R.id.v_select_zfb).isSelected());
            ShadowToast.reset();
            tap(buy, payId);
            waitForToast("支付取消");
            buy.findViewById(buy instanceof BlackcardBuyActivity ? R.id.btn_h_w_x : R.id.v_select_wx).performClick();
            tap(buy, payId);
            weChatAnswers();
            assertFalse(buy.isFinishing());
        }
        assertEquals(before, purchaseState());
        synchronized (ApiServer.state()) {
            assertEquals(10, ApiServer.state().table("orders").size());
            for (JSONObject order : ApiServer.state().table("orders")) {
                assertFalse(order.toString(), order.optBoolean("paid"));
            }
        }

        // only the test's own call makes Alipay answer paid: then VIP for 20002 goes through
        PayTask.setResultStatus("9000");
        VipBuyActivity gift = screenFor(VipBuyActivity.class, new Intent().putExtra("uid", 20002L));
        waitFor("the plans", () -> gift.findViewById(R.id.v_select_zfb).isSelected());
        tap(gift, R.id.btn_pay);
        waitForToast("支付成功");
        waitFor("the buy screen closed", gift::isFinishing);
        assertEquals(2, user(20002).getJSONObject("member").optInt("mem_type"));
    }

    /** Taps the first item's buy button and the pay menu's method. */
    private static void charge(ChargeActivity charge, int method) throws Exception {
        int orders = serverLog().split("pay/order ").length;
        ((ViewGroup) charge.findViewById(R.id.v_list)).getChildAt(0).findViewById(R.id.btn_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(method).performClick();
        waitFor("the order", () -> serverLog().split("pay/order ").length > orders);
    }

    /** WeChat comes back to the app's WXPayEntryActivity: it answers unpaid, nothing is bought. */
    private static void weChatAnswers() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("WeChat opening the app's pay entry", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(WXPayEntryActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).setup().get();
        waitFor("WeChat's answer handled", entry::isFinishing);
    }

    private static <T extends Activity> T screenFor(Class<T> cls, Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Gold, member and black card of the buyers, the fans' medals and the anchors' fan payments. */
    private static String purchaseState() throws Exception {
        synchronized (ApiServer.state()) {
            JSONObject state = new JSONObject();
            for (long uid : new long[] { 20001, 20002 }) {
                JSONObject u = user(uid);
                state.put(uid + "", new JSONObject().put("gold", u.optInt("gold")).put("member", u.optJSONObject("member"))
                        .put("blackcard", u.optInt("blackcard_state")).put("end", u.optLong("blackcard_end_tms")));
            }
            state.put("dhfans", ApiServer.state().table("dhfans").toString())
                    .put("payments", ApiServer.state().table("fans_payments").size());
            return state.toString();
        }
    }

    private static int medalDays(long uid, long anchor) {
        synchronized (ApiServer.state()) {
            for (JSONObject f : ApiServer.state().findAll("dhfans", "uid", uid)) {
                if (f.optLong("tuid") == anchor) {
                    return f.optInt("day");
                }
            }
            return -1;
        }
    }
}

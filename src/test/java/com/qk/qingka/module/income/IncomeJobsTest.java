/*
 * Drives the Me screens for income and invite codes against the stub ApiServer, using the helpers
 * of MeScreensTest. User flags are set in the server state before the Me tab opens, and each
 * sub-screen is reached by a tap and followed from the intent it started. The withdrawal path
 * feeds later steps: the balance left, the record list and the income page all depend on the 300
 * withdrawn. The invite-code test likewise chains the accepted code, the refused change to the
 * taken code XIAOYE, and the share income.
 */
package com.qk.qingka.module.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.exchange.PointsShopActivity;
import com.qk.qingka.module.me.CodeActivity;
import com.qk.qingka.module.me.IncomeActivity;
import com.qk.qingka.module.me.IncomeApplyActivity;
import com.qk.qingka.module.me.IncomeBindZFBActivity;
import com.qk.qingka.module.me.IncomeBuyActivity;
import com.qk.qingka.module.me.IncomeRecordActivity;
import com.qk.qingka.module.me.MeScreensTest;
import com.qk.qingka.module.me.MyCodeActivity;
import com.qk.qingka.module.me.ShareIncomeActivity;
import com.qk.qingka.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ShowManager;

/** Income, withdrawal and the points shop; invite codes and share income. */
@RunWith(RobolectricTestRunner.class)
public class IncomeJobsTest extends MeScreensTest {

    @Test
    public void incomeWithdrawRecordsFanPaymentsAndPointsShop() throws Exception {
        synchronized (ApiServer.state()) {
            // auth_state 1 is set under the state lock before the Me tab opens, so the income page
            // loads for this user's state.
            user(20001).put("auth_state", 1);
        }
        MainActivity main = openMe();
        page(main).findViewById(R.id.v_income).performClick();
        ActivityController<IncomeActivity> income = followScreen(main, IncomeActivity.class);
        waitForTexts(screen(income.get()), "520.00", "320.00", "50.00", "15.00", "20.00");

        // withdrawing: first an Alipay account is bound
        tap(income.get(), R.id.btn_h_apply);
        IncomeApplyActivity apply = follow(income.get(), IncomeApplyActivity.class);
        assertShown(screen(apply), "当前可提取320.00元");
        tap(apply, R.id.tv_account);
        // The bind screen is built from the intent apply started. returnTo hands its result back,
        // and apply then shows the masked account.
        Intent request = started(apply, IncomeBindZFBActivity.class);
        IncomeBindZFBActivity bind = Robolectric.buildActivity(IncomeBindZFBActivity.class, request).setup().get();
        ((TextView) bind.findViewById(R.id.et_account)).setText("13800000001");
        ((TextView) bind.findViewById(R.id.et_name)).setText("测试");
        tap(bind, R.id.btn_submit);
        // After a successful submit the bind screen finishes itself, so the wait ends once the
        // account is bound.
        waitFor("the account bound", bind::isFinishing);
        returnTo(apply, request, bind);
        assertShown(screen(apply), "138****0001");

        // more than the balance is refused; 300 goes through
        ((TextView) apply.findViewById(R.id.et_money)).setText("500");
        // 500 is more than the 320.00 available, so it is refused with a toast. The log check uses
        // the path followed by a space, which shows no withdraw request was sent.
        tap(apply, R.id.btn_h_submit);
        waitForToast("金额已超出可提现余额");
        assertFalse(serverLog().contains("income/withdraw "));
        ((TextView) apply.findViewById(R.id.et_money)).setText("300");
        tap(apply, R.id.btn_h_submit);
        dialogWith("提现申请已提交");
        // After 300 is withdrawn, 320.00 - 300 leaves 20.00 available.
        waitForTexts(screen(apply), "当前可提取20.00元");

        // the records, the fans' payments and the points shop, from the income page
        backTo(income);
        waitForTexts(screen(income.get()), "20.00");
        tap(income.get(), R.id.v_record);
        IncomeRecordActivity records = follow(income.get(), IncomeRecordActivity.class);
        // The new 300 withdrawal shows as 审核中, above the records already there for 200 and 100.
        waitForTexts(screen(records), "审核中", "-300.00元", "交易号：W1003", "-200.00元", "-100.00元");
        tap(income.get(), R.id.btn_h_buy);
        IncomeBuyActivity payments = follow(income.get(), IncomeBuyActivity.class);
        waitForTexts(screen(payments), "ID:20004星座小姐", "+28.00元", "ID:20003晚安电台", "+10.00元");
        tap(income.get(), R.id.v_points);
        PointsShopActivity shop = follow(income.get(), PointsShopActivity.class);
        waitForTexts(screen(shop), "我的积分：800", "50金币  300积分", "200金币  1000积分");
        ListView products = (ListView) shop.findViewById(R.id.lv_list);
        assertEquals(2, products.getCount());
        // The first product exchanges 300 points for 50 gold. After confirming, the points drop
        // from 800 to 500, and the server's gold for the user must read 100.
        products.performItemClick(products.getChildAt(0), 0, 0);
        clickText(dialogWith("确认用300积分兑换50金币？"), "兑换");
        waitForTexts(screen(shop), "我的积分：500");
        assertEquals(100, user(20001).optInt("gold"));
    }

    @Test
    public void inviteCodesMyCodeAndShareIncome() throws Exception {
        synchronized (ApiServer.state()) {
            user(20001).put("my_code", true);
        }
        MainActivity main = openMe();

        // someone else's code: an unknown one is refused with the server's message
        CodeActivity code = openEntry(main, R.id.v_code, CodeActivity.class);
        ((TextView) code.findViewById(R.id.et_code)).setText("NOPE1");
        tap(code, R.id.btn_submit);
        waitForToast("邀请码不存在");
        // The (?s) flag lets the pattern span lines. It fails if a user/invite_code request is
        // followed anywhere later in the log by login/login, that is, if the refusal made the app
        // sign in again.
        assertFalse("a refusal is no expired session", serverLog().matches("(?s).*user/invite_code.*login/login.*"));
        ((TextView) code.findViewById(R.id.et_code)).setText("XIAOYE");
        tap(code, R.id.btn_submit);
        waitForToast("提交成功");
        // The accepted code credits gold to the user on the server, which must then read 70.
        assertEquals(70, user(20001).optInt("gold"));

        // my own code, its QR code, and changing it (a taken one is refused)
        MyCodeActivity mine = openEntry(main, R.id.v_my_code, MyCodeActivity.class);
        // The screen must show the user's current code, QK20001, with no invites and no gold yet,
        // and a QR image must have been set.
        waitForTexts(screen(mine), "邀请好友得金币", "QK20001", "已邀请0人", "获得0金币");
        assertNotNull(((ImageView) mine.findViewById(R.id.iv_qr)).getDrawable());
        ((TextView) mine.findViewById(R.id.et_code)).setText("XIAOYE");
        tap(mine, R.id.btn_save);
        // XIAOYE is already in use, as the code entered above shows, so the change is refused;
        // NIGHT01 is free and is saved.
        waitForToast("邀请码已被使用");
        ((TextView) mine.findViewById(R.id.et_code)).setText("NIGHT01");
        tap(mine, R.id.btn_save);
        waitForToast("设置成功");
        assertShown(screen(mine), "NIGHT01");

        // share income: totals, records and red packets; taking one adds it
        ShareIncomeActivity share = openEntry(main, R.id.v_share_income, ShareIncomeActivity.class);
        waitForTexts(screen(share), "累计收益：15元", "可提现：8元", "兑换比例：0.1", "分享课程收益",
                "1个红包未领取", "好友购买了《好好睡觉》", "领取");
        // The red-packet list holds two rows, while only one packet is still unclaimed.
        assertEquals(2, ((ListView) share.findViewById(R.id.lv_red_packet)).getCount());
        clickText(screen(share), "领取");
        // Claiming that packet raises the withdrawable amount from 8 to 11 and the unclaimed count
        // to 0. The app-wide ShowManager counter must then also read 0.
        waitForTexts(screen(share), "可提现：11元", "0个红包未领取", "领取红包");
        assertEquals(0, ShowManager.getInstance().redPacketNum);
    }
}

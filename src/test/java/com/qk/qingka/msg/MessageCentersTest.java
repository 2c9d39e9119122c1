package com.qk.qingka.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.blackcard.BlackcardCenterActivity;
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.module.live.room.LiveRoomActivity;
import com.qk.qingka.module.pay.VipBuyActivity;
import com.qk.qingka.module.profile.ProfileEditActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.qk.qingka.msg.blackcard.BlackcardMsgActivity;
import com.qk.qingka.msg.center.CenterMsgActivity;
import com.qk.qingka.msg.dhfan.DHFanMsgActivity;
import com.qk.qingka.msg.football.FootballMsgActivity;
import com.qk.qingka.msg.hi.HiMsgActivity;
import com.qk.qingka.msg.radio.RadioMsgActivity;
import com.qk.qingka.msg.wallet.WalletMsgActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.PushServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChatDatabase;

/**
 * The seven system accounts' message centers (msg.*), opened from the Records tab as RecordFragment opens
 * them, with what the operators push for each (PushServer.systemMessage, the system_msgs seed).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentersTest extends MainScreenTest {

    @Test
    public void eachCenterListsItsPushAndItsRowGoesWhereItsAdapterSends() throws Exception {
        MainActivity main = launch(new Intent());
        // the main screen refreshed the system accounts' names and heads from the server
        waitFor("the system accounts' sync", () -> logged("user/profile_list")
                && ChatDatabase.getSystemAccount(10005).iconUrl.endsWith("file/sys_head.png"));
        tapTab(main, 3);
        final ListView records = (ListView) main.findViewById(R.id.lv_record);
        for (long id = 1; id <= 7; id++) {
            final long msg = id;
            waitFor("the app's push link", 25000, () -> PushServer.systemMessage(msg));
            // the tab has taken the new row in (below the team's welcome) before the next comes
            waitFor("row " + id, () -> records.getCount() == 1 + msg);
        }

        // a greeting: the sender's chat
        Activity hi = open(main, records, "Hi", HiMsgActivity.class);
        ListView his = (ListView) hi.findViewById(R.id.lv_msg);
        View row = row(his, "你好，交个朋友吧");
        assertTrue(shownTexts(row), shownTexts(row).contains("星座小姐"));
        his.performItemClick(row, his.getPositionForView(row), 0);
        Intent chat = shadowOf(hi).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(20004L, chat.getLongExtra("uid", 0));
        // with the list open, another user's greeting comes in as a new row
        PushServer.push(20001L, 3301, new JSONObject().put("msg_id", PushServer.nextMsgId()).put("src_uid", 20006L)
                .put("des_uid", 20001L).put("type", 1).put("content", "晚上好").put("hi", true).put("src_name", "路人甲"));
        row(his, "晚上好");

        // the wallet's link in the text: the profile editor
        Activity wallet = open(main, records, "我的钱袋", WalletMsgActivity.class);
        TextView text = (TextView) row(wallet.findViewById(R.id.lv_msg), "你收到50金币，完善资料再领10金币")
                .findViewById(R.id.tv_content);
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        assertStarted(wallet, ProfileEditActivity.class);

        // a radio notice only shows
        Activity radio = open(main, records, "我的电台", RadioMsgActivity.class);
        row(radio.findViewById(R.id.lv_msg), "你订阅的晚安电台更新了新节目");

        // the center's type 2: buying a membership
        Activity center = open(main, records, "消息中心", CenterMsgActivity.class);
        tap(row(center.findViewById(R.id.lv_msg), "会员限时八折").findViewById(R.id.v_content));
        assertStarted(center, VipBuyActivity.class);

        // the dh fans' type 2: the radio of type_value
        Activity dhfan = open(main, records, "铁杆粉丝", DHFanMsgActivity.class);
        tap(row(dhfan.findViewById(R.id.lv_msg), "你加入了晚安电台的铁杆粉丝团").findViewById(R.id.v_content));
        assertEquals(20003L, assertStarted(dhfan, RadioInfoActivity.class).getLongExtra("uid", 0));

        // the black card's tail: the black card center
        Activity blackcard = open(main, records, "黑卡先生", BlackcardMsgActivity.class);
        tap(row(blackcard.findViewById(R.id.lv_msg), "黑卡会员专属礼包已到账").findViewById(R.id.v_content));
        assertStarted(blackcard, BlackcardCenterActivity.class);

        // the football notice's live: its room, once the server lets the user in
        final Activity football = open(main, records, "足球宝贝", FootballMsgActivity.class);
        tap(row(football.findViewById(R.id.lv_msg), "足球之夜直播开始了").findViewById(R.id.v_content));
        final Intent[] room = new Intent[1];
        waitFor("the live room", () -> (room[0] = shadowOf(football).getNextStartedActivity()) != null);
        assertEquals(LiveRoomActivity.class.getName(), room[0].getComponent().getClassName());
    }

    private static boolean logged(String path) {
        synchronized (ApiServer.state()) {
            for (String request : ApiServer.requestLog) {
                if (request.startsWith(path + " ")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the Records row of the account; the screen it starts, shown. */
    private static Activity open(MainActivity main, ListView records, String account,
                                 Class<? extends Activity> screen) throws InterruptedException {
        View row = row(records, account);
        records.performItemClick(row, records.getPositionForView(row), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(50);
        return activity;
    }

    /** The shown row of the list that holds the text, scrolled to (its load waited for). */
    private static View row(View view, String text) throws InterruptedException {
        ListView list = (ListView) view;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                idle(20);
                for (int c = 0; c < list.getChildCount(); c++) {
                    if (shownTexts(list.getChildAt(c)).contains("\n" + text)) {
                        return list.getChildAt(c);
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(text + " not in " + shownTexts(list));
    }

    private static Intent assertStarted(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(from).getNextStartedActivity());
        return next;
    }
}

package com.qk.qingka.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.main.PushPeer;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.setting.SettingActivity;
import com.qk.qingka.module.setting.SettingBlackActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.PushServer;
import com.qk.qingka.stub.StubState;
import com.qk.qingka.view.xlist.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatMessage;

/**
 * Chatting with a user (ChatActivity over LiveMessageHandler, MsgDao and the push link) and the chat's
 * settings page (ChatMoreActivity), against the stand-ins. The other user, 小夜主播 (20002), is on the
 * push stand-in as a second connection (Peer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest extends MainScreenTest {

    private static final long PEER = 20002;
    private static final String PEER_NAME = "小夜主播";

    private Peer peer;

    @After
    public void closePeer() throws Exception {
        if (peer != null) {
            peer.socket.close();
        }
    }

    @Test
    public void chatWithAUser() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        tapTab(main.get(), 3);
        peer = connectPeer();
        // 25 messages while the chat is closed: a conversation in Records with 25 unread
        for (int i = 1; i <= 25; i++) {
            peer.chat("第" + i + "条");
        }
        View records = main.get().findViewById(R.id.framelayout);
        waitForTexts(records, PEER_NAME, "第25条", "25");

        // a Records conversation opens the chat: the newest page, then the older one at the top
        ListView recordList = (ListView) records.findViewById(R.id.lv_record);
        int row = rowOf(recordList, PEER_NAME);
        recordList.performItemClick(recordList.getChildAt(row), recordList.getFirstVisiblePosition() + row, 0);
        main.pause();
        ActivityController<ChatActivity> chatScreen = open(main.get());
        ChatActivity chat = chatScreen.get();
        final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        waitFor("the newest page", () -> list.getCount() == 20);
        waitForTexts(list, "第25条");
        list.setSelection(0);
        waitFor("the older page", () -> list.getCount() == 25);
        list.setSelection(0);
        waitForTexts(list, "第1条");

        // two texts and a picture: each gets its receipt, and the other user gets each one
        say(chat, "你好");
        say(chat, "晚上有空吗");
        tap(chat.findViewById(R.id.btn_picture));
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("url", picture()));
        waitFor("three receipts", () -> list.getCount() == 28 && state(list, 25) == 1 && state(list, 26) == 1
                && state(list, 27) == 1);
        for (String text : new String[] {"你好", "晚上有空吗"}) {
            peer.await(text, f -> f.optInt("msg_code") == 3301 && text.equals(f.optJSONObject("data").optString("content")));
        }
        JSONObject pic = peer.await("the picture", f -> f.optInt("msg_code") == 3301 && f.optJSONObject("data").optInt("type") == 2);
        assertTrue(pic.toString(), pic.getJSONObject("data").getString("content")
                .matches(java.util.regex.Pattern.quote(ApiServer.getBaseUrl()) + "file/\\d+_64_48_chat\\.jpg"));
        assertTrue(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.v_pic).isShown());
        // the picture, tapped, opens its original
        tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.v_msg));
        idle(50);
        SimpleDraweeView full = (SimpleDraweeView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        Matcher original = Pattern.compile(Pattern.quote(ApiServer.getBaseUrl()) + "file/[^,}\\s]*")
                .matcher(String.valueOf(full.getController()));
        assertTrue(String.valueOf(full.getController()), original.find());
        assertEquals(200, ((HttpURLConnection) new URL(original.group()).openConnection()).getResponseCode());
        ShadowDialog.getLatestDialog().dismiss();

        // the other user answers while the chat is open
        peer.chat("有空");
        waitForTexts(list, "有空");

        // back in Records: the conversation, read
        chatScreen.pause().stop().destroy();
        main.resume();
        waitForTexts(records, "有空");
        View conversation = recordList.getChildAt(rowOf(recordList, PEER_NAME));
        assertFalse(conversation.findViewById(R.id.tv_count).isShown());

        // a profile and the official account in Settings open the chat too
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("uid", PEER)).setup().get();
        waitForTexts(profile.getWindow().getDecorView(), PEER_NAME);
        tap(profile.findViewById(R.id.btn_h_chat));
        waitForTexts(open(profile).get().findViewById(R.id.lv_chat), "有空");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.btn_h_q_k));
        ChatActivity team = open(setting).get();
        waitForTexts(team.findViewById(R.id.lv_chat), "欢迎");
        assertFalse(team.findViewById(R.id.tv_top_right).isShown());
    }

    @Test
    public void chatSettings() throws Exception {
        launch(new Intent());
        peer = connectPeer();
        peer.chat("在吗");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", PEER)
                .putExtra("name", PEER_NAME)).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        waitForTexts(list, "在吗");
        tap(chat.findViewById(R.id.tv_top_right));
        ChatMoreActivity more = Robolectric.buildActivity(ChatMoreActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        View page = more.getWindow().getDecorView();

        // the live-start switch: on, then off on the server
        final View liveSwitch = more.findViewById(R.id.v_live_msg_switch);
        waitFor("the live-start switch", () -> liveSwitch.isShown());
        assertFalse(liveSwitch.isSelected());
        liveSwitch.performClick();
        waitFor("the switch turned off", () -> liveSwitch.isSelected() && liveSwitch.isEnabled());
        assertEquals(false, ApiServer.state().find("live_msg_switches", "tuid", PEER).getBoolean("value"));

        // report with the conversation as evidence
        clickText(page, "举报");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "垃圾广告");
        awaitToast("举报成功，我们会尽快处理");
        JSONObject report = ApiServer.state().find("chat_reports", "tuid", PEER);
        assertEquals(2, report.getInt("type"));
        assertTrue(report.toString(), report.getJSONArray("msgs").toString().contains("在吗"));

        // clear the history: the open chat empties
        clickText(page, "清空聊天记录");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        awaitToast("已清空聊天记录");
        waitFor("the chat emptied", () -> list.getCount() == 0);

        // block: on the blacklist, and the blocked user's messages stop
        clickText(page, "拉黑");
        awaitToast("已添加至黑名单");
        JSONObject refused = peer.send("还在吗");
        assertEquals(-30104, refused.getInt("rc"));
        SettingBlackActivity blacklist = Robolectric.buildActivity(SettingBlackActivity.class).setup().get();
        ((XListView) blacklist.findViewById(R.id.xlistview)).startRefresh();
        waitForTexts(blacklist.findViewById(R.id.xlistview), PEER_NAME);
        assertEquals(0, list.getCount());
    }

    /** Rules of sending and reporting. */
    @Test
    public void sendingAndReportingRules() throws Exception {
        launch(new Intent());
        peer = connectPeer();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", PEER)
                .putExtra("name", PEER_NAME)).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.lv_chat);

        // an empty text is refused and nothing is sent
        say(chat, "   ");
        awaitToast("请输入内容");
        assertEquals(0, list.getCount());

        // a report needs a message from the other user
        tap(chat.findViewById(R.id.tv_top_right));
        ChatMoreActivity more = Robolectric.buildActivity(ChatMoreActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        clickText(more.getWindow().getDecorView(), "举报");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "垃圾广告");
        awaitToast("举报是要讲证据(聊天记录)滴!");
        assertTrue(ApiServer.state().table("chat_reports").isEmpty());

        // a refused receipt marks the message failed: the other user has blocked this one
        StubState state = ApiServer.state();
        JSONObject block = new JSONObject().put("uid", PEER).put("tuid", 20001).put("tms", 1L);
        synchronized (state) {
            state.table("blacks").add(block);
        }
        say(chat, "你好");
        awaitToast("对方把你拉黑了");
        waitFor("the failed mark", () -> state(list, 0) == -1 && list.getChildAt(0).findViewById(R.id.iv_state_failed).isShown());
        assertFalse(peer.has(f -> f.optInt("msg_code") == 3301));
        synchronized (PushServer.received) {
            assertEquals(1, PushServer.received.stream().filter(t -> t.contains("\"msg_code\":1301")).count());
        }
        // once the block is lifted, a tap on the mark sends the message again
        View mark = list.getChildAt(0).findViewById(R.id.iv_state_failed);
        assertTrue(mark.getWidth() > 0 && mark.getHeight() > 0);
        synchronized (state) {
            state.table("blacks").remove(block);
        }
        tap(mark);
        peer.await("the message sent again", f -> f.optInt("msg_code") == 3301);
    }

    /** The chat screen the last tap started, as the app started it. */
    private static ActivityController<ChatActivity> open(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the chat to open", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, next[0]).setup();
    }

    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        tap(chat.findViewById(R.id.btn_send));
    }

    private static int state(ListView list, int i) {
        return i < list.getCount() ? ((ChatMessage) list.getItemAtPosition(i)).state : -9;
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + shownTexts(list));
    }

    private static void awaitToast(String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A 64 x 48 picture in the phone's storage, as the album hands its path back. */
    private static String picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Signs the other user in on the push stand-in once the app's own link is up. */
    private static Peer connectPeer() throws Exception {
        return new Peer(PEER);
    }

    /** The other user's push link (PushPeer) that chats with the test user. */
    private static class Peer extends PushPeer {

        Peer(long uid) throws Exception {
            super(uid);
        }

        /** Sends a text to the test user; returns its receipt (2301). */
        JSONObject send(String content) throws Exception {
            final long id = cmId++;
            write(1301, new JSONObject().put("cm_id", id).put("des_uid", 20001).put("type", 1).put("content", content));
            return await("the receipt", f -> f.optInt("msg_code") == 2301 && f.optJSONObject("data").optLong("cm_id") == id);
        }

        /** Sends a text the test user gets; the next one gets a later time. */
        void chat(String content) throws Exception {
            JSONObject receipt = send(content);
            assertEquals(1, receipt.getInt("rc"));
            long tms = receipt.getJSONObject("data").getLong("tms");
            while (System.currentTimeMillis() <= tms) {
                Thread.yield();
            }
        }
    }
}

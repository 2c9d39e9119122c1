package com.qk.qingka.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.login.LoginActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.PushServer;
import com.qk.qingka.stub.StubState;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiClient;
import unnamed.TcpClientHandler;

/** Rules of the push link: how it reads frames, repeated message ids, a refused sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends MainScreenTest {

    /** The app resends an unanswered auth every 10 s. */
    private static final long SIGN_IN_MS = 25000;

    /**
     * Two frames in one read, a frame split over two reads, and a repeated msg_id: each frame is
     * acked (4901), the repeat too, but only shown once.
     */
    @Test
    public void framesAcrossReadsAndARepeatShowOnce() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 3);
        waitFor("the link's sign-in", SIGN_IN_MS, () -> TcpClientHandler.authenticated.get());
        long id1 = PushServer.nextMsgId(), id2 = PushServer.nextMsgId(), id3 = PushServer.nextMsgId();
        byte[] a = chat(id1, 20002, "在吗"), b = chat(id2, 20003, "晚上好"), c = chat(id3, 20002, "睡了吗");
        int cut = c.length / 2;
        assertTrue(PushServer.pushPieces(20001, join(a, b), Arrays.copyOfRange(c, 0, cut),
                join(Arrays.copyOfRange(c, cut, c.length), a)));
        waitFor("the acks", () -> acks().equals(Arrays.asList(id1, id2, id3, id1)));
        View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "小夜主播", "睡了吗", "晚安电台", "晚上好");
        ListView list = (ListView) page.findViewById(R.id.lv_record);
        assertEquals("2", unread(list, "小夜主播"));
        assertEquals("1", unread(list, "晚安电台"));
    }

    /**
     * The server no longer knows the session (-1 to 1101): the app logs in again by itself and signs
     * the link in with the new session; when that login is refused too, it ends at the login screen.
     */
    @Test
    public void refusedSignInLogsInAgainOrEndsAtLogin() throws Exception {
        launch(new Intent());
        waitFor("the link's sign-in", SIGN_IN_MS, () -> TcpClientHandler.authenticated.get());
        String first = ApiClient.getSession();
        StubState state = ApiServer.state();
        synchronized (state) {
            state.sessions.clear();
        }
        PushServer.dropUser(20001);
        waitFor("a sign-in with a new session", SIGN_IN_MS, () -> TcpClientHandler.authenticated.get()
                && !first.equals(ApiClient.getSession()) && authSids().equals(
                        Arrays.asList(first, first, ApiClient.getSession())));

        // the password was changed elsewhere: the app's own login is refused as well
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        synchronized (state) {
            state.user(20001).put("pwd", "654321");
            state.sessions.clear();
        }
        PushServer.dropUser(20001);
        Intent[] started = new Intent[1];
        waitFor("the login screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, started[0]).setup();
        String prompt = shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(prompt, prompt.contains("登录过期，请重新登录"));
        // it was the link's sign-in with the lost session that was refused
        assertEquals(4, authSids().size());
    }

    /** A chat frame from a seeded user to the test account, as the push server writes it (3301). */
    private static byte[] chat(long msgId, long fromUid, String content) throws Exception {
        JSONObject sender = ApiServer.state().user(fromUid);
        return PushServer.frame(3301, 1, new JSONObject().put("msg_id", msgId).put("src_uid", fromUid)
                .put("des_uid", 20001L).put("type", 1).put("content", content)
                .put("tms", System.currentTimeMillis()).put("hi", false).put("user_type", 0)
                .put("src_name", sender.optString("name")).put("src_head", sender.optString("head"))
                .put("src_gender", sender.optInt("gender")));
    }

    private static byte[] join(byte[] first, byte[] second) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(first, 0, first.length);
        bytes.write(second, 0, second.length);
        return bytes.toByteArray();
    }

    /** The unread count shown on the Records row of name. */
    private static String unread(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_count)).getText().toString();
            }
        }
        throw new AssertionError(name + " not in " + shownTexts(list));
    }

    /** The msg_ids of the acks (4901) that reached the push server, in order. */
    private static List<Long> acks() throws Exception {
        List<Long> ids = new ArrayList<>();
        for (JSONObject frame : frames()) {
            if (frame.optInt("msg_code") == 4901) {
                ids.add(frame.getLong("msg_id"));
            }
        }
        return ids;
    }

    private static List<String> authSids() throws Exception {
        List<String> sids = new ArrayList<>();
        for (JSONObject frame : frames()) {
            if (frame.optInt("msg_code") == 1101) {
                sids.add(frame.getJSONObject("data").getString("sid"));
            }
        }
        return sids;
    }

    private static List<JSONObject> frames() throws Exception {
        List<JSONObject> frames = new ArrayList<>();
        synchronized (PushServer.received) {
            for (String text : PushServer.received) {
                frames.add(new JSONObject(text));
            }
        }
        return frames;
    }
}

/*
 * Runs calls end to end against the test API server and ILVCallManager. It covers outgoing calls
 * from a profile, incoming calls answered or rejected, and the hotline list with paging, a
 * reminder and a call. It also covers refusals for busy, offline and short-of-gold cases.
 * started() catches screens the app opens from the application's started-activity queue and builds
 * them so they run their lifecycle. Server effects are checked in the state's tables and in
 * ApiServer.requestLog, both read under the state's lock. Finished calls are checked again as
 * record lines in the chat with the other user.
 */
package com.qk.qingka.module.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.stub.ApiServer;
import com.tencent.callsdk.ILVCallManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;
import unnamed.AppNavigator;
import unnamed.CallManager;

/**
 * One-to-one calls (CallManager, module.call.CallActivity on the call SDK stand-in) and the hotline
 * (HotlineActivity), against the stand-ins. Seeded hotline anchors: 20002 free, 20003 busy, 20004 offline;
 * 20007 has 3 gold.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends MainScreenTest {

    @Test
    public void callAUserFromTheProfileMuteSpeakerHangUpAndRate() throws Exception {
        // Clicking the profile's call entry is expected to start CallActivity, caught by started
        // below.
        ProfileActivity profile = openProfile(20002);
        profile.findViewById(R.id.v_call).performClick();
        ActivityController<CallActivity> screen = started(CallActivity.class);
        // The start time feeds callTime, which turns elapsed seconds into the record text the chat
        // should later show; for example, 5 seconds gives 通话时长 00:05.
        long connected = SystemClock.elapsedRealtime();
        CallActivity call = screen.get();
        waitForTexts(screen(call), "小夜主播", "通话中");
        // The call is expected to report its state to the server and to have opened a session
        // there.
        waitForRequest("call/state");
        // The trailing space matches the call/session path exactly, in the same form
        // waitForRequest uses.
        assertTrue(serverLog().contains("call/session "));

        tap(call.findViewById(R.id.btn_mute));
        tap(call.findViewById(R.id.btn_speaker));
        // After the taps, the mute and speaker buttons show their undo labels.
        assertShown(call, "取消静音");
        assertShown(call, "听筒");
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Lets about five seconds of call time pass so the record carries a non-zero duration.
        idle(5000);
        String record = callTime(connected);
        tap(call.findViewById(R.id.btn_hangup));
        waitForTexts(screen(call), "通话结束", "提交评价");
        ((RatingBar) call.findViewById(R.id.ratingbar_score)).setRating(4);
        // Submits the rating of 4 set just above; the server row below must store score 4.0.
        tap(call.findViewById(R.id.btn_evaluate));
        waitFor("rated", () -> call.isFinishing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The screen is driven through the rest of its lifecycle before the server state is read.
        screen.pause().stop().destroy();
        // The calls row aimed at 20002 must name the signed-in user 20001 as caller.
        synchronized (ApiServer.state()) {
            JSONObject row = ApiServer.state().find("calls", "tuid", 20002);
            assertEquals(20001, row.getLong("uid"));
            assertEquals(4.0, row.getDouble("score"), 0.01);
        }

        // the call's record in the chat with that user
        waitForTexts(chatWith(20002), record);
    }

    @Test
    public void incomingCallsReachTheCallScreenOneAnsweredOneRejected() throws Exception {
        launch(new Intent());
        // incomingCallFrom makes the SDK receive a call carrying 20002's profile and waits for the
        // call screen.
        ActivityController<CallActivity> first = incomingCallFrom(20002);
        waitForTexts(screen(first.get()), "小夜主播", "来电", "接听", "拒绝");
        // Timed from the answer tap, so the record reflects the time after answering.
        long connected = SystemClock.elapsedRealtime();
        tap(first.get().findViewById(R.id.btn_answer));
        assertShown(first.get(), "通话中");
        idle(3000);
        String record = callTime(connected);
        tap(first.get().findViewById(R.id.btn_hangup));
        // Checked at once after the tap, without waiting.
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        ActivityController<CallActivity> second = incomingCallFrom(20002);
        waitForTexts(screen(second.get()), "来电");
        tap(second.get().findViewById(R.id.btn_reject));
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();

        // The chat shows the answered call's duration, and 未接来电 for the rejected one.
        waitForTexts(chatWith(20002), record, "未接来电");
    }

    @Test
    public void hotlineListsTheAnchorsLoadsMoreRemindsAndCallsAFreeOne() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 0);
        View discover = main.findViewById(R.id.framelayout);
        waitForTexts(discover, "热线");
        discover.findViewById(R.id.v_menu_hotline).performClick();
        HotlineActivity hotline = started(HotlineActivity.class).get();
        ListView list = (ListView) hotline.findViewById(R.id.xlistview);
        waitForTexts(list, "小夜主播", "空闲", "10金币/分钟 | 接听时间：全天", "晚安电台", "忙碌", "空闲提醒");

        // the next page: the offline anchor, unrated
        waitFor("the footer", () -> {
            // Each poll scrolls near the end until the load-more footer is laid out; getCount() -
            // 2 targets a row just above the last position.
            list.setSelection(list.getCount() - 2);
            return findText(list, "查看更多") != null;
        });
        clickText(list, "查看更多");
        // The second page brings the offline anchor, with no rating yet.
        waitForTexts(list, "星座小姐", "休息中", "上线提醒", "暂无评分", "8金币/分钟 | 接听时间：09:00-12:00");

        // remind: the busy anchor
        clickText(list, "空闲提醒");
        // The toast appears once the server has answered the reminder request.
        waitFor("the reminder", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForTexts(list, "已设置");
        synchronized (ApiServer.state()) {
            // The reminder row of user 20001 must target 20003, the busy anchor.
            assertEquals(20003, ApiServer.state().find("reminds", "uid", 20001).getLong("tuid"));
        }

        // call the free one
        clickText(list, "通话");
        // The first 通话 button found is clicked; the test expects it to belong to the free anchor
        // 20002.
        ActivityController<CallActivity> call = started(CallActivity.class);
        waitForTexts(screen(call.get()), "小夜主播", "通话中");
        tap(call.get().findViewById(R.id.btn_hangup));
        call.pause().stop().destroy();
    }

    @Test
    public void callStatesBusyRefusedAndTooLittleGold() throws Exception {
        // busy
        openProfile(20003).findViewById(R.id.v_call).performClick();
        // Each refusal reaches the user only as a toast.
        waitFor("busy", () -> "对方正忙".equals(ShadowToast.getTextOfLatestToast()));
        // offline: not answering now
        openProfile(20004).findViewById(R.id.v_call).performClick();
        // 20004 is offline, and the toast says it does not answer at this time.
        waitFor("refused", () -> "对方设置当前时段不接听".equals(ShadowToast.getTextOfLatestToast()));

        // free, but 20007 has 3 gold for a 10 gold/min call: the charge prompt, no call
        assertEquals(1, AccountManager.getInstance().login(0, "13800000007", "123456", null));
        openProfile(20002).findViewById(R.id.v_call).performClick();
        waitFor("the charge prompt", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && findText(d.getWindow().getDecorView(), "亲，金币不足，怎么聊呢？\n对方设置通话10金币/分钟") != null;
        });
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "获取金币") != null);
        // Neither the SDK nor the server saw a call, so the prompt stopped it before any session.
        assertFalse(CallManager.getInstance().isInCall());
        assertFalse(serverLog().contains("call/session "));
    }

    /** The record of a call connected at that time (SystemClock) and ended now. */
    private static String callTime(long connected) {
        // Integer division keeps whole seconds. For example, 65432 ms gives 65 s, formatted 01:05.
        long seconds = (SystemClock.elapsedRealtime() - connected) / 1000;
        return String.format("通话时长 %02d:%02d", seconds / 60, seconds % 60);
    }

    /** A user's profile opened from the main screen the way avatars and lists do (AppNavigator.openProfile). */
    private ProfileActivity openProfile(long uid) throws Exception {
        MainActivity main = launch(new Intent());
        // Opens the profile through the app's own navigator, then catches the ProfileActivity it
        // starts.
        AppNavigator.openProfile(main, uid);
        ProfileActivity profile = started(ProfileActivity.class).get();
        // The call entry shows only after the profile has loaded, so callers click it only once it
        // is shown.
        waitFor("the call entry", () -> profile.findViewById(R.id.v_call).isShown());
        return profile;
    }

    /** The caller's device calls the test user: what its ILVCallOption carries (its profile as call/start gives it). */
    private static ActivityController<CallActivity> incomingCallFrom(long uid) throws Exception {
        // The caller's profile is built from the seeded user row, read under the state's lock.
        JSONObject profile;
        synchronized (ApiServer.state()) {
            JSONObject user = ApiServer.state().user(uid);
            profile = new JSONObject().put("id", String.valueOf(uid)).put("uid", uid).put("name", user.optString("name"))
                    .put("gender", user.optInt("gender")).put("head", user.optString("head"));
        }
        // The profile JSON goes in as the call's custom data; the app is expected to start
        // CallActivity in response.
        ILVCallManager.getInstance().receiveCall(1, "0", profile.toString());
        return started(CallActivity.class);
    }

    /** The chat with a user, opened as the record tab opens it. */
    private static View chatWith(long uid) {
        // A new ChatActivity for that uid each time, so it reads the stored conversation as it is
        // now.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", uid)).setup().get();
        return chat.findViewById(R.id.lv_chat);
    }

    /** The next screen of class cls that the app starts (others started on the way are passed over). */
    private static <T extends Activity> ActivityController<T> started(Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        // Intents for other classes are removed from the queue and dropped while waiting, so any
        // test needing one must catch it earlier.
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        // setup runs create, start and resume on the built activity.
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void assertShown(Activity activity, String text) {
        assertTrue(text + " not among:" + shownTexts(screen(activity)), findText(screen(activity), text) != null);
    }

    private static String serverLog() {
        // The log is read under the same lock as every other read of server data here.
        synchronized (ApiServer.state()) {
            return ApiServer.requestLog.toString();
        }
    }

    private static void waitForRequest(final String path) throws Exception {
        // The space after the path keeps a longer path that shares the prefix from matching.
        waitFor("a request to " + path, () -> serverLog().contains(path + " "));
    }
}

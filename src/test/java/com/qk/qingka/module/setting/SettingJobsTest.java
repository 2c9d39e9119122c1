/*
 * Exercises the settings screen and the screens it opens under Robolectric, checking both what is
 * shown and the state ApiServer keeps. openSettings reaches SettingActivity from tab index 4 of
 * MainActivity. started then builds each later screen from the intent a click launched. Server
 * state is read inside synchronized blocks on ApiServer.state(). Toasts, dialogs and switch icons
 * are read through Robolectric shadows. Local switches are checked in MessageSettings and
 * UserSettings, and server-side effects in the user, blacks and feedbacks records.
 */
package com.qk.qingka.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.MyApplication;
import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.module.login.LoginActivity;
import com.qk.qingka.module.me.AuthLiveActivity;
import com.qk.qingka.module.me.AuthWaitActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.view.xlist.XListView;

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
import unnamed.DeviceInfo;
import unnamed.MessageSettings;
import unnamed.ServerApi;
import unnamed.UserSettings;

/** The settings screen (SettingActivity) and the pages it opens, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends MainScreenTest {

    /** The screen a click started (other screens started on the way are passed over), built. */
    private static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
        // Each poll removes an intent from the activity's queue. An intent for another class is
        // consumed and dropped, and next[0] keeps the first match. So a screen passed over here
        // cannot be fetched later from the same activity.
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Settings, opened from the Me tab. */
    private SettingActivity openSettings() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 4);
        main.findViewById(R.id.v_setting).performClick();
        return started(main, SettingActivity.class);
    }

    /**
     * Reads the resource id the background was inflated from, so a switch's state is checked as
     * ic_setting_on or ic_setting_off.
     */
    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The most recently shown dialog, whichever activity showed it.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Only the latest toast is compared, so if another toast replaces the expected one before a
     * poll, the wait times out.
     */
    private static void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void localTogglesAreKept() throws Exception {
        SettingActivity settings = openSettings();
        // Ring starts on. One click each turns ring and network download off and writes them to
        // MessageSettings.
        assertEquals(R.drawable.ic_setting_on, icon(settings.findViewById(R.id.v_ring)));
        settings.findViewById(R.id.v_ring).performClick();
        settings.findViewById(R.id.v_network_download).performClick();
        assertEquals(R.drawable.ic_setting_off, icon(settings.findViewById(R.id.v_ring)));
        assertFalse(MessageSettings.isMsgRingSwitch());
        assertFalse(MessageSettings.isNetworkDownloadSwitch());

        // A new SettingActivity, built without an intent, must read the switches back from
        // storage. Vibration also reads off here, though this test never clicked it.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.drawable.ic_setting_off, icon(again.findViewById(R.id.v_ring)));
        assertEquals(R.drawable.ic_setting_off, icon(again.findViewById(R.id.v_network_download)));
        assertEquals(R.drawable.ic_setting_off, icon(again.findViewById(R.id.v_vibration)));
    }

    @Test
    public void pushSwitchGoesToTheServer() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_push).performClick();
        SettingPushActivity push = started(settings, SettingPushActivity.class);
        // the circle switch came off at login (push_new_p false)
        View circle = push.findViewById(R.id.v_circle_push);
        assertEquals(R.drawable.ic_setting_off, icon(circle));
        // The icon flips and UserSettings.getUserConfig(3, 0) reads 1 only once the server has
        // answered with the success toast.
        circle.performClick();
        waitForToast("设置成功");
        assertEquals(R.drawable.ic_setting_on, icon(circle));
        assertEquals(1, UserSettings.getUserConfig(3, 0));
        synchronized (ApiServer.state()) {
            assertTrue(ApiServer.state().user(20001).getJSONObject("user_config").getBoolean("push_new_p"));
        }
    }

    @Test
    public void clearsTheChats() throws Exception {
        // The controller is kept so that MainActivity can be paused while Settings is in front and
        // resumed afterwards, as the system would do.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        tapTab(main, 3);
        // A message from user 20002 must appear on the chat tab before the clear, or the final
        // absence check would prove nothing.
        sendChat(20002, "在吗");
        waitForTexts(main.findViewById(R.id.framelayout), "在吗");
        // to the settings and back
        tapTab(main, 4);
        main.findViewById(R.id.v_setting).performClick();
        SettingActivity settings = started(main, SettingActivity.class);
        controller.pause();
        settings.findViewById(R.id.btn_h_clean).performClick();
        // The clear runs only after it is confirmed in the dialog.
        clickText(dialog(), "确定");
        waitForToast("已清空聊天记录");
        settings.finish();
        // Resuming lets the main screen reload, and the wait checks that the chat tab no longer
        // lists the message.
        controller.resume();
        tapTab(main, 3);
        waitFor("the record gone", () -> !shownTexts(main.findViewById(R.id.framelayout)).contains("在吗"));
    }

    @Test
    public void aboutAndFeedbackPages() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_h_about).performClick();
        SettingAboutActivity about = started(settings, SettingAboutActivity.class);
        assertEquals("V" + DeviceInfo.versionName, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_h_agreement).performClick();
        // The agreement link starts a web screen; only its intent's url and title extras are
        // checked, and it is not built.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(ServerApi.buildDocUrl("wap/agreement/user.htm"), web.getStringExtra("url"));
        assertEquals("用户协议", web.getStringExtra("title"));

        // the feedback page (the anchor application's reason, user/feedback)
        AuthLiveActivity feedback = Robolectric.buildActivity(AuthLiveActivity.class).setup().get();
        feedback.findViewById(R.id.btn_h_submit).performClick();
        waitForToast("请填写申请理由");
        ((TextView) feedback.findViewById(R.id.et_content)).setText("想做情感主播");
        feedback.findViewById(R.id.btn_h_submit).performClick();
        started(feedback, AuthWaitActivity.class);
        synchronized (ApiServer.state()) {
            assertEquals("想做情感主播", ApiServer.state().find("feedbacks", "uid", 20001).getString("content"));
        }
    }

    @Test
    public void opensTheOfficialChat() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_h_q_k).performClick();
        Intent chat = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The official chat is user 10000. Building ChatActivity from this intent checks that it
        // starts with it.
        assertEquals(10000L, chat.getLongExtra("uid", 0));
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
    }

    @Test
    public void logsOut() throws Exception {
        // screens of earlier tests are gone; the process-wide list would still name them
        MyApplication.activityStack.clear();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_h_exit).performClick();
        // Logging out must end the server-side session: no session may still map to uid 20001.
        waitFor("the session closed", () -> {
            synchronized (ApiServer.state()) {
                return !ApiServer.state().sessions.containsValue(20001L);
            }
        });
        final boolean[] login = new boolean[1];
        waitFor("the login screen", () -> {
            Intent i = shadowOf(settings).getNextStartedActivity();
            // The flag is ORed in, so a login intent seen on an earlier poll is not forgotten when
            // later polls return other intents or null.
            login[0] |= i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
            return login[0];
        });
    }

    @Test
    public void bindingAMobileStopsAtTheBlankPhonePattern() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_h_bind_mobile).performClick();
        SettingBindMobile bound = started(settings, SettingBindMobile.class);
        // The bound number shown is the logged-in user's mobile.
        assertEquals("绑定手机号：13800000001", ((TextView) bound.findViewById(R.id.tv_bindmobile)).getText().toString());
        bound.findViewById(R.id.btn_h_change_mobile).performClick();
        SettingBindMobileChange change = started(bound, SettingBindMobileChange.class);
        ((TextView) change.findViewById(R.id.et_number)).setText("13900000009");
        change.findViewById(R.id.btn_h_change_bind_mobile).performClick();
        // InputValidator's phone pattern is blank (a hidden string): every number is refused here
        waitForToast("请输入有效手机号");
        // No bind_vcode request was sent, so the number was refused on the phone.
        synchronized (ApiServer.state()) {
            assertFalse(ApiServer.requestLog.toString().contains("user/bind_vcode"));
        }
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_pwd).performClick();
        SettingPwdActivity pwd = started(settings, SettingPwdActivity.class);
        fillPassword(pwd, "123456", "654321", "654321");
        waitForToast("新密码已生效");
        assertTrue(pwd.isFinishing());
        // A result of 1 is treated as a successful login: the new password works and the old one
        // no longer does.
        assertEquals(1, AccountManager.getInstance().login(0, "13800000001", "654321", null));
        assertNotEquals(1, AccountManager.getInstance().login(0, "13800000001", "123456", null));
    }

    @Test
    public void passwordRules() throws Exception {
        // Built directly, not through Settings. The first three refusals are local, so the toast
        // is read straight after fillPassword's idle. The two server refusals need waitForToast.
        SettingPwdActivity pwd = Robolectric.buildActivity(SettingPwdActivity.class).setup().get();
        fillPassword(pwd, "", "654321", "654321");
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        fillPassword(pwd, "123456", "", "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        fillPassword(pwd, "123456", "654321", "654320");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // the server refuses a wrong old password and a short new one; nothing changes
        fillPassword(pwd, "111111", "654321", "654321");
        waitForToast("原密码错误");
        fillPassword(pwd, "123456", "6543", "6543");
        waitForToast("密码为至少6位数字或字母");
        // After the refusals the screen stays open, and the server's stored password is unchanged.
        assertFalse(pwd.isFinishing());
        synchronized (ApiServer.state()) {
            assertEquals("123456", ApiServer.state().user(20001).getString("pwd"));
        }
    }

    @Test
    public void blacklistSyncsAndUnblocks() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_h_black).performClick();
        SettingBlackActivity black = started(settings, SettingBlackActivity.class);
        XListView list = (XListView) black.findViewById(R.id.xlistview);
        // nothing on the phone yet; a pull syncs the server's list
        assertFalse(shownTexts(list).contains("路人甲"));
        // The phone starts with no blacklist entries; pulling down fetches the server's list.
        pullDown(list);
        waitForTexts(list, "路人甲");

        // Confirming the unblock marks the server's blacks record for 20006 with a delete flag
        // rather than removing it.
        tapRow(list, "路人甲");
        clickText(dialog(), "是");
        waitFor("unblocked", () -> !shownTexts(list).contains("路人甲"));
        synchronized (ApiServer.state()) {
            assertTrue(ApiServer.state().find("blacks", "tuid", 20006).optBoolean("delete"));
        }
        // the phone's list (opened again) and the next sync no longer hold the user
        SettingBlackActivity again = Robolectric.buildActivity(SettingBlackActivity.class).setup().get();
        XListView list2 = (XListView) again.findViewById(R.id.xlistview);
        pullDown(list2);
        // Waits for the refreshing header text to go, so the absence check runs after the sync
        // ends, not before it starts.
        waitFor("the sync", () -> !shownTexts(list2).contains("正在刷新..."));
        assertFalse(shownTexts(list2).contains("路人甲"));
    }

    /**
     * Only rows currently laid out as child views are searched, so the row must be on screen. The
     * click goes through the list's item listener with id 0.
     */
    private static void tapRow(XListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shownTexts(row).contains(text)) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                idle(50);
                return;
            }
        }
        throw new AssertionError(text + " not in " + shownTexts(list));
    }

    /**
     * Fills old, new and confirm, then submits. idle(50) lets a local refusal post its toast, so
     * callers can read it right away.
     */
    private static void fillPassword(Activity pwd, String old, String new1, String new2) {
        ((TextView) pwd.findViewById(R.id.et_old)).setText(old);
        ((TextView) pwd.findViewById(R.id.et_new)).setText(new1);
        ((TextView) pwd.findViewById(R.id.et_confirm)).setText(new2);
        pwd.findViewById(R.id.btn_submit).performClick();
        idle(50);
    }
}

package com.qk.qingka.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.live.room.LiveRoomActivity;
import com.qk.qingka.module.me.AnchorDeskActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.StubState;

import com.qk.qinggan.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager;
import unnamed.LiveManager;

/**
 * The anchor's own jobs against the stand-ins (LiveAnchorRoutes): going live from the anchor desk and
 * the live list tab, and the live room's menus.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveAnchorJobsTest extends MainScreenTest {

    @Test
    public void startOwnLive() throws Exception {
        // not an anchor yet: the desk sends the user to the application
        AnchorDeskActivity desk = Robolectric.buildActivity(AnchorDeskActivity.class).setup().get();
        clickText(desk.getWindow().getDecorView(), "发布预告");
        Activity apply = next(desk, LiveApplyActivity.class);
        waitForTexts(apply.getWindow().getDecorView(), "开通直播需要先提交申请", "申请直播");

        // approved (as the server records it), with a room manager
        StubState state = ApiServer.state();
        synchronized (state) {
            state.user(20001).put("auth_state", 1).put("live_apply_state", 2);
            state.table("live_managers").add(new JSONObject().put("live_uid", 20001).put("uid", 20006));
        }
        MainActivity main = launch(new Intent());
        tapTab(main, 4);
        waitForTexts(main.findViewById(R.id.framelayout), "测试用户");
        main.findViewById(R.id.tv_anchor_desk).performClick();
        desk = next(main, AnchorDeskActivity.class);
        View deskView = desk.getWindow().getDecorView();

        // a preview: published, listed among mine, deleted
        clickText(deskView, "发布预告");
        Activity preview = next(desk, LivePreviewActivity.class);
        ((EditText) preview.findViewById(R.id.et_title)).setText("周五夜聊");
        preview.findViewById(R.id.btn_submit).performClick();
        waitFor("the preview", () -> preview.isFinishing());
        clickText(deskView, "我的预告");
        Activity mine = next(desk, LiveMyPreviewActivity.class);
        waitForTexts(mine.getWindow().getDecorView(), "周五夜聊");
        clickText(mine.getWindow().getDecorView(), "删除");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        waitFor("the deletion", () -> findText(mine.getWindow().getDecorView(), "周五夜聊") == null);
        synchronized (state) {
            assertNull(state.find("live_previews", "title", "周五夜聊"));
        }
        // the room managers
        clickText(deskView, "房管");
        Activity managers = next(desk, LiveManagerActivity.class);
        waitForTexts(managers.getWindow().getDecorView(), "路人甲");

        // the live tab's start button: prepare, create, then the room opens as its anchor
        tapTab(main, 2);
        View start = main.findViewById(R.id.v_start_live);
        waitFor("the start button", () -> start.isShown());
        start.performClick();
        Activity prepare = next(main, LivePrepareActivity.class);
        ((EditText) prepare.findViewById(R.id.et_title)).setText("测试用户的夜聊");
        ((EditText) prepare.findViewById(R.id.et_notice)).setText("欢迎来聊天");
        // the button (the title bar says 开始直播 too)
        button(prepare.getWindow().getDecorView(), "开始直播").performClick();
        Intent open = awaitStarted(prepare);
        assertEquals(LiveRoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(20001L, open.getLongExtra("uid", 0));
        assertTrue(open.getBooleanExtra("is_create", false));
        synchronized (state) {
            JSONObject room = state.find("lives", "uid", 20001);
            assertNotNull(room);
            assertEquals("测试用户的夜聊", room.getString("title"));
        }
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, open).setup().get();
        waitForTexts(room.getWindow().getDecorView(), "测试用户的夜聊", "旁听  ");
    }

    /** A phone's screen: the preview page's header, list and input take more than the default 470dp. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theRoomsMenus() throws Exception {
        // 小夜主播 in the own room while 路人甲 hosts it: the owner's menu (更多)
        assertEquals(1, AccountManager.getInstance().login(0, "13800000002", "123456", null));
        StubState state = ApiServer.state();
        synchronized (state) {
            state.find("lives", "uid", 20002).put("anchor_uid", 20006);
        }
        final MainActivity main = launch(new Intent());
        waitForTexts(main.findViewById(R.id.framelayout), "深夜情感连麦");
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, tapUntilStarted(main, "小夜主播"))
                .setup().get();
        View screen = room.getWindow().getDecorView();
        waitForTexts(screen, "旁听  ");

        // more → the preview's comments: the owner reports one
        clickText(screen, "更多");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "查看预告留言");
        Activity comments = next(room, LivePreviewCommentActivity.class);
        // the preview, its comment count and the newest comment
        waitForTexts(comments.getWindow().getDecorView(), "恋爱问答专场", "已有2条评论", "想问异地恋的问题");
        clickText(comments.getWindow().getDecorView(), "举报");
        View report = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) report.findViewById(R.id.et_reason)).setText("广告");
        report.findViewById(R.id.v_ok).performClick();
        waitFor("the report", () -> {
            synchronized (state) {
                return state.find("live_preview_reports", "content", "广告") != null;
            }
        });
        // a praise of the newest comment is the comment's
        View row = findText(comments.getWindow().getDecorView(), "想问异地恋的问题");
        while (row.findViewById(R.id.iv_praise) == null) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(R.id.iv_praise));
        waitFor("the praise", () -> {
            synchronized (state) {
                return state.find("live_preview_comments", "id", 2).optInt("praise_count") == 1;
            }
        });
        // a comment written in the room is the preview's, and gags no one
        ((EditText) comments.findViewById(R.id.et_content)).setText("几点开始？");
        comments.findViewById(R.id.btn_send).performClick();
        waitForTexts(comments.getWindow().getDecorView(), "已有3条评论", "几点开始？");
        synchronized (state) {
            assertTrue(state.table("live_gags").isEmpty());
        }

        // more → skin: the room's skins; the one picked goes back to the room
        clickText(screen, "更多");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更换直播间皮肤");
        Intent skinIntent = awaitStarted(room);
        Activity skins = Robolectric.buildActivity(LiveSkinChangeActivity.class, skinIntent).setup().get();
        waitForTexts(skins.getWindow().getDecorView(), "皮肤 1", "皮肤 2");
        ListView skinList = (ListView) skins.findViewById(R.id.lv_list);
        skinList.performItemClick(skinList.getChildAt(1), 1, 1);
        assertEquals(2, shadowOf(skins).getResultIntent().getIntExtra("id", 0));

        // the chat notice (request code 4): a text written, then sent into the room
        clickText(screen, "聊天");
        Dialog chat = ShadowDialog.getLatestDialog();
        chat.findViewById(R.id.v_chat_notice).performClick();
        ShadowActivity.IntentForResult started = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        Intent noticeIntent = started.intent;
        Activity notice = Robolectric.buildActivity(LiveChatNoticeActivity.class, noticeIntent).setup().get();
        ((EditText) notice.findViewById(R.id.et_content)).setText("关注主播不迷路");
        notice.findViewById(R.id.btn_submit).performClick();
        waitForTexts(notice.getWindow().getDecorView(), "关注主播不迷路");
        clickText(notice.getWindow().getDecorView(), "发送");
        assertTrue(notice.isFinishing());
        shadowOf(room).receiveResult(noticeIntent, Activity.RESULT_OK, shadowOf(notice).getResultIntent());
        waitForTexts(screen, "关注主播不迷路");

        // share to WeChat friends: the share goes out as a live share (request type 5)
        clickText(screen, "分享");
        ShadowDialog.getLatestDialog().findViewById(R.id.v_wechat_friend).performClick();
        waitFor("the WeChat share", () -> WXEntryActivity.requestType == 5);
        assertEquals(1, LiveManager.getInstance().shareType);
    }

    private static View button(View view, String text) {
        if (view instanceof android.widget.Button && text.equals(((android.widget.Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity of class clazz that from started next, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> clazz) throws Exception {
        Intent intent = awaitStarted(from);
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    private static Intent awaitStarted(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen from " + from, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}

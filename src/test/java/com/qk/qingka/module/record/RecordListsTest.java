/*
 * Each test sends an operators' notice via PushServer.systemMessage, using ids 8, 9 or 10. It then
 * waits for the matching system account's row in the Records tab (index 3), taps it and builds the
 * started activity. It then checks rows, actions (reply, follow back, opening a chat) against the
 * tables of ApiServer.state(), and paging through the 查看更多 footer. Reads and writes of the shared
 * state lock it. row and loadMore scroll the list because only rows currently shown have child
 * views.
 */
package com.qk.qingka.module.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.PushServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Records tab's praise, comment and contact-assistant lists (RecordRepository against RecordRoutes),
 * each opened from its system account's Records row after the operators' notice (PushServer.systemMessage).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordListsTest extends MainScreenTest {

    @Test
    public void praisesOfMyCommentsPageOlderOnLoadMore() throws Exception {
        // Notice 8 lands under the 赞 account, whose row opens RecordPraiseActivity.
        Activity praises = openFromRecords(8, "赞", RecordPraiseActivity.class);
        ListView list = (ListView) praises.findViewById(R.id.xlistview);
        waitForTexts(list, "星座小姐", "赞了你的评论", "我的评论：", "天蝎座说得太准了");
        // ten a page, twelve seeded
        assertEquals(2, loadMore(list));
    }

    @Test
    public void commentsOnMineAreAnsweredAndPageOlderOnLoadMore() throws Exception {
        Activity comments = openFromRecords(9, "评论", RecordCommentActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.xlistview);
        waitForTexts(list, "晚安电台", "准到可怕", "回复我的评论：天蝎座说得太准了", "哈哈哈");
        // The reply icon opens a dialog; getLatestDialog is taken to be that dialog.
        tap(row(list, "准到可怕").findViewById(R.id.v_reply));
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_reply)).setText("谢谢你的回复");
        reply.findViewById(R.id.btn_send).performClick();
        // The success toast is the signal that the reply round trip finished, after which the
        // dialog must be gone.
        waitFor("the reply's answer", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reply.isShowing());
        synchronized (ApiServer.state()) {
            JSONObject sent = ApiServer.state().find("program_comments", "content", "谢谢你的回复");
            assertEquals(20001, sent.getLong("uid"));
            assertEquals(52, sent.getLong("ref_id")); // 准到可怕
            assertEquals(106, sent.getLong("pid"));
        }
        assertEquals(2, loadMore(list));
    }

    @Test
    public void aCommentOpensItsExchange() throws Exception {
        Activity comments = openFromRecords(9, "评论", RecordCommentActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.xlistview);
        tap(row(list, "准到可怕").findViewById(R.id.tv_ref));
        // The started intent is read without waiting and built with setup, so the exchange screen
        // runs its full start lifecycle.
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(RecordCommentUserActivity.class.getName(), next.getComponent().getClassName());
        Activity exchange = Robolectric.buildActivity(RecordCommentUserActivity.class, next).setup().get();
        // my comment, the answer and my answer back
        waitForTexts(exchange.findViewById(R.id.lv_comment), "天蝎座说得太准了", "晚安电台", "准到可怕", "你也是天蝎座吗");
    }

    @Test
    public void contactsAreFollowedBackAndPageOlderOnLoadMore() throws Exception {
        // nine more followers, older than the seeded two: eleven, so a second page
        synchronized (ApiServer.state()) {
            // Nine followers of 20001, uids 20101 to 20109, with tms rising with i. With the
            // seeded two that makes eleven, so ten on a page leaves 听众1 (smallest tms) alone on
            // the second page.
            for (int i = 1; i <= 9; i++) {
                ApiServer.state().table("users").add(new JSONObject().put("uid", 20100 + i).put("name", "听众" + i)
                        .put("head", "").put("gender", 1).put("birthday", "2000-01-01").put("city", "杭州"));
                ApiServer.state().table("follows").add(new JSONObject().put("uid", 20100 + i).put("tuid", 20001)
                        .put("tms", 1764000000000L + i));
            }
        }
        Activity contacts = openFromRecords(10, "联系人助手", RecordContactActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.xlistview);
        waitForTexts(list, "你已经与小夜主播相互关注", "星座小姐关注了你");
        // following back; then the same icon opens the chat
        View state = row(list, "星座小姐关注了你").findViewById(R.id.v_state);
        // First tap on the state icon follows back; the follows table must then hold a 20001 →
        // 20004 row.
        tap(state);
        waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (ApiServer.state()) {
            assertTrue(ApiServer.state().findAll("follows", "uid", 20001).toString().contains("\"tuid\":20004"));
        }
        // Lets the row rebind to its followed state, so the second tap on the same icon starts
        // ChatActivity for uid 20004 instead of following again.
        idle(50);
        tap(state);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(20004L, chat.getLongExtra("uid", 0));
        // Eleven contacts at ten a page give exactly one added row.
        assertEquals(1, loadMore(list));
        assertTrue(scrollThrough(list).contains("听众1关注了你"));
    }

    /** The operators' notice (system_msgs row) lands in the Records tab; its row, tapped, opens the screen. */
    private Activity openFromRecords(final long notice, String account, Class<? extends Activity> screen)
            throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 3);
        // Keeps calling systemMessage for up to 25 seconds until it succeeds, since the app's push
        // link comes up asynchronously after launch.
        waitFor("the app's push link", 25000, () -> PushServer.systemMessage(notice));
        ListView records = (ListView) main.findViewById(R.id.lv_record);
        waitForTexts(records, account); // the tab has taken the new row in
        View row = row(records, account);
        // The position comes from the row view itself, so the tap hits the account row wherever it
        // sits in the list.
        records.performItemClick(row, records.getPositionForView(row), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Scrolls to the list's footer and taps it; the number of rows it added. */
    private static int loadMore(final ListView list) throws Exception {
        // Scrolling sits inside the condition, so each retry scrolls again as loaded rows change
        // the count.
        waitFor("the footer", () -> {
            list.setSelection(list.getCount() - 2); // the last row (the footer takes no selection)
            return findText(list, "查看更多") != null;
        });
        // Count taken before the tap. With twelve seeded and ten on the first page, the count
        // grows by two and 2 is returned.
        final int rows = list.getCount();
        clickText(list, "查看更多");
        waitFor("the older page", () -> list.getCount() > rows);
        return list.getCount() - rows;
    }

    /** The shown row of the list holding the text, scrolled to (its load waited for). */
    private static View row(ListView list, String text) throws InterruptedException {
        // Retries for up to ten seconds. Each pass selects every position in turn and idles, so
        // each row gets a child view to inspect.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                idle(20);
                for (int c = 0; c < list.getChildCount(); c++) {
                    // The "\n" prefix means the text must begin a line of the child's shown text,
                    // not just appear inside it.
                    if (shownTexts(list.getChildAt(c)).contains("\n" + text)) {
                        return list.getChildAt(c);
                    }
                }
            }
            // Pauses between full passes so a pending load can add rows.
            Thread.sleep(20);
        }
        throw new AssertionError(text + " not in " + shownTexts(list));
    }
}

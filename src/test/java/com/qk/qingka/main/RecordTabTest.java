/*
 * Exercises the Records list on tab index 3. It checks that incoming chats become rows and that a
 * pinned row moves above the other. It also checks that ignoring unread hides a row's count and
 * pinning leaves it hidden, and that deleting removes a row. Chats are sent by sender uid through
 * the inherited sendChat. Rows are found by their shown text through rowOf, so each test reads
 * only the rows laid out on screen. After a long press, the row's menu is taken from the latest
 * dialog and driven by its item texts.
 */
package com.qk.qingka.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Records tab (RecordFragment, RecordRepository over ChatDatabase): conversations kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest extends MainScreenTest {

    /**
     * Sends the second chat only after the first shows, then returns the list once both senders
     * and both messages are on the page.
     */
    private ListView openRecordsWithTwoChats(MainActivity main) throws Exception {
        tapTab(main, 3);
        sendChat(20002, "在吗");
        View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "在吗");
        sendChat(20003, "晚上好");
        waitForTexts(page, "小夜主播", "在吗", "晚安电台", "晚上好");
        return (ListView) page.findViewById(R.id.lv_record);
    }

    @Test
    public void chatsArriveAsConversations() throws Exception {
        MainActivity main = launch(new Intent());
        ListView list = openRecordsWithTwoChats(main);
        // below the team's welcome row, which stays first
        String rows = shownTexts(list);
        // The shown rows are the failure message, so a wrong order can be read from the report.
        assertTrue(rows, rows.indexOf("Sample团队") < rows.indexOf("在吗") && rows.indexOf("Sample团队") < rows.indexOf("晚上好"));
    }

    @Test
    public void pinnedConversationGoesFirst() throws Exception {
        MainActivity main = launch(new Intent());
        ListView list = openRecordsWithTwoChats(main);
        String rows = shownTexts(list);
        // Whichever chat is currently lower gets pinned, so the order it arrived in does not
        // matter. For example, if 在吗 comes after 晚上好, lower is 在吗 and upper 晚上好.
        String lower = rows.indexOf("在吗") > rows.indexOf("晚上好") ? "在吗" : "晚上好";
        String upper = lower.equals("在吗") ? "晚上好" : "在吗";
        longPress(list, rowOf(list, lower));
        // The long press opened the row's menu, which is the latest dialog.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "置顶");
        rows = shownTexts(list);
        assertTrue(rows, rows.indexOf(lower) < rows.indexOf(upper));
    }

    /** 忽略未读 clears a chat's unread count, and pinning the chat afterwards does not bring it back. */
    @Test
    public void pinningAfterIgnoringUnreadKeepsTheCountCleared() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 3);
        sendChat(20002, "在吗");
        View page = main.findViewById(R.id.framelayout);
        waitForTexts(page, "在吗");
        ListView list = (ListView) page.findViewById(R.id.lv_record);
        // One message from 20002 gives an unread count of 1.
        assertEquals("1", countOf(rowOf(list, "在吗")).getText().toString());

        tap(main.findViewById(R.id.v_read)); // 忽略未读
        // isShown is false when the view or any ancestor is not visible, so this covers a hidden
        // row part as well.
        assertFalse(countOf(rowOf(list, "在吗")).isShown());

        longPress(list, rowOf(list, "在吗"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "置顶");
        TextView count = countOf(rowOf(list, "在吗"));
        // The count's text goes in the failure message, showing the number that reappeared.
        assertFalse("unread count " + count.getText() + " shows again", count.isShown());
    }

    private static TextView countOf(View row) {
        return (TextView) row.findViewById(R.id.tv_count);
    }

    @Test
    public void deletedConversationLeavesTheList() throws Exception {
        MainActivity main = launch(new Intent());
        ListView list = openRecordsWithTwoChats(main);
        longPress(list, rowOf(list, "在吗"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        // Gives the list time to refresh after the delete before its rows are read.
        idle(100);
        String rows = shownTexts(list);
        assertFalse(rows, rows.contains("在吗"));
        assertTrue(rows, rows.contains("晚上好"));
    }

    /**
     * Returns the first laid-out child row whose texts contain text. Rows scrolled off screen are
     * not searched. When none match, it throws an AssertionError listing the shown texts.
     */
    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + shownTexts(list));
    }
}

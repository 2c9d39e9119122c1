/*
 * Robolectric tests for program playback and comments: a test reaches an anchor's
 * RadioInfoActivity, taps a program row, follows the ProgramActivity it starts, and waits for a
 * play_state request of type 1 carrying that program's id. Playback is read from the single
 * ProgramPlayer instance, and server effects from the request log and from rows in ApiServer's
 * state, so each assertion checks what the screen shows and what was sent. AUDIO_MS, the length
 * that programs play for, sets the seek and sleep-timer bounds.
 */
package com.qk.qingka.module.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.radio.ProgramActivity;
import com.qk.qingka.module.radio.ProgramCommentActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.qk.qingka.module.radio.RadioTestBase;
import com.qk.qingka.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DateUtils;
import unnamed.ProgramPlayer;

/** Playing a program (ProgramActivity over the one ProgramPlayer) and commenting on it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest extends RadioTestBase {

    /** From the main screen to the anchor's radio page, where the user taps the program; waits until it plays. */
    private ProgramActivity play(long anchor, String title, long pid) throws Exception {
        // The main screen is started and left before the radio page is opened directly, rather
        // than through a click.
        startFromMain();
        leaveMain();
        return playFromRadio(anchor, title, pid);
    }

    private ProgramActivity playFromRadio(long anchor, String title, long pid) throws Exception {
        // The anchor's uid is passed as a long extra.
        RadioInfoActivity radio = start(RadioInfoActivity.class, new Intent().putExtra("uid", anchor));
        ListView list = (ListView) radio.findViewById(R.id.lv_program);
        // More than two adapter rows means that the program list has loaded.
        waitFor("the programs", () -> list.getAdapter().getCount() > 2);
        clickRow(list, title);
        ProgramActivity screen = follow(radio, ProgramActivity.class);
        waitPlaying(pid);
        return screen;
    }

    /** The player told the server it started the program. */
    private static void waitPlaying(final long pid) throws Exception {
        // Scans every logged play_state request for this pid with type 1; type 0 is the pause.
        // Earlier requests stay in the log, so a program already played in this test passes at
        // once.
        waitFor("program " + pid + " to play", () -> {
            for (JSONObject r : requests("program/play_state")) {
                if (r.optLong("pid") == pid && r.optInt("type") == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawable's source resource id tells the play icon from the pause icon.
     */
    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseAndSeek() throws Exception {
        ProgramActivity screen = play(20003, "第一期：失眠的夜晚", 101);
        View page = root(screen);
        waitForTexts(page, "第一期：失眠的夜晚", "晚安电台");
        // the shown position follows the playing one (a program played before resumes where it was)
        int before = ProgramPlayer.getInstance().getPosition();
        idle(3000);
        int now = ProgramPlayer.getInstance().getPosition();
        assertTrue(now >= before + 3000);
        assertEquals(DateUtils.formatMinuteSecond(now), text(page, R.id.tv_position));

        // pause: the server hears it and the button offers play
        screen.findViewById(R.id.iv_play).performClick();
        // A pause is sent as play_state with type 0, and the button then shows the play icon.
        waitFor("the pause", () -> requested("program/play_state", "type", 0));
        assertEquals(R.drawable.ic_program_play, iconOf((ImageView) screen.findViewById(R.id.iv_play)));

        // a tap in the middle of the bar seeks there; play resumes from it
        tap(screen.findViewById(R.id.sb_progress));
        int seeked = ((SeekBar) screen.findViewById(R.id.sb_progress)).getProgress();
        assertTrue("seeked to " + seeked, seeked > AUDIO_MS / 3 && seeked < AUDIO_MS * 2 / 3);
        assertEquals(seeked, ProgramPlayer.getInstance().getPosition());
        screen.findViewById(R.id.iv_play).performClick();
        idle(1000);
        // After resuming and idling 1 s, the position is at least 1000 ms past the seek point and
        // the button shows pause.
        assertTrue(ProgramPlayer.getInstance().getPosition() >= seeked + 1000);
        assertEquals(R.drawable.ic_program_pause, iconOf((ImageView) screen.findViewById(R.id.iv_play)));
    }

    @Test
    public void playlistPlaysTheChosenProgram() throws Exception {
        ProgramActivity screen = play(20003, "第一期：失眠的夜晚", 101);
        screen.findViewById(R.id.tv_playlist).performClick();
        Dialog playlist = dialogWith("播放列表");
        // the radio's programs, newest first
        ListView rows = (ListView) playlist.findViewById(R.id.xlistview);
        // scrollThrough gathers the text of every row, and the index comparisons check the order
        // from newest to oldest.
        String titles = scrollThrough(rows);
        assertTrue(titles, titles.indexOf("第四期：数羊的人") < titles.indexOf("第三期：雨声与晚安")
                && titles.indexOf("第三期：雨声与晚安") < titles.indexOf("第二期：给自己的一封信")
                && titles.indexOf("第二期：给自己的一封信") < titles.indexOf("第一期：失眠的夜晚"));
        clickRow(rows, "第三期：雨声与晚安");
        // Program 107 is 第三期; the screen's title must switch to it.
        waitPlaying(107);
        assertEquals("第三期：雨声与晚安", text(root(screen), R.id.tv_title));
    }

    @Test
    public void praiseCollectAndReward() throws Exception {
        ProgramActivity screen = play(20003, "第一期：失眠的夜晚", 101);
        View page = root(screen);
        // Praising changes the label from 赞 12 to 已赞 13 and adds one praise row for 20001;
        // collecting adds a collect row with id 101.
        waitForTexts(page, "赞 12", "收藏");
        clickText(page, "赞 12");
        waitForTexts(page, "已赞 13");
        assertEquals(1, rows("program_praises", "uid", 20001L).size());
        clickText(page, "收藏");
        waitForTexts(page, "已收藏");
        assertEquals(101L, rows("collects", "uid", 20001L).get(0).optLong("id"));

        // reward 10 of the test user's 50 gold: it shows on the reward list
        clickText(page, "打赏");
        // A reward of 10 from 50 gold leaves 40, and the reward list shows the user with 10.
        clickText(root(dialogWith("10金币")), "10金币");
        waitForToast("打赏成功");
        waitFor("the reward list", () -> text(page, R.id.tv_reward_rank).contains("测试用户 10"));
        // 100 is more than the 40 left: refused, nothing taken
        clickText(page, "打赏");
        clickText(root(dialogWith("100金币")), "100金币");
        waitForToast("金币不足，请充值");
        synchronized (ApiServer.state()) {
            // The refused 100-gold reward leaves the balance at 40.
            assertEquals(40, ApiServer.state().user(20001).optInt("gold"));
        }
    }

    @Test
    public void bulletsShowAtTheirPlayTime() throws Exception {
        ProgramActivity screen = play(20002, "异地恋怎么坚持", 103);
        View page = root(screen);
        // seeded: a comment 1.5 s, a praise 2.5 s and a reward 3.5 s into the program
        waitFor("the comment", () -> text(page, R.id.tv_danmaku).equals("星座小姐：说得太对了"));
        waitFor("the praise", () -> text(page, R.id.tv_danmaku).equals("小夜主播 赞了这个节目"));
        waitFor("the reward", () -> text(page, R.id.tv_danmaku).equals("晚安电台 打赏了20金币"));
    }

    @Test
    public void shareToAChatContactArrivesInThatChat() throws Exception {
        // 小夜主播 has written: a recent chat contact
        MainActivity main = startFromMain();
        // The chat tab must list 小夜主播's message so that she is offered as a recent contact in the
        // share dialog.
        tapTab(main, 3);
        sendChat(20002, "在吗");
        waitForTexts(main.findViewById(R.id.framelayout), "在吗");
        leaveMain();

        RadioInfoActivity radio = start(RadioInfoActivity.class, new Intent().putExtra("uid", 20003L));
        ListView list = (ListView) radio.findViewById(R.id.lv_program);
        waitFor("the programs", () -> list.getAdapter().getCount() > 2);
        clickRow(list, "第一期：失眠的夜晚");
        ProgramActivity screen = follow(radio, ProgramActivity.class);
        waitPlaying(101);
        clickText(root(screen), "分享");
        Dialog contacts = dialogWith("分享给好友");
        clickRow((ListView) contacts.findViewById(R.id.xlistview), "小夜主播");
        Dialog confirm = dialogWith("第一期：失眠的夜晚");
        confirm.findViewById(R.id.v_ok).performClick();
        waitForToast("分享成功");
        // The share request must name 20002 as the receiver.
        assertTrue(requested("program/share", "tuid", 20002));
        // the program message is in the conversation with 小夜主播
        screen.findViewById(R.id.iv_play).performClick();
        // The program is paused before returning, and the chat list then shows the program message
        // from the conversation.
        backToMain();
        waitForTexts(main.findViewById(R.id.framelayout), "小夜主播", "[节目]第一期：失眠的夜晚");
    }

    @Test
    public void floatingIconReopensTheProgram() throws Exception {
        ProgramActivity screen = play(20003, "第一期：失眠的夜晚", 101);
        // After a pause and a return to main, the floating program icon is visible, and tapping it
        // reopens the same program.
        screen.findViewById(R.id.iv_play).performClick();
        MainActivity main = backToMain();
        View icon = main.findViewById(R.id.iv_program);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ProgramActivity again = follow(main, ProgramActivity.class);
        waitForTexts(root(again), "第一期：失眠的夜晚");
    }

    @Test
    public void commentsListLoadMorePostLikeAndReply() throws Exception {
        ProgramActivity screen = play(20003, "第一期：失眠的夜晚", 101);
        // The comment entry's label carries the count of 6.
        clickText(root(screen), "评论 6");
        ProgramCommentActivity comments = follow(screen, ProgramCommentActivity.class);
        View page = root(comments);
        ListView list = (ListView) comments.findViewById(R.id.xlistview);
        // the newest five, then the sixth
        waitForTexts(page, "6条评论");
        // The first page holds the newest five comments, so 睡前必听 appears only after 查看更多 loads the
        // next page.
        waitFor("the first page", () -> scrollThrough(list).contains("第二遍了"));
        assertFalse(scrollThrough(list).contains("睡前必听"));
        clickRow(list, "查看更多");
        waitFor("the next page", () -> scrollThrough(list).contains("睡前必听"));

        // an empty comment is refused before anything is sent
        clickText(page, "发送");
        waitForToast("请输入评论内容");
        // An empty comment sends no program/comment request.
        assertTrue(requests("program/comment").isEmpty());

        EditText input = (EditText) comments.findViewById(R.id.et_comment);
        input.setText("好听");
        clickText(page, "发送");
        waitFor("the new comment", () -> scrollThrough(list).contains("好听"));

        // like 晚安, then reply to it
        View row = null;
        // Rows are recycled, so the list is moved one position at a time until a row showing 晚安 is
        // drawn; the found text view is then climbed up to the row that is the ListView's direct
        // child.
        for (int i = 0; row == null && i < list.getCount(); i++) {
            list.setSelection(i);
            idle(20);
            row = findText(list, "晚安");
        }
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_praise).performClick();
        waitFor("the like", () -> rows("comment_praises", "uid", 20001L).size() == 1);
        row.performClick();
        // Tapping a comment's row turns the input into a reply, and its hint names the author
        // being answered.
        assertEquals("回复@小夜主播：", input.getHint().toString());
        input.setText("同感");
        clickText(page, "发送");
        waitFor("the reply", () -> scrollThrough(list).contains("回复@小夜主播：同感"));
    }

    @Test
    public void nextAndPreviousStopAtTheListsEnds() throws Exception {
        // the radio's list, newest first: 109, 107, 102, 101
        ProgramActivity screen = play(20003, "第一期：失眠的夜晚", 101);
        // At the first program the previous button only shows a toast; next plays 102.
        clickText(root(screen), "上一个");
        waitForToast("已是第一个节目");
        clickText(root(screen), "下一个");
        waitPlaying(102);
        assertEquals("第二期：给自己的一封信", text(root(screen), R.id.tv_title));
        clickText(root(screen), "上一个");
        // Previous goes back to 101, and the title changes at once.
        assertEquals("第一期：失眠的夜晚", text(root(screen), R.id.tv_title));

        ProgramActivity newest = playFromRadio(20003, "第四期：数羊的人", 109);
        clickText(root(newest), "下一个");
        waitForToast("已是最后一个节目");
        // At the newest program, next shows a toast and the player stays on 109.
        assertEquals(109, ProgramPlayer.getInstance().currentId);
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        ProgramActivity screen = play(20003, "第一期：失眠的夜晚", 101);
        View page = root(screen);
        // a timed sleep counts down
        clickText(page, "定时");
        clickText(root(dialogWith("10分钟")), "10分钟");
        // The label shows minutes and seconds; 10'00" and any 9'5x are accepted, because the
        // countdown may already have ticked.
        String left = text(page, R.id.tv_sleep);
        assertTrue(left, left.startsWith("9'5") || left.equals("10'00\""));
        // stop at the end of this program: it ends without moving on to the next
        screen.findViewById(R.id.tv_sleep).performClick();
        clickText(root(dialogWith("播完当前节目")), "播完当前节目");
        // Idling 1 s past AUDIO_MS lets the program end; the player stops on 101 and does not move
        // on, the label goes back to 定时 and the button shows play.
        idle(AUDIO_MS + 1000);
        assertFalse(ProgramPlayer.getInstance().isPlaying());
        assertEquals(101, ProgramPlayer.getInstance().currentId);
        assertEquals("定时", text(page, R.id.tv_sleep));
        assertEquals(R.drawable.ic_program_play, iconOf((ImageView) screen.findViewById(R.id.iv_play)));
    }

    @Test
    public void fansOnlyProgramAsksToBecomeAFan() throws Exception {
        // 20001 is not a dh fan of 小夜主播: her fans-only program does not play
        startFromMain();
        leaveMain();
        RadioInfoActivity radio = start(RadioInfoActivity.class, new Intent().putExtra("uid", 20002L));
        ListView list = (ListView) radio.findViewById(R.id.lv_program);
        waitFor("the programs", () -> list.getAdapter().getCount() > 2);
        clickRow(list, "铁粉专属：恋爱问答");
        follow(radio, ProgramActivity.class);
        dialogWith("成为TA的铁杆粉丝");
        assertFalse(ProgramPlayer.getInstance().isPlaying());
        // The fans-only program must not have been played or reported to the server.
        assertFalse(requested("program/play_state", "pid", 108));

        // once a fan, it plays
        synchronized (ApiServer.state()) {
            // Adding a dhfans row makes 20001 a fan of 20002 on the server.
            ApiServer.state().table("dhfans").add(new JSONObject().put("uid", 20001).put("tuid", 20002));
        }
        // The same row is tapped again; this time 108 plays.
        clickRow(list, "铁粉专属：恋爱问答");
        follow(radio, ProgramActivity.class);
        waitPlaying(108);
    }
}

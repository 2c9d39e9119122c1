package com.qk.qingka.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.pay.VipBuyActivity;
import com.qk.qingka.module.radio.ProgramActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.qk.qingka.module.radio.RadioTestBase;
import com.qk.qingka.stub.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.DownloadDao;
import unnamed.DownloadHelper;

/**
 * Downloads: a program's download icon on its radio page (AppNavigator.downloadCourse, program/check_down),
 * DownloadService/DownloadHelper fetching the stand-in's audio, and the download manager from the Me tab.
 * Robolectric records a started service without running it; the tests start it as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends RadioTestBase {

    private MainActivity main;

    private static String audioUrl() {
        return ApiServer.getBaseUrl() + "file/program_audio.wav";
    }

    private static byte[] servedAudio() {
        synchronized (ApiServer.state()) {
            return Base64.getDecoder().decode(ApiServer.state().find("files", "name", "program_audio.wav").optString("data"));
        }
    }

    @Test
    public void programDownloadsThenPlaysFromTheManagerAndIsDeleted() throws Exception {
        download(20003, "第四期：数羊的人");
        File file = new File(DownloadHelper.getDownloadPath(109, audioUrl()));
        waitFor("the finished file", () -> file.exists());
        assertArrayEquals(servedAudio(), Files.readAllBytes(file.toPath()));
        // the server heard of the download's start and end (program/down_state 1, 2)
        waitFor("down_state 2", () -> requested("program/down_state", "use_fans_time", 2));
        assertTrue(requested("program/down_state", "use_fans_time", 1));

        tapTab(main, 4);
        View me = main.findViewById(R.id.framelayout);
        waitForTexts(me, "测试用户");
        me.findViewById(R.id.v_download).performClick();
        DownloadManagerActivity manager = follow(main, DownloadManagerActivity.class);
        ListView finished = (ListView) manager.findViewById(R.id.lv_list);
        waitForTexts(finished, "第四期：数羊的人");

        // a finished program plays from its local file
        String local = DownloadHelper.getDownloadPath(109, audioUrl());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        clickText(finished, "第四期：数羊的人");
        follow(manager, ProgramActivity.class);
        waitFor("the program to play", () -> requested("program/play_state", "pid", 109));
        assertEquals(DataSource.toDataSource(local), player[0].getDataSource());

        // edit, select, delete: the row and the file are gone
        clickText(root(manager), "编辑");
        clickText(finished, "第四期：数羊的人");
        clickText(root(manager), "删除");
        waitForTexts(root(manager), "还没有下载任何节目");
        assertFalse(file.exists());
        assertEquals(null, DownloadDao.getDownloadInfo(109, audioUrl()));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        synchronized (ApiServer.state()) {
            // a slow line: the whole file would take about ten seconds
            ApiServer.state().config().put("file_rate", 40);
        }
        download(20003, "第三期：雨声与晚安");
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        clickText(root(manager), "下载中");
        View list = manager.findViewById(R.id.v_list);
        TextView speed = (TextView) list.findViewById(R.id.tv_speed);
        TextView size = (TextView) list.findViewById(R.id.tv_size);
        waitFor("the running row", () -> speed.getText().toString().endsWith("B/S"));

        // paused by a tap: the download stops at its next progress check, keeping what it has
        clickText(list, "第三期：雨声与晚安");
        waitFor("the paused row", () -> size.getCurrentTextColor() == Color.parseColor("#999999"));
        File part = new File(DownloadHelper.getTempPath(107, audioUrl()));
        long kept = part.length();
        assertTrue(kept + " bytes kept", kept > 0 && kept < servedAudio().length);
        assertEquals(2, DownloadDao.getDownloadState(107, audioUrl()));

        // resumed by a tap: only the rest is fetched (Range), and the file is whole
        synchronized (ApiServer.state()) {
            ApiServer.state().config().put("file_rate", 0);
        }
        clickText(list, "第三期：雨声与晚安");
        runDownloadService();
        File file = new File(DownloadHelper.getDownloadPath(107, audioUrl()));
        waitFor("the finished file", () -> file.exists());
        assertArrayEquals(servedAudio(), Files.readAllBytes(file.toPath()));
        waitForTexts(manager.findViewById(R.id.lv_list), "第三期：雨声与晚安");
        waitForTexts(root(manager), "木有正在下载的节目");
    }

    /**
     * The server has no file behind a program's audio (404): the user sees the failure toast, and the
     * manager lists the program as paused under 下载中, not as downloaded.
     */
    @Test
    public void programWhoseFileIsMissingStaysPausedNotDownloaded() throws Exception {
        String url = ApiServer.getBaseUrl() + "file/program_101_missing.wav";
        synchronized (ApiServer.state()) {
            ApiServer.state().find("programs", "id", 101).put("audio_url", url);
        }
        download(20003, "第一期：失眠的夜晚");
        waitForToast("下载失败，连接超时");
        waitFor("the download to end", () -> DownloadDao.getDownloadState(101, url) >= 2);
        assertEquals("state of the failed download", 2, DownloadDao.getDownloadState(101, url));
        assertFalse(DownloadHelper.isDownloaded(101, url));

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        waitForTexts(root(manager), "还没有下载任何节目");
        clickText(root(manager), "下载中");
        View list = manager.findViewById(R.id.v_list);
        waitForTexts(list, "第一期：失眠的夜晚");
        TextView size = (TextView) list.findViewById(R.id.tv_size);
        assertEquals("a paused row", Color.parseColor("#999999"), size.getCurrentTextColor());
    }

    @Test
    public void fansAndMemberOnlyProgramsLeadToTheirPurchasesAndStayUndownloaded() throws Exception {
        // fans-only program of 小夜主播 (the user is not in her fan group)
        RadioInfoActivity radio = tapDownload(20002, "铁粉专属：恋爱问答");
        clickText(root(dialogWith("成为TA的铁杆粉丝")), "成为TA的铁杆粉丝");
        Intent fans = shadowOf(radio).getNextStartedActivity();
        assertEquals(DHFanBuyActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(20002L, fans.getLongExtra("uid", 0));

        // a members-only program of 星座小姐
        radio = tapDownload(20004, "天蝎座的秘密");
        clickText(root(dialogWith("成为会员才可以下载")), "成为会员");
        assertEquals(VipBuyActivity.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());

        // nothing was paid, so nothing was downloaded
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(null, DownloadDao.getDownloadInfo(108, audioUrl()));
        assertEquals(null, DownloadDao.getDownloadInfo(106, audioUrl()));
        assertTrue(requested("program/check_down", "pid", 108) && requested("program/check_down", "pid", 106));
    }

    /** The download icon of a program on its anchor's radio page, tapped; its download service run. */
    private void download(long anchor, String title) throws Exception {
        tapDownload(anchor, title);
        waitForToast("已加入到下载管理");
        runDownloadService();
    }

    private RadioInfoActivity tapDownload(long anchor, String title) throws Exception {
        if (main == null) {
            // the main screen underneath, as when the radio page is opened from it
            main = launch(new Intent());
        }
        RadioInfoActivity radio = start(RadioInfoActivity.class, new Intent().putExtra("uid", anchor));
        ListView list = (ListView) radio.findViewById(R.id.lv_program);
        final View[] row = new View[1];
        waitFor(title + " on the radio page", () -> {
            for (int i = 0; i < list.getCount() && row[0] == null; i++) {
                list.setSelection(i);
                idle(20);
                row[0] = findText(list, title);
            }
            return row[0] != null;
        });
        while (row[0].getParent() != list) {
            row[0] = (View) row[0].getParent();
        }
        row[0].findViewById(R.id.v_download).performClick();
        return radio;
    }

    private static void runDownloadService() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("the download service", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(DownloadService.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
    }
}

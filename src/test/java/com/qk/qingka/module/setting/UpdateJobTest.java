/*
 * Drives the update check from Settings. latest edits version_name in ApiServer's config before a
 * check. checkForUpdate clicks the update button and returns the dialog, or null when a toast
 * answered instead. The first test follows the dialog to the install intent and compares the saved
 * package byte for byte with what ApiServer holds. The second checks which versions are treated as
 * newer.
 */
package com.qk.qingka.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.stub.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApkDownloader;

/**
 * The update from Settings (UpdateManager.checkUpdate, system/check_update): a newer version shows the
 * dialog and ApkDownloader fetches the package from the stand-in (the update_url it answers, on the
 * qingka.server setting) into app storage, then asks to install it through the manifest's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest extends MainScreenTest {

    /**
     * Waits until the Me tab shows the logged-in user's name before clicking the settings entry.
     */
    private SettingActivity openSettings() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 4);
        View me = main.findViewById(R.id.framelayout);
        waitForTexts(me, "测试用户");
        me.findViewById(R.id.v_setting).performClick();
        final Intent[] next = new Intent[1];
        waitFor("the settings", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SettingActivity.class, next[0]).setup().get();
    }

    private static void latest(String versionName) throws Exception {
        synchronized (ApiServer.state()) {
            ApiServer.state().config().getJSONObject("latest_version").put("version_name", versionName);
        }
    }

    private static Dialog checkForUpdate(SettingActivity settings) throws Exception {
        // Both shadows are reset so the wait reacts only to this check's answer, not to a toast or
        // dialog from an earlier check in the same test.
        ShadowDialog.reset();
        ShadowToast.reset();
        settings.findViewById(R.id.btn_h_update).performClick();
        // A dialog counts only once it holds v_right, so other dialogs shown meanwhile do not end
        // the wait.
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.v_right) != null));
        // A toast wins: if both a toast and the dialog appeared, null is returned.
        return ShadowToast.getTextOfLatestToast() != null ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionDownloadsTheApkAndAsksToInstallIt() throws Exception {
        // 1.1.0 is above the app's 1.0.0, so the update dialog is expected.
        latest("1.1.0");
        SettingActivity settings = openSettings();
        Dialog dialog = checkForUpdate(settings);
        assertTrue(dialog.isShowing());
        waitForTexts(dialog.getWindow().getDecorView(), "发现新版本", "修复了一些问题");

        clickText(dialog.getWindow().getDecorView(), "立即更新");
        final Intent[] install = new Intent[1];
        waitFor("the install screen", () -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.qk.qinggan.fileProvider", install[0].getData().getAuthority());
        // The install screen can open the content URI only with this read grant.
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the package as the stand-in serves it, in app storage
        File apk = new File(ApkDownloader.getApkPath("qingka_latest"));
        byte[] served;
        synchronized (ApiServer.state()) {
            // The server keeps the package base64-encoded in its files table. Decoded, it must
            // equal the file ApkDownloader wrote at getApkPath.
            served = Base64.getDecoder().decode(ApiServer.state().find("files", "name", "qingka_latest.apk").getString("data"));
        }
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // The success toast may come after the install intent, so it is awaited last.
        waitFor("the download's end", () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        SettingActivity settings = openSettings();
        // the same version as the app (1.0.0), then an older one: already the latest
        assertEquals(null, checkForUpdate(settings));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // 0.9.12 has a lower first part than 1.0.0, and it is refused even though its last part,
        // 12, is higher.
        latest("0.9.12");
        assertEquals(null, checkForUpdate(settings));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // a newer patch is offered
        latest("1.0.1");
        assertTrue(checkForUpdate(settings).isShowing());
    }
}

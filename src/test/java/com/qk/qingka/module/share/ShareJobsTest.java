package com.qk.qingka.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.qk.qinggan.wxapi.WXEntryActivity;
import com.qk.qingka.R;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.web.WebActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.third.qq.TencentShareActivity;
import com.qk.qingka.third.sina.SinaShareActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a web page (its script calls qk.shareToThirdPlatform) to WeChat, Weibo and QQ. On this machine each
 * platform's SDK answers "cancelled"; the result comes back through ShareCallback, and only a share that went
 * through is reported with share/submit (Weibo's link is first shortened with share/short_url).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends MainScreenTest {

    @Test
    public void pageSharesToWechatWeiboAndQqAndReportsTheOneThatWentThrough() throws Exception {
        // the main screen underneath, as when the page is opened from it
        launch(new Intent());
        String url = ApiServer.getBaseUrl() + "doc/wap/event/index.htm";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url)
                        .putExtra("title", "活动")).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web);
        String html = get(shadowOf(view).getLastLoadedUrl());

        // WeChat: WXEntryActivity gets WeChat's answer (cancelled)
        pickPlatform(view, html, R.id.v_wechat_friend);
        buildNext(web, WXEntryActivity.class);
        assertNotReported("取消分享");
        // shared in WeChat this time: the page's share is reported
        pickPlatform(view, html, R.id.v_wechat_friend);
        final Intent[] shared = new Intent[1];
        waitFor("WeChat's answer", () -> (shared[0] = shadowOf(web).getNextStartedActivity()) != null);
        Robolectric.buildActivity(WXEntryActivity.class, shared[0].putExtra("_wxapi_baseresp_errcode", 0)).setup();
        assertReported(1);
        synchronized (ApiServer.state()) {
            ApiServer.state().table("shares").clear();
        }

        // Weibo: the link is shortened, and the short link leads to the page
        pickPlatform(view, html, R.id.v_sina);
        ActivityController<SinaShareActivity> sina = buildNext(web, SinaShareActivity.class);
        String shortUrl = SinaShareActivity.shareUrl;
        assertTrue(shortUrl, shortUrl.startsWith(ApiServer.getBaseUrl() + "s/"));
        assertTrue(get(shortUrl).contains("<h1>活动</h1>"));
        // Weibo brings the sharing screen back with its answer
        sina.newIntent(shadowOf(sina.get()).getNextStartedActivity());
        assertNotReported("取消分享");

        // QQ (installed here): TencentShareActivity gets QQ's answer
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        pickPlatform(view, html, R.id.v_qq_friend);
        buildNext(web, TencentShareActivity.class);
        assertNotReported("取消分享");
    }

    /** The page's script asks to share; the user picks a platform in the share dialog. */
    private static void pickPlatform(WebView view, String html, int platform) throws Exception {
        ShadowDialog.reset();
        ShadowToast.reset();
        Matcher m = Pattern.compile("qk\\.(\\w+)\\((\".*\")\\);").matcher(html);
        assertTrue(html, m.find());
        assertEquals("shareToThirdPlatform", m.group(1));
        Object bridge = shadowOf(view).getJavascriptInterface("qk");
        java.lang.reflect.Method method = bridge.getClass().getMethod(m.group(1), String.class);
        method.setAccessible(true);
        // a WebView calls its bridge on a thread of its own
        Throwable[] failed = new Throwable[1];
        Thread script = new Thread(() -> {
            try {
                method.invoke(bridge, (String) new JSONTokener(m.group(2)).nextValue());
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        script.start();
        script.join();
        if (failed[0] != null) {
            throw new AssertionError("the bridge call failed on the page's thread", failed[0]);
        }
        waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the page offers WeChat friends, Weibo and QQ (type_list 1, 3, 4)
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.v_wechat_circle).getVisibility());
        dialog.findViewById(platform).performClick();
    }

    private static <T extends Activity> ActivityController<T> buildNext(Activity from, Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup();
    }

    /** The page's share (tag = its path) reaches share/submit with the platform. */
    private static void assertReported(int platform) throws Exception {
        waitFor("share/submit from platform " + platform, () -> {
            synchronized (ApiServer.state()) {
                List<JSONObject> shares = ApiServer.state().findAll("shares", "op", platform);
                return shares.size() == 1 && "doc/wap/event/index.htm".equals(shares.get(0).optString("text"))
                        && shares.get(0).optInt("type") == 5;
            }
        });
    }

    /** The user is told; a share that didn't go through reaches no share/submit. */
    private static void assertNotReported(String toast) throws Exception {
        waitFor("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        idle(1000);
        synchronized (ApiServer.state()) {
            assertTrue(ApiServer.state().table("shares").isEmpty());
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

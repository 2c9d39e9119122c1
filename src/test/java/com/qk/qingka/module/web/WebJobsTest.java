package com.qk.qingka.module.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.live.LiveApplyActivity;
import com.qk.qingka.module.me.AnchorDeskActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.setting.SettingAboutActivity;
import com.qk.qingka.stub.ApiServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiClient;
import unnamed.Base64Utils;

/**
 * Web pages (WebActivity through WebLauncher): the stand-in serves each page the code builds as plain HTML
 * with a qk link and a call of the "qk" bridge. Robolectric's WebView runs no pages, so a test fetches the
 * page the WebView was told to load and does what its user and its script would: follows the link through
 * the WebView's client and calls the bridge the activity registered.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends MainScreenTest {

    @Test
    public void levelPageCarriesTheSessionFollowsItsLinkAndAnswersItsBridge() throws Exception {
        MainActivity main = launch(new Intent());
        tapTab(main, 4);
        View me = main.findViewById(R.id.framelayout);
        waitForTexts(me, "测试用户");
        me.findViewById(R.id.v_level).performClick();
        WebActivity web = open(main, WebActivity.class);
        assertEquals("我的等级", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        WebView view = (WebView) web.findViewById(R.id.web);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(ApiServer.getBaseUrl() + "doc/wap/user/level.htm?uid=20001&sid="
                + Base64Utils.encode(ApiClient.getSession().getBytes()), url);
        String html = get(url);
        assertTrue(html, html.contains("<h1>我的等级</h1>") && html.contains("测试用户 (情咖号 20001)"));
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertEquals(View.VISIBLE, view.getVisibility());

        // the page's link (qk://open?type=3&uid=20001) opens that profile
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, find(html, "href=\"(qk[^\"]*)\"")));
        Intent profile = shadowOf(web).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(20001L, profile.getLongExtra("uid", 0));

        // a pay link for Alipay, which this phone doesn't have: the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=20000067"));
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertFalse(web.isFinishing());

        // its script calls qk.pushToNextPageWithUrl(next page): the next page opens in a new WebActivity
        callBridge(view, html);
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiServer.getBaseUrl() + "doc/wap/agreement/user.htm", next.getStringExtra("url"));
    }

    @Test
    public void eachPlaceOpensThePageItMeant() throws Exception {
        String base = ApiServer.getBaseUrl();
        synchronized (ApiServer.state()) {
            // a discover banner that is a web page (the only one, so it shows alone); the user a live anchor
            Iterator<JSONObject> it = ApiServer.state().table("banners").iterator();
            while (it.hasNext()) {
                JSONObject banner = it.next();
                if ("discover".equals(banner.optString("place")) && banner.optInt("type") != 3) {
                    it.remove();
                }
            }
            ApiServer.state().user(20001).put("auth_state", 1).put("live_apply_state", 2);
        }
        MainActivity main = launch(new Intent());
        tapTab(main, 0);
        View discover = main.findViewById(R.id.framelayout);
        waitForTexts(discover, "恋爱心理学21讲");
        ViewGroup bannerLayout = (ViewGroup) discover.findViewById(R.id.v_banner);
        // the single banner is added after the dots
        waitFor("the banner", () -> bannerLayout.getChildAt(bannerLayout.getChildCount() - 1).hasOnClickListeners());
        bannerLayout.getChildAt(bannerLayout.getChildCount() - 1).performClick();
        Intent event = page(main, base + "doc/wap/event/index.htm", "活动", "活动");
        assertEquals("活动", event.getStringExtra("share_title"));

        tapTab(main, 4);
        View me = main.findViewById(R.id.framelayout);
        waitForTexts(me, "测试用户");
        me.findViewById(R.id.v_shop).performClick();
        Intent shop = page(main, base + "app/shop/index.html", "示例商城", "商城");
        assertEquals(base + "app/backpack/index.html", shop.getStringExtra("jump_url"));

        // the anchor desk's live data page, whose help icon leads to the questions page
        me.findViewById(R.id.tv_anchor_desk).performClick();
        AnchorDeskActivity desk = open(main, AnchorDeskActivity.class);
        clickText(desk.getWindow().getDecorView(), "直播详情");
        WebActivity data = Robolectric.buildActivity(WebActivity.class,
                page(desk, base + "doc/wap/live/data.htm", "直播详情", "直播详情")).setup().get();
        data.findViewById(R.id.btn_top_right).performClick();
        page(data, base + "doc/wap/live/my_live_question.htm", "常见问题", "常见问题");

        Activity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        clickText(about.getWindow().getDecorView(), "用户协议");
        page(about, base + "doc/wap/agreement/user.htm", "用户协议", "用户协议");

        Activity apply = Robolectric.buildActivity(LiveApplyActivity.class).setup().get();
        apply.findViewById(R.id.btn_apply).performClick();
        page(apply, base + "doc/wap/live/apply.htm", "申请直播", "申请直播");
    }

    /** The WebActivity the screen opened: its url and title, and the stand-in serves that page (heading). */
    private static Intent page(Activity from, String url, String title, String heading) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a web page from " + from, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(url, next[0].getStringExtra("url"));
        assertEquals(title, next[0].getStringExtra("title"));
        assertTrue(get(url).contains("<h1>" + heading + "</h1>"));
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Runs the page's script: qk.method("argument"), on the object the activity registered as "qk". */
    static void callBridge(WebView view, String html) throws Exception {
        Matcher m = Pattern.compile("qk\\.(\\w+)\\((\".*\")\\);").matcher(html);
        assertTrue(html, m.find());
        Object bridge = shadowOf(view).getJavascriptInterface("qk");
        java.lang.reflect.Method method = bridge.getClass().getMethod(m.group(1), String.class);
        method.setAccessible(true);
        method.invoke(bridge, (String) new JSONTokener(m.group(2)).nextValue());
        idle(50);
    }

    static String find(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /** The page as a browser gets it. */
    static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

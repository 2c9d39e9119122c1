/*
 * Shows a web page in a WebView on its own screen and links that page to native features.
 * checkIntent reads the URL, title, share and jump extras. initViews picks the title bar, sets up
 * the WebView and registers JsBridge as "qk". initData sets up a bottom purchase bar for page type
 * 1 and then calls refresh, which loads the page through loadPage with an encoded session id
 * added. WebPageClient routes links and shows the page once it finishes or flags the main page as
 * failed, sharing pageUrl and loadFailed with refresh. JsBridge takes JSON strings from page
 * script to enter live rooms, rename, share, report purchases, open pages and share courses with a
 * reward box.
 */
package com.qk.qingka.module.web;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.pay.ChargeActivity;
import com.qk.qingka.module.pay.VipBuyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SuccessCallback;
import unnamed.RewardInfo;
import unnamed.RewardRepository;
import unnamed.ShareResult;
import unnamed.QqShare;
import unnamed.WeiboShare;
import unnamed.ViewFrameAnimator;
import unnamed.WebLauncher;
import unnamed.BaseLoadTask;
import unnamed.DeviceInfo;
import unnamed.Base64Utils;
import unnamed.ApiClient;
import unnamed.ServerApi;
import unnamed.ImageUtils;
import unnamed.AppNavigator;
import unnamed.UserSession;
import unnamed.ShareCallback;
import unnamed.LogUtils;
import unnamed.ToastUtils;
import unnamed.SystemUtils;
import unnamed.CustomDialog;
import unnamed.PromptDialog;
import unnamed.ShareUtils;
import unnamed.ShareManager;
import unnamed.LiveRoomManager;
import unnamed.UpdateManager;
import unnamed.TimedExecutor;
import unnamed.ScreenInfo;

public class WebActivity extends MyActivity {
    /**
     * Singleton used to open further web pages: from the top-right jump button and from
     * pushToNextPageWithUrl.
     */
    private WebLauncher navigator = WebLauncher.getInstance();
    private WebView webView;
    private View bottomBar;
    private Button leftButton;
    private Button rightButton;
    /**
     * Starts as the "url" extra, but loadPage can overwrite it with the URL that carries the sid
     * parameter. onBack and onReceivedError compare the WebView's URLs against this rewritten
     * value.
     */
    private String pageUrl;
    private String pageTitle;
    /**
     * Page type from the "type" extra. 1 shows the membership bottom bar and enables its buttons.
     * 2 makes pages pushed from script open for a result with request code 1001.
     */
    private int pageType;
    private int pageSubType;
    private long userId;
    private String shareTitle;
    private String shareDesc;
    private String sharePicUrl;
    private String shareUrl;
    private List<Integer> shareTypes;
    /**
     * Set by onReceivedError when the main page fails and cleared by refresh. While it is true,
     * onPageFinished does not reveal the WebView.
     */
    private boolean loadFailed;
    /**
     * When the icon id is above zero or jumpName is non-empty, the jump fields below are filled
     * from the intent. A non-empty jumpUrl then turns the top-right button into a link to another
     * web page.
     */
    private int jumpIconId;
    private String jumpName;
    private String jumpUrl;
    private String jumpTitle;
    private int jumpType;
    private int jumpSubType;

    /**
     * Shares to a WeChat friend. It shows a loading dialog, fetches the icon bitmap off the UI
     * thread and then calls ShareUtils.share on the UI thread with the last flag false.
     * shareToWechatCircle differs only in passing true.
     */
    private void shareToWechatFriend(final int shareId, final ShareCallback callback, String url, final String title, final String content, final String iconUrl) {
        showLoadingDialog();
        final String shareUrl = url;
        // The bitmap is fetched from the network inside this runnable, so the UI thread is not
        // blocked while the icon downloads.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.loadBitmapFromUrl(iconUrl);
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebActivity.this.cancelLoading();
                        // The loading dialog is closed before the share UI opens. A null bitmap
                        // from a failed download is passed through unchanged.
                        ShareUtils.share(WebActivity.this.activity, shareId, callback, shareUrl, bitmap, title, content, false);
                    }
                });
            }
        });
    }

    /**
     * Loads a URL into the WebView. The session id is added only when
     * compareAndSetRefreshState(false, true) returns true and the session id is non-empty. In that
     * case pageUrl is replaced by the URL that carries the sid. Link clicks routed through
     * shouldOverrideUrlLoading also come here.
     */
    private void loadPage(String url) {
        // Keeps the URL as passed, so the log line never holds the encoded session id.
        String loggedUrl = url;
        // Append the encoded session id to the URL
        if (this.compareAndSetRefreshState(false, true)) {
            String sid = ApiClient.getSession();
            if (!TextUtils.isEmpty(sid)) {
                url = url + ((url.indexOf("?") > 0 ? "&sid=" : "?sid=")) + Base64Utils.encode(sid.getBytes());
                this.pageUrl = url;
            }
        }

        this.webView.loadUrl(url);
        LogUtils.info(this.className, loggedUrl);
    }

    /**
     * Builds the share picker dialog and wires one row per allowed target, using share id 7 for
     * every target. A null list offers all four targets. A single-entry list skips the dialog and
     * shares directly, and an unknown single value does nothing. Any other list hides the rows it
     * does not contain.
     */
    private void showShareDialog(List<Integer> shareTypes, final ShareCallback callback, final String url, final String title, final String content, final String iconUrl) {
        // The dialog is created before the list is checked. On the single-type path it is built
        // but never shown.
        CustomDialog pickCameraPicDialog = new CustomDialog(this.activity, true, R.layout.dialog_share);
        pickCameraPicDialog.setBottomWindow(false, true);
        final CustomDialog dialog = pickCameraPicDialog;
        pickCameraPicDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        final String shareUrl = url + (url.contains("?") ? "&" : "?") + "uid=" + UserSession.getUserId();
        // Share types: 1 WeChat friend, 2 WeChat circle, 3 Sina, 4 QQ friend
        if (shareTypes == null) {
            shareTypes = new ArrayList<Integer>();
            shareTypes.add(1);
            shareTypes.add(2);
            shareTypes.add(3);
            shareTypes.add(4);
        } else if (shareTypes.size() == 1) {
            switch (shareTypes.get(0)) {
                case 1:
                    this.shareToWechatFriend(7, callback, shareUrl, title, content, iconUrl);
                    return;
                case 2:
                    this.shareToWechatCircle(7, callback, shareUrl, title, content, iconUrl);
                    return;
                case 3:
                    this.shareToSina(7, callback, shareUrl, title, content, iconUrl);
                    return;
                case 4:
                    this.shareToQq(7, callback, shareUrl, title, content, iconUrl);
                    return;
                default:
                    return;
            }
        }

        // Each allowed row cancels the dialog before starting its share, so the picker is gone
        // before any loading dialog appears.
        if (shareTypes.contains(1)) {
            pickCameraPicDialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    WebActivity.this.shareToWechatFriend(7, callback, shareUrl, title, content, iconUrl);
                }
            });
        } else {
            pickCameraPicDialog.findViewById(R.id.v_wechat_friend).setVisibility(View.GONE);
        }

        if (shareTypes.contains(2)) {
            pickCameraPicDialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    WebActivity.this.shareToWechatCircle(7, callback, shareUrl, title, content, iconUrl);
                }
            });
        } else {
            pickCameraPicDialog.findViewById(R.id.v_wechat_circle).setVisibility(View.GONE);
        }

        if (shareTypes.contains(3)) {
            pickCameraPicDialog.findViewById(R.id.v_sina).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    WebActivity.this.shareToSina(7, callback, shareUrl, title, content, iconUrl);
                }
            });
        } else {
            pickCameraPicDialog.findViewById(R.id.v_sina).setVisibility(View.GONE);
        }

        if (shareTypes.contains(4)) {
            pickCameraPicDialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    WebActivity.this.shareToQq(7, callback, shareUrl, title, content, iconUrl);
                }
            });
        } else {
            pickCameraPicDialog.findViewById(R.id.v_qq_friend).setVisibility(View.GONE);
        }

        // The dialog is shown only on the multi-option path. It is reached with two to four
        // matching rows, or with all rows hidden if none of the listed values is between 1 and 4.
        pickCameraPicDialog.show();
    }

    /**
     * Same flow as shareToWechatFriend: loading dialog, background bitmap fetch, then
     * ShareUtils.share on the UI thread. The only difference is that the last flag is true.
     */
    private void shareToWechatCircle(final int shareId, final ShareCallback callback, String url, final String title, final String content, final String iconUrl) {
        this.showLoadingDialog();
        final String shareUrl = url;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.loadBitmapFromUrl(iconUrl);
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebActivity.this.cancelLoading();
                        ShareUtils.share(WebActivity.this.activity, shareId, callback, shareUrl, bitmap, title, content, true);
                    }
                });
            }
        });
    }

    /**
     * Shares to Weibo. On the worker thread it first shortens the URL through ServerApi and then
     * loads the icon. On the UI thread it passes the short URL and the title with a fixed hashtag
     * appended. The content argument is not used by this target.
     */
    private void shareToSina(final int shareId, final ShareCallback callback, String url, final String title, final String content, final String iconUrl) {
        this.showLoadingDialog();
        final String shareUrl = url;
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The URL is shortened before the bitmap load, so both network calls run in
                // sequence on the same worker thread.
                String u = ServerApi.shortenSinaUrl(shareUrl);
                final Bitmap bitmap = ImageUtils.loadBitmapFromUrl(iconUrl);
                final String shortUrl = u;
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebActivity.this.cancelLoading();
                        WeiboShare.shareToWeibo(WebActivity.this.activity, shareId, callback, shortUrl, bitmap, title + "#声悦电台#");
                    }
                });
            }
        });
    }

    /**
     * Passes the icon URL straight to QqShare. No bitmap is loaded and no loading dialog is shown
     * here, unlike the other three targets.
     */
    private void shareToQq(final int shareId, final ShareCallback callback, String url, final String title, final String content, final String iconUrl) {
        QqShare.shareToQq(shareId, callback, this.activity, url, title, content, iconUrl, null);
    }

    /**
     * Destroys the WebView and closes the screen. Both onBack and onDestroy call this, and so do
     * the bottom buttons after they start a purchase screen. The body runs only when
     * compareAndSetLoadState(true, false) returns true.
     */
    private void cleanup() {
        if (this.compareAndSetLoadState(true, false)) {
            try {
                this.webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Skips finish when the activity is already finishing, which is the case when this is
            // reached from onDestroy.
            if (!this.isFinishing()) {
                this.finish();
            }
        }

    }

    /**
     * Retries the main page: it shows the loading view, clears the failure flag so onPageFinished
     * may reveal the page again, and reloads the current pageUrl.
     */
    @Override
    protected void refresh(View v) {
        this.showLoading(null);
        this.loadFailed = false;
        this.loadPage(this.pageUrl);
    }

    /**
     * Called from onPageFinished with null. The data is ignored. The first call reveals the
     * WebView and closes the loading view. Later calls find it already visible and do nothing.
     */
    @Override
    protected void bindData(Object data) {
        if (this.webView.getVisibility() != View.VISIBLE) {
            this.webView.setVisibility(View.VISIBLE);
            this.closeLoading(null);
        }
    }

    /**
     * Back handling. With forced set, it goes back in WebView history when the current URL differs
     * from pageUrl and history allows it. In every other case it calls cleanup, which closes the
     * screen.
     */
    @Override
    public void onBack(boolean forced) {
        if (forced) {
            String u = this.webView.getUrl();
            // The comparison uses pageUrl, which may already include the sid. Once the WebView is
            // back on that page, another back press leaves the screen instead of stepping further
            // back.
            if (u != null && !u.equals(this.pageUrl) && this.webView.canGoBack()) {
                this.webView.goBack();
                return;
            }
        }
        this.cleanup();
    }

    /**
     * Reads the launch extras and returns false, after a toast and finish, when the URL is missing
     * or empty. Otherwise it fills the page, share and jump fields that initViews, initData and
     * the click handlers read later.
     */
    @Override
    protected boolean checkIntent(Intent intent) {
        this.pageUrl = intent.getStringExtra("url");
        if (TextUtils.isEmpty(this.pageUrl)) {
            ToastUtils.show("地址为空");
            this.finish();
            return false;
        } else {
            // When UpdateManager.isQkXx is set, it shows a toast if the URL contains both "https:"
            // and "http:". It only warns and does not stop loading.
            if (UpdateManager.isQkXx && (this.pageUrl.contains("https:") && this.pageUrl.contains("http:"))) {
                ToastUtils.show("Https和Http共存");
            }
            this.pageTitle = intent.getStringExtra("title");
            if (this.pageTitle == null) {
                this.pageTitle = "";
            }

            this.pageType = intent.getIntExtra("type", 0);
            this.pageSubType = intent.getIntExtra("sub_type", 0);
            // Defaults to the logged-in user, so a page opened without "uid" treats the viewer as
            // its own subject in initData.
            this.userId = intent.getLongExtra("uid", UserSession.getUserId());
            this.shareTitle = intent.getStringExtra("share_title");
            // The other share extras are read only when a share title exists. An empty "share_url"
            // falls back to the page URL.
            if (!TextUtils.isEmpty(this.shareTitle)) {
                this.shareDesc = intent.getStringExtra("share_des");
                this.sharePicUrl = intent.getStringExtra("share_pic");
                this.shareUrl = intent.getStringExtra("share_url");
                if (TextUtils.isEmpty(this.shareUrl)) {
                    this.shareUrl = this.pageUrl;
                }
            }
            this.jumpIconId = intent.getIntExtra("jump_icon_id", 0);
            this.jumpName = intent.getStringExtra("jump_name");
            // Jump extras are read only when there is an icon or a label to show for them.
            if (this.jumpIconId > 0 || !TextUtils.isEmpty(this.jumpName)) {
                this.jumpUrl = intent.getStringExtra("jump_url");
                this.jumpTitle = intent.getStringExtra("jump_title");
                this.jumpType = intent.getIntExtra("jump_type", 0);
                this.jumpSubType = intent.getIntExtra("jump_sub_type", 0);
            }
            return true;
        }
    }

    /**
     * Sets up the title bar and the WebView before any page loads. The WebView starts hidden, and
     * bindData reveals it after the first successful page finish.
     */
    @Override
    protected void initViews() {
        // Title bar priority: the share button first, then a jump icon, then a jump label. It
        // falls back to the plain title when neither a share title nor a jump URL with an icon or
        // label exists.
        if (!TextUtils.isEmpty(this.shareTitle)) {
            this.showTitle(this.pageTitle, "分享");
        } else if (!TextUtils.isEmpty(this.jumpUrl) && (this.jumpIconId > 0 || !TextUtils.isEmpty(this.jumpName))) {
            if (this.jumpIconId > 0) {
                this.showTitle(this.pageTitle, this.jumpIconId);
            } else {
                this.showTitle(this.pageTitle, this.jumpName);
            }
        } else {
            this.showTitleOnly(this.pageTitle);
        }
        this.webView = (WebView) this.findViewById(R.id.web);
        this.webView.setVisibility(View.GONE);
        // Removes these three JavaScript interface names from the WebView before the app adds its
        // own bridge.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");

        // File access and saved passwords are turned off, and mixed content is allowed from API
        // 21, where the setting exists.
        WebSettings t = this.webView.getSettings();
        t.setSavePassword(false);
        t.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= 21) {
            t.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The cache mode depends on SystemUtils.checkNetwork(this, true): LOAD_NO_CACHE when it
        // returns true, LOAD_DEFAULT otherwise.
        t.setCacheMode(SystemUtils.checkNetwork(this, true) ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        t.setJavaScriptEnabled(true);
        t.setJavaScriptCanOpenWindowsAutomatically(true);
        t.setDomStorageEnabled(true);
        t.setSupportMultipleWindows(true);
        t.setLoadWithOverviewMode(true);
        t.setUseWideViewPort(true);
        // Appends " qkapp#" plus the app's version name and "#" to the default user agent, so page
        // script and the server can tell requests come from this app and which version.
        t.setUserAgentString(t.getUserAgentString() + " qkapp#" + DeviceInfo.versionName + "#");
        this.webView.setWebChromeClient(new WebActivity.WebChromeHandler());
        this.webView.setWebViewClient(new WebActivity.WebPageClient());
        // Page script reaches JsBridge through the name "qk", for example
        // qk.pushToNextPageWithUrl(url). Only the methods marked @JavascriptInterface can be
        // called.
        this.webView.addJavascriptInterface(new WebActivity.JsBridge(), "qk");
        this.bottomBar = this.findViewById(R.id.v_bottom);
        this.bottomBar.setVisibility(View.GONE);
        this.leftButton = (Button) this.findViewById(R.id.btn_bottom_left);
        this.rightButton = (Button) this.findViewById(R.id.btn_bottom_right);
        this.rightButton.setVisibility(View.GONE);
    }

    /**
     * For page type 1 it labels and shows the bottom bar, then starts the first load through
     * refresh. Other types keep the bar hidden.
     */
    @Override
    protected void initData() {
        if (this.pageType == 1) {
            this.leftButton.setText(this.pageSubType == 0 ? "成为会员" : "续费");
            // The gift button appears only when the page is about another user, meaning the "uid"
            // extra differs from the logged-in user.
            if (this.userId != UserSession.getUserId()) {
                this.rightButton.setText("赠送会员");
                this.rightButton.setVisibility(View.VISIBLE);
                // Picks which button is highlighted yellow. The left one is highlighted when the
                // viewer's profile level is below 2 or the sub type is 2 or more. For example,
                // level 3 with sub type 1 highlights the gift button instead.
                if (UserSession.getProfile().level < 2 || this.pageSubType >= 2) {
                    this.leftButton.setBackgroundResource(R.drawable.btn_yellow_bottom);
                    this.rightButton.setBackgroundResource(R.drawable.btn_grey_bottom);
                } else {
                    this.leftButton.setBackgroundResource(R.drawable.btn_grey_bottom);
                    this.rightButton.setBackgroundResource(R.drawable.btn_yellow_bottom);
                }
            }

            this.bottomBar.setVisibility(View.VISIBLE);
        }

        // Loading starts here rather than in initViews, so the bottom bar is set up before the
        // page appears.
        this.refresh(null);
    }

    /**
     * Passes a successful child page's result up. When a page opened with request code 1001
     * returns RESULT_OK (-1), this screen also reports RESULT_OK to its own caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            switch (requestCode) {
                case 1001:
                    this.setResult(-1);
                    return;
                default:
            }
        }
    }

    /**
     * For page type 1 it opens the membership purchase for the logged-in user and then closes this
     * screen through cleanup.
     */
    public void onClickBottomLeft(View v) {
        if (this.pageType == 1) {
            this.startActivity((new Intent(this.activity, VipBuyActivity.class)).putExtra("uid", UserSession.getUserId()));
            this.cleanup();
        }
    }

    /**
     * Opens the same purchase screen, but for the user this page is about, which makes it a gift.
     * It then closes this screen.
     */
    public void onClickBottomRight(View v) {
        if (this.pageType == 1) {
            this.startActivity((new Intent(this.activity, VipBuyActivity.class)).putExtra("uid", this.userId));
            this.cleanup();
        }
    }

    /**
     * The top-right button shares when a share title exists, otherwise it opens the jump page. The
     * shareTypes field is passed as is, and when it is null the picker offers all four targets.
     */
    @Override
    public void onClickTopRight(View v) {
        if (!TextUtils.isEmpty(this.shareTitle)) {
            this.showShareDialog(this.shareTypes, null, this.shareUrl, this.shareTitle, this.shareDesc, this.sharePicUrl);
        } else if (!TextUtils.isEmpty(this.jumpUrl)) {
            this.navigator.openWebPage(this.activity, this.jumpUrl, this.jumpTitle, this.jumpType, this.jumpSubType, this.userId);
        }

    }

    /**
     * Inflates the web layout through initView. The intent check and view setup run through the
     * base class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView(R.layout.activity_web);
    }

    /**
     * Destroys the WebView through cleanup before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {
        this.cleanup();
        super.onDestroy();
    }

    /**
     * Shows the network loading view only while the page is still hidden. After the first
     * successful finish, later failures leave the visible page in place.
     */
    @Override
    protected void onRefresh() {
        if (this.webView.getVisibility() != View.VISIBLE) {
            this.showLoadingNet(null);
        }
    }

    /**
     * Methods that page script calls through window.qk. Most take a JSON string, show a toast when
     * it is empty or unparsable, act on "rc" equal to 1, and then toast any "msg" whatever the rc
     * was.
     */
    class JsBridge {
        /**
         * Payload: rc, des_uid and optional is_close. A des_uid above zero enters that live room.
         * Zero or a negative value opens main tab 2 instead.
         */
        @JavascriptInterface
        public void userWillEnterLive(String param) {
            LogUtils.info(className, "useWillEnterLive : " + param);
            if (TextUtils.isEmpty(param)) {
                ToastUtils.show("获取数据失败");
            } else {
                try {
                    JSONObject json = new JSONObject(param);
                    // A missing "rc" or "des_uid" throws JSONException and ends up in the catch
                    // below. A missing "is_close" reads as false.
                    if (json.getInt("rc") == 1) {
                        long uid = json.getLong("des_uid");
                        final boolean isClose = json.optBoolean("is_close");
                        if (uid > 0L) {
                            // Entering the room the user is already in only shows a toast. No
                            // navigation happens.
                            if (LiveRoomManager.getInstance().liveUid == uid) {
                                ToastUtils.show("已在当前直播间");
                            } else {
                                // With is_close true, the web page closes only after enterLiveRoom
                                // reports success, so a failed entry leaves the page open.
                                AppNavigator.enterLiveRoom(activity, uid, new SuccessCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (isClose && result) {
                                            WebActivity.this.finish();
                                        }
                                    }
                                });
                            }
                        } else {
                            AppNavigator.openMainTab(2, true);
                        }
                    }

                    // "msg" is read even when rc is not 1, so the page can show an error text
                    // through this path.
                    String e = json.optString("msg");
                    if (!TextUtils.isEmpty(e)) {
                        ToastUtils.show(e);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    ToastUtils.show("读取数据失败");
                }
            }

        }

        /**
         * Payload: rc and name. On rc 1 it sets the local profile nickname to the new name and
         * then calls uploadExtra on the profile.
         */
        @JavascriptInterface
        public void useRenameCard(String param) {
            LogUtils.info(className, "useRenameCard : " + param);
            if (TextUtils.isEmpty(param)) {
                ToastUtils.show("获取数据失败");
            } else {
                try {
                    JSONObject json = new JSONObject(param);
                    if (json.getInt("rc") == 1) {
                        UserSession.getProfile().nickname = json.getString("name");
                        UserSession.getProfile().uploadExtra();
                    }

                    String e = json.optString("msg");
                    if (!TextUtils.isEmpty(e)) {
                        ToastUtils.show(e);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    ToastUtils.show("读取数据失败");
                }
            }

        }

        /**
         * Payload: rc, url, title, optional type_list, des, img_url and tag. It shows the share
         * picker on the UI thread, and after a successful share it reports the share id together
         * with the tag.
         */
        @JavascriptInterface
        public void shareToThirdPlatform(String param) {
            LogUtils.info(className, "shareToThirdPlatform : " + param);
            if (TextUtils.isEmpty(param)) {
                ToastUtils.show("获取数据失败");
            } else {
                try {
                    JSONObject json = new JSONObject(param);
                    if (json.getInt("rc") == 1) {
                        List typeList = null;
                        // A missing or empty "type_list" leaves the list null, which makes
                        // showShareDialog offer all four targets. For example, [3] shares straight
                        // to Weibo with no picker.
                        JSONArray array = json.optJSONArray("type_list");
                        if (array != null) {
                            int length = array.length();
                            if (length > 0) {
                                typeList = new ArrayList<Integer>();

                                for (int i = 0; i < length; ++i) {
                                    typeList.add(array.getInt(i));
                                }
                            }
                        }

                        // "url" and "title" are required, so a payload without them throws and
                        // shows the read-failure toast. The other three fields default to empty
                        // strings.
                        final String url = json.getString("url");
                        final String title = json.getString("title");
                        final String des = json.optString("des");
                        final String imgUrl = json.optString("img_url");
                        final String tag = json.optString("tag");
                        final List types = typeList;
                        // Bridge methods run on the WebView's own thread; the dialog is the UI thread's.
                        WebActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebActivity.this.showShareDialog(types, new ShareCallback() {
                                    @Override
                                    public void onShareResult(final int shareId, int rc) {
                                        // only a share that went through is reported
                                        if (rc != 1) {
                                            return;
                                        }
                                        // Reports the share with type 5, the page's tag and the id
                                        // handed to the callback. The result is not used, since
                                        // onDataLoaded is empty.
                                        new BaseLoadTask(WebActivity.this.activity, false) {
                                            @Override
                                            public Object loadInBackground() {
                                                return ShareManager.getInstance().shareByText(5, tag, shareId);
                                            }

                                            @Override
                                            public void onDataLoaded(View contentView, Object data) {
                                            }
                                        };
                                    }
                                }, url, title, des, imgUrl);
                            }
                        });
                    }

                    String msg = json.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    ToastUtils.show("读取数据失败");
                }
            }

        }

        /**
         * Payload: rc with optional msg. rc 1 marks this screen's result as RESULT_OK, so the
         * opener sees a completed purchase. rc 2 opens the charge screen. Any other value only
         * shows the message.
         */
        @JavascriptInterface
        public void buyThingsResult(String param) {
            LogUtils.info(className, "buyThingsResultWithDict : " + param);
            if (TextUtils.isEmpty(param)) {
                ToastUtils.show("获取数据失败");
            } else {
                try {
                    JSONObject json = new JSONObject(param);
                    // With no break after case 2, the switch ends right there. Unknown codes fall
                    // out of the switch with no action.
                    switch (json.getInt("rc")) {
                        case 1:
                            WebActivity.this.setResult(-1);
                            break;
                        case 2:
                            WebActivity.this.openActivity(ChargeActivity.class);
                    }

                    String e = json.optString("msg");
                    if (!TextUtils.isEmpty(e)) {
                        ToastUtils.show(e);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    ToastUtils.show("读取数据失败");
                }
            }

        }

        /**
         * The argument is a plain URL, not JSON. The new page opens through the same web launcher.
         */
        @JavascriptInterface
        public void pushToNextPageWithUrl(String param) {
            LogUtils.info(className, "pushToNextPageWithUrl : " + param);
            if (TextUtils.isEmpty(param)) {
                ToastUtils.show("获取数据失败");
            } else if (WebActivity.this.pageType == 2) {
                WebActivity.this.navigator.openWebWithUid(WebActivity.this.activity, 1001, param, null, WebActivity.this.userId);
            } else {
                WebActivity.this.navigator.openWeb(WebActivity.this.activity, param);
            }

        }

        /**
         * Payload: id, name and cover, all required. It fetches a small cover bitmap, shares a
         * course link to WeChat, records the share with the server, and then shows either the
         * reward box or a prompt dialog.
         */
        @JavascriptInterface
        public void clickShareCourse(String param) {
            LogUtils.info(className, "clickShareCourse : " + param);
            if (TextUtils.isEmpty(param)) {
                ToastUtils.show("获取数据失败");
            } else {
                try {
                    JSONObject e = new JSONObject(param);
                    final long id = e.getLong("id");
                    final String name = e.getString("name");
                    final String cover = e.getString("cover");
                    // The cover download runs in loadInBackground, with a "please wait" loading
                    // text shown while it runs.
                    new BaseLoadTask(WebActivity.this.activity, "请稍候...", false) {
                        @Override
                        public Object loadInBackground() {
                            return ImageUtils.loadBitmapFromUrl(AppNavigator.toSmallImageUrl(cover));
                        }

                        @Override
                        public void onDataLoaded(View contentView, Object v) {
                            // A failed download gives null, which is passed to the share as a
                            // missing thumbnail.
                            Bitmap small = v != null ? (Bitmap) v : null;
                            // The link carries Base64 of the decimal user id as srcuid, plus the
                            // course id and st=0. For user 42 and course 7 that is the share page
                            // with srcuid set to Base64 of the string "42", then &cid=7&st=0.
                            String url = ServerApi.buildDocUrl("wap/course/share.htm") + "?srcuid=" + Base64Utils.encode(Long.toString(UserSession.getUserId()).getBytes()) + "&cid=" + id + "&st=0";
                            // Uses share id 2 and passes true as the last flag, the same value
                            // shareToWechatCircle passes.
                            ShareUtils.share(WebActivity.this.activity, 2, new ShareCallback() {
                                @Override
                                public void onShareResult(int share, int success) {
                                    // Only a success code of 1 records the share. Any other code
                                    // ends the flow silently.
                                    if (success == 1) {
                                        new BaseLoadTask(WebActivity.this.activity, "请稍候...", false) {
                                            @Override
                                            public Object loadInBackground() {
                                                return ShareManager.getInstance().requestShare(3, id, 2, null);
                                            }

                                            @Override
                                            public void onDataLoaded(View contentView, Object data) {
                                                final ShareResult result = (ShareResult) data;
                                                // A result that is not a success shows nothing, so
                                                // the user sees no dialog after the share.
                                                if (result.isSuccess()) {
                                                    PromptDialog confirmDialog;
                                                    if (result.reward) {
                                                        // A reward with a share id above zero opens the box
                                                        // dialog and returns early. A reward without an id
                                                        // falls through to the prompt dialog below.
                                                        if (result.shareId > 0) {
                                                            final Dialog boxDialog = new Dialog(WebActivity.this.activity, R.style.DialogTheme);
                                                            boxDialog.getWindow().setContentView(R.layout.dialog_course_share_box);
                                                            boxDialog.setCancelable(true);
                                                            final TextView titleView = (TextView) boxDialog.findViewById(R.id.tv_title);
                                                            final ImageView view = (ImageView) boxDialog.findViewById(R.id.iv_box);
                                                            final SimpleDraweeView iconView = (SimpleDraweeView) boxDialog.findViewById(R.id.iv_reward);
                                                            final TextView nameView = (TextView) boxDialog.findViewById(R.id.tv_reward);
                                                            final TextView btn = (TextView) boxDialog.findViewById(R.id.tv_prompt);
                                                            btn.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // The button is disabled first so repeated taps
                                                                    // cannot start several reward requests. It is
                                                                    // enabled again when the request finishes, whether
                                                                    // it returns data, returns empty or fails.
                                                                    v.setEnabled(false);
                                                                    new BaseLoadTask(WebActivity.this.activity, false) {
                                                                        @Override
                                                                        public Object loadInBackground() {
                                                                            return RewardRepository.getInstance().getRewardInfo(result.shareId);
                                                                        }

                                                                        @Override
                                                                        public void onDataLoaded(View contentView, Object rewardData) {
                                                                            final RewardInfo info = (RewardInfo) rewardData;
                                                                            // The opening frames play at 100 ms each, starting
                                                                            // at once. The closing frames play at 200 ms each,
                                                                            // offset by 3 × 100 = 300 ms. The reveal waits 300 +
                                                                            // 5 × 200 = 1300 ms. The final 0 in the second array
                                                                            // is passed as a frame value like the others.
                                                                            final int[] from = new int[]{R.drawable.ic_live_box_3_1, R.drawable.ic_live_box_3_2, R.drawable.ic_live_box_3_3};
                                                                            final int[] to = new int[]{R.drawable.ic_live_box_3_5, R.drawable.ic_live_box_3_6, R.drawable.ic_live_box_3_7, R.drawable.ic_live_box_3_8, 0};
                                                                            ViewFrameAnimator.animateFrames(view, from, 100, 0);
                                                                            ViewFrameAnimator.animateFrames(view, to, 200, 100 * from.length);
                                                                            // Show the reward once both frame animations have finished
                                                                            WebActivity.this.handler.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    titleView.setText("恭喜你获得");
                                                                                    ImageUtils.loadDraweeImageResized(iconView, info.rewardUrl, ScreenInfo.dpToPx(88), ScreenInfo.dpToPx(60));
                                                                                    nameView.setText(info.rewardName);
                                                                                    btn.setText("确定");
                                                                                    btn.setEnabled(true);
                                                                                    btn.setOnClickListener(new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            boxDialog.cancel();
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }, 100 * from.length + 200 * to.length);
                                                                        }

                                                                        // An empty answer re-enables the button, so the user
                                                                        // can tap again and retry.
                                                                        @Override
                                                                        public void onEmpty(View contentView) {
                                                                            btn.setEnabled(true);
                                                                        }

                                                                        // Same as onEmpty: a failed request leaves the box
                                                                        // closed and tappable again.
                                                                        @Override
                                                                        public void onError(View contentView, boolean network, String message) {
                                                                            btn.setEnabled(true);
                                                                        }
                                                                    };
                                                                }
                                                            });
                                                            boxDialog.show();
                                                            return;
                                                        }

                                                        // The two prompt texts differ only in the final
                                                        // exclamation mark. The one chosen depends on
                                                        // whether a reward was flagged without a share id.
                                                        confirmDialog = new PromptDialog(WebActivity.this.activity, true, null, "活动时间的每天18:00~24:00首次分享有机会瓜分金币奖池，千万不要错过哟", "知道了");
                                                    } else {
                                                        confirmDialog = new PromptDialog(WebActivity.this.activity, true, null, "活动时间的每天18:00~24:00首次分享有机会瓜分金币奖池，千万不要错过哟！", "知道了");
                                                    }

                                                    confirmDialog.show();
                                                }

                                            }
                                        };
                                    }

                                }
                            }, url, small, "听课程领红包 | " + name, "既能学习，又能领红包；声悦电台精品课程，轻松传递你想要的知识！", true);
                        }
                    };
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    ToastUtils.show("读取数据失败");
                }
            }

        }
    }

    /**
     * Replaces the WebView's JavaScript alert with the app's prompt dialog.
     */
    class WebChromeHandler extends WebChromeClient {
        WebChromeHandler() {
        }

        /**
         * Returning true tells the WebView the alert is handled, so it shows no dialog of its own.
         * Script blocked on alert() resumes only when the dialog is cancelled and confirm() is
         * called.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            PromptDialog dialog = new PromptDialog(WebActivity.this.activity, true, null, message, "确定");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.confirm();
                }
            });
            dialog.show();
            return true;
        }

        /**
         * Only calls the base class. Progress is not shown anywhere.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Handles page lifecycle and link routing for the WebView. Each callback acts only while
     * isLoadStateSet() returns true.
     */
    class WebPageClient extends WebViewClient {
        WebPageClient() {
        }

        /**
         * After a finish with no recorded failure, it fills an empty title from the document and
         * reveals the page through bindData. Any exception here is caught and printed, so a bad
         * title view cannot crash the callback.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (WebActivity.this.isLoadStateSet()) {
                try {
                    if (!WebActivity.this.loadFailed) {
                        if (TextUtils.isEmpty(WebActivity.this.pageTitle)) {
                            WebActivity.this.pageTitle = view.getTitle();
                            // A document title containing "/" is kept in the field but not shown.
                            // For example, "host/page" is skipped, while "Help" is written into
                            // the title bar.
                            if (!TextUtils.isEmpty(WebActivity.this.pageTitle) && WebActivity.this.pageTitle.indexOf("/") == -1) {
                                ((TextView) WebActivity.this.findViewById(R.id.tv_title)).setText(WebActivity.this.pageTitle);
                                LogUtils.info(WebActivity.this.className, "onPageFinished:title " + WebActivity.this.pageTitle);
                            }
                        }

                        WebActivity.this.bindData(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Returning true means this client handles the navigation itself. Returning false, when
         * the load state is not set, lets the WebView load the URL normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.info(WebActivity.this.className, "shouldOverrideUrlLoading: url " + url);
            if (WebActivity.this.isLoadStateSet()) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("qk")) {
                        try {
                            MainActivity.handleScheme(WebActivity.this.activity, url.substring(url.indexOf("?") + 1, url.length()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("wx.tenpay.com")) {
                        // WeChat pay pages are loaded with a Referer header
                        HashMap extraHeaders = new HashMap();
                        // The tenpay URL is loaded directly in the WebView with this Referer
                        // header, skipping loadPage and its sid handling.
                        extraHeaders.put("Referer", "http://pay.example");
                        view.loadUrl(url, extraHeaders);
                    } else if (!url.startsWith("alipays://platformapi") && !url.startsWith("weixin://wap/pay?")) {
                        WebActivity.this.loadPage(url);
                    } else {
                        // the pay app may not be on this phone
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            WebActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Once the load state is set, every URL is reported as handled, including an empty
                // one that is simply dropped.
                return true;
            } else {
                return false;
            }
        }

        /**
         * Reacts only to errors on the main page, while the load state is set. Errors from
         * sub-resources or other URLs are logged by the base class alone.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (WebActivity.this.isLoadStateSet()) {
                LogUtils.info(WebActivity.this.className, "onReceivedError: errorCode " + errorCode + " description " + description + " failingUrl " + failingUrl);
                // The match is exact against pageUrl, which is the sid-carrying URL whenever
                // loadPage rewrote it.
                if (failingUrl != null && failingUrl.equals(WebActivity.this.pageUrl)) {
                    WebActivity.this.loadFailed = true;
                    WebActivity.this.onRefresh();
                    // With UpdateManager.isQkXx set, the toast shows the raw error code and
                    // description, for example "-2 net::ERR_NAME_NOT_RESOLVED". Otherwise it shows
                    // a generic load-failure message.
                    String t = UpdateManager.isQkXx ? errorCode + " " + description : "加载内容失败";
                    ToastUtils.show(t);
                }
            }

        }
    }
}

/*
 * Builds intents for WebActivity and starts them. Shortcut methods fill in fixed defaults and call
 * one of two full builders. openWebWithJump adds extras for a jump link, and openWebWithShare adds
 * share extras. Both use startActivityForResult only for a non-negative request code with an
 * Activity context, and a plain start otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qk.qingka.module.web.WebActivity;

public class WebLauncher extends BaseCleaner {
    private static WebLauncher instance;

    public static synchronized WebLauncher getInstance() {
        if (instance == null) {
            instance = new WebLauncher();
        }

        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * Passes request code -1, so this always uses a plain start.
     */
    public void openWebPage(Activity activity, String url, String title, int editable, int type, long callbackUid) {
        openWebWithJump(activity, -1, url, title, editable, type, callbackUid, 0, null, null, null, 0, 0);
    }

    /**
     * Opens the shop page with a jump link to the backpack page, both URLs built by
     * ServerApi.buildLiveUrl.
     */
    public void openShopPage(Context context, int requestCode) {
        String url = ServerApi.buildLiveUrl("app/shop/index.html");
        int type = 2;
        long uid = UserSession.getUserId();
        String jumpUrl = ServerApi.buildLiveUrl("app/backpack/index.html");

        // The local type 2 sits in the editable position, so it lands in the "type" extra, while
        // "sub_type" gets 0.
        openWebWithJump(context, requestCode, url, "示例商城", type, 0, uid, 0, "背包", jumpUrl, "我的背包", 0, 0);
    }

    /**
     * Extra names differ from parameter names: editable goes to "type", type to "sub_type",
     * jumpEditable to "jump_type" and jumpType to "jump_sub_type".
     */
    public void openWebWithJump(Context context, int requestCode, String url, String title, int editable, int type,
                                long callbackUid, int jumpIcon, String jumpText, String jumpUrl, String jumpTitle, int jumpEditable, int jumpType) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", editable);
        intent.putExtra("sub_type", type);
        intent.putExtra("uid", callbackUid);
        intent.putExtra("jump_icon_id", jumpIcon);
        intent.putExtra("jump_name", jumpText);
        intent.putExtra("jump_url", jumpUrl);
        intent.putExtra("jump_title", jumpTitle);
        intent.putExtra("jump_type", jumpEditable);
        intent.putExtra("jump_sub_type", jumpType);

        // A non-Activity context with a request code still launches the page, but through a plain
        // start that returns no result.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same keys as openWebWithJump for url, title, type and uid, with share extras
     * instead of jump extras.
     */
    public void openWebWithShare(Context context, int requestCode, String url, String title, int editable, int type,
                                 long callbackUid, String shareTitle, String shareDescription, String shareIconUrl, String shareUrl) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", editable);
        intent.putExtra("sub_type", type);
        intent.putExtra("uid", callbackUid);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_des", shareDescription);
        intent.putExtra("share_pic", shareIconUrl);
        intent.putExtra("share_url", shareUrl);

        // Same launch rule as openWebWithJump: a result is requested only for an Activity with a
        // non-negative request code.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Fixes the "type" extra at 2 and keeps the caller's request code.
     */
    public void openWebWithUid(Context context, int requestCode, String url, String title, long callbackUid) {
        openWebWithJump(context, requestCode, url, title, 2, 0, callbackUid, 0, null, null, null, 0, 0);
    }

    public void openWeb(Context context, String url) {
        openWebWithJump(context, -1, url, null, 0, 0, 0, 0, null, null, null, 0, 0);
    }

    public void openWebWithTitle(Context context, String url, String title) {
        openWebWithJump(context, -1, url, title, 0, 0, 0, 0, null, null, null, 0, 0);
    }

    /**
     * Fixes the "type" extra at 1; the type argument goes to "sub_type".
     */
    public void openWebWithType(Context context, String url, String title, int type, long callbackUid) {
        openWebWithJump(context, -1, url, title, 1, type, callbackUid, 0, null, null, null, 0, 0);
    }

    /**
     * Passes an icon id with no jump name, while openWebWithJumpName does the reverse.
     */
    public void openWebWithJumpIcon(Context context, String url, String title, int jumpIcon, String jumpUrl, String jumpTitle) {
        openWebWithJump(context, -1, url, title, 0, 0, 0, jumpIcon, null, jumpUrl, jumpTitle, 0, 0);
    }

    public void openWebWithJumpName(Context context, String url, String title, String jumpName, String jumpUrl, String jumpTitle) {
        openWebWithJump(context, -1, url, title, 0, 0, 0, 0, jumpName, jumpUrl, jumpTitle, 0, 0);
    }

    /**
     * Plain start that carries share extras only.
     */
    public void openWebWithShareInfo(Context context, String url, String title, String shareTitle, String shareDescription, String shareIconUrl, String shareUrl) {
        openWebWithShare(context, -1, url, title, 0, 0, 0, shareTitle, shareDescription, shareIconUrl, shareUrl);
    }
}

/*
 * Shares a link to QQ, optionally with a summary, image and audio. shareToQq packs the share
 * fields into a Bundle. When a QQ package is installed, it hands the Bundle and type to
 * TencentShareActivity and passes the callback through that activity's static field. Otherwise it
 * calls the SDK directly with a QqShareListener that has no activity to finish. getTencent lazily
 * creates one shared SDK instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qk.qingka.third.qq.TencentShareActivity;
import com.tencent.tauth.Tencent;

public class QqShare {
    private static Tencent tencentInstance;

    public static Tencent getTencent(Context ctx) {
        if (tencentInstance == null) {
            tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID", ctx);
        }
        return tencentInstance;
    }

    public static void shareToQq(int type, ShareCallback callback, Activity act, String url, String title, String summary, String imageUrl, String audioUrl) {
        Bundle params = new Bundle();
        // req_type is 1 for a plain link and 2 when audioUrl is non-empty; empty optional fields
        // are left out of the Bundle entirely.
        params.putInt("req_type", TextUtils.isEmpty(audioUrl) ? 1 : 2);
        params.putString("targetUrl", url);
        params.putString("title", title);
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }
        if (!TextUtils.isEmpty(audioUrl)) {
            params.putString("audio_url", audioUrl);
        }
        if (isQqInstalled(act, false)) {
            Intent intent = new Intent(act, TencentShareActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("params", params);
            // NEW_TASK is added only when AppNavigator reports the caller is outside the main
            // task.
            if (!AppNavigator.isInMainTask(act)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The callback goes into a static field rather than the Intent, so a later share
            // replaces it.
            TencentShareActivity.shareCallback = callback;
            act.startActivity(intent);
            return;
        }
        getTencent(act).shareToQQ(act, params, new QqShareListener(type, callback, null));
    }

    /**
     * Either of the two package names counts as installed; the toast appears only when neither is
     * present and showToast is true.
     */
    public static boolean isQqInstalled(Context ctx, boolean showToast) {
        boolean app =
                ApkDownloader.isAppInstalled(ctx, "com.tencent.mobileqq") || ApkDownloader.isAppInstalled(ctx, "com.tencent.qqlite");
        if (!app && showToast) {
            ToastUtils.show("未安装QQ");
        }
        return app;
    }
}

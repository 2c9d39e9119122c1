/*
 * Starts Weibo sharing and builds the message the Weibo SDK sends. shareToWeibo and
 * shareToWeiboWithExtras store their arguments in static fields of SinaShareActivity and then
 * start it, so the data travels outside the Intent. shareWebpage assembles a WeiboMultiMessage
 * from a webpage object, a text object and an optional image, then passes it to the given
 * WbShareHandler. initSdk registers the SDK once per process.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.qk.qingka.R;
import com.qk.qingka.third.sina.SinaShareActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare {
    /**
     * Guards initSdk so WbSdk.install runs only on the first call; nothing here resets it.
     */
    private static boolean sdkInstalled;

    public static void shareToWeibo(Activity act, int type, ShareCallback callback, String url, Bitmap bmp, String content) {
        // Every field is set before startActivity, and each later share overwrites them; this
        // variant leaves shareExtra and shareExtraText holding whatever an earlier call stored.
        SinaShareActivity.shareType = type;
        SinaShareActivity.shareCallback = callback;
        SinaShareActivity.shareUrl = url;
        SinaShareActivity.shareBitmap = bmp;
        SinaShareActivity.shareContent = content;
        Intent intent = new Intent(act, SinaShareActivity.class);
        if (!AppNavigator.isInMainTask(act)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        act.startActivity(intent);
    }

    public static void shareToWeiboWithExtras(Activity act, int type, ShareCallback callback, String url, Bitmap bmp, String content, String extra1, String extra2) {
        SinaShareActivity.shareType = type;
        SinaShareActivity.shareCallback = callback;
        SinaShareActivity.shareUrl = url;
        SinaShareActivity.shareBitmap = bmp;
        SinaShareActivity.shareContent = content;
        SinaShareActivity.shareExtra = extra1;
        SinaShareActivity.shareExtraText = extra2;
        Intent intent = new Intent(act, SinaShareActivity.class);
        if (!AppNavigator.isInMainTask(act)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        act.startActivity(intent);
    }

    public static void shareWebpage(Activity act, WbShareHandler shareHandler, String url, Bitmap bmp, String content) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.description = content;
        // The thumbnail is always the app's ic_share_qk drawable scaled to 96 by 96 pixels,
        // whatever bmp holds.
        mediaObject.setThumbImage(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(act.getResources(),
                R.drawable.ic_share_qk), 96, 96));
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "";
        weiboMessage.mediaObject = mediaObject;
        TextObject textObject = new TextObject();
        textObject.text = content;
        textObject.actionUrl = url;
        weiboMessage.textObject = textObject;
        // The image part is added only when a bitmap is given, while the text object always
        // carries the content and url.
        if (bmp != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bmp);
            weiboMessage.imageObject = imageObject;
        }
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Sends the same message shareWebpage builds from the same url, bitmap and content.
     */
    public static void shareWebpageWithExtras(Activity act, WbShareHandler shareHandler, String url, Bitmap bmp, String content, String extra1, String extra2) {
        shareWebpage(act, shareHandler, url, bmp, content);
    }

    public static void initSdk(Context ctx) {
        if (!sdkInstalled) {
            // install receives the application context, while AuthInfo gets ctx as passed.
            WbSdk.install(ctx.getApplicationContext(), new AuthInfo(ctx, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", ""));
            sdkInstalled = true;
        }
    }
}

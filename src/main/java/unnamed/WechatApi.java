/*
 * Keeps a single IWXAPI that is shared by every caller and is created and registered on first use.
 * The static block registers at class load when the application context already exists. Otherwise,
 * the first ensureRegistered or checkInstalled call registers through the activity it is given.
 * checkInstalled reports whether the WeChat app is installed and can show a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.qk.qingka.MyApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信开放平台: 持有注册到微信的 IWXAPI(登录, 支付, 分享共用)和应用的 AppID/AppSecret.
 * AppID 与 AppSecret 不在本仓库中, 保持为空.
 */
public class WechatApi {

    private static final String APP_ID = "";
    private static final String APP_SECRET = "";

    public static IWXAPI wxApi;

    static {
        if (MyApplication.appContext != null) {
            register(MyApplication.appContext);
        }
    }

    private static synchronized void register(Context context) {
        // Only the first call creates the instance; synchronized keeps concurrent callers from
        // creating two.
        if (wxApi == null) {
            // The application context is passed, so the instance does not hold the activity.
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
            wxApi.registerApp(APP_ID);
        }
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    /**
     * 页面打开时确保已注册到微信
     */
    public static void ensureRegistered(Activity activity) {
        register(activity);
    }

    /**
     * 微信未安装时返回 false, showToast 为 true 时提示
     */
    public static boolean checkInstalled(Activity activity, boolean showToast) {
        register(activity);
        if (!wxApi.isWXAppInstalled()) {
            if (showToast) {
                ToastUtils.show("请先安装微信");
            }
            return false;
        }
        return true;
    }
}

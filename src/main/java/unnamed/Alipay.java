/*
 * Launches the payment app and builds, signs and submits mobile payment orders. buildOrderInfo
 * assembles a key="value" order string joined by &. signContent signs that string with the static
 * rsaPrivateKey through RsaSigner. pay2 then appends the URL-encoded signature and the sign type
 * and hands the whole string to the SDK's PayTask, turning the returned status into a toast and a
 * 1, 2 or 0 for the caller's PayCallback. rsaPrivateKey has to be set before pay2 runs, and static
 * helpers also detect a handler for the alipays scheme and mask account names for display.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Alipay {
    private static String PARTNER_ID = "YOUR_PARTNER_ID";
    private static String SELLER_EMAIL = "seller@merchant.example";
    public static String rsaPrivateKey;
    private static final String TAG = "amc";

    public static void openAlipayUrl(Context ctx, String url) {
        Intent action = new Intent("android.intent.action.VIEW");
        // The target url is percent-encoded so it travels as one query value inside the scheme
        // url. Nothing here checks for a handler, and startActivity throws
        // ActivityNotFoundException when none exists, so callers can test isAlipayInstalled first.
        action.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url)));
        ctx.startActivity(action);
    }

    public static boolean isAlipayInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        Intent testIntent = new Intent("android.intent.action.VIEW");
        testIntent.setData(Uri.parse("alipays://"));
        // Any activity that resolves a VIEW intent for the bare scheme counts as installed; a null
        // or empty result means none.
        List<ResolveInfo> list = pm.queryIntentActivities(testIntent, 64);

        if (list == null || list.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Keeps the first three characters and hides part of the rest; any exception, including null
     * or too-short input, is caught and the empty string is returned. Without an @, "13812345678"
     * becomes "138****5678", while input shorter than four characters throws in substring and
     * yields "".
     */
    public static String maskAccount(String account) {
        String mask = "";
        try {
            if (account.contains("@")) {
                int atCount = account.indexOf("@");
                if (atCount >= 4) {
                    atCount--;
                }
                mask = account.substring(0, 3) + "***" + account.substring(atCount, account.length());
                return mask;
            } else {
                mask = account.substring(0, 3) + "****" + account.substring(account.length() - 4, account.length());
                return mask;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mask;
        }
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    public String signContent(String content) {
        return RsaSigner.sign(content, rsaPrivateKey);
    }

    public String buildOrderInfo(String name, String desc, String priceStr, String orderNo, String notifyUrl) {
        String orderInfo = "partner=\"" + PARTNER_ID + "\"";
        orderInfo = orderInfo + "&seller_id=\"" + SELLER_EMAIL + "\"";
        orderInfo = orderInfo + "&out_trade_no=\"" + orderNo + "\"";
        orderInfo = orderInfo + "&subject=\"" + name + "\"";
        orderInfo = orderInfo + "&body=\"" + desc + "\"";
        orderInfo = orderInfo + "&total_fee=\"" + priceStr + "\"";
        orderInfo = orderInfo + "&notify_url=\"" + notifyUrl + "\"";
        orderInfo = orderInfo + "&service=\"mobile.securitypay.pay\"";
        orderInfo = orderInfo + "&payment_type=\"1\"";
        orderInfo = orderInfo + "&_input_charset=\"utf-8\"";
        orderInfo = orderInfo + "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    public void pay2(final Activity activity, final PayCallback callback, final String name, final String desc, final String priceStr, String orderNo,
                     final String notifyUrl) {
        String orderParam = buildOrderInfo(name, desc, priceStr, orderNo, notifyUrl);
        LogUtils.info(TAG, "orderInfo:" + orderParam);
        String sign = signContent(orderParam);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The signature covers only orderParam; the sign and sign_type fields are appended after
        // signing, in that order, with the signature URL-encoded as UTF-8.
        final String payInfo = orderParam + "&sign=\"" + sign + "\"&" + getSignType();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow returns its result string, which
                // PayResultParser reduces to resultStatus.
                String resultCode = new PayTask(activity).pay(payInfo);
                String resultStatus = new PayResultParser(resultCode).getResultStatus();
                LogUtils.info(TAG, "resultStatus:" + resultStatus);
                // Status 9000 gives callback value 1, 8000 gives 2, and every other status, 6001
                // included, gives 0; 6001 only changes the toast text.
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.show("支付成功");
                    callback.onResult(1);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtils.show("支付结果确认中");
                    callback.onResult(2);
                } else {
                    ToastUtils.show(TextUtils.equals(resultStatus, "6001") ? "支付取消" : "支付失败");
                    callback.onResult(0);
                }
            }
        });
    }
}

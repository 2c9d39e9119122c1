// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not served here).
// No payment can be made on this machine: pay() answers unpaid (resultStatus 6001, user cancelled),
// in the SDK's "resultStatus={..};memo={..};result={..}" form. Only a test's own call to
// setResultStatus may make it answer otherwise (e.g. "9000" for paid). A paid answer comes after
// Alipay's server has told the merchant: a POST of out_trade_no and trade_status=TRADE_SUCCESS to the
// order's notify_url, as Alipay's asynchronous notice does.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID = "6001";

    private static volatile String resultStatus = UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the status the next pay() calls answer; null restores unpaid. */
    public static void setResultStatus(String status) {
        resultStatus = status == null ? UNPAID : status;
    }

    public String pay(String orderInfo) {
        String status = resultStatus;
        if ("9000".equals(status)) {
            notifyMerchant(orderInfo);
        }
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
    }

    /** Alipay's server notice of a paid order: the order's out_trade_no to its notify_url. */
    private static void notifyMerchant(String orderInfo) {
        String orderNo = field(orderInfo, "out_trade_no");
        String url = field(orderInfo, "notify_url");
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().write(("out_trade_no=" + java.net.URLEncoder.encode(orderNo, "UTF-8")
                    + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            conn.getResponseCode();
            conn.disconnect();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** A field of the order string: key="value". */
    private static String field(String orderInfo, String key) {
        int start = orderInfo.indexOf(key + "=\"");
        if (start < 0) {
            return "";
        }
        start += key.length() + 2;
        return orderInfo.substring(start, orderInfo.indexOf('"', start));
    }
}

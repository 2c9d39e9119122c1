// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not served here).
// No payment can be made on this machine: pay() answers unpaid (resultStatus 6001, user cancelled),
// in the SDK's "resultStatus={..};memo={..};result={..}" form. Only a test's own call to
// setResultStatus may make it answer otherwise (e.g. "9000" for paid).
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
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "}";
    }
}

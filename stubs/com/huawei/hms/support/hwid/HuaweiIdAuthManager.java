/*
 * Stand-in for Huawei HMS Account Kit (com.huawei.hms / com.huawei.hmf, not served on Maven Central): only the
 * members the app calls. On this machine no account has authorized the app (silent sign-in answers
 * status 2002) and its authorization screen answers "cancelled" (ApiException status 2012).
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    /** The authorization screen's answer: cancelled by the user (HMS status 2012). */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        return new Task<AuthHuaweiId>(null, new ApiException(2012, "sign in cancelled"));
    }
}

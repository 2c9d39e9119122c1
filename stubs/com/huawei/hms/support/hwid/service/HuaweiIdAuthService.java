/*
 * Stand-in for Huawei HMS Account Kit (com.huawei.hms / com.huawei.hmf, not served on Maven Central): only the
 * members the app calls. On this machine sign-in answers "cancelled" (ApiException status 2012).
 */
package com.huawei.hms.support.hwid.service;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {

    /** Sign-in cancelled by the user (HMS status 2012). */
    public Task<AuthHuaweiId> silentSignIn() {
        return new Task<AuthHuaweiId>(null, new ApiException(2012, "sign in cancelled"));
    }
}

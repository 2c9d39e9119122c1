/*
 * Stand-in for Huawei HMS Account Kit (com.huawei.hms / com.huawei.hmf, not served on Maven Central): only the
 * members the app calls. On this machine no account has authorized the app (silent sign-in answers
 * status 2002) and its authorization screen answers "cancelled" (ApiException status 2012).
 */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {

    /** The app is not authorized yet (HMS status 2002). */
    public Task<AuthHuaweiId> silentSignIn() {
        return new Task<AuthHuaweiId>(null, new ApiException(2002, "sign in auth required"));
    }

    /** Opens the account's authorization screen, which isn't on this machine. */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }
}

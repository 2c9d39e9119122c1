/*
 * Stand-in for Huawei HMS Account Kit (com.huawei.hms / com.huawei.hmf, not served on Maven Central): only the
 * members the app calls. On this machine sign-in answers "cancelled" (ApiException status 2012).
 */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams();
}

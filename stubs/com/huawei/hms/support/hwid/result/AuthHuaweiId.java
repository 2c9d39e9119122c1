/*
 * Stand-in for Huawei HMS Account Kit (com.huawei.hms / com.huawei.hmf, not served on Maven Central): only the
 * members the app calls. On this machine sign-in answers "cancelled" (ApiException status 2012).
 */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private String openId = "";
    private String accessToken = "";
    private String displayName = "";
    private String avatarUri = "";

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUri;
    }
}

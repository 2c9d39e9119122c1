/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served on Maven Central): only the members the app
 * calls. On this machine Weibo answers sign-in and share with "cancelled".
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.length() > 0;
    }
}

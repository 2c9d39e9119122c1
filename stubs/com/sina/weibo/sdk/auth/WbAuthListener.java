/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served on Maven Central): only the members the app
 * calls. On this machine Weibo answers sign-in and share with "cancelled".
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}

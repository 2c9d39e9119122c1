/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth, not served on Maven Central): only the members the app
 * calls. On this machine QQ answers sign-in and share with onCancel.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

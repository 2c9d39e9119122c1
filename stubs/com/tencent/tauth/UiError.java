/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth, not served on Maven Central): only the members the app
 * calls. On this machine QQ answers sign-in and share with onCancel.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

/*
 * Stand-in for Huawei HMS Account Kit (com.huawei.hms / com.huawei.hmf, not served on Maven Central): only the
 * members the app calls. On this machine sign-in answers "cancelled" (ApiException status 2012).
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

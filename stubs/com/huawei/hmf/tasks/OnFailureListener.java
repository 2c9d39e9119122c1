/*
 * Stand-in for Huawei HMS Account Kit (com.huawei.hms / com.huawei.hmf, not served on Maven Central): only the
 * members the app calls. On this machine sign-in answers "cancelled" (ApiException status 2012).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, not served on Maven Central): only the members the
 * app calls. On this machine WeChat answers every request with "cancelled" (sign-in) / unpaid (payment).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}

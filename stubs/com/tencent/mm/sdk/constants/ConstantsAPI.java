/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, not served on Maven Central): only the members the
 * app calls. On this machine WeChat answers every request with "cancelled" (sign-in) / unpaid (payment).
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}

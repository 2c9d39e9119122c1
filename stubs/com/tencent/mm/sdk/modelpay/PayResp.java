/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk, not served on Maven Central): only the members the
 * app calls. On this machine WeChat answers every request with "cancelled" (sign-in) / unpaid (payment).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
    public String returnKey;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}

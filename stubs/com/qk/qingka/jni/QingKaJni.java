/*
 * Stand-in for the native library libqingka (com.qk.qingka.jni.QingKaJni): hands out the keys and iv
 * from the stand-ins' own local configuration (StubConfig), shared with the backend stand-in.
 */
package com.qk.qingka.jni;

import com.qk.qingka.stub.StubConfig;

public class QingKaJni {

    public String getKeyOfHttp() {
        return StubConfig.HTTP_KEY;
    }

    public String getIvOfHttp() {
        return StubConfig.HTTP_IV;
    }

    public String getCodeOfDes() {
        return StubConfig.DES_CODE;
    }
}

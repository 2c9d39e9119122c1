/*
 * Stand-in configuration: the test keys shared by the stand-ins (QingKaJni for the app, ApiServer for
 * the backend). These are local test values, not the product's keys.
 */
package com.qk.qingka.stub;

public class StubConfig {

    /** AES key for the API's param/data ciphertext (16 bytes) */
    public static final String HTTP_KEY = "stub-http-key-16";

    /** AES iv for the API's param/data ciphertext (16 bytes) */
    public static final String HTTP_IV = "stub-http-iv-016";

    /** Key for the app's locally stored account fields (16 bytes) */
    public static final String DES_CODE = "stub-local-key16";
}

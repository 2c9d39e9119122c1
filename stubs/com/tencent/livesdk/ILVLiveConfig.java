/*
 * Stand-in for the Tencent iLive SDK (com.tencent.livesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.livesdk;

public class ILVLiveConfig {
}

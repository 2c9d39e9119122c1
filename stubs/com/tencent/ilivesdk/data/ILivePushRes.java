/*
 * Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk, not served on Maven Central): only the members the app
 * calls. On this machine every request succeeds at once: callbacks get onSuccess, and calls that
 * return a code return 0. No audio is captured or played.
 */
package com.tencent.ilivesdk.data;

import java.util.ArrayList;
import java.util.List;

public class ILivePushRes {

    private final long chnlId;
    private final List<ILivePushUrl> urls = new ArrayList<>();

    public ILivePushRes(long chnlId) {
        this.chnlId = chnlId;
    }

    public long getChnlId() {
        return chnlId;
    }

    public List<ILivePushUrl> getUrls() {
        return urls;
    }
}

/*
 * On each network-change broadcast, checks connectivity and, if the network is usable while
 * TcpManager reports no connection, starts a reconnect at once.
 */
package com.qk.qingka.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LogUtils;
import unnamed.SystemUtils;
import unnamed.TcpManager;

/**
 * 网络变化: 网络可用且长连接未连上时立即重连
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkChange";

    @Override
    public void onReceive(Context context, Intent intent) {
        checkNetworkState(context);
    }

    /**
     * Static, so other code can run the same check without a broadcast. A null context returns
     * without checking.
     */
    public static void checkNetworkState(Context context) {
        if (context == null) {
            return;
        }
        boolean available = SystemUtils.checkNetwork(context, false);
        LogUtils.info(TAG, "network available:" + available);
        // Already-connected sessions are left untouched; only a usable network with no connection
        // triggers `connectNow`.
        if (available && !TcpManager.connected.get()) {
            TcpManager.connectNow(context);
        }
    }
}

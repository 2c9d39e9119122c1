/*
 * Handles the socket's lifecycle and its inbound messages. On connect it starts authentication,
 * which resends the auth request every 10 seconds until a 2101 reply arrives or three tries pass,
 * and then forces a reconnect. Each inbound JSON message is acknowledged and checked for
 * duplicates through TcpManager, checked for an expired session, and routed by msg_code, mostly to
 * LiveMessageHandler. Most handled messages reset TcpManager.heartbeatCountdown to 60, which keeps
 * the heartbeat thread from timing out the connection. The static flags authInProgress and
 * authenticated are shared with TcpManager, which clears them on close.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.qingka.MyApplication;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpClientHandler extends SimpleChannelHandler {
    private static final String TAG = "alw";
    /**
     * Settles the race between the 2101 reply and the auth timeout, so only one of them ends an
     * attempt.
     */
    private static final Object lock = new Object();
    /**
     * True from startAuth until a 2101 reply, a timeout or a close. The compare-and-set calls on
     * it let only one party claim each change.
     */
    public static AtomicBoolean authInProgress = new AtomicBoolean(false);
    /**
     * Set only by a successful 2101 reply. TcpManager's send methods refuse to send while it is
     * false.
     */
    public static AtomicBoolean authenticated = new AtomicBoolean(false);

    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        LogUtils.info(TAG, "channelConnected");
        startAuth();
    }

    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelClosed(ctx, e);
        LogUtils.info(TAG, "channelClosed e:" + e.toString());
        // Skipped while TcpManager's reconnect thread is running, because that thread keeps
        // retrying on its own.
        if (!TcpManager.reconnecting.get()) {
            LogUtils.info(TAG, "close by channel closed");
            resetConnection();
        }
    }

    /**
     * Acts only if TcpManager still considers a connection up. Close type 1 clears state without
     * closing the channel again, and then a fresh connect is scheduled.
     */
    private synchronized void resetConnection() {
        if (TcpManager.connection != null && TcpManager.connection.isConnected()) {
            TcpManager.close(1);
            TcpManager.connectNow(MyApplication.appContext);
        }
    }

    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        // The decoder in this pipeline delivers String frames, so this cast holds.
        String response = (String) e.getMessage();

        LogUtils.info(TAG, "messageReceived:" + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                int msgCode = obj.getInt("msg_code");
                int rc = obj.optInt("rc");
                // A non-empty data_list is handled item by item with the same code and rc, and the
                // single data field is then ignored. An empty or absent list falls back to data,
                // which may be null.
                if (obj.has("data_list")) {
                    JSONArray dataList = obj.getJSONArray("data_list");
                    int len = dataList.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            JSONObject temp = dataList.getJSONObject(i);
                            handleResponse(msgCode, rc, temp);
                        }
                        return;
                    }
                }
                JSONObject data = obj.optJSONObject("data");
                handleResponse(msgCode, rc, data);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    private void handleResponse(int msgCode, int rc, JSONObject data) {
        try {
            // A missing data object or msg_id leaves 0, which isDuplicateMessage neither
            // acknowledges nor tracks.
            long msgId = 0;
            if (data != null) {
                msgId = data.optLong("msg_id");
            }
            // The ack is sent before the duplicate check, so a repeated message is acknowledged
            // again but not processed.
            if (TcpManager.isDuplicateMessage(msgId, true)) {
                return;
            }
            // An rc of -1 means an expired session for any msg_code, and it is checked before
            // dispatch.
            if (rc == -1) {
                LogUtils.info(TAG, "session 过期");
                authInProgress.set(false);
                authenticated.set(false);
                synchronized (TcpManager.class) {
                    // Zero makes the heartbeat thread stop at its next check without closing or
                    // reconnecting, because it only does that at exactly 1.
                    TcpManager.heartbeatCountdown = 0;
                }
                boolean success = false;
                // Makes up to three login attempts and stops at the first success.
                for (int i = 0; i < 3; i++) {
                    success = AccountManager.getInstance().autoLogin();
                    if (success) {
                        break;
                    }
                }
                if (success) {
                    startAuth();
                } else {
                    // Another path may have started or finished authentication in the meantime, so
                    // the relogin prompt is shown only if neither has happened.
                    if (!authInProgress.get() && !authenticated.get())
                        AppNavigator.relogin(6, "登录过期，请重新登录");
                }
                return;
            }
            switch (msgCode) {
                case 2002: {
                    // As in most cases below, any received message shows the link is alive and
                    // restarts the 60-second countdown.
                    TcpManager.heartbeatCountdown = 60;
                    break;
                }
                case 3401: {
                    // Code 3401 returns without resetting the countdown. The type picks the
                    // relogin reason.
                    int type = data.getInt("type");
                    switch (type) {
                        case 1: // 其他设备登录
                            AppNavigator.relogin(4, "其他设备登录");
                            break;
                        case 2: // 账号被封
                            AppNavigator.relogin(5, "账号被封");
                            break;
                        default:
                            AppNavigator.relogin(0, "网络异常，请重新登录");
                    }
                    return;
                }
                // 验证
                case 2101: {
                    synchronized (lock) {
                        // Only the first of this reply and the auth timeout in startAuth gets past
                        // this point, so a late or unexpected 2101 is ignored.
                        if (authInProgress.compareAndSet(true, false)) {
                            if (rc == 1) {
                                authenticated.set(true);
                                LogUtils.info(TAG, "auth success");
                                if (UpdateManager.isQkXx) {
                                    ToastUtils.show("Tcp auth success");
                                }
                                TcpManager.heartbeatCountdown = 60;
                                // startHeartbeat does nothing if its thread is already running, so
                                // repeated auth successes start only one thread.
                                TcpManager.startHeartbeat();
                                if (LiveMessageHandler.getInstance().liveRoomListener != null) {
                                    try {
                                        LiveMessageHandler.getInstance().liveRoomListener.recoverLive();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                LogUtils.info(TAG, "auth failed rc:" + rc);
                                synchronized (TcpManager.class) {
                                    TcpManager.heartbeatCountdown = 0;
                                }
                                // The rc picks the relogin reason: -2 banned, -3 another device,
                                // -4 reason code 2 with no message, and anything else a network
                                // error.
                                switch (rc) {
                                    case -2: // 账号被封
                                        AppNavigator.relogin(5, "账号被封");
                                        break;
                                    case -3: // 其他设备登录
                                        AppNavigator.relogin(4, "其他设备登录");
                                        break;
                                    case -4:
                                        AppNavigator.relogin(2, "");
                                        break;
                                    default:
                                        AppNavigator.relogin(0, "网络异常，请重新登录");
                                }
                            }
                        }
                    }
                    break;
                }
                case 2301: {
                    TcpManager.heartbeatCountdown = 60;
                    LiveMessageHandler.getInstance().handleChatResult(rc, data);
                    break;
                }
                case 2701: {
                    TcpManager.heartbeatCountdown = 60;
                    LiveMessageHandler.getInstance().handleLiveAck(rc, data);
                    break;
                }
                case 3503: {
                    TcpManager.heartbeatCountdown = 60;
                    ExtraMessageHandler.getInstance().handle3503(data);
                    break;
                }
                case 3602: {
                    TcpManager.heartbeatCountdown = 60;
                    LiveMessageHandler.getInstance().handleRecommendProgram(data);
                    break;
                }
                case 3701: {
                    TcpManager.heartbeatCountdown = 60;
                    LiveMessageHandler.getInstance().handleLiveRoomUpdate(data);
                    break;
                }
                case 3704: {
                    TcpManager.heartbeatCountdown = 60;
                    LiveMessageHandler.getInstance().handleOfficialChannel(data);
                    break;
                }
                case 3902: {
                    TcpManager.heartbeatCountdown = 60;
                    LiveMessageHandler.getInstance().handleUnreadMessages(data);
                    break;
                }
                // 其他消息进入消息分发
                default: {
                    TcpManager.heartbeatCountdown = 60;
                    LiveMessageHandler.getInstance().dispatchMessage(msgCode, data, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized per handler instance. The compare-and-set keeps a second call from starting
     * another loop while an attempt is in progress.
     */
    private synchronized void startAuth() {
        if (authInProgress.compareAndSet(false, true)) {
            TimedExecutor.executeTimed(new Runnable() {
                public void run() {
                    int count = 0;
                    // Sends go out at about 0, 10 and 20 seconds; at about 30 seconds, if there is
                    // still no answer, it closes with type 3 and reconnects. A reply clears the
                    // flag and ends the loop at its next check, which may be up to 10 seconds
                    // later.
                    while (authInProgress.get()) {
                        if (count < 3) {
                            count++;
                            LogUtils.info(TAG, "auth count:" + count);
                            TcpManager.sendAuth();
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            synchronized (lock) {
                                // Checked again under the lock, because a 2101 reply may have
                                // claimed the flag since the loop's test.
                                if (authInProgress.compareAndSet(true, false)) {
                                    LogUtils.info(TAG, "close by auth failed");
                                    TcpManager.close(3);
                                    TcpManager.connectNow(MyApplication.appContext);
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The exception is not passed on to later handlers. Any exception drops the connection and
     * sets it up again.
     */
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        LogUtils.info(TAG, "exceptionCaught " + e.getCause());
        resetConnection();
    }
}

/*
 * Owns the single shared connection and its state: the connecting, connected and reconnecting
 * flags, a heartbeat countdown and a list of recent message ids. connectNow schedules
 * connectInternal, which opens a TcpConnection on TimedExecutor; any failure hands over to
 * reconnect, a single background thread that retries until connected or logged out. Once
 * TcpClientHandler authenticates it calls startHeartbeat, whose thread counts heartbeatCountdown
 * down each second, sends heartbeats near the end and forces a reconnect if no message resets it.
 * close clears all of this state.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qk.qingka.MyApplication;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TcpManager {
    private static final String TAG = "alv";
    /**
     * Held true from connectInternal's check until its background attempt ends, so overlapping
     * calls return early.
     */
    protected static AtomicBoolean connecting = new AtomicBoolean(false);
    public static AtomicBoolean connected = new AtomicBoolean(false);
    public static AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * Newest id first; once full, the list holds at most 101 ids.
     */
    public static List<Long> recentMessageIds = new ArrayList<Long>();

    public static TcpConnection connection;
    /**
     * Seconds left before the heartbeat thread declares a timeout. Most inbound messages reset it
     * to 60, and 0 means no timeout is pending.
     */
    public static volatile int heartbeatCountdown;

    /**
     * Counts reconnect attempts to choose the wait time. When connectNow resets it to 0, the
     * current wait also ends early.
     */
    private static long reconnectCount;

    private static Context appContext;
    private static Thread reconnectThread;
    private static Thread heartbeatThread;

    public static synchronized void init(Context context) {
        LogUtils.info(TAG, "initConnect");
        // Keeping the application context rather than the caller's avoids holding a short-lived
        // context in static state.
        appContext = context.getApplicationContext();
        connectNow(appContext);
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(ApiClient.getSession());
    }

    public static boolean isDuplicateMessage(long messageId, boolean replied) {
        // Ids of 0 or less are neither acknowledged nor tracked, so they are never treated as
        // duplicates.
        if (messageId > 0) {
            if (replied) {
                // The 4901 ack is sent whether or not the id has been seen before.
                String ack = String.format("{\"msg_code\":4901,\"msg_id\":%d}", messageId);
                LogUtils.info(TAG, "reply:" + ack);
                try {
                    connection.send(ack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (recentMessageIds == null) {
                recentMessageIds = new ArrayList<Long>();
            }
            if (recentMessageIds.contains(messageId))
                return true;

            // The oldest id is dropped only after the size passes 100, which keeps the list at
            // 101: at 101 entries, index 100 is removed and the new id takes index 0.
            if (recentMessageIds.size() > 100)
                recentMessageIds.remove(100);

            recentMessageIds.add(0, messageId);
        }

        return false;
    }

    public static void reconnect() {
        LogUtils.info(TAG, "reconnect");
        // The compare-and-set lets only one caller in. The alive check catches a thread that is
        // still finishing after it has cleared the flag.
        if (reconnecting.compareAndSet(false, true)) {
            if (reconnectThread != null && reconnectThread.isAlive()) {
                reconnecting.set(false);
                return;
            }
            reconnectThread = new Thread() {
                long elapsed = 0l, timeout = 0l;

                @Override
                public void run() {
                    LogUtils.info(TAG, "reconnect run start");
                    // The loop ends once connected or logged out. Connect failures inside it call
                    // reconnect again, which does nothing while this thread holds the flag.
                    while (!connected.get() && isLoggedIn()) {
                        if (SystemUtils.checkNetwork(appContext, false)) {
                            LogUtils.info(TAG, "reconnect network connected");
                        } else {
                            LogUtils.info(TAG, "reconnect network disconnect");
                            try {
                                // With no network, it checks again every 10 seconds without
                                // counting an attempt.
                                sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            LogUtils.info(TAG, "reconnect check network");
                            continue;
                        }
                        reconnectCount++;
                        // Attempts 1 to 59 wait 10 seconds before connecting, and later ones wait
                        // 20 seconds. The wait runs in 1-second steps and ends early once
                        // connected or when connectNow resets the count to 0.
                        timeout = reconnectCount < 60 ? 10000 : 20000;
                        elapsed = 0;
                        while (!connected.get() && elapsed < timeout && reconnectCount > 0) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            elapsed += 1000;
                            LogUtils.info(TAG, "reconnect sleep " + elapsed);
                        }

                        LogUtils.info(TAG, "reconnect count:" + reconnectCount);
                        // Returns at once if an attempt is already connecting, so the loop simply
                        // waits another round.
                        connectInternal(appContext);
                    }
                    reconnecting.set(false);
                    reconnectThread = null;
                    LogUtils.info(TAG, "reconnect run over");
                }
            };
            reconnectCount = 0;
            reconnectThread.start();
        }
    }

    /**
     * Synchronized on the class, as are close and startHeartbeat, so these never run at the same
     * time.
     */
    public synchronized static void connectInternal(Context context) {
        if (appContext == null) {
            if (context != null) {
                appContext = context.getApplicationContext();
            } else if (MyApplication.appContext != null) {
                appContext = MyApplication.appContext;
            } else {
                return;
            }
        }

        if (!isLoggedIn()) {
            return;
        }

        // Calls made while a connect is pending or already up do nothing.
        if (connected.get() || connecting.get())
            return;

        connecting.set(true);

        if (!SystemUtils.checkNetwork(appContext, false)) {
            connecting.set(false);
            reconnect();
            return;
        }

        // An old connection object that still reports connected is closed before it is replaced.
        if (connection != null && connection.isConnected()) {
            LogUtils.info(TAG, "close by tcp is connected");
            close(3);
        }

        ServerConfig config = new ServerConfig(AppSettings.getSocketIp(), AppSettings.getSocketPort());
        if (config.isValid()) {
            // The blocking connect runs off the caller's thread. connecting stays true until it
            // ends, whether it succeeds or fails.
            TimedExecutor.executeTimed(new Runnable() {
                public void run() {
                    try {
                        LogUtils.info(TAG, "connect start " + config.toString());
                        connection = new TcpConnection(appContext, config);
                        connection.connect();
                        // connected is set as soon as the socket opens, before authentication
                        // finishes; TcpClientHandler tracks authentication separately.
                        connected.set(true);
                        connecting.set(false);
                    } catch (ConnectException e) {
                        e.printStackTrace();
                        connecting.set(false);
                        reconnect();
                    }
                }
            });
        } else {
            connecting.set(false);
            reconnect();
        }
    }

    public static void sendHeartbeat() {
        String heart = "{\"msg_code\":1002}";
        LogUtils.info(TAG, "heart:" + heart);
        // The try absorbs failures such as connection being null between a close and a reconnect.
        try {
            connection.send(heart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void connectNow(final Context context) {
        if (!isLoggedIn()) {
            return;
        }
        LogUtils.info(TAG, "connectNow");
        // Resetting the count also ends any wait in progress in the reconnect thread.
        reconnectCount = 0;
        TimedExecutor.executeTimed(new Runnable() {
            public void run() {
                connectInternal(context);
            }
        });
    }

    public static void sendTextMessage(long cmid, long desUid, String content) {
        // Messages are dropped without error until a 2101 auth reply succeeds.
        if (!TcpClientHandler.authenticated.get()) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("cm_id", cmid);
            data.put("src_uid", UserSession.getUserId());
            data.put("des_uid", desUid);
            data.put("content", content);

            // Code 1701 is a text message; sendChatMessage uses 1301 instead and also carries a
            // type.
            String text = MessageBuilder.buildMessage(1701, data);

            if (connection != null)
                connection.send(text);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendChatMessage(long cmid, long desUid, int stype, String content) {
        if (!TcpClientHandler.authenticated.get()) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("cm_id", cmid);
            data.put("src_uid", UserSession.getUserId());
            data.put("des_uid", desUid);
            data.put("type", stype);
            data.put("content", content);

            String text = MessageBuilder.buildMessage(1301, data);

            if (connection != null)
                connection.send(text);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendAuth() {
        // Code 1101 carries the session, device id and app version. TcpClientHandler resends it on
        // a timer until it gets a 2101 reply.
        String auth = String.format("{\"msg_code\":1101,\"data\":{\"sid\":\"%s\",\"did\":\"%s\",\"cv\":\"%s\"}}",
                ApiClient.getSession(),
                DeviceInfo.getDid(),
                DeviceInfo.versionName);
        LogUtils.info(TAG, "auth:" + auth);
        try {
            connection.send(auth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void startHeartbeat() {
        // Only one heartbeat thread runs at a time; a later call while it is running does nothing.
        if (heartbeatThread != null
                && heartbeatThread.isAlive()) {
            return;
        }
        heartbeatThread = new Thread() {
            @Override
            public void run() {
                // Starting from 60, heartbeats go out when the count reaches 30, 25 and 20, that
                // is 30, 35 and 40 seconds after the last reset. Any inbound message puts the
                // count back to 60; with no message, it reaches 1 after 59 seconds.
                while (heartbeatCountdown > 1) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int count;
                    synchronized (TcpManager.class) {
                        // Decremented under the class lock, which the handler also takes when
                        // setting it to zero.
                        count = --heartbeatCountdown;
                    }
                    if (count == 20 || count == 25 || count == 30) {
                        sendHeartbeat();
                    }
                }
                // A value of exactly 1 means a timeout; 0, set by close or by an expired session,
                // ends the thread quietly.
                if (heartbeatCountdown == 1) {
                    LogUtils.info(TAG, "close by heart overtime");
                    close(3);
                    if (appContext != null)
                        connectNow(appContext);
                    else
                        connectNow(MyApplication.appContext);
                }
            }
        };
        // Marked as a daemon so this thread alone does not keep the process alive.
        heartbeatThread.setDaemon(true);
        heartbeatThread.start();
    }

    /**
     * Type 1 is used when the channel has already closed, so only state is cleared; other types
     * also close the socket.
     */
    public synchronized static void close(int close) {
        if (UpdateManager.isQkXx) {
            ToastUtils.show("Tcp close " + close);
        }
        if (connection != null && connection.isConnected()) {
            if (close != 1) {
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            connection = null;
        }
        // Zero stops the heartbeat thread without triggering its timeout reconnect. The connecting
        // flag is not changed here.
        heartbeatCountdown = 0;
        TcpClientHandler.authInProgress.set(false);
        TcpClientHandler.authenticated.set(false);
        connected.set(false);
        LogUtils.info(TAG, "close type:" + close);
    }
}

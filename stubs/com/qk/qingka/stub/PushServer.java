/*
 * Stand-in for the app's push server (the TCP link of unnamed.TcpManager / TcpConnection), on loopback
 * only. Frames are UTF-8 JSON ended by a 0x00 byte, as NullTerminatedEncoder/Decoder write and read:
 * {"msg_code": n, "rc": r, "data": {...}}. It answers 1101 auth with 2101 (the sid checked against
 * ApiServer's sessions; rc -1 when unknown), 1002 heartbeat with 2002, 1301 chat with a 2301 receipt and a
 * 3301 to the peer (rc -30104 and nothing forwarded when the peer blocked the sender), 1701 live chat
 * with a 2701 receipt and a 3701 (type 3) to the room, none for an empty text or a gagged sender (see
 * LiveRoutes); 4901 (ack) needs no answer.
 * The API stand-in pushes what the app's own actions cause through push(uid, code, data) and
 * pushToRoom(liveUid, code, data) (room messages: pushRoomMessage to the room, pushUserRoomMessage to one member);
 * joinRoom/leaveRoom keep the room lists; recommendProgram(uid, pid, content)
 * is the operators' program recommendation (3602), systemMessage(id) their system messages (system_msgs).
 * dropUser(uid) is the server dropping a user's links, kick(uid, type) its sign-out of a user (3401), and
 * pushPieces(uid, pieces) writes frames cut into pieces, each a read of its own for the app.
 *
 * Start: int port = PushServer.start(0);   (ApiServer.startAll() does it)
 */
package com.qk.qingka.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PushServer {

    private static ServerSocket serverSocket;
    private static final List<Client> clients = new ArrayList<>();
    /** live uid (room) -> uids in the room */
    private static final Map<Long, Set<Long>> rooms = new HashMap<>();
    private static final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() / 1000 % 1000000 * 1000);
    /** Every frame received, in order, for tests to read. */
    public static final List<String> received = new ArrayList<>();

    private static class Client {
        final Socket socket;
        volatile long uid;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(int code, int rc, JSONObject data) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame(code, rc, data));
                out.flush();
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            synchronized (clients) {
                clients.remove(this);
            }
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket ss = serverSocket;
        Thread acceptor = new Thread("PushServer") {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Client client = new Client(ss.accept());
                        synchronized (clients) {
                            clients.add(client);
                        }
                        Thread reader = new Thread("PushServer-client") {
                            @Override
                            public void run() {
                                read(client);
                            }
                        };
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public static synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        List<Client> all;
        synchronized (clients) {
            all = new ArrayList<>(clients);
        }
        for (Client c : all) {
            c.close();
        }
        synchronized (rooms) {
            rooms.clear();
        }
    }

    /** Drops every connection, room and logged frame; the server keeps listening. */
    public static void reset() {
        for (Client c : snapshot()) {
            c.close();
        }
        synchronized (rooms) {
            rooms.clear();
        }
        synchronized (received) {
            received.clear();
        }
    }

    /** The port, or 0 when not started. */
    public static int getPort() {
        ServerSocket ss = serverSocket;
        return ss == null ? 0 : ss.getLocalPort();
    }

    /** Sends a frame (rc 1) to every connection of the user; returns whether one was online. */
    public static boolean push(long uid, int code, JSONObject data) {
        boolean sent = false;
        for (Client c : snapshot()) {
            if (c.uid == uid && uid > 0) {
                c.send(code, 1, data);
                sent = true;
            }
        }
        return sent;
    }

    /** Sends a frame (rc 1) to everyone in the room except exceptUid. */
    public static void pushToRoom(long liveUid, long exceptUid, int code, JSONObject data) {
        Set<Long> members;
        synchronized (rooms) {
            Set<Long> m = rooms.get(liveUid);
            members = m == null ? new HashSet<Long>() : new HashSet<>(m);
        }
        members.add(liveUid);
        for (Long uid : members) {
            if (uid != exceptUid) {
                push(uid, code, data);
            }
        }
    }

    /**
     * A room message (3701, LiveMessageHandler.handleLiveRoomUpdate) to everyone in room liveUid except
     * exceptUid: msg gets its msg_id, anchor_uid and tms.
     */
    public static void pushRoomMessage(long liveUid, long exceptUid, JSONObject msg) throws Exception {
        msg.put("msg_id", nextMsgId()).put("anchor_uid", liveUid).put("tms", System.currentTimeMillis());
        pushToRoom(liveUid, exceptUid, 3701, msg);
    }

    /** A room message of room liveUid meant for one user (types 31-1000 carry that user's uid). */
    public static boolean pushUserRoomMessage(long uid, long liveUid, JSONObject msg) throws Exception {
        msg.put("msg_id", nextMsgId()).put("anchor_uid", liveUid).put("uid", uid).put("tms", System.currentTimeMillis());
        return push(uid, 3701, msg);
    }

    /**
     * The operators recommend a program to a user (3602, the fields LiveMessageHandler.handleRecommendProgram
     * reads), built from the programs row and its anchor's users row; content is the notification text.
     * Returns whether the user was online.
     */
    public static boolean recommendProgram(long uid, long pid, String content) throws Exception {
        JSONObject data;
        StubState state = ApiServer.state();
        synchronized (state) {
            JSONObject p = state.find("programs", "id", pid);
            JSONObject anchor = state.user(p.getLong("uid"));
            data = new JSONObject().put("uid", p.getLong("uid"))
                    .put("uname", anchor == null ? "" : anchor.optString("name"))
                    .put("uhead", anchor == null ? "" : anchor.optString("head"))
                    .put("pid", pid).put("ptype", p.optInt("type")).put("purl", p.optString("audio_url"))
                    .put("pname", p.optString("name")).put("pcover", p.optString("cover"))
                    .put("pdur", p.optInt("dur")).put("content", content);
        }
        return push(uid, 3602, data);
    }

    /**
     * The operators' message of the system_msgs row id to its des_uid: pushed under the row's code
     * (the one LiveMessageHandler files it by: 3301 hi or from a system uid, 3302 wallet, 3304 center,
     * 3306 radio, 3307 praise, 3308 comment, 3309 dhfan, 3311 blackcard, 3312 football) with the row's
     * other fields, a new msg_id and the time now; a sender (src_uid) with a users row gives its name,
     * head and gender. Returns whether the user was online.
     */
    public static boolean systemMessage(long id) throws Exception {
        JSONObject data;
        StubState state = ApiServer.state();
        synchronized (state) {
            data = new JSONObject(state.find("system_msgs", "id", id).toString());
            JSONObject sender = state.user(data.optLong("src_uid"));
            if (sender != null) {
                data.put("src_name", sender.optString("name")).put("src_head", sender.optString("head"))
                        .put("src_gender", sender.optInt("gender"));
            }
        }
        int code = (Integer) data.remove("code");
        data.remove("id");
        data.put("msg_id", nextMsgId()).put("tms", System.currentTimeMillis());
        return push(data.getLong("des_uid"), code, data);
    }

    /** A frame as the server writes it: {"msg_code", "rc", "data"} in UTF-8, ended by a 0x00 byte. */
    public static byte[] frame(int code, int rc, JSONObject data) throws Exception {
        JSONObject frame = new JSONObject().put("msg_code", code).put("rc", rc);
        if (data != null) {
            frame.put("data", data);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(frame.toString().getBytes(StandardCharsets.UTF_8));
        bytes.write(0);
        return bytes.toByteArray();
    }

    /**
     * Writes the pieces of a byte stream of frames to the user's connections, each on its own a moment
     * after the last, so that the app reads them piece by piece (a frame split across reads, or several
     * frames in one read). Returns whether the user was online.
     */
    public static boolean pushPieces(long uid, byte[]... pieces) throws Exception {
        boolean sent = false;
        for (Client c : snapshot()) {
            if (c.uid == uid && uid > 0) {
                c.socket.setTcpNoDelay(true);
                synchronized (c) {
                    for (byte[] piece : pieces) {
                        c.socket.getOutputStream().write(piece);
                        c.socket.getOutputStream().flush();
                        Thread.sleep(200);
                    }
                }
                sent = true;
            }
        }
        return sent;
    }

    /** Whether the user has a signed-in link. */
    public static boolean online(long uid) {
        for (Client c : snapshot()) {
            if (c.uid == uid && uid > 0) {
                return true;
            }
        }
        return false;
    }

    /** The server drops the user's links (a restart, a broken line): it closes their sockets. */
    public static void dropUser(long uid) {
        for (Client c : snapshot()) {
            if (c.uid == uid) {
                c.close();
            }
        }
    }

    /**
     * The server signs the user out (3401, type 1: logged in on another device, 2: banned); the app
     * closes its own link. Returns whether the user was online.
     */
    public static boolean kick(long uid, int type) throws Exception {
        return push(uid, 3401, new JSONObject().put("type", type));
    }

    public static void joinRoom(long liveUid, long uid) {
        synchronized (rooms) {
            Set<Long> m = rooms.get(liveUid);
            if (m == null) {
                m = new HashSet<>();
                rooms.put(liveUid, m);
            }
            m.add(uid);
        }
    }

    public static void leaveRoom(long liveUid, long uid) {
        synchronized (rooms) {
            Set<Long> m = rooms.get(liveUid);
            if (m != null) {
                m.remove(uid);
            }
        }
    }

    /** Signs the user's connections out (logout): no more pushes reach them; the app closes its own link. */
    public static void closeUser(long uid) {
        for (Client c : snapshot()) {
            if (c.uid == uid) {
                c.uid = 0;
            }
        }
    }

    public static long nextMsgId() {
        return msgIds.incrementAndGet();
    }

    private static JSONObject userRow(long uid) {
        StubState state = ApiServer.state();
        if (state == null) {
            return null;
        }
        synchronized (state) {
            return state.user(uid);
        }
    }

    /** Whether uid has blocked tuid (user/black). */
    private static boolean blocks(long uid, long tuid) {
        StubState state = ApiServer.state();
        if (state == null) {
            return false;
        }
        synchronized (state) {
            return ChatRoutes.blocks(state, uid, tuid);
        }
    }

    private static List<Client> snapshot() {
        synchronized (clients) {
            return new ArrayList<>(clients);
        }
    }

    private static void read(Client client) {
        try {
            InputStream in = client.socket.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0) {
                    frame.write(b);
                    continue;
                }
                if (frame.size() > 0) {
                    String text = new String(frame.toByteArray(), StandardCharsets.UTF_8);
                    frame.reset();
                    synchronized (received) {
                        received.add(text);
                    }
                    try {
                        handle(client, new JSONObject(text));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // connection closed
        }
        client.close();
    }

    private static void handle(Client client, JSONObject frame) throws Exception {
        int code = frame.optInt("msg_code");
        JSONObject data = frame.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        switch (code) {
            case 1101: {
                long uid = ApiServer.sessionUid(data.optString("sid"));
                if (uid > 0) {
                    client.uid = uid;
                    client.send(2101, 1, new JSONObject());
                } else {
                    client.send(2101, -1, new JSONObject());
                }
                break;
            }
            case 1002:
                client.send(2002, 1, new JSONObject());
                break;
            case 1301: {
                if (client.uid == 0) {
                    client.send(2301, -1, new JSONObject().put("cm_id", data.optLong("cm_id")));
                    break;
                }
                if (blocks(data.optLong("des_uid"), client.uid)) {
                    // the receiver blocked the sender (ChatRoutes' blacks table): refused, nothing forwarded
                    client.send(2301, -30104, new JSONObject().put("cm_id", data.optLong("cm_id")));
                    break;
                }
                long msgId = nextMsgId();
                long tms = System.currentTimeMillis();
                client.send(2301, 1, new JSONObject().put("cm_id", data.optLong("cm_id")).put("msg_id", msgId)
                        .put("tms", tms));
                JSONObject sender = userRow(client.uid);
                JSONObject msg = new JSONObject()
                        .put("msg_id", msgId)
                        .put("src_uid", client.uid)
                        .put("des_uid", data.optLong("des_uid"))
                        .put("type", data.optInt("type"))
                        .put("content", data.optString("content"))
                        .put("tms", tms)
                        .put("hi", false)
                        .put("user_type", 0)
                        .put("src_name", sender == null ? "" : sender.optString("name"))
                        .put("src_head", sender == null ? "" : sender.optString("head"))
                        .put("src_gender", sender == null ? 0 : sender.optInt("gender"));
                push(data.optLong("des_uid"), 3301, msg);
                break;
            }
            case 1701: {
                if (client.uid == 0) {
                    client.send(2701, -1, new JSONObject().put("cm_id", data.optLong("cm_id")));
                    break;
                }
                long tms = System.currentTimeMillis();
                client.send(2701, 1, new JSONObject().put("cm_id", data.optLong("cm_id")).put("chat_tms", tms));
                long room = data.optLong("des_uid");
                String content = data.optString("content");
                // A room message as LiveMessageHandler.parseLiveMessage reads it (type 3: chat text),
                // with the sender's role in the room (LiveRoutes); kept for live/history_msg, and sent to
                // everyone in the room, the sender too. An empty text, or one from a user gagged in the
                // room, reaches no one.
                StubState state = ApiServer.state();
                synchronized (state) {
                    if (content.length() == 0 || LiveRoutes.gagged(state, room, client.uid)) {
                        break;
                    }
                    JSONObject msg = LiveRoutes.message(state, room, 3, client.uid).put("content", content)
                            .put("tms", tms);
                    LiveRoutes.history(state, room, msg);
                    pushToRoom(room, 0, 3701, msg);
                }
                break;
            }
            default:
                // 4901 ack and unknown codes need no answer
                break;
        }
    }
}

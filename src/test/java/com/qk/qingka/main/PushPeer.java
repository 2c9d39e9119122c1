/*
 * Plays another signed-in user on the push server, so tests can send frames as that user and watch
 * what reaches them. The constructor first waits for the app's own push link to authenticate. It
 * then registers a session id for the uid in the shared API server state, opens a socket to the
 * push server and starts a daemon reader thread. Finally it signs in with code 1101 and blocks
 * until a 2101 reply with rc 1 arrives. The reader splits incoming bytes on zero bytes into JSON
 * frames and appends them to a locked list that await and has scan from the test thread.
 */
package com.qk.qingka.main;

import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.PushServer;
import com.qk.qingka.stub.StubState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

import unnamed.TcpClientHandler;

/**
 * Another user's push link in a test: a socket to the push stand-in, signed in with a session of the API
 * stand-in once the app's own link is up.
 */
public class PushPeer {
    /**
     * Stays open for the peer's lifetime; the reader thread ends when it closes or the server
     * hangs up.
     */
    public final Socket socket;
    /**
     * Every frame received, in arrival order and never removed, so await finds the earliest match
     * even if it arrived long before the call.
     */
    private final List<JSONObject> frames = new ArrayList<>();
    protected long cmId = 1;

    public PushPeer(long uid) throws Exception {
        // The peer signs in only after the app's own link is authenticated, waiting up to 25000
        // ms.
        MainScreenTest.waitFor("the app's push link", 25000, () -> TcpClientHandler.authenticated.get());
        String sid = "peer" + uid;
        StubState state = ApiServer.state();
        // The session map is shared with the server, so it is written under the state's lock, e.g.
        // "peer20002" maps to uid 20002 before the sign-in frame names it.
        synchronized (state) {
            state.sessions.put(sid, uid);
        }
        socket = new Socket("127.0.0.1", PushServer.getPort());
        Thread reader = new Thread(this::read);
        // As a daemon, an unclosed peer's reader does not keep the test JVM running.
        reader.setDaemon(true);
        reader.start();
        write(1101, new JSONObject().put("sid", sid));
        // A sign-in that is not accepted leaves this waiting until waitFor gives up.
        await("the peer's sign-in", f -> f.optInt("msg_code") == 2101 && f.optInt("rc") == 1);
    }

    /** The first frame that reached the peer and matches, once there is one. */
    public JSONObject await(String what, Predicate<JSONObject> match) throws Exception {
        // The one-element array lets the lambda hand the matched frame out, since captured locals
        // must be effectively final.
        final JSONObject[] found = new JSONObject[1];
        MainScreenTest.waitFor(what, () -> (found[0] = find(match)) != null);
        return found[0];
    }

    public boolean has(Predicate<JSONObject> match) {
        return find(match) != null;
    }

    private JSONObject find(Predicate<JSONObject> match) {
        // The reader thread appends under the same lock, so iteration here cannot meet a
        // concurrent add.
        synchronized (frames) {
            for (JSONObject f : frames) {
                if (match.test(f)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Sends a frame: its JSON ended by a 0x00 byte. */
    public void write(int code, JSONObject data) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write(new JSONObject().put("msg_code", code).put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        // The zero byte closes the frame, the same delimiter read splits incoming frames on.
        out.write(0);
        out.flush();
    }

    private void read() {
        try {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            // read returns -1 once the server closes the socket, which ends the loop.
            while ((b = in.read()) != -1) {
                // A zero with nothing buffered, such as a second zero in a row, is skipped rather
                // than parsed.
                if (b != 0) {
                    frame.write(b);
                } else if (frame.size() > 0) {
                    // A frame that is not JSON throws here and ends the reader through the catch
                    // below.
                    JSONObject f = new JSONObject(new String(frame.toByteArray(), StandardCharsets.UTF_8));
                    frame.reset();
                    synchronized (frames) {
                        frames.add(f);
                    }
                }
            }
        } catch (Exception e) {
            // closed
        }
    }
}

/*
 * Stand-in for the app's backend (the HTTP API that unnamed.ApiClient / unnamed.ServerApi talk to), on
 * loopback only. It speaks the app's own protocol: POST <base>doc/<path>.json with the body
 * {"param": Base64(AES/CBC(json))}, the json signed as ApiClient.buildSign does, the session in the "sid"
 * header; it answers {"rc","msg","data"}, rc -1 for an unknown session, -3 for one dropped by a later
 * login of the same account, -2 for a banned user's; any other refusal answers a business code and its
 * message (-200 for a plain one, a code the app gives no other meaning). Answers are computed from
 * StubState (seeded from the data file) and the request; writes change the state.
 * Routes live in one table: route(path, needsSession, handler); AccountRoutes registers the account ones,
 * other areas register theirs the same way (see the static block).
 *
 * Start (tests, start command):   String base = ApiServer.startAll();
 *   = PushServer.start(0); ApiServer.start(0); System.setProperty("qingka.server", base)
 */
package com.qk.qingka.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    /** A refusal: answered as {"rc": rc, "msg": msg}. */
    public static class ApiError extends Exception {
        public final int rc;

        public ApiError(int rc, String msg) {
            super(msg);
            this.rc = rc;
        }
    }

    /** One decrypted, checked request. uid is the session's user (0 on routes without a session). */
    public static class Request {
        public final String path;
        public final JSONObject params;
        public final String sid;
        public final long uid;
        public final StubState state;

        Request(String path, JSONObject params, String sid, long uid, StubState state) {
            this.path = path;
            this.params = params;
            this.sid = sid;
            this.uid = uid;
            this.state = state;
        }
    }

    public interface Handler {
        /** Returns the "data" object (null for none), or throws ApiError. */
        JSONObject handle(Request req) throws Exception;
    }

    private static class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    /** Every request that reached a route, in order (path + params), for tests to read. */
    public static final List<String> requestLog = new ArrayList<>();

    static {
        AccountRoutes.register();
        HomeRoutes.register();
        DynamicRoutes.register();
        LiveListRoutes.register();
        MeTabRoutes.register();
        RadioHomeRoutes.register();
        ChatRoutes.register();
        RecordRoutes.register();
        ProfileRoutes.register();
        ProgramRoutes.register();
        WalletRoutes.register();
        WebRoutes.register();
        CallRoutes.register();
        LiveRoutes.register();
        LiveSeatRoutes.register();
        LiveAnchorRoutes.register();
    }

    private static HttpServer server;
    private static StubState state;
    private static String baseUrl;

    public static void route(String path, boolean needsSession, Handler handler) {
        ROUTES.put(path, new Route(needsSession, handler));
    }

    /**
     * Push stand-in, API stand-in (default data file) and the app's server setting, in one call. When
     * they already run (an earlier test), the state is seeded afresh and the same addresses are kept,
     * since the app reads its setting once.
     */
    public static synchronized String startAll() throws Exception {
        if (server != null && PushServer.getPort() > 0) {
            reset(null);
        } else {
            PushServer.start(0);
            start(0, null);
        }
        System.setProperty("qingka.server", baseUrl);
        return baseUrl;
    }

    /** Seeds the state afresh from the data file (null = default) and drops sessions, rooms and logs. */
    public static synchronized void reset(String dataPath) throws Exception {
        state = StubState.load(dataPath);
        if (baseUrl != null) {
            state.expandFileUrls(baseUrl);
        }
        requestLog.clear();
        PushServer.reset();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the default data file; returns the base URL. */
    public static synchronized String start(int port) throws Exception {
        return start(port, null);
    }

    /** dataPath null = the system property "qingka.stub.data", else stubs/stub-data.json. */
    public static synchronized String start(int port, String dataPath) throws Exception {
        stop();
        state = StubState.load(dataPath);
        requestLog.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        state.expandFileUrls(baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static StubState state() {
        return state;
    }

    /** uid of a live session (for the push stand-in), or 0. */
    public static long sessionUid(String sid) {
        StubState s = state;
        if (s == null) {
            return 0;
        }
        synchronized (s) {
            return s.sessionUid(sid);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/doc/") && path.endsWith(".json")) {
                String route = path.substring(5, path.length() - 5);
                byte[] body = readAll(exchange.getRequestBody());
                String answer = answer(route, new String(body, StandardCharsets.UTF_8),
                        exchange.getRequestHeaders().getFirst("sid"));
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/doc/pay/notify")) {
                // Alipay's server: an order's notify_url (pay/order's cb_url) told it was paid (WalletRoutes)
                String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                boolean known;
                synchronized (state) {
                    known = WalletRoutes.notifyPaid(state, form);
                }
                send(exchange, 200, "text/plain", (known ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/file/")) {
                JSONObject file;
                synchronized (state) {
                    file = state.find("files", "name", path.substring(6));
                    if (file == null) {
                        // the original of a file is at its id alone (the address before the first "_")
                        file = state.find("files", "id", path.substring(6));
                    }
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendFile(exchange, Base64.getDecoder().decode(file.getString("data")));
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && WebRoutes.serves(path)) {
                // web pages, download pages and short links (WebRoutes)
                JSONObject page;
                synchronized (state) {
                    page = WebRoutes.page(state, path.substring(1), exchange.getRequestURI().getRawQuery());
                }
                if (page == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else if (page.has("location")) {
                    exchange.getResponseHeaders().set("Location", page.getString("location"));
                    send(exchange, 302, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, page.getString("type"), page.getString("body").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    static String answer(String path, String body, String sid) throws Exception {
        JSONObject out = new JSONObject();
        Route route = ROUTES.get(path);
        if (route == null) {
            return out.put("rc", -404).put("msg", "unknown api " + path).toString();
        }
        JSONObject params;
        try {
            params = new JSONObject(decrypt(new JSONObject(body).getString("param")));
        } catch (Exception e) {
            return out.put("rc", -8).put("msg", "参数错误").toString();
        }
        String sign = params.optString("sign");
        params.remove("sign");
        if (!sign.equals(buildSign(params, StubConfig.HTTP_KEY))) {
            return out.put("rc", -9).put("msg", "签名错误").toString();
        }
        synchronized (state) {
            long uid = state.sessionUid(sid);
            if (route.needsSession && uid == 0) {
                if (state.displaced.contains(sid)) {
                    return out.put("rc", -3).put("msg", "其他设备登录").toString();
                }
                return out.put("rc", -1).put("msg", "登录过期").toString();
            }
            if (route.needsSession && state.user(uid) != null && state.user(uid).optBoolean("banned")) {
                return out.put("rc", -2).put("msg", "账号被封").toString();
            }
            requestLog.add(path + " " + params);
            try {
                JSONObject data = route.handler.handle(new Request(path, params, sid, uid, state));
                out.put("rc", 1).put("msg", "");
                out.put("data", data == null ? new JSONObject() : data);
            } catch (ApiError e) {
                out.put("rc", e.rc).put("msg", e.getMessage());
            }
        }
        return out.toString();
    }

    /** The same text and digest as ApiClient.buildSign, over every key except "sign". */
    static String buildSign(JSONObject json, String key) throws Exception {
        SortedMap<String, Object> map = new TreeMap<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            Object v = json.opt(k);
            if (v == null || v instanceof JSONObject || v instanceof JSONArray) {
                continue;
            }
            map.put(k, v);
        }
        StringBuilder sb = new StringBuilder("secret_key=" + key);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            sb.append(e.getKey()).append('=').append(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
        }
        sb.append("secret_key=").append(key);
        byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(StubConfig.HTTP_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(StubConfig.HTTP_IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Stores uploaded bytes (Base64) and returns the URL they are served at. */
    public static String saveFile(StubState s, String base64, String name) throws Exception {
        String fileName = s.nextId("files", "id") + "_" + (name == null ? "file" : name);
        s.table("files").add(new JSONObject().put("id", s.nextId("files", "id")).put("name", fileName)
                .put("data", base64 == null ? "" : base64));
        return baseUrl + "file/" + fileName;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A served file, whole (200) or from the "Range: bytes=from-to" the client asks for (206, "to" past
     * the end is the end), as a download server does. The configuration value "file_rate" (bytes per
     * second, 0 = as fast as loopback goes) sets the line's speed, as a slow network would.
     */
    private static void sendFile(HttpExchange exchange, byte[] data) throws IOException {
        if (data.length == 0) {
            send(exchange, 200, "application/octet-stream", data);
            return;
        }
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0].trim());
            if (ends.length > 1 && ends[1].trim().length() > 0) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        int rate;
        synchronized (state) {
            rate = state.config().optInt("file_rate");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        OutputStream out = exchange.getResponseBody();
        // with a rate, a tenth of a second's bytes at a time
        int chunk = rate > 0 ? Math.max(1, rate / 10) : to - from + 1;
        try {
            for (int i = from; i <= to; i += chunk) {
                out.write(data, i, Math.min(chunk, to + 1 - i));
                out.flush();
                if (rate > 0) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            out.close();
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}

/*
 * Thin wrappers over HttpURLConnection. Each call opens a fresh connection through open, which
 * sets the timeouts and the session header. It then sends the request, reads the reply through
 * readBody or decodes it as an image, and disconnects in finally. Errors of any kind are logged
 * with the url and swallowed, so callers cannot tell a network failure from a non-200 reply or a
 * genuinely empty body.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求：接口提交（POST JSON，会话放在请求头 sid 中）、普通 GET 和图片下载。
 * 失败时 post/get 返回空串，downloadBitmap 返回 null。timeout 为 0 时用默认超时。
 */
public class HttpClient {

    private static final String logTag = "HttpClient";
    private static final int DEFAULT_TIMEOUT = 15000;

    public static String post(String url, String body, String session, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, session, timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null body is sent as zero bytes. Because the byte count is known in advance,
            // fixed-length mode sets Content-Length and streams without buffering the body first.
            byte[] data = (body == null ? "" : body).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            // Closing the output completes the request before readBody asks for the response code.
            out.close();
            return readBody(conn);
        } catch (Exception e) {
            LogUtils.error(logTag, "post " + url + " : " + e);
            return "";
        } finally {
            // Runs on success and failure alike, releasing the connection only after the body has
            // been fully read.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String get(String url, String session, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, session, timeout);
            conn.setRequestMethod("GET");
            return readBody(conn);
        } catch (Exception e) {
            LogUtils.error(logTag, "get " + url + " : " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Uses no session and the default timeout. A 200 reply whose data BitmapFactory cannot decode
     * also yields null.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, null, 0);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.error(logTag, "downloadBitmap " + url + " : " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, String session, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read timeouts get the same value. For example, timeout 0 or -1 gives 15000
        // ms each, and 5000 gives 5000 ms each.
        int t = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
        conn.setConnectTimeout(t);
        conn.setReadTimeout(t);
        // The sid header is left out for a null or empty session.
        if (!TextUtils.isEmpty(session)) {
            conn.setRequestProperty("sid", session);
        }
        return conn;
    }

    /** 非 200 应答按失败处理，返回空串 */
    private static String readBody(HttpURLConnection conn) throws IOException {
        // Returns before getInputStream, which throws for error statuses, so a non-200 reply
        // becomes an empty string rather than an exception.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return "";
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until read returns -1 (or 0), then decodes the collected bytes as UTF-8
            // whatever charset the server declared.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

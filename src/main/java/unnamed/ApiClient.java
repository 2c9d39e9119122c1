/*
 * Sends signed, encrypted JSON POST requests to the server and interprets the "rc"-coded replies.
 * A request runs from postDoc or postDocWithSession through encryptParams, which stamps a time
 * "t", signs the fields with buildSign and encrypts the whole object under the HTTP key and IV
 * before wrapping it as {"param": ...}. Replies are read by handleResponse, parseResult or
 * parseRc, and extractData decrypts a "data" field sent as a string. The session token, key and IV
 * live in static fields that are filled lazily on first use and shared by every call.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.qingka.MyApplication;
import com.qk.qingka.jni.QingKaJni;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private static final String logTag = "aav";
    /**
     * Starts empty so that the first getSession call loads the stored value; setSession keeps it
     * and the stored copy in step.
     */
    private static String session = "";
    public static long lastCallTime;
    private static String httpIv;
    private static String httpKey;

    /**
     * Called for every request, so the base URL always reflects the current ServerSettings value.
     */
    public static String getBaseUrl() {
        return ServerSettings.getBaseUrl();
    }


    protected static String postDoc(String path, JSONObject params) {
        // For example, path "user/info" gives base + "doc/user/info.json". This call sends no
        // session token.
        String url = ApiClient.getBaseUrl() + "doc" + "/" + path + ".json";
        String encryptPayload = encryptParams(url,params);
        return HttpClient.post(url, encryptPayload, null, 0);
    }


    /**
     * 签名算法：按键名排序拼接参数，前后加上密钥后取摘要
     */
    private static String buildSign(JSONObject json, String key) {

        // Works on a copy re-parsed from the JSON text; if that parse fails, the original object
        // is read instead.
        try {
            json = new JSONObject(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SortedMap<String, Object> map = new TreeMap<String, Object>();


        Iterator<String> ite = json.keys();
        while (ite.hasNext()) {
            String obj = ite.next();
            Object val = json.opt(obj);
            // Nested objects and arrays are skipped, so only flat scalar fields, including "t",
            // are signed.
            if (val == null) {
                continue;
            }
            if (val instanceof JSONObject || val instanceof JSONArray) {
                continue;
            }
            map.put(obj, val);
        }
        // Keys come out of the TreeMap in sorted order, and booleans become 1 or 0. For
        // {"b":true,"a":"x"} with key K, the text is "secret_key=Ka=xb=1secret_key=K", which is
        // then digested.
        StringBuffer sb = new StringBuffer();
        sb.append("secret_key" + "=" + key);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            String str =
                    k + "=" + (v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
            sb.append(str);
        }


        sb.append("secret_key" + "=" + key);


        String text = sb.toString();
        return DigestUtils.digest(text);
    }

    /**
     * Collects device details from static holders, plus the current network name, which is read at
     * call time.
     */
    protected static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject pra = new JSONObject();
        pra.put("os", DeviceInfo.osVersion);
        pra.put("operator", DeviceInfo.operator);
        pra.put("device", DeviceInfo.model);
        pra.put("screen", ScreenInfo.screenWidth + " * " + ScreenInfo.screenHeight);
        pra.put("net", SystemUtils.getNetworkName(MyApplication.appContext));
        return pra;
    }

    /**
     * Same checks as handleResponse but with no result object to fill.
     */
    public static boolean checkResponse(String str, boolean showErrorToast) {
        return handleResponse(null, str, showErrorToast);
    }

    public static boolean handleResponse(DataResult dataResult, String resultStr, boolean showErrorToast) {
        // rc stays 0 when the reply is empty, is not JSON or has no integer "rc", so all of these
        // are handled like a network failure.
        int rc = 0;
        String msg = "";
        if (!TextUtils.isEmpty(resultStr)) {
            JSONObject json = null;
            try {
                json = new JSONObject(resultStr);
                rc = json.getInt("rc");
                msg = json.optString("msg");
                LogUtils.info(logTag, "checkRC rc:" + rc + " msg:" + msg);
                JSONObject dataObject = null;
                // The result object is filled only when the whole parse succeeds; otherwise it is
                // left untouched.
                if (dataResult != null) {
                    dataObject = extractData(json);
                    dataResult.setResult(rc, msg, dataObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (rc) {
            // 错误
            case 0:
                msg = SystemUtils.checkNetwork(MyApplication.appContext, false) ? "网络不给力，请稍候重试" : "网络好像有点问题";
                break;
            // Only rc 1 counts as success and shows no toast; every other code shows the server
            // message if there is one and returns false.
            case 1:
                return true;
            default:
                break;
        }
        if (showErrorToast && !TextUtils.isEmpty(msg))
           ToastUtils.show(msg);
        return false;
    }

    /**
     * A string "data" is decrypted and then parsed; an object is returned as it is. A missing
     * field or a JSON error gives an empty object, never null.
     */
    private static JSONObject extractData(JSONObject json) {
        if (json.has("data")) {
            try {
                Object object = json.get("data");
                if (object instanceof String) {
                    return new JSONObject(decrypt((String) object));
                }
                return (JSONObject) object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Returns 0 for empty or unparseable text, and optInt also gives 0 when "rc" is absent.
     */
    public static int parseRc(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json).optInt("rc");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public static String getSession() {
        if (TextUtils.isEmpty(session)) {
            session = AppSettings.getSession();
        }
        return session;
    }

    public static void setSession(String session) {
        ApiClient.session = session;
        AppSettings.setSession(session);
    }

    /**
     * Sends the request with the session token, then reacts to session-level codes in the reply.
     * rc 0 and 1, and any code not listed, return the reply unchanged.
     */
    protected static String postDocWithSession(String path, JSONObject params) {
        String url = ApiClient.getBaseUrl() + "doc" + "/" + path + ".json";
        String encryptedParams = encryptParams(url,params);
        String str = HttpClient.post(url, encryptedParams, getSession(), 0);
        // Logout replies are returned without checks, so an expired session there cannot start a
        // re-login.
        if (path.equals("login/logout")) {
            return str;
        }
        int rc = parseRc(str);
        String message;
        switch (rc) {
            case 0:
            case 1:
                break;
            // Session expired: tries auto-login up to three times and stops at the first success.
            // The TCP link is closed with code 7 and reconnected only when no TCP auth is already
            // running.
            case -1:
                LogUtils.info(logTag, "session 过期");
                boolean success = false;
                for (int i = 0; i < 3; i++) {
                    if (AccountManager.getInstance().autoLogin()) {
                        success = true;
                        if (!TcpClientHandler.authInProgress.get()) {
                            LogUtils.info(logTag, "close by session expired");
                            TcpManager.close(7);
                            TcpManager.connectNow(MyApplication.appContext);
                        }
                        break;
                    }
                }
                // Re-encrypting refreshes "t" and "sign" before the single resend; the resend's
                // reply is returned without being checked again.
                if (success) {
                    encryptedParams = encryptParams(url, params);
                    str = HttpClient.post(url, encryptedParams, session, 0);
                } else {
                    AppNavigator.relogin(6, "登录过期，请重新登录");
                }
                break;
            // -2 means the account is banned and -3 means a login from another device; both send
            // the user to re-login with their own codes.
            case -2:
                message = "账号被封";
                AppNavigator.relogin(5, message);
                break;
            case -3:
                message = "其他设备登录";
                AppNavigator.relogin(4, message);
                break;
        }

        return str;
    }

    /**
     * 构建加密后的请求参数
     */

    private static String encryptParams(String url, JSONObject jsonContent) {

        try {
            // A retry re-sends the same object: the previous signature is not part of the new one.
            jsonContent.remove("sign");
            // 时间戳
            jsonContent.put("t", AppNavigator.getServerTime());
            // 签名
            jsonContent.put("sign", buildSign(jsonContent, getHttpKey()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole object, signature included, is encrypted; if the wrapping step below fails,
        // the bare ciphertext is returned instead.
        String encryptedContent = encrypt(jsonContent.toString());

        JSONObject parmObj = new JSONObject(); // 所有需要上传的数据封装在这个对象里面
        try {

            parmObj.put("param", encryptedContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return encryptedContent;
        }

        return parmObj.toString();
    }

    public static void showToast(String msg) {
    }

    public static JSONObject parseDataObject(String str) {
        try {
            JSONObject json = new JSONObject(str);
            return extractData(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Puts "ct" 2 both inside "version" and at the top level. A JSON error leaves whatever fields
     * were set before it.
     */
    protected static JSONObject buildHeader() {
        JSONObject header = new JSONObject();

        JSONObject version = new JSONObject();
        try {
            version.put("pv", "0.0.4");
            version.put("cv", DeviceInfo.versionName);
            version.put("ct", 2);
            version.put("channel", UpdateManager.getChannel());
            header.put("version", version);
            header.put("did", DeviceInfo.getDid());
            header.put("ct", 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return header;
    }

    public static String encrypt(String content) {
        return CryptoUtils.encrypt(content, getHttpKey(), getHttpIv());
    }

    /**
     * Fetched from the native helper once and cached; an empty result is fetched again on the next
     * call.
     */
    protected static String getHttpIv() {
        if (TextUtils.isEmpty(httpIv)) {
            QingKaJni jni = new QingKaJni();
            httpIv = jni.getIvOfHttp();
        }
        return httpIv;
    }

    /**
     * The native value is passed through decodeKey before use and cached like the IV. Both signing
     * and encryption depend on it.
     */
    protected static String getHttpKey() {
        if (TextUtils.isEmpty(httpKey)) {
            QingKaJni jni = new QingKaJni();
            httpKey = CryptoUtils.decodeKey(jni.getKeyOfHttp());
        }
        return httpKey;
    }

    public static String decrypt(String content) {
        return CryptoUtils.decrypt(content, getHttpKey(), getHttpIv());
    }

    /**
     * Like handleResponse, but maps the decrypted data onto cls, which must be a DataResult
     * subtype. Returns null when the reply is empty or any step fails. The toast also shows for rc
     * 1 when the server sends a message.
     */
    public static <T> T parseResult(Class<T> cls, String resultStr, boolean showErrorToast) {
        T dataResult = null;
        int rc = 0;
        String msg = "";
        if (!TextUtils.isEmpty(resultStr)) {
            JSONObject json = null;
            try {
                json = new JSONObject(resultStr);
                rc = json.getInt("rc");
                msg = json.optString("msg");
                LogUtils.info(logTag, "checkRC rc:" + rc + " msg:" + msg);
                JSONObject dataObject = extractData(json);
                dataResult = new JsonMapper().fromJson(dataObject.toString(), cls);
                ((DataResult) dataResult).setResult(rc, msg, dataObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (rc) {
            case 0:
                msg = SystemUtils.checkNetwork(MyApplication.appContext, false) ? "网络不给力，请稍候重试" : "网络好像有点问题";
                break;
            default:
                break;
        }
        if (showErrorToast && !TextUtils.isEmpty(msg))
            ToastUtils.show(msg);
        return dataResult;
    }

}

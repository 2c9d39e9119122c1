/*
 * Robolectric tests of the API protocol ApiClient speaks with ApiServer: a signed, encrypted body
 * is accepted and an altered one refused with rc -9; parameters never travel in plain text and
 * both plain and encrypted "data" are read; an unknown session triggers an automatic login and a
 * retry; rc -3 and rc -2 drop the session and reopen LoginActivity with the reason. The body
 * helper reaches ApiClient's private encryptParams by reflection, so a test sees exactly what
 * would be posted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.login.AccountTestBase;
import com.qk.qingka.module.login.LoginActivity;
import com.qk.qingka.stub.ApiServer;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the app's API protocol the account jobs rest on, checked against the backend stand-in. */
public class ProtocolRulesTest extends AccountTestBase {

    /** The body ApiClient sends: "t" and "sign" added, encrypted, wrapped as {"param": …}. */
    private static String body(String url, JSONObject params) throws Exception {
        // The method is looked up by name and by (String, JSONObject) and invoked with a null
        // target, so it must stay static with that signature or this throws.
        Method m = ApiClient.class.getDeclaredMethod("encryptParams", String.class, JSONObject.class);
        m.setAccessible(true);
        return (String) m.invoke(null, url, params);
    }

    @Test
    public void signedRequestAcceptedTamperedRefused() throws Exception {
        String url = ApiClient.getBaseUrl() + "doc/login/forgot_vcode.json";
        String signed = body(url, new JSONObject().put("account", PHONE));
        // The untouched body is accepted: rc 1.
        assertEquals(1, ApiClient.parseRc(HttpClient.post(url, signed, null, 0)));

        // Decrypts the param, changes the account and re-encrypts without signing again, so the
        // old "sign" no longer matches the content.
        JSONObject sent = new JSONObject(ApiClient.decrypt(new JSONObject(signed).getString("param")));
        sent.put("account", "13800000002");
        String tampered = new JSONObject().put("param", ApiClient.encrypt(sent.toString())).toString();
        String answer = HttpClient.post(url, tampered, null, 0);
        assertFalse(ApiClient.checkResponse(answer, true));
        assertEquals(-9, ApiClient.parseRc(answer));
        awaitToast("签名错误");
    }

    @Test
    public void paramsTravelEncryptedAndEncryptedDataIsRead() throws Exception {
        String url = ApiClient.getBaseUrl() + "doc/login/login.json";
        // The phone number must not appear anywhere in the encrypted body.
        assertFalse(body(url, new JSONObject().put("account", PHONE)).contains(PHONE));

        String answer = ServerApi.login(0, PHONE, PWD, null, false);
        // The server log records the decrypted parameters, type before account, proving it read
        // what was sent.
        assertTrue(serverLog().contains("login/login {\"type\":0,\"account\":\"" + PHONE + "\""));
        JSONObject data = ApiClient.parseDataObject(answer);
        assertTrue(data.has("sid"));
        // The other form of "data" the client reads: an encrypted string.
        String encrypted = new JSONObject().put("rc", 1).put("data", ApiClient.encrypt(data.toString())).toString();
        // Equal strings show the encrypted form decrypts to the same object as the plain one.
        assertEquals(data.toString(), ApiClient.parseDataObject(encrypted).toString());
    }

    @Test
    public void expiredSessionLogsInAgainAndRetries() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, PHONE, PWD, null));
        String stale = ApiClient.getSession();
        synchronized (ApiServer.state()) {
            // Forgetting every session makes the stale sid unknown; clearing the log under the
            // same lock lets the checks below see only the requests that follow.
            ApiServer.state().sessions.clear();
            ApiServer.requestLog.clear();
        }

        String answer = ServerApi.reportUserActivity(UserSession.getUserId());
        assertEquals(1, ApiClient.parseRc(answer));
        String log = serverLog();
        int autoLogin = log.indexOf("\"auto\":true");
        // The retried user/active request must appear after the automatic login in the log, and
        // the login must not be the first entry.
        assertTrue(log, autoLogin > 0 && log.indexOf("user/active", autoLogin) > autoLogin);
        assertFalse(stale.equals(ApiClient.getSession()));
        // The server maps the client's new session to the same user id.
        assertEquals(UserSession.getUserId(), (long) ApiServer.state().sessions.get(ApiClient.getSession()));
    }

    /** rc -3: the account logged in on another device; the client drops the session and shows login with why. */
    @Test
    public void otherDeviceLoginReopensLogin() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, PHONE, PWD, null));
        MainActivity main = start(MainActivity.class, null);
        awaitQuiet();
        // Logging in again on the server side replaces the session the app holds, so its next call
        // gets rc -3.
        ServerApi.login(0, PHONE, PWD, null, false);   // the same account, elsewhere

        assertEquals(-3, ApiClient.parseRc(ServerApi.reportUserActivity(UserSession.getUserId())));
        Intent next = awaitStarted(main, LoginActivity.class);
        assertEquals("其他设备登录", next.getStringExtra("relogin"));
        // The client has cleared its session to an empty string.
        assertEquals("", ApiClient.getSession());
        start(LoginActivity.class, next);
        // The dialog on LoginActivity shows the reason passed in the "relogin" extra.
        assertEquals("其他设备登录",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    /** rc -2: the account is banned; the client drops the session and shows login with why. */
    @Test
    public void bannedAccountReopensLogin() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, PHONE, PWD, null));
        MainActivity main = start(MainActivity.class, null);
        awaitQuiet();
        synchronized (ApiServer.state()) {
            // Marks the seeded user with this phone as banned, so the next call answers rc -2.
            ApiServer.state().find("users", "phone", PHONE).put("banned", true);
        }

        assertEquals(-2, ApiClient.parseRc(ServerApi.reportUserActivity(UserSession.getUserId())));
        Intent next = awaitStarted(main, LoginActivity.class);
        assertEquals("账号被封", next.getStringExtra("relogin"));
        assertEquals("", ApiClient.getSession());
        // The main screen is finishing, leaving login as the only screen.
        assertTrue(main.isFinishing());
    }
}

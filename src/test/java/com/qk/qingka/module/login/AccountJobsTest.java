package com.qk.qingka.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.qingka.HomeActivity;
import com.qk.qingka.R;
import com.qk.qingka.image.crop.CropImageActivity;
import com.qk.qingka.main.LauncherActivity;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.setting.SettingActivity;
import com.qk.qingka.stub.ApiServer;
import com.qk.qingka.stub.PushServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.TcpClientHandler;
import unnamed.UpdateManager;

/** The account jobs, each from its screen through the stand-ins. */
// LEGACY: NATIVE decodeFile needs --add-opens java.base/java.io, which the surefire argLine lacks.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AccountJobsTest extends AccountTestBase {

    /** Home → login; a wrong password shows the server's message, the right one opens main. */
    @Test
    public void loginFromHome() throws Exception {
        HomeActivity home = start(HomeActivity.class, null);
        tap(home, "登录");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class, next);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_pwd, "000000");
        tap(login, "登录");
        awaitToast("密码错误");

        type(login, R.id.et_pwd, PWD);
        tap(login, "登录");
        awaitStarted(login, MainActivity.class);
    }

    /** Forgotten password — code, new password; the new password then logs in. */
    @Test
    public void forgottenPasswordThenLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_phone, PHONE);
        tap(login, "忘记密码");
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.et_forget_phone)).getText().toString());
        tap(login, "获取验证码");
        awaitToast("验证码已发送");

        type(login, R.id.et_forget_code, ApiServer.state().codes.get(PHONE));
        type(login, R.id.et_forget_pwd, "654321");
        tap(login, "确定");
        awaitToast("密码已重置，请登录");
        assertEquals(View.VISIBLE, login.findViewById(R.id.v_login).getVisibility());

        type(login, R.id.et_pwd, "654321");
        tap(login, "登录");
        awaitStarted(login, MainActivity.class);
    }

    /**
     * The first step stops at InputValidator's (blanked) phone pattern; the profile step, started
     * as the first step starts it, uploads the avatar, registers and opens main.
     */
    @Test
    public void register() throws Exception {
        String phone = "13900000009";
        RegisterActivity first = start(RegisterActivity.class, null);
        type(first, R.id.et_phone, phone);
        tap(first, "获取验证码");
        awaitToast("请输入有效手机号");
        assertFalse(serverLog().contains("login/register_vcode"));

        // What the first step does when its check passes: the code is sent and checked, then step two.
        AccountManager.getInstance().requestRegisterCode(phone);
        assertTrue(AccountManager.getInstance().checkCode(phone, ApiServer.state().codes.get(phone)));
        final RegisterInfoActivity info = start(RegisterInfoActivity.class,
                new Intent(first, RegisterInfoActivity.class).putExtra("type", 0)
                        .putExtra("account", phone).putExtra("pwd", "abc123"));

        // Avatar: album pick (answered as ImageSelectActivity answers), then the app's own crop screen.
        tap(info, "上传头像");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        Intent pick = awaitStartedForResult(info);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("url", picture()));
        Intent crop = awaitStartedForResult(info);
        final CropImageActivity cropper = start(CropImageActivity.class, crop);
        await("cropped picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) cropper.findViewById(R.id.iv_image)).getDrawable() != null;
            }
        });
        tap(cropper, "确定");
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        type(info, R.id.et_name, "新用户");
        type(info, R.id.et_birthday, "1997-07-01");
        info.findViewById(R.id.radio_2).performClick();
        await("avatar shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) info.findViewById(R.id.iv_camera)).getDrawable() != null;
            }
        });
        tap(info, "完成");
        awaitStarted(info, MainActivity.class);

        JSONObject user = ApiServer.state().find("users", "phone", phone);
        assertEquals("新用户", user.getString("name"));
        assertEquals(2, user.getInt("gender"));
        assertTrue(user.getString("head").startsWith(ApiServer.getBaseUrl() + "file/"));
        assertEquals(user.getLong("uid"), (long) ApiServer.state().sessions.get(ApiClient.getSession()));
    }

    /**
     * With a stored session the launcher goes straight to main; main, finding the session
     * expired on the server, logs in again by itself and its push link authenticates.
     */
    @Test
    public void autoLogin() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, PHONE, PWD, null));
        final String stale = ApiClient.getSession();
        synchronized (ApiServer.state()) {
            ApiServer.state().sessions.clear();
        }

        LauncherActivity launcher = start(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = awaitStarted(launcher, MainActivity.class);

        start(MainActivity.class, next);
        await("a new session, push link authenticated", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !stale.equals(ApiClient.getSession()) && TcpClientHandler.authenticated.get();
            }
        });
        assertTrue(serverLog().contains("\"auto\":true"));
        assertNotNull(ApiServer.state().sessions.get(ApiClient.getSession()));
        assertTrue(PushServer.received.toString().contains(ApiClient.getSession()));
    }

    /** Settings → exit logs out on the server, drops the session and reopens login. */
    @Test
    public void logoutAndRelogin() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, PHONE, PWD, null));
        MainActivity main = start(MainActivity.class, null);
        SettingActivity setting = start(SettingActivity.class, null);
        awaitQuiet();
        String sid = ApiClient.getSession();
        setting.findViewById(R.id.btn_h_exit).performClick();

        Intent next = awaitStarted(main, LoginActivity.class);
        assertEquals("", next.getStringExtra("relogin"));
        assertEquals("", ApiClient.getSession());
        assertFalse(ApiServer.state().sessions.containsKey(sid));
        assertTrue(serverLog().contains("login/logout"));
        assertTrue(main.isFinishing());

        // The login screen offers the last account (its uid) again.
        LoginActivity login = start(LoginActivity.class, next);
        assertEquals(Long.toString(ApiServer.state().find("users", "phone", PHONE).getLong("uid")),
                ((TextView) login.findViewById(R.id.et_phone)).getText().toString());
    }

    /** WeChat, QQ, Weibo and Huawei sign-in answer cancelled; the user stays, no session. */
    @Test
    public void thirdPartySignInCancelled() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        for (String button : new String[] {"微信", "QQ", "微博"}) {
            tap(login, button);
            runsToCancelled(shadowOf(login).getNextStartedActivity());
        }
        UpdateManager.isHuaweiChannel = true;   // the Huawei button shows on the Huawei channel only
        HomeActivity home;
        try {
            home = start(HomeActivity.class, null);
        } finally {
            UpdateManager.isHuaweiChannel = false;
        }
        tap(home, "华为帐号登录");
        // not yet authorized: the account's authorization screen is asked, and the user cancels it there
        Intent signIn = shadowOf(home).getNextStartedActivity();
        ShadowToast.reset();
        Activity huawei = start(Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn);
        Intent authorize = shadowOf(huawei).getNextStartedActivityForResult().intent;
        assertFalse(huawei.isFinishing());
        shadowOf(huawei).receiveResult(authorize, Activity.RESULT_CANCELED, null);
        awaitToast("已取消授权");
        assertTrue(huawei.isFinishing());

        assertFalse(login.isFinishing());
        assertEquals("", ApiClient.getSession());
        assertTrue(ApiServer.state().sessions.isEmpty());
    }

    /** Opens the sign-in screen the tap started; the SDK's cancel is told and the screen closes. */
    private static void runsToCancelled(Intent signIn) throws Exception {
        ShadowToast.reset();
        Activity screen = start(Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn);
        awaitToast("已取消授权");
        assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
    }

    /** A 400×400 picture in the app's files dir, as a photo in the album. */
    private static String picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Random r = new Random(1);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                b.setPixel(x, y, Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }
}

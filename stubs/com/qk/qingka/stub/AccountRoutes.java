/*
 * Stand-in for the app's backend, account part (see ApiServer): login (phone/password, third-party id,
 * auto-login by uid), register and its codes, forgotten password, logout, server time, switch config,
 * open ad, update check, device activation, user activity, recommended users, file upload.
 * Users are rows of the "users" table; the keys phone, pwd, open_id, token are private, the rest is the
 * profile the app reads (AccountManager.saveLoginResult, UserSession.parseProfile). A new login of an
 * account drops its older session (later answered rc -3, see ApiServer); a user row with "banned" true
 * is answered rc -2 on every session route.
 */
package com.qk.qingka.stub;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRoutes {

    private static final String[] PRIVATE_KEYS = {"phone", "pwd", "open_id", "token", "login_type", "recommend",
            "last_active", "user_config", "banned"};
    private static final Random random = new Random();

    public static void register() {
        ApiServer.route("login/login", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject p = req.params;
                int type = p.optInt("type");
                String account = p.optString("account");
                String pwd = p.optString("pwd");
                JSONObject user;
                if (p.optBoolean("auto")) {
                    // 自动登录：账号为 uid，密码为保存的密码（第三方为 token）
                    user = req.state.user(parseLong(account));
                    if (user == null || !pwd.equals(user.optString(type >= 1 && type <= 3 ? "token" : "pwd"))) {
                        throw new ApiServer.ApiError(-100, "登录信息已失效，请重新登录");
                    }
                } else if (type >= 1 && type <= 3) {
                    user = findThirdParty(req.state, type, account);
                    if (user == null) {
                        // 未注册的第三方账号：无 profile，客户端转到注册
                        return new JSONObject().put("registered", false);
                    }
                    user.put("token", pwd);
                } else {
                    user = req.state.find("users", "phone", account);
                    if (user == null) {
                        user = req.state.user(parseLong(account));
                    }
                    if (user == null) {
                        throw new ApiServer.ApiError(-101, "账号不存在");
                    }
                    if (!pwd.equals(user.optString("pwd"))) {
                        throw new ApiServer.ApiError(-102, "密码错误");
                    }
                }
                return loginResult(req.state, user);
            }
        });
        ApiServer.route("login/register_vcode", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String phone = req.params.optString("account");
                if (req.state.find("users", "phone", phone) != null) {
                    throw new ApiServer.ApiError(-103, "该手机号已注册");
                }
                sendCode(req.state, phone);
                return null;
            }
        });
        ApiServer.route("login/check_vcode", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String phone = req.params.optString("account");
                checkCode(req.state, phone, req.params.optString("vcode"));
                req.state.verified.add(phone);
                return null;
            }
        });
        ApiServer.route("login/register", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject p = req.params;
                int type = p.optInt("type");
                String account = p.optString("account");
                JSONObject user = new JSONObject();
                if (type >= 1 && type <= 3) {
                    if (findThirdParty(req.state, type, account) != null) {
                        throw new ApiServer.ApiError(-103, "该账号已注册");
                    }
                    user.put("open_id", account).put("token", p.optString("pwd")).put("login_type", type);
                    if (p.has("bind_phone")) {
                        user.put("phone", p.optString("bind_phone")).put("pwd", p.optString("bind_pwd"));
                    }
                } else {
                    if (req.state.find("users", "phone", account) != null) {
                        throw new ApiServer.ApiError(-103, "该手机号已注册");
                    }
                    if (!req.state.verified.contains(account)) {
                        throw new ApiServer.ApiError(-105, "请先验证手机号");
                    }
                    user.put("phone", account).put("pwd", p.optString("pwd"));
                }
                long uid = req.state.nextId("users", "uid");
                user.put("uid", uid)
                        .put("name", p.optString("name"))
                        .put("head", p.optString("crop_head"))
                        .put("head_big", p.optString("head"))
                        .put("birthday", p.optString("birthday"))
                        .put("gender", p.optInt("sex"))
                        .put("type", 0)
                        .put("tms", System.currentTimeMillis());
                req.state.table("users").add(user);
                req.state.verified.remove(account);
                return loginResult(req.state, user);
            }
        });
        ApiServer.route("login/forgot_vcode", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String phone = req.params.optString("account");
                if (req.state.find("users", "phone", phone) == null) {
                    throw new ApiServer.ApiError(-101, "账号不存在");
                }
                sendCode(req.state, phone);
                return null;
            }
        });
        ApiServer.route("login/new_password", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String phone = req.params.optString("account");
                JSONObject user = req.state.find("users", "phone", phone);
                if (user == null) {
                    throw new ApiServer.ApiError(-101, "账号不存在");
                }
                checkCode(req.state, phone, req.params.optString("vcode"));
                user.put("pwd", req.params.optString("pwd"));
                return null;
            }
        });
        ApiServer.route("login/logout", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                req.state.sessions.remove(req.sid);
                PushServer.closeUser(req.uid);
                return null;
            }
        });
        ApiServer.route("system/time", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("time", System.currentTimeMillis());
            }
        });
        ApiServer.route("system/switch_config", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject switches = req.state.config().optJSONObject("switches");
                return switches == null ? new JSONObject() : new JSONObject(switches.toString());
            }
        });
        ApiServer.route("system/open_ad", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 当前有效的开屏广告；没有时 -1001（客户端清除已存的广告）。行 {second 倒计时秒数, tms 结束时间,
                // pic, jump}：JumpManager.loadPendingJump 读 second 与 tms
                long now = System.currentTimeMillis();
                for (JSONObject ad : req.state.table("ads")) {
                    if (ad.optLong("tms", Long.MAX_VALUE) > now) {
                        return new JSONObject(ad.toString());
                    }
                }
                throw new ApiServer.ApiError(-1001, "");
            }
        });
        ApiServer.route("system/device_active", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject header = req.params.optJSONObject("header");
                String did = header == null ? "" : header.optString("did");
                if (req.state.find("devices", "did", did) == null) {
                    req.state.table("devices").add(new JSONObject().put("did", did)
                            .put("device", req.params.optJSONObject("device"))
                            .put("tms", System.currentTimeMillis()));
                }
                return null;
            }
        });
        ApiServer.route("system/check_update", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 配置的最新版本比客户端版本（header.version.cv）新时提示更新（WebRoutes.isNewer）；
                // update_url 写作 "file/<名>" 时是本服务给出的安装包
                JSONObject latest = req.state.config().optJSONObject("latest_version");
                JSONObject header = req.params.optJSONObject("header");
                JSONObject version = header == null ? null : header.optJSONObject("version");
                String cv = version == null ? "" : version.optString("cv");
                if (latest == null || !WebRoutes.isNewer(latest.optString("version_name"), cv)) {
                    return new JSONObject().put("update", 0);
                }
                JSONObject out = new JSONObject(latest.toString());
                if (out.optString("update_url").startsWith("file/")) {
                    out.put("update_url", ApiServer.getBaseUrl() + out.getString("update_url"));
                }
                return new JSONObject().put("update", 1).put("version", out);
            }
        });
        ApiServer.route("user/active", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                req.state.user(req.uid).put("last_active", System.currentTimeMillis());
                // 带上定位时 (LocationStore) 记下城市
                if (req.params.has("city")) {
                    req.state.user(req.uid).put("city", req.params.optString("city"))
                            .put("province", req.params.optString("province"))
                            .put("lon", req.params.optDouble("lon")).put("lat", req.params.optDouble("lat"));
                }
                return null;
            }
        });
        ApiServer.route("user/new_register_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject u : req.state.table("users")) {
                    if (u.optBoolean("recommend") && u.optLong("uid") != req.uid) {
                        list.put(new JSONObject().put("uid", u.optLong("uid")).put("name", u.optString("name"))
                                .put("head", u.optString("head")).put("type", u.optString("tags")));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        // No session needed: registration uploads its two avatars (types 1, 2) before it has one.
        ApiServer.route("upload/file", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String file = req.params.optString("file");
                if (file.length() == 0) {
                    throw new ApiServer.ApiError(-106, "文件为空");
                }
                // type 7 语音介绍: 存成 "<时长ms>.amr", 客户端从地址里读时长 (AppNavigator.parseIdBeforeDot)
                String name = req.params.optInt("type") == 7 ? ProfileRoutes.introName(file) : req.params.optString("name");
                // type 4 聊天图片: 存成 "<宽>_<高>_<name>", 客户端从地址里读尺寸 (ChatMessageAdapter)
                if (req.params.optInt("type") == 4) {
                    name = ChatRoutes.pictureName(file, name);
                }
                return new JSONObject().put("url", ApiServer.saveFile(req.state, file, name));
            }
        });
    }

    /** The answer AccountManager.saveLoginResult reads: sid, profile, ss_config, user_config, is_super. */
    static JSONObject loginResult(StubState state, JSONObject user) throws Exception {
        String sid = UUID.randomUUID().toString().replace("-", "");
        long uid = user.getLong("uid");
        // 同一账号只保留最新的会话
        Iterator<Map.Entry<String, Long>> it = state.sessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> session = it.next();
            if (session.getValue() == uid) {
                state.displaced.add(session.getKey());
                it.remove();
            }
        }
        state.sessions.put(sid, uid);
        JSONObject config = user.optJSONObject("user_config");
        if (config == null) {
            config = new JSONObject().put("push_follow", true).put("push_comment", true).put("push_new_p", true);
        }
        return new JSONObject()
                .put("sid", sid)
                .put("profile", profile(user))
                .put("ss_config", new JSONObject().put("ip", "127.0.0.1").put("port", PushServer.getPort()))
                .put("user_config", config)
                .put("is_super", user.optBoolean("is_super"));
    }

    /** A user's row without its private keys. */
    public static JSONObject profile(JSONObject user) throws Exception {
        JSONObject p = new JSONObject(user.toString());
        for (String key : PRIVATE_KEYS) {
            p.remove(key);
        }
        return p;
    }

    private static JSONObject findThirdParty(StubState state, int type, String openId) {
        List<JSONObject> users = state.findAll("users", "open_id", openId);
        for (JSONObject u : users) {
            if (u.optInt("login_type") == type) {
                return u;
            }
        }
        return null;
    }

    /** A new 6-digit code for the phone; tests read it from StubState.codes. */
    private static void sendCode(StubState state, String phone) throws ApiServer.ApiError {
        if (phone.length() == 0) {
            throw new ApiServer.ApiError(-104, "请输入手机号");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        state.codes.put(phone, code);
        System.out.println("[ApiServer] code for " + phone + ": " + code);
    }

    private static void checkCode(StubState state, String phone, String code) throws ApiServer.ApiError {
        String sent = state.codes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw new ApiServer.ApiError(-107, "验证码错误");
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

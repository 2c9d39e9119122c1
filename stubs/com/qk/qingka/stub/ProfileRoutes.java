/*
 * Stand-in for the app's backend, profile and settings part (see ApiServer): a user's profile page
 * (ProfileManager.refreshUserInfo: relation states, auth, fan club, profile, live preview, course, radio,
 * medals), the follow state, the room user card (user/live_profile), the hotline stats (user/detail), the
 * invite to set tags (user/remind), the super user's actions (user/super_action), profile edits
 * (user/update_profile, with the rename card), the current avatar (user/head), the hot hobbies, the push
 * switches (user/config), feedback, binding a mobile number, the password, the blacklist sync and the
 * device info a super user looks up.
 * Tables: users (profile keys as ProfileDetail.toJson writes them, plus suid, fans_name = the user's fan
 * club, is_super, rename_cards, gag, live_banned, device), follows, dhfans (uid is in tuid's fan club), blacks
 * (uid blocked tuid; written by ChatRoutes' user/black), lives, live_previews, courses, radios, programs,
 * tag_invites, super_actions, feedbacks.
 */
package com.qk.qingka.stub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileRoutes {

    /** The keys user/update_profile takes over into the user's row (ProfileDetail.toJson and the avatar). */
    private static final String[] PROFILE_KEYS = {"name", "birthday", "gender", "trade_id", "job", "city", "tags",
            "hobbies", "cover", "album", "voice", "note", "height", "emo_state", "qq", "wechat", "head", "src_head"};
    /** AMR-NB frame sizes by frame type (the first byte of a frame holds the type in bits 3-6); 20 ms each. */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    public static void register() {
        ApiServer.route("user/profile", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                long tuid = req.params.optLong("tuid");
                JSONObject user = existing(s, tuid);
                JSONObject out = new JSONObject()
                        .put("flw_state", followState(s, req.uid, tuid))
                        .put("like_state", 0)
                        .put("online_state", 0)
                        .put("black_state", blocked(s, tuid, req.uid) ? 1 : 0)
                        .put("can_chat", HomeRoutes.follows(s, req.uid, tuid) && HomeRoutes.follows(s, tuid, req.uid))
                        .put("level", user.optInt("level"))
                        .put("live_uid", s.find("lives", "uid", tuid) == null ? 0 : tuid)
                        .put("auth_state", user.optInt("auth_state"))
                        .put("auth_info", user.optString("auth_info"))
                        .put("is_sole", user.optBoolean("is_sole"))
                        .put("anchor_type", user.optInt("anchor_type"))
                        .put("fans_name", user.optString("fans_name"))
                        .put("fans_num", s.findAll("dhfans", "tuid", tuid).size())
                        .put("open_dhfan", user.optBoolean("open_dhfan"))
                        .put("is_dhfan", isDhfan(s, req.uid, tuid))
                        .put("love_uid", user.optLong("love_uid"))
                        .put("profile", AccountRoutes.profile(user));
                for (JSONObject p : HomeRoutes.sorted(s.table("live_previews"), "tms", false)) {
                    if (p.optLong("uid") == tuid && p.optLong("tms") > System.currentTimeMillis()) {
                        out.put("live_preview", new JSONObject().put("id", p.getLong("id"))
                                .put("cover", p.optString("cover")).put("title", p.optString("title"))
                                .put("tms", p.optLong("tms")));
                        break;
                    }
                }
                List<JSONObject> courses = HomeRoutes.sorted(s.findAll("courses", "anchor_uid", tuid), "tms", true);
                if (!courses.isEmpty()) {
                    out.put("course", HomeRoutes.courseItem(s, courses.get(0), req.uid)).put("course_num", courses.size());
                }
                JSONObject radio = s.find("radios", "uid", tuid);
                if (radio != null) {
                    List<JSONObject> programs = HomeRoutes.sorted(s.findAll("programs", "radio_id", radio.getLong("id")), "tms", true);
                    out.put("radio", new JSONObject().put("id", radio.getLong("id")).put("icon", radio.optString("cover"))
                            .put("name", radio.optString("name"))
                            .put("program_name", programs.isEmpty() ? "" : programs.get(0).optString("name")));
                }
                JSONArray medals = new JSONArray();
                for (JSONObject club : s.findAll("dhfans", "uid", tuid)) {
                    long anchor = club.optLong("tuid");
                    JSONObject a = s.user(anchor);
                    medals.put(new JSONObject().put("anchor_uid", anchor).put("fans_name", a == null ? "" : a.optString("fans_name")));
                }
                return out.put("medal", medals);
            }
        });
        ApiServer.route("user/follow_state", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("state", followState(req.state, req.uid, req.params.optLong("tuid")));
            }
        });
        ApiServer.route("user/live_profile", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 直播间的用户卡片 (RankUserInfo)
                StubState s = req.state;
                long tuid = req.params.optLong("tuid");
                JSONObject user = existing(s, tuid);
                return new JSONObject().put("uid", tuid).put("suid", user.optLong("suid"))
                        .put("name", user.optString("name")).put("head", user.optString("head"))
                        .put("gender", user.optInt("gender")).put("level", user.optInt("level"))
                        .put("flw_state", followState(s, req.uid, tuid))
                        // 在该直播间的角色和禁言 (LiveRoutes)
                        .put("role", LiveRoutes.role(s, req.params.optLong("room_id"), tuid))
                        .put("gag", user.optBoolean("gag") || LiveRoutes.gagged(s, req.params.optLong("room_id"), tuid))
                        .put("blackcard_state", user.optInt("blackcard_state")).put("gold", user.optInt("gold"));
            }
        });
        ApiServer.route("user/detail", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 自己的热线解答统计 (UserStats)
                JSONObject user = existing(req.state, req.uid);
                JSONObject hotline = user.optJSONObject("hotline");
                if (hotline == null) {
                    hotline = new JSONObject();
                }
                return new JSONObject().put("call_count", hotline.optInt("call_count"))
                        .put("total_time", hotline.optInt("total_time")).put("score", hotline.optDouble("score", 0))
                        .put("score_num", hotline.optInt("score_num")).put("answer_state", hotline.optInt("answer_state"))
                        .put("answer_start", hotline.optString("answer_start")).put("answer_end", hotline.optString("answer_end"))
                        .put("cost", hotline.optInt("cost")).put("intro", hotline.optString("intro"))
                        .put("auth_state", user.optInt("auth_state"));
            }
        });
        ApiServer.route("user/remind", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 邀请对方设置情感标签
                long tuid = req.params.optLong("tuid");
                existing(req.state, tuid);
                req.state.table("tag_invites").add(new JSONObject().put("uid", req.uid).put("tuid", tuid)
                        .put("type", req.params.optInt("remove")).put("tms", System.currentTimeMillis()));
                return null;
            }
        });
        ApiServer.route("user/super_action", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 超级用户的管理操作: level 1 禁言, 2 解除禁言, 3 永久封号, 4 禁用账号, 5 禁止直播, 6 昵称违规, 7 一键还原资料
                StubState s = req.state;
                if (!s.user(req.uid).optBoolean("is_super")) {
                    throw new ApiServer.ApiError(-201, "没有权限");
                }
                long tuid = req.params.optLong("tuid");
                JSONObject user = existing(s, tuid);
                int level = req.params.optInt("level");
                switch (level) {
                    case 1:
                    case 2:
                        user.put("gag", level == 1);
                        break;
                    case 3:
                    case 4:
                        user.put("banned", true);
                        break;
                    case 5:
                        user.put("live_banned", true);
                        break;
                    case 6:
                        user.put("name", String.valueOf(tuid));
                        break;
                    case 7:
                        user.put("name", String.valueOf(tuid)).put("head", "").put("album", new JSONArray()).put("note", "");
                        break;
                    default:
                        throw new ApiServer.ApiError(-8, "参数错误");
                }
                user.put("tms", System.currentTimeMillis());
                s.table("super_actions").add(new JSONObject(req.params.toString()).put("tms", System.currentTimeMillis()));
                return null;
            }
        });
        ApiServer.route("user/update_profile", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject user = existing(req.state, req.uid);
                JSONObject data = req.params.optJSONObject("data");
                if (data == null) {
                    throw new ApiServer.ApiError(-8, "参数错误");
                }
                // 修改昵称消耗一张改名卡: 未确认时 -1001, 确认后 (no_level) 扣卡
                if (data.has("name") && !data.optString("name").equals(user.optString("name"))) {
                    if (!req.params.optBoolean("no_level")) {
                        throw new ApiServer.ApiError(-1001, "修改昵称需要消耗一张改名卡");
                    }
                    if (user.optInt("rename_cards") <= 0) {
                        throw new ApiServer.ApiError(-1002, "改名卡不足");
                    }
                    user.put("rename_cards", user.optInt("rename_cards") - 1);
                }
                for (String key : PROFILE_KEYS) {
                    if (data.has(key)) {
                        user.put(key, data.get(key));
                    }
                }
                long tms = Math.max(System.currentTimeMillis(), user.optLong("tms") + 1);
                user.put("tms", tms);
                return new JSONObject().put("tms", tms);
            }
        });
        ApiServer.route("user/head", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("head", existing(req.state, req.uid).optString("head"));
            }
        });
        ApiServer.route("user/hot_hobbies", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 用户资料里出现最多的兴趣爱好在前
                java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
                for (JSONObject u : req.state.table("users")) {
                    for (String hobby : u.optString("hobbies").split(" ")) {
                        if (hobby.length() > 0) {
                            counts.put(hobby, counts.containsKey(hobby) ? counts.get(hobby) + 1 : 1);
                        }
                    }
                }
                List<java.util.Map.Entry<String, Integer>> entries = new java.util.ArrayList<>(counts.entrySet());
                entries.sort((a, b) -> b.getValue() - a.getValue());
                JSONArray list = new JSONArray();
                for (java.util.Map.Entry<String, Integer> e : entries) {
                    list.put(e.getKey());
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("user/config", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 推送开关: 1 粉丝 (push_follow), 2 评论 (push_comment), 3 圈子 (push_new_p); 登录时下发
                String[] names = {null, "push_follow", "push_comment", "push_new_p"};
                int idx = req.params.optInt("idx");
                if (idx < 1 || idx > 3) {
                    throw new ApiServer.ApiError(-8, "参数错误");
                }
                JSONObject user = existing(req.state, req.uid);
                JSONObject config = user.optJSONObject("user_config");
                if (config == null) {
                    config = new JSONObject().put("push_follow", true).put("push_comment", true).put("push_new_p", true);
                    user.put("user_config", config);
                }
                config.put(names[idx], req.params.optBoolean("on"));
                return null;
            }
        });
        ApiServer.route("user/feedback", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String content = req.params.optString("content");
                if (content.trim().length() == 0) {
                    throw new ApiServer.ApiError(-8, "请填写内容");
                }
                req.state.table("feedbacks").add(new JSONObject().put("uid", req.uid).put("content", content)
                        .put("tms", System.currentTimeMillis()));
                return null;
            }
        });
        ApiServer.route("user/my_mobile", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return new JSONObject().put("number", existing(req.state, req.uid).optString("phone"));
            }
        });
        ApiServer.route("user/bind_vcode", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                String mobile = req.params.optString("mobile");
                JSONObject owner = req.state.find("users", "phone", mobile);
                if (owner != null && owner.optLong("uid") != req.uid) {
                    throw new ApiServer.ApiError(-103, "该手机号已绑定其他账号");
                }
                String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                req.state.codes.put(mobile, code);
                return null;
            }
        });
        ApiServer.route("user/bind_mobile", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject user = existing(req.state, req.uid);
                String mobile = req.params.optString("mobile");
                String sent = req.state.codes.get(mobile);
                if (sent == null || !sent.equals(req.params.optString("vcode"))) {
                    throw new ApiServer.ApiError(-107, "验证码错误");
                }
                // 改绑时填原登录密码，首次绑定时设为登录密码
                if (user.has("pwd") && !user.optString("pwd").equals(req.params.optString("pwd"))) {
                    throw new ApiServer.ApiError(-102, "密码错误");
                }
                user.put("phone", mobile).put("pwd", req.params.optString("pwd"));
                req.state.codes.remove(mobile);
                return null;
            }
        });
        ApiServer.route("user/mobile_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 超级用户查看对方的设备信息 (ProfileManager.buildDeviceInfo); 无 tuid 时是自己的
                StubState s = req.state;
                long tuid = req.params.has("tuid") ? req.params.optLong("tuid") : req.uid;
                if (tuid != req.uid && !s.user(req.uid).optBoolean("is_super")) {
                    throw new ApiServer.ApiError(-201, "没有权限");
                }
                JSONObject user = existing(s, tuid);
                JSONObject device = user.optJSONObject("device");
                JSONObject out = device == null ? new JSONObject() : new JSONObject(device.toString());
                return out.put("user", user.optBoolean("is_super") ? "超级用户" : user.optInt("type") == 1 ? "主播" : "普通用户");
            }
        });
        ApiServer.route("user/password", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // type 为登录类型: 0 手机号登录须填对原密码, 第三方登录首次设置密码
                JSONObject user = existing(req.state, req.uid);
                String newPwd = req.params.optString("new_pwd");
                if (newPwd.length() < 6) {
                    throw new ApiServer.ApiError(-108, "密码为至少6位数字或字母");
                }
                if ((req.params.optInt("type") == 0 || user.has("pwd"))
                        && !user.optString("pwd").equals(req.params.optString("old_pwd"))) {
                    throw new ApiServer.ApiError(-102, "原密码错误");
                }
                user.put("pwd", newPwd);
                return null;
            }
        });
        ApiServer.route("user/black_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 黑名单的增量同步: tms 之后的变化 (blacks 表, ChatRoutes 的 user/black 写它), 按时间先后
                StubState s = req.state;
                long since = req.params.optLong("tms");
                JSONArray list = new JSONArray();
                for (JSONObject b : HomeRoutes.sorted(s.findAll("blacks", "uid", req.uid), "tms", false)) {
                    if (b.optLong("tms") > since) {
                        long tuid = b.optLong("tuid");
                        list.put(new JSONObject().put("uid", tuid).put("name", HomeRoutes.userName(s, tuid))
                                .put("head", HomeRoutes.userHead(s, tuid)).put("tms", b.optLong("tms"))
                                .put("delete", b.optBoolean("delete")));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
    }

    /**
     * The name an uploaded voice intro is stored under: its length in ms (AMR-NB frames of 20 ms), which
     * the app reads back from the URL (AppNavigator.parseIdBeforeDot).
     */
    static String introName(String base64) {
        byte[] amr = java.util.Base64.getDecoder().decode(base64);
        int frames = 0;
        for (int i = 6; i < amr.length; i += AMR_FRAME_SIZES[(amr[i] >> 3) & 0x0f]) {
            frames++;
        }
        return frames * 20 + ".amr";
    }

    /** -101 for an unknown uid. */
    private static JSONObject existing(StubState s, long uid) throws ApiServer.ApiError {
        JSONObject user = s.user(uid);
        if (user == null) {
            throw new ApiServer.ApiError(-101, "用户不存在");
        }
        return user;
    }

    /** 0 neither follows, 1 only tuid follows uid, 2 only uid follows tuid, 3 both. */
    static int followState(StubState s, long uid, long tuid) {
        return (HomeRoutes.follows(s, uid, tuid) ? 2 : 0) + (HomeRoutes.follows(s, tuid, uid) ? 1 : 0);
    }

    /** Whether uid is in anchor's fan club (铁杆粉丝). */
    static boolean isDhfan(StubState s, long uid, long anchor) {
        for (JSONObject d : s.findAll("dhfans", "uid", uid)) {
            if (d.optLong("tuid") == anchor) {
                return true;
            }
        }
        return false;
    }

    /** Whether uid has blocked tuid (a row of the "blacks" table not marked deleted). */
    static boolean blocked(StubState s, long uid, long tuid) {
        for (JSONObject b : s.findAll("blacks", "uid", uid)) {
            if (b.optLong("tuid") == tuid && !b.optBoolean("delete")) {
                return true;
            }
        }
        return false;
    }
}

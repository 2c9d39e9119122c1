/*
 * Stand-in for the app's backend, Call part (see ApiServer): the contact lists (user/follow_list, FollowManager:
 * type 1 mutual, 2 following, 3 fans, 4 die-hard fans; pages of FOLLOW_PAGE, older than tms, read from the
 * follows and dhfans tables) and one-to-one calls (CallManager): call/start answers a user's hotline state
 * (callState) and price, with both profiles for a call to a free one, and files a reminder (reminds) when the
 * hotline list asks about a busy or resting one; call/session opens a call (calls table), call/state tells
 * whether it still runs (-1001 once the caller's gold no longer pays its minutes), call/evaluate scores it.
 * call/hotline_list (RadioHomeRoutes) reads callState and HOTLINE_PAGE.
 */
package com.qk.qingka.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallRoutes {

    /** Contacts answered a page at a time. */
    static final int FOLLOW_PAGE = 10;
    /** Hotline anchors answered on the first page; the rest go in its uid list for later pages. */
    static final int HOTLINE_PAGE = 2;

    public static void register() {
        ApiServer.route("user/follow_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                int type = req.params.optInt("type");
                long before = req.params.optLong("tms");
                // 互相关注、我关注的、关注我的，与 user/my_info 的计数同算
                List<JSONObject> mutual = new ArrayList<>();
                List<JSONObject> mine = new ArrayList<>();
                List<JSONObject> fans = new ArrayList<>();
                for (JSONObject f : s.findAll("follows", "uid", req.uid)) {
                    JSONObject row = new JSONObject().put("uid", f.optLong("tuid")).put("tms", f.optLong("tms"));
                    mine.add(row);
                    if (HomeRoutes.follows(s, f.optLong("tuid"), req.uid)) {
                        mutual.add(row);
                    }
                }
                for (JSONObject f : s.findAll("follows", "tuid", req.uid)) {
                    fans.add(new JSONObject().put("uid", f.optLong("uid")).put("tms", f.optLong("tms")));
                }
                List<JSONObject> rows;
                switch (type) {
                    case 1:
                        rows = mutual;
                        break;
                    case 2:
                        rows = mine;
                        break;
                    case 3:
                        rows = fans;
                        break;
                    case 4:
                        // 我的铁杆粉丝
                        rows = new ArrayList<>();
                        for (JSONObject d : s.findAll("dhfans", "tuid", req.uid)) {
                            rows.add(new JSONObject().put("uid", d.optLong("uid")).put("tms", d.optLong("tms")));
                        }
                        break;
                    default:
                        throw new ApiServer.ApiError(-8, "参数错误");
                }
                JSONArray list = new JSONArray();
                for (JSONObject row : HomeRoutes.sorted(rows, "tms", true)) {
                    JSONObject u = s.user(row.getLong("uid"));
                    if (u == null || (before > 0 && row.getLong("tms") >= before) || list.length() >= FOLLOW_PAGE) {
                        continue;
                    }
                    JSONObject member = u.optJSONObject("member");
                    list.put(new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name"))
                            .put("head", u.optString("head")).put("gender", u.optInt("gender"))
                            .put("tms", row.getLong("tms")).put("note", u.optString("note"))
                            .put("auth_state", u.optInt("auth_state"))
                            .put("member", member == null ? new JSONObject() : new JSONObject(member.toString())));
                }
                return new JSONObject().put("follow_num", mutual.size()).put("my_follow_num", mine.size())
                        .put("follow_me_num", fans.size()).put("list", list);
            }
        });
        ApiServer.route("call/start", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // type 2 发起通话；热线列表对忙碌 (0)、休息中 (1) 的主播以其所见状态问一次，即设置提醒
                StubState s = req.state;
                JSONObject callee = user(s, req.params.optLong("tuid"));
                JSONObject hotline = callee.optJSONObject("hotline");
                int state = callState(callee);
                int type = req.params.optInt("type");
                JSONObject out = new JSONObject().put("state", state).put("cost", hotline == null ? 0 : hotline.optInt("cost"));
                if (type == 2 && state == 2) {
                    JSONObject caller = s.user(req.uid);
                    out.put("gold", caller.optInt("gold")).put("src_profile", callProfile(caller))
                            .put("des_profile", callProfile(callee));
                } else if (type != 2 && type == state && !remindSet(s, req.uid, callee.getLong("uid"))) {
                    s.table("reminds").add(new JSONObject().put("uid", req.uid).put("tuid", callee.getLong("uid"))
                            .put("tms", System.currentTimeMillis()));
                }
                return out;
            }
        });
        ApiServer.route("call/session", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONObject callee = user(s, req.params.optLong("tuid"));
                JSONObject hotline = callee.optJSONObject("hotline");
                long callId = s.nextId("calls", "call_id");
                s.table("calls").add(new JSONObject().put("call_id", callId).put("uid", req.uid)
                        .put("tuid", callee.getLong("uid")).put("cost", hotline == null ? 0 : hotline.optInt("cost"))
                        .put("tms", System.currentTimeMillis()));
                return new JSONObject().put("call_id", callId);
            }
        });
        ApiServer.route("call/state", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 最近一次 uid 打给 tuid 的通话：已结束，或主叫的金币不够付已开始的分钟数时 -1001
                StubState s = req.state;
                long tuid = req.params.optLong("tuid");
                JSONObject call = null;
                for (JSONObject c : s.findAll("calls", "uid", req.uid)) {
                    if (c.optLong("tuid") == tuid) {
                        call = c;
                    }
                }
                if (call == null || call.has("end_tms")) {
                    throw new ApiServer.ApiError(-1001, "通话已结束");
                }
                long minutes = (System.currentTimeMillis() - call.getLong("tms")) / 60000 + 1;
                if (s.user(req.uid).optInt("gold") < minutes * call.optInt("cost")) {
                    call.put("end_tms", System.currentTimeMillis());
                    throw new ApiServer.ApiError(-1001, "金币不足，通话已结束");
                }
                return new JSONObject().put("minutes", minutes);
            }
        });
        ApiServer.route("call/evaluate", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 主叫给这次通话打分，记在通话上
                StubState s = req.state;
                JSONObject call = s.find("calls", "call_id", req.params.optLong("call_id"));
                if (call == null || call.optLong("uid") != req.uid || call.has("score")) {
                    throw new ApiServer.ApiError(-8, "参数错误");
                }
                double score = req.params.optDouble("score");
                call.put("score", score);
                if (!call.has("end_tms")) {
                    call.put("end_tms", System.currentTimeMillis());
                }
                return null;
            }
        });
    }

    /** A user's hotline state as the hotline list and call/start answer it: 0 busy, 1 not answering (no hotline, or offline), 2 free. */
    static int callState(JSONObject user) {
        JSONObject hotline = user.optJSONObject("hotline");
        if (hotline == null || hotline.optBoolean("offline")) {
            return 1;
        }
        return hotline.optBoolean("busy") ? 0 : 2;
    }

    /** A party of a call as UserProfile reads it; id is the user's call SDK account. */
    private static JSONObject callProfile(JSONObject user) throws Exception {
        return new JSONObject().put("id", String.valueOf(user.getLong("uid"))).put("uid", user.getLong("uid"))
                .put("name", user.optString("name")).put("gender", user.optInt("gender"))
                .put("head", user.optString("head")).put("tags", user.optString("tags"))
                .put("city", user.optString("city"));
    }

    private static boolean remindSet(StubState s, long uid, long tuid) {
        for (JSONObject r : s.findAll("reminds", "uid", uid)) {
            if (r.optLong("tuid") == tuid) {
                return true;
            }
        }
        return false;
    }

    /** -101 for an unknown uid. */
    private static JSONObject user(StubState s, long uid) throws ApiServer.ApiError {
        JSONObject user = s.user(uid);
        if (user == null) {
            throw new ApiServer.ApiError(-101, "用户不存在");
        }
        return user;
    }
}

/*
 * Stand-in for the app's backend, program part (see ApiServer): a program as the player loads it and
 * the player's actions (ProgramApi: program/info with its play list, play_state, praise, collect, reward
 * and reward_rank, danmaku, the comment list and comment praises, share to a chat contact, listeners; a new
 * comment, program/comment, is RecordRoutes'), an anchor's radio page and its
 * lists (RadioHomeManager: radio/info, program_list, replay_list, special_list, special_program_list,
 * fans_list, channel, program_list_time, popup_recommend), a course's lessons (course/program_list), the
 * anchor ranks and a live room's givers (rank/popularity), the course-share red packet
 * (reward/share_course_box), the live lineup (live/qk_programs) and the order a purchase opens (pay/order,
 * PayManager.requestOrder).
 * Tables: programs, course_programs, courses, radios, users, follows, specials, live_replays,
 * program_comments, comment_praises, program_praises, program_rewards, program_listens, program_shares,
 * collects, dhfans, channels, anchor_ranks, rank_hour (configuration), qk_programs, lives,
 * share_course_boxes, radio_popups, orders (see "_comment_program" in the data file).
 * A program shared to a chat contact reaches that contact through PushServer as a 3301 chat of type 7.
 */
package com.qk.qingka.stub;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramRoutes {

    /** Comments per page of comment_list */
    static final int COMMENT_PAGE = 5;
    /** Users per page of the fan and listener lists */
    static final int USER_PAGE = 20;
    /** Programs per page of a channel (and of program_list_time) */
    static final int CHANNEL_PAGE = 10;
    /** Items of each list radio/info sends with the anchor (the rest come from the list routes) */
    static final int RADIO_INFO_ITEMS = 3;
    /** Play time (ms) one danmaku answer covers */
    static final int DANMAKU_WINDOW = 10000;

    /** The test RSA key handed out with Alipay orders (made once per run, never the product's). */
    private static String orderKey;

    public static void register() {
        ApiServer.route("program/info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // ProgramApi.loadProgram; history = 播放器还没有列表，带上 play_list（同一电台的节目，新的在前；
                // 课程的课按顺序）
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                JSONObject p = s.find("programs", "id", pid);
                JSONObject lesson = p == null ? s.find("course_programs", "id", pid) : null;
                if (p == null && lesson == null) {
                    throw new ApiServer.ApiError(-1005, "节目不存在");
                }
                JSONObject out = new JSONObject();
                JSONArray playList = new JSONArray();
                long anchor;
                if (p != null) {
                    anchor = p.getLong("uid");
                    JSONObject radio = s.find("radios", "id", p.optLong("radio_id"));
                    out.put("program_type", p.optInt("type")).put("radio_id", p.optLong("radio_id"))
                            .put("radio_name", radio == null ? "" : radio.optString("name"))
                            .put("radio_url", radio == null ? "" : radio.optString("cover"))
                            .put("radio_intro", radio == null ? "" : radio.optString("intro"))
                            .put("audio_url", p.optString("audio_url")).put("program_name", p.optString("name"))
                            .put("program_url", p.optString("cover")).put("program_dur", p.optInt("dur"))
                            .put("program_praise", p.optInt("praise")).put("program_intro", p.optString("des"));
                    for (JSONObject one : HomeRoutes.sorted(s.findAll("programs", "radio_id", p.optLong("radio_id")), "tms", true)) {
                        playList.put(playItem(one.getLong("id"), one.optString("name"), one.optString("cover"),
                                one.optString("audio_url"), one.optInt("dur")));
                    }
                } else {
                    JSONObject course = s.find("courses", "id", lesson.optLong("course_id"));
                    anchor = course.optLong("anchor_uid");
                    out.put("program_type", lesson.optInt("type")).put("course_id", course.getLong("id"))
                            .put("course_name", course.optString("name")).put("course_old_price", course.optInt("old_price"))
                            .put("course_price", course.optInt("price"))
                            .put("course_ispay", HomeRoutes.contains(course.optJSONArray("buyers"), req.uid))
                            .put("share_price", course.optInt("share_price"))
                            .put("audio_url", lesson.optString("audio_url")).put("program_name", lesson.optString("name"))
                            .put("program_url", lesson.optString("cover_url")).put("program_dur", lesson.optInt("dur"))
                            .put("program_praise", lesson.optInt("praise")).put("program_intro", "");
                    for (JSONObject one : HomeRoutes.sorted(s.findAll("course_programs", "course_id", course.getLong("id")), "index", false)) {
                        playList.put(playItem(one.getLong("id"), one.optString("name"), one.optString("cover_url"),
                                one.optString("audio_url"), one.optInt("dur")));
                    }
                }
                JSONObject u = s.user(anchor);
                List<Long> sharers = new ArrayList<>();
                for (JSONObject share : s.findAll("program_shares", "pid", pid)) {
                    if (!sharers.contains(share.optLong("uid"))) {
                        sharers.add(share.optLong("uid"));
                    }
                }
                out.put("uid", anchor).put("name", HomeRoutes.userName(s, anchor)).put("head", HomeRoutes.userHead(s, anchor))
                        .put("anchor_type", u == null ? 0 : u.optInt("anchor_type"))
                        .put("follow_state", followState(s, req.uid, anchor))
                        .put("fans_name", u == null ? "" : u.optString("fans_name"))
                        .put("fans", s.findAll("follows", "tuid", anchor).size())
                        .put("program_code", "")
                        .put("comment_num", s.findAll("program_comments", "pid", pid).size())
                        .put("share_user_num", sharers.size())
                        .put("praise", row(s, "program_praises", req.uid, "pid", pid) != null)
                        .put("collect", collect(s, req.uid, 0, pid) != null)
                        .put("is_dhfan", isDhFan(s, req.uid, anchor));
                if (req.params.optBoolean("history")) {
                    out.put("play_list", playList);
                }
                return out;
            }
        });
        ApiServer.route("program/play_state", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // type 1 开始播放（state = 从头开始，计一次播放），0 暂停；开始播放的人记为听众
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                if (req.params.optInt("type") == 1) {
                    JSONObject listen = row(s, "program_listens", req.uid, "pid", pid);
                    if (listen == null) {
                        listen = new JSONObject().put("uid", req.uid).put("pid", pid);
                        s.table("program_listens").add(listen);
                    }
                    listen.put("tms", System.currentTimeMillis());
                    JSONObject p = program(s, pid);
                    if (p != null && req.params.optBoolean("state")) {
                        p.put("plays", p.optInt("plays") + 1);
                    }
                }
                return null;
            }
        });
        ApiServer.route("program/praise", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                JSONObject p = program(s, pid);
                if (p == null) {
                    throw new ApiServer.ApiError(-1005, "节目不存在");
                }
                JSONObject praised = row(s, "program_praises", req.uid, "pid", pid);
                boolean praise = req.params.optBoolean("praise");
                if (praise && praised == null) {
                    s.table("program_praises").add(new JSONObject().put("uid", req.uid).put("pid", pid).put("time", 0)
                            .put("tms", System.currentTimeMillis()));
                    p.put("praise", p.optInt("praise") + 1);
                } else if (!praise && praised != null) {
                    s.table("program_praises").remove(praised);
                    p.put("praise", Math.max(0, p.optInt("praise") - 1));
                }
                return new JSONObject().put("praise", p.optInt("praise"));
            }
        });
        ApiServer.route("program/collect", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // coupon 是收藏的类型：0 节目，1 课程（CollectListAdapter 取消收藏时带 item.type）
                StubState s = req.state;
                int type = req.params.optInt("coupon");
                long id = req.params.optLong("pid");
                JSONObject collected = collect(s, req.uid, type, id);
                if (req.params.optBoolean("collect") && collected == null) {
                    s.table("collects").add(new JSONObject().put("uid", req.uid).put("type", type).put("id", id)
                            .put("tms", System.currentTimeMillis()));
                } else if (!req.params.optBoolean("collect") && collected != null) {
                    s.table("collects").remove(collected);
                }
                return null;
            }
        });
        ApiServer.route("program/reward", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 打赏 count 金币：余额不足 -1002，成功扣金币并返回余额
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                if (program(s, pid) == null) {
                    throw new ApiServer.ApiError(-1005, "节目不存在");
                }
                JSONObject me = s.user(req.uid);
                int count = req.params.optInt("count");
                int gold = me.optInt("gold");
                if (count > gold) {
                    throw new ApiServer.ApiError(-1002, "金币不足，请充值");
                }
                me.put("gold", gold - count);
                s.table("program_rewards").add(new JSONObject().put("id", s.nextId("program_rewards", "id"))
                        .put("uid", req.uid).put("pid", pid).put("reward", count).put("time", 0)
                        .put("tms", System.currentTimeMillis()));
                return new JSONObject().put("gold", gold - count);
            }
        });
        ApiServer.route("program/reward_rank", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 打赏榜，只有一页（last_id 为 0）；uid > 0 时带上该用户的打赏和名次
                StubState s = req.state;
                Map<Long, Integer> sums = new LinkedHashMap<>();
                for (JSONObject r : s.findAll("program_rewards", "pid", req.params.optLong("pid"))) {
                    Integer sum = sums.get(r.optLong("uid"));
                    sums.put(r.optLong("uid"), (sum == null ? 0 : sum) + r.optInt("reward"));
                }
                List<JSONObject> rows = new ArrayList<>();
                for (Map.Entry<Long, Integer> e : sums.entrySet()) {
                    rows.add(new JSONObject().put("uid", e.getKey()).put("reward", e.getValue()));
                }
                rows = HomeRoutes.sorted(rows, "reward", true);
                long uid = req.params.optLong("uid");
                JSONArray list = new JSONArray();
                int rank = 0;
                for (int i = 0; i < rows.size(); i++) {
                    long one = rows.get(i).getLong("uid");
                    if (one == uid) {
                        rank = i + 1;
                    }
                    if (req.params.optLong("last_id") == 0) {
                        list.put(rows.get(i).put("name", HomeRoutes.userName(s, one)).put("head", HomeRoutes.userHead(s, one)));
                    }
                }
                JSONObject out = new JSONObject().put("reward_list", list).put("count", rows.size());
                if (uid > 0) {
                    out.put("reward", sums.containsKey(uid) ? sums.get(uid) : 0).put("rank", rank);
                }
                return out;
            }
        });
        ApiServer.route("program/danmaku", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 弹幕：播放位置（毫秒）在 [tms, tms + DANMAKU_WINDOW) 的评论、打赏和赞；update_tms 为这一段的终点
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                long from = req.params.optLong("tms");
                long to = from + DANMAKU_WINDOW;
                JSONArray comments = new JSONArray();
                for (JSONObject c : s.findAll("program_comments", "pid", pid)) {
                    if (c.optLong("time") >= from && c.optLong("time") < to) {
                        comments.put(bullet(s, c.optLong("id"), c).put("content", c.optString("content")));
                    }
                }
                JSONArray rewards = new JSONArray();
                for (JSONObject r : s.findAll("program_rewards", "pid", pid)) {
                    if (r.optLong("time") >= from && r.optLong("time") < to) {
                        rewards.put(bullet(s, r.optLong("id"), r).put("reward", r.optInt("reward")));
                    }
                }
                JSONArray praises = new JSONArray();
                for (JSONObject r : s.findAll("program_praises", "pid", pid)) {
                    if (r.optLong("time") >= from && r.optLong("time") < to) {
                        praises.put(bullet(s, r.optLong("tms"), r));
                    }
                }
                return new JSONObject().put("update_tms", to).put("comment_list", comments)
                        .put("reward_list", rewards).put("praise_list", praises);
            }
        });
        ApiServer.route("program/comment_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 新的在前；tms 为 0 是第一页，之后取比 tms 更早的
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                long cursor = req.params.optLong("tms");
                long anchor = anchorOf(s, pid);
                List<JSONObject> all = HomeRoutes.sorted(s.findAll("program_comments", "pid", pid), "tms", true);
                JSONArray list = new JSONArray();
                for (JSONObject c : all) {
                    if ((cursor == 0 || c.optLong("tms") < cursor) && list.length() < COMMENT_PAGE) {
                        long uid = c.optLong("uid");
                        JSONObject u = s.user(uid);
                        JSONObject item = new JSONObject().put("id", c.getLong("id")).put("content", c.optString("content"))
                                .put("tms", c.optLong("tms")).put("praised", row(s, "comment_praises", req.uid, "cid", c.getLong("id")) != null)
                                .put("praise_count", c.optInt("praise_count")).put("is_dhfan", isDhFan(s, uid, anchor))
                                .put("uid", uid).put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                                .put("auth_state", u == null ? 0 : u.optInt("auth_state"));
                        if (u != null && u.has("member")) {
                            item.put("member", u.getJSONObject("member"));
                        }
                        JSONObject ref = s.find("program_comments", "id", c.optLong("ref_id"));
                        if (c.optLong("ref_id") > 0 && ref != null) {
                            item.put("reference", new JSONObject().put("name", HomeRoutes.userName(s, ref.optLong("uid")))
                                    .put("content", ref.optString("content")));
                        }
                        list.put(item);
                    }
                }
                JSONObject u = s.user(anchor);
                return new JSONObject().put("fans_name", u == null ? "" : u.optString("fans_name"))
                        .put("count", all.size()).put("list", list);
            }
        });
        ApiServer.route("program/praise_comment", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // pid 是评论 id，collect 是赞或取消
                StubState s = req.state;
                long cid = req.params.optLong("pid");
                JSONObject c = s.find("program_comments", "id", cid);
                if (c == null) {
                    throw new ApiServer.ApiError(-1005, "评论不存在");
                }
                JSONObject praised = row(s, "comment_praises", req.uid, "cid", cid);
                if (req.params.optBoolean("collect") && praised == null) {
                    s.table("comment_praises").add(new JSONObject().put("uid", req.uid).put("cid", cid)
                            .put("tms", System.currentTimeMillis()));
                    c.put("praise_count", c.optInt("praise_count") + 1);
                } else if (!req.params.optBoolean("collect") && praised != null) {
                    s.table("comment_praises").remove(praised);
                    c.put("praise_count", Math.max(0, c.optInt("praise_count") - 1));
                }
                return null;
            }
        });
        ApiServer.route("program/share", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 把节目分享给聊天联系人 tuid：记下分享，并作为节目消息（3301，type 7）推给对方
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                long tuid = req.params.optLong("tuid");
                JSONObject p = program(s, pid);
                if (p == null || s.user(tuid) == null) {
                    throw new ApiServer.ApiError(-1005, "节目不存在");
                }
                long anchor = anchorOf(s, pid);
                s.table("program_shares").add(new JSONObject().put("uid", req.uid).put("pid", pid).put("tuid", tuid)
                        .put("tms", System.currentTimeMillis()));
                JSONObject program = new JSONObject().put("uid", anchor).put("name", HomeRoutes.userName(s, anchor))
                        .put("head", HomeRoutes.userHead(s, anchor)).put("program_id", pid)
                        .put("audio_url", p.optString("audio_url")).put("program_name", p.optString("name"))
                        .put("program_url", p.has("cover") ? p.optString("cover") : p.optString("cover_url"))
                        .put("program_dur", p.optInt("dur"));
                JSONObject me = s.user(req.uid);
                PushServer.push(tuid, 3301, new JSONObject().put("msg_id", PushServer.nextMsgId()).put("src_uid", req.uid)
                        .put("des_uid", tuid).put("type", 7).put("content", "").put("tms", System.currentTimeMillis())
                        .put("hi", false).put("user_type", 0).put("src_name", me.optString("name"))
                        .put("src_head", me.optString("head")).put("src_gender", me.optInt("gender"))
                        .put("program", program));
                return null;
            }
        });
        ApiServer.route("program/share_record", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 分享到站外后记一次；返回分享过这个节目的人数
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                s.table("program_shares").add(new JSONObject().put("uid", req.uid).put("pid", pid).put("tuid", 0)
                        .put("count", req.params.optInt("count")).put("tms", System.currentTimeMillis()));
                List<Long> sharers = new ArrayList<>();
                for (JSONObject share : s.findAll("program_shares", "pid", pid)) {
                    if (!sharers.contains(share.optLong("uid"))) {
                        sharers.add(share.optLong("uid"));
                    }
                }
                return new JSONObject().put("share_user_num", sharers.size());
            }
        });
        ApiServer.route("program/listening_users", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject l : HomeRoutes.sorted(s.findAll("program_listens", "pid", req.params.optLong("pid")), "tms", true)) {
                    long uid = l.optLong("uid");
                    list.put(new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                            .put("head", HomeRoutes.userHead(s, uid)));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("program/user_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 听众，最近听的在前；tms 为 0 是第一页，之后取比 tms 更早的
                StubState s = req.state;
                long cursor = req.params.optLong("tms");
                JSONArray list = new JSONArray();
                for (JSONObject l : HomeRoutes.sorted(s.findAll("program_listens", "pid", req.params.optLong("pid")), "tms", true)) {
                    JSONObject u = s.user(l.optLong("uid"));
                    if (u != null && (cursor == 0 || l.optLong("tms") < cursor) && list.length() < USER_PAGE) {
                        list.put(new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name"))
                                .put("head", u.optString("head")).put("note", u.optString("tags"))
                                .put("gender", u.optInt("gender")).put("member", u.optJSONObject("member"))
                                .put("tms", l.optLong("tms")));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });

        ApiServer.route("radio/info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 主播电台：主播、电台和各列表的前几项
                StubState s = req.state;
                long tuid = req.params.optLong("tuid");
                JSONObject radio = s.find("radios", "uid", tuid);
                JSONObject u = s.user(tuid);
                if (radio == null || u == null) {
                    throw new ApiServer.ApiError(-1005, "电台不存在");
                }
                JSONArray lives = new JSONArray();
                for (JSONObject r : HomeRoutes.sorted(s.findAll("live_replays", "uid", tuid), "tms", true)) {
                    if (lives.length() < RADIO_INFO_ITEMS) {
                        lives.put(replayItem(r));
                    }
                }
                JSONArray specials = new JSONArray();
                for (JSONObject sp : HomeRoutes.sorted(s.findAll("specials", "radio_id", radio.getLong("id")), "tms", true)) {
                    if (specials.length() < RADIO_INFO_ITEMS) {
                        specials.put(specialItem(s, sp));
                    }
                }
                JSONArray programs = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(s.findAll("programs", "radio_id", radio.getLong("id")), "tms", true)) {
                    if (programs.length() < RADIO_INFO_ITEMS) {
                        programs.put(radioProgramItem(p));
                    }
                }
                return new JSONObject().put("uid", tuid).put("name", u.optString("name")).put("head", u.optString("head"))
                        .put("anchor_type", u.optInt("anchor_type")).put("fans_name", u.optString("fans_name"))
                        .put("open_dhfan", u.optBoolean("open_dhfan")).put("is_dhfan", isDhFan(s, req.uid, tuid))
                        .put("fans", s.findAll("follows", "tuid", tuid).size()).put("auth_info", u.optString("auth_info"))
                        .put("is_flw", followState(s, req.uid, tuid))
                        .put("radio_id", radio.getLong("id")).put("radio_name", radio.optString("name"))
                        .put("radio_url", radio.optString("cover")).put("radio_intro", radio.optString("intro"))
                        .put("live_list", lives).put("special_list", specials).put("program_list", programs);
            }
        });
        ApiServer.route("radio/program_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 电台 id 的全部节目，新的在前
                JSONArray list = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(req.state.findAll("programs", "radio_id", radioId(req)), "tms", true)) {
                    list.put(radioProgramItem(p));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("radio/replay_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject r : HomeRoutes.sorted(req.state.findAll("live_replays", "uid", req.params.optLong("tuid")), "tms", true)) {
                    list.put(replayItem(r));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("radio/special_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // id 为电台；0 取 tuid 的全部专辑
                JSONArray list = new JSONArray();
                for (JSONObject sp : HomeRoutes.sorted(req.state.findAll("specials", "radio_id", radioId(req)), "tms", true)) {
                    list.put(specialItem(req.state, sp));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("radio/special_program_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(req.state.findAll("programs", "special_id", req.params.optLong("id")), "tms", true)) {
                    list.put(radioProgramItem(p));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("radio/fans_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 关注 tuid 的人，新关注的在前；tms 为 0 是第一页，之后取更早的；is_flw 是看的人对这位粉丝的关注状态
                StubState s = req.state;
                long cursor = req.params.optLong("tms");
                List<JSONObject> fans = HomeRoutes.sorted(s.findAll("follows", "tuid", req.params.optLong("tuid")), "tms", true);
                JSONArray list = new JSONArray();
                for (JSONObject f : fans) {
                    long uid = f.optLong("uid");
                    if ((cursor == 0 || f.optLong("tms") < cursor) && list.length() < USER_PAGE) {
                        list.put(new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                                .put("head", HomeRoutes.userHead(s, uid)).put("is_flw", followState(s, req.uid, uid))
                                .put("tms", f.optLong("tms")));
                    }
                }
                return new JSONObject().put("num", fans.size()).put("list", list);
            }
        });
        ApiServer.route("radio/channel", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 频道（last_id）第 page 页：0 页是播放最多的两个（recommend_list）和最新的一页（new_list），
                // 之后每页接着最新列表往下（recommend_list）
                StubState s = req.state;
                JSONObject channel = s.find("channels", "id", req.params.optLong("last_id"));
                if (channel == null) {
                    throw new ApiServer.ApiError(-1005, "频道不存在");
                }
                int page = req.params.optInt("page");
                List<JSONObject> programs = s.findAll("programs", "channel_id", channel.getLong("id"));
                List<JSONObject> newest = HomeRoutes.sorted(programs, "tms", true);
                JSONArray recommend = new JSONArray();
                JSONArray fresh = new JSONArray();
                if (page == 0) {
                    for (JSONObject p : HomeRoutes.sorted(programs, "plays", true)) {
                        if (recommend.length() < 2) {
                            recommend.put(channelProgramItem(s, p));
                        }
                    }
                    for (int i = 0; i < newest.size() && i < CHANNEL_PAGE; i++) {
                        fresh.put(channelProgramItem(s, newest.get(i)));
                    }
                } else {
                    for (int i = page * CHANNEL_PAGE; i < newest.size() && i < (page + 1) * CHANNEL_PAGE; i++) {
                        recommend.put(channelProgramItem(s, newest.get(i)));
                    }
                }
                return new JSONObject().put("pic", channel.optString("url")).put("recommend_list", recommend)
                        .put("new_list", fresh);
            }
        });
        ApiServer.route("radio/program_list_time", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 按时间的节目列表，新的在前：sub_tab > 0 时只取该频道；tms 为 0 是第一页，之后取更早的
                StubState s = req.state;
                long cursor = req.params.optLong("tms");
                long channel = req.params.optLong("sub_tab");
                JSONArray list = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(s.table("programs"), "tms", true)) {
                    if ((channel == 0 || p.optLong("channel_id") == channel) && (cursor == 0 || p.optLong("tms") < cursor)
                            && list.length() < CHANNEL_PAGE) {
                        list.put(channelProgramItem(s, p));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("radio/popup_recommend", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 电台首页弹窗：最新的一条（客户端带上次看到的 tms，自己比较）；1、3 推荐主播，2 活动
                List<JSONObject> popups = HomeRoutes.sorted(req.state.table("radio_popups"), "tms", true);
                if (popups.isEmpty()) {
                    return null;
                }
                JSONObject popup = popups.get(0);
                JSONObject out = new JSONObject().put("tms", popup.getLong("tms")).put("type", popup.optInt("type"));
                if (popup.optInt("type") == 2) {
                    String url = popup.optString("url");
                    out.put("activity", new JSONObject().put("name", popup.optString("name")).put("image", popup.optString("image"))
                            .put("url", url.contains("://") ? url : ApiServer.getBaseUrl() + "doc/" + url)
                            .put("is_direct", popup.optBoolean("is_direct")));
                } else {
                    out.put("anchor", new JSONObject().put("uid", popup.optLong("uid")).put("name", popup.optString("name"))
                            .put("image", popup.optString("image")));
                }
                return out;
            }
        });

        ApiServer.route("course/program_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 课程 cid 的课，按顺序
                JSONArray list = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(req.state.findAll("course_programs", "course_id", req.params.optLong("cid")),
                        "index", false)) {
                    list.put(new JSONObject().put("id", p.getLong("id")).put("type", p.optInt("type"))
                            .put("audio_url", p.optString("audio_url")).put("name", p.optString("name"))
                            .put("cover_url", p.optString("cover_url")).put("tms", p.optLong("tms"))
                            .put("dur", p.optInt("dur")).put("index", p.optInt("index")));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("rank/popularity", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 主播榜 type 0 日榜、1 周榜、2 小时榜、3 PK 榜，按 popularity；看的人在榜上时带 anchor_info。
                // uid 开着直播间时也答它的送礼榜 list（LiveRoomManager.loadPopularityRank，type 为页，第 2 页带 gift_url）
                StubState s = req.state;
                int type = req.params.optInt("type");
                List<JSONObject> rows = HomeRoutes.sorted(s.findAll("anchor_ranks", "type", type), "popularity", true);
                JSONArray list = new JSONArray();
                JSONObject mine = null;
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject r = rows.get(i);
                    long uid = r.optLong("uid");
                    JSONObject u = s.user(uid);
                    JSONObject radio = s.find("radios", "uid", uid);
                    JSONObject item = new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                            .put("head", HomeRoutes.userHead(s, uid)).put("gender", u == null ? 0 : u.optInt("gender"))
                            .put("radio_name", radio == null ? "" : radio.optString("name"))
                            .put("popularity", r.optLong("popularity"));
                    if (type == 3) {
                        item.put("rank_change", r.optInt("rank_change"));
                        JSONArray pk = new JSONArray();
                        JSONArray pkUids = r.optJSONArray("pk_uids");
                        for (int j = 0; pkUids != null && j < pkUids.length(); j++) {
                            JSONObject o = s.user(pkUids.optLong(j));
                            if (o != null) {
                                pk.put(new JSONObject().put("uid", o.getLong("uid")).put("name", o.optString("name"))
                                        .put("head", o.optString("head")).put("honor", o.optString("honor")));
                            }
                        }
                        item.put("pk_list", pk);
                    }
                    list.put(item);
                    if (uid == req.uid) {
                        mine = new JSONObject().put("uid", uid).put("name", item.optString("name"))
                                .put("head", item.optString("head")).put("gender", item.optInt("gender"))
                                .put("rank", i + 1).put("popularity", r.optLong("popularity"));
                    }
                }
                JSONObject me = s.user(req.uid);
                JSONObject out = new JSONObject().put("profile_list", list)
                        .put("is_anchor", me != null && me.optInt("type") == 1);
                if (mine != null) {
                    out.put("anchor_info", mine);
                }
                long live = req.params.optLong("uid");
                if (s.find("lives", "uid", live) != null) {
                    out.put("list", LiveSeatRoutes.givers(s, live)).put("gift_url", ApiServer.getBaseUrl() + "wap/gift_rank?uid=" + live);
                }
                if (type == 2) {
                    JSONObject hour = s.config().optJSONObject("rank_hour");
                    JSONObject top = rows.isEmpty() ? null : s.user(rows.get(0).optLong("uid"));
                    out.put("hour_name", top == null ? "" : top.optString("name"))
                            .put("hour_head", top == null ? "" : top.optString("head"))
                            .put("hour_honor", hour == null ? "" : hour.optString("honor"))
                            .put("hour_gift", hour == null ? "" : hour.optString("gift"));
                }
                return out;
            }
        });
        ApiServer.route("reward/share_course_box", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 课程分享得到的红包：打开后记为已开
                JSONObject box = req.state.find("share_course_boxes", "id", req.params.optLong("id"));
                if (box == null || box.optLong("uid") != req.uid) {
                    throw new ApiServer.ApiError(-1005, "红包不存在");
                }
                box.put("opened", true);
                return new JSONObject().put("reward_url", box.optString("reward_url")).put("reward_name", box.optString("reward_name"));
            }
        });
        ApiServer.route("live/qk_programs", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 节目单：按开播时间；主播正在直播时 is_live
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject q : HomeRoutes.sorted(s.table("qk_programs"), "time", false)) {
                    long uid = q.optLong("uid");
                    list.put(new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                            .put("head", HomeRoutes.userHead(s, uid)).put("title", q.optString("title"))
                            .put("time", q.optLong("time")).put("is_live", s.find("lives", "uid", uid) != null));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("pay/order", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 下单（PayManager.requestOrder）：记下未付的订单；pay_type 1 支付宝（订单号、回调地址、签名用的测试私钥），
                // 2 微信（预付单）。订单只在付款方的回调里才会变成已付，这里没有这样的回调。
                StubState s = req.state;
                long id = s.nextId("orders", "id");
                int payType = req.params.optInt("pay_type");
                s.table("orders").add(new JSONObject().put("id", id).put("uid", req.uid)
                        .put("category", req.params.optInt("category")).put("product_id", req.params.optLong("product_id"))
                        .put("parameter", req.params.optLong("parameter")).put("pay_type", payType).put("paid", false)
                        .put("tms", System.currentTimeMillis()));
                String orderId = "QK" + id;
                if (payType == 2) {
                    // The WeChat fields are made up here: nonce_str, pay_sign and prepay_id all
                    // reuse the order id, and partner_id is a fixed word. In WeChat Pay, the
                    // prepay id is issued by WeChat's order call, and the app's sign is a
                    // signature computed over these payment fields.
                    return new JSONObject().put("weixin", new JSONObject().put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("nonce_str", orderId).put("package", "Sign=WXPay").put("pay_sign", orderId)
                            .put("prepay_id", orderId).put("partner_id", "stub"));
                }
                return new JSONObject().put("order_id", orderId).put("cb_url", ApiServer.getBaseUrl() + "doc/pay/notify")
                        .put("private_key", orderKey());
            }
        });
    }

    /** The app's follow states: 1 not followed, 2 followed, 3 both follow each other (0 oneself). */
    static int followState(StubState s, long uid, long tuid) {
        if (uid == tuid) {
            return 0;
        }
        if (!HomeRoutes.follows(s, uid, tuid)) {
            return 1;
        }
        return HomeRoutes.follows(s, tuid, uid) ? 3 : 2;
    }

    /** Whether uid is a dh fan (铁杆粉丝) of tuid. */
    static boolean isDhFan(StubState s, long uid, long tuid) {
        return row(s, "dhfans", uid, "tuid", tuid) != null;
    }

    /** The row of table with this uid and key = value, or null. */
    static JSONObject row(StubState s, String table, long uid, String key, long value) {
        for (JSONObject r : s.findAll(table, "uid", uid)) {
            if (r.optLong(key) == value) {
                return r;
            }
        }
        return null;
    }

    private static JSONObject collect(StubState s, long uid, int type, long id) {
        for (JSONObject r : s.findAll("collects", "uid", uid)) {
            if (r.optInt("type") == type && r.optLong("id") == id) {
                return r;
            }
        }
        return null;
    }

    /** A program's row: a radio program or a course lesson. */
    private static JSONObject program(StubState s, long pid) {
        JSONObject p = s.find("programs", "id", pid);
        return p != null ? p : s.find("course_programs", "id", pid);
    }

    /** The uid a program belongs to: its anchor, or the course's anchor for a lesson. */
    private static long anchorOf(StubState s, long pid) {
        JSONObject p = s.find("programs", "id", pid);
        if (p != null) {
            return p.optLong("uid");
        }
        JSONObject lesson = s.find("course_programs", "id", pid);
        JSONObject course = lesson == null ? null : s.find("courses", "id", lesson.optLong("course_id"));
        return course == null ? 0 : course.optLong("anchor_uid");
    }

    /** The radio a radio/* list asks for: "id", or tuid's radio when id is 0. */
    private static long radioId(ApiServer.Request req) {
        long id = req.params.optLong("id");
        if (id > 0) {
            return id;
        }
        JSONObject radio = req.state.find("radios", "uid", req.params.optLong("tuid"));
        return radio == null ? 0 : radio.optLong("id");
    }

    private static JSONObject playItem(long id, String name, String cover, String audio, int dur) throws Exception {
        return new JSONObject().put("program_id", id).put("program_name", name).put("program_url", cover)
                .put("audio_url", audio).put("program_dur", dur);
    }

    /** A program as the radio lists read it (RadioHomeManager: "url" or "cover_url" for the cover). */
    private static JSONObject radioProgramItem(JSONObject p) throws Exception {
        return new JSONObject().put("type", p.optInt("type")).put("id", p.getLong("id"))
                .put("audio_url", p.optString("audio_url")).put("name", p.optString("name"))
                .put("url", p.optString("cover")).put("cover_url", p.optString("cover"))
                .put("praise", p.optInt("praise")).put("plays", p.optInt("plays"))
                .put("tms", p.optLong("tms")).put("dur", p.optInt("dur"));
    }

    /** A program as the channel lists read it. */
    private static JSONObject channelProgramItem(StubState s, JSONObject p) throws Exception {
        return HomeRoutes.programItem(s, p).put("program_plays", p.optInt("plays"))
                .put("program_praise", p.optInt("praise")).put("program_tms", p.optLong("tms"));
    }

    private static JSONObject replayItem(JSONObject r) throws Exception {
        return new JSONObject().put("id", r.getLong("id")).put("name", r.optString("name"))
                .put("cover_url", r.optString("cover")).put("tms", r.optLong("tms"));
    }

    /** An album with the name of its newest program. */
    private static JSONObject specialItem(StubState s, JSONObject sp) throws Exception {
        List<JSONObject> programs = HomeRoutes.sorted(s.findAll("programs", "special_id", sp.getLong("id")), "tms", true);
        return new JSONObject().put("id", sp.getLong("id")).put("name", sp.optString("name"))
                .put("cover_url", sp.optString("cover"))
                .put("program_name", programs.isEmpty() ? "" : programs.get(0).optString("name"))
                .put("tms", sp.optLong("tms"));
    }

    /** One bullet of program/danmaku: who, when in the program, when sent. */
    private static JSONObject bullet(StubState s, long id, JSONObject r) throws Exception {
        long uid = r.optLong("uid");
        return new JSONObject().put("id", id).put("pop_type", 0).put("head", HomeRoutes.userHead(s, uid))
                .put("name", HomeRoutes.userName(s, uid)).put("time", r.optInt("time")).put("tms", r.optLong("tms"));
    }

    private static synchronized String orderKey() throws Exception {
        if (orderKey == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            orderKey = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
        }
        return orderKey;
    }
}

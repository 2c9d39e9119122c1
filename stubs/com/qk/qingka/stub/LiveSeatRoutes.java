/*
 * Stand-in for the app's backend, live room part 2 (see ApiServer): the hotline seats (live/manage with the
 * room's mic actions, live/hotline_state, live/hotline_users), PK between two anchors' rooms (live/pk), red
 * packets (live/red_packet to send, reward/hongbao to grab), sign-in (live/sign_info, live/sign), the dragon's
 * box (live/open_box), patrons (live/patron, live/patron_info) and the ranks (live/richest,
 * live/activity_rank). The room pushes these cause go to everyone in the room through PushServer as 3701
 * room messages (PushServer.pushRoomMessage): 22 the seats, 37 the apply count (to the anchor), 25 the givers'
 * rank, 27 a red packet, 2003 a PK's state and scores, 43 a PK invite and 44 its refusal (to the anchor), 2001 a dragon.
 * Tables (see "_comment_live_seats" in the data file): live_hotline, pk_switches, live_pks, pk_invites,
 * live_red_packets, live_signs, live_boxes, live_patrons, live_givers, activity_ranks; configuration
 * live_pk_config, live_sign_config, live_red_packet_config, patron_price. The room rows themselves are "lives" (uid = the anchor, id = the live).
 * What the other side does (the anchor picks a listener, a listener of the rival room gives, a PK's time runs
 * out, someone's signs summon the dragon) is takeSeat, invitePk, giftGiven/pkGift, endPk and summonDragon, called
 * by the routes and by tests acting as that side; the room's gift route calls giftGiven.
 */
package com.qk.qingka.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveSeatRoutes {

    /** Seats on the hotline beside the anchor */
    static final int SEATS = 4;
    /** Seconds between two hotline state reports */
    static final int HOTLINE_INTERVAL = 10;
    /** How long a PK invite waits for its answer (ms) */
    static final long INVITE_MS = 30000;

    public static void register() {
        ApiServer.route("live/manage", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 房间里的连麦动作（LiveManager.sendAction）：1 申请热线、2 取消申请、3 主播接通 tuid（或听众接受主播的
                // 邀请）、4 下麦、6/7 忙/不忙、8/9 接受/拒绝上麦邀请
                StubState s = req.state;
                long live = req.params.optLong("live_uid");
                long tuid = req.params.optLong("tuid");
                int mode = req.params.optInt("mode");
                JSONObject mine = seat(s, live, req.uid);
                switch (mode) {
                    case 1:
                        if (req.uid == live) {
                            throw new ApiServer.ApiError(-200, "主播不能申请热线");
                        }
                        if (mine != null) {
                            throw new ApiServer.ApiError(-200, mine.optInt("state") == 2 ? "你已在热线上" : "你已申请过热线");
                        }
                        s.table("live_hotline").add(new JSONObject().put("live_uid", live).put("uid", req.uid)
                                .put("state", 1).put("tms", System.currentTimeMillis()));
                        pushApplyCount(s, live);
                        return null;
                    case 2:
                        if (mine == null || mine.optInt("state") != 1) {
                            throw new ApiServer.ApiError(-200, "你没有申请热线");
                        }
                        s.table("live_hotline").remove(mine);
                        pushApplyCount(s, live);
                        return null;
                    case 3:
                        if (req.uid == live) {
                            takeSeat(s, live, tuid);
                        } else {
                            takeSeat(s, live, req.uid);
                        }
                        return null;
                    case 8:
                        takeSeat(s, live, req.uid);
                        return null;
                    case 4:
                        if (mine == null || mine.optInt("state") != 2) {
                            throw new ApiServer.ApiError(-200, "你不在热线上");
                        }
                        s.table("live_hotline").remove(mine);
                        pushSeats(s, live);
                        return null;
                    case 6:
                    case 7:
                        if (mine == null || mine.optInt("state") != 2) {
                            throw new ApiServer.ApiError(-200, "你不在热线上");
                        }
                        mine.put("busy", mode == 6);
                        pushSeats(s, live);
                        return null;
                    default:
                        // 9: the invite on the mic refused, nothing changes
                        return null;
                }
            }
        });
        ApiServer.route("live/hotline_state", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 热线上的人定时报告（LiveRoomManager.updateHotlineState）：state 是否还在热线上，mute 被主播禁音，time 下次报告的秒数；
                // state 参数带上自己是否忙
                StubState s = req.state;
                long live = req.params.optLong("live_uid");
                JSONObject mine = seat(s, live, req.uid);
                boolean on = mine != null && mine.optInt("state") == 2;
                if (on && mine.optBoolean("busy") != req.params.optBoolean("state")) {
                    mine.put("busy", req.params.optBoolean("state"));
                    pushSeats(s, live);
                }
                return new JSONObject().put("state", on ? 1 : 0).put("mute", on && mine.optBoolean("mute"))
                        .put("time", HOTLINE_INTERVAL);
            }
        });
        ApiServer.route("live/hotline_users", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 申请热线的人，先申请的在前（主播选人，LiveRoomManager.loadOnlineUsers）
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject row : HomeRoutes.sorted(s.findAll("live_hotline", "live_uid", req.params.optLong("live_uid")),
                        "tms", false)) {
                    if (row.optInt("state") == 1) {
                        list.put(member(s, row));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("live/pk", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return pk(req);
            }
        });
        ApiServer.route("live/red_packet", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 在直播间发红包：type = 金币总数，mode = 个数，share_message = 标题；扣金币，推给房间里的人（27）
                StubState s = req.state;
                long live = req.params.optLong("live_uid");
                int gold = req.params.optInt("type");
                int num = req.params.optInt("mode");
                String title = req.params.optString("share_message");
                if (room(s, live) == null) {
                    throw new ApiServer.ApiError(-1005, "直播已结束");
                }
                if (num <= 0 || gold < num) {
                    throw new ApiServer.ApiError(-200, "每个红包至少1金币");
                }
                JSONObject me = s.user(req.uid);
                if (me.optInt("gold") < gold) {
                    throw new ApiServer.ApiError(-1002, "金币不足，请充值");
                }
                me.put("gold", me.optInt("gold") - gold);
                long id = s.nextId("live_red_packets", "id");
                s.table("live_red_packets").add(new JSONObject().put("id", id).put("live_uid", live).put("uid", req.uid)
                        .put("gold", gold).put("num", num).put("title", title).put("grabs", new JSONArray())
                        .put("tms", System.currentTimeMillis()));
                JSONObject msg = sender(s, req.uid).put("type", 27)
                        .put("red_packet", new JSONObject().put("id", id).put("total_gold", gold).put("message", title));
                PushServer.pushRoomMessage(live, req.uid, msg);
                return new JSONObject().put("id", id).put("gold", me.optInt("gold"));
            }
        });
        ApiServer.route("reward/hongbao", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 抢直播间的红包（LiveManager.grabRedPacket）：一人一份，平分，余数归最后一个；抢完了 gold 为 0
                StubState s = req.state;
                JSONObject packet = s.find("live_red_packets", "id", req.params.optLong("id"));
                if (packet == null) {
                    throw new ApiServer.ApiError(-1004, "红包不存在");
                }
                JSONArray grabs = packet.getJSONArray("grabs");
                for (int i = 0; i < grabs.length(); i++) {
                    if (grabs.getJSONObject(i).optLong("uid") == req.uid) {
                        throw new ApiServer.ApiError(-1003, "你已经抢过这个红包了");
                    }
                }
                int num = packet.optInt("num");
                if (grabs.length() >= num) {
                    return new JSONObject().put("gold", 0);
                }
                int share = packet.optInt("gold") / num;
                if (grabs.length() == num - 1) {
                    share = packet.optInt("gold") - share * (num - 1);
                }
                grabs.put(new JSONObject().put("uid", req.uid).put("gold", share));
                JSONObject me = s.user(req.uid);
                me.put("gold", me.optInt("gold") + share);
                return new JSONObject().put("gold", share);
            }
        });
        ApiServer.route("live/sign_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 在主播 live_id 的直播间签到的情况（LiveRoomManager.loadSignInfo）：签到天数、本月签到的日子、龙珠、补签卡、宝箱
                StubState s = req.state;
                long anchor = req.params.optLong("live_id");
                JSONObject config = s.config().getJSONObject("live_sign_config");
                List<JSONObject> signs = signs(s, req.uid, anchor);
                JSONArray days = new JSONArray();
                Calendar now = Calendar.getInstance();
                for (JSONObject sign : signs) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(sign.getLong("tms"));
                    if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                        days.put(new JSONObject().put("day", c.get(Calendar.DAY_OF_MONTH)).put("status", sign.optInt("card")));
                    }
                }
                JSONObject me = s.user(req.uid);
                return new JSONObject().put("ball_num", signs.size() % 7).put("dragon_num", signs.size() / 7)
                        .put("sign_days", signs.size()).put("sign_pr_list", config.getJSONArray("sign_pr_list"))
                        .put("tms", System.currentTimeMillis()).put("card_num", me.optInt("sign_cards"))
                        .put("card_buy_url", config.optString("card_buy_url")).put("sign_list", days)
                        .put("box_list", config.getJSONArray("box_list"));
            }
        });
        ApiServer.route("live/sign", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 在主播 tuid 的直播间签到：一天一次（再签 -1003）；每次一颗龙珠和经验，七颗召来神龙（2001 推给房间）
                StubState s = req.state;
                long anchor = req.params.optLong("tuid");
                List<JSONObject> signs = signs(s, req.uid, anchor);
                Calendar today = Calendar.getInstance();
                for (JSONObject sign : signs) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(sign.getLong("tms"));
                    if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                            && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                        throw new ApiServer.ApiError(-1003, "今天已经签到过了");
                    }
                }
                s.table("live_signs").add(new JSONObject().put("uid", req.uid).put("tuid", anchor)
                        .put("tms", System.currentTimeMillis()));
                JSONObject config = s.config().getJSONObject("live_sign_config");
                JSONObject out = new JSONObject().put("reward", config.getJSONObject("reward"))
                        .put("box_list", config.getJSONArray("box_list"));
                if ((signs.size() + 1) % 7 == 0) {
                    long dragon = summonDragon(s, anchor, req.uid);
                    out.put("dragon_id", dragon).put("dragon_reward", config.getJSONObject("dragon_reward"));
                }
                return out;
            }
        });
        ApiServer.route("live/open_box", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 打开神龙留下的宝箱（LiveManager.openBox：anchor_uid 带的是宝箱 id）：每人一次，得到神龙的祝福（reward）
                StubState s = req.state;
                JSONObject box = s.find("live_boxes", "id", req.params.optLong("anchor_uid"));
                if (box == null) {
                    throw new ApiServer.ApiError(-1004, "宝箱已消失");
                }
                JSONArray opened = box.getJSONArray("opened");
                if (HomeRoutes.contains(opened, req.uid)) {
                    throw new ApiServer.ApiError(-1003, "你已经打开过这个宝箱了");
                }
                opened.put(req.uid);
                JSONObject reward = s.config().getJSONObject("live_sign_config").getJSONObject("box_reward");
                JSONObject me = s.user(req.uid);
                me.put("gold", me.optInt("gold") + reward.optInt("gold"));
                return new JSONObject().put("reward", reward).put("gold", me.optInt("gold"));
            }
        });
        ApiServer.route("live/patron", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 冠名直播间 n 天（LiveRoomManager.buyPatron）：每天 patron_price 金币（配置），扣金币
                StubState s = req.state;
                long live = req.params.optLong("live_uid");
                int n = req.params.optInt("n");
                if (room(s, live) == null) {
                    throw new ApiServer.ApiError(-1005, "直播已结束");
                }
                if (n <= 0) {
                    throw new ApiServer.ApiError(-200, "请选择冠名天数");
                }
                JSONObject me = s.user(req.uid);
                int cost = n * s.config().optInt("patron_price");
                if (me.optInt("gold") < cost) {
                    throw new ApiServer.ApiError(-1002, "金币不足，请充值");
                }
                me.put("gold", me.optInt("gold") - cost);
                room(s, live).put("patron_uid", req.uid);
                s.table("live_patrons").add(new JSONObject().put("live_uid", live).put("uid", req.uid).put("days", n)
                        .put("tms", System.currentTimeMillis()));
                return new JSONObject().put("gold", me.optInt("gold"));
            }
        });
        ApiServer.route("live/patron_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 直播间的冠名（GuildInfo）：冠名的人、每次冠名（天数、时间），des 冠名的价钱
                StubState s = req.state;
                long live = req.params.optLong("live_uid");
                JSONObject room = room(s, live);
                long patron = room == null ? 0 : room.optLong("patron_uid");
                JSONArray list = new JSONArray();
                for (JSONObject row : HomeRoutes.sorted(s.findAll("live_patrons", "live_uid", live), "tms", true)) {
                    list.put(new JSONObject().put("uid", row.optLong("uid")).put("name", HomeRoutes.userName(s, row.optLong("uid")))
                            .put("days", row.optInt("days")).put("tms", row.optLong("tms")));
                }
                return new JSONObject().put("name", patron > 0 ? HomeRoutes.userName(s, patron) : "")
                        .put("head", patron > 0 ? HomeRoutes.userHead(s, patron) : "").put("list", list)
                        .put("time", list.length() > 0 ? String.valueOf(list.getJSONObject(0).optLong("tms")) : "")
                        .put("des", "冠名每天" + s.config().optInt("patron_price") + "金币");
            }
        });
        ApiServer.route("live/richest", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 在这个直播间送礼最多的人（live_givers 按金币），没人送过时 uid 为 0
                StubState s = req.state;
                JSONObject best = null;
                for (JSONObject row : HomeRoutes.sorted(s.findAll("live_givers", "live_uid", req.params.optLong("live_uid")),
                        "gold", true)) {
                    if (best == null) {
                        best = row;
                    }
                }
                JSONObject out = new JSONObject().put("uid", best == null ? 0 : best.optLong("uid"))
                        .put("des", best == null ? "还没有人送礼" : "本场土豪");
                if (best != null) {
                    long uid = best.optLong("uid");
                    out.put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                            .put("gold", best.optInt("gold"));
                }
                return out;
            }
        });
        ApiServer.route("live/activity_rank", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 直播活动 id 的排行（type 2 本期），分高的在前
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject row : HomeRoutes.sorted(s.findAll("activity_ranks", "id", req.params.optInt("id")), "score", true)) {
                    if (row.optInt("type") == req.params.optInt("type")) {
                        long uid = row.optLong("uid");
                        list.put(new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                                .put("head", HomeRoutes.userHead(s, uid)).put("score", row.optLong("score")));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
    }

    // ---- seats

    /** The room row of an anchor uid or of a live id, or null when the room is closed. */
    static JSONObject room(StubState s, long key) {
        JSONObject room = s.find("lives", "uid", key);
        return room != null ? room : s.find("lives", "id", key);
    }

    static JSONObject seat(StubState s, long live, long uid) {
        for (JSONObject row : s.findAll("live_hotline", "live_uid", live)) {
            if (row.optLong("uid") == uid) {
                return row;
            }
        }
        return null;
    }

    /** A hotline row as RankUserInfo.parseJson reads it. */
    static JSONObject member(StubState s, JSONObject row) throws Exception {
        long uid = row.optLong("uid");
        JSONObject u = s.user(uid);
        return new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                .put("gender", u == null ? 0 : u.optInt("gender")).put("level", u == null ? 0 : u.optInt("level"))
                .put("mute", row.optBoolean("mute")).put("busy", row.optBoolean("busy"));
    }

    /** The people on the room's seats, first seated first (the enter answer's and the 22 push's call_list). */
    public static JSONArray callList(StubState s, long live) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : HomeRoutes.sorted(s.findAll("live_hotline", "live_uid", live), "seat_tms", false)) {
            if (row.optInt("state") == 2) {
                list.put(member(s, row));
            }
        }
        return list;
    }

    static int applyCount(StubState s, long live) {
        int n = 0;
        for (JSONObject row : s.findAll("live_hotline", "live_uid", live)) {
            if (row.optInt("state") == 1) {
                n++;
            }
        }
        return n;
    }

    /**
     * The anchor of room live takes uid onto a seat (uid applied, or accepted the anchor's invite): refused
     * when the four seats are taken. Everyone in the room is told the seats (22), the anchor the apply count.
     */
    public static void takeSeat(StubState s, long live, long uid) throws Exception {
        JSONObject row = seat(s, live, uid);
        if (row != null && row.optInt("state") == 2) {
            throw new ApiServer.ApiError(-200, "已在热线上");
        }
        if (callList(s, live).length() >= SEATS) {
            throw new ApiServer.ApiError(-200, "热线已满");
        }
        if (row == null) {
            row = new JSONObject().put("live_uid", live).put("uid", uid).put("tms", System.currentTimeMillis());
            s.table("live_hotline").add(row);
        }
        row.put("state", 2).put("seat_tms", System.currentTimeMillis()).put("mute", false).put("busy", false);
        pushSeats(s, live);
        pushApplyCount(s, live);
    }

    static void pushSeats(StubState s, long live) throws Exception {
        PushServer.pushRoomMessage(live, 0, new JSONObject().put("type", 22).put("call_list", callList(s, live)));
    }

    static void pushApplyCount(StubState s, long live) throws Exception {
        PushServer.pushUserRoomMessage(live, live, new JSONObject().put("type", 37).put("user_num", applyCount(s, live)));
    }

    /** The fields the enter answer (live/enter) takes from this part: seats, apply count, sign state, red packet limits, PK. */
    public static void enterFields(StubState s, long uid, long live, JSONObject out) throws Exception {
        out.put("call_list", callList(s, live)).put("apply_hot_num", applyCount(s, live));
        out.put("sign", signedToday(s, uid, live) ? 2 : 1);
        out.put("red_packet", s.config().getJSONObject("live_red_packet_config"));
        out.put("rank_list", givers(s, live));
        JSONObject pk = runningPk(s, live);
        if (pk != null) {
            out.put("pk", pkBlock(s, pk, live));
        }
    }

    // ---- PK

    static JSONObject pk(ApiServer.Request req) throws Exception {
        // 主播之间的 PK（LiveRoomManager.loadPkInfo）：action 1 状态、2/3 开/关 PK、4 可选的对手、5 随机对手、
        // 6 向 id 发起（type 匹配方式、order 奖励、target 分钟）、7/8 接受/拒绝 id 的邀请（is_live = pk_id）
        StubState s = req.state;
        long me = req.uid;
        int action = req.params.optInt("action");
        long id = req.params.optLong("id");
        endOverduePks(s);
        JSONObject out = new JSONObject();
        switch (action) {
            case 1: {
                JSONObject config = new JSONObject(s.config().getJSONObject("live_pk_config").toString());
                config.put("switch", pkSwitch(s, me));
                out.put("config", config);
                JSONObject wait = waitingInvite(s, me);
                if (wait != null) {
                    out.put("pk_wait", waitBlock(wait));
                }
                return out;
            }
            case 2:
            case 3: {
                JSONObject row = s.find("pk_switches", "uid", me);
                if (row == null) {
                    row = new JSONObject().put("uid", me);
                    s.table("pk_switches").add(row);
                }
                row.put("on", action == 2);
                return out;
            }
            case 4:
            case 5: {
                JSONArray list = new JSONArray();
                for (JSONObject room : HomeRoutes.sorted(s.table("lives"), "num", true)) {
                    long uid = room.getLong("uid");
                    if (uid != me && pkSwitch(s, uid) && runningPk(s, uid) == null) {
                        JSONObject u = s.user(uid);
                        list.put(new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                                .put("head", HomeRoutes.userHead(s, uid)).put("level", u == null ? 0 : u.optInt("level")));
                    }
                }
                return out.put("user_list", list);
            }
            case 6: {
                if (!pkSwitch(s, me)) {
                    throw new ApiServer.ApiError(-200, "请先打开PK");
                }
                if (runningPk(s, me) != null) {
                    throw new ApiServer.ApiError(-200, "正在PK中");
                }
                if (room(s, id) == null || !pkSwitch(s, id) || runningPk(s, id) != null) {
                    throw new ApiServer.ApiError(-200, "对方暂时不能PK");
                }
                JSONObject invite = new JSONObject().put("pk_id", s.nextId("pk_invites", "pk_id")).put("src_uid", me)
                        .put("des_uid", id).put("match_rule", req.params.optInt("type")).put("reward", req.params.optInt("order"))
                        .put("time", req.params.optInt("target")).put("end_tms", System.currentTimeMillis() + INVITE_MS)
                        .put("state", 0);
                s.table("pk_invites").add(invite);
                pushInvite(s, invite);
                return out.put("pk_wait", waitBlock(invite));
            }
            case 7:
            case 8: {
                JSONObject invite = s.find("pk_invites", "pk_id", req.params.optLong("is_live"));
                if (invite == null || invite.optLong("des_uid") != me || invite.optInt("state") != 0) {
                    throw new ApiServer.ApiError(-200, "邀请已失效");
                }
                if (action == 8) {
                    invite.put("state", 2);
                    PushServer.pushUserRoomMessage(invite.optLong("src_uid"), invite.optLong("src_uid"), new JSONObject()
                            .put("type", 44).put("invite_uid", me).put("pk_id", invite.optLong("pk_id")));
                    return out;
                }
                if (invite.optLong("end_tms") < System.currentTimeMillis()) {
                    throw new ApiServer.ApiError(-200, "邀请已过期");
                }
                if (runningPk(s, me) != null || runningPk(s, invite.optLong("src_uid")) != null) {
                    throw new ApiServer.ApiError(-200, "正在PK中");
                }
                invite.put("state", 1);
                long now = System.currentTimeMillis();
                JSONObject pk = new JSONObject().put("id", s.nextId("live_pks", "id")).put("uid", invite.optLong("src_uid"))
                        .put("tuid", me).put("num_1", 0).put("num_2", 0).put("state", 1).put("start_tms", now)
                        .put("end_tms", now + invite.optInt("time") * 60000L).put("reward", invite.optInt("reward"));
                s.table("live_pks").add(pk);
                pushPk(s, pk);
                return out;
            }
            default:
                throw new ApiServer.ApiError(-200, "未知的PK操作");
        }
    }

    static boolean pkSwitch(StubState s, long uid) {
        JSONObject row = s.find("pk_switches", "uid", uid);
        return row != null && row.optBoolean("on");
    }

    /** The running (not ended) PK of an anchor, or null. */
    static JSONObject runningPk(StubState s, long uid) {
        for (JSONObject pk : s.table("live_pks")) {
            if (pk.optInt("state") != 3 && (pk.optLong("uid") == uid || pk.optLong("tuid") == uid)) {
                return pk;
            }
        }
        return null;
    }

    static JSONObject waitingInvite(StubState s, long uid) {
        for (JSONObject invite : s.findAll("pk_invites", "src_uid", uid)) {
            if (invite.optInt("state") == 0 && invite.optLong("end_tms") > System.currentTimeMillis()) {
                return invite;
            }
        }
        return null;
    }

    static JSONObject waitBlock(JSONObject invite) throws Exception {
        return new JSONObject().put("match_rule", invite.optInt("match_rule")).put("reward", invite.optInt("reward"))
                .put("time", invite.optInt("time")).put("pk_id", invite.optLong("pk_id")).put("end_tms", invite.optLong("end_tms"));
    }

    /** An invite as the invited anchor's room reads it (43, LiveRoomActivity.showNextInvite). */
    static void pushInvite(StubState s, JSONObject invite) throws Exception {
        long src = invite.optLong("src_uid");
        JSONObject msg = sender(s, src).put("type", 43).put("invite_uid", src).put("pk_id", invite.optLong("pk_id"))
                .put("invite_end_tms", invite.optLong("end_tms"))
                .put("content", "邀请你进行" + invite.optInt("time") + "分钟的PK");
        PushServer.pushUserRoomMessage(invite.optLong("des_uid"), invite.optLong("des_uid"), msg);
    }

    /**
     * Another anchor (src) invites anchor des to a PK, as its room's PK dialog does (action 6): for tests
     * acting as that anchor. Returns the invite's pk_id.
     */
    public static long invitePk(StubState s, long src, long des, int minutes) throws Exception {
        JSONObject invite = new JSONObject().put("pk_id", s.nextId("pk_invites", "pk_id")).put("src_uid", src)
                .put("des_uid", des).put("match_rule", 1).put("reward", 0).put("time", minutes)
                .put("end_tms", System.currentTimeMillis() + INVITE_MS).put("state", 0);
        s.table("pk_invites").add(invite);
        pushInvite(s, invite);
        return invite.optLong("pk_id");
    }

    /** The pk block as room "live" sees it: the rival's side, num_1 its own score, num_2 the rival's. */
    static JSONObject pkBlock(StubState s, JSONObject pk, long live) throws Exception {
        boolean first = pk.optLong("uid") == live;
        long rival = first ? pk.optLong("tuid") : pk.optLong("uid");
        int own = pk.optInt(first ? "num_1" : "num_2");
        int other = pk.optInt(first ? "num_2" : "num_1");
        JSONObject block = new JSONObject().put("id", pk.optLong("id")).put("state", pk.optInt("state")).put("uid", rival)
                .put("name", HomeRoutes.userName(s, rival)).put("head", HomeRoutes.userHead(s, rival))
                .put("num_1", own).put("num_2", other).put("start_tms", pk.optLong("start_tms"))
                .put("end_tms", pk.optLong("end_tms"));
        if (pk.optInt("state") == 3) {
            block.put("is_valid", true).put("end_state", own > other ? 1 : own < other ? 2 : 0)
                    .put("pk_result_1", new JSONObject().put("combat", own).put("win_num", own > other ? 1 : 0))
                    .put("pk_result_2", new JSONObject().put("combat", other).put("win_num", other > own ? 1 : 0));
        }
        return block;
    }

    /** Both rooms of the PK hear its state and scores (2003). */
    static void pushPk(StubState s, JSONObject pk) throws Exception {
        for (long live : new long[] {pk.optLong("uid"), pk.optLong("tuid")}) {
            PushServer.pushRoomMessage(live, 0, new JSONObject().put("type", 2003).put("pk", pkBlock(s, pk, live)));
        }
    }

    /**
     * Gold given in room live (a gift, the price times the number) counts for its side of a running PK;
     * both rooms hear the new scores. Returns whether a PK was running.
     */
    public static boolean pkGift(StubState s, long live, int gold) throws Exception {
        endOverduePks(s);
        JSONObject pk = runningPk(s, live);
        if (pk == null) {
            return false;
        }
        String side = pk.optLong("uid") == live ? "num_1" : "num_2";
        pk.put(side, pk.optInt(side) + gold).put("state", 2);
        pushPk(s, pk);
        return true;
    }

    /** The PK's time is up: it ends (state 3) and both rooms hear the result. */
    public static void endPk(StubState s, long pkId) throws Exception {
        JSONObject pk = s.find("live_pks", "id", pkId);
        if (pk != null && pk.optInt("state") != 3) {
            pk.put("state", 3);
            pushPk(s, pk);
        }
    }

    static void endOverduePks(StubState s) throws Exception {
        for (JSONObject pk : new ArrayList<>(s.table("live_pks"))) {
            if (pk.optInt("state") != 3 && pk.optLong("end_tms") < System.currentTimeMillis()) {
                endPk(s, pk.optLong("id"));
            }
        }
    }

    // ---- sign-in and the box

    static List<JSONObject> signs(StubState s, long uid, long anchor) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : s.findAll("live_signs", "uid", uid)) {
            if (row.optLong("tuid") == anchor) {
                out.add(row);
            }
        }
        return out;
    }

    static boolean signedToday(StubState s, long uid, long anchor) {
        Calendar today = Calendar.getInstance();
        for (JSONObject sign : signs(s, uid, anchor)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(sign.optLong("tms"));
            if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /** uid's signs summon the dragon in room live: it leaves a box everyone in the room may open (2001). */
    public static long summonDragon(StubState s, long live, long uid) throws Exception {
        long id = s.nextId("live_boxes", "id");
        s.table("live_boxes").add(new JSONObject().put("id", id).put("live_uid", live).put("uid", uid)
                .put("opened", new JSONArray()).put("tms", System.currentTimeMillis()));
        PushServer.pushRoomMessage(live, 0, sender(s, uid).put("type", 2001).put("dragon_id", id));
        return id;
    }

    // ---- gifts

    /**
     * uid gave gold in room live (a gift: its price times the number): it counts for the room's richest
     * (live_givers) and for the room's side of a running PK. The room's gift route calls it.
     */
    public static void giftGiven(StubState s, long live, long uid, int gold) throws Exception {
        JSONObject row = null;
        for (JSONObject r : s.findAll("live_givers", "live_uid", live)) {
            if (r.optLong("uid") == uid) {
                row = r;
            }
        }
        if (row == null) {
            row = new JSONObject().put("live_uid", live).put("uid", uid).put("gold", 0);
            s.table("live_givers").add(row);
        }
        row.put("gold", row.optInt("gold") + gold);
        PushServer.pushRoomMessage(live, 0, new JSONObject().put("type", 25).put("rank_list", givers(s, live)));
        pkGift(s, live, gold);
    }

    /** The room's givers, most gold first (the enter answer's and the 25 push's rank_list). */
    static JSONArray givers(StubState s, long live) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : HomeRoutes.sorted(s.findAll("live_givers", "live_uid", live), "gold", true)) {
            long uid = row.optLong("uid");
            list.put(new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                    .put("head", HomeRoutes.userHead(s, uid)).put("gold", row.optInt("gold")));
        }
        return list;
    }

    /** A room message's sender fields (LiveMessageHandler.parseLiveMessage: uid, name, head, gender, level). */
    static JSONObject sender(StubState s, long uid) throws Exception {
        JSONObject u = s.user(uid);
        return new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                .put("gender", u == null ? 0 : u.optInt("gender")).put("level", u == null ? 0 : u.optInt("level"));
    }
}

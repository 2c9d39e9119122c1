/*
 * Stand-in for the app's backend, live room part (see ApiServer): entering and watching a room
 * (LiveRoomManager.enterRoom's engine answer, which live/will_enter in LiveListRoutes gives through
 * engine(); live/enter as LiveRoomManager.loadRoomInfo reads it, live/heartbeat, live/history_msg,
 * live/exit, live/over_info as loadFollowAndHot reads it), the room's quick phrases
 * (live/quick_notice), its gifts (live/gift_list as loadGiftMap reads it, live/give_gift) and the
 * actions on its members (live/user_action, which also takes a preview's comments, live/anchor_action,
 * live/admin, live/managers).
 * Tables: lives (the open rooms; engine = the voice engine LiveRoomManager.enterRoom sets up, 1 Tencent
 * iLive / 3 Agora; audience = uids in the room; points = gift points of this live; tms = when it
 * started; its seats and PK are LiveSeatRoutes'), live_gifts (the rooms' gifts; sole_uid =
 * only in that anchor's room), live_msgs (a room's earlier messages, live_uid + the message as the push
 * carries it), live_gags {live_uid, uid, end_tms}, live_kicks and live_blacks {live_uid, uid},
 * live_managers {live_uid, uid}, live_overs (ended lives), live_gift_records, live_reports,
 * live_invites, quick_notices {type, text}.
 * Configuration: live_heartbeat (seconds between heartbeats), live_gag_secs (how long a gag lasts).
 * The room's pushes go out through PushServer (code 3701, to everyone in the room or to one member),
 * as LiveMessageHandler.parseLiveMessage reads them: type 1 gift, 3 chat (PushServer's 1701), 4 notice,
 * 5 enter, 23 room closed, 24 listener count, 26 title, 31 gagged until chat_tms, 32 kicked,
 * 33 invited to the hotline, 35 role changed. What the room's other people do is enter, give, gag,
 * notice and close, called by the routes and by tests acting as that side.
 */
package com.qk.qingka.stub;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoutes {

    /** Earlier messages a room keeps for live/history_msg */
    static final int HISTORY_SIZE = 20;
    /** A gift sent again within this time continues its combo (count_num) */
    static final long COMBO_MS = 10000;

    public static void register() {
        ApiServer.route("live/enter", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return enter(req.state, req.params.optLong("live_uid"), req.uid);
            }
        });
        ApiServer.route("live/heartbeat", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 直播间心跳：记下时间，答下次心跳的间隔（秒）
                JSONObject room = openRoom(req.state, req.params.optLong("live_uid"));
                room.put("beat_" + req.uid, System.currentTimeMillis());
                int interval = req.state.config().optInt("live_heartbeat", 10);
                return new JSONObject().put("interval", interval).put("hbi", interval).put("pk_end", false);
            }
        });
        ApiServer.route("live/history_msg", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 房间里之前的消息，旧的在前
                JSONArray history = new JSONArray();
                for (JSONObject m : req.state.findAll("live_msgs", "live_uid", req.params.optLong("live_uid"))) {
                    history.put(new JSONObject().put("data", m.getJSONObject("msg")));
                }
                return new JSONObject().put("msg_history", history);
            }
        });
        ApiServer.route("live/exit", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 离开直播间：type 1 听众离开；主播 type 2 结束直播（房间里的人收到 23）
                StubState s = req.state;
                long liveUid = req.params.optLong("live_uid");
                JSONObject room = s.find("lives", "uid", liveUid);
                if (room == null) {
                    return null;
                }
                if (liveUid == req.uid && req.params.optInt("type") == 2) {
                    close(s, liveUid, "主播结束了直播");
                } else {
                    leave(s, room, req.uid);
                }
                return null;
            }
        });
        ApiServer.route("live/over_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 直播结束的统计（结束时间、本场积分）和接下来可去的房间：关注的主播在播的，没有就热门
                StubState s = req.state;
                JSONObject over = null;
                for (JSONObject o : s.findAll("live_overs", "live_uid", req.params.optLong("live_id"))) {
                    over = o;
                }
                JSONArray follow = new JSONArray();
                JSONArray hot = new JSONArray();
                for (JSONObject room : HomeRoutes.sorted(s.table("lives"), "num", true)) {
                    long uid = room.getLong("uid");
                    (HomeRoutes.follows(s, req.uid, uid) ? follow : hot).put(listItem(s, room));
                }
                return new JSONObject().put("end_tms", over == null ? 0 : over.optLong("end_tms"))
                        .put("live_point", over == null ? 0 : over.optInt("points"))
                        .put("count", over == null ? 0 : over.optInt("count"))
                        .put("list_follow", follow).put("list_hot", hot);
            }
        });
        ApiServer.route("live/quick_notice", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 快捷语：该类的文字（参数 max 是类别）
                JSONArray list = new JSONArray();
                for (JSONObject n : req.state.findAll("quick_notices", "type", req.params.optInt("max"))) {
                    list.put(n.optString("text"));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("live/gift_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 礼物面板：我的金币，通用礼物和该主播的专属礼物
                JSONArray gifts = new JSONArray();
                JSONArray sole = new JSONArray();
                giftLists(req.state, req.params.optLong("live_uid"), gifts, sole);
                return new JSONObject().put("gold", req.state.user(req.uid).optInt("gold"))
                        .put("list", gifts).put("sole_list", sole);
            }
        });
        ApiServer.route("live/give_gift", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                return give(req.state, req.params.optLong("live_uid"), req.uid, req.params.optLong("tuid"),
                        req.params.optInt("badge_id"), req.params.optInt("seat"));
            }
        });
        ApiServer.route("live/user_action", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 对房间成员的操作：1 主播邀请热线 / 房管禁言，3 关闭、4 开启嘉宾声音，5 设、6 取消管理员
                // （5 带 id 是举报，id 为原因），7 踢出，8 拉黑并踢出，10 禁言，11 解除禁言。被操作的人收到推送。
                // 带 comment 的是预告留言（LivePreviewCommentActivity）：tuid 为预告的 id，在不在房间里都行
                StubState s = req.state;
                long liveUid = req.params.optLong("live_uid");
                long tuid = req.params.optLong("tuid");
                String comment = req.params.optString("comment");
                if (comment.length() > 0) {
                    long previewId = LiveAnchorRoutes.preview(s, tuid).getLong("id");
                    s.table("live_preview_comments").add(new JSONObject().put("id", s.nextId("live_preview_comments", "id"))
                            .put("preview_id", previewId).put("uid", req.uid).put("content", comment)
                            .put("tms", System.currentTimeMillis()).put("praise_count", 0));
                    return null;
                }
                JSONObject room = openRoom(s, liveUid);
                int type = req.params.optInt("type");
                switch (type) {
                    case 1:
                        if (req.uid == liveUid) {
                            PushServer.push(tuid, 3701, message(s, liveUid, 33, tuid));
                        } else {
                            gag(s, liveUid, tuid);
                        }
                        break;
                    case 10:
                        gag(s, liveUid, tuid);
                        break;
                    case 11:
                        remove(s, "live_gags", liveUid, tuid);
                        PushServer.push(tuid, 3701, message(s, liveUid, 31, tuid).put("chat_tms", 0));
                        break;
                    case 3:
                    case 4:
                        JSONObject seat = LiveSeatRoutes.seat(s, liveUid, tuid);
                        if (seat != null) {
                            seat.put("mute", type == 3);
                            LiveSeatRoutes.pushSeats(s, liveUid);
                        }
                        break;
                    case 5:
                    case 6:
                        if (req.params.optInt("id") > 0) {
                            // a report (LiveManager.report): type 5 with its reason in id
                            s.table("live_reports").add(new JSONObject().put("live_uid", liveUid).put("uid", req.uid)
                                    .put("tuid", tuid).put("reason", req.params.optInt("id")));
                            break;
                        }
                        remove(s, "live_managers", liveUid, tuid);
                        if (type == 5) {
                            s.table("live_managers").add(new JSONObject().put("live_uid", liveUid).put("uid", tuid));
                        }
                        PushServer.push(tuid, 3701, message(s, liveUid, 35, tuid));
                        break;
                    case 8:
                        s.table("live_blacks").add(new JSONObject().put("live_uid", liveUid).put("uid", tuid));
                        kick(s, room, tuid);
                        break;
                    case 7:
                        s.table("live_kicks").add(new JSONObject().put("live_uid", liveUid).put("uid", tuid));
                        kick(s, room, tuid);
                        break;
                    default:
                        throw new ApiServer.ApiError(-200, "不支持的操作");
                }
                return null;
            }
        });
        ApiServer.route("live/anchor_action", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 主播对房间的设置：记下；type 9 带文字是改标题（房间里的人收到 26）
                StubState s = req.state;
                long liveUid = req.params.optLong("live_uid");
                JSONObject room = openRoom(s, liveUid);
                int type = req.params.optInt("type");
                String content = req.params.optString("content");
                list(room, "actions").put(new JSONObject().put("type", type).put("tuid", req.params.optLong("tuid"))
                        .put("content", content).put("tms", req.params.optLong("tms")));
                if (type == 9 && content.length() > 0) {
                    room.put("title", content);
                    PushServer.pushToRoom(liveUid, req.uid, 3701, message(s, liveUid, 26, req.uid).put("content", content));
                }
                return null;
            }
        });
        ApiServer.route("live/admin", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 房管：flag 1 设为、0 取消 live_uid 房间的管理员；其他 flag（邀请）只记下。对方收到 35
                StubState s = req.state;
                long liveUid = req.params.optLong("live_uid");
                long tuid = req.params.optLong("tuid");
                int flag = req.params.optInt("flag");
                if (flag == 0 || flag == 1) {
                    remove(s, "live_managers", liveUid, tuid);
                    if (flag == 1) {
                        s.table("live_managers").add(new JSONObject().put("live_uid", liveUid).put("uid", tuid));
                    }
                    PushServer.push(tuid, 3701, message(s, liveUid, 35, tuid));
                } else {
                    s.table("live_invites").add(new JSONObject().put("live_uid", liveUid).put("uid", req.uid)
                            .put("tuid", tuid).put("flag", flag));
                }
                return null;
            }
        });
        ApiServer.route("live/managers", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 我直播间的管理员
                StubState s = req.state;
                JSONArray list = new JSONArray();
                for (JSONObject m : s.findAll("live_managers", "live_uid", req.uid)) {
                    long uid = m.getLong("uid");
                    list.put(new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                            .put("head", HomeRoutes.userHead(s, uid)));
                }
                return new JSONObject().put("list", list);
            }
        });
    }

    /**
     * uid enters the room of liveUid (live/enter): the room's info as LiveRoomManager.loadRoomInfo reads
     * it; uid joins the audience, and everyone else in the room gets the enter message (5).
     */
    public static JSONObject enter(StubState s, long liveUid, long uid) throws Exception {
        JSONObject room = openRoom(s, liveUid);
        refused(s, liveUid, uid);
        JSONArray audience = list(room, "audience");
        if (liveUid != uid && !HomeRoutes.contains(audience, uid)) {
            audience.put(uid);
        }
        joinPushRoom(room);
        PushServer.joinRoom(liveUid, uid);
        JSONObject me = s.user(uid);
        // the host on air: the room's owner, unless the room names another (anchor_uid)
        long anchorUid = room.optLong("anchor_uid", liveUid);
        JSONObject anchor = s.user(anchorUid);
        JSONObject out = new JSONObject()
                .put("id", room.getLong("id")).put("mode", room.optInt("mode"))
                .put("title", room.optString("title")).put("cover", room.optString("cover"))
                .put("skin", room.optInt("skin")).put("live_time", room.optLong("tms"))
                .put("preview_id", LiveAnchorRoutes.previewId(s, liveUid))
                .put("role", role(s, liveUid, uid)).put("level", me.optInt("level"))
                .put("effect", effect(s, uid)).put("coming", "来了")
                .put("anchor_uid", anchorUid).put("anchor_name", anchor.optString("name"))
                .put("anchor_head", anchor.optString("head")).put("anchor_gender", anchor.optInt("gender"))
                .put("follow_state", ProfileRoutes.followState(s, uid, liveUid))
                .put("count", audience.length()).put("fans_name", anchor.optString("fans_name"))
                .put("is_dhfan", ProfileRoutes.isDhfan(s, uid, liveUid))
                .put("gold", me.optInt("gold"));
        // seats, sign state, red packets and PK (LiveSeatRoutes)
        LiveSeatRoutes.enterFields(s, uid, liveUid, out);
        JSONArray gifts = new JSONArray();
        JSONArray sole = new JSONArray();
        giftLists(s, liveUid, gifts, sole);
        out.put("gift_list", gifts).put("gift_sole_list", sole);
        if (liveUid != uid) {
            // 进场消息 (type 5)：房间里的人（进来的人自己也收到，不显示）
            JSONObject enter = message(s, liveUid, 5, uid).put("content", "来了")
                    .put("effect", effect(s, uid)).put("user_num", audience.length());
            PushServer.pushToRoom(liveUid, 0, 3701, enter);
        }
        return out;
    }

    /**
     * uid gives num of gift giftId to tuid in the room of liveUid (live/give_gift): refused (-1002) when
     * uid's gold does not pay it; the gold goes, the room's points and richest (and a running PK) count it,
     * and everyone in the room, the giver too, gets the gift message (1). Answers uid's balance.
     */
    public static JSONObject give(StubState s, long liveUid, long uid, long tuid, int giftId, int num) throws Exception {
        JSONObject room = openRoom(s, liveUid);
        JSONObject gift = s.find("live_gifts", "id", giftId);
        if (gift == null || num <= 0) {
            throw new ApiServer.ApiError(-200, "礼物不存在");
        }
        JSONObject me = s.user(uid);
        int cost = gift.optInt("price") * num;
        if (cost > me.optInt("gold")) {
            throw new ApiServer.ApiError(-1002, "金币不足，请充值");
        }
        me.put("gold", me.optInt("gold") - cost);
        room.put("points", room.optInt("points") + cost);
        // the room's richest and its side of a running PK (LiveSeatRoutes)
        LiveSeatRoutes.giftGiven(s, liveUid, uid, cost);
        // a combo: the same gift and number again within COMBO_MS adds to count_num
        long now = System.currentTimeMillis();
        int total = num;
        List<JSONObject> records = s.table("live_gift_records");
        for (JSONObject r : records) {
            if (r.optLong("live_uid") == liveUid && r.optLong("uid") == uid) {
                boolean same = r.optInt("gift_id") == gift.getInt("id") && r.optInt("num") == num
                        && now - r.optLong("tms") <= COMBO_MS;
                total = same ? r.optInt("total") + num : num;
            }
        }
        records.add(new JSONObject().put("live_uid", liveUid).put("uid", uid).put("tuid", tuid)
                .put("gift_id", gift.getInt("id")).put("num", num).put("total", total).put("tms", now));
        JSONObject to = s.user(tuid);
        JSONObject msg = message(s, liveUid, 1, uid).put("des_uid", tuid)
                .put("des_name", to == null ? "" : to.optString("name"))
                .put("des_head", to == null ? "" : to.optString("head"))
                .put("gift", new JSONObject().put("id", gift.getInt("id")).put("name", gift.optString("name"))
                        .put("image", gift.optString("url")).put("num", num)
                        .put("count", num > 1 ? num : 0).put("count_num", total)
                        .put("price", gift.optInt("price")))
                .put("content", "送出 " + gift.optString("name"));
        history(s, liveUid, msg);
        PushServer.pushToRoom(liveUid, 0, 3701, msg);
        return new JSONObject().put("gold", me.optInt("gold"));
    }

    /**
     * What LiveRoomManager.enterRoom reads from live/will_enter: the room's voice engine and this
     * user's credentials for it (the engines are stand-ins: any id and signature join), the room's
     * settings and the user's gold. A user kicked from or blacklisted by the room is refused.
     */
    static JSONObject engine(StubState s, JSONObject room, long uid) throws Exception {
        refused(s, room.getLong("uid"), uid);
        return new JSONObject().put("type", room.optInt("engine", 3)).put("appid", "")
                .put("id", Long.toString(uid)).put("sig", "").put("audio_level", 0)
                .put("live_uid", room.getLong("uid")).put("qid", "").put("push", false)
                .put("gold", s.user(uid).optInt("gold")).put("mode", room.optInt("mode"))
                .put("title", room.optString("title")).put("price", room.optInt("price"))
                .put("ispay", room.optInt("price") > 0);
    }

    /**
     * The anchor ends the live (live/exit type 2): the room closes, its stats go to live_overs and
     * everyone in it gets the room-closed message (23) with the reason.
     */
    public static void close(StubState s, long liveUid, String reason) throws Exception {
        JSONObject room = s.find("lives", "uid", liveUid);
        if (room == null) {
            return;
        }
        s.table("lives").remove(room);
        s.table("live_overs").add(new JSONObject().put("live_uid", liveUid).put("start_tms", room.optLong("tms"))
                .put("end_tms", System.currentTimeMillis()).put("points", room.optInt("points"))
                .put("count", list(room, "audience").length()));
        PushServer.pushToRoom(liveUid, liveUid, 3701, message(s, liveUid, 23, liveUid).put("content", reason));
    }

    /**
     * The operators post a notice to a room: a system line (type 4) in everyone's message list.
     */
    public static void notice(StubState s, long liveUid, String text) throws Exception {
        JSONObject msg = new JSONObject().put("msg_id", PushServer.nextMsgId()).put("anchor_uid", liveUid)
                .put("type", 4).put("content", text).put("tms", System.currentTimeMillis());
        PushServer.pushToRoom(liveUid, 0, 3701, msg);
    }

    /**
     * A message of the room as parseLiveMessage reads it, from member uid: the sender's name, head,
     * gender, level and role in the room (0 listener, 1 super user, 2 anchor, 3 manager), and for uid
     * itself its gold and the seconds between its heartbeats (hbi).
     */
    static JSONObject message(StubState s, long liveUid, int type, long uid) throws Exception {
        JSONObject u = s.user(uid);
        return new JSONObject().put("msg_id", PushServer.nextMsgId()).put("anchor_uid", liveUid).put("type", type)
                .put("uid", uid).put("name", u == null ? "" : u.optString("name"))
                .put("head", u == null ? "" : u.optString("head")).put("gender", u == null ? 0 : u.optInt("gender"))
                .put("level", u == null ? 0 : u.optInt("level")).put("role", role(s, liveUid, uid))
                .put("gold", u == null ? 0 : u.optInt("gold")).put("hbi", s.config().optInt("live_heartbeat", 10))
                .put("tms", System.currentTimeMillis());
    }

    /** Keeps a message for live/history_msg (the last HISTORY_SIZE of the room). */
    static void history(StubState s, long liveUid, JSONObject msg) throws Exception {
        List<JSONObject> msgs = s.table("live_msgs");
        msgs.add(new JSONObject().put("live_uid", liveUid).put("msg", msg));
        List<JSONObject> mine = s.findAll("live_msgs", "live_uid", liveUid);
        if (mine.size() > HISTORY_SIZE) {
            msgs.remove(mine.get(0));
        }
    }

    /** uid's role in the room: 2 anchor, 1 super user, 3 manager, else 0. */
    static int role(StubState s, long liveUid, long uid) {
        JSONObject u = s.user(uid);
        if (uid == liveUid) {
            return 2;
        }
        if (u != null && u.optBoolean("is_super")) {
            return 1;
        }
        return has(s, "live_managers", liveUid, uid) ? 3 : 0;
    }

    /** Whether uid is gagged in the room now. */
    static boolean gagged(StubState s, long liveUid, long uid) {
        for (JSONObject g : s.findAll("live_gags", "live_uid", liveUid)) {
            if (g.optLong("uid") == uid && g.optLong("end_tms") > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject openRoom(StubState s, long liveUid) throws ApiServer.ApiError {
        JSONObject room = s.find("lives", "uid", liveUid);
        if (room == null) {
            throw new ApiServer.ApiError(-180901, "直播已结束");
        }
        return room;
    }

    private static void refused(StubState s, long liveUid, long uid) throws ApiServer.ApiError {
        if (has(s, "live_blacks", liveUid, uid) || has(s, "live_kicks", liveUid, uid)) {
            throw new ApiServer.ApiError(-1006, "你已被踢出房间");
        }
    }

    /** Everyone the seed has in the room listens on the push stand-in's room too. */
    private static void joinPushRoom(JSONObject room) {
        JSONArray audience = list(room, "audience");
        for (int i = 0; i < audience.length(); i++) {
            PushServer.joinRoom(room.optLong("uid"), audience.optLong(i));
        }
    }

    private static void leave(StubState s, JSONObject room, long uid) throws Exception {
        long liveUid = room.getLong("uid");
        JSONArray audience = list(room, "audience");
        for (int i = audience.length() - 1; i >= 0; i--) {
            if (audience.optLong(i) == uid) {
                audience.remove(i);
            }
        }
        // off the hotline too (LiveSeatRoutes' live_hotline)
        JSONObject seat = LiveSeatRoutes.seat(s, liveUid, uid);
        if (seat != null) {
            s.table("live_hotline").remove(seat);
            LiveSeatRoutes.pushSeats(s, liveUid);
        }
        PushServer.leaveRoom(liveUid, uid);
        // 旁听人数 (24)
        PushServer.pushToRoom(liveUid, uid, 3701, message(s, liveUid, 24, uid).put("user_num", audience.length()));
    }

    private static void kick(StubState s, JSONObject room, long tuid) throws Exception {
        PushServer.push(tuid, 3701, message(s, room.getLong("uid"), 32, tuid));
        leave(s, room, tuid);
    }

    /** The room's anchor or a manager gags tuid: tuid gets type 31 with the end of the gag. */
    public static void gag(StubState s, long liveUid, long tuid) throws Exception {
        long end = System.currentTimeMillis() + s.config().optLong("live_gag_secs", 600) * 1000;
        remove(s, "live_gags", liveUid, tuid);
        s.table("live_gags").add(new JSONObject().put("live_uid", liveUid).put("uid", tuid).put("end_tms", end));
        PushServer.push(tuid, 3701, message(s, liveUid, 31, tuid).put("chat_tms", end));
    }

    /** The room's gifts as parseGift reads them: every room's, and those only the anchor's room has. */
    private static void giftLists(StubState s, long liveUid, JSONArray gifts, JSONArray sole) throws Exception {
        for (JSONObject g : HomeRoutes.sorted(s.table("live_gifts"), "order", false)) {
            JSONObject gift = new JSONObject(g.toString());
            long soleUid = gift.optLong("sole_uid");
            gift.remove("sole_uid");
            gift.remove("order");
            if (soleUid == 0) {
                gifts.put(gift);
            } else if (soleUid == liveUid) {
                sole.put(gift);
            }
        }
    }

    /** The user's enter effect: the one chosen in the effect settings while they are on. */
    private static int effect(StubState s, long uid) {
        JSONObject setting = s.find("effect_settings", "uid", uid);
        return setting != null && setting.optBoolean("open") ? setting.optInt("cur") : 0;
    }

    /** An open room as LiveListItem.fillFromJson reads it. */
    private static JSONObject listItem(StubState s, JSONObject room) throws Exception {
        long uid = room.getLong("uid");
        return new JSONObject().put("id", room.getLong("id")).put("cover", room.optString("cover"))
                .put("title", room.optString("title")).put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                .put("head", HomeRoutes.userHead(s, uid)).put("mode", room.optInt("mode")).put("num", room.optInt("num"));
    }

    private static boolean has(StubState s, String table, long liveUid, long uid) {
        for (JSONObject r : s.findAll(table, "live_uid", liveUid)) {
            if (r.optLong("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    private static void remove(StubState s, String table, long liveUid, long uid) {
        Iterator<JSONObject> it = s.table(table).iterator();
        while (it.hasNext()) {
            JSONObject r = it.next();
            if (r.optLong("live_uid") == liveUid && r.optLong("uid") == uid) {
                it.remove();
            }
        }
    }

    /** The row's array under key, created empty when absent. */
    private static JSONArray list(JSONObject row, String key) {
        JSONArray array = row.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            try {
                row.put(key, array);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }
}

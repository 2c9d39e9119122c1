/*
 * Stand-in for the app's backend, "me" tab part (see ApiServer): the signed-in user's own counts and
 * states (ShowManager.updateProfile: member, level, follow counts, gifts, visitors, anchor states) and the
 * anchor desk state its "主播工作台" entry checks (ShowManager.loadAnchorDesk), and following
 * (user/follow, RelationRepository: RecommendFollowActivity, profiles), which writes the follows table;
 * a fan-club member's unfollow (type 4) is answered -90101 first (dhfans), type 5 then unfollows.
 * Counts are computed from the follows, visitors, gift_records and share_red_packets tables; anchor states from the user's
 * row (auth_state, live_apply_state) and the radios, courses tables.
 */
package com.qk.qingka.stub;

import org.json.JSONObject;

public class MeTabRoutes {

    public static void register() {
        ApiServer.route("user/follow", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // RelationRepository.followUser / unfollowUser: type 3 关注 tuid, 4 与 5 取消关注; 写 follows 表
                // (动态、计数、follow_state 都读它)。tuid 0 是相册的编辑 (photos)，这里不存。
                StubState s = req.state;
                long tuid = req.params.optLong("tuid");
                int type = req.params.optInt("type");
                if (tuid > 0) {
                    boolean following = HomeRoutes.follows(s, req.uid, tuid);
                    // 铁杆粉丝取消关注 (type 4) 先问一次 (-90101)，确认后以 type 5 取消
                    if (type == 4 && following && ProfileRoutes.isDhfan(s, req.uid, tuid)) {
                        throw new ApiServer.ApiError(-90101, "取消关注将失去铁杆粉丝的特权");
                    }
                    if (type == 3 && !following) {
                        s.table("follows").add(new JSONObject().put("uid", req.uid).put("tuid", tuid)
                                .put("tms", System.currentTimeMillis()));
                    } else if (type != 3 && following) {
                        java.util.Iterator<JSONObject> it = s.table("follows").iterator();
                        while (it.hasNext()) {
                            JSONObject f = it.next();
                            if (f.optLong("uid") == req.uid && f.optLong("tuid") == tuid) {
                                it.remove();
                            }
                        }
                    }
                }
                return new JSONObject().put("both", tuid > 0 && HomeRoutes.follows(s, req.uid, tuid)
                        && HomeRoutes.follows(s, tuid, req.uid));
            }
        });
        ApiServer.route("user/my_info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONObject me = s.user(req.uid);
                // 互相关注、我关注的、关注我的
                int mine = 0;
                int mutual = 0;
                for (JSONObject f : s.findAll("follows", "uid", req.uid)) {
                    mine++;
                    if (HomeRoutes.follows(s, f.optLong("tuid"), req.uid)) {
                        mutual++;
                    }
                }
                int fans = s.findAll("follows", "tuid", req.uid).size();
                int gifts = 0;
                for (JSONObject g : s.findAll("gift_records", "tuid", req.uid)) {
                    gifts += g.optInt("num", 1);
                }
                JSONObject member = me.optJSONObject("member");
                if (member == null) {
                    member = new JSONObject().put("mem_type", 0).put("mem_level", 0).put("mem_expire", 0);
                }
                return new JSONObject()
                        .put("member", new JSONObject(member.toString()))
                        .put("blackcard_state", me.optInt("blackcard_state"))
                        .put("blackcard_gold_state", me.optInt("blackcard_gold_state"))
                        .put("level", me.optInt("level"))
                        .put("gift_num", gifts)
                        .put("follow_num", mutual)
                        .put("my_follow_num", mine)
                        .put("follow_me_num", fans)
                        .put("live", me.optInt("live_apply_state") == 2)
                        .put("radio_id", radioId(s, req.uid))
                        .put("open_dhfan", me.optBoolean("open_dhfan"))
                        .put("course", s.find("courses", "anchor_uid", req.uid) != null)
                        .put("red_packet_num", WalletRoutes.untaken(s, req.uid))
                        .put("auth_state", me.optInt("auth_state"))
                        .put("visitor_num", s.findAll("visitors", "tuid", req.uid).size())
                        .put("live_effect", me.optBoolean("live_effect"))
                        .put("my_code", me.optBoolean("my_code"));
            }
        });
        ApiServer.route("user/anchor_desk", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject me = req.state.user(req.uid);
                int applyState = me.optInt("live_apply_state");
                return new JSONObject()
                        .put("auth_state", me.optInt("auth_state"))
                        .put("course", req.state.find("courses", "anchor_uid", req.uid) != null)
                        .put("radio_id", radioId(req.state, req.uid))
                        .put("live_type", applyState == 2 ? 1 : 0)
                        .put("live_apply_state", applyState);
            }
        });
    }

    /** The id of the user's radio, or 0. */
    static long radioId(StubState s, long uid) {
        JSONObject radio = s.find("radios", "uid", uid);
        return radio == null ? 0 : radio.optLong("id");
    }
}

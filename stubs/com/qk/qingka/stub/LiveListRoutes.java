/*
 * Stand-in for the app's backend, live list part (see ApiServer): the live tab's lists
 * (LiveRoomManager.fetchLiveList, LiveListItem.fillFromJson) with the user's apply/auth state, the "live"
 * banners and the popularity strip on the first page, and the reservation of a live preview
 * (LiveRoomManager.confirmPayment, from the discover page); the check before entering a room
 * (live/will_enter: the room is open; it answers the room's voice engine, LiveRoutes.engine).
 * List types: 3 = previews still to come, soonest first, paged by tms (start_id = the last one's tms);
 * any other type = the open rooms (table "lives") whose "lists" name that type, most watched first.
 */
package com.qk.qingka.stub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveListRoutes {

    /** Previews per page */
    static final int PREVIEW_PAGE = 10;
    /** Anchors in the popularity strip */
    static final int RANK_SIZE = 3;

    public static void register() {
        ApiServer.route("live/list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                int type = req.params.optInt("type");
                long startId = req.params.optLong("start_id");
                JSONObject out = new JSONObject();
                if (startId == 0) {
                    JSONObject me = s.user(req.uid);
                    out.put("apply_state", me.optInt("live_apply_state")).put("auth_state", me.optInt("auth_state"));
                    out.put("banner_list", HomeRoutes.banners(s, "live"));
                    JSONArray ranks = new JSONArray();
                    for (JSONObject u : HomeRoutes.sorted(s.findAll("users", "type", 1), "popularity", true)) {
                        if (ranks.length() < RANK_SIZE) {
                            ranks.put(new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name"))
                                    .put("head", u.optString("head"))
                                    .put("is_live", s.find("lives", "uid", u.getLong("uid")) != null));
                        }
                    }
                    out.put("rank_list", ranks);
                }
                JSONArray list = new JSONArray();
                if (type == 3) {
                    for (JSONObject p : HomeRoutes.upcomingPreviews(s, startId)) {
                        if (list.length() < PREVIEW_PAGE) {
                            long uid = p.getLong("uid");
                            list.put(new JSONObject().put("id", p.getLong("id")).put("cover", p.optString("cover"))
                                    .put("title", p.optString("title")).put("uid", uid)
                                    .put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                                    .put("follow_state", HomeRoutes.follows(s, req.uid, uid) ? 1 : 0)
                                    .put("tms", p.optLong("tms")));
                        }
                    }
                    out.put("preview_list", list);
                } else {
                    List<JSONObject> rooms = HomeRoutes.sorted(s.table("lives"), "num", true);
                    for (JSONObject room : rooms) {
                        if (HomeRoutes.contains(room.optJSONArray("lists"), type)) {
                            long uid = room.getLong("uid");
                            long patron = room.optLong("patron_uid");
                            list.put(new JSONObject().put("id", room.getLong("id")).put("cover", room.optString("cover"))
                                    .put("title", room.optString("title")).put("uid", uid)
                                    .put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                                    .put("mode", room.optInt("mode")).put("mark", room.optInt("mark"))
                                    .put("mark_icon", room.optString("mark_icon")).put("num", room.optInt("num"))
                                    .put("patron", patron > 0 ? HomeRoutes.userName(s, patron) : "")
                                    .put("price", room.optInt("price")).put("tag", room.optString("tag")));
                        }
                    }
                    out.put("live_list", list);
                }
                return out;
            }
        });
        ApiServer.route("live/will_enter", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 进入直播间前的检查（LiveRoomManager.willEnter, AppNavigator.enterLiveRoom）：房间开着才可进；
                // 答房间的语音引擎和设置（LiveRoomManager.enterRoom，见 LiveRoutes.engine）
                JSONObject room = req.state.find("lives", "uid", req.params.optLong("live_uid"));
                if (room == null) {
                    throw new ApiServer.ApiError(-1005, "直播已结束");
                }
                return LiveRoutes.engine(req.state, room, req.uid);
            }
        });
        ApiServer.route("live/preview_pay", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 预约直播预告：已预约 -1003，金币不足 -1002（客户端转到充值），成功扣金币并返回余额
                JSONObject preview = req.state.find("live_previews", "id", req.params.optLong("id"));
                if (preview == null) {
                    throw new ApiServer.ApiError(-1004, "预告不存在");
                }
                JSONArray payers = preview.optJSONArray("payers");
                if (payers == null) {
                    payers = new JSONArray();
                    preview.put("payers", payers);
                }
                if (HomeRoutes.contains(payers, req.uid)) {
                    throw new ApiServer.ApiError(-1003, "已预约");
                }
                JSONObject me = req.state.user(req.uid);
                int price = preview.optInt("price");
                int gold = me.optInt("gold");
                if (price > gold) {
                    throw new ApiServer.ApiError(-1002, "金币不足，请充值");
                }
                me.put("gold", gold - price);
                payers.put(req.uid);
                return new JSONObject().put("gold", gold - price);
            }
        });
    }
}

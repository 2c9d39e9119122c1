/*
 * Stand-in for the app's backend, LiveAnchor part (see ApiServer): going live (live/prepare as
 * LiveRoomManager.refreshRoomInfo reads it, live/create as createRoomId reads it), the anchor's live
 * previews (live/preview_submit, live/my_previews as loadMyPreviews reads it, live/preview_delete,
 * live/preview), a preview's comments (live/preview_comments as loadPreviewDetail reads it,
 * live/preview_comment_delete, live/preview_comment_report, live/preview_comment_praise), the room
 * skins (live/skin_list as loadSkins reads it) and the super users' actions on the live list and in a
 * room (live/super_action). Tables: lives (a created live is a new row, LiveRoutes' room),
 * users.live_title / live_notice (what the anchor's last live was called), live_previews,
 * live_preview_comments {id, preview_id, uid, content, tms, praise_count}, live_preview_praises {uid,
 * id}, live_preview_reports {id, uid, content}, live_skins {uid, id, status, type, time}, live_top
 * (previews a super user pinned). Only a user whose live_apply_state is 2 (an approved anchor) may go
 * live or publish a preview.
 */
package com.qk.qingka.stub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAnchorRoutes {

    public static void register() {
        ApiServer.route("live/prepare", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 开播准备：已在直播答 live_uid；否则上次的标题、公告
                StubState s = req.state;
                JSONObject me = s.user(req.uid);
                JSONObject room = s.find("lives", "uid", req.uid);
                if (room != null) {
                    return new JSONObject().put("live_uid", req.uid);
                }
                return new JSONObject().put("live_uid", 0).put("is_qk", false).put("mode", 0)
                        .put("cover1", me.optString("head")).put("cover2", "")
                        .put("title", me.optString("live_title")).put("notice", me.optString("live_notice"));
            }
        });
        ApiServer.route("live/create", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 开播：认证的主播新开一个房间（live/enter 能进的 lives 行）
                StubState s = req.state;
                JSONObject me = anchor(s, req.uid);
                if (me.optBoolean("live_banned")) {
                    throw new ApiServer.ApiError(-200, "你已被禁止直播");
                }
                if (s.find("lives", "uid", req.uid) != null) {
                    throw new ApiServer.ApiError(-200, "您正在直播");
                }
                String title = req.params.optString("description");
                String notice = req.params.optString("notice");
                me.put("live_title", title).put("live_notice", notice);
                long id = s.nextId("lives", "id");
                s.table("lives").add(new JSONObject().put("id", id).put("uid", req.uid).put("title", title)
                        .put("notice", notice).put("cover", me.optString("head"))
                        .put("mode", req.params.optInt("mode")).put("num", 0).put("tag", "")
                        .put("lists", new JSONArray().put(0)).put("tms", System.currentTimeMillis())
                        .put("engine", 3).put("audience", new JSONArray()).put("points", 0));
                return new JSONObject().put("id", id);
            }
        });
        ApiServer.route("live/preview_submit", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 发布预告
                StubState s = req.state;
                anchor(s, req.uid);
                long id = s.nextId("live_previews", "id");
                s.table("live_previews").add(new JSONObject().put("id", id).put("uid", req.uid)
                        .put("title", req.params.optString("title")).put("cover", req.params.optString("cover_url"))
                        .put("price", 0).put("payers", new JSONArray()).put("tms", System.currentTimeMillis()));
                return new JSONObject().put("id", id);
            }
        });
        ApiServer.route("live/my_previews", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 我的预告，新的在前
                JSONArray list = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(req.state.findAll("live_previews", "uid", req.uid), "tms", true)) {
                    list.put(new JSONObject().put("id", p.getLong("id")).put("cover", p.optString("cover"))
                            .put("title", p.optString("title")).put("tms", p.optLong("tms")));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("live/preview_delete", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 删除自己的预告
                JSONObject p = preview(req.state, req.params.optLong("id"));
                if (p.optLong("uid") != req.uid) {
                    throw new ApiServer.ApiError(-200, "不能删除别人的预告");
                }
                req.state.table("live_previews").remove(p);
                return null;
            }
        });
        ApiServer.route("live/preview", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // live_uid 最近的一条预告的 id（cid），没有为 0
                return new JSONObject().put("cid", previewId(req.state, req.params.optLong("live_uid")));
            }
        });
        ApiServer.route("live/preview_comments", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 预告详情和留言（tms > 0 时只答更早的留言）
                StubState s = req.state;
                JSONObject p = preview(s, req.params.optLong("id"));
                long anchor = p.getLong("uid");
                long before = req.params.optLong("tms");
                List<JSONObject> comments = HomeRoutes.sorted(s.findAll("live_preview_comments", "preview_id",
                        p.getLong("id")), "tms", true);
                JSONArray list = new JSONArray();
                for (JSONObject c : comments) {
                    if (before > 0 && c.optLong("tms") >= before) {
                        continue;
                    }
                    long uid = c.getLong("uid");
                    list.put(new JSONObject().put("id", c.getLong("id")).put("content", c.optString("content"))
                            .put("tms", c.optLong("tms"))
                            .put("praised", ProgramRoutes.row(s, "live_preview_praises", req.uid, "id", c.getLong("id")) != null)
                            .put("praise_count", c.optInt("praise_count")).put("uid", uid)
                            .put("head", HomeRoutes.userHead(s, uid)).put("name", HomeRoutes.userName(s, uid))
                            .put("is_dhfan", ProfileRoutes.isDhfan(s, uid, anchor)));
                }
                JSONObject a = s.user(anchor);
                return new JSONObject().put("uid", anchor).put("name", a.optString("name"))
                        .put("head", a.optString("head")).put("follow_state", ProfileRoutes.followState(s, req.uid, anchor))
                        .put("fans_name", a.optString("fans_name")).put("is_dhfan", ProfileRoutes.isDhfan(s, req.uid, anchor))
                        .put("title", p.optString("title")).put("cover", p.optString("cover")).put("tms", p.optLong("tms"))
                        .put("count", comments.size()).put("price", p.optInt("price"))
                        .put("gold", s.user(req.uid).optInt("gold"))
                        .put("ispay", HomeRoutes.contains(p.optJSONArray("payers"), req.uid))
                        .put("live_state", s.find("lives", "uid", anchor) != null ? 1 : 0).put("list", list);
            }
        });
        ApiServer.route("live/preview_comment_delete", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 删除留言：留言的人或预告的主播
                StubState s = req.state;
                JSONObject c = comment(s, req.params.optLong("id"));
                JSONObject p = s.find("live_previews", "id", c.optLong("preview_id"));
                if (c.optLong("uid") != req.uid && (p == null || p.optLong("uid") != req.uid)) {
                    throw new ApiServer.ApiError(-200, "不能删除这条留言");
                }
                s.table("live_preview_comments").remove(c);
                return null;
            }
        });
        ApiServer.route("live/preview_comment_report", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 举报留言：记下
                StubState s = req.state;
                JSONObject c = comment(s, req.params.optLong("id"));
                s.table("live_preview_reports").add(new JSONObject().put("id", c.getLong("id")).put("uid", req.uid)
                        .put("content", req.params.optString("content")));
                return null;
            }
        });
        ApiServer.route("live/preview_comment_praise", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 赞留言：每人一次
                StubState s = req.state;
                JSONObject c = comment(s, req.params.optLong("id"));
                if (ProgramRoutes.row(s, "live_preview_praises", req.uid, "id", c.getLong("id")) == null) {
                    s.table("live_preview_praises").add(new JSONObject().put("uid", req.uid).put("id", c.getLong("id")));
                    c.put("praise_count", c.optInt("praise_count") + 1);
                }
                return null;
            }
        });
        ApiServer.route("live/skin_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 我有的直播间皮肤
                JSONArray list = new JSONArray();
                for (JSONObject k : req.state.findAll("live_skins", "uid", req.uid)) {
                    list.put(new JSONObject().put("id", k.getInt("id")).put("status", k.optInt("status"))
                            .put("type", k.optInt("type")).put("time", k.optInt("time")));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("live/super_action", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 超管在直播列表和房间里的操作（card_id）：1 警告 tuid 房间的主播、2 全房间通告（remark 为内容），
                // 4 封禁、5 关闭 tuid 的房间（remark 为原因，主播和听众都离开），7 删除、8 置顶预告 gift_id
                StubState s = req.state;
                if (!s.user(req.uid).optBoolean("is_super")) {
                    throw new ApiServer.ApiError(-200, "没有权限");
                }
                long tuid = req.params.optLong("tuid");
                int card = req.params.optInt("card_id");
                if (card < 7 && s.find("lives", "uid", tuid) == null) {
                    throw new ApiServer.ApiError(-180901, "直播已结束");
                }
                String remark = req.params.optString("remark");
                switch (card) {
                    case 1:
                        PushServer.pushUserRoomMessage(tuid, tuid, new JSONObject().put("type", 34).put("content", remark));
                        break;
                    case 2:
                        LiveRoutes.notice(s, tuid, remark);
                        break;
                    case 4:
                    case 5:
                        LiveRoutes.close(s, tuid, remark);
                        PushServer.push(tuid, 3701, LiveRoutes.message(s, tuid, 23, tuid).put("content", remark));
                        break;
                    case 7:
                        s.table("live_previews").remove(preview(s, req.params.optLong("gift_id")));
                        break;
                    case 8:
                        s.table("live_top").add(new JSONObject().put("id", preview(s, req.params.optLong("gift_id")).getLong("id"))
                                .put("uid", req.uid).put("tms", System.currentTimeMillis()));
                        break;
                    default:
                        throw new ApiServer.ApiError(-200, "不支持的操作");
                }
                return null;
            }
        });
    }

    /** The id of the anchor's latest preview (the room's "查看预告留言"), or 0. */
    static long previewId(StubState s, long uid) {
        List<JSONObject> mine = HomeRoutes.sorted(s.findAll("live_previews", "uid", uid), "tms", true);
        return mine.isEmpty() ? 0 : mine.get(0).optLong("id");
    }

    /** uid's row when uid is an approved live anchor (live_apply_state 2), else refused. */
    static JSONObject anchor(StubState s, long uid) throws ApiServer.ApiError {
        JSONObject me = s.user(uid);
        if (me == null || me.optInt("live_apply_state") != 2) {
            throw new ApiServer.ApiError(-200, "您还不是直播主播");
        }
        return me;
    }

    static JSONObject preview(StubState s, long id) throws ApiServer.ApiError {
        JSONObject p = s.find("live_previews", "id", id);
        if (p == null) {
            throw new ApiServer.ApiError(-200, "预告不存在");
        }
        return p;
    }

    private static JSONObject comment(StubState s, long id) throws ApiServer.ApiError {
        JSONObject c = s.find("live_preview_comments", "id", id);
        if (c == null) {
            throw new ApiServer.ApiError(-200, "留言不存在");
        }
        return c;
    }
}

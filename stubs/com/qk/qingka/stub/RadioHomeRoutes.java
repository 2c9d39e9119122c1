/*
 * Stand-in for the app's backend, the pages behind the discover page's 电台 and 热线 menu entries (see
 * ApiServer): RadioActivity's recommend page (RadioHomeManager.loadHome: radio banners, good programs,
 * channels with their programs), its channel pages (refreshShelves), hot programs (RankRepository
 * .loadProgramList), anchors (loadAnchorLists / loadMoreHotAnchors), and HotlineActivity's anchors
 * (CallManager.loadCallList).
 * Tables: programs (channel_id, good, des), channels {id, type 0 频道/1 场景/2 心情, name, url, tms}, radios,
 * banners (place "radio"), users (recommend, popularity, auth_state, hotline {cost, intro, score,
 * answer_state, answer_start, answer_end, busy, offline}: its state is CallRoutes.callState), follows, reminds {uid, tuid}.
 */
package com.qk.qingka.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioHomeRoutes {

    /** Hot anchors answered at once; the rest go in the uid list for later pages (hotline: CallRoutes.HOTLINE_PAGE) */
    static final int ANCHOR_PAGE = 10;
    /** Programs per page of the hot program list */
    static final int PROGRAM_PAGE = 20;

    public static void register() {
        ApiServer.route("radio/recommend", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONArray good = new JSONArray();
                for (JSONObject p : HomeRoutes.sorted(s.table("programs"), "tms", true)) {
                    if (p.optBoolean("good")) {
                        good.put(HomeRoutes.programItem(s, p).put("des", p.optString("des")));
                    }
                }
                JSONArray channels = new JSONArray();
                for (JSONObject c : HomeRoutes.sorted(s.table("channels"), "id", false)) {
                    JSONArray programs = new JSONArray();
                    for (JSONObject p : HomeRoutes.sorted(s.findAll("programs", "channel_id", c.getLong("id")), "tms", true)) {
                        programs.put(HomeRoutes.programItem(s, p));
                    }
                    channels.put(new JSONObject().put("id", c.getLong("id")).put("name", c.optString("name"))
                            .put("program_list", programs));
                }
                return new JSONObject().put("radio_banner_list", HomeRoutes.banners(s, "radio"))
                        .put("good_list", good).put("channel_list", channels);
            }
        });
        ApiServer.route("radio/program_type_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 某类频道；客户端带上次的 tms，没有变化时 list 为空
                List<JSONObject> channels = HomeRoutes.sorted(req.state.findAll("channels", "type",
                        req.params.optInt("type")), "id", false);
                long tms = 0;
                for (JSONObject c : channels) {
                    tms = Math.max(tms, c.optLong("tms"));
                }
                JSONArray list = new JSONArray();
                if (tms == 0 || tms != req.params.optLong("tms")) {
                    for (JSONObject c : channels) {
                        list.put(new JSONObject().put("id", c.getLong("id")).put("name", c.optString("name"))
                                .put("url", c.optString("url")));
                    }
                }
                return new JSONObject().put("tms", tms).put("list", list);
            }
        });
        ApiServer.route("rank/program", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 热门节目：按播放数，page 从 1 起
                int page = Math.max(1, req.params.optInt("page"));
                List<JSONObject> programs = HomeRoutes.sorted(req.state.table("programs"), "plays", true);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * PROGRAM_PAGE; i < programs.size() && i < page * PROGRAM_PAGE; i++) {
                    JSONObject p = programs.get(i);
                    list.put(HomeRoutes.programItem(req.state, p).put("program_praise", p.optInt("praise"))
                            .put("program_plays", p.optInt("plays")));
                }
                return new JSONObject().put("program_list", list);
            }
        });
        ApiServer.route("radio/anchor_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONArray recommend = new JSONArray();
                for (JSONObject u : s.findAll("users", "recommend", true)) {
                    if (u.optLong("uid") != req.uid) {
                        recommend.put(new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name"))
                                .put("head", u.optString("head"))
                                .put("follow_state", ProgramRoutes.followState(s, req.uid, u.getLong("uid"))));
                    }
                }
                JSONArray fresh = new JSONArray();
                for (JSONObject radio : HomeRoutes.sorted(s.table("radios"), "tms", true)) {
                    if (fresh.length() < ANCHOR_PAGE) {
                        fresh.put(anchorItem(s, req.uid, radio));
                    }
                }
                JSONArray hot = new JSONArray();
                JSONArray hotUids = new JSONArray();
                for (JSONObject radio : hotRadios(s)) {
                    if (hot.length() < ANCHOR_PAGE) {
                        hot.put(anchorItem(s, req.uid, radio));
                    } else {
                        hotUids.put(radio.getLong("uid"));
                    }
                }
                return new JSONObject().put("recommend_list", recommend).put("new_list", fresh)
                        .put("hot_list", hot).put("hot_uid_list", hotUids);
            }
        });
        ApiServer.route("radio/anchor_list_more", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONArray list = new JSONArray();
                JSONArray uids = req.params.optJSONArray("match");
                for (int i = 0; uids != null && i < uids.length(); i++) {
                    JSONObject radio = req.state.find("radios", "uid", uids.optLong(i));
                    if (radio != null) {
                        list.put(anchorItem(req.state, req.uid, radio));
                    }
                }
                return new JSONObject().put("anchor_list", list);
            }
        });
        ApiServer.route("call/hotline_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 第一页（不带 uids）：前 CallRoutes.HOTLINE_PAGE 个热线主播 + 其余的 uid_list；之后按 uids 取
                StubState s = req.state;
                List<JSONObject> users = new ArrayList<>();
                JSONArray uids = req.params.optJSONArray("uids");
                if (uids == null) {
                    users = HomeRoutes.sorted(s.table("users"), "popularity", true);
                } else {
                    for (int i = 0; i < uids.length(); i++) {
                        JSONObject u = s.user(uids.optLong(i));
                        if (u != null) {
                            users.add(u);
                        }
                    }
                }
                JSONArray list = new JSONArray();
                JSONArray rest = new JSONArray();
                for (JSONObject u : users) {
                    JSONObject hotline = u.optJSONObject("hotline");
                    if (hotline == null) {
                        continue;
                    }
                    if (uids != null || list.length() < CallRoutes.HOTLINE_PAGE) {
                        boolean remind = false;
                        for (JSONObject r : s.findAll("reminds", "uid", req.uid)) {
                            remind |= r.optLong("tuid") == u.getLong("uid");
                        }
                        list.put(new JSONObject().put("uid", u.getLong("uid")).put("head", u.optString("head"))
                                .put("name", u.optString("name")).put("auth_state", u.optInt("auth_state"))
                                .put("call_state", CallRoutes.callState(u))
                                .put("intro", hotline.optString("intro")).put("score", hotline.optDouble("score", 5))
                                .put("cost", hotline.optInt("cost")).put("answer_state", hotline.optInt("answer_state"))
                                .put("answer_start", hotline.optString("answer_start"))
                                .put("answer_end", hotline.optString("answer_end")).put("set_remind", remind));
                    } else {
                        rest.put(u.getLong("uid"));
                    }
                }
                JSONObject out = new JSONObject().put("user_list", list);
                if (uids == null) {
                    out.put("uid_list", rest);
                }
                return out;
            }
        });
    }

    /** Radios by their anchor's popularity. */
    private static List<JSONObject> hotRadios(StubState s) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject radio : s.table("radios")) {
            JSONObject u = s.user(radio.getLong("uid"));
            rows.add(new JSONObject().put("radio", radio).put("popularity", u == null ? 0 : u.optInt("popularity")));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : HomeRoutes.sorted(rows, "popularity", true)) {
            out.add(row.getJSONObject("radio"));
        }
        return out;
    }

    /** An anchor with a radio as RadioHomeManager's anchor lists read it. */
    private static JSONObject anchorItem(StubState s, long uid, JSONObject radio) throws Exception {
        long anchor = radio.getLong("uid");
        JSONObject u = s.user(anchor);
        return new JSONObject().put("uid", anchor).put("name", HomeRoutes.userName(s, anchor))
                .put("head", HomeRoutes.userHead(s, anchor)).put("auth_state", u == null ? 0 : u.optInt("auth_state"))
                .put("follow_state", ProgramRoutes.followState(s, uid, anchor))
                .put("radio_id", radio.getLong("id")).put("radio_name", radio.optString("name"))
                .put("radio_intro", radio.optString("intro"));
    }
}

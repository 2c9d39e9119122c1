/*
 * Stand-in for the app's backend, dynamic part (see ApiServer): the dynamic feed (DynamicRepository,
 * DynamicItem). The feed is what the anchors the user follows have published, newest first: their
 * radios (type 1), programs (2), courses (3) and live previews (4), from the radios, programs, courses
 * and live_previews tables, so a follow or a new program shows in the next read. tms 0 is the first page
 * (with the "dynamic" banner, at its index); a later page takes what is older than tms.
 */
package com.qk.qingka.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicRoutes {

    /** Items per page */
    static final int PAGE = 10;

    public static void register() {
        ApiServer.route("dynamic/list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                long tms = req.params.optLong("tms");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject radio : s.table("radios")) {
                    add(s, req.uid, items, radio, 1, "开通了电台", radio.optString("name"), radio.optString("intro"), "");
                }
                for (JSONObject program : s.table("programs")) {
                    JSONObject radio = s.find("radios", "id", program.optLong("radio_id"));
                    add(s, req.uid, items, program, 2, "发布了新节目", program.optString("name"),
                            radio == null ? "" : radio.optString("name"), "");
                }
                for (JSONObject course : s.table("courses")) {
                    JSONObject item = new JSONObject(course.toString()).put("uid", course.optLong("anchor_uid"));
                    add(s, req.uid, items, item, 3, "更新了课程", course.optString("name"),
                            course.optString("program_name"), course.optString("tag_url"));
                }
                for (JSONObject preview : s.table("live_previews")) {
                    add(s, req.uid, items, preview, 4, "发布了直播预告", preview.optString("title"), "", "");
                }
                JSONArray list = new JSONArray();
                for (JSONObject item : HomeRoutes.sorted(items, "tms", true)) {
                    if (list.length() < PAGE && (tms == 0 || item.getLong("tms") < tms)) {
                        list.put(item);
                    }
                }
                JSONObject out = new JSONObject().put("list", list);
                if (tms == 0) {
                    for (JSONObject b : HomeRoutes.sorted(s.findAll("banners", "place", "dynamic"), "sort", false)) {
                        JSONObject jump = HomeRoutes.jump(s, b);
                        if (jump != null) {
                            out.put("banner", new JSONObject().put("pic", b.optString("pic")).put("jump", jump))
                                    .put("banner_index", b.optInt("index"));
                            break;
                        }
                    }
                }
                return out;
            }
        });
    }

    /** Adds a row of an anchor the user follows as a feed item (the keys DynamicItem reads). */
    private static void add(StubState s, long uid, List<JSONObject> items, JSONObject row, int type, String des,
                            String title, String intro, String tag) throws Exception {
        long anchor = row.optLong("uid");
        if (!HomeRoutes.follows(s, uid, anchor)) {
            return;
        }
        items.add(new JSONObject().put("type", type).put("uid", anchor)
                .put("name", HomeRoutes.userName(s, anchor)).put("head", HomeRoutes.userHead(s, anchor))
                .put("des", des).put("cover", row.optString("cover")).put("tag_url", tag)
                .put("title", title).put("intro", intro)
                .put("id", row.getLong("id")).put("tms", row.optLong("tms")));
    }
}

/*
 * Stand-in for the app's backend, discover part (see ApiServer): the discover page (HomeManager.loadHome:
 * course types, banners, live rooms and previews, check-ins, recommended courses, programs for the radio
 * strip), the course lists its pages and menu entries open (CourseLoader: by course type, by special
 * list, by ids, by anchor) and a course's page (CourseLoader.loadCourse). Also the shared row helpers
 * the other main-screen route files use (users, follows, programs, courses, jump targets).
 * Tables: course_types, courses, course_programs, checkins, programs, radios, lives, live_previews,
 * banners, follows, users.
 */
package com.qk.qingka.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRoutes {

    /** Courses per page of a course list */
    static final int COURSE_PAGE = 10;
    /** Programs offered to the discover page's radio strip (three shown at a time) */
    static final int HOME_PROGRAMS = 9;

    public static void register() {
        ApiServer.route("home/discover", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                StubState s = req.state;
                JSONArray types = new JSONArray();
                for (JSONObject t : s.table("course_types")) {
                    types.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")));
                }
                JSONArray lives = new JSONArray();
                for (JSONObject live : sorted(s.table("lives"), "num", true)) {
                    lives.put(new JSONObject().put("type", 1).put("id", live.getLong("id"))
                            .put("uid", live.getLong("uid")).put("name", userName(s, live.getLong("uid")))
                            .put("title", live.optString("title")).put("cover", live.optString("cover"))
                            .put("tms", live.optLong("tms")));
                }
                for (JSONObject preview : upcomingPreviews(s, 0)) {
                    lives.put(new JSONObject().put("type", 0).put("id", preview.getLong("id"))
                            .put("uid", preview.getLong("uid")).put("name", userName(s, preview.getLong("uid")))
                            .put("title", preview.optString("title")).put("cover", preview.optString("cover"))
                            .put("price", preview.optInt("price"))
                            .put("ispay", contains(preview.optJSONArray("payers"), req.uid))
                            .put("tms", preview.optLong("tms")));
                }
                JSONArray checkIns = new JSONArray();
                for (JSONObject c : s.table("checkins")) {
                    JSONObject course = s.find("courses", "id", c.optLong("course_id"));
                    if (course != null) {
                        checkIns.put(new JSONObject().put("title", c.optString("title"))
                                .put("cover", c.optString("cover")).put("des", c.optString("des"))
                                .put("course_id", course.getLong("id")).put("course_name", course.optString("name")));
                    }
                }
                JSONArray courses = new JSONArray();
                for (JSONObject course : sorted(s.table("courses"), "tms", true)) {
                    if (course.optBoolean("recommend")) {
                        courses.put(courseItem(s, course, req.uid));
                    }
                }
                JSONArray programs = new JSONArray();
                for (JSONObject program : sorted(s.table("programs"), "plays", true)) {
                    if (programs.length() < HOME_PROGRAMS) {
                        programs.put(programItem(s, program));
                    }
                }
                return new JSONObject()
                        .put("course_type_list", types)
                        .put("banner_list", banners(s, "discover"))
                        .put("live_list", lives)
                        .put("daka_list", checkIns)
                        .put("course_list", courses)
                        .put("program_list", programs);
            }
        });
        ApiServer.route("course/type_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // page_size 是课程分类 id（DiscoverFragment 存在 pageSize 里）；tms 为 0 是第一页，
                // 第一页带上该分类的推荐课程，list 为其余课程，按时间倒序，翻页取更早的
                int typeId = req.params.optInt("page_size");
                long tms = req.params.optLong("tms");
                JSONArray recommend = new JSONArray();
                List<JSONObject> rest = new ArrayList<>();
                for (JSONObject course : sorted(req.state.findAll("courses", "type_id", typeId), "tms", true)) {
                    if (course.optBoolean("recommend")) {
                        if (tms == 0) {
                            recommend.put(courseItem(req.state, course, req.uid));
                        }
                    } else if (tms == 0 || course.optLong("tms") < tms) {
                        rest.add(course);
                    }
                }
                JSONObject out = new JSONObject().put("list", coursePage(req.state, rest, req.uid));
                if (tms == 0) {
                    out.put("recommend_list", recommend);
                }
                return out;
            }
        });
        ApiServer.route("course/special_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 1 精品课程（按时间倒序，按 tms 翻页），2 限时折扣（第一页之外的 id 放在 id_list，
                // 客户端按 id 取），3 付费排行（按学习次数，只有一页）
                int type = req.params.optInt("type");
                long tms = req.params.optLong("tms");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject course : sorted(req.state.table("courses"), type == 3 ? "count" : "tms", true)) {
                    if (contains(course.optJSONArray("special"), type)
                            && (type != 1 || tms == 0 || course.optLong("tms") < tms)
                            && (type != 3 || tms == 0)) {
                        list.add(course);
                    }
                }
                JSONObject out = new JSONObject().put("list", coursePage(req.state, list, req.uid));
                if (type == 2 && list.size() > COURSE_PAGE) {
                    JSONArray ids = new JSONArray();
                    for (JSONObject course : list.subList(COURSE_PAGE, list.size())) {
                        ids.put(course.getLong("id"));
                    }
                    out.put("id_list", ids);
                }
                return out;
            }
        });
        ApiServer.route("course/anchor_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject course : sorted(req.state.findAll("courses", "anchor_uid", req.params.optLong("anchor_uid")),
                        "tms", true)) {
                    list.put(courseItem(req.state, course, req.uid));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("course/info", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // CourseLoader.loadCourse：主播信息 + 课程信息 + 课程节目（course_programs 表，按 index）
                StubState s = req.state;
                JSONObject course = s.find("courses", "id", req.params.optLong("cid"));
                if (course == null) {
                    throw new ApiServer.ApiError(-1005, "课程不存在");
                }
                long anchor = course.optLong("anchor_uid");
                JSONObject radio = s.find("radios", "uid", anchor);
                JSONArray programs = new JSONArray();
                long updated = 0;
                for (JSONObject p : sorted(s.findAll("course_programs", "course_id", course.getLong("id")), "index", false)) {
                    programs.put(new JSONObject().put("id", p.getLong("id")).put("type", p.optInt("type"))
                            .put("audio_url", p.optString("audio_url")).put("name", p.optString("name"))
                            .put("cover_url", p.optString("cover_url")).put("dur", p.optInt("dur"))
                            .put("index", p.optInt("index")).put("tms", p.optLong("tms")));
                    updated = Math.max(updated, p.optLong("tms"));
                }
                return new JSONObject().put("uid", anchor).put("name", userName(s, anchor)).put("head", userHead(s, anchor))
                        .put("follow_state", follows(s, req.uid, anchor) ? 1 : 0)
                        .put("intro", radio == null ? "" : radio.optString("intro"))
                        .put("course_cover", course.optString("cover")).put("course_name", course.optString("name"))
                        .put("update_name", course.optString("program_name"))
                        .put("update_tms", updated > 0 ? updated : course.optLong("tms"))
                        .put("is_finish", course.optBoolean("is_finish")).put("old_price", course.optInt("old_price"))
                        .put("price", course.optInt("price"))
                        .put("ispay", contains(course.optJSONArray("buyers"), req.uid))
                        .put("course_intro", course.optString("intro")).put("pay_intro", course.optString("pay_intro"))
                        .put("share_price", course.optInt("share_price"))
                        .put("program_list", programs);
            }
        });
        ApiServer.route("course/list_by_ids", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONArray list = new JSONArray();
                JSONArray ids = req.params.optJSONArray("ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject course = req.state.find("courses", "id", ids.optLong(i));
                    if (course != null) {
                        list.put(courseItem(req.state, course, req.uid));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
    }

    private static JSONArray coursePage(StubState s, List<JSONObject> courses, long uid) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < courses.size() && i < COURSE_PAGE; i++) {
            list.put(courseItem(s, courses.get(i), uid));
        }
        return list;
    }

    // ---- shared row helpers

    static String userName(StubState s, long uid) {
        JSONObject u = s.user(uid);
        return u == null ? "" : u.optString("name");
    }

    static String userHead(StubState s, long uid) {
        JSONObject u = s.user(uid);
        return u == null ? "" : u.optString("head");
    }

    /** Whether uid follows tuid (a row of the "follows" table). */
    static boolean follows(StubState s, long uid, long tuid) {
        for (JSONObject f : s.findAll("follows", "uid", uid)) {
            if (f.optLong("tuid") == tuid) {
                return true;
            }
        }
        return false;
    }

    /** A program as the discover page and jump targets read it (HomeManager.parseHome, JumpTarget). */
    static JSONObject programItem(StubState s, JSONObject program) throws Exception {
        long uid = program.getLong("uid");
        return new JSONObject().put("uid", uid).put("name", userName(s, uid)).put("head", userHead(s, uid))
                .put("program_id", program.getLong("id")).put("program_type", program.optInt("type"))
                .put("audio_url", program.optString("audio_url")).put("program_name", program.optString("name"))
                .put("program_url", program.optString("cover")).put("program_dur", program.optInt("dur"));
    }

    /** A course as CourseInfo(JSONObject) reads it: {"course": {...}, "ispay": bought by uid}. */
    static JSONObject courseItem(StubState s, JSONObject course, long uid) throws Exception {
        long anchor = course.optLong("anchor_uid");
        JSONObject type = s.find("course_types", "id", course.optInt("type_id"));
        JSONObject c = new JSONObject().put("id", course.getLong("id")).put("name", course.optString("name"))
                .put("cover", course.optString("cover")).put("tag_url", course.optString("tag_url"))
                .put("count", course.optInt("count")).put("program_num", course.optInt("program_num"))
                .put("program_name", course.optString("program_name")).put("tms", course.optLong("tms"))
                .put("is_finish", course.optBoolean("is_finish")).put("old_price", course.optInt("old_price"))
                .put("price", course.optInt("price")).put("type_id", course.optInt("type_id"))
                .put("type_name", type == null ? "" : type.optString("name"))
                .put("anchor_uid", anchor).put("anchor_name", userName(s, anchor)).put("anchor_head", userHead(s, anchor));
        return new JSONObject().put("course", c).put("ispay", contains(course.optJSONArray("buyers"), uid));
    }

    /** Previews still to come, later than cursor, soonest first. */
    static List<JSONObject> upcomingPreviews(StubState s, long cursor) {
        long after = Math.max(cursor, System.currentTimeMillis());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : sorted(s.table("live_previews"), "tms", false)) {
            if (p.optLong("tms") > after) {
                out.add(p);
            }
        }
        return out;
    }

    /** The banners of one place, in their sort order, as JumpTarget reads them; broken targets are left out. */
    static JSONArray banners(StubState s, String place) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : sorted(s.findAll("banners", "place", place), "sort", false)) {
            JSONObject jump = jump(s, b);
            if (jump != null) {
                out.put(new JSONObject().put("pic", b.optString("pic")).put("jump", jump));
            }
        }
        return out;
    }

    /**
     * The jump target of a row {type, target} as JumpTarget reads it (1 program, 2 radio, 3 web, 4 channel,
     * 5 user, 6 live, 7 course), filled from the target's row; null when the target is not in the state.
     */
    static JSONObject jump(StubState s, JSONObject row) throws Exception {
        int type = row.optInt("type");
        String target = row.optString("target");
        JSONObject jump = new JSONObject().put("type", type);
        switch (type) {
            case 1: {
                JSONObject program = s.find("programs", "id", target);
                return program == null ? null : jump.put("program", programItem(s, program));
            }
            case 2: {
                JSONObject radio = s.find("radios", "id", target);
                return radio == null ? null : jump.put("radio", new JSONObject().put("uid", radio.getLong("uid"))
                        .put("name", userName(s, radio.getLong("uid"))).put("radio_id", radio.getLong("id"))
                        .put("radio_name", radio.optString("name")));
            }
            case 3: {
                String url = target.contains("://") ? target : ApiServer.getBaseUrl() + "doc/" + target;
                return jump.put("web", new JSONObject().put("url", url).put("title", row.optString("title"))
                        .put("is_browser", false).put("share_title", row.optString("title"))
                        .put("share_des", "").put("share_pic", row.optString("pic")).put("share_url", url));
            }
            case 4: {
                JSONObject channel = s.find("channels", "id", target);
                return channel == null ? null : jump.put("channel", new JSONObject()
                        .put("id", channel.getLong("id")).put("name", channel.optString("name")));
            }
            case 5:
            case 6: {
                JSONObject user = s.find("users", "uid", target);
                return user == null ? null : jump.put(type == 5 ? "user" : "live", new JSONObject()
                        .put("uid", user.getLong("uid")).put("name", user.optString("name")));
            }
            case 7: {
                JSONObject course = s.find("courses", "id", target);
                return course == null ? null : jump.put("course", new JSONObject().put("id", course.getLong("id")));
            }
            default:
                return null;
        }
    }

    /** A copy of the rows ordered by a numeric key. */
    static List<JSONObject> sorted(List<JSONObject> rows, final String key, final boolean descending) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(a.optDouble(key, 0), b.optDouble(key, 0));
                return descending ? -c : c;
            }
        });
        return out;
    }

    /** Whether a JSON array of numbers holds the value. */
    static boolean contains(JSONArray array, long value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optLong(i) == value) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Stand-in for the app's backend, web part (see ApiServer): the web pages WebActivity opens
 * (ServerApi.buildDocUrl / buildLiveUrl paths, served as small HTML pages with a qk link and a call of the
 * page's "qk" JS bridge; the session comes in the page URL's "sid"), the update's download pages
 * (UpdateManager: the text of the page is the APK's URL), search (RecommendManager: search/key_list,
 * search/keys, search/records), sharing (ShareManager.requestShare: share/submit; ServerApi.shortenSinaUrl:
 * share/short_url, whose links redirect to the long URL) and the download permission of a program
 * (ProgramApi: program/check_down, program/down_state).
 * Tables: web_pages, searches, users, programs, radios, shares, short_urls, share_course_boxes,
 * course_programs, courses, dhfans, down_rules, downloads (see "_comment_web" in the data file).
 */
package com.qk.qingka.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebRoutes {

    /** Results per page of search/records */
    static final int SEARCH_PAGE = 6;
    /** Suggestions of search/keys */
    static final int SUGGESTIONS = 10;

    public static void register() {
        ApiServer.route("search/key_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 用户页的热门：推荐的主播（人气高的在前）；节目页的热词：搜得最多的节目关键词
                StubState s = req.state;
                JSONArray users = new JSONArray();
                for (JSONObject u : HomeRoutes.sorted(s.table("users"), "popularity", true)) {
                    if (u.optBoolean("recommend")) {
                        users.put(new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name")));
                    }
                }
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JSONObject search : s.findAll("searches", "type", 1)) {
                    String key = search.optString("keyword");
                    counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
                }
                List<Map.Entry<String, Integer>> keys = new ArrayList<>(counts.entrySet());
                keys.sort((a, b) -> b.getValue() - a.getValue());
                JSONArray keyList = new JSONArray();
                for (Map.Entry<String, Integer> key : keys) {
                    keyList.put(key.getKey());
                }
                return new JSONObject().put("user_list", users).put("key_list", keyList);
            }
        });
        ApiServer.route("search/keys", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 输入中的联想：filter 0 用户昵称，1 节目名与搜过的节目关键词
                StubState s = req.state;
                String keyword = req.params.optString("keyword");
                List<String> names = new ArrayList<>();
                if (req.params.optInt("filter") == 0) {
                    for (JSONObject u : s.table("users")) {
                        names.add(u.optString("name"));
                    }
                } else {
                    for (JSONObject p : s.table("programs")) {
                        names.add(p.optString("name"));
                    }
                    for (JSONObject search : s.findAll("searches", "type", 1)) {
                        names.add(search.optString("keyword"));
                    }
                }
                List<String> keys = new ArrayList<>();
                for (String name : names) {
                    if (keyword.length() > 0 && name.contains(keyword) && keys.size() < SUGGESTIONS
                            && !keys.contains(name)) {
                        keys.add(name);
                    }
                }
                return new JSONObject().put("key_list", new JSONArray(keys));
            }
        });
        ApiServer.route("search/records", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // type 0: 昵称或情咖号含关键词的用户；1: 节目名、主播名或电台名含关键词的节目（新的在前）。
                // 每页 SEARCH_PAGE 条，page 从 0 起；第一页的搜索记入 searches（节目页的热词由它算出）
                StubState s = req.state;
                String keyword = req.params.optString("keyword");
                int type = req.params.optInt("type");
                int page = req.params.optInt("page");
                if (keyword.length() == 0) {
                    throw new ApiServer.ApiError(-8, "关键词为空");
                }
                if (page == 0) {
                    s.table("searches").add(new JSONObject().put("uid", req.uid).put("keyword", keyword)
                            .put("type", type).put("tms", System.currentTimeMillis()));
                }
                List<JSONObject> found = new ArrayList<>();
                if (type == 0) {
                    for (JSONObject u : s.table("users")) {
                        if (u.optString("name").contains(keyword) || u.optString("uid").contains(keyword)) {
                            found.add(u);
                        }
                    }
                } else {
                    for (JSONObject p : HomeRoutes.sorted(s.table("programs"), "tms", true)) {
                        JSONObject radio = s.find("radios", "id", p.optLong("radio_id"));
                        if (p.optString("name").contains(keyword)
                                || HomeRoutes.userName(s, p.optLong("uid")).contains(keyword)
                                || (radio != null && radio.optString("name").contains(keyword))) {
                            found.add(p);
                        }
                    }
                }
                JSONArray list = new JSONArray();
                for (int i = page * SEARCH_PAGE; i < found.size() && i < (page + 1) * SEARCH_PAGE; i++) {
                    JSONObject row = found.get(i);
                    if (type == 0) {
                        list.put(new JSONObject().put("uid", row.getLong("uid")).put("name", row.optString("name"))
                                .put("head", row.optString("head")).put("note", row.optString("note"))
                                .put("auth_state", row.optInt("auth_state")));
                    } else {
                        list.put(new JSONObject().put("program_id", row.getLong("id"))
                                .put("program_type", row.optInt("type")).put("anchor_uid", row.getLong("uid"))
                                .put("anchor_name", HomeRoutes.userName(s, row.getLong("uid")))
                                .put("audio_url", row.optString("audio_url")).put("program_name", row.optString("name"))
                                .put("program_url", row.optString("cover")).put("program_praise", row.optInt("praise"))
                                .put("program_plays", row.optInt("plays")).put("program_tms", row.optLong("tms"))
                                .put("program_dur", row.optInt("dur")));
                    }
                }
                return new JSONObject().put(type == 0 ? "user_list" : "program_list", list);
            }
        });
        ApiServer.route("share/submit", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 记下一次分享（type 1 直播 2 预告 3 课程 5 网页…, id 目标, op 平台, text 网页的 tag）。
                // 课程的分享带出该用户还没开的课程红包（share_course_boxes）
                StubState s = req.state;
                int type = req.params.optInt("type");
                long id = req.params.optLong("id");
                long shareId = s.nextId("shares", "id");
                s.table("shares").add(new JSONObject().put("id", shareId).put("uid", req.uid).put("type", type)
                        .put("target", id).put("op", req.params.optInt("op")).put("text", req.params.optString("text"))
                        .put("tms", System.currentTimeMillis()));
                if (type == 3) {
                    for (JSONObject box : s.findAll("share_course_boxes", "uid", req.uid)) {
                        if (box.optLong("course_id") == id && !box.optBoolean("opened")) {
                            return new JSONObject().put("share_id", box.getLong("id")).put("is_reward", true);
                        }
                    }
                }
                return new JSONObject().put("share_id", shareId).put("is_reward", false);
            }
        });
        ApiServer.route("share/short_url", false, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 微博分享用的短链接：<base>s/<id>，打开时转到原地址；同一地址给同一短链接
                StubState s = req.state;
                String url = req.params.optString("url");
                if (url.length() == 0) {
                    throw new ApiServer.ApiError(-8, "地址为空");
                }
                JSONObject row = s.find("short_urls", "url", url);
                if (row == null) {
                    row = new JSONObject().put("id", s.nextId("short_urls", "id")).put("url", url);
                    s.table("short_urls").add(row);
                }
                return new JSONObject().put("url", ApiServer.getBaseUrl() + "s/" + row.getLong("id"));
            }
        });
        ApiServer.route("program/check_down", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 能否下载（AppNavigator.downloadCourse 读 rc）：主播本人可以；铁粉节目（programs.type 1）
                // 要是主播的铁粉 -173701；down_rules 里 need "member" 的要会员 -173702；课程的课要已购 -1003
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                JSONObject p = s.find("programs", "id", pid);
                JSONObject lesson = p == null ? s.find("course_programs", "id", pid) : null;
                if (p == null && lesson == null) {
                    throw new ApiServer.ApiError(-1005, "节目不存在");
                }
                if (p != null) {
                    long anchor = p.getLong("uid");
                    if (anchor == req.uid) {
                        return null;
                    }
                    if (p.optInt("type") == 1 && !ProgramRoutes.isDhFan(s, req.uid, anchor)) {
                        throw new ApiServer.ApiError(-173701, "成为铁粉才可以下载");
                    }
                    JSONObject rule = s.find("down_rules", "pid", pid);
                    JSONObject member = s.user(req.uid).optJSONObject("member");
                    if (rule != null && "member".equals(rule.optString("need"))
                            && (member == null || member.optInt("mem_type") <= 0)) {
                        throw new ApiServer.ApiError(-173702, "成为会员才可以下载");
                    }
                    return null;
                }
                JSONObject course = s.find("courses", "id", lesson.optLong("course_id"));
                if (course != null && course.optLong("anchor_uid") != req.uid
                        && !HomeRoutes.contains(course.optJSONArray("buyers"), req.uid)) {
                    throw new ApiServer.ApiError(-1003, "购买课程后才可以下载");
                }
                return null;
            }
        });
        ApiServer.route("program/down_state", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // 下载的进度（ProgramApi.reportDownState）：use_fans_time 1 加入下载，2 下载完成
                StubState s = req.state;
                long pid = req.params.optLong("pid");
                JSONObject row = null;
                for (JSONObject d : s.findAll("downloads", "uid", req.uid)) {
                    if (d.optLong("pid") == pid) {
                        row = d;
                    }
                }
                if (row == null) {
                    row = new JSONObject().put("uid", req.uid).put("pid", pid);
                    s.table("downloads").add(row);
                }
                row.put("state", req.params.optInt("use_fans_time")).put("tms", System.currentTimeMillis());
                return null;
            }
        });
    }

    /** Whether version name a ("1.2.10") is newer than b, compared number by number; "" is never newer. */
    static boolean isNewer(String a, String b) {
        if (a.length() == 0) {
            return false;
        }
        String[] x = a.split("\\.");
        String[] y = b.length() == 0 ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? number(x[i]) : 0;
            int n = i < y.length ? number(y[i]) : 0;
            if (m != n) {
                return m > n;
            }
        }
        return false;
    }

    /** The leading digits of a version part ("10-beta" is 10), 0 for none. */
    private static int number(String part) {
        String digits = part.trim().replaceAll("\\D.*", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    /** Whether a GET of this path (from "/") is a web page, a download page or a short link. */
    static boolean serves(String path) {
        return path.startsWith("/doc/") || path.startsWith("/app/") || path.startsWith("/wap/")
                || path.startsWith("/plug/") || path.startsWith("/wdata/") || path.startsWith("/s/");
    }

    /**
     * What GET <base><path> answers for a web page, a download page or a short link: {type, body} or
     * {location} (a redirect); null when there is none. rawQuery is the page URL's query as sent.
     */
    static JSONObject page(StubState s, String path, String rawQuery) throws Exception {
        if (path.startsWith("s/")) {
            JSONObject shortUrl = s.find("short_urls", "id", path.substring(2));
            return shortUrl == null ? null : new JSONObject().put("location", shortUrl.getString("url"));
        }
        JSONObject row = s.find("web_pages", "path", path);
        if (row == null) {
            return null;
        }
        String base = ApiServer.getBaseUrl();
        if (row.has("apk")) {
            // UpdateManager.showDownloadDialog 读这页的文字作安装包地址
            return new JSONObject().put("type", "text/plain; charset=utf-8").put("body", base + "file/" + row.getString("apk"));
        }
        // 打开页面的人：页面地址里的 sid 是会话的 Base64
        long uid = 0;
        if (rawQuery != null) {
            for (String param : rawQuery.split("&")) {
                if (param.startsWith("sid=")) {
                    try {
                        uid = s.sessionUid(new String(Base64.getMimeDecoder().decode(param.substring(4)),
                                StandardCharsets.UTF_8));
                    } catch (IllegalArgumentException e) {
                        uid = 0;
                    }
                }
            }
        }
        JSONObject viewer = uid == 0 ? null : s.user(uid);
        String title = row.optString("title");
        String link = "qk://open?" + row.optString("link", "type=3&uid=" + uid);
        String call = row.optString("call", "pushToNextPageWithUrl");
        String arg;
        if ("shareToThirdPlatform".equals(call)) {
            arg = new JSONObject().put("rc", 1).put("type_list", row.optJSONArray("types"))
                    .put("url", base + path).put("title", title).put("des", row.optString("text"))
                    .put("img_url", "").put("tag", path).toString();
        } else {
            arg = base + row.optString("next", "doc/wap/agreement/user.htm");
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                + "<h1>" + title + "</h1>\n<p>" + row.optString("text") + "</p>\n"
                + "<p id=\"viewer\">" + (viewer == null ? "未登录" : viewer.optString("name") + " (情咖号 " + uid + ")") + "</p>\n"
                + "<a id=\"link\" href=\"" + link + "\">" + row.optString("link_text", "查看") + "</a>\n"
                + "<script>function bridge(){qk." + call + "(" + JSONObject.quote(arg) + ");}</script>\n"
                + "<a id=\"bridge\" href=\"javascript:bridge()\">" + row.optString("call_text", "下一页") + "</a>\n"
                + "</body></html>\n";
        return new JSONObject().put("type", "text/html; charset=utf-8").put("body", html);
    }
}

/*
 * Stand-in for the app's backend, record part (see ApiServer): the Records tab's lists and the system
 * accounts. The praises of the user's programs and comments (record/praise_list, RecordRepository.refreshFeeds
 * / loadMoreFeeds) come from the program_praises and comment_praises tables; the comments on them
 * (record/user_comment_list, refreshComments / loadMoreComments) and one comment's exchange
 * (record/user_comment, getComments) from program_comments, which a reply (program/comment,
 * ProgramApi.sendComment: RecordCommentActivity) writes (the program area's tables); the contact
 * assistant (record/assistant_list, refreshContacts / loadMoreContacts) lists who follows the user, from the
 * follows table. Lists are newest first, PAGE a page; tms 0 is the first page, a later one takes what is
 * older than tms. The system accounts' names and heads (user/profile_list, ProfileManager.syncRecentUsers)
 * come from the sys_accounts table: those newer than the tms the app holds.
 */
package com.qk.qingka.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordRoutes {

    /** Items per page */
    static final int PAGE = 10;

    public static void register() {
        ApiServer.route("record/praise_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // type 0: a praise of one of my programs; type 1: of one of my comments
                StubState s = req.state;
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject praise : s.table("program_praises")) {
                    JSONObject program = s.find("programs", "id", praise.optLong("pid"));
                    if (program != null && program.optLong("uid") == req.uid) {
                        items.add(program(praiser(s, praise).put("type", 0).put("des", "赞了你的节目"), program));
                    }
                }
                for (JSONObject praise : s.table("comment_praises")) {
                    JSONObject comment = s.find("program_comments", "id", praise.optLong("cid"));
                    if (comment != null && comment.optLong("uid") == req.uid) {
                        items.add(praiser(s, praise).put("type", 1).put("des", "赞了你的评论")
                                .put("comment_txt", comment.optString("content")));
                    }
                }
                return new JSONObject().put("list", page(items, req.params.optLong("tms")));
            }
        });
        ApiServer.route("record/user_comment_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // Others' comments on my programs, and their replies to my comments
                StubState s = req.state;
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject c : s.table("program_comments")) {
                    JSONObject ref = s.find("program_comments", "id", c.optLong("ref_id"));
                    JSONObject program = s.find("programs", "id", c.optLong("pid"));
                    boolean mine = ref == null ? program != null && program.optLong("uid") == req.uid
                            : ref.optLong("uid") == req.uid;
                    if (mine && c.optLong("uid") != req.uid) {
                        JSONObject item = comment(s, c, req.uid);
                        if (program != null) {
                            item.put("program", program(new JSONObject(), program));
                        }
                        items.add(item.put("praised", praised(s, req.uid, c.optLong("id")))
                                .put("fans_name", ""));
                    }
                }
                return new JSONObject().put("list", page(items, req.params.optLong("tms")));
            }
        });
        ApiServer.route("record/user_comment", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // tuid is a comment (RecordCommentUserActivity's "id"): the comments it answers, up
                // to the first, and the replies under it, oldest first
                StubState s = req.state;
                List<JSONObject> thread = new ArrayList<>();
                JSONObject c = s.find("program_comments", "id", req.params.optLong("tuid"));
                if (c != null) {
                    thread.add(c);
                }
                for (int i = 0; i < thread.size(); i++) {
                    thread.addAll(s.findAll("program_comments", "ref_id", thread.get(i).optLong("id")));
                }
                JSONObject up = c == null ? null : s.find("program_comments", "id", c.optLong("ref_id"));
                while (up != null) {
                    thread.add(up);
                    up = s.find("program_comments", "id", up.optLong("ref_id"));
                }
                JSONArray list = new JSONArray();
                for (JSONObject row : HomeRoutes.sorted(thread, "tms", false)) {
                    list.put(comment(s, row, req.uid));
                }
                return new JSONObject().put("list", list);
            }
        });
        ApiServer.route("program/comment", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // ProgramApi.sendComment: the text comes as "name", the comment it replies to as
                // "session_id" (0 for none)
                StubState s = req.state;
                long id = s.nextId("program_comments", "id");
                s.table("program_comments").add(new JSONObject().put("id", id).put("pid", req.params.optLong("pid"))
                        .put("uid", req.uid).put("content", req.params.optString("name"))
                        .put("tms", System.currentTimeMillis()).put("ref_id", req.params.optLong("session_id"))
                        .put("time", 0).put("praise_count", 0));
                return new JSONObject().put("cid", id).put("auth_state", authState(s, req.uid));
            }
        });
        ApiServer.route("record/assistant_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // Who follows me (FollowerInfo.parseJson); both = I follow them back
                StubState s = req.state;
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject f : s.findAll("follows", "tuid", req.uid)) {
                    JSONObject u = s.user(f.optLong("uid"));
                    if (u != null) {
                        items.add(new JSONObject().put("tms", f.optLong("tms"))
                                .put("both", HomeRoutes.follows(s, req.uid, f.optLong("uid")))
                                .put("profile", new JSONObject().put("uid", u.optLong("uid"))
                                        .put("name", u.optString("name")).put("gender", u.optInt("gender"))
                                        .put("birthday", u.optString("birthday")).put("head", u.optString("head"))
                                        .put("city", u.optString("city"))));
                    }
                }
                return new JSONObject().put("list", page(items, req.params.optLong("tms")));
            }
        });
        ApiServer.route("user/profile_list", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // type 1: the system accounts the app holds, each with the tms of its copy
                JSONArray asked = req.params.optJSONArray("list");
                JSONArray list = new JSONArray();
                for (int i = 0; asked != null && i < asked.length(); i++) {
                    JSONObject one = asked.getJSONObject(i);
                    JSONObject account = req.state.find("sys_accounts", "uid", one.optLong("uid"));
                    if (account != null && account.optLong("tms") > one.optLong("tms")) {
                        list.put(new JSONObject(account.toString()));
                    }
                }
                return new JSONObject().put("list", list);
            }
        });
    }

    /** The items older than tms (all for 0), newest first, one page. */
    static JSONArray page(List<JSONObject> items, long tms) {
        JSONArray list = new JSONArray();
        for (JSONObject item : HomeRoutes.sorted(items, "tms", true)) {
            if (list.length() < PAGE && (tms == 0 || item.optLong("tms") < tms)) {
                list.put(item);
            }
        }
        return list;
    }

    /** A program's keys as the record lists read them. */
    private static JSONObject program(JSONObject item, JSONObject program) throws Exception {
        return item.put("program_id", program.optLong("id")).put("program_type", program.optInt("type"))
                .put("audio_url", program.optString("audio_url")).put("program_name", program.optString("name"))
                .put("program_url", program.optString("audio_url")).put("program_dur", program.optInt("dur"));
    }

    /** A comment as ReplyItem reads it; reference = the comment of mine it answers. */
    private static JSONObject comment(StubState s, JSONObject c, long me) throws Exception {
        long uid = c.optLong("uid");
        JSONObject ref = s.find("program_comments", "id", c.optLong("ref_id"));
        JSONObject user = s.user(uid);
        JSONObject member = user == null ? null : user.optJSONObject("member");
        return new JSONObject().put("id", c.optLong("id")).put("content", c.optString("content"))
                .put("tms", c.optLong("tms"))
                .put("reference", ref != null && ref.optLong("uid") == me ? ref.optString("content") : "")
                .put("uid", uid).put("name", HomeRoutes.userName(s, uid)).put("head", HomeRoutes.userHead(s, uid))
                .put("auth_state", authState(s, uid))
                .put("member", new JSONObject().put("mem_type", member == null ? 0 : member.optInt("mem_type"))
                        .put("mem_level", member == null ? 0 : member.optInt("mem_level")));
    }

    /** Who praised, and when, as CommentItem reads it. */
    private static JSONObject praiser(StubState s, JSONObject praise) throws Exception {
        long uid = praise.optLong("uid");
        return new JSONObject().put("uid", uid).put("name", HomeRoutes.userName(s, uid))
                .put("head", HomeRoutes.userHead(s, uid)).put("auth_state", authState(s, uid))
                .put("tms", praise.optLong("tms"));
    }

    private static boolean praised(StubState s, long uid, long cid) {
        for (JSONObject praise : s.findAll("comment_praises", "uid", uid)) {
            if (praise.optLong("cid") == cid) {
                return true;
            }
        }
        return false;
    }

    private static int authState(StubState s, long uid) {
        JSONObject u = s.user(uid);
        return u == null ? 0 : u.optInt("auth_state");
    }
}

/*
 * Stand-in for the app's backend, chat part (see ApiServer): what the chat and its settings page
 * (ChatMoreActivity) call. Blocking (user/black, also the blacklist screen's unblock) writes the blacks
 * table, rows {uid: blocker, tuid: blocked, tms}; an unblock keeps the row with delete true and a new tms,
 * so that user/black_list's sync since a tms hands it on. PushServer checks the table before it forwards
 * a chat. A chat picture is uploaded through upload/file (type 4); its URL carries its size
 * (pictureName). The live-start switch (record/live_msg_switch, record/set_live_msg_switch)
 * is the live_msg_switches table, rows {uid, tuid, value}; without a row the switch is on. Reports
 * (report/chat, report/sensitive) land in the chat_reports and sensitive_reports tables.
 * user/simple_profile answers a users row's name, head, gender and birthday.
 */
package com.qk.qingka.stub;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoutes {

    public static void register() {
        ApiServer.route("user/black", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                long tuid = req.params.optLong("tuid");
                JSONObject row = null;
                for (JSONObject b : req.state.findAll("blacks", "uid", req.uid)) {
                    if (b.optLong("tuid") == tuid) {
                        row = b;
                    }
                }
                boolean black = req.params.optBoolean("black");
                if (row == null && black) {
                    req.state.table("blacks").add(new JSONObject().put("uid", req.uid).put("tuid", tuid)
                            .put("tms", System.currentTimeMillis()));
                } else if (row != null && black == row.optBoolean("delete")) {
                    row.put("delete", !black).put("tms", System.currentTimeMillis());
                }
                return null;
            }
        });
        ApiServer.route("user/simple_profile", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject u = req.state.user(req.params.optLong("tuid"));
                if (u == null) {
                    throw new ApiServer.ApiError(-101, "用户不存在");
                }
                return new JSONObject().put("uid", u.getLong("uid")).put("name", u.optString("name"))
                        .put("head", u.optString("head")).put("gender", u.optInt("gender"))
                        .put("birthday", u.optString("birthday"));
            }
        });
        ApiServer.route("record/live_msg_switch", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                JSONObject row = liveMsgSwitch(req.state, req.uid, req.params.optLong("tuid"));
                return new JSONObject().put("switch", row == null || row.optBoolean("value"));
            }
        });
        ApiServer.route("record/set_live_msg_switch", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                long tuid = req.params.optLong("tuid");
                JSONObject row = liveMsgSwitch(req.state, req.uid, tuid);
                if (row == null) {
                    row = new JSONObject().put("uid", req.uid).put("tuid", tuid);
                    req.state.table("live_msg_switches").add(row);
                }
                row.put("value", req.params.optBoolean("value"));
                return null;
            }
        });
        ApiServer.route("report/chat", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                // uids: the reported conversation, {src_uid, des_uid, type, content, tms} each
                JSONArray msgs = req.params.optJSONArray("uids");
                req.state.table("chat_reports").add(new JSONObject().put("uid", req.uid)
                        .put("tuid", req.params.optLong("tuid")).put("type", req.params.optInt("type"))
                        .put("msgs", msgs == null ? new JSONArray() : msgs).put("tms", System.currentTimeMillis()));
                return null;
            }
        });
        ApiServer.route("report/sensitive", true, new ApiServer.Handler() {
            @Override
            public JSONObject handle(ApiServer.Request req) throws Exception {
                req.state.table("sensitive_reports").add(new JSONObject().put("uid", req.uid)
                        .put("type", req.params.optInt("type")).put("target_id", req.params.optLong("target_id"))
                        .put("content", req.params.optString("content")).put("tms", System.currentTimeMillis()));
                return null;
            }
        });
    }

    /** Whether uid blocks tuid now. */
    static boolean blocks(StubState s, long uid, long tuid) {
        for (JSONObject row : s.findAll("blacks", "uid", uid)) {
            if (row.optLong("tuid") == tuid && !row.optBoolean("delete")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name a chat picture is stored under: "<width>_<height>_<name>", so that its URL
     * (<base>file/<id>_<width>_<height>_<name>) gives the size where ChatMessageAdapter reads it.
     */
    static String pictureName(String base64, String name) {
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(
                    new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(base64)));
            if (image != null) {
                return image.getWidth() + "_" + image.getHeight() + "_" + name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    private static JSONObject liveMsgSwitch(StubState s, long uid, long tuid) {
        for (JSONObject row : s.findAll("live_msg_switches", "uid", uid)) {
            if (row.optLong("tuid") == tuid) {
                return row;
            }
        }
        return null;
    }
}

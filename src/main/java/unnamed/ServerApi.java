/*
 * Turns each client call into a JSON request body and hands it to ApiClient, returning the
 * response string unparsed; shortenSinaUrl is the only method that looks inside a response. Each
 * public method fixes an endpoint path and packs its arguments with params. Some also pass the
 * body through withHeader. Each then picks postDoc or postDocWithSession. The class keeps no
 * state: every method is static and builds a fresh JSONObject per call, so the calls need no fixed
 * order. Only reportUserActivity reads LocationStore, and only uploadFile reads from disk.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端接口：每个接口对应 doc/<路径>.json，参数经 ApiClient 签名、加密后提交，返回服务端原始应答
 * {"rc","msg","data"}。登录前可调用的接口走 postDoc，其余带会话走 postDocWithSession。
 */
public class ServerApi {

    /** 网页地址：接口地址下的 doc/ 目录 */
    public static String buildDocUrl(String path) {
        // This is plain concatenation, with no slash inserted and no escaping, so path "help.html"
        // becomes the base exactly as getBaseUrl returns it plus "doc/help.html".
        return ApiClient.getBaseUrl() + "doc/" + path;
    }

    /** 直播相关网页地址：与接口同一地址 */
    public static String buildLiveUrl(String path) {
        // Unlike buildDocUrl, no "doc/" segment is added, so path "x" becomes the base plus "x".
        return ApiClient.getBaseUrl() + path;
    }

    /** 按键、值依次组装请求参数，值为 null 的键不放入 */
    private static JSONObject params(Object... keyValues) {
        // A new object is made per call, so withHeader and callers can add keys to it without
        // touching any other request.
        JSONObject json = new JSONObject();
        try {
            // The loop walks pairs by index, with i as the key slot and i + 1 as its value. The i
            // + 1 < length test drops a trailing key that has no value, so params("a", 1, "b")
            // yields {"a":1}, and an empty argument list yields {}. A repeated key keeps its last
            // value.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Keys are cast to String, so a non-String key throws ClassCastException, which
                // the catch below does not handle. org.json's put removes the key when the value
                // is null, so null strings, arrays and objects are left out of the body. Booleans
                // go out as JSON true/false, and ints and longs go out as JSON numbers.
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, such as one from a NaN or infinite number, ends the loop early.
            // Pairs before it stay, the failing pair and all later ones are missing, and the
            // partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /** 带上客户端版本信息，需要设备信息时一并带上 */
    private static JSONObject withHeader(JSONObject json, boolean device) {
        try {
            // The same object is changed and returned, so calls can wrap params() inline, and the
            // header block is added on every call.
            json.put("header", ApiClient.buildHeader());
            // Only login and reportDeviceActive pass true and get the device block as well.
            if (device) {
                json.put("device", ApiClient.buildDeviceInfo());
            }
        } catch (JSONException e) {
            // A failed put is only printed, and the object comes back with whatever was added
            // before the failure.
            e.printStackTrace();
        }
        return json;
    }

    /** 文件内容按 Base64 编码；读取失败时为空串 */
    private static String encodeFile(File file) {
        // A null file yields the empty string rather than an exception, and uploadFile then sends
        // that as the "file" value.
        if (file == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is buffered in memory before encoding, so peak use is about the file
            // size plus its Base64 text, which is 4/3 of that size.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // With a non-empty buffer, read returns at least 1 byte or -1 at end of stream, so the
            // > 0 test ends the loop only when the data runs out.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // NO_WRAP keeps the output on one line with no inserted newlines; for example, 3,000
            // bytes become exactly 4,000 characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            // A read error also gives the empty string, the same result as a null or empty file,
            // so callers cannot tell these cases apart from the return value.
            return "";
        } finally {
            // The close runs in finally so the stream is released on both the success and error
            // paths; in stays null when the open failed, which skips the close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 新浪短链接：成功时返回服务端给出的短地址，否则返回原地址 */
    public static String shortenSinaUrl(String url) {
        // This call is sent without a session, so it can run before login; a null url leaves the
        // "url" key out of the body.
        String res = ApiClient.postDoc("share/short_url", params("url", url));
        // Only a response that checkResponse accepts is parsed; any other result falls through to
        // returning the input.
        if (ApiClient.checkResponse(res, false)) {
            // optString returns "" for a missing key, so a reply without "url" is treated the same
            // as an empty one.
            String shortUrl = ApiClient.parseDataObject(res).optString("url");
            // An empty short address is never returned; for example, data {"url":""} gives back
            // the input url.
            if (shortUrl.length() > 0) {
                return shortUrl;
            }
        }
        // The input comes back unchanged on failure, so the result is null when url was null.
        return url;
    }

    // ---- 账号 login

    public static String login(int type, String account, String pwd, String unionId, boolean auto) {
        // Login runs before any session exists, so it uses postDoc, and withHeader with true adds
        // both the header and device blocks. "auto" goes out as a JSON boolean, and a null pwd or
        // unionId leaves its key out.
        return ApiClient.postDoc("login/login", withHeader(params("type", type, "account", account, "pwd", pwd, "union_id", unionId, "auto", auto), true));
    }

    public static String register(int type, String account, String pwd, String unionId, String bindPhone, String bindPwd, String name, String head, String cropHead, String birthday, int sex) {
        // This call is also sessionless but gets only the header block, not the device block. Each
        // String argument is left out when null, while type and sex are sent even at 0.
        return ApiClient.postDoc("login/register", withHeader(params("type", type, "account", account, "pwd", pwd, "union_id", unionId, "bind_phone", bindPhone, "bind_pwd", bindPwd, "name", name, "head", head, "crop_head", cropHead, "birthday", birthday, "sex", sex), false));
    }

    public static String getRegisterVcode(String account) {
        // getRegisterVcode, checkVcode, getForgotPwdVcode and submitNewPassword all go through
        // postDoc and carry no header block, so they can run before login.
        return ApiClient.postDoc("login/register_vcode", params("account", account));
    }

    public static String checkVcode(String account, String vcode) {
        return ApiClient.postDoc("login/check_vcode", params("account", account, "vcode", vcode));
    }

    public static String getForgotPwdVcode(String account) {
        return ApiClient.postDoc("login/forgot_vcode", params("account", account));
    }

    public static String submitNewPassword(String account, String vcode, String pwd) {
        // A null vcode or pwd drops that key from the body rather than sending an empty value.
        return ApiClient.postDoc("login/new_password", params("account", account, "vcode", vcode, "pwd", pwd));
    }

    public static String logout(long uid) {
        // Unlike the other login/ paths, logout goes through postDocWithSession, so it needs the
        // current session.
        return ApiClient.postDocWithSession("login/logout", params("uid", uid));
    }

    public static String getNewRegisterList(long uid) {
        return ApiClient.postDocWithSession("user/new_register_list", params("uid", uid));
    }

    // ---- 系统 system

    public static String syncSystemTime() {
        // This is the only call with a bare {} body: it has no header block and no session.
        return ApiClient.postDoc("system/time", params());
    }

    public static String getSwitchConfig() {
        // getSwitchConfig, getOpenAd and checkUpdate add only the header block and use postDoc, so
        // they can run before login.
        return ApiClient.postDoc("system/switch_config", withHeader(params(), false));
    }

    public static String getOpenAd() {
        return ApiClient.postDoc("system/open_ad", withHeader(params(), false));
    }

    public static String reportDeviceActive() {
        // This call is one of the two that pass true to withHeader and get the device block.
        return ApiClient.postDoc("system/device_active", withHeader(params(), true));
    }

    public static String checkUpdate() {
        return ApiClient.postDoc("system/check_update", withHeader(params(), false));
    }

    /** 活跃上报，带上保存的定位（LocationStore：定位结果或选择的城市） */
    public static String reportUserActivity(long uid) {
        LocationStore location = LocationStore.getInstance();
        // The return value of loadLocation alone picks which body is sent; the location fields are
        // read only when it returns true.
        if (location.loadLocation()) {
            // In this branch, a null province or city is left out while uid and the coordinates
            // are still sent.
            return ApiClient.postDocWithSession("user/active", params("uid", uid, "lon", location.longitude, "lat", location.latitude, "province", location.province, "city", location.city));
        }
        // Without a stored location, only uid is sent, to the same "user/active" path.
        return ApiClient.postDocWithSession("user/active", params("uid", uid));
    }

    public static String uploadFile(int type, File file, String name) {
        // The file goes inline in the JSON body as Base64 text, so a 3,000-byte file adds a
        // 4,000-character "file" value. A missing or unreadable file still posts, with "file" set
        // to the empty string.
        return ApiClient.postDocWithSession("upload/file", params("type", type, "file", encodeFile(file), "name", name));
    }

    // ---- 用户 user

    public static String getSimpleProfile(long tuid) {
        return ApiClient.postDocWithSession("user/simple_profile", params("tuid", tuid));
    }

    public static String getUserProfile(long uid, long tuid, long updated) {
        // uid, tuid and updated are primitives, so every key is present, zeros included.
        return ApiClient.postDocWithSession("user/profile", params("uid", uid, "tuid", tuid, "updated", updated));
    }

    /**
     * Profile calls differ in argument order: getLiveProfile starts with tuid and getUserProfile
     * with uid. Both take longs, so swapped arguments compile and go out under the wrong keys.
     */
    public static String getLiveProfile(long tuid, long uid, long roomId) {
        return ApiClient.postDocWithSession("user/live_profile", params("tuid", tuid, "uid", uid, "room_id", roomId));
    }

    public static String getMember(long tuid) {
        return ApiClient.postDocWithSession("user/member", params("tuid", tuid));
    }

    public static String getUserHead(long uid) {
        return ApiClient.postDocWithSession("user/head", params("uid", uid));
    }

    public static String updateProfile(long uid, JSONObject data, boolean noLevel) {
        // data travels as a nested JSON object, not as a string, and a null data drops the key.
        // no_level goes out as a JSON boolean.
        return ApiClient.postDocWithSession("user/update_profile", params("uid", uid, "data", data, "no_level", noLevel));
    }

    public static String syncProfileList(int type, JSONArray list) {
        // list is nested as a JSON array; a null list sends only type.
        return ApiClient.postDocWithSession("user/profile_list", params("type", type, "list", list));
    }

    public static String getHotHobbies() {
        return ApiClient.postDocWithSession("user/hot_hobbies", params());
    }

    public static String getFollowList(long uid, int type, long tms) {
        // tms is sent as a number even when it is 0, here and in the other calls below that take
        // tms, since a long is never dropped.
        return ApiClient.postDocWithSession("user/follow_list", params("uid", uid, "type", type, "tms", tms));
    }

    public static String getFollowState(long uid, long tuid) {
        return ApiClient.postDocWithSession("user/follow_state", params("uid", uid, "tuid", tuid));
    }

    public static String getFollowAnchorList(long uid, long tms) {
        return ApiClient.postDocWithSession("user/follow_anchor_list", params("uid", uid, "tms", tms));
    }

    public static String followOrLike(long uid, long tuid, JSONArray photos, int type) {
        // photos is optional in the body: null drops the key, while an empty JSONArray sends [].
        return ApiClient.postDocWithSession("user/follow", params("uid", uid, "tuid", tuid, "photos", photos, "type", type));
    }

    public static String getEncounterList(long uid) {
        return ApiClient.postDocWithSession("user/encounter_list", params("uid", uid));
    }

    public static String remindUser(int remove, long uid, long tuid) {
        // remove is an int and goes out as a number, while blackUser sends black as a JSON
        // boolean, so each endpoint gets its own wire type.
        return ApiClient.postDocWithSession("user/remind", params("remove", remove, "uid", uid, "tuid", tuid));
    }

    public static String blackUser(long uid, long tuid, boolean black) {
        return ApiClient.postDocWithSession("user/black", params("uid", uid, "tuid", tuid, "black", black));
    }

    public static String syncBlackList(long uid, long tms) {
        return ApiClient.postDocWithSession("user/black_list", params("uid", uid, "tms", tms));
    }

    public static String superUserAction(long uid, long tuid, int type, int level, String reason, int reportId, long roomId) {
        // reason is the only String here and so the only key that can be dropped; report_id and
        // room_id are sent even at 0.
        return ApiClient.postDocWithSession("user/super_action", params("uid", uid, "tuid", tuid, "type", type, "level", level, "reason", reason, "report_id", reportId, "room_id", roomId));
    }

    public static String getMyInfo(long uid) {
        return ApiClient.postDocWithSession("user/my_info", params("uid", uid));
    }

    public static String getDetailInfo(long uid) {
        return ApiClient.postDocWithSession("user/detail", params("uid", uid));
    }

    public static String getAnchorDeskInfo(long uid) {
        return ApiClient.postDocWithSession("user/anchor_desk", params("uid", uid));
    }

    /** 进场特效的开关、规则和我的特效（ShowManager.loadLiveEffects） */
    public static String getLiveEffectInfo(long uid) {
        return ApiClient.postDocWithSession("user/live_effect_info", params("uid", uid));
    }

    public static String getMobileInfo(long uid, long tuid) {
        return ApiClient.postDocWithSession("user/mobile_info", params("uid", uid, "tuid", tuid));
    }

    public static String getMyMobile(long uid) {
        return ApiClient.postDocWithSession("user/my_mobile", params("uid", uid));
    }

    public static String getVcode(String mobile) {
        // Unlike the login/ vcode requests, this one goes through postDocWithSession, so it needs
        // a session.
        return ApiClient.postDocWithSession("user/bind_vcode", params("mobile", mobile));
    }

    public static String bindMobile(long uid, String mobile, String vcode, String pwd) {
        // Any null among mobile, vcode and pwd is left out, while uid is always sent.
        return ApiClient.postDocWithSession("user/bind_mobile", params("uid", uid, "mobile", mobile, "vcode", vcode, "pwd", pwd));
    }

    public static String updatePassword(long uid, int type, String oldPwd, String newPwd) {
        // A null oldPwd removes old_pwd from the body instead of sending an empty string; type is
        // sent as a number.
        return ApiClient.postDocWithSession("user/password", params("uid", uid, "type", type, "old_pwd", oldPwd, "new_pwd", newPwd));
    }

    public static String submitConfig(long uid, int idx, boolean on) {
        // idx goes out as a number and on as a JSON boolean.
        return ApiClient.postDocWithSession("user/config", params("uid", uid, "idx", idx, "on", on));
    }

    public static String getMyCodeInfo(long uid) {
        return ApiClient.postDocWithSession("user/my_code", params("uid", uid));
    }

    public static String setMyCode(long uid, String code) {
        // code is left out when null, and no check on its content is made here; the same holds for
        // submitInviteCode.
        return ApiClient.postDocWithSession("user/set_code", params("uid", uid, "code", code));
    }

    public static String submitInviteCode(long uid, String code) {
        return ApiClient.postDocWithSession("user/invite_code", params("uid", uid, "code", code));
    }

    public static String getVisitorRecords(long uid, long tms) {
        return ApiClient.postDocWithSession("user/visitors", params("uid", uid, "tms", tms));
    }

    public static String getMyCollect(long uid, int type, long tms) {
        return ApiClient.postDocWithSession("user/collect_list", params("uid", uid, "type", type, "tms", tms));
    }

    public static String submitAuthCompletion(long uid) {
        return ApiClient.postDocWithSession("user/auth_complete", params("uid", uid));
    }

    public static String submitLiveEffect(long uid, boolean open, int type) {
        // open is sent as a JSON boolean, while type is sent as a number.
        return ApiClient.postDocWithSession("user/live_effect", params("uid", uid, "open", open, "type", type));
    }

    public static String setCallCost(long uid, int display, int data, String questionId, String title, String content) {
        // display and data are ints and go out as numbers. questionId, title and content are
        // Strings, and each is dropped when null.
        return ApiClient.postDocWithSession("user/call_cost", params("uid", uid, "display", display, "data", data, "question_id", questionId, "title", title, "content", content));
    }

    public static String sendFeedback(long uid, String content) {
        // A null content sends only uid.
        return ApiClient.postDocWithSession("user/feedback", params("uid", uid, "content", content));
    }

    // ---- 举报/分享 report, share

    public static String reportChatRecord(long uid, long tuid, int type, JSONArray uids) {
        // uids is nested as a JSON array of values; a null array leaves the key out while the
        // other three are kept.
        return ApiClient.postDocWithSession("report/chat", params("uid", uid, "tuid", tuid, "type", type, "uids", uids));
    }

    public static String submitSensitive(long uid, int type, long targetId, String content) {
        // target_id is a long; content is dropped when null.
        return ApiClient.postDocWithSession("report/sensitive", params("uid", uid, "type", type, "target_id", targetId, "content", content));
    }

    public static String submitShare(int type, long uid, long id, int op, String text) {
        // type comes first in this signature, before uid; text is dropped when null.
        return ApiClient.postDocWithSession("share/submit", params("type", type, "uid", uid, "id", id, "op", op, "text", text));
    }

    // ---- 首页/动态/消息 home, dynamic, record

    public static String getDiscoverInfo(long uid) {
        return ApiClient.postDocWithSession("home/discover", params("uid", uid));
    }

    public static String getDynamic(long uid, long tms) {
        return ApiClient.postDocWithSession("dynamic/list", params("uid", uid, "tms", tms));
    }

    public static String getContactAssistantList(long uid, long tms) {
        return ApiClient.postDocWithSession("record/assistant_list", params("uid", uid, "tms", tms));
    }

    public static String getPraiseList(long uid, long tms) {
        return ApiClient.postDocWithSession("record/praise_list", params("uid", uid, "tms", tms));
    }

    public static String getUserComment(long uid, long tuid) {
        // This call takes uid and tuid, unlike getUserCommentList, which takes uid and tms; both
        // are longs, so a mix-up still compiles.
        return ApiClient.postDocWithSession("record/user_comment", params("uid", uid, "tuid", tuid));
    }

    public static String getUserCommentList(long uid, long tms) {
        return ApiClient.postDocWithSession("record/user_comment_list", params("uid", uid, "tms", tms));
    }

    public static String getLiveMsgSwitch(long uid, long tuid) {
        return ApiClient.postDocWithSession("record/live_msg_switch", params("uid", uid, "tuid", tuid));
    }

    public static String setLiveMsgSwitch(long uid, long tuid, boolean value) {
        // value goes out as a JSON boolean, with the same pair of ids that getLiveMsgSwitch sends.
        return ApiClient.postDocWithSession("record/set_live_msg_switch", params("uid", uid, "tuid", tuid, "value", value));
    }

    // ---- 搜索 search

    public static String searchRecords(long uid, String keyword, int type, int page) {
        // A null keyword leaves the key out, while page and type are sent even at 0.
        return ApiClient.postDocWithSession("search/records", params("uid", uid, "keyword", keyword, "type", type, "page", page));
    }

    public static String getSearchKeys(String keyword, int filter) {
        // No uid is sent here, only the keyword and an int filter.
        return ApiClient.postDocWithSession("search/keys", params("keyword", keyword, "filter", filter));
    }

    public static String getSearchKeyList(long uid) {
        return ApiClient.postDocWithSession("search/key_list", params("uid", uid));
    }

    // ---- 电台 radio

    public static String getRadio(long uid, long tuid) {
        return ApiClient.postDocWithSession("radio/info", params("uid", uid, "tuid", tuid));
    }

    public static String getRadioProgramList(long id, long tuid) {
        return ApiClient.postDocWithSession("radio/program_list", params("id", id, "tuid", tuid));
    }

    public static String getLiveReplayList(long id, long tuid) {
        return ApiClient.postDocWithSession("radio/replay_list", params("id", id, "tuid", tuid));
    }

    public static String getSpecialList(long id, long tuid) {
        return ApiClient.postDocWithSession("radio/special_list", params("id", id, "tuid", tuid));
    }

    /**
     * getSpecialList takes id then tuid, while this method takes tuid then id. Both are longs, so
     * swapped arguments compile and go out under the wrong keys.
     */
    public static String getSpecialProgramList(long tuid, long id) {
        return ApiClient.postDocWithSession("radio/special_program_list", params("tuid", tuid, "id", id));
    }

    public static String getProgramListWithTime(long uid, int tab, int subTab, long tms) {
        // subTab goes out under the key sub_tab; all four values are ints or longs and are always
        // present.
        return ApiClient.postDocWithSession("radio/program_list_time", params("uid", uid, "tab", tab, "sub_tab", subTab, "tms", tms));
    }

    public static String getProgramTypeList(int type, long tms) {
        return ApiClient.postDocWithSession("radio/program_type_list", params("type", type, "tms", tms));
    }

    public static String getChannel(long lastId, int page) {
        // last_id and page are both sent, and neither is skipped at 0.
        return ApiClient.postDocWithSession("radio/channel", params("last_id", lastId, "page", page));
    }

    public static String getFansList(long uid, long tuid, long tms) {
        return ApiClient.postDocWithSession("radio/fans_list", params("uid", uid, "tuid", tuid, "tms", tms));
    }

    public static String getRecommend(long uid) {
        return ApiClient.postDocWithSession("radio/recommend", params("uid", uid));
    }

    public static String getMyRadio(long uid) {
        return ApiClient.postDocWithSession("radio/my_radio", params("uid", uid));
    }

    public static String getMyRadioRecommendList(long uid, int offset) {
        // offset is an int, sent as a plain JSON number.
        return ApiClient.postDocWithSession("radio/my_recommend_list", params("uid", uid, "offset", offset));
    }

    public static String getMyRadioProgramList(long id, int sort) {
        return ApiClient.postDocWithSession("radio/my_program_list", params("id", id, "sort", sort));
    }

    public static String getAnchorList(long uid) {
        return ApiClient.postDocWithSession("radio/anchor_list", params("uid", uid));
    }

    public static String getAnchorListMore(long uid, JSONArray match) {
        // match is nested as a JSON array; a null array sends only uid.
        return ApiClient.postDocWithSession("radio/anchor_list_more", params("uid", uid, "match", match));
    }

    public static String getPopupRecommend(long tms) {
        // Only tms is sent here, with no uid.
        return ApiClient.postDocWithSession("radio/popup_recommend", params("tms", tms));
    }

    // ---- 节目 program

    public static String getProgram(long uid, long pid, boolean history) {
        // history goes out as a JSON boolean, not as 0/1.
        return ApiClient.postDocWithSession("program/info", params("uid", uid, "pid", pid, "history", history));
    }

    public static String getRewardRank(long pid, long uid, long lastId) {
        // The argument order here is pid, uid, lastId, unlike most program/ calls, which start
        // with uid.
        return ApiClient.postDocWithSession("program/reward_rank", params("pid", pid, "uid", uid, "last_id", lastId));
    }

    public static String setProgramPlayState(long uid, long pid, int type, boolean state) {
        return ApiClient.postDocWithSession("program/play_state", params("uid", uid, "pid", pid, "type", type, "state", state));
    }

    public static String setProgramDownState(long uid, long pid, int useFansTime) {
        // use_fans_time is an int, so it goes out as a number, not a boolean.
        return ApiClient.postDocWithSession("program/down_state", params("uid", uid, "pid", pid, "use_fans_time", useFansTime));
    }

    public static String checkProgramDown(long uid, long pid) {
        return ApiClient.postDocWithSession("program/check_down", params("uid", uid, "pid", pid));
    }

    public static String collectProgram(long uid, int coupon, long pid, boolean collect) {
        // coupon is an int, sent as a number, while collect is a JSON boolean.
        return ApiClient.postDocWithSession("program/collect", params("uid", uid, "coupon", coupon, "pid", pid, "collect", collect));
    }

    public static String shareProgram(int type, long pid, long uid, long tuid, String text) {
        // type comes first in this signature, and text is dropped when null.
        return ApiClient.postDocWithSession("program/share", params("type", type, "pid", pid, "uid", uid, "tuid", tuid, "text", text));
    }

    public static String praiseProgram(long uid, long pid, boolean praise, long tuid) {
        // tuid comes last, after the praise flag, while its key order in the body does not matter.
        return ApiClient.postDocWithSession("program/praise", params("uid", uid, "pid", pid, "praise", praise, "tuid", tuid));
    }

    public static String rewardProgram(long uid, long pid, int count, long sessionId) {
        // count and session_id are sent exactly as given, with no range check in this method.
        return ApiClient.postDocWithSession("program/reward", params("uid", uid, "pid", pid, "count", count, "session_id", sessionId));
    }

    public static String recordProgramShare(long uid, long pid, int count) {
        return ApiClient.postDocWithSession("program/share_record", params("uid", uid, "pid", pid, "count", count));
    }

    public static String getProgramListeningUsers(long pid) {
        return ApiClient.postDocWithSession("program/listening_users", params("pid", pid));
    }

    public static String praiseComment(long uid, long pid, boolean collect) {
        // The flag is named collect in both the signature and the body key, even on the
        // praise_comment path.
        return ApiClient.postDocWithSession("program/praise_comment", params("uid", uid, "pid", pid, "collect", collect));
    }

    public static String commentProgram(long uid, long pid, long sessionId, int sex, String name, int phone) {
        // phone is an int, so it goes out as a JSON number, not a string; name is dropped when
        // null.
        return ApiClient.postDocWithSession("program/comment", params("uid", uid, "pid", pid, "session_id", sessionId, "sex", sex, "name", name, "phone", phone));
    }

    public static String getCommentList(long uid, long pid, long tms) {
        return ApiClient.postDocWithSession("program/comment_list", params("uid", uid, "pid", pid, "tms", tms));
    }

    public static String getProgramUserList(long pid, int type, long tms) {
        // type sits between pid and tms in this signature.
        return ApiClient.postDocWithSession("program/user_list", params("pid", pid, "type", type, "tms", tms));
    }

    public static String getDanmaku(long pid, long tms) {
        return ApiClient.postDocWithSession("program/danmaku", params("pid", pid, "tms", tms));
    }

    // ---- 课程 course

    public static String getSpecialCourseList(int type, long uid, long tms) {
        // type comes before uid in this signature, unlike getAnchorCourseList, which starts with
        // uid.
        return ApiClient.postDocWithSession("course/special_list", params("type", type, "uid", uid, "tms", tms));
    }

    public static String getAnchorCourseList(long uid, long anchorUid) {
        return ApiClient.postDocWithSession("course/anchor_list", params("uid", uid, "anchor_uid", anchorUid));
    }

    public static String getCourseProgramList(long cid, int salon) {
        // salon is an int, sent as a number even at 0.
        return ApiClient.postDocWithSession("course/program_list", params("cid", cid, "salon", salon));
    }

    public static String getCourseListByIds(long uid, JSONArray ids) {
        // ids is nested as a JSON array; a null array sends only uid.
        return ApiClient.postDocWithSession("course/list_by_ids", params("uid", uid, "ids", ids));
    }

    public static String getCourse(long uid, long cid) {
        return ApiClient.postDocWithSession("course/info", params("uid", uid, "cid", cid));
    }

    public static String getTypeCourseList(int pageSize, long uid, long tms) {
        // page_size comes first and is sent as given, with no bound applied here.
        return ApiClient.postDocWithSession("course/type_list", params("page_size", pageSize, "uid", uid, "tms", tms));
    }

    public static String getBuyCourseList(long uid) {
        return ApiClient.postDocWithSession("course/buy_list", params("uid", uid));
    }

    // ---- 排行 rank

    public static String getPopularityRank(long uid, int type) {
        return ApiClient.postDocWithSession("rank/popularity", params("uid", uid, "type", type));
    }

    public static String getProgramRank(int type, int page, long uid) {
        // getProgramRank takes type, page, uid in that order, while getPopularityRank starts with
        // uid.
        return ApiClient.postDocWithSession("rank/program", params("type", type, "page", page, "uid", uid));
    }

    // ---- 礼物 gift

    public static String syncGiftList(long uid, long tuid) {
        return ApiClient.postDocWithSession("gift/list", params("uid", uid, "tuid", tuid));
    }

    public static String giveGift(long uid, long tuid, int giftId, int num, String text) {
        // gift_id and num are ints, and text is dropped when null.
        return ApiClient.postDocWithSession("gift/give", params("uid", uid, "tuid", tuid, "gift_id", giftId, "num", num, "text", text));
    }

    public static String getReceivedGifts(long tuid) {
        return ApiClient.postDocWithSession("gift/received", params("tuid", tuid));
    }

    public static String getMyGiftList(long uid, long tms) {
        return ApiClient.postDocWithSession("gift/my_list", params("uid", uid, "tms", tms));
    }

    // ---- 支付/黑卡/积分 pay

    public static String generateOrderId(long uid, int category, long productId, long parameter, int payType) {
        // All five values are ints or longs, so every key is sent; parameter is a long.
        return ApiClient.postDocWithSession("pay/order", params("uid", uid, "category", category, "product_id", productId, "parameter", parameter, "pay_type", payType));
    }

    public static String requestAuthUrl(long uid, String priceId, String level, String password) {
        // price_id and level are Strings here, so each is dropped when null and otherwise sent as
        // text.
        return ApiClient.postDocWithSession("pay/request_url", params("uid", uid, "price_id", priceId, "level", level, "password", password));
    }

    public static String syncMemberPriceList() {
        // syncMemberPriceList, syncDieHardFanPriceList and getLiveSignCardInfo send an empty {}
        // body but still go with the session.
        return ApiClient.postDocWithSession("pay/member_price_list", params());
    }

    public static String syncChargeList(long uid) {
        return ApiClient.postDocWithSession("pay/charge_list", params("uid", uid));
    }

    public static String getBlackcardInfo(long tuid) {
        return ApiClient.postDocWithSession("pay/blackcard_info", params("tuid", tuid));
    }

    public static String syncDieHardFanPriceList() {
        return ApiClient.postDocWithSession("pay/fans_price_list", params());
    }

    public static String getLiveSignCardInfo() {
        return ApiClient.postDocWithSession("pay/sign_card", params());
    }

    public static String getBlackcard(long tuid) {
        // This call sends only tuid, as getBlackcardInfo does, but to blackcard/info instead of
        // pay/blackcard_info.
        return ApiClient.postDocWithSession("blackcard/info", params("tuid", tuid));
    }

    public static String setPrivilegeSwitch(long uid, int invisible, int chat, int ban, int effect) {
        // The four switches are ints and go out as numbers, not booleans.
        return ApiClient.postDocWithSession("blackcard/switch", params("uid", uid, "invisible", invisible, "chat", chat, "ban", ban, "effect", effect));
    }

    public static String getBlackcardGold(long uid) {
        return ApiClient.postDocWithSession("blackcard/gold", params("uid", uid));
    }

    public static String exchangeProduct(long uid, long productId, JSONObject profile) {
        // profile is nested as a JSON object; a null profile sends only uid and product_id.
        return ApiClient.postDocWithSession("points/exchange", params("uid", uid, "product_id", productId, "profile", profile));
    }

    public static String syncProductList(long uid) {
        return ApiClient.postDocWithSession("points/products", params("uid", uid));
    }

    // ---- 收入/铁杆粉丝 income, fans

    public static String openDieHardFan(long id) {
        // The fans/ calls here key on id; getDieHardFanPayList takes uid instead.
        return ApiClient.postDocWithSession("fans/open", params("id", id));
    }

    public static String getMyDieHardFans(long id) {
        return ApiClient.postDocWithSession("fans/my", params("id", id));
    }

    public static String setFansName(long id, String name) {
        // name is dropped when null, which sends only id.
        return ApiClient.postDocWithSession("fans/name", params("id", id, "name", name));
    }

    public static String getDieHardFanPayList(long uid, long tms) {
        return ApiClient.postDocWithSession("fans/pay_list", params("uid", uid, "tms", tms));
    }

    public static String getMyIncome(long uid) {
        return ApiClient.postDocWithSession("income/info", params("uid", uid));
    }

    public static String applyWithdraw(long uid, int type, String bank, String account, int amount) {
        // amount is an int sent as given; bank and account are dropped when null.
        return ApiClient.postDocWithSession("income/withdraw", params("uid", uid, "type", type, "bank", bank, "account", account, "amount", amount));
    }

    public static String getWithdrawRecords(long uid, long tms) {
        return ApiClient.postDocWithSession("income/withdraw_records", params("uid", uid, "tms", tms));
    }

    public static String bindPaymentAccount(long uid, String url, String gold) {
        // gold is a String here, so it goes out as a JSON string, not a number.
        return ApiClient.postDocWithSession("income/bind_account", params("uid", uid, "url", url, "gold", gold));
    }

    public static String getShareIncomeInfo(long uid, long id) {
        return ApiClient.postDocWithSession("income/share_info", params("uid", uid, "id", id));
    }

    public static String getShareRedPacketList(long uid, long id) {
        return ApiClient.postDocWithSession("income/share_redpacket_list", params("uid", uid, "id", id));
    }

    public static String getShareRedPacketNum(long uid) {
        return ApiClient.postDocWithSession("income/share_redpacket_num", params("uid", uid));
    }

    public static String exchangeShareIncome(long uid, int type, int state) {
        return ApiClient.postDocWithSession("income/share_exchange", params("uid", uid, "type", type, "state", state));
    }

    public static String openHongbao(long id, long uid, int subType) {
        // The argument order is id, uid, subType.
        return ApiClient.postDocWithSession("reward/hongbao", params("id", id, "uid", uid, "sub_type", subType));
    }

    public static String openShareCourseBox(long uid, long id) {
        // The argument order is uid then id, the reverse of openHongbao.
        return ApiClient.postDocWithSession("reward/share_course_box", params("uid", uid, "id", id));
    }

    // ---- 通话 call

    public static String startCall(long uid, long tuid, int type) {
        return ApiClient.postDocWithSession("call/start", params("uid", uid, "tuid", tuid, "type", type));
    }

    public static String startCallSession(long uid, long tuid) {
        return ApiClient.postDocWithSession("call/session", params("uid", uid, "tuid", tuid));
    }

    public static String getHotlineList(JSONArray uids, long uid) {
        // uids comes first and is nested as a JSON array; a null array sends only uid.
        return ApiClient.postDocWithSession("call/hotline_list", params("uids", uids, "uid", uid));
    }

    public static String submitCallEvaluation(long callId, long uid, long tuid, float score) {
        // score is a float; a NaN or infinite value makes put throw. Since score is the last pair,
        // params then returns only call_id, uid and tuid.
        return ApiClient.postDocWithSession("call/evaluate", params("call_id", callId, "uid", uid, "tuid", tuid, "score", score));
    }

    public static String getCallState(long uid, long tuid, int type) {
        return ApiClient.postDocWithSession("call/state", params("uid", uid, "tuid", tuid, "type", type));
    }

    // ---- 直播 live

    public static String getLiveList(long uid, int type, long startId) {
        return ApiClient.postDocWithSession("live/list", params("uid", uid, "type", type, "start_id", startId));
    }

    public static String createLiveIndex(int previewId, long uid, String description, String notice, String qid, String repeatCharLeft, int type, int mode) {
        // preview_id comes first. description, notice, qid and repeat_char_left are Strings, and
        // each is dropped when null.
        return ApiClient.postDocWithSession("live/create", params("preview_id", previewId, "uid", uid, "description", description, "notice", notice, "qid", qid, "repeat_char_left", repeatCharLeft, "type", type, "mode", mode));
    }

    public static String submitLivePreview(long uid, String coverUrl, String title, long patronUid) {
        // patron_uid is a long and is sent even at 0; cover_url and title are dropped when null.
        return ApiClient.postDocWithSession("live/preview_submit", params("uid", uid, "cover_url", coverUrl, "title", title, "patron_uid", patronUid));
    }

    public static String sendRedPacket(long liveUid, long uid, int type, int mode, String shareMessage) {
        // live_uid comes before uid here; share_message is dropped when null.
        return ApiClient.postDocWithSession("live/red_packet", params("live_uid", liveUid, "uid", uid, "type", type, "mode", mode, "share_message", shareMessage));
    }

    public static String openLiveBox(long liveUid, long uid, long anchorUid, int musicId) {
        return ApiClient.postDocWithSession("live/open_box", params("live_uid", liveUid, "uid", uid, "anchor_uid", anchorUid, "music_id", musicId));
    }

    public static String liveGiveGift(long liveUid, long uid, long tuid, int badgeId, int seat, boolean useCoupon) {
        // badge_id and seat go out as numbers and use_coupon as a JSON boolean.
        return ApiClient.postDocWithSession("live/give_gift", params("live_uid", liveUid, "uid", uid, "tuid", tuid, "badge_id", badgeId, "seat", seat, "use_coupon", useCoupon));
    }

    public static String enterLive(long uid, long liveUid, boolean useCoupon, boolean upload) {
        // use_coupon and upload both go out as JSON booleans.
        return ApiClient.postDocWithSession("live/enter", params("uid", uid, "live_uid", liveUid, "use_coupon", useCoupon, "upload", upload));
    }

    public static String willEnterLive(long uid, long liveUid) {
        return ApiClient.postDocWithSession("live/will_enter", params("uid", uid, "live_uid", liveUid));
    }

    public static String exitLive(long uid, long liveUid, int type) {
        return ApiClient.postDocWithSession("live/exit", params("uid", uid, "live_uid", liveUid, "type", type));
    }

    public static String livePkAction(long liveUid, long uid, int action, long id, int type, int order, int target, long isLive) {
        // is_live is a long, not a boolean, so it goes out as a number.
        return ApiClient.postDocWithSession("live/pk", params("live_uid", liveUid, "uid", uid, "action", action, "id", id, "type", type, "order", order, "target", target, "is_live", isLive));
    }

    public static String signAction(long tuid, long uid, int lastId, long num) {
        // last_id is an int here, while num is a long.
        return ApiClient.postDocWithSession("live/sign", params("tuid", tuid, "uid", uid, "last_id", lastId, "num", num));
    }

    public static String getLiveSignInfo(long liveId, long uid) {
        return ApiClient.postDocWithSession("live/sign_info", params("live_id", liveId, "uid", uid));
    }

    public static String getLivePreview(long uid, long liveUid, String liveType) {
        // live_type is a String and is dropped when null.
        return ApiClient.postDocWithSession("live/preview", params("uid", uid, "live_uid", liveUid, "live_type", liveType));
    }

    public static String getLivePreviewComments(long uid, long id, long tms) {
        return ApiClient.postDocWithSession("live/preview_comments", params("uid", uid, "id", id, "tms", tms));
    }

    public static String deleteLivePreview(long uid, long id) {
        return ApiClient.postDocWithSession("live/preview_delete", params("uid", uid, "id", id));
    }

    public static String deleteLivePreviewComment(long uid, long id) {
        return ApiClient.postDocWithSession("live/preview_comment_delete", params("uid", uid, "id", id));
    }

    public static String praiseLivePreviewComment(long uid, long id) {
        return ApiClient.postDocWithSession("live/preview_comment_praise", params("uid", uid, "id", id));
    }

    public static String reportLivePreviewComment(long uid, long id, String content) {
        // content is dropped when null, which sends only uid and id.
        return ApiClient.postDocWithSession("live/preview_comment_report", params("uid", uid, "id", id, "content", content));
    }

    public static String payLivePreview(long uid, long id) {
        return ApiClient.postDocWithSession("live/preview_pay", params("uid", uid, "id", id));
    }

    public static String getMyLivePreviewList(long uid) {
        return ApiClient.postDocWithSession("live/my_previews", params("uid", uid));
    }

    public static String liveUserAction(long liveUid, long uid, long tuid, int type, int id, String comment) {
        // id is an int in this call, while most other ids in this class are longs; comment is
        // dropped when null.
        return ApiClient.postDocWithSession("live/user_action", params("live_uid", liveUid, "uid", uid, "tuid", tuid, "type", type, "id", id, "comment", comment));
    }

    public static String anchorAction(long liveUid, long uid, long tuid, int type, String content, long tms) {
        // content is dropped when null, while tms is always sent.
        return ApiClient.postDocWithSession("live/anchor_action", params("live_uid", liveUid, "uid", uid, "tuid", tuid, "type", type, "content", content, "tms", tms));
    }

    public static String liveAdminAction(long liveUid, long uid, long tuid, int flag) {
        return ApiClient.postDocWithSession("live/admin", params("live_uid", liveUid, "uid", uid, "tuid", tuid, "flag", flag));
    }

    public static String liveSuperAction(long tuid, long uid, long giftId, int cardId, long num, String remark, int push, int page, int flag1, int flag2) {
        // This call sends ten values, and remark is the only one that can be dropped when null.
        return ApiClient.postDocWithSession("live/super_action", params("tuid", tuid, "uid", uid, "gift_id", giftId, "card_id", cardId, "num", num, "remark", remark, "push", push, "page", page, "flag1", flag1, "flag2", flag2));
    }

    public static String getLiveOverInfo(long uid, long liveId) {
        return ApiClient.postDocWithSession("live/over_info", params("uid", uid, "live_id", liveId));
    }

    public static String sendLiveHeartbeat(long uid, long liveUid, long status) {
        // status is a long and goes out as a number.
        return ApiClient.postDocWithSession("live/heartbeat", params("uid", uid, "live_uid", liveUid, "status", status));
    }

    public static String sendLiveReward(long liveUid, long uid, int pos) {
        return ApiClient.postDocWithSession("live/reward", params("live_uid", liveUid, "uid", uid, "pos", pos));
    }

    public static String manageLive(long liveUid, long uid, long tuid, int mode) {
        return ApiClient.postDocWithSession("live/manage", params("live_uid", liveUid, "uid", uid, "tuid", tuid, "mode", mode));
    }

    public static String updateHotlineState(long liveUid, long uid, long tuid, boolean state) {
        // state goes out as a JSON boolean.
        return ApiClient.postDocWithSession("live/hotline_state", params("live_uid", liveUid, "uid", uid, "tuid", tuid, "state", state));
    }

    public static String getLivePatron(long uid, long liveUid, int n) {
        return ApiClient.postDocWithSession("live/patron", params("uid", uid, "live_uid", liveUid, "n", n));
    }

    public static String getQuickNotice(int max) {
        // Only max is sent here, with no uid.
        return ApiClient.postDocWithSession("live/quick_notice", params("max", max));
    }

    public static String getLiveHistoryMsg(long liveUid) {
        return ApiClient.postDocWithSession("live/history_msg", params("live_uid", liveUid));
    }

    public static String getLiveGiftList(long liveUid, long uid) {
        return ApiClient.postDocWithSession("live/gift_list", params("live_uid", liveUid, "uid", uid));
    }

    public static String getLiveGold(long liveUid, long uid, long tuid) {
        return ApiClient.postDocWithSession("live/gold", params("live_uid", liveUid, "uid", uid, "tuid", tuid));
    }

    /** Rank list of live activity id (type 2: this period). */
    public static String getLiveActivityRank(long uid, int id, int type) {
        return ApiClient.postDocWithSession("live/activity_rank", params("uid", uid, "id", id, "type", type));
    }

    public static String getLiveManagers(long uid) {
        return ApiClient.postDocWithSession("live/managers", params("uid", uid));
    }

    public static String getLivePrepareInfo(long uid) {
        // Only uid is sent; the reply comes back as the raw string like every other call.
        return ApiClient.postDocWithSession("live/prepare", params("uid", uid));
    }

    public static String getHotlineUserList(long liveUid, long uid) {
        return ApiClient.postDocWithSession("live/hotline_users", params("live_uid", liveUid, "uid", uid));
    }

    public static String getPatronInfo(long liveUid) {
        return ApiClient.postDocWithSession("live/patron_info", params("live_uid", liveUid));
    }

    public static String getRichestInfo(long liveUid) {
        return ApiClient.postDocWithSession("live/richest", params("live_uid", liveUid));
    }

    public static String getLiveSkinList(long uid) {
        return ApiClient.postDocWithSession("live/skin_list", params("uid", uid));
    }

    public static String getQkProgramList(long liveUid) {
        return ApiClient.postDocWithSession("live/qk_programs", params("live_uid", liveUid));
    }

    public static String getMyNoticeNum(long uid) {
        // Only uid is sent, and the raw response string is returned unparsed like the rest.
        return ApiClient.postDocWithSession("live/notice_num", params("uid", uid));
    }
}

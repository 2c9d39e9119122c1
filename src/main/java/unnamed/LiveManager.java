package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Two uses under one name. An instance with userId/avatar/name is a plain data holder for one
 * manager row (LiveManagerAdapter, LiveRoomManager.loadFollowers); its fields are unvalidated.
 * The shared instance from getInstance() is the live room's server front: it enters and leaves
 * rooms and sends the room's actions (PK, gifts, mic, red packets, sign-in) through ServerApi.
 * Every call blocks on the network, so callers run it off the UI thread.
 */
public class LiveManager {

    public long userId;
    public String avatar;
    public String name;

    private static LiveManager instance;

    /** Room currently entered (the anchor's uid), 0 when none. */
    public long roomId;
    public long currentRoomId;
    /** Room id and type (1 WeChat session, 2 timeline) of the share in progress. */
    public long shareLiveId;
    public int shareType;

    public static synchronized LiveManager getInstance() {
        if (instance == null) {
            instance = new LiveManager();
        }
        return instance;
    }

    private static long uid() {
        return UserSession.getUserId();
    }

    public boolean isLive(long liveUid) {
        return roomId != 0 && roomId == liveUid;
    }

    /**
     * Enters the room through LiveRoomManager, which also sets up the voice engine the server
     * names. The server may move the user to another room; roomId is the one entered.
     */
    public boolean enterRoom(long liveUid) {
        LiveRoomManager manager = LiveRoomManager.getInstance();
        manager.liveUid = liveUid;
        if (manager.enterRoom(liveUid)) {
            roomId = manager.liveUid;
            currentRoomId = roomId;
            return true;
        }
        return false;
    }

    /**
     * force leaves with type 2 (closing the room), otherwise 1. The room is forgotten only on
     * success.
     */
    public boolean exitRoom(long liveUid, boolean force) {
        if (ApiClient.checkResponse(ServerApi.exitLive(uid(), liveUid, force ? 2 : 1), false)) {
            if (roomId == liveUid) {
                roomId = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Null when the server could not be reached. A server refusal gives a RoomInfo whose a holds
     * the result code and whose b is 0 (for example -180901 when the live has ended).
     */
    public RoomInfo getRoomInfo(long liveUid, boolean useCoupon, boolean upload) {
        BaseModel out = new BaseModel();
        String result = ServerApi.enterLive(uid(), liveUid, useCoupon, upload);
        if (!ApiClient.handleResponse(out, result, false)) {
            int rc = ApiClient.parseRc(result);
            if (rc == 0) {
                return null;
            }
            RoomInfo info = new RoomInfo();
            info.a = rc;
            return info;
        }
        try {
            return parseRoomInfo(out.getData(), liveUid);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private RoomInfo parseRoomInfo(JSONObject data, long liveUid) throws JSONException {
        RoomInfo info = new RoomInfo();
        info.a = 1;
        info.id = data.optLong("id", liveUid);
        info.b = info.id;
        info.roomId = liveUid;
        info.previewId = data.optLong("preview_id");
        info.skinId = data.optInt("skin");
        info.roomMode = data.optInt("mode");
        info.roomType = data.optInt("type", 1);
        info.type = info.roomType;
        info.title = data.optString("title");
        info.cover = data.optString("cover");
        info.startTime = data.optLong("live_time");
        info.status = data.optInt("status", 1);
        info.living = data.optBoolean("living", true);
        info.role = data.optInt("role");
        info.userRole = info.role;
        info.userLevel = data.optInt("level");
        info.popularityRank = data.optInt("rank");
        info.signState = data.optInt("sign");
        info.enterEffect = data.optInt("effect");
        info.enterText = data.optString("coming");
        info.notice = data.optString("notice");
        info.announcement = info.notice;
        info.listenerCount = data.optInt("count");
        info.eavesdropCount = info.listenerCount;
        info.applyCount = data.optInt("apply_hot_num");
        info.callApplyCount = info.applyCount;
        info.F = data.optInt("heartbeat", 10);
        long anchor = data.optLong("anchor_uid", liveUid);
        info.anchorId = anchor;
        info.anchorUid = anchor;
        info.hostUid = anchor;
        info.ownerId = anchor;
        info.r = anchor;
        info.anchorAccount = data.optString("anchor_qid");
        info.anchorName = data.optString("anchor_name");
        info.anchorNickname = info.anchorName;
        info.hostName = info.anchorName;
        info.t = info.anchorName;
        info.anchorHead = data.optString("anchor_head");
        info.anchorAvatar = info.anchorHead;
        info.hostHead = info.anchorHead;
        info.u = info.anchorHead;
        info.relation = data.optInt("follow_state");
        info.ownerFollowState = info.relation;
        info.v = info.relation;
        info.fansName = data.optString("fans_name");
        info.e = data.optBoolean("is_fan");
        info.isDhFan = info.e;
        long me = uid();
        info.isAnchor = anchor == me;
        info.isOwner = info.isAnchor;
        info.isAdmin = info.role == 2 ? 1 : 0;
        info.weekRank = parseMembers(data.optJSONArray("rank_list"));
        info.micMembers = parseMembers(data.optJSONArray("seat_list"));
        info.micList = info.micMembers;
        info.members = info.micMembers;
        info.callMembers = parseMembers(data.optJSONArray("call_list"));
        info.guests = parseMembers(data.optJSONArray("rank_list"));
        info.guestList = info.guests;
        return info;
    }

    private static List<RankUserInfo> parseMembers(JSONArray array) throws JSONException {
        List<RankUserInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            RankUserInfo m = new RankUserInfo();
            m.parseJson(o);
            list.add(m);
        }
        return list;
    }

    /**
     * Gifts of the room in the server's order (regular gifts first, timed ones after). Also
     * refreshes UserSession.gold. Null on failure.
     */
    public LinkedHashMap<Integer, Gift> getGiftList(long liveUid) {
        BaseModel out = new BaseModel();
        if (!ApiClient.handleResponse(out, ServerApi.getLiveGiftList(liveUid, uid()), true)) {
            return null;
        }
        try {
            JSONObject data = out.getData();
            UserSession.gold = data.optInt("gold", UserSession.gold);
            LinkedHashMap<Integer, Gift> map = new LinkedHashMap<>();
            JSONArray array = data.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Gift gift = new Gift();
                    gift.id = o.getInt("id");
                    gift.name = o.optString("name");
                    gift.icon = o.optString("url");
                    gift.price = o.getInt("price");
                    gift.discountPrice = o.optInt("price_discount");
                    gift.freeCount = o.optInt("free_num");
                    gift.chargeType = o.optInt("charge_type");
                    gift.remainTime = o.optLong("remain_time");
                    gift.anchorId = o.optLong("sole_customer");
                    JSONArray nums = o.optJSONArray("gift_num_list");
                    if (nums != null && nums.length() > 0) {
                        gift.combos = new ArrayList<>();
                        for (int j = 0; j < nums.length(); j++) {
                            JSONObject n = nums.getJSONObject(j);
                            GiftCombo combo = new GiftCombo();
                            combo.count = n.getInt("num");
                            combo.desc = n.optString("des");
                            gift.combos.add(combo);
                        }
                    }
                    map.put(gift.id, gift);
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean sendGift(long tuid, int giftId, int count) {
        return ApiClient.checkResponse(ServerApi.giveGift(uid(), tuid, giftId, count, null), true);
    }

    /**
     * PK request to the server: action 1 reads the state, 2/3 turn PK on/off, 4/5 match, 6 invites
     * an opponent, 7/8 accept/decline an invite. Null when the server could not be reached.
     */
    public CountdownTask requestPk(int action, long id, int type, int order, int target, long isLive) {
        BaseModel out = new BaseModel();
        String result = ServerApi.livePkAction(roomId, uid(), action, id, type, order, target, isLive);
        boolean ok = ApiClient.handleResponse(out, result, true);
        if (!ok && ApiClient.parseRc(result) == 0) {
            return null;
        }
        CountdownTask task = new CountdownTask();
        task.code = ok ? 0 : ApiClient.parseRc(result);
        if (!ok) {
            return task;
        }
        JSONObject data = out.getData();
        try {
            task.status = data.optInt("status", 1);
            task.pkEnabled = data.optBoolean("pk_open");
            task.pkId = data.optLong("pk_id");
            task.matchType = data.optInt("match_type", 1);
            task.inviteTime = data.optLong("invite_time");
            task.endTime = data.optLong("end_time");
            task.candidates = parseMembers(data.optJSONArray("list"));
            if (task.candidates.size() > 0) {
                task.opponent = task.candidates.get(0);
            }
            task.durationList = parseInts(data.optJSONArray("durations"));
            task.modeList = parseInts(data.optJSONArray("modes"));
            if (task.durationList.size() > 0) {
                task.selectedDuration = task.durationList.get(0);
            }
            if (task.modeList.size() > 0) {
                task.selectedMode = task.modeList.get(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return task;
    }

    public CountdownTask replyPkInvite(int action, long id, int type, int order, int target, long inviteId) {
        return requestPk(action, id, type, order, target, inviteId);
    }

    private static List<Integer> parseInts(JSONArray array) throws JSONException {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
        }
        return list;
    }

    /** Action on a room member (mute, kick, blacklist, admin…) with code as the action type. */
    public boolean execute(long tuid, int code, String comment, int id) {
        return ApiClient.checkResponse(ServerApi.liveUserAction(roomId, uid(), tuid, code, id, comment), true);
    }

    public boolean execute(long tuid, int code) {
        return execute(tuid, code, null, 0);
    }

    public boolean execute(long liveUid, long tuid, int code) {
        return ApiClient.checkResponse(ServerApi.liveUserAction(liveUid, uid(), tuid, code, 0, null), true);
    }

    /** Super-user action (code) on a member of room liveUid, with its reason and duration. */
    public boolean execute(long liveUid, long tuid, int code, int level, String reason, int reportId, int count,
                           int gold, int duration) {
        return ApiClient.checkResponse(ServerApi.superUserAction(uid(), tuid, code, level, reason, reportId, liveUid), true);
    }

    /** Anchor action on the room (code), e.g. 3 red packet, 6/7 hotline busy, 9/10 room switches. */
    public boolean sendAction(long liveUid, long tuid, int code, int id, String content, int arg1, int count,
                              int gold, int duration) {
        return ApiClient.checkResponse(ServerApi.anchorAction(liveUid, uid(), tuid, code, content, duration), true);
    }

    public boolean sendAction(long tuid, int mode, int arg) {
        return ApiClient.checkResponse(ServerApi.manageLive(roomId, uid(), tuid, mode), true);
    }

    public boolean sendOperation(long tuid, int mode, int arg) {
        return sendAction(tuid, mode, arg);
    }

    public boolean sendOperation(String roomId, int mode, int arg) {
        long id = 0;
        try {
            id = Long.parseLong(roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendAction(id, mode, arg);
    }

    public boolean updateCallState(long tuid, int mode, int arg) {
        return sendAction(tuid, mode, arg);
    }

    public boolean updateMicState(long tuid, int mode, int arg) {
        return sendAction(tuid, mode, arg);
    }

    public CallStatusResult getCallStatus(long liveUid, boolean busy) {
        BaseModel out = new BaseModel();
        if (!ApiClient.handleResponse(out, ServerApi.updateHotlineState(liveUid, uid(), liveUid, busy), false)) {
            return null;
        }
        JSONObject data = out.getData();
        CallStatusResult result = new CallStatusResult();
        result.state = data.optInt("state");
        result.muted = data.optBoolean("muted");
        result.interval = data.optInt("interval", 10);
        return result;
    }

    /** Room setting change by the anchor: type, content and value. */
    public boolean updateRoom(int tuid, int type, String content, int arg) {
        return ApiClient.checkResponse(ServerApi.anchorAction(roomId, uid(), tuid, type, content, arg), true);
    }

    public boolean submitSuperEdit(long liveUid, long tuid, int type, long tms, String content, int level,
                                   int arg1, int arg2, int arg3) {
        return ApiClient.checkResponse(ServerApi.superUserAction(uid(), tuid, type, level, content, arg1, liveUid), true);
    }

    public List<String> getPromptList(int type) {
        List<String> list = new ArrayList<>();
        BaseModel out = new BaseModel();
        if (ApiClient.handleResponse(out, ServerApi.getQuickNotice(type), false)) {
            JSONArray array = out.getData().optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            }
        }
        return list;
    }

    public List<ProgramItem> getProgramList() {
        BaseModel out = new BaseModel();
        if (!ApiClient.handleResponse(out, ServerApi.getQkProgramList(roomId), true)) {
            return null;
        }
        List<ProgramItem> list = new ArrayList<>();
        JSONArray array = out.getData().optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                ProgramItem item = new ProgramItem();
                item.uid = o.optLong("uid");
                item.name = o.optString("name");
                item.head = o.optString("head");
                item.title = o.optString("title");
                item.startTime = o.optLong("start_time");
                item.inRoom = o.optBoolean("in_room");
                list.add(item);
            }
        }
        return list;
    }

    public boolean invite(long liveUid, long tuid, int type) {
        return ApiClient.checkResponse(ServerApi.qkAction(liveUid, uid(), tuid, type), true);
    }

    public boolean report(long tuid, int type, int reason) {
        return ApiClient.checkResponse(ServerApi.liveUserAction(roomId, uid(), tuid, type, reason, null), true);
    }

    public SignResult sign(long tuid, int lastId, long num) {
        return parseSign(ServerApi.signAction(tuid, uid(), lastId, num));
    }

    public SignResult openBox(long liveUid, int musicId, long boxId) {
        return parseSign(ServerApi.openLiveBox(liveUid, uid(), boxId, musicId));
    }

    private static SignResult parseSign(String result) {
        BaseModel out = new BaseModel();
        boolean ok = ApiClient.handleResponse(out, result, true);
        SignResult sign = new SignResult();
        sign.code = ok ? 1 : ApiClient.parseRc(result);
        if (ok) {
            JSONObject data = out.getData();
            sign.giftId = data.optInt("gift_id");
            sign.giftNum = data.optInt("gift_num");
        }
        return sign;
    }

    /** Gold received from the red packet, or 0. */
    public int grabRedPacket(int packetId) {
        BaseModel out = new BaseModel();
        if (ApiClient.handleResponse(out, ServerApi.liveUserAction(roomId, uid(), 0, 11, packetId, null), true)) {
            return out.getData().optInt("gold");
        }
        return 0;
    }

    /** Id of the red packet sent, or 0. */
    public int sendRedPacket(int gold, int count, String title) {
        BaseModel out = new BaseModel();
        if (ApiClient.handleResponse(out, ServerApi.sendRedPacket(roomId, uid(), gold, count, title), true)) {
            return out.getData().optInt("id");
        }
        return 0;
    }

    /** Fills the end-of-live numbers; the anchor's own stats. */
    public void loadStats(ExitInfo info) {
        BaseModel out = new BaseModel();
        if (ApiClient.handleResponse(out, ServerApi.getLiveOverInfo(uid(), info.roomId), false)) {
            JSONObject data = out.getData();
            info.listenerCount = data.optInt("count");
            info.points = data.optInt("points");
            info.endTime = data.optLong("end_time");
        }
    }

    /** Rows of the last activity rank loaded. */
    public List<LiveActiveRankItem> activeRankList;

    /** Loads the rank list of activity id into activeRankList; null when the load failed. */
    public List<LiveActiveRankItem> loadActiveRank(int id, int type) {
        BaseModel out = new BaseModel();
        if (!ApiClient.handleResponse(out, ServerApi.getLiveActivityRank(uid(), id, type), true)) {
            return null;
        }
        List<LiveActiveRankItem> list = new ArrayList<>();
        JSONArray array = out.getData().optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                LiveActiveRankItem item = new LiveActiveRankItem();
                item.rank = i + 1;
                item.uid = o.optLong("uid");
                item.name = o.optString("name");
                item.head = o.optString("head");
                item.score = o.optInt("score");
                list.add(item);
            }
        }
        activeRankList = list;
        return list;
    }

    /** Seconds until the next heartbeat (10 when the server names none). */
    public int sendHeartbeat() {
        BaseModel out = new BaseModel();
        if (ApiClient.handleResponse(out, ServerApi.sendLiveHeartbeat(uid(), roomId, 1), false)) {
            return out.getData().optInt("interval", 10);
        }
        return 10;
    }
}

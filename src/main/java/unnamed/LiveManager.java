package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Two uses under one name. An instance with userId/avatar/name is a plain data holder for one
 * manager row (LiveManagerAdapter, LiveRoomManager.loadManagers); its fields are unvalidated.
 * The shared instance from getInstance() is the live room's server front: it enters and leaves
 * rooms and sends the room's actions (gifts, mic, red packets, sign-in) through ServerApi.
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
     * A gift to the room's anchor tuid (live/give_gift, LiveRoomManager.giveGift); the balance it
     * answers becomes UserSession.gold.
     */
    public boolean sendGift(long tuid, int giftId, int count) {
        return LiveRoomManager.getInstance().giveGift(tuid, giftId, count, false).getResultCode() == 1;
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
        return LiveRoomManager.getInstance().sendSuperAction(liveUid, tuid, type, tms, content, level, arg1, arg2, arg3);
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

    public boolean invite(long liveUid, long tuid, int type) {
        return ApiClient.checkResponse(ServerApi.liveAdminAction(liveUid, uid(), tuid, type), true);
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
            if (data.has("reward")) {
                sign.prize = new SignReward();
                sign.prize.parse(data.optJSONObject("reward"));
            }
        }
        return sign;
    }

    /** Gold received from the red packet (reward/hongbao with the packet's id), 0 when it ran out, -1 when the grab failed. */
    public int grabRedPacket(int packetId) {
        BaseModel out = new BaseModel();
        if (ApiClient.handleResponse(out, ServerApi.openHongbao(packetId, uid(), 0), true)) {
            return out.getData().optInt("gold");
        }
        return -1;
    }

    /** Id of the red packet sent, or 0. */
    public int sendRedPacket(int gold, int count, String title) {
        BaseModel out = new BaseModel();
        if (ApiClient.handleResponse(out, ServerApi.sendRedPacket(roomId, uid(), gold, count, title), true)) {
            return out.getData().optInt("id");
        }
        return 0;
    }

    /** Rows of the last activity rank loaded. */
    public List<RankUser> activeRankList;

    /** Loads the rank list of activity id into activeRankList; null when the load failed. */
    public List<RankUser> loadActiveRank(int id, int type) {
        BaseModel out = new BaseModel();
        if (!ApiClient.handleResponse(out, ServerApi.getLiveActivityRank(uid(), id, type), true)) {
            return null;
        }
        List<RankUser> list = new ArrayList<>();
        JSONArray array = out.getData().optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                RankUser item = new RankUser();
                item.rank = i + 1;
                item.uid = o.optLong("uid");
                item.nickname = o.optString("name");
                item.avatarUrl = o.optString("head");
                item.popularity = o.optLong("score");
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

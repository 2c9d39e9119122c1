/*
 * Wraps the call-related server requests and holds call state on one shared instance. getCallInfo
 * and getCallId query the server before a call. startCall stores the CallStatus in callInfo and
 * opens the call screen; isInCall reads that field, so a non-null callInfo means a call is in
 * progress until clean resets it. loadCallList pages through a hotline list and keeps the uids not
 * yet fetched in uidList between calls. Events, updates and the polled call end reach the UI
 * through the handler field, and each is skipped while it is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.qk.qingka.MyApplication;
import com.qk.qingka.module.call.CallActivity;
import com.tencent.callsdk.ILVCallManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallManager extends BaseCleaner {

    private static CallManager instance;

    /**
     * Synchronized so two threads calling at once cannot each construct an instance.
     */
    public synchronized static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Returns null when the response check fails or a required field is missing. Profiles, gold
     * and callable are filled only for callType 2 when the returned state equals 2; otherwise only
     * status and price are set.
     */
    public CallStatus getCallInfo(long targetUid, int callType) {
        // The reply comes back as a string and is checked before parsing; a missing field makes
        // getInt throw JSONException, which falls through to the null return.
        String content = ServerApi.startCall(UserSession.getUserId(),
                targetUid, callType);
        if (ApiClient.checkResponse(content, true)) {
            CallStatus info = new CallStatus();
            JSONObject data = ApiClient.parseDataObject(content);
            try {
                info.status = data.getInt("state");
                info.price = data.getInt("cost");
                if (callType == 2 && info.status == callType) {
                    // Side effect: the user's balance in the shared UserSession is overwritten
                    // with the server's value.
                    UserSession.gold = data.getInt("gold");
                    info.callable = true;

                    JSONObject self = data.getJSONObject("src_profile");
                    info.sourceId = self.getString("id"); // 保存发起者的id
                    info.sourceProfile = self.toString();

                    info.route = new UserProfile(data
                            .getJSONObject("des_profile"));
                }
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns 0 when the check fails or call_id is missing, so callers can treat 0 as no session.
     */
    public long getCallId(long targetUid) {
        String content = ServerApi.startCallSession(UserSession.getUserId(),
                targetUid);
        if (ApiClient.checkResponse(content, true)) {
            try {
                return ApiClient.parseDataObject(content).getLong("call_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * userList holds every item loaded so far across pages, while uidList holds the uids still to
     * fetch, consumed from the front.
     */
    public List<HotlineItem> userList;
    private List<Long> uidList;

    /**
     * Without LoadMore it sends a null uid array, replaces uidList with the server's uid_list and
     * starts userList afresh. With LoadMore it requests details for up to ten queued uids and
     * appends them. It returns true with no request when the queue is empty, and false on a failed
     * check or JSON error.
     */
    public boolean loadCallList(boolean LoadMore) {
        JSONArray uidarray = null;
        if (LoadMore) { // 下一页
            uidarray = new JSONArray();
            // With 23 uids queued, successive pages take 10, 10 and then 3, and the fourth call
            // returns true at once.
            int n = uidList.size() > 10 ? 10 : uidList.size();
            if (n == 0) {
                return true;
            }
            for (int i = 0; i < n; i++) {
                // remove(0) keeps the server's order and shrinks the queue, so the next page
                // starts where this one stopped.
                uidarray.put(uidList.remove(0));
            }
        }

        String content = ServerApi.getHotlineList(uidarray,
                UserSession.getUserId());
        if (ApiClient.checkResponse(content, true)) {
            JSONObject data;
            try {
                data = ApiClient.parseDataObject(content);
                List<HotlineItem> ulist = new ArrayList<HotlineItem>();
                if (LoadMore) {
                    // A new list is built and assigned only after every item parses, so userList
                    // keeps its old contents if parsing throws.
                    ulist.addAll(userList);
                } else {
                    uidList = new ArrayList<Long>();
                    JSONArray dd = data.getJSONArray("uid_list");
                    for (int i = 0, len = dd.length(); i < len; i++) {
                        uidList.add(dd.getLong(i));
                    }
                }
                JSONArray ulistarrry = data.getJSONArray("user_list");
                for (int i = 0, len = ulistarrry.length(); i < len; i++) {
                    JSONObject d = ulistarrry.getJSONObject(i);
                    HotlineItem item = new HotlineItem();
                    item.uid = d.getLong("uid");
                    item.avatarUrl = d.getString("head");
                    item.name = d.getString("name");
                    item.auth = d.getInt("auth_state");
                    item.status = d.getInt("call_state");
                    // The opt fields fall back to defaults (empty string, NaN, 0, false) when
                    // absent, but a missing get field aborts the whole load.
                    item.intro = d.optString("intro");
                    item.score = (float) d.optDouble("score");
                    item.pricePerMin = d.getInt("cost");
                    item.chargeMode = d.optInt("answer_state");
                    item.startTime = d.optString("answer_start");
                    item.endTime = d.optString("answer_end");
                    item.remindSet = d.optBoolean("set_remind");
                    ulist.add(item);
                }
                userList = ulist;
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public CallStatus callInfo;

    /**
     * 发起通话
     */
    public synchronized void startCall(int type, CallStatus info) {
        // The live check comes before the busy check. Type 0 only gets a toast while live. Types
        // above 0 report busy or free through setIncomingCall.
        if (info == null) return;
        if (LiveRoomManager.getInstance().isLive()) {
            if (type == 0)
                ToastUtils.show("\u76f4\u64ad\u4e2d\u4e0d\u53ef\u901a\u8bdd");
            return;
        }

        if (isInCall()) {
            if (type > 0)
                TencentRoomEngine.setIncomingCall(type, true);
            return;
        }
        if (type > 0)
            TencentRoomEngine.setIncomingCall(type, false);

        // Stored before the activity starts, so any startCall made after this point sees the line
        // as busy.
        callInfo = info;

        Intent intent = new Intent().setClassName("com.qk.qinggan",
                CallActivity.class.getName());
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.appContext.startActivity(intent);
    }

    public boolean isInCall() {
        return callInfo != null;
    }

    public Handler handler;

    public void postCallEvent(long pid, String name, String head, int g) {
        if (handler != null) {
            ItemInfo event = new ItemInfo();
            event.id = pid;
            event.name = name;
            event.iconUrl = head;
            event.count = g;
            // A message with what 1000 carries an ItemInfo built from the arguments.
            handler.obtainMessage(1000, event).sendToTarget();
        }
    }

    public void postCallUpdate(JSONObject data) {
        if (handler != null)
            handler.obtainMessage(1001, data)
                    .sendToTarget();
    }

    public boolean rateCall(long callId, long uid, float score) {
        String data = ServerApi.submitCallEvaluation(callId,
                UserSession.getUserId(), uid, score);
        return ApiClient.checkResponse(data, true);
    }

    /**
     * The result is always true. Turning it on selects the speakerphone; turning it off restores
     * the audio mode.
     */
    public boolean setSpeakerMode(Activity act, boolean on) {
        if (on) {
            AudioHelper.setSpeakerphone(act, true);
        } else {
            AudioHelper.resetAudioMode(act);
        }
        return true;
    }

    public boolean setMute(boolean flag) {
        try {
            // The mic flag is the inverse of the mute flag. A return code of 0 counts as success;
            // any other code or an exception yields false.
            int rc = ILVCallManager.getInstance().enableMic(!flag);
            boolean ok = rc == 0;
            LogUtils.info("NewCall", "setMute " + flag + (ok ? " success" : " fail"));
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void pollCallEnd(final long targetUid, final int callType) {

        // 轮询通话状态
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                String content = ServerApi.getCallState(
                        UserSession.getUserId(), targetUid, callType);
                int state = ApiClient.parseRc(content);
                if (state == 0) {
                    try {
                        // This blocks the executor's thread for one second. An interrupt is only
                        // printed, and the second query still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    content = ServerApi.getCallState(UserSession.getUserId(),
                            targetUid, callType);
                    state = ApiClient.parseRc(content);
                }
                if (callType == 2 && state == -1001 && handler != null) {
                    handler.obtainMessage(1002, targetUid)
                            .sendToTarget();
                    LogUtils.info("NewCall", "callState : MSG_END");
                }
            }
        });
    }

    @Override
    public void clean() {
        // Clears all state so a later user of the same instance starts with no call in progress
        // and no loaded lists.
        handler = null;
        callInfo = null;
        userList = null;
        uidList = null;
    }

}

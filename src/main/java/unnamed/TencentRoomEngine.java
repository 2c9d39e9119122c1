/*
 * Wraps the iLive live-room and call SDKs behind static methods that share one global state. init
 * sets up the SDK once and stores the EngineCallback, imLogin signs in with userId and userSig,
 * and enterRoom then creates or joins roomId, reporting through onRoomStatus or onFail. Room
 * errors can lead to a logout and re-login that ends by reporting the room as not joined. Call
 * methods share one callId, and exitRoom clears the callback before quitting, so later async
 * results quit the room instead of reporting.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILivePushOption;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.data.ILivePushUrl;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentRoomEngine {
    /**
     * Credentials read by imLogin and imReLogin; loadUserInfo fills them from UserSettings and
     * saveUserInfo writes them back as JSON with keys id and sig.
     */
    public static String userId;
    public static String userSig;
    /**
     * Room number that enterRoom passes to both createRoom and joinRoom, so it has to be set
     * before enterRoom is called.
     */
    public static int roomId;
    public static boolean micEnabled;
    /**
     * The application context is kept rather than the caller's, so this static field holds no
     * Activity; onRoomError uses it for the network check.
     */
    private static Context appContext;
    /**
     * Receives login, room, reconnect and push results. The callbacks copy it into a local before
     * the null check, because exitRoom may set it to null between the check and the call.
     */
    private static EngineCallback callback;

    /**
     * Set once init has finished SDK setup; later init calls only replace the callback.
     */
    private static boolean sdkInitialized;
    /**
     * Records a completed login. loginInProgress is atomic so that imLogin's compareAndSet lets
     * only one login request be in flight, and both imLogin callbacks clear it.
     */
    private static boolean imLoggedIn;
    private static AtomicBoolean loginInProgress = new AtomicBoolean(false);
    /**
     * Id of the current call, 0 when there is none; makeCall and setIncomingCall set it, and
     * rejectCall and endCall reset it to 0.
     */
    private static int callId;
    /**
     * Set by a successful create or join, or by a tolerated error code, until the room disconnects
     * or exitRoom runs; exitRoom tears down only while it is set.
     */
    private static boolean roomJoined;
    /**
     * Stream channel from the last successful startPush, or -1 when there is nothing for stopPush
     * to stop.
     */
    private static long pushChannelId;
    /**
     * Set only by linkRoom's async success; cleared by unlinkRoom's success or its exception path,
     * and by exitRoom.
     */
    private static boolean roomLinked;
    /**
     * Replaced with an empty list on each enterRoom.
     */
    private static List<String> roomMembers;

    /**
     * Synchronized so two threads cannot both run SDK setup. A null engineCallback keeps the
     * previous receiver, so a repeat init with null still reports to the earlier one.
     */
    public synchronized static void init(Context context, EngineCallback engineCallback) {
        LogUtils.info("LiveQCloud", "init start");
        appContext = context.getApplicationContext();
        if (engineCallback != null) {
            callback = engineCallback;
        }
        if (!sdkInitialized) {
            // 关闭IM的类似崩溃上报等功能
            // 如果需要打开，setLogLevel改为Debug或者Info级别
            TIMManager.getInstance().disableBeaconReport();
            TIMManager.getInstance().disableCrashReport();
            TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);

            ILiveSDK.getInstance().initSdk(appContext, 1400013140, 6772);
            ILiveLog.setLogPrint(false);
            ILiveLog.setLogWrite(false);
            // The live manager is set up with a default config after the core SDK, inside the same
            // once-only branch.
            ILVLiveConfig config = new ILVLiveConfig();
            ILVLiveManager.getInstance().init(config);
            sdkInitialized = true;
            LogUtils.info("LiveQCloud", "init end");
        } else {
            LogUtils.info("LiveQCloud", "init angin");
        }
    }

    /**
     * Sets a time-out of 30 and automatic busy replies, then registers the listeners; pass the
     * same instances to removeCallListeners to detach them.
     */
    public static void initCallManager(ILVCallNotificationListener callNotificationListener,
                                 ILVIncomingListener incomingListener, ILVCallListener callListener) {
        ILVCallManager.getInstance().init(new ILVCallConfig().setNotificationListener
                (callNotificationListener).setTimeOut(30).setAutoBusy(true));  // 设置消息监听者
        ILVCallManager.getInstance().addIncomingListener(incomingListener); // 设置呼叫监听者
        ILVCallManager.getInstance().addCallListener(callListener); // 设置音视频监听者
    }

    public static void removeCallListeners(ILVIncomingListener incomingListener,
                                           ILVCallListener callListener) {
        ILVCallManager.getInstance().removeIncomingListener(incomingListener);
        ILVCallManager.getInstance().removeCallListener(callListener);
    }

    /**
     * Turns an SDK call notification into a CallManager call. A non-positive id or a null
     * notification is ignored, and a notification with a positive time stamp more than 30 units
     * older than server time is dropped.
     */
    public static void onIncomingCall(int incomingCallId, ILVIncomingNotification notification) {
        if (incomingCallId > 0 && notification != null) {
            long timeStamp = notification.getTimeStamp();
            if (timeStamp > 0) {
                long now = AppNavigator.getServerTime();
                // 通知时间戳为秒时，把毫秒换算成秒
                if (Long.toString(timeStamp).length() + 3 == Long.toString(now).length()) {
                    now /= 1000;
                }
                long delay = now - timeStamp;
                LogUtils.info("LiveQCloud NewCall", "incomingCall:" + timeStamp + " " + now + " " + delay);
                // 过期的呼叫不再处理
                if (delay > 30) {
                    return;
                }
            }
            try {
                // User info must be JSON holding an id string plus whatever UserProfile reads; any
                // parse error is caught below and no call is started.
                JSONObject object = new JSONObject(notification.getUserInfo());
                CallStatus info = new CallStatus();
                info.callable = false;
                // makeCall sends endTms as callTips via Long.toString. A value outside int
                // range makes parseInt throw, and the call is dropped.
                info.endTms = Integer.parseInt(notification.getNotifDesc());
                info.sourceId = object.getString("id");
                info.route = new UserProfile(object);
                CallManager.getInstance().startCall(incomingCallId, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a busy line the SDK is told to reply busy and callId is left alone, so the ongoing call
     * keeps its id; otherwise the id is stored for acceptCall, rejectCall and endCall.
     */
    public static void setIncomingCall(int incomingCallId, boolean busy) {
        if (busy) {
            LogUtils.info("LiveQCloud NewCall",
                    "responseLineBusy:" + incomingCallId + " " + (ILVCallManager.getInstance().responseLineBusy(incomingCallId) == 0));
        } else {
            callId = incomingCallId;
        }
    }

    /**
     * Calls info.route.profileId. endTms travels as the call tips text, which onIncomingCall reads
     * back with Integer.parseInt, and it also picks the room through toRoomId.
     */
    public static void makeCall(CallStatus info, ILVBCallMemberListener memberListener, ILiveCallBack callBack) {
        ILVCallOption option = new ILVCallOption(info.sourceId)
                .callTips(Long.toString(info.endTms))
                .customParam(info.sourceProfile)
                .setRoomId(toRoomId(info.endTms))
                .setMemberListener(memberListener)
                .setCallType(1);
        // The id is kept for rejectCall and endCall, which act only while it is above 0.
        callId = ILVCallManager.getInstance().makeCall(info.route.profileId, option, callBack);
        LogUtils.info("LiveQCloud NewCall", "makeCall callId:" + callId);
    }

    /**
     * Answers the call whose id setIncomingCall stored; unlike makeCall, the option sets no room
     * id. Returns true only when the SDK returns 0.
     */
    public static boolean acceptCall(CallStatus info, ILVBCallMemberListener memberListener) {
        ILVCallOption option = new ILVCallOption(info.sourceId)
                .setMemberListener(memberListener)
                .setCallType(1);
        boolean result = ILVCallManager.getInstance().acceptCall(callId, option) == 0;
        LogUtils.info("LiveQCloud NewCall", "acceptCall callId:" + callId + " " + result);
        return result;
    }

    /**
     * From API 23 it collects each of the five permissions not yet granted and requests them all
     * with request code 7, returning false so the caller waits for the answer. Below API 23, or
     * when all are granted, it returns true.
     */
    public static boolean checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.READ_PHONE_STATE");
            }
            if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.RECORD_AUDIO");
            }
            if (activity.checkSelfPermission("android.permission.WAKE_LOCK") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.WAKE_LOCK");
            }
            if (activity.checkSelfPermission("android.permission.MODIFY_AUDIO_SETTINGS") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.MODIFY_AUDIO_SETTINGS");
            }
            if (permissions.size() > 0) {
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 7);
                return false;
            }
        }
        return true;
    }

    /**
     * Posts imLogin to the main thread only when no login has completed, none is running and a
     * main activity exists. The in-progress flag is not set here, so several calls can post
     * imLogin, but its compareAndSet lets only one of them start a login.
     */
    public synchronized static void checkLogin(String scene) {
        LogUtils.info("LiveQCloud", "checkLogin " + scene);
        if (!imLoggedIn && !loginInProgress.get() && AppNavigator.hasMainActivity()) {
            LogUtils.info("LiveQCloud", "checkLogin need");
            AppNavigator.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    imLogin();
                }
            });
        }
    }

    /**
     * Reads the JSON written by saveUserInfo. Bad JSON or a missing key returns false; if id
     * parses but sig is missing, userId has already been replaced while userSig keeps its old
     * value.
     */
    public static boolean loadUserInfo() {
        String json = UserSettings.getQcloud();
        try {
            JSONObject object = new JSONObject(json);
            userId = object.getString("id");
            userSig = object.getString("sig");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Without a PC connection, true means only that the SDK accepted the request by returning 0;
     * roomLinked is set later in onSuccess. With a PC connection the SDK is skipped and true is
     * returned.
     */
    public static boolean linkRoom(int otherRoomId, String otherUserId, String otherStream) {
        String scene;
        if (LiveRoomController.isPcConnected()) {
            scene = "linkRoom PC";
        } else if (ILVLiveManager.getInstance().linkRoom(otherRoomId, otherUserId,
                otherStream, new ILiveCallBack() {
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LogUtils.info("LiveQCloud", "linkRoom failed:" + module + "|" + errCode + " " + errMsg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        roomLinked = true;
                        LogUtils.info("LiveQCloud", "linkRoom onSuccess");
                    }
                }) == 0) {
            scene = "linkRoom true";
        } else {
            LogUtils.info("LiveQCloud", "linkRoom false");
            return false;
        }
        LogUtils.info("LiveQCloud", scene);
        return true;
    }

    /**
     * Calls the SDK only when a link is recorded or force is set, and returns its acceptance. When
     * nothing is linked, or after an exception (which also clears roomLinked), it falls through
     * and returns true.
     */
    public static boolean unlinkRoom(boolean force) {
        String scene;
        if (LiveRoomController.isPcConnected()) {
            scene = "unlinkRoom PC";
        } else {
            LogUtils.info("LiveQCloud", "unlinkRoom start");
            if (roomLinked || force) {
                try {
                    if(ILVLiveManager.getInstance().unlinkRoom(new ILiveCallBack() {
                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            LogUtils.info("LiveQCloud", "unlinkRoom failed:" + module + "|" + errCode + " " + errMsg);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            roomLinked = false;
                            LogUtils.info("LiveQCloud", "unlinkRoom onSuccess");
                        }
                    }) == 0) {
                        LogUtils.info("LiveQCloud", "unlinkRoom true");
                        return true;
                    } else {
                        LogUtils.info("LiveQCloud", "unlinkRoom false");
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    roomLinked = false;
                }
            }
            scene = "unlinkRoom again";
        }
        LogUtils.info("LiveQCloud", scene);
        return true;
    }

    /**
     * Keeps the last eight decimal digits so the value fits in an int: 1234567890123 gives
     * 67890123. A negative time gives a negative id because Java's % keeps the sign of the
     * dividend.
     */
    public static int toRoomId(long time) {
        return (int) (time % 100000000);
    }

    /**
     * Any exception raised while reaching the audio controller is logged, and the voice type is
     * then not applied.
     */
    public static void setVoiceType(int voiceType) {
        try {
            ILiveSDK.getInstance().getAVContext().getAudioCtrl().setVoiceType(voiceType);

            LogUtils.info("LiveQCloud", "setVoiceType:" + voiceType);
        } catch (Exception e) {
            LogUtils.info("LiveQCloud", "setVoiceType type e:" + e.toString());
        }
    }

    /**
     * Our own userId reads the local level, any other reads that member's level. Low values read
     * as 0: locally 5 gives 0 and 6 gives 6, remotely 200 gives 0 and 201 gives 201. A null userId
     * throws inside the try and yields 0.
     */
    public static int getVolume(String userId) {
        try {
            if (userId.equals(TencentRoomEngine.userId)) {
                int volume = ILiveSDK.getInstance().getAVContext().getAudioCtrl().getDynamicVolume();
                return volume > 5 ? volume : 0;
            } else {
                int volumeById = ILiveSDK.getInstance().getAVContext().getAudioCtrl().getDynamicVolumeById(userId);
                return volumeById > 200 ? volumeById : 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the pair loadUserInfo expects. JSONObject.put with a null value leaves the key out,
     * so a null userSig makes the next loadUserInfo return false.
     */
    public static void saveUserInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("sig", userSig);
            UserSettings.setQcloud(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If already logged in, it reports onInit(true) at once. Otherwise compareAndSet claims the
     * in-progress flag and starts the SDK login, and if a login is already running the call is
     * only logged. Both login callbacks clear the flag before setting imLoggedIn and calling
     * onInit.
     */
    public synchronized static void imLogin() {
        if (imLoggedIn) {
            LogUtils.info("LiveQCloud", "imLogin again");
            EngineCallback current = callback;
            if (current != null) {
                current.onInit(true);
            }
        } else if (loginInProgress.compareAndSet(false, true)) {
            LogUtils.info("LiveQCloud", "imLogin start");
            LogUtils.info("LiveQCloud", "imLogin id:" + userId);
            // The signature is masked in the log; only whether it is null shows.
            LogUtils.info("LiveQCloud", "imLogin sig:" + (userSig == null ? null : "***"));
            ILiveLoginManager.getInstance().iLiveLogin(userId, userSig, new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    loginInProgress.set(false);
                    LogUtils.info("LiveQCloud", "imLogin onError:" + module + " " + errCode + " " + errMsg);
                    imLoggedIn = false;
                    EngineCallback current = callback;
                    if (current != null) {
                        current.onInit(false);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    loginInProgress.set(false);
                    LogUtils.info("LiveQCloud", "imLogin success");
                    imLoggedIn = true;
                    EngineCallback current = callback;
                    if (current != null) {
                        current.onInit(true);
                    }
                }
            });
        } else {
            LogUtils.info("LiveQCloud", "imLogin 正在登陆中，此次为重复操作");
        }
    }

    /**
     * Sorts create and join errors. 1003 and 10005 count as joined, the latter with a notice that
     * the host is away for now. Other codes trigger a re-login when the network is up, and that
     * path ends in onRoomStatus(false, null); without a network the failure is reported at once.
     * With no callback to report to, the room is quit.
     */
    private static void onRoomError(int errCode) {
        EngineCallback current = callback;
        if (current != null) {
            switch (errCode) {
                case 1003:
                    roomJoined = true;
                    current.onRoomStatus(true, null);
                    break;
                case 10005:
                    roomJoined = true;
                    current.onRoomStatus(true, "主播暂时离开");
                    break;
                default:
                    if (SystemUtils.checkNetwork(appContext, false)) {
                        imReLogin(true);
                    } else {
                        current.onRoomStatus(false, null);
                    }
                    break;
            }
        } else {
            ILVLiveManager.getInstance().quitRoom(null);
        }
    }

    /**
     * Clears both login flags without contacting the SDK, so the next imLogin starts a fresh
     * login.
     */
    public static void resetLoginState() {
        loginInProgress.set(false);
        imLoggedIn = false;
    }

    /**
     * Handles the immediate code from createRoom or joinRoom; 0 means the request went out and its
     * callbacks report the outcome. 8010 quits the room first and reports failure whether or not
     * the quit succeeds; any other non-zero code reports failure directly.
     */
    private static void checkEnterRoomResult(int result) {
        if (result != 0) {
            LogUtils.info("LiveQCloud", "checkEnterRoomResult:" + result);
            if (result == 8010) {
                ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LogUtils.info("LiveQCloud", "checkEnterRoomResult quitRoom onError:" + module + "|" + errCode + " " + errMsg);
                        EngineCallback current = callback;
                        if (current != null) {
                            current.onRoomStatus(false, null);
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        EngineCallback current = callback;
                        if (current != null) {
                            current.onRoomStatus(false, null);
                        }
                    }
                });
            } else {
                EngineCallback current = callback;
                if (current != null) {
                    current.onRoomStatus(false, null);
                }
            }
        }
    }

    /**
     * Rejects, then ends the stored call, logging only the end result, and resets callId so a
     * repeat call does nothing.
     */
    public static void rejectCall() {
        if (callId > 0) {
            ILVCallManager.getInstance().rejectCall(callId);
            boolean result = ILVCallManager.getInstance().endCall(callId) == 0;
            LogUtils.info("LiveQCloud NewCall", "rejectCall callId:" + callId + " " + result);
            callId = 0;
        }
    }

    /**
     * When logged in, it clears the login flags and logs out, then logs in again after a
     * successful logout if enterRoom is set. When not logged in, it logs in directly if enterRoom
     * is set and otherwise does nothing. Each re-login result ends in onRoomStatus(false, null),
     * so the room reads as not joined whether the login succeeded or not.
     */
    private static void imReLogin(final boolean enterRoom) {
        if (imLoggedIn) {
            resetLoginState();
            LogUtils.info("LiveQCloud", "imLogout start");
            // The flags are already cleared, so while this logout is pending an imLogin call would
            // start a new login.
            ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.error("LiveQCloud", "imLogout onError:" + module + " " + errCode + " " + errMsg);
                    if (enterRoom && callback != null) {
                        callback.onRoomStatus(false, null);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    LogUtils.info("LiveQCloud", "imLogout success");
                    // With enterRoom false, as from imLogout, the sequence stops after logout and
                    // reports nothing.
                    if (enterRoom) {
                        LogUtils.info("LiveQCloud", "imLogout & imLogin start");
                        ILiveLoginManager.getInstance().iLiveLogin(userId, userSig, new ILiveCallBack() {
                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                LogUtils.info("LiveQCloud", "imLogout & imLogin onError:" + module + " " + errCode + " " + errMsg);
                                imLoggedIn = false;
                                EngineCallback current = callback;
                                if (current != null) {
                                    current.onRoomStatus(false, null);
                                }
                            }

                            @Override
                            public void onSuccess(Object data) {
                                LogUtils.info("LiveQCloud", "imLogout & imLogin success");
                                imLoggedIn = true;
                                EngineCallback current = callback;
                                if (current != null) {
                                    current.onRoomStatus(false, null);
                                }
                            }
                        });
                    }
                }
            });
        } else if (enterRoom){
            LogUtils.info("LiveQCloud", "imLogout & imLogin start");
            ILiveLoginManager.getInstance().iLiveLogin(userId, userSig, new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.info("LiveQCloud", "imLogout & imLogin onError:" + errCode + " " + errMsg);
                    imLoggedIn = false;
                    EngineCallback current = callback;
                    if (current != null) {
                        current.onRoomStatus(false, null);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    LogUtils.info("LiveQCloud", "imLogout & imLogin success");
                    imLoggedIn = true;
                    EngineCallback current = callback;
                    if (current != null) {
                        current.onRoomStatus(false, null);
                    }
                }
            });
        }
    }

    /**
     * Ends the stored call if there is one and resets callId to 0, so a second call does nothing.
     */
    public static void endCall() {
        if (callId > 0) {
            LogUtils.info("LiveQCloud NewCall", "endCall callId start");
            boolean result = ILVCallManager.getInstance().endCall(callId) == 0;
            LogUtils.info("LiveQCloud NewCall", "endCall callId:" + callId + " " + result);
            callId = 0;
        }
    }

    /**
     * Needs roomId, and for the owner also userId, set beforehand. The owner without a PC
     * connection creates the room as anchor; anyone else, including an owner with a PC connection,
     * joins as audience with no user. Camera, render and mic stay off, so openMic turns audio on
     * later. Async success goes to onRoomJoined and errors to onRoomError.
     */
    public static void enterRoom() {
        LogUtils.info("LiveQCloud", "enterRoom start");
        roomMembers = new ArrayList<>();
        int result = 0;
        if (LiveRoomController.isOwner && !LiveRoomController.isPcConnected()) {
            //创建ILVLiveRoomOption对象
            ILVLiveRoomOption option = new ILVLiveRoomOption(userId)
                    .imsupport(false)
                    .autoCamera(false)
                    .autoRender(false)
                    .highAudioQuality(true)
                    .roomDisconnectListener(new ILiveRoomOption.onRoomDisconnectListener() {
                        // A later disconnect clears roomJoined and reports through onFail rather
                        // than onRoomStatus.
                        @Override
                        public void onRoomDisconnect(int errCode, String errMsg) {
                            LogUtils.info("LiveQCloud", "onRoomDisconnect");
                            roomJoined = false;
                            EngineCallback current = callback;
                            if (current != null) {
                                current.onFail();
                            }
                        }
                    })
                    .controlRole("anchor")
                    .authBits(-1L)     // 权限设置
                    .audioCategory(3)
                    .autoMic(false);
            result = ILVLiveManager.getInstance().createRoom(roomId, option, new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.info("LiveQCloud", "createRoom failed:" + module + "|" + errCode + " " + errMsg);
                    onRoomError(errCode);
                }

                @Override
                public void onSuccess(Object data) {
                    // 创建房间成功
                    LogUtils.info("LiveQCloud", "createRoom onSuccess");
                    onRoomJoined();
                }
            });
        } else {
            LogUtils.info("LiveQCloud", "joinRoom:" + roomId);
            //创建ILVLiveRoomOption对象
            ILVLiveRoomOption option = new ILVLiveRoomOption(null)
                    .imsupport(false)
                    .autoCamera(false)  // 关闭自动打开摄像头
                    .autoRender(false)
                    .highAudioQuality(true)
                    .roomDisconnectListener(new ILiveRoomOption.onRoomDisconnectListener() {
                        @Override
                        public void onRoomDisconnect(int error, String errorInfo) {
                            LogUtils.info("LiveQCloud", "onRoomDisconnect");
                            roomJoined = false;
                            EngineCallback current = callback;
                            if (current != null) {
                                current.onFail();
                            }
                        }
                    })
                    .controlRole("audience")
                    .authBits(10L)                   // 权限设置
                    .audioCategory(3)
                    .autoMic(false);

            result = ILVLiveManager.getInstance().joinRoom(roomId, option, new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.info("LiveQCloud", "joinRoom failed:" + module + "|" + errCode + " " + errMsg);
                    onRoomError(errCode);
                }

                @Override
                public void onSuccess(Object data) {
                    LogUtils.info("LiveQCloud", "joinRoom onSuccess");
                    onRoomJoined();
                }
            });
        }
        // Runs right after the request is issued; with result 0 it does nothing and leaves the
        // outcome to the callbacks above.
        checkEnterRoomResult(result);
    }

    /**
     * Registers an audio data callback that leaves each frame untouched and returns 0; any
     * exception is logged and swallowed.
     */
    public static void initVoiceType() {
        // 初始化语音类型
        try {
            ILiveSDK.getInstance().getAVContext().getAudioCtrl().registAudioDataCallbackWithByteBuffer(6, new AVAudioCtrl.RegistAudioDataCompleteCallbackWithByteBuffer() {
                @Override
                public int onComplete(AVAudioCtrl.AudioFrameWithByteBuffer audioFrame, int i) {
                    return 0;
                }
            });
            LogUtils.info("LiveQCloud", "initVoiceType");
        } catch (Exception e) {
            LogUtils.info("LiveQCloud", "initVoiceType e:" + e.toString());
        }
    }

    /**
     * With a PC connection the SDK is skipped and true is returned; otherwise true only when
     * enableMic returns 0.
     */
    public static boolean openMic() {
        String scene;
        boolean result = true;
        if (LiveRoomController.isPcConnected()) {
            scene = "openMic PC";
        } else {
            result = ILiveRoomManager.getInstance().enableMic(true) == 0;
            scene = "openMic:" + result;
        }
        LogUtils.info("LiveQCloud", scene);
        return result;
    }

    /**
     * Same rule as openMic, with the mic switched off.
     */
    public static boolean closeMic() {
        String scene;
        boolean result;
        if (LiveRoomController.isPcConnected()) {
            scene = "openMic PC";
            result = true;
        } else {
            result = ILiveRoomManager.getInstance().enableMic(false) == 0;
            scene = "closeMic:" + result;
        }
        LogUtils.info("LiveQCloud", scene);
        return result;
    }

    /**
     * Switches the role to lianmai. If that fails while a callback is present, it falls back to
     * the anchor role and reports onReconnect(true, ...) for either fallback result, with error
     * text only when the fallback fails too. A first failure with no callback reports nothing.
     */
    public static void callIn() {
        if (LiveRoomController.isPcConnected()) {
            LogUtils.info("LiveQCloud", "callIn PC");
        } else {
            ILiveRoomManager.getInstance().changeRole("lianmai", new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.info("LiveQCloud", "callIn onError:" + module + "|" + errCode + " " + errMsg);
                    EngineCallback current = callback;
                    if (current != null) {
                        ILiveRoomManager.getInstance().changeRole("anchor", new ILiveCallBack() {
                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                LogUtils.info("LiveQCloud", "callIn onError:" + module + "|" + errCode + " " + errMsg);
                                EngineCallback current = callback;
                                if (current != null) {
                                    current.onReconnect(true, errCode + " " + errMsg);
                                }
                            }

                            @Override
                            public void onSuccess(Object data) {
                                LogUtils.info("LiveQCloud", "callIn onSuccess");
                                EngineCallback current = callback;
                                if (current != null) {
                                    current.onReconnect(true, "");
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    LogUtils.info("LiveQCloud", "callIn onSuccess");
                    EngineCallback current = callback;
                    if (current != null) {
                        current.onReconnect(true, "");
                    }
                }
            });
        }
    }

    /**
     * Returns to the audience role and reports through onPush, passing the error code and message
     * on failure.
     */
    public static void callOut() {
        if (LiveRoomController.isPcConnected()) {
            LogUtils.info("LiveQCloud", "callOut PC");
        } else {
            ILiveRoomManager.getInstance().changeRole("audience", new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.info("LiveQCloud", "callIn onError:" + module + "|" + errCode + " " + errMsg);
                    EngineCallback current = callback;
                    if (current != null) {
                        current.onPush(false, errCode + " " + errMsg);
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    LogUtils.info("LiveQCloud", "callIn onSuccess");
                    EngineCallback current = callback;
                    if (current != null) {
                        current.onPush(true,"");
                    }
                }
            });
        }
    }

    /**
     * Starts an audio-only HLS push. pushChannelId is set to -1 before the request, so stopPush
     * does nothing until onSuccess stores the channel id; a failed push leaves it at -1.
     */
    public static void startPush() {
        if (LiveRoomController.isPcConnected()) {
            LogUtils.info("LiveQCloud", "startPush PC");
        } else {
            ILivePushOption option = new ILivePushOption().encode(ILivePushOption.Encode.HLS)
                    .setAudioOnly(true);
            pushChannelId = -1;
            ILiveRoomManager.getInstance().startPushStream(option, new ILiveCallBack() {
                // Helper on the callback itself, reached from onSuccess by a cast; it records the
                // channel and logs each push URL.
                public void onPushSuccess(ILivePushRes data) {
                    pushChannelId = data.getChnlId();
                    LogUtils.info("LiveQCloud", "startPush onSuccess:channelId " + pushChannelId);
                    Iterator<ILivePushUrl> iterator = data.getUrls().iterator();
                    while (iterator.hasNext()) {
                        ILivePushUrl url = iterator.next();
                        LogUtils.info("LiveQCloud", "ILivePushUrl:" + url.getUrl());
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.info("LiveQCloud", "startPush error:" + errCode + " " + errMsg);
                }

                @Override
                public void onSuccess(Object data) {
                    onPushSuccess((ILivePushRes) data);
                }
            });
        }
    }

    /**
     * Stops the recorded channel and sets it back to -1 at once, without waiting for the result,
     * so a second call does nothing.
     */
    public static void stopPush() {
        if (LiveRoomController.isPcConnected()) {
            LogUtils.info("LiveQCloud", "stopPush PC");
        } else {
            if (pushChannelId >= 0) {
                ILiveRoomManager.getInstance().stopPushStream(pushChannelId, new ILiveCallBack() {
                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LogUtils.info("LiveQCloud", "stopPush onError:" + module + "|" + errCode + " " + errMsg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        LogUtils.info("LiveQCloud", "stopPush success");
                    }
                });
                pushChannelId = -1;
            }
        }
    }

    /**
     * Clears the callback first, so a create or join result arriving later finds no receiver and
     * quits the room instead of reporting. Teardown runs only while roomJoined is set: unlink if
     * linked, stop the push, then quit.
     */
    public static void exitRoom() {
        callback = null;
        if (roomJoined) {
            roomJoined = false;
            if (roomLinked) {
                try {
                    unlinkRoom(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even if the unlink request is still pending or threw.
                roomLinked = false;
            }
            stopPush();
            ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtils.info("LiveQCloud", "exitRoom onError:" + module + "|" + errCode + " " + errMsg);
                }

                @Override
                public void onSuccess(Object data) {
                    LogUtils.info("LiveQCloud", "exitRoom onSuccess");
                }
            });
        }
    }

    /**
     * Logs out without logging in again; does nothing when not logged in.
     */
    public static void imLogout() {
        imReLogin(false);
    }

    /**
     * Marks the room joined and reports success; with no callback, as after exitRoom, the newly
     * joined room is quit.
     */
    private static void onRoomJoined() {
        EngineCallback current = callback;
        if (current != null) {
            roomJoined = true;
            current.onRoomStatus(true, null);
        } else {
            ILVLiveManager.getInstance().quitRoom(null);
        }
    }
}

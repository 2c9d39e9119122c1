/*
 * Runs one live-audio room on a single static RtcEngine that all callers share. init creates the
 * engine once per process, and enterRoom joins the channel as audience. callIn and callOut switch
 * the role, startPush and stopPush publish the URLs from LiveRoomController, and exitRoom leaves.
 * Set appId, token, channelName, uid and audioProfile before init and enterRoom. While
 * LiveRoomController reports a PC connection, the mic, role and push methods log and touch
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import io.agora.live.LiveTranscoding;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgoraRoomEngine {
	private static Context context;
	/**
	 * Set by init only when non-null and cleared by exitRoom. While it is null, enterRoom undoes
	 * its join and volume reports are dropped.
	 */
	private static AgoraCallback callback;
	/**
	 * URLs already handed to the engine by startPush, kept so none is added twice. enterRoom and
	 * stopPush empty it.
	 */
	public static List<String> publishUrls;
	private static RtcEngine engine;
	/**
	 * Becomes true only when enterRoom keeps its join; exitRoom leaves the channel only while this
	 * is true.
	 */
	private static boolean joined;
	/**
	 * Maps each uid to the last millisecond it was heard above zero volume. It is written by
	 * engine callbacks and read by isSpeaking, and enterRoom resets it.
	 */
	private static Map<Integer, Long> volumeTimestamps;
	/**
	 * Never reset, so once true every later init reuses the existing engine.
	 */
	private static boolean engineReady;
	public static String appId, token, channelName;
	/**
	 * A non-positive audioProfile makes enterRoom use 5 instead.
	 */
	public static int uid, audioProfile;

	// 0未在说话（用户）
	// 1当前正在说话（用户）
	public static int isSpeaking(String xuid) {
		try {
			final int id = Integer.parseInt(xuid);
			final Map<Integer, Long> stamps = volumeTimestamps;
			final Long stamp = stamps != null ? stamps.get(id) : null;
			if (stamp != null) {
				long v = stamp.longValue();
				long cTimestamps = System.currentTimeMillis();
				if (cTimestamps - v < 500) {
					return 1;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Needs a successful init first, since engine is used here without a null check.
	 */
	public static void enterRoom() {
		LogUtils.info("LiveAgora", "enterRoom start");
		// Joins as audience; callIn later raises the role to broadcaster.
		engine.setClientRole(2); // CLIENT_ROLE_AUDIENCE
		engine.setAudioProfile(audioProfile > 0 ? audioProfile : 5, 1);
		engine.setParameters("{\"che.audio.stream_type\":3}"); // STREAM_TYPE_MUSIC
		engine.setParameters("{\"che.audio.audioMode\":0}"); // AUDIO_MODE_NORMAL
		// Old stamps would otherwise mark users from the previous room as speaking.
		if (volumeTimestamps == null) {
			volumeTimestamps = new ConcurrentHashMap<>();
		} else {
			volumeTimestamps.clear();
		}
		// Emptied so startPush publishes every URL again in the new channel.
		if (publishUrls != null) {
			publishUrls.clear();
		}
		// Result 0 means the request was accepted. The later onJoinChannelSuccess event only logs.
		int resultCode = engine.joinChannel(token, channelName, "", uid);
		LogUtils.info("LiveAgora", "joinChannel : " + channelName + " " + uid);
		logResult("enterRoom", resultCode);
		// After exitRoom has cleared callback, the join is undone at once and joined stays false.
		if (callback != null) {
			joined = true;
			callback.onRoomStatus(isSuccess(resultCode), null);
		} else {
			engine.leaveChannel();
		}
	}

	/**
	 * Synchronized so two callers cannot both create an engine. A repeat call only swaps in a
	 * non-null callback and reports onInit again. If create throws, engine is left null and the
	 * next init tries again.
	 */
	public static synchronized void init(Context context, AgoraCallback callback) {
		LogUtils.info("LiveAgora", "init start");
		AgoraRoomEngine.context = context.getApplicationContext();
		if (callback != null) {
			AgoraRoomEngine.callback = callback;
		}
		if (engineReady) {
			LogUtils.info("LiveAgora", "init angin");
		} else {
			// 创建引擎
			try {
				if (TextUtils.isEmpty(appId)) {
					appId = "YOUR_AGORA_APP_ID";
				}
				engine = RtcEngine.create(AgoraRoomEngine.context, appId, new IRtcEngineEventHandler() {
					@Override
					public void onActiveSpeaker(int uid) {
						LogUtils.info("LiveAgora", "onActiveSpeaker : " + uid);
					}

					@Override
					public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
						if (speakers == null) {
							return;
						}
						if (AgoraRoomEngine.callback != null) {
							if (volumeTimestamps != null) {
								for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
									if (info != null) {
										if (info.volume > 0) {
											volumeTimestamps.put(info.uid == 0 ? AgoraRoomEngine.uid : info.uid, Long.valueOf(System.currentTimeMillis()));
										}
									}
								}
							}
						}
					}

					@Override
					public void onClientRoleChanged(int oldRole, int newRole) {
						LogUtils.info("LiveAgora", "onClientRoleChanged : " + oldRole + " " + newRole);
					}

					@Override
					public void onConnectionBanned() {
						LogUtils.info("LiveAgora", "onConnectionBanned");
					}

					@Override
					public void onConnectionInterrupted() {
						LogUtils.info("LiveAgora", "onConnectionInterrupted");
					}

					@Override
					public void onConnectionLost() {
						LogUtils.info("LiveAgora", "onConnectionLost");
					}

					@Override
					public void onError(int err) {
						LogUtils.info("LiveAgora", "onError : " + err);
					}

					@Override
					public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
						LogUtils.info("LiveAgora", "onJoinChannelSuccess : " + uid + " " + elapsed);
					}

					@Override
					public void onLeaveChannel(IRtcEngineEventHandler.RtcStats status) {
						LogUtils.info("LiveAgora", "onLeaveChannel : " + status.users);
					}

					@Override
					public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
						LogUtils.info("LiveAgora", "onRejoinChannelSuccess : " + uid + " " + elapsed);
					}

					@Override
					public void onStreamPublished(String url, int error) {
						LogUtils.info("LiveAgora", "onStreamPublished : " + url + " " + error);
					}

					@Override
					public void onStreamUnpublished(String url) {
						LogUtils.info("LiveAgora", "onStreamUnpublished : " + url);
					}

					@Override
					public void onUserJoined(int uid, int elapsed) {
						LogUtils.info("LiveAgora", "onUserJoined : " + uid + " " + elapsed);
					}

					@Override
					public void onUserMuteAudio(int uid, boolean muted) {
						LogUtils.info("LiveAgora", "onUserMuteAudio : " + uid + " " + muted);
					}

					@Override
					public void onUserOffline(int uid, int reason) {
						LogUtils.info("LiveAgora", "onUserOffline : " + uid + " " + reason);
					}

					@Override
					public void onWarning(int warn) {
						LogUtils.info("LiveAgora", "onWarning : " + warn);
					}
				});
				// Reports arrive every 300 ms. That is under isSpeaking's 500 ms window, so a
				// steady speaker stays marked between two reports.
				engine.setChannelProfile(1); // CHANNEL_PROFILE_LIVE_BROADCASTING
				engine.enableAudioVolumeIndication(300, 3);
				// Reached only if every setup call above returned without throwing.
				engineReady = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				engine = null;
			}
			LogUtils.info("LiveAgora", "init end");
		}
		// Fires on every init, repeats included, with the current engineReady.
		if (AgoraRoomEngine.callback != null) {
			AgoraRoomEngine.callback.onInit(engineReady);
		}
	}

	/**
	 * Logs "name : success" for 0, otherwise "name : error" plus the code. For example, -7 gives
	 * "callIn : error-7".
	 */
	private static void logResult(String name, int code) {
		StringBuilder builder = new StringBuilder();
		builder.append(name).append(" : ");
		if (code == 0) {
			name = "success";
		} else {
			name = "error" + code;
		}
		builder.append(name);
		LogUtils.info("LiveAgora", builder.toString());
	}

	private static boolean isSuccess(int code) {
		return code == 0;
	}

	/**
	 * Below API 23 this always returns true. Otherwise it asks for every missing permission of the
	 * five with request code 7 and returns false. The grant arrives later through the activity, so
	 * the caller must check again.
	 */
	public static boolean checkPermission(Activity activity) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		ArrayList permissions = new ArrayList();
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
			activity.requestPermissions((String[]) permissions.toArray(new String[permissions.size()]), 7);
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when unmuting returns 0. With no engine it returns false.
	 */
	public static boolean openMic() {
		if (LiveRoomController.isPcConnected()) {
			LogUtils.info("LiveAgora", "openMic PC");
			return true;
		}
		if (engine != null) {
			int ret = engine.muteLocalAudioStream(false);
			logResult("openMic", ret);
			return ret == 0;
		}
		return false;
	}

	public static boolean closeMic() {
		if (LiveRoomController.isPcConnected()) {
			LogUtils.info("LiveAgora", "openMic PC");
			return true;
		}
		if (engine != null) {
			int ret = engine.muteLocalAudioStream(true);
			logResult("closeMic", ret);
			return ret == 0;
		}
		return false;
	}

	/**
	 * Only a failed switch is reported, as onReconnect(false, ""); success is not reported here.
	 */
	public static void callIn() {
		if (LiveRoomController.isPcConnected()) {
			LogUtils.info("LiveAgora", "callIn PC");
			return;
		}
		if (engine != null) {
			int ret = engine.setClientRole(1); // CLIENT_ROLE_BROADCASTER
			logResult("callIn", ret);
			if (AgoraRoomEngine.callback != null && !isSuccess(ret)) {
				AgoraRoomEngine.callback.onReconnect(false, "");
			}
		}
	}

	/**
	 * Only a failed switch is reported, as onPush(false, "").
	 */
	public static void callOut() {
		if (LiveRoomController.isPcConnected()) {
			LogUtils.info("LiveAgora", "callOut PC");
			return;
		}
		if (engine != null) {
			int ret = engine.setClientRole(2); // CLIENT_ROLE_AUDIENCE
			logResult("callOut", ret);
			if (AgoraRoomEngine.callback != null && !isSuccess(ret)) {
				AgoraRoomEngine.callback.onPush(false, "");
			}
		}
	}

	// 推送开始
	public static void startPush() {
		if (LiveRoomController.isPcConnected()) {
			LogUtils.info("LiveAgora", "startPush PC");
			return;
		}
		if (AgoraRoomEngine.engine != null) {
			if (LiveRoomController.pushUrls != null && LiveRoomController.pushUrls.size() > 0) {
				boolean addedFlag = false;
				if (publishUrls == null) {
					publishUrls = new ArrayList<>();
				}
				for (String url : LiveRoomController.pushUrls) {
					if (!publishUrls.contains(url)) {
						publishUrls.add(url);
						addedFlag = true;
						int ret = AgoraRoomEngine.engine.addPublishStreamUrl(url, false); // transcodingEnabled
						logResult("startPush addPublishStreamUrl " + url + " ", ret);
					}
				}
				if (addedFlag) {
					LiveTranscoding transcoding = new LiveTranscoding();
					transcoding.audioChannels = 2;
					int ret = AgoraRoomEngine.engine.setLiveTranscoding(transcoding);
					logResult("startPush setLiveTranscoding", ret);
				}
			}
		}
	}

	// 推送结束
	public static void stopPush() {
		if (LiveRoomController.isPcConnected()) {
			LogUtils.info("LiveAgora", "stopPush PC");
			return;
		}
		if (engine != null) {
			// publishUrls is emptied, so a later startPush in the same room publishes these URLs
			// again.
			if (publishUrls != null && publishUrls.size() > 0) {
				for (String url : publishUrls) {
					int ret = engine.removePublishStreamUrl(url);
					logResult("stopPush removePublishStreamUrl " + url + " ", ret);
				}
				publishUrls.clear();
			}
		}
	}

	public static void exitRoom() {
		LogUtils.info("LiveAgora", "exitRoom");
		// Cleared first so that results and volume reports arriving after this are dropped.
		callback = null;
		if (joined) {
			joined = false;
			// Unpublishes before leaving, while the channel is still joined.
			stopPush();
			if (engine != null) {
				int ret = engine.leaveChannel();
				logResult("exitRoom", ret);
			}
		}
	}

	/**
	 * Only logs; the engine and engineReady stay, so a later init reuses the same engine.
	 */
	public static void destroy() {
		LogUtils.info("LiveAgora", "destory");
	}

}

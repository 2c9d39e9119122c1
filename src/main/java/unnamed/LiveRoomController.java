package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

/**
 * Static front that sends every room call to one backend chosen by engineType: 1 uses
 * TencentRoomEngine and 3 uses AgoraRoomEngine. Any other value turns most calls into no-ops that
 * return false or 0, while checkPermission returns true. Set engineType before init and keep it
 * until exitRoom and destroy, or calls reach a backend that was never set up.
 */
public class LiveRoomController {
	private static final String TAG = "agt";
	private static Activity activity;
	private static Handler handler;
	private static LiveListCallback listener;
	private static int maxReconnects, reconnectCount;
	public static boolean isOwner, anchorMode, pushEnabled;
	public static boolean audioEnabled, keepPushing;
	public static int engineType;
	public static List<String> pushUrls;

	// 0木有
	// 1在说话
	public static int getStreamState(String key) {
		// Any other engine type reports 0.
		switch (engineType) {
			case 3:
				return AgoraRoomEngine.isSpeaking(key);
			case 1:
				return TencentRoomEngine.getVolume(key);
		}
		return 0;
	}

	/**
	 * One first join plus up to reconnects retries. For example, enterRoom(3) joins at most four
	 * times before onJoinResult(false, ...) is reported.
	 */
	public static void enterRoom(int reconnects) {
		LogUtils.info(TAG, "enterRoom");
		maxReconnects = reconnects;
		reconnectCount = 0;
		reconnecting = false;
		joinRoom();
	}

	public static boolean isPcConnected() {
		return pcConnected;
	}

	/**
	 * True while this user's voice goes out from a PC client (see updatePcState): the app's own
	 * mic switches then change nothing, so the room screen tells the user nothing about them.
	 */
	public static boolean isSilent() {
		return pcConnected;
	}

	/** Opens the mic again after a reconnect. */
	public static boolean restoreMic() {
		return openMic();
	}

	/** Takes the call role again after a reconnect, so the room is heard and this user with it. */
	public static void restorePlay() {
		callIn();
	}

	/** Whether the anchor currently has guests on the mic. */
	public static boolean hasGuests;

	public static void setHasGuests(boolean guests) {
		hasGuests = guests;
	}

	public static boolean checkPermission(Activity activity) {
		LogUtils.info(TAG, "checkPermission");
		if (engineType == 1) {
			return TencentRoomEngine.checkPermissions(activity);
		} else if (engineType == 3) {
			return AgoraRoomEngine.checkPermission(activity);
		} else {
			return true;
		}
	}

	/**
	 * args must be an Integer and two Strings, in that order; fewer arguments or other types
	 * throw. Only engine 1 supports linking.
	 */
	public static boolean linkRoom(Object... args) {
		LogUtils.info(TAG, "linkRoom");
		if (engineType != 1) {
			return false;
		}
		return TencentRoomEngine.linkRoom((Integer) args[0], (String) args[1],
				(String) args[2]);
	}

	/**
	 * maxReconnects = 2 gives at most two joins: the count becomes 1, then 2, and the next failure
	 * reports onReconnectResult(false, ...).
	 */
	public static void reconnect() {
		LogUtils.info(TAG, "reconnect");
		reconnectCount = 0;
		reconnecting = true;
		switch (engineType) {
		case 1:
			// With no handler, for example after exitRoom, engine 1 makes no attempt and reports
			// nothing.
			if (handler != null) {
				maxReconnects = 2;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reconnectRoom(null);
					}
				}, 1000);
			}
			break;
		case 3:
			maxReconnects = 2;
			reconnectRoom(null);
			break;
		}
	}

	public static boolean unlinkRoom(boolean closeLink) {
		LogUtils.info(TAG, "unlinkRoom");
		if (engineType != 1) {
			return false;
		}
		return TencentRoomEngine.unlinkRoom(closeLink);
	}

	private static boolean pcConnected;

	/**
	 * This is true only when the event is for the logged-in user and uid is non-empty and differs
	 * from TencentRoomEngine.userId. While it is true, AgoraRoomEngine skips its mic, role and push
	 * calls.
	 */
	public static void updatePcState(long userId, String uid) {
		pcConnected = (userId == UserSession.getUserId())
				&& !TextUtils.isEmpty(uid)
				&& !TencentRoomEngine.userId.equals(uid);
		LogUtils.info(TAG, "checkPC " + pcConnected + " " + userId + " " + uid);
	}

	private static boolean reconnecting;

	// Retries joining while no error text is given and attempts remain, else reports failure
	private static void reconnectRoom(String uid) {
		// After exitRoom there is no listener and no room to join again.
		if (listener == null) {
			return;
		}
		// reconnecting decides which listener method gets the failure.
		if (!TextUtils.isEmpty(uid) || reconnectCount >= maxReconnects) {
			if (reconnecting) {
				listener.onReconnectResult(false, uid);
			} else {
				listener.onJoinResult(false, uid);
			}
			return;
		}
		reconnectCount++;
		LogUtils.info(TAG, "reconnectRoom : " + reconnectCount);
		joinRoom();
	}

	public static boolean openMic() {
		LogUtils.info(TAG, "openMic");

		switch (engineType) {
		case 1:
			if (TencentRoomEngine.openMic()) {
				return true;
			}
			break;
		case 3:
			if (AgoraRoomEngine.openMic()) {
				return true;
			}
			break;
		}
		return false;
	}

	public static boolean closeMic() {
		LogUtils.info(TAG, "closeMic");
		switch (engineType) {
		case 1:
			if (TencentRoomEngine.closeMic()) {
				return true;
			}
			break;
		case 3:
			if (AgoraRoomEngine.closeMic()) {
				return true;
			}
			break;
		}
		return false;
	}

	public static void callIn() {
		LogUtils.info(TAG, "callIn");

		switch (engineType) {
		case 1:
			TencentRoomEngine.callIn();
			break;
		case 3:
			AgoraRoomEngine.callIn();
			break;
		}
	}

	public static void callOut() {
		LogUtils.info(TAG, "callOut");

		switch (engineType) {
		case 1:
			TencentRoomEngine.callOut();
			break;
		case 3:
			AgoraRoomEngine.callOut();
			break;
		}
	}

	/**
	 * Engine 1: a non-owner only switches role. The owner stops pushing when leaving anchor mode,
	 * or starts pushing after 1000 ms when entering it, with no role switch. Engine 3: everyone
	 * switches role, and the owner then also reaches startPush with no delay.
	 */
	public static void setAnchor(boolean anchor) {
		LogUtils.info(TAG, "doAnchor : " + anchor);
		anchorMode = anchor;

		long offset;
		switch (engineType) {
		case 1:
			if (!isOwner) {
				if (anchorMode) {
					callIn();
				} else {
					callOut();
				}
				return;
			} else if (!anchorMode) {
				stopPush();
				return;
			}
			offset = 1000;
			break;
		case 3:
			if (anchorMode) {
				callIn();
			} else {
				callOut();
			}
			if (!isOwner) {
				return;
			}
			offset = 0;
			break;
		default:
			return;
		}
		startPush(offset);
	}

	public static void startPush(long offset) {
		// pushEnabled gates both startPush and stopPush, so clearing it while pushing leaves the
		// streams published.
		if (!pushEnabled) {
			LogUtils.info(TAG, "push off");
			return;
		}
		LogUtils.info(TAG, "startPush");
		switch (engineType) {
		case 1:
			// With offset 0 or no handler, the push starts at once on the calling thread.
			if (offset > 0 && handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// After exitRoom there is no room to push to.
						if (listener != null) {
							TencentRoomEngine.startPush();
						}
					}
				}, offset);
			} else {
				TencentRoomEngine.startPush();
			}
			break;
		case 3:
			AgoraRoomEngine.startPush();
			break;
		}
	}

	public static void stopPush() {
		if (!pushEnabled) {
			return;
		}
		LogUtils.info(TAG, "stopPush");
		switch (engineType) {
		case 1:
			TencentRoomEngine.stopPush();
			break;
		case 3:
			AgoraRoomEngine.stopPush();
			break;
		}
	}

	/**
	 * activity, handler and listener are stored before the engine switch, so they are set even for
	 * an unknown engineType. isOwner is true when id is the logged-in user. Engine set-up runs on
	 * the UI thread.
	 */
	public static void init(final MyActivity act, final LiveListCallback liveListener,
			long id) {
		LogUtils.info(TAG, "init : uid " + id);
		activity = act;
		handler = act.handler;
		isOwner = id == UserSession.getUserId();
		anchorMode = false;
		listener = liveListener;
		Runnable r;
		switch (engineType) {
		case 1:
			r = new Runnable() {
				@Override
				public void run() {
					TencentRoomEngine.init(
							act.getApplicationContext(), new EngineCallback() {
								@Override
								public void onRoomStatus(boolean success,
										final String token) {
									// exitRoom clears listener and handler, so any result that
									// arrives after it is dropped, success included.
									if (listener != null) {
										if (handler != null) {
											if (reconnecting) {
												if (success) {
													listener.onReconnectResult(true,
															token);
												} else {
													// Posting runs reconnectRoom after this callback
													// returns. AgoraRoomEngine.enterRoom reports
													// onRoomStatus synchronously, so a direct call would
													// nest each retry inside the previous join. The
													// value passed on ends retries when non-empty.
													handler.post(new Runnable() {
														@Override
														public void run() {
															reconnectRoom(token);
														}
													});
												}
											} else {
												if (success) {
													listener.onJoinResult(true,
															token);
												} else {
													handler.post(new Runnable() {
														@Override
														public void run() {
															reconnectRoom(token);
														}
													});
												}
											}
										}
									}
								}

								@Override
								public void onReconnect(boolean success,
										String uid) {
									if (listener != null) {
										// With keepPushing set, a successful call-in restarts the
										// push at once.
										if (success && keepPushing) {
											startPush(0);
										}
										listener.onMicUpResult(success,
												uid);
									}
								}

								@Override
								public void onPush(boolean success, String p) {
									if (listener != null) {
										// With keepPushing set, every onPush result stops the
										// push, whether it succeeded or not.
										if (keepPushing) {
											stopPush();
										}
										listener.onMicDownResult(success,
												p);
									}
								}

								@Override
								public void onInit(boolean success) {
									if (listener != null) {
										listener.onRoomConnectResult(success,
												null);
									}
								}

								@Override
								public void onFail() {
									if (listener != null) {
										listener.onNetworkError(false,
												null);
									}
								}
							});

					TencentRoomEngine.imLogin();
				}
			};
			break;
		case 3:
			r = new Runnable() {
				@Override
				public void run() {
					AgoraRoomEngine.init(
							act.getApplicationContext(), new AgoraCallback() {
								@Override
								public void onRoomStatus(boolean success,
										final String token) {
									if (listener != null) {
										if (handler != null) {
											if (reconnecting) {
												if (success) {
													listener.onReconnectResult(true,
															token);
												} else {
													handler.post(new Runnable() {
														@Override
														public void run() {
															reconnectRoom(token);
														}
													});
												}
											} else {
												if (success) {
													listener.onJoinResult(true,
															token);
												} else {
													handler.post(new Runnable() {
														@Override
														public void run() {
															reconnectRoom(token);
														}
													});
												}
											}
										}
									}
								}

								@Override
								public void onReconnect(boolean success,
										String uid) {
									if (listener != null) {
										if (success && keepPushing) {
											startPush(0);
										}
										listener.onMicUpResult(success,
												uid);
									}
								}

								@Override
								public void onPush(boolean success, String p) {
									if (listener != null) {
										if (keepPushing) {
											stopPush();
										}
										listener.onMicDownResult(success,
												p);
									}
								}

								// AgoraCallback has no onFail, so engine 3 never reports
								// onNetworkError.
								@Override
								public void onInit(boolean success) {
									if (listener != null) {
										listener.onRoomConnectResult(success,
												null);
									}
								}
							});

					TencentRoomEngine.imLogin();
				}
			};
			break;
		default:
			return;
		}
		act.runOnUiThread(r);
	}

	/**
	 * listener and handler are cleared before the engine teardown, so late engine results are
	 * dropped.
	 */
	public static void exitRoom() {
		LogUtils.info(TAG, "exitRoom");
		listener = null;
		reconnecting = false;
		activity = null;
		handler = null;
		switch (engineType) {
		case 1:
			TencentRoomEngine.exitRoom();
			break;
		case 3:
			AgoraRoomEngine.exitRoom();
			break;
		}
	}

	public static void destroy() {
		LogUtils.info(TAG, "destory");
		switch (engineType) {
		case 1:
			TencentRoomEngine.imLogout();
			break;
		case 3:
			AgoraRoomEngine.destroy();
			break;
		}
	}

	private static void joinRoom() {
		switch (engineType) {
		case 1:
			TencentRoomEngine.enterRoom();

			break;
		case 3:
			AgoraRoomEngine.enterRoom();
			break;
		}
	}
}

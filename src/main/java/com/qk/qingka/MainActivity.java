package com.qk.qingka;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.module.login.RecommendFollowActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.qk.qingka.service.TcpService;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.KeyboardUtil;
import unnamed.ActionSheetDialog;
import unnamed.ConfirmDialog;
import unnamed.ChannelConfig;
import unnamed.BackKeyHandler;
import unnamed.AppState;
import unnamed.TabReselectListener;
import unnamed.RemoteConnection;
import unnamed.ThreadPool;
import unnamed.PermissionChecker;
import unnamed.Analytics;
import unnamed.LocalStore;
import unnamed.StatisticsManager;
import unnamed.ImageLoader;
import unnamed.BitmapLoader;
import unnamed.LocationHelper;
import unnamed.DiscoverFragment;
import unnamed.AdManager;
import unnamed.MicController;
import unnamed.LiveFragment;
import unnamed.LiveManager;
import unnamed.PkConstants;
import unnamed.MeFragment;
import unnamed.AvatarLoader;
import unnamed.RadioProgram;
import unnamed.RadioPlayer;
import unnamed.RadioPlayerListener;
import unnamed.RadioFragment;
import unnamed.PopupManager;
import unnamed.PopupInfo;
import unnamed.RecordFragment;
import unnamed.ConfigManager;
import unnamed.ShareHelper;
import unnamed.RoomSessionListener;
import unnamed.RoomSession;

/**
 * 主界面.
 */
public class MainActivity extends MyFragmentActivity implements ILVCallListener, ILVCallNotificationListener, ILVIncomingListener, RadioPlayerListener, RoomSessionListener {
	public static boolean resumed;
	public static boolean showRecommendFollow;
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String[] tabTitles = new String[] { "发现", "电台", "直播", "记录", "我的" };
	private static final int[] tabIcons = new int[] {
		R.drawable.ic_tab_discover,
		R.drawable.ic_tab_radio,
		R.drawable.ic_tab_live,
		R.drawable.ic_tab_record,
		R.drawable.ic_tab_me
	};
	public static TabReselectListener[] tabReselectHandlers = new TabReselectListener[tabTitles.length];
	public static BackKeyHandler[] tabBackHandlers = new BackKeyHandler[tabTitles.length];
	private static FragmentTabHost tabHost;
	private SimpleDraweeView programIcon;
	private ImageView liveTabIcon;
	private static long lastBackPressTime = 0;
	private Dialog followPromptDialog;
	private boolean popupLoading;
	private long lastPopupTime;
	public long lastPeriodicPromptTime;

	private View createTabView(LayoutInflater inflater, final int position, int icon) {
		// The live tab at index 2 uses its own middle layout and an animated icon.
		View view = inflater.inflate(position == 2 ? R.layout.item_main_tab_middle : R.layout.item_main_tab, null);
		ImageView iconView = (ImageView)view.findViewById(R.id.iv_tab);
		if (position == 2) {
			// 直播
			liveTabIcon = iconView;
			iconView.setImageResource(R.drawable.anim_tab_live);
			((AnimationDrawable)iconView.getDrawable()).start();
		} else {
			iconView.setImageResource(icon);
		}
		((TextView)view.findViewById(R.id.tv_tab)).setText(tabTitles[position]);
		// DOWN and UP return false so the view's own handling still switches tabs. Every other
		// action is consumed here.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Tabs are tagged with their titles in initTabs, so comparing against the
						// title detects a tap on the tab that is already selected.
						if (tabTitles[position].equals(tabHost.getCurrentTabTag())) {
							if (tabReselectHandlers[position] != null) {
								tabReselectHandlers[position].onTabReselected();
							}
						} else {
							updateLiveTabIcon(position);
						}
						break;

					case MotionEvent.ACTION_UP:
						break;

					default:
						return true;
				}
				return false;
			}
		});
		return view;
	}

	/** 弹出待打开的电台节目提示.  */
	public static synchronized void showProgramPopup(final Activity activity) {
		// popupShowing blocks a second popup while one is pending or shown. The radio popup in
		// loadRadioPopup checks the same flag.
		if (activity == null || RoomSession.getInstance().popupShowing) {
			return;
		}
		final RadioProgram program = RoomSession.getInstance().pendingProgram;
		if (program != null) {
			// Clearing pendingProgram first means a program is offered at most once. popupShowing
			// is reset on every exit: either button, a failed dialog, or a null bitmap.
			RoomSession.getInstance().pendingProgram = null;
			RoomSession.getInstance().popupShowing = true;
			ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					String url = AppState.getImageUrl(program.cover);
					final Bitmap bitmap = BitmapLoader.load(activity, url, false);
					if (bitmap != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
									dialog.getWindow().setContentView(R.layout.dialog_radio_program);
									dialog.getWindow().setWindowAnimations(R.style.RadioPopupAnim);
									dialog.setCancelable(false);
									View.OnClickListener listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
											RoomSession.getInstance().popupShowing = false;
											if (v.getId() == R.id.v_program) {
												AppState.openProgram(activity, program.uid, program.name, program.head, program.id,
														program.intro, program.title, program.cover, program.type);
											}
										}
									};
									dialog.findViewById(R.id.v_close).setOnClickListener(listener);
									((ImageView)dialog.findViewById(R.id.iv_pic)).setImageBitmap(bitmap);
									((TextView)dialog.findViewById(R.id.tv_title)).setText(program.title);
									dialog.findViewById(R.id.v_program).setOnClickListener(listener);
									dialog.show();
								} catch (Exception e) {
									e.printStackTrace();
									RoomSession.getInstance().popupShowing = false;
								}
							}
						});
					} else {
						RoomSession.getInstance().popupShowing = false;
					}
				}
			});
		}
	}

	/** 处理scheme跳转.  */
	public static void handleScheme(Activity activity, String scheme) {
		if (!TextUtils.isEmpty(scheme)) {
			Logger.debug(TAG, "scheme:" + scheme);
			// type must be present and numeric for parseInt. Unknown types fall through to default
			// and do nothing.
			int type = Integer.parseInt(KeyboardUtil.getParam(scheme, "type")); //1节目，2电台详情，3个人主页，4直播间
			long uid = KeyboardUtil.getLongParam(scheme, "uid");
			long id = KeyboardUtil.getLongParam(scheme, "id");
			switch (type) {
				case 1:
					AppState.openProgram(activity, uid, "", "", id, "", "", "", 1);
					break;

				case 2:
					activity.startActivity(new Intent(activity, RadioInfoActivity.class).putExtra("id", id).putExtra("uid", uid));
					break;

				case 3:
					activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", uid));
					break;

				case 4:
					AppState.openLiveRoom(activity, uid, "");
					break;

				default:
					break;
			}
		}
	}

	/** 处理intent中的scheme跳转.  */
	private void handleSchemeIntent(Intent intent) {
		String scheme = intent.getStringExtra("scheme");
		handleScheme(activity, scheme);
	}

	private void selectTab(int i) {
		tabHost.setCurrentTab(i);
		updateLiveTabIcon(i);
	}

	private void updateLiveTabIcon(int i) {
		if (i == 2) {
			// Setting the resource again restarts the live animation from its first frame.
			liveTabIcon.setImageResource(R.drawable.anim_tab_live);
			((AnimationDrawable)liveTabIcon.getDrawable()).start();
		} else {
			try {
				Drawable drawable = liveTabIcon.getDrawable();
				if (drawable != null && drawable instanceof AnimationDrawable) {
					AnimationDrawable animationDrawable = (AnimationDrawable)liveTabIcon.getDrawable();
					if (animationDrawable != null)
						animationDrawable.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			liveTabIcon.setImageResource(R.drawable.ic_tab_live_n);
		}
	}

	public static void hideRecordBadge() {
		// Index 3 is the record tab; iv_point is its unread badge.
		tabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.iv_point).setVisibility(View.GONE);
	}

	@Override
	public void onRecordUpdated(int errCode, String status) {
		// Views must be changed on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateRecordBadge();
			}
		});
	}

	@Override
	public void onProgramChanged(final RadioProgram program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null program leaves the icon as it is.
				if (program != null) {
					programIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppState.openPlayer(activity);
						}
					});
					programIcon.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onPlayStateChanged(final int state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// States 0 to 2 spin the icon, 3 stops it, and 4 hides it.
				switch (state) {
					case 0:
					case 1:
					case 2:
						// Spins only while resumed. onResume replays state 1 when playing, so the
						// spin restarts after a pause.
						if (resumed) {
							// 365*24*3600*1000L is 31,536,000,000 ms, which only fits because the
							// L makes the product long; as int it would overflow. 2.3652E9 degrees
							// over that span is 75 degrees per second, so the icon turns once
							// every 4.8 s, effectively forever.
							programIcon.animate().rotation(2.3652E9f).setDuration(365 * 24 * 3600 * 1000L).setInterpolator(new LinearInterpolator()).start();
						}
						break;

					case 3:
						programIcon.animate().cancel();
						break;

					case 4:
						programIcon.setVisibility(View.GONE);
						break;

					default:
						break;
				}
			}
		});
	}

	@Override
	public void onNetworkPrompt(RadioProgram program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
				dialog.getWindow().setContentView(R.layout.dialog_network_program_prompt);
				dialog.setCancelable(true);
				dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						RadioPlayer.getInstance().allowMobileData = true;
						RadioPlayer.getInstance().play();
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void onPayPrompt(final RadioProgram program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActionSheetDialog.createPayDialog(activity, program.payInfo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(activity, DHFanBuyActivity.class).putExtra("uid", program.uid)
								.putExtra("name", program.name).putExtra("head", program.head).putExtra("stats", "ok_bigfans_sucess_from_ctdialog"), 1);
					}
				}).show();
				// The pay sheet replaces any open follow prompt.
				if (followPromptDialog != null && followPromptDialog.isShowing()) {
					followPromptDialog.cancel();
				}
			}
		});
	}

	@Override
	public void onFollowPrompt(RadioProgram program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The follow dialog is built once and reused. Showing it only when hidden keeps
				// repeated prompts from stacking.
				if (followPromptDialog == null) {
					followPromptDialog = new ConfirmDialog(activity, true, "关注主播", "短暂的遇见不如长久的陪伴，关注我精彩节目不再错过", "关注", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the player's current program at click time, not the program
							// that triggered the prompt.
							final RadioProgram program = RadioPlayer.getInstance().currentProgram;
							if (program != null && program.id > 0 && program.uid > 0) {
								AppState.follow(activity, program.uid, true, new Runnable() {
									@Override
									public void run() {
										program.followState = 2; //关注后的回调
									}
								}, null);
							}
						}
					}, true);
				}
				if (!followPromptDialog.isShowing()) {
					followPromptDialog.show();
				}
			}
		});
	}

	protected void initTabs() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.framelayout);
		tabHost.getTabWidget().setBackgroundResource(R.color.main_tab_bg);
		tabHost.getTabWidget().setDividerDrawable(null);
		// Tab tags are the titles, and this add order fixes the indices used elsewhere: 2 is the
		// live tab and 3 is the record tab. tabReselectHandlers and tabBackHandlers use the same
		// indices.
		tabHost.addTab(tabHost.newTabSpec(tabTitles[0]).setIndicator(createTabView(inflater, 0, tabIcons[0])),
				DiscoverFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[1]).setIndicator(createTabView(inflater, 1, tabIcons[1])),
				RadioFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[2]).setIndicator(createTabView(inflater, 2, tabIcons[2])),
				LiveFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[3]).setIndicator(createTabView(inflater, 3, tabIcons[3])),
				RecordFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[4]).setIndicator(createTabView(inflater, 4, tabIcons[4])),
				MeFragment.class, null);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(tabTitles[0])) {
					Analytics.onEvent("click_discover");
				} else if (tabId.equals(tabTitles[1])) {
					Analytics.onEvent("click_radio");
				} else if (tabId.equals(tabTitles[2])) {
					Analytics.onEvent("click_live");
				} else if (tabId.equals(tabTitles[3])) {
					Analytics.onEvent("click_record");
				} else if (tabId.equals(tabTitles[4])) {
					Analytics.onEvent("click_me");
				}
			}
		});
		// The app opens on the live tab.
		selectTab(2);

		programIcon = (SimpleDraweeView)findViewById(R.id.iv_program);
		final RadioProgram program = LocalStore.getPlayingProgram();
		if (program == null) {
			programIcon.setVisibility(View.GONE);
		} else {
			programIcon.setVisibility(View.VISIBLE);
			programIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.onEvent("click_playing");
					AppState.openPlayingProgram(activity, program);
				}
			});
		}
		RadioPlayer.getInstance().addListener(this);
	}

	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so the system font scale (and other
		// user settings) do not change this screen's layout.
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return resources;
	}

	public void updateRecordBadge() {
		tabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.iv_point).setVisibility(LocalStore.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 1 matches the purchase started in onPayPrompt. Only a successful result with
		// a positive uid marks the current program's host.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1: //付费购买贵宾后
					long uid = data.getLongExtra("uid", 0);
					if (uid > 0) {
						RadioProgram program = RadioPlayer.getInstance().currentProgram;
						if (program.uid == uid) {
							program.bigFan = true;
						}
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onCallEnd(int i, int i1, String s) {
	}

	@Override
	public void onCallEstablish(int i) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AvatarLoader.getInstance().init();
		ConfigManager.getInstance().load(true);
		ChannelConfig.init();

		// Init and listener registration come before prepare. Login waits via loginPending when
		// the SDK is not ready yet.
		PkConstants.init(this, null);
		PkConstants.addListeners(this, this, this);
		PkConstants.prepare();
		if (PkConstants.isReady()) {
			PkConstants.login();
		} else {
			PkConstants.loginPending = true;
			StatisticsManager.init("qingka-2.5.3");
		}

		TcpService.start(MyApplication.context);
		initTabs();

		// The listener is set before the launch intent is handled so session callbacks can reach
		// this activity.
		RoomSession.getInstance().listener = this;
		handleSchemeIntent(getIntent());
		PermissionChecker.request(this, 0);
		// Location starts immediately only when permission is already granted.
		if (PermissionChecker.isGranted(this, 0)) {
			LocationHelper.get(this).start();
		}
		PermissionChecker.markRequested(this, 0);

		if (showRecommendFollow) {
			showRecommendFollow = false;
			startActivity(new Intent(activity, RecommendFollowActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches from the session and call SDK before teardown so no callback reaches a
		// destroyed activity.
		RoomSession.getInstance().listener = null;
		PkConstants.removeListeners(this, this);
		MicController.release();
		RemoteConnection.close();
		super.onDestroy();
	}

	@Override
	public void onException(int i, int i1, String s) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back handler registered for the current tab index takes priority. Otherwise two
			// presses within 2000 ms send the user to the home screen instead of finishing this
			// activity. Back is always consumed.
			if (tabBackHandlers[tabHost.getCurrentTab()] != null) {
				tabBackHandlers[tabHost.getCurrentTab()].onKeyDown(keyCode, event);
			} else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastUtil.show("再按一次返回键切换到桌面");
				lastBackPressTime = System.currentTimeMillis();
			} else {
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(homeIntent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIncomingCall(int i, int i1, ILVIncomingNotification ilvIncomingNotification) {
		if (ilvIncomingNotification != null) {
			PkConstants.onIncomingCall(i, ilvIncomingNotification);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent clears any earlier pending jump.
		AppState.pendingJumpId = 0;
		// A positive type routes a notification jump. Otherwise the optional tab and scheme extras
		// are used.
		int type = intent.getIntExtra("type", 0);
		if (type > 0) {
			switch (type) {
				case 20:
					String info = intent.getStringExtra("info");
					if (!TextUtils.isEmpty(info)) {
						try {
							JSONObject json = new JSONObject(info);
							// Both id and uid must be present in the JSON; a missing key throws
							// JSONException, so nothing is opened.
							long id = json.getLong("id");
							long uid = json.getLong("uid");
							AppState.openProgram(activity, uid, "", "", id, "", "", "", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				case 21:
					final RadioProgram program = RoomSession.getInstance().pendingProgram;
					RoomSession.getInstance().pendingProgram = null;
					if (program != null) {
						AppState.openProgram(activity, program.uid, program.name, program.head, program.id, program.intro, program.title, program.cover, program.type);
					}
					break;

				case 22:
					selectTab(3);
					// info must hold a numeric room id. The record tab is selected first, then
					// liveness is checked off the UI thread before opening the room.
					final long roomId = Long.parseLong(intent.getStringExtra("info"));
					if (roomId > 0) {
						showProgress(null, "连接中...", false);
						ThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								final boolean online = LiveManager.getInstance().isLive(roomId);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cancelProgress();
										if (online) {
											AppState.openLiveRoom(activity, roomId, "");
										} else {
											ToastUtil.show("直播已结束");
										}
									}
								});
							}
						});
					}
					break;

				case 23:
					selectTab(2);
					break;

				// Any other positive type lands on the record tab.
				default:
					//跳记录tab
					selectTab(3);
					break;
			}
		} else {
			// Without a tab extra the current tab is kept.
			int tab = intent.getIntExtra("tab", -1);
			if (tab >= 0) {
				selectTab(tab);
			}
			handleSchemeIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		// Only the live tab shows the animated icon; the others show a static one.
		if (tabHost.getCurrentTab() == 2) {
			try {
				((AnimationDrawable)liveTabIcon.getDrawable()).stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stops the endless rotation while not visible.
		programIcon.animate().cancel();
		super.onPause();
	}

	@Override
	public void onRecvNotification(int i, ILVCallNotification ilvCallNotification) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Only the first location permission found decides whether location starts.
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							LocationHelper.get(this).start();
						}
						break;
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.currentActivity = this;
		resumed = true;
		if (tabHost.getCurrentTab() == 2) {
			try {
				((AnimationDrawable)liveTabIcon.getDrawable()).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (RadioPlayer.getInstance().isPlaying()) {
			onPlayStateChanged(1);
		}
		updateRecordBadge();
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				ConfigManager.getInstance().refresh();
			}
		});
		showProgramPopup(this);
		loadRadioPopup();
		maybeShowPeriodicPrompt();

		// The launch ad is shown once, then cleared.
		if (LauncherActivity.launchAd != null) {
			AdManager.getInstance().show(this, LauncherActivity.launchAd);
			LauncherActivity.launchAd = null;
		}
	}

	private void maybeShowPeriodicPrompt() {
		long now = System.currentTimeMillis();
		// 30 * 60 * 1000 = 1,800,000 ms, so the channel refresh runs at most every 30 minutes of
		// resumes.
		if (now - lastPeriodicPromptTime > 30 * 60 * 1000) {
			lastPeriodicPromptTime = now;
			ChannelConfig.refresh(this);
		}
	}

	/** 加载推荐弹窗并显示.  */
	private synchronized void loadRadioPopup() {
		// popupLoading stops a second fetch while one is in flight, so it must be cleared on every
		// path (798 and 802).
		if (RoomSession.getInstance().popupShowing || popupLoading) {
			return;
		}
		popupLoading = true;
		final long now = System.currentTimeMillis();
		// Fetches at most once per 60,000 ms. lastPopupTime is set only when a popup is returned,
		// so an empty fetch lets the next resume try again.
		if (now - lastPopupTime > 60 * 1000) {
			ThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					final PopupInfo popup = PopupManager.getInstance().fetchPopup();
					if (popup != null) {
						lastPopupTime = now;
						if (!TextUtils.isEmpty(popup.imageUrl)) {
							final Bitmap bitmap = BitmapLoader.download(popup.imageUrl);
							if (bitmap != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
										Window window = dialog.getWindow();
										window.setContentView(R.layout.dialog_radio_popup);
										window.setWindowAnimations(R.style.RadioPopupAnim);
										dialog.setCancelable(false);
										final ImageView img = (ImageView)dialog.findViewById(R.id.iv_pic);
										img.setImageBitmap(bitmap);
										img.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Type 1 opens a profile, 2 a link, and 3 the live
												// room if online or the profile if not. Other types
												// just close.
												switch (popup.type) {
													case 1:
														startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", popup.uid)
																.putExtra("name", popup.name));
														dialog.cancel();
														break;

													case 2:
														ShareHelper.getInstance().openLink(activity, popup.link, popup.name);
														dialog.cancel();
														break;

													case 3:
														// The dialog stays open until the liveness check
														// returns.
														showProgress(null, null, false);
														ThreadPool.execute(new Runnable() {
															@Override
															public void run() {
																final boolean online = LiveManager.getInstance().isLive(popup.uid);
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		cancelProgress();
																		dialog.cancel();
																		if (online) {
																			AppState.openLiveRoom(activity, popup.uid, "");
																		} else {
																			startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", popup.uid)
																					.putExtra("name", popup.name));
																		}
																	}
																});
															}
														});
														break;

													default:
														dialog.cancel();
														break;
												}
											}
										});
										dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.cancel();
											}
										});
										// Every close path goes through cancel, so the image is
										// always released here.
										dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												ImageLoader.release(img);
											}
										});
										dialog.show();
									}
								});
							}
						}
					}
					popupLoading = false;
				}
			});
		} else {
			popupLoading = false;
		}
	}
}

/*
 * Hosts the app's five-tab home screen and reacts to app-wide events while it is open. initTabs
 * builds the tabs by index from tabTitles and tabIcons, then wires the fragments, the floating
 * program icon and the player listener. onCreate then starts messaging, the call SDK and location,
 * and routes the launch intent. Player and message callbacks change the UI only through
 * runOnUiThread, so they can be called from any thread. Static fields (tabHost, isRunning,
 * recommendShowing, tabFragments) are shared with other classes through the static methods, and
 * onDestroy drops the listeners and the tabHost this instance set up.
 */
package com.qk.qingka.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.login.RecommendFollowActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.BaiduLocator;
import unnamed.BitmapLoader;
import unnamed.ChatDatabase;
import unnamed.DialogHelper;
import unnamed.DiscoverFragment;
import unnamed.DynamicFragment;
import unnamed.JumpManager;
import unnamed.JumpTarget;
import unnamed.LiveListFragment;
import unnamed.LiveMessageHandler;
import unnamed.TencentRoomEngine;
import unnamed.LogUtils;
import unnamed.MeFragment;
import unnamed.MessageListener;
import unnamed.OnFinishListener;
import unnamed.ProgramInfo;
import unnamed.ProgramPlayer;
import unnamed.ProgramPlayerListener;
import unnamed.ProfileManager;
import unnamed.PromptDialog;
import unnamed.RecordFragment;
import unnamed.ShowManager;
import unnamed.SystemUtils;
import unnamed.TcpManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSettings;

/**
 * 主界面.
 */
public class MainActivity extends MyActivity implements MessageListener, ProgramPlayerListener, ILVCallListener, ILVCallNotificationListener, ILVIncomingListener {
	/**
	 * True between onResume and onPause; onStateChanged reads it to decide whether the program
	 * icon may start spinning.
	 */
	public static boolean isRunning;
	/**
	 * One-shot flag: when true at onCreate it is cleared and the follow-recommendation screen
	 * opens once.
	 */
	public static boolean isNewUser;
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Titles double as tab tags, so their order must match tabIcons and the addTab order in
	 * initTabs.
	 */
	private static final String[] tabTitles = new String[] { "发现", "动态", "直播", "记录", "我的" };
	private static final int[] tabIcons = new int[] {
		R.drawable.ic_tab_discover,
		R.drawable.ic_tab_dynamic,
		R.drawable.ic_tab_live,
		R.drawable.ic_tab_record,
		R.drawable.ic_tab_me
	};
	/** 各tab页在此登记; 再次点击当前tab时回调 onFinish (回到顶部). */
	public static OnFinishListener[] tabFragments = new OnFinishListener[tabTitles.length];
	/**
	 * Static so the static refreshRedPoint can reach it; null before initTabs runs and after the
	 * owning activity is destroyed.
	 */
	private static FragmentTabHost tabHost;
	/**
	 * Guards showProgramRecommend so that only one recommendation is loading or on screen at a
	 * time.
	 */
	private static boolean recommendShowing;
	/**
	 * Floating icon for the current program; tapping it reopens the player screen through
	 * recoverProgram.
	 */
	private SimpleDraweeView programIcon;
	/**
	 * Set by createTabView for position 2; it animates only while the live tab is current and the
	 * activity is resumed.
	 */
	private ImageView liveTabIcon;
	/**
	 * Starts at 0, so the first Back press is always far enough from it to show the toast.
	 */
	private static long lastBackPressTime = 0;
	/**
	 * Built on the first completed program and reused afterwards; the purchase prompts close it.
	 */
	private Dialog followPromptDialog;

	/**
	 * Position 2 uses the middle layout with the animated icon, while every other position gets
	 * its static icon from tabIcons.
	 */
	private View createTabView(LayoutInflater inflater, final int position, int icon) {
		View view = inflater.inflate(position == 2 ? R.layout.item_main_tab_middle : R.layout.item_main_tab, null);
		ImageView iconView = (ImageView)view.findViewById(R.id.iv_tab);
		if (position == 2) {
			// 直播
			liveTabIcon = iconView;
			// liveTabIcon must be assigned first, because startLiveTabAnimation draws on that
			// field.
			startLiveTabAnimation();
		} else {
			iconView.setImageResource(icon);
		}
		((TextView)view.findViewById(R.id.tv_tab)).setText(tabTitles[position]);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and UP return false so the tab widget still handles the press and switches
				// tabs; any other action, such as a move, returns true and is consumed.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Tags are the titles, so a match means the tab pressed is already
						// selected, and its registered fragment is told to go back to the top.
						if (tabTitles[position].equals(tabHost.getCurrentTabTag())) {
							if (tabFragments[position] != null) {
								tabFragments[position].onFinish();
							}
						} else {
							// Runs at touch-down, before the tab changes: pressing tab 2 from tab
							// 0 starts the live animation, and pressing tab 0 from tab 2 stops it.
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

	/** 弹出推荐的电台节目.  */
	public static synchronized void showProgramRecommend(final Activity activity) {
		// recommendShowing blocks a second popup while one is pending or shown.
		if (activity == null || recommendShowing) {
			return;
		}
		// A null recommendProgram means nothing is waiting, and the method returns without
		// touching the flag.
		final ProgramInfo program = LiveMessageHandler.getInstance().recommendProgram;
		if (program != null) {
			// Clearing recommendProgram first means a program is offered at most once.
			// recommendShowing is reset on every exit: either button, a failed dialog, or a null
			// bitmap.
			LiveMessageHandler.getInstance().recommendProgram = null;
			recommendShowing = true;
			// The bitmap is fetched inside TimedExecutor, and the dialog is built only inside
			// activity.runOnUiThread.
			TimedExecutor.executeTimed(new Runnable() {
				@Override
				public void run() {
					// If no bitmap comes back, the program is dropped, because recommendProgram
					// was already cleared.
					final Bitmap bitmap = BitmapLoader.getBitmap(activity, AppNavigator.toOriginalImageUrl(program.picUrl), false);
					if (bitmap != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
									dialog.getWindow().setContentView(R.layout.dialog_radio_program);
									dialog.getWindow().setWindowAnimations(R.style.RadioPopupAnim);
									// Not cancelable, so only the two buttons close it, and both
									// go through the listener that resets recommendShowing.
									dialog.setCancelable(false);
									// Both buttons share this listener; only v_program goes on to
									// open the program after closing.
									View.OnClickListener listener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
											recommendShowing = false;
											if (v.getId() == R.id.v_program) {
												AppNavigator.openProgramItem(activity, program);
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
									recommendShowing = false;
								}
							}
						});
					} else {
						recommendShowing = false;
					}
				}
			});
		}
	}

	/** 处理scheme跳转 (qk://...?type=&uid=&id=).  */
	public static void handleScheme(Activity activity, String scheme) {
		// A null or empty scheme is ignored.
		if (!TextUtils.isEmpty(scheme)) {
			LogUtils.info(TAG, "scheme:" + scheme);
			// A missing or non-numeric type does nothing. Unknown types fall through to default
			// and do nothing.
			int type;
			try {
				type = Integer.parseInt(SystemUtils.getQueryParam(scheme, "type")); //1节目，2电台详情，3个人主页，4直播间
			} catch (NumberFormatException e) {
				return;
			}
			long uid = SystemUtils.getLongParam(scheme, "uid");
			long id = SystemUtils.getLongParam(scheme, "id");
			switch (type) {
				case 1:
					// The scheme carries only uid and id, so the other arguments are passed as
					// empty strings and fixed numbers.
					AppNavigator.openProgram(activity, uid, "", "", id, 1, "", "", "", 0);
					break;

				case 2:
					activity.startActivity(new Intent(activity, RadioInfoActivity.class).putExtra("id", id).putExtra("uid", uid));
					break;

				case 3:
					activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", uid));
					break;

				case 4:
					AppNavigator.openLiveRoom(activity, uid);
					break;

				default:
					break;
			}
		}
	}

	/** 更新tab上的小红点: 1动态, 3记录(未读), 4我的(红包).  */
	public static void refreshRedPoint(int tab) {
		// Callers from other classes may run before initTabs or after the owner is destroyed; in
		// that case nothing happens.
		if (tabHost == null) {
			return;
		}
		boolean show;
		// Only tabs 1, 3 and 4 have a dot source; any other index returns without touching a view.
		switch (tab) {
			case 1:
				show = UserSettings.isDynamicRedPoint();
				break;

			case 3:
				show = ChatDatabase.getTotalRecordNum() > 0;
				break;

			case 4:
				show = ShowManager.getInstance().redPacketNum > 0;
				break;

			default:
				return;
		}
		// The tab index must follow the addTab order in initTabs, because getChildTabViewAt looks
		// up the tab view by position.
		tabHost.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.iv_point).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onNotify(final int type, String content) {
		// The notify type is used directly as a tab index and content is ignored; for example,
		// type 3 re-evaluates the record tab's unread dot.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshRedPoint(type);
			}
		});
	}

	/**
	 * Switching through here keeps the live icon in step with the selected tab.
	 */
	private void selectTab(int i) {
		tabHost.setCurrentTab(i);
		updateLiveTabIcon(i);
	}

	/**
	 * The animation resource is set again every time, because updateLiveTabIcon replaces it with a
	 * static image when another tab is chosen.
	 */
	private void startLiveTabAnimation() {
		liveTabIcon.setImageResource(R.drawable.anim_tab_live);
		Drawable drawable = liveTabIcon.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable)drawable).start();
		}
	}

	/**
	 * Any index other than 2 stops the running animation and shows the static live icon.
	 */
	private void updateLiveTabIcon(int i) {
		if (i == 2) {
			startLiveTabAnimation();
		} else {
			try {
				Drawable drawable = liveTabIcon.getDrawable();
				if (drawable != null && drawable instanceof AnimationDrawable) {
					((AnimationDrawable)drawable).stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			liveTabIcon.setImageResource(R.drawable.ic_tab_live_n);
		}
	}

	@Override
	public void onProgramUpdated(final ProgramInfo program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null program leaves visibility unchanged; only state 4 in onStateChanged hides
				// the icon.
				if (program != null) {
					programIcon.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onStateChanged(final int state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// States 0 to 2 show the icon and may spin it, state 3 stops the spin at its
				// current angle but keeps the icon visible, and state 4 stops it and hides the
				// icon.
				switch (state) {
					case 0:
					case 1:
					case 2:
						programIcon.setVisibility(View.VISIBLE);
						// Spins only while running. onResume replays state 2 when playing, so the
						// spin restarts after a pause.
						if (isRunning) {
							// 365*24*3600*1000L ms at 75 degrees per second: the icon turns once
							// every 4.8 s, effectively forever.
							programIcon.animate().rotation(2.3652E9f).setDuration(365 * 24 * 3600 * 1000L).setInterpolator(new LinearInterpolator()).start();
						}
						break;

					case 3:
						programIcon.animate().cancel();
						break;

					case 4:
						programIcon.animate().cancel();
						programIcon.setVisibility(View.GONE);
						break;

					default:
						break;
				}
			}
		});
	}

	@Override
	public void onMobileDataRequired(ProgramInfo program) {
		// Passes this activity to the static prompt, which other screens can also call.
		showMobileDataPrompt(activity);
	}

	/** Asks before a program plays over mobile data; confirming lets the one player go on. */
	public static void showMobileDataPrompt(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
				dialog.getWindow().setContentView(R.layout.dialog_network_program_prompt);
				// Cancelable: back, outside taps and the left button all close the dialog without
				// playing.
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
						// allowCellular is set before togglePlay is called, so the retried play
						// already sees it.
						ProgramPlayer.getInstance().allowCellular = true;
						ProgramPlayer.getInstance().togglePlay();
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void onTrialEnded(final ProgramInfo program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The buy button starts DHFanBuyActivity with request code 1, and onActivityResult
				// handles its result.
				DialogHelper.showFanRequiredForListenDialog(activity, program.fansName, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(activity, DHFanBuyActivity.class).putExtra("uid", program.userId)
								.putExtra("name", program.programName).putExtra("head", program.headUrl).putExtra("stats", "ok_bigfans_sucess_from_ctdialog"), 1);
					}
				}).show();
				// The pay prompt replaces any open follow prompt.
				if (followPromptDialog != null && followPromptDialog.isShowing()) {
					followPromptDialog.cancel();
				}
			}
		});
	}

	@Override
	public void onPurchaseRequired(final ProgramInfo program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The course dialog is given the program's course fields and a null final
				// argument.
				DialogHelper.showCourseBuyDialog(activity, program.courseId, program.courseName, program.liveStatus, program.liveLevel, null);
				if (followPromptDialog != null && followPromptDialog.isShowing()) {
					followPromptDialog.cancel();
				}
			}
		});
	}

	@Override
	public void onProgramCompleted(ProgramInfo program) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The click handler reads the player's current program when the button is pressed,
				// not the program passed to this callback.
				if (followPromptDialog == null) {
					followPromptDialog = new PromptDialog(activity, true, "关注主播", "短暂的遇见不如长久的陪伴，关注我精彩节目不再错过", "取消", "关注", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final ProgramInfo program = ProgramPlayer.getInstance().currentProgram;
							// Follows only when both ids are positive; on success the program's
							// followState becomes 2.
							if (program != null && program.programId > 0 && program.userId > 0) {
								AppNavigator.setFollow(activity, program.userId, true, new Runnable() {
									@Override
									public void run() {
										program.followState = 2; //关注后的回调
									}
								}, null);
							}
						}
					}, true);
				}
				// When programs complete back to back, the dialog that is already showing is left
				// as it is instead of being shown again.
				if (!followPromptDialog.isShowing()) {
					followPromptDialog.show();
				}
			}
		});
	}

	/**
	 * Must run after setContentView, because it looks up the tab host and the program icon in that
	 * layout.
	 */
	protected void initTabs() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// Tab fragments are placed in R.id.framelayout and managed by the support fragment
		// manager.
		tabHost.setup(this, getSupportFragmentManager(), R.id.framelayout);
		tabHost.getTabWidget().setDividerDrawable(null);
		// Tab tags are the titles, and this add order fixes the indices used elsewhere: 2 is the
		// live tab and 3 is the record tab. tabFragments uses the same indices.
		tabHost.addTab(tabHost.newTabSpec(tabTitles[0]).setIndicator(createTabView(inflater, 0, tabIcons[0])),
				DiscoverFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[1]).setIndicator(createTabView(inflater, 1, tabIcons[1])),
				DynamicFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[2]).setIndicator(createTabView(inflater, 2, tabIcons[2])),
				LiveListFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[3]).setIndicator(createTabView(inflater, 3, tabIcons[3])),
				RecordFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(tabTitles[4]).setIndicator(createTabView(inflater, 4, tabIcons[4])),
				MeFragment.class, null);
		// Only logs an event per tab; tab-specific UI work is done in selectTab and in the touch
		// listener.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(tabTitles[0])) {
					AppLog.logMessage("click_discover");
				} else if (tabId.equals(tabTitles[1])) {
					AppLog.logMessage("click_dynamic");
				} else if (tabId.equals(tabTitles[2])) {
					AppLog.logMessage("click_live");
				} else if (tabId.equals(tabTitles[3])) {
					AppLog.logMessage("click_record");
				} else if (tabId.equals(tabTitles[4])) {
					AppLog.logMessage("click_me");
				}
			}
		});
		// The screen opens on the live tab, index 2, which also starts its animation.
		selectTab(2);

		programIcon = (SimpleDraweeView)findViewById(R.id.iv_program);
		// Initial visibility comes from the player's current program; later changes arrive through
		// the player callbacks.
		programIcon.setVisibility(ProgramPlayer.getInstance().currentProgram == null ? View.GONE : View.VISIBLE);
		programIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.logMessage("click_playing");
				AppNavigator.recoverProgram(activity);
			}
		});
		// Registers this activity as the player's listener; onDestroy sets it back to null.
		ProgramPlayer.getInstance().setPlayerListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 1 matches the purchase started in onTrialEnded. Only a successful result
		// with a positive uid marks the current program's host.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1: //付费购买铁杆粉丝后
					// Reads the uid returned by the purchase screen, defaulting to 0, which the
					// check below rejects.
					long uid = data.getLongExtra("uid", 0);
					if (uid > 0) {
						ProgramInfo program = ProgramPlayer.getInstance().currentProgram;
						if (program != null && program.userId == uid) {
							// The flag is set on the shared in-memory program object held by the
							// player.
							program.isDhFan = true;
						}
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initTabs, which finds its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The system accounts' rows are seeded, then synced, before pushes are filed under them.
		ProfileManager.getInstance().syncRecentUsers();
		// Messaging is set up before the tabs are built.
		TcpManager.init(this);
		// The call SDK is set up and its listeners registered here, so an incoming call reaches this
		// activity.
		TencentRoomEngine.init(this, null);
		TencentRoomEngine.initCallManager(this, this, this);
		initTabs();

		// The listener is set before the launch intent is handled so message callbacks can reach
		// this activity.
		LiveMessageHandler.getInstance().chatListener = this;
		handleIntent(getIntent());
		// Location starts immediately only when permission is already granted; otherwise it
		// starts from onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			BaiduLocator.getInstance(this).start();
		} else {
			// Request code 1 is matched in onRequestPermissionsResult, which starts the locator if
			// a location permission is granted.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}

		// Cleared before starting the screen, so a recreated activity does not open it again.
		if (isNewUser) {
			isNewUser = false;
			startActivity(new Intent(activity, RecommendFollowActivity.class));
		}
	}

	@Override
	public void onDestroy() {
		// Detaches from the message handler and the player before teardown so no callback
		// reaches a destroyed activity.
		if (LiveMessageHandler.getInstance().chatListener == this) {
			LiveMessageHandler.getInstance().chatListener = null;
		}
		ProgramPlayer.getInstance().setPlayerListener(null);
		TencentRoomEngine.removeCallListeners(this, this);
		// Cleared only if this instance created it, leaving a newer instance's tab host in place.
		if (tabHost != null && tabHost.getContext() == this) {
			tabHost = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms send the user to the home screen instead of finishing
			// this activity. Back is always consumed.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				ToastUtils.show("再按一次返回键切换到桌面");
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
	public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
		// A null notification is ignored; otherwise the call is handed on to the room engine.
		if (notification != null) {
			TencentRoomEngine.onIncomingCall(callId, notification);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, not the launch intent.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * A positive type routes a notification (NotificationHelper puts type and info). Otherwise
	 * the optional tab and scheme extras are used.
	 */
	private void handleIntent(Intent intent) {
		// A missing type reads as 0, which goes to the tab and scheme path below.
		int type = intent.getIntExtra("type", 0);
		if (type > 0) {
			switch (type) {
				case 9: // 电台节目推荐
					showProgramRecommend(activity);
					break;

				case 10: // 开播提醒, info is the anchor's uid
					selectTab(2);
					// For type 10, info holds the uid as a decimal string, which is parsed to a
					// long before entering the room.
					String uid = intent.getStringExtra("info");
					if (!TextUtils.isEmpty(uid)) {
						AppNavigator.enterLiveRoom(activity, Long.parseLong(uid), null);
					}
					break;

				case 14: // 跳转推荐, info is the jump json
					String info = intent.getStringExtra("info");
					if (!TextUtils.isEmpty(info)) {
						try {
							JumpManager.getInstance().handleJump(activity, new JumpTarget(new JSONObject(info)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				// Any other positive type (1 chat, 2 notification, ...) lands on the record tab.
				default:
					//跳记录tab
					selectTab(3);
					break;
			}
		} else {
			// The default -1 leaves the tab unchanged; the scheme is handled whether or not a tab
			// was given.
			int tab = intent.getIntExtra("tab", -1);
			if (tab >= 0) {
				selectTab(tab);
			}
			handleScheme(activity, intent.getStringExtra("scheme"));
		}
	}

	@Override
	public void onPause() {
		// Cleared first, so a player state callback arriving during the pause does not start the
		// spin.
		isRunning = false;
		if (tabHost.getCurrentTab() == 2) {
			Drawable drawable = liveTabIcon.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable)drawable).stop();
			}
		}
		// The spin is cancelled here; onResume restarts it through onStateChanged(2) if the player
		// is still playing.
		programIcon.animate().cancel();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				// The loop stops at the first location entry in the results, so only that entry's
				// grant decides; with the request order in onCreate that is the coarse permission.
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							BaiduLocator.getInstance(this).start();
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
	public void onResume() {
		super.onResume();
		isRunning = true;
		// Restarts the live tab animation that onPause stopped, but only if the live tab is
		// current.
		if (tabHost.getCurrentTab() == 2) {
			startLiveTabAnimation();
		}
		if (ProgramPlayer.getInstance().isPlaying()) {
			onStateChanged(2);
		}
		// The three tabs with dots are re-evaluated from their stored sources each time the screen
		// comes back.
		refreshRedPoint(1);
		refreshRedPoint(3);
		refreshRedPoint(4);
		// Called on every resume; recommendShowing and the cleared recommendProgram keep a program
		// from being offered twice.
		showProgramRecommend(this);

		// The launch ad clicked on the launcher is opened once, then cleared.
		if (LauncherActivity.launchAd != null) {
			// The launch ad is handled on the first resume after launch; clearing it afterwards
			// stops later resumes from opening it again.
			JumpManager.getInstance().handleJump(this, LauncherActivity.launchAd);
			LauncherActivity.launchAd = null;
		}
	}
}

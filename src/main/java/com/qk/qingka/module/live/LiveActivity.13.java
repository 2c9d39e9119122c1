package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;
import unnamed.ActionTracker;
import unnamed.AppState;
import unnamed.EmoticonKeyboard;
import unnamed.KeyboardUtil;
import unnamed.LayoutUtil;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveMember;
import unnamed.Logger;
import unnamed.MessageAdapter;
import unnamed.RoomInfo;
import unnamed.TipPopup;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class LiveActivity extends MyBaseActivity implements LiveCallback {
	private long roomId;
	private boolean isLoading;
	private boolean isTimerRunning;

	private View backView;
	private ImageView animImageView;
	private ImageView avatarImage;
	private TextView noticeText;
	private View anchorPanel;
	private ListView messageListView;
	private View actionView;
	private View chatView;
	private View adminPanel;
	private ImageView signImage;
	private View bottomBar;
	private View liveGiftEntryView;
	private View secondOneView;
	private View floatLayout;
	private View guestListView;
	private SimpleDraweeView[] guestAvatars;
	private View charmRankView;
	private View contentView;
	private View callPanelView;
	private TextView titleView;
	private TextView popularityText;
	private RoomInfo roomInfo;
	private ImageView arrowImageView;
	private ImageView micImageView;
	private ImageView msgEffectView;
	private List<View> callVolumeViews;
	private TextView callApplyCountText;
	private TextView[] callNameViews;
	private View rankSelfView;
	private View sportImageView;
	private SimpleDraweeView anchorAvatar;
	private TextView anchorNameText;
	private SimpleDraweeView pkLeftAvatar;
	private SimpleDraweeView guestAvatar;
	private View anchorMuteView;
	private View addMicView;

	private TextView coinText;
	private TextView diamondText;
	private TextView leftScoreText;
	private TextView durationText;
	private SeekBar volumeSeekBar;
	private View pkVsView;
	private View pkPanel;
	private View pkRootView;
	private View pkBackgroundView;
	private View pkClockView;
	private View pkTimeView;
	private TextView pkCountdownText;
	private TextView eavesdropCountText;
	private View followView;
	private View bottomBarView;
	private View extraView;
	private View footerPanel;

	private View closeView;
	private View lockView;

	private View[] seatViews;
	private SimpleDraweeView[] seatAvatars;
	private View[] seatViews2;

	private MessageAdapter messageAdapter;
	private boolean chatAllowed;
	private boolean autoScrollEnabled;
	private boolean isConnected;
	private boolean isAutoPlay;
	private long lastMessageTime;
	private long lastCallActionTime;
	private View leftAvatar;
	private View rightAvatar;
	private View bottomMenuView;
	private View chatTextView;
	private TextView giftButtonText;
	private View giftAreaView;
	private View lastGiftView;
	private SimpleDraweeView giftTargetAvatar;
	private TextView giftTargetName;
	private TextView giftTargetDesc;
	private View giftIconView;
	private View menuPkRedPointView;

	private View[] effectViews;
	private View[] effectBgViews;
	private SimpleDraweeView[] effectHeadViews;
	private SimpleDraweeView[] effectGiftViews;
	private TextView[] effectNameTexts;
	private TextView[] effectGiftTexts;
	private StrokeTextView[] effectTotalTexts;
	private TextView[] effectNumTexts;
	private StrokeTextView[] effectHitTexts;
	private View enterEffect100View;
	private ImageView enterEffect100Image;
	private SimpleDraweeView enterEffect100Head;
	private TextView enterEffect100NameText;
	private View enterEffect1001View;
	private ImageView enterEffect1001Image;
	private SimpleDraweeView enterEffect1001Head;
	private TextView enterEffect1001NameText;
	private View enterEffect2View;
	private ImageView enterEffect2Image;
	private SimpleDraweeView enterEffect2Head;
	private TextView enterEffect2NameText;
	private View comboView;
	private ImageView comboImageView;
	private SimpleDraweeView comboDraweeView;
	private TextView comboText;
	private View activeView;
	private SimpleDraweeView activeWebImage;

	private Dialog dialogChat;
	private View viewNoticeChat;
	private EditText etChat;
	private View viewEmoticon;
	private boolean isKeyboardShown;
	private boolean isEmoticonShown;
	private EmoticonKeyboard emoticonKeyboard;
	private Dialog dialogGift;
	private long muteEndTime;

	private View enterEffect100ArrowView;

	private View enterEffect3View;
	private ImageView enterEffect3Image;
	private SimpleDraweeView enterEffect3Head;
	private TextView enterEffect3NameText;

	private boolean callBusy;

	private LiveManager liveManager = LiveManager.getInstance();

	@Override
	protected void initListener() {
		avatarImage = (ImageView) findViewById(R.id.iv_loading);
		avatarImage.setVisibility(View.VISIBLE);
		// roomInfo must already be set before this method runs, because its title and anchorUid
		// are read here and in the click handlers.
		initTopBarIcon(roomInfo.title, false, 0);

		backView = findViewById(R.id.v_title);
		backView.setVisibility(View.VISIBLE);

		anchorPanel = findViewById(R.id.v_more);
		anchorPanel.setVisibility(View.GONE);

		actionView = findViewById(R.id.tv_action);
		actionView.setVisibility(View.GONE);

		adminPanel = findViewById(R.id.v_super);
		adminPanel.setVisibility(View.GONE);

		chatView = findViewById(R.id.v_program_list);
		chatView.setVisibility(View.GONE);

		bottomBar = findViewById(R.id.v_gf_mute);
		bottomBar.setVisibility(View.GONE);

		findViewById(R.id.tv_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// only the anchor may rename the live room
				if (compareAndSetReady(false, false) || roomInfo.anchorUid != UserSession.getUid()) {
					return;
				}
				// The rename dialog is built once and reused. The text, hint and listeners are
				// rebound on every open so the field starts from the current title.
				if (dialogGift == null) {
					dialogGift = new Dialog(activity, R.style.DialogTheme);
					dialogGift.getWindow().setContentView(R.layout.dialog_live_title);
					dialogGift.findViewById(R.id.v_cancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogGift.cancel();
						}
					});
				}
				final EditText editText = (EditText) dialogGift.findViewById(R.id.et_content);
				editText.setText(roomInfo.title);
				editText.setSelection(editText.length());
				editText.setHint("请输入新的直播标题");
				dialogGift.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						KeyboardUtil.hide(editText);
					}
				});
				dialogGift.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						KeyboardUtil.show(editText);
					}
				});
				dialogGift.findViewById(R.id.v_ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only empty input is rejected at this point.
						if (editText.length() > 0) {
							final String content = editText.getText().toString();
							// Cancelling here also fires the OnCancelListener, which hides the
							// keyboard before the progress dialog shows.
							dialogGift.cancel();
							showProgress(null, "正在提交...", false);
							ThreadPool.execute(new Runnable() {
								@Override
								public void run() {
									// The rename runs on a pool thread. roomInfo.title changes
									// only if updateRoom returns true, and the progress is
									// dismissed either way.
									if (liveManager.updateRoom(0, 9, content, 0)) {
										roomInfo.title = content;
										ToastUtil.show("更改成功");
									}
									dismissProgress();
								}
							});
						} else {
							ToastUtil.show("请输入新标题");
						}
					}
				});
				dialogGift.show();
			}
		});

		contentView = findViewById(R.id.v_top);
		contentView.setVisibility(View.VISIBLE);

		animImageView = (ImageView) findViewById(R.id.iv_skin_top);

		anchorAvatar = (SimpleDraweeView) findViewById(R.id.iv_anchor_head);

		anchorMuteView = findViewById(R.id.v_anchor_mute);
		anchorMuteView.setVisibility(View.GONE);

		anchorNameText = (TextView) findViewById(R.id.tv_anchor_name);

		seatViews = new View[4];
		seatViews[0] = findViewById(R.id.v_call_1);
		seatViews[1] = findViewById(R.id.v_call_2);
		seatViews[2] = findViewById(R.id.v_call_3);
		seatViews[3] = findViewById(R.id.v_call_4);
		for (int i = 0; i < seatViews.length; i++) {
			final int index = i;
			seatViews[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A seat index at or past callMembers.size() is an empty seat, and clicks on
					// it are ignored.
					if (compareAndSetReady(false, false) || roomInfo.callMembers == null || roomInfo.callMembers.size() <= index) {
						return;
					}
					final LiveMember member = roomInfo.callMembers.get(index);
					if (member.uid == UserSession.getUid()) {
						long now = System.currentTimeMillis();
						// Toggling your own seat is limited to once per 5000ms. lastCallActionTime
						// changes only when a toggle goes through.
						if (now - lastCallActionTime < 5000) {
							ToastUtil.show("操作过快，请稍后重试");
							return;
						}
						lastCallActionTime = now;

						// callBusy is one activity-wide flag, not one per seat. It is flipped only
						// from the seat whose member is the current user.
						callBusy = !callBusy;

						member.busy = callBusy;

						// The busy icon wins over the mute icon. Resource 0 clears the background
						// when neither applies.
						if (callBusy) {
							seatViews2[index].setBackgroundResource(R.drawable.ic_live_call_busy);
						} else if (member.muted) {
							seatViews2[index].setBackgroundResource(R.drawable.ic_live_call_mute);
						} else {
							seatViews2[index].setBackgroundResource(0);
						}

						// The call mic is enabled only when the user is neither busy nor muted.
						if (callBusy || member.muted) {
							setHotlineMic(false, false);
						} else {
							setHotlineMic(true, false);
						}

						ThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								// The call state goes to the server off the main thread, with 6
								// for busy and 7 for not busy. The seat icon and mic are already
								// switched, whatever the result.
								liveManager.updateCallState(roomInfo.anchorUid, callBusy ? 6 : 7, 0);
							}
						});
					} else {
						// Clicking someone else's seat opens the actions for that member.
						showUserActions(member.uid, member.type);
					}
				}
			});
			seatViews[i].setVisibility(View.GONE);
		}

		seatAvatars = new SimpleDraweeView[4];
		seatAvatars[0] = (SimpleDraweeView) findViewById(R.id.iv_call_head_1);
		seatAvatars[1] = (SimpleDraweeView) findViewById(R.id.iv_call_head_2);
		seatAvatars[2] = (SimpleDraweeView) findViewById(R.id.iv_call_head_3);
		seatAvatars[3] = (SimpleDraweeView) findViewById(R.id.iv_call_head_4);

		// There are five entries: index 0 is the anchor and indexes 1 to 4 are seats 0 to 3. Seat
		// i therefore maps to callVolumeViews.get(i + 1), while seatViews, seatAvatars, seatViews2
		// and callNameViews use i.
		callVolumeViews = new ArrayList<>();
		callVolumeViews.add(findViewById(R.id.v_call_volum_anchor));
		callVolumeViews.add(findViewById(R.id.v_call_volum_1));
		callVolumeViews.add(findViewById(R.id.v_call_volum_2));
		callVolumeViews.add(findViewById(R.id.v_call_volum_3));
		callVolumeViews.add(findViewById(R.id.v_call_volum_4));

		seatViews2 = new View[4];
		seatViews2[0] = findViewById(R.id.v_call_state_1);
		seatViews2[1] = findViewById(R.id.v_call_state_2);
		seatViews2[2] = findViewById(R.id.v_call_state_3);
		seatViews2[3] = findViewById(R.id.v_call_state_4);

		callNameViews = new TextView[4];
		callNameViews[0] = (TextView) findViewById(R.id.tv_call_name_1);
		callNameViews[1] = (TextView) findViewById(R.id.tv_call_name_2);
		callNameViews[2] = (TextView) findViewById(R.id.tv_call_name_3);
		callNameViews[3] = (TextView) findViewById(R.id.tv_call_name_4);

		addMicView = findViewById(R.id.v_call_top);
		addMicView.setVisibility(View.VISIBLE);

		arrowImageView = (ImageView) findViewById(R.id.iv_call);

		callApplyCountText = (TextView) findViewById(R.id.tv_call_apply_count);

		titleView = (TextView) findViewById(R.id.tv_call);

		updateCallButton();

		callPanelView = findViewById(R.id.v_follow_anchor);
		callPanelView.setVisibility(View.GONE);

		popularityText = (TextView) findViewById(R.id.tv_anchor_rank);
		popularityText.setVisibility(View.GONE);

		charmRankView = findViewById(R.id.v_hour_ten);
		charmRankView.setVisibility(View.GONE);

		rankSelfView = findViewById(R.id.v_hour_one);
		rankSelfView.setVisibility(View.GONE);

		sportImageView = findViewById(R.id.v_hour_colon);
		sportImageView.setVisibility(View.GONE);

		leftAvatar = findViewById(R.id.v_minute_ten);

		rightAvatar = findViewById(R.id.v_minute_one);

		liveGiftEntryView = findViewById(R.id.v_second_ten);

		secondOneView = findViewById(R.id.v_second_one);

		floatLayout = findViewById(R.id.v_pk);
		floatLayout.setVisibility(View.GONE);

		closeView = findViewById(R.id.v_pk_start);

		pkVsView = findViewById(R.id.v_pk_start_left);
		LayoutUtil.scaleLayoutParams(pkVsView.getLayoutParams(), 580, 0);

		pkPanel = findViewById(R.id.v_pk_start_right);
		LayoutUtil.scaleLayoutParams(pkPanel.getLayoutParams(), 580, 0);

		pkRootView = findViewById(R.id.v_pk_start_flash);

		pkBackgroundView = findViewById(R.id.v_pk_start_light);

		pkClockView = findViewById(R.id.v_pk_bg);

		pkLeftAvatar = (SimpleDraweeView) findViewById(R.id.iv_pk_head_left);

		guestAvatar = (SimpleDraweeView) findViewById(R.id.iv_pk_head_right);

		bottomBarView = findViewById(R.id.v_pk_anchor_mute);
		bottomBarView.setVisibility(View.GONE);

		extraView = findViewById(R.id.v_pk_vs);

		footerPanel = findViewById(R.id.v_pk_info);

		coinText = (TextView) findViewById(R.id.tv_pk_name_left);

		diamondText = (TextView) findViewById(R.id.tv_pk_name_right);

		volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_pk);
		// the PK progress bar only displays the score, so touches are swallowed
		volumeSeekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		leftScoreText = (TextView) findViewById(R.id.tv_pk_gold_left);

		durationText = (TextView) findViewById(R.id.tv_pk_gold_right);

		pkTimeView = findViewById(R.id.v_pk_time);

		pkCountdownText = (TextView) findViewById(R.id.tv_pk_time);

		eavesdropCountText = (TextView) findViewById(R.id.tv_user_count);

		followView = findViewById(R.id.v_rank_no);
		followView.setVisibility(View.GONE);

		guestListView = findViewById(R.id.v_rank);
		guestListView.setVisibility(View.GONE);

		guestAvatars = new SimpleDraweeView[3];
		guestAvatars[0] = (SimpleDraweeView) findViewById(R.id.iv_rank_1);

		guestAvatars[1] = (SimpleDraweeView) findViewById(R.id.iv_rank_2);

		guestAvatars[2] = (SimpleDraweeView) findViewById(R.id.iv_rank_3);

		lockView = findViewById(R.id.v_notice);
		// While visible, lockView consumes every touch so nothing underneath it reacts.
		lockView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		lockView.setVisibility(View.GONE);

		noticeText = (TextView) findViewById(R.id.tv_notice);
		noticeText.setVisibility(View.GONE);

		micImageView = (ImageView) findViewById(R.id.iv_msg_list_bg);

		msgEffectView = (ImageView) findViewById(R.id.iv_msg_list_effect);

		messageListView = (ListView) findViewById(R.id.lv_list);
		messageAdapter = new MessageAdapter(this, this);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// On press, signImage slides right by its own width (X from 0 to 1 of
						// self). If a slide-back from an earlier release is still pending, it is
						// cancelled instead, so the image stays out.
						if (signImage.getVisibility() == View.VISIBLE) {
							// This marks that this press was handled, so the matching ACTION_UP
							// schedules exactly one slide-back.
							isTimerRunning = true;
							if (isLoading) {
								isLoading = false;
								signImage.removeCallbacks(hideRunnable);
							} else {
								TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
										.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
										0, Animation.RELATIVE_TO_SELF, 0);
								animation.setInterpolator(new LinearInterpolator());
								animation.setDuration(200);
								animation.setFillAfter(true);
								signImage.startAnimation(animation);
							}
						}
						// A touch counts as manual browsing only when the list is away from the
						// bottom. It stamps lastMessageTime and turns off auto-scroll until
						// onScroll reaches the end again.
						if (!isConnected) {
							lastMessageTime = System.currentTimeMillis();
							autoScrollEnabled = false;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (!isConnected) {
							lastMessageTime = System.currentTimeMillis();
							autoScrollEnabled = false;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (signImage.getVisibility() == View.VISIBLE) {
							if (isTimerRunning) {
								isTimerRunning = false;
								isLoading = true;
								// signImage slides back 1000ms after the finger lifts. isLoading
								// stays true until hideRunnable runs or a new press cancels it.
								signImage.postDelayed(hideRunnable, 1000);
							}
						}
						break;
				}
				return false;
			}

			// This slides signImage from 1 back to 0 of its width. setFillAfter keeps it at the
			// end position of each slide.
			final Runnable hideRunnable = new Runnable() {
				@Override
				public void run() {
					if (isLoading) {
						isLoading = false;
						TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation
								.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(200);
						animation.setFillAfter(true);
						signImage.startAnimation(animation);
					}
				}
			};
		});
		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This is true only when the last item is visible, so isConnected here means the
				// list sits at its bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isConnected = true;
					autoScrollEnabled = true;
				} else {
					isConnected = false;
				}
			}
		});

		effectViews = new View[2];
		effectViews[0] = findViewById(R.id.v_effect_1);
		effectViews[0].setVisibility(View.GONE);
		effectViews[1] = findViewById(R.id.v_effect_2);
		effectViews[1].setVisibility(View.GONE);

		effectBgViews = new View[2];
		effectBgViews[0] = findViewById(R.id.v_effect_1_bg);
		effectBgViews[1] = findViewById(R.id.v_effect_2_bg);

		effectHeadViews = new SimpleDraweeView[2];
		effectHeadViews[0] = (SimpleDraweeView) findViewById(R.id.iv_effect_head_1);
		effectHeadViews[1] = (SimpleDraweeView) findViewById(R.id.iv_effect_head_2);

		effectGiftViews = new SimpleDraweeView[2];
		effectGiftViews[0] = (SimpleDraweeView) findViewById(R.id.iv_effect_gift_1);
		effectGiftViews[1] = (SimpleDraweeView) findViewById(R.id.iv_effect_gift_2);

		effectNameTexts = new TextView[2];
		effectNameTexts[0] = (TextView) findViewById(R.id.tv_effect_name_1);
		effectNameTexts[1] = (TextView) findViewById(R.id.tv_effect_name_2);

		effectGiftTexts = new TextView[2];
		effectGiftTexts[0] = (TextView) findViewById(R.id.tv_effect_gift_1);
		effectGiftTexts[1] = (TextView) findViewById(R.id.tv_effect_gift_2);

		effectTotalTexts = new StrokeTextView[2];
		effectTotalTexts[0] = (StrokeTextView) findViewById(R.id.tv_effect_total_1);
		effectTotalTexts[0].setStroke(LayoutUtil.dp2px(1), 0xFFB26000);
		effectTotalTexts[1] = (StrokeTextView) findViewById(R.id.tv_effect_total_2);
		effectTotalTexts[1].setStroke(LayoutUtil.dp2px(1), 0xFFB26000);

		effectNumTexts = new TextView[2];
		effectNumTexts[0] = (TextView) findViewById(R.id.tv_effect_num_1);
		effectNumTexts[0].getPaint().setFakeBoldText(true);
		effectNumTexts[1] = (TextView) findViewById(R.id.tv_effect_num_2);
		effectNumTexts[1].getPaint().setFakeBoldText(true);

		effectHitTexts = new StrokeTextView[2];
		effectHitTexts[0] = (StrokeTextView) findViewById(R.id.tv_effect_hit_1);
		effectHitTexts[0].setStroke(LayoutUtil.dp2px(1), 0xFFC44D19);
		effectHitTexts[1] = (StrokeTextView) findViewById(R.id.tv_effect_hit_2);
		effectHitTexts[1].setStroke(LayoutUtil.dp2px(1), 0xFFC44D19);

		comboView = findViewById(R.id.v_enter_effect_1);
		comboView.setVisibility(View.GONE);

		comboImageView = (ImageView) findViewById(R.id.iv_enter_effect_1);

		comboDraweeView = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_1_head);

		comboText = (TextView) findViewById(R.id.tv_enter_effect_1_name);

		enterEffect2View = findViewById(R.id.v_enter_effect_2);
		enterEffect2View.setVisibility(View.GONE);

		enterEffect2Image = (ImageView) findViewById(R.id.iv_enter_effect_2);
		enterEffect2Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_2_head);
		enterEffect2NameText = (TextView) findViewById(R.id.tv_enter_effect_2_name);

		enterEffect3View = findViewById(R.id.v_enter_effect_3);
		enterEffect3View.setVisibility(View.GONE);

		enterEffect3Image = (ImageView) findViewById(R.id.iv_enter_effect_3);
		enterEffect3Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_3_head);
		enterEffect3NameText = (TextView) findViewById(R.id.tv_enter_effect_3_name);

		enterEffect100ArrowView = findViewById(R.id.v_enter_effect_100_arrow);
		enterEffect100ArrowView.setVisibility(View.GONE);

		enterEffect100View = findViewById(R.id.v_enter_effect_100);
		enterEffect100View.setVisibility(View.GONE);

		enterEffect100Image = (ImageView) findViewById(R.id.iv_enter_effect_100);
		enterEffect100Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_100_head);
		enterEffect100NameText = (TextView) findViewById(R.id.tv_enter_effect_100_name);

		enterEffect1001View = findViewById(R.id.v_enter_effect_1001);
		enterEffect1001View.setVisibility(View.GONE);

		enterEffect1001Image = (ImageView) findViewById(R.id.iv_enter_effect_1001);
		enterEffect1001Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_1001_head);
		enterEffect1001NameText = (TextView) findViewById(R.id.tv_enter_effect_1001);

		activeWebImage = (SimpleDraweeView) findViewById(R.id.iv_active_web);
		activeWebImage.setVisibility(View.GONE);

		activeView = findViewById(R.id.v_active);
		activeView.setVisibility(View.GONE);

		signImage = (ImageView) findViewById(R.id.iv_sign);
		signImage.setVisibility(View.GONE);

		bottomMenuView = findViewById(R.id.v_menu);

		chatTextView = findViewById(R.id.v_chat_text);

		giftButtonText = (TextView) findViewById(R.id.tv_give);

		giftAreaView = findViewById(R.id.v_last_gift_body);

		lastGiftView = findViewById(R.id.v_last_gift);
		lastGiftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap sends once. chatAllowed gates a single hint telling the user that a long
				// press keeps sending, and ActionTracker records that the hint was shown.
				playCurrentFrame();
				if (chatAllowed) {
					chatAllowed = false;
					ActionTracker.setLastGiftTipShown();
					TipPopup.show(activity, Gravity.LEFT | Gravity.TOP, "长按即可连续送礼", lastGiftView, -LayoutUtil.dp2px(72), -LayoutUtil.dp2px
							(97));
				}
			}
		});
		lastGiftView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Holding the button starts a pool-thread loop that calls playCurrentFrame every
				// 300ms until isAutoPlay is cleared. An interrupt only logs and the loop
				// continues.
				isAutoPlay = true;
				// keep sending while the button is held down
				ThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						while (isAutoPlay) {
							playCurrentFrame();
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Returning false leaves normal click handling to the framework, so a click can
				// still fire on release.
				return false;
			}
		});
		lastGiftView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// Both press and release clear isAutoPlay, which ends any running loop.
						// This listener returns false so click and long click still reach the
						// view.
						isAutoPlay = false;
						break;
				}
				return false;
			}
		});

		giftTargetAvatar = (SimpleDraweeView) findViewById(R.id.iv_last_gift);

		giftTargetName = (TextView) findViewById(R.id.tv_last_gift);

		giftTargetDesc = (TextView) findViewById(R.id.tv_last_gift_num);

		giftIconView = findViewById(R.id.v_menu_pk_body);

		menuPkRedPointView = findViewById(R.id.v_menu_pk_red_point);

		updateBottomButtons();

		dialogChat = new Dialog(activity, R.style.DialogTheme);
		Window window = dialogChat.getWindow();
		window.setContentView(R.layout.dialog_live_edit);
		// No dim, a full-screen size and no window animation keep the chat dialog as a transparent
		// overlay on the room. v_out is the area around the chat bar.
		window.setDimAmount(0);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(0);
		dialogChat.findViewById(R.id.v_out).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogChat.dismiss();
				KeyboardUtil.hide(etChat);
				// The bottom menu comes back 100ms after the keyboard is asked to hide, not at
				// once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomMenuView.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		});
		// a large downward shift of the chat bar means the soft keyboard was closed
		dialogChat.findViewById(R.id.v_chat).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
					oldRight, int oldBottom) {
				// The chat bar moving down by more than 24dp is taken as the keyboard closing, but
				// only while the emoticon panel is hidden. When isKeyboardShown is false the first
				// such shift only sets it; only a later shift while it is already true closes the
				// dialog. The emoticon toggle and the etChat click clear it, so the jump from
				// swapping panels is not taken as the keyboard closing.
				if (top > LayoutUtil.dp2px(24) + oldTop && !isEmoticonShown) {
					if (!isKeyboardShown) {
						isKeyboardShown = true;
					} else {
						dialogChat.dismiss();
						bottomMenuView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		viewNoticeChat = dialogChat.findViewById(R.id.v_chat_notice);
		viewNoticeChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isEmoticonShown = false;
				viewEmoticon.setVisibility(View.GONE);
				dialogChat.dismiss();
				KeyboardUtil.hide(etChat);
				bottomMenuView.setVisibility(View.VISIBLE);
				// roomId goes out under the "uid" extra with request code 4. The dialog and
				// keyboard are closed first.
				startActivityForResult(new Intent(activity, LiveChatNoticeActivity.class).putExtra("uid", roomId), 4);
			}
		});
		viewNoticeChat.setVisibility(View.GONE);
		etChat = (EditText) dialogChat.findViewById(R.id.et_chat);
		etChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Enter key is consumed so it adds no line break. Newlines are also stripped
				// before sending.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		etChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coming back from the emoticon panel clears the flag for the same reason.
				if (isEmoticonShown) {
					isKeyboardShown = false;
				}
				isEmoticonShown = false;
				viewEmoticon.setVisibility(View.GONE);
				KeyboardUtil.show(etChat);
			}
		});
		viewEmoticon = dialogChat.findViewById(R.id.v_emoticon);
		viewEmoticon.setVisibility(View.GONE);
		// Below KITKAT the emoticon switch is hidden and the panel can never open.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialogChat.findViewById(R.id.v_emoticon_switch).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isEmoticonShown = !isEmoticonShown;
					if (isEmoticonShown) {
						KeyboardUtil.hide(etChat);
						// The emoticon panel appears 100ms after the keyboard is asked to hide, so
						// the two do not overlap.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								viewEmoticon.setVisibility(View.VISIBLE);
							}
						}, 100);
					} else {
						// Clearing the flag makes the layout shift caused by hiding the panel arm
						// the detector instead of closing the dialog.
						isKeyboardShown = false;
						viewEmoticon.setVisibility(View.GONE);
						KeyboardUtil.show(etChat);
					}
				}
			});
		} else {
			dialogChat.findViewById(R.id.v_emoticon_switch).setVisibility(View.GONE);
		}
		dialogChat.findViewById(R.id.v_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mute check comes first. While AppState.currentTime() is before muteEndTime,
				// nothing else happens and the typed text is kept.
				if (AppState.currentTime() < muteEndTime) {
					ToastUtil.show("你被禁言中");
				} else if (KeyboardUtil.checkAvailable(activity, true) && !compareAndSetReady(false, false) && etChat.length() > 0) {
					String content = etChat.getText().toString().trim().replace("\n", "");
					// Text that is only whitespace or newlines is refused, but the field is still
					// cleared and the dialog closed.
					if (content.length() == 0) {
						ToastUtil.show("不能发送空白消息");
					} else {
						reportEnter(content);
					}
					etChat.setText("");
					isEmoticonShown = false;
					viewEmoticon.setVisibility(View.GONE);
					dialogChat.dismiss();
					KeyboardUtil.hide(etChat);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomMenuView.setVisibility(View.VISIBLE);
						}
					}, 100);
				}
			}
		});
		dialogChat.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Logger.log(simpleName, "dialogChat onShow");
				// This sets the flag up front, so the first large downward shift after the dialog
				// opens closes it.
				isKeyboardShown = true;
				bottomMenuView.setVisibility(View.GONE);
				KeyboardUtil.show(etChat);
				// The keyboard is requested again 100ms later, after the dialog window has
				// settled.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						KeyboardUtil.show(etChat);
					}
				}, 100);
				autoScrollEnabled = true;
				// This waits 300ms for the keyboard to resize the layout before jumping to the
				// newest message.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						messageListView.setSelection(messageAdapter.getCount() - 1);
					}
				}, 300);
			}
		});
		dialogChat.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Logger.log(simpleName, "dialogChat onCancel");
				autoScrollEnabled = true;
				// A cancel (back key) jumps to the newest message at once, with no delay.
				messageListView.setSelection(messageAdapter.getCount() - 1);
				KeyboardUtil.hide(etChat);
				bottomMenuView.setVisibility(View.VISIBLE);
			}
		});
		dialogChat.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.log(simpleName, "dialogChat onDismiss");
				// This runs after every close, including cancel, so the next open starts with the
				// keyboard and panel flags reset.
				isEmoticonShown = false;
				viewEmoticon.setVisibility(View.GONE);
				isKeyboardShown = false;
			}
		});
		emoticonKeyboard = new EmoticonKeyboard(this, dialogChat, new EmoticonKeyboard.EmoticonListener() {
			@Override
			public void onEmoticonClick(String emoticon) {
				if (!TextUtils.isEmpty(emoticon)) {
					int start = etChat.getSelectionStart();
					// The delete key arrives as this label. Nothing is removed when the cursor is
					// at position 0.
					if (emoticon.equals("删除")) {
						if (start > 0) {
							// an emoticon takes two chars, so remove both at once
							if (start > 1 && emoticonKeyboard.isEmoticonChar(etChat.getText().charAt(start - 1))) {
								// For example, with the cursor at 4 after a two-char emoticon,
								// chars 2 to 4 are removed.
								etChat.getText().delete(start - 2, start);
							} else {
								etChat.getText().delete(start - 1, start);
							}
						}
					} else {
						// Emoticons are inserted at the cursor, not appended at the end.
						etChat.getText().insert(start, emoticon);
					}
				}
			}
		});
		emoticonKeyboard.init();
	}

}

package com.qk.qingka.module.live;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.rank.RankAnchorActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import java.util.LinkedHashMap;
import unnamed.Analytics;
import unnamed.AppState;
import unnamed.Gift;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.LiveRoomApi;
import unnamed.Logger;
import unnamed.OrderInfo;
import unnamed.RoomInfo;
import unnamed.ThreadPool;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class LiveActivity extends MyBaseActivity implements LiveCallback{

	private LiveManager liveManager = LiveManager.b();

	private RoomInfo roomInfo;
	private long roomId;

	private View anchorPanel;
	private View adminPanel;
	private View chatPanelView;

	private ImageView animImageView;
	private Dialog chatDialog;
	private View chatView;
	private View chatNoticeView;
	private TextView popularityText;
	private View bannerView;
	private View bannerView2;
	private TextView goldText;
	private boolean hotlineMicOn;
	private boolean callApplying;

	private SimpleDraweeView[] seatAvatars;
	private View[] seatViews2;

	private TextView roomNameText;

	//礼物列表
	private LinkedHashMap<Integer, Gift> giftMap;

	private boolean isAdmin;
	private boolean canInvite;
	private boolean isBlocked;
	private TextView callApplyCountText;

	@Override
	public void recoverLive() {
		if (compareAndSetReady(false, false)) {
			return;
		}
		//直播恢复 获取直播间信息
		Logger.a(simpleName, "onRecoverLive start");
		ThreadPool.a(new Runnable() {
			@Override
			public void run() {
				RoomInfo roomInfo1 = liveManager.a(roomId, false, false);
				if (compareAndSetReady(false, false)) {
					return;
				}

				// zd marks whether a fetched room info should replace the current one; it is set
				// false whenever the result is null or has b <= 0.
				boolean zd = true;
				if (roomInfo1 != null && roomInfo1.b <= 0) {
					zd = false;
					// Only the code -180901 ends the live; other non-positive results leave the
					// screen unchanged.
					if (roomInfo1.a == -180901) {
						//直播结束
						finishLive("\u76f4\u64ad\u5df1\u7ed3\u675f", false);
						Logger.a(simpleName, "exit : onRecoverLive");
					}
				} else if (roomInfo1 == null) {
					zd = false;
					// A null result is fetched once more before giving up.
					roomInfo1 = liveManager.a(roomId, false, false);
					if (compareAndSetReady(false, false)) {
						return;
					}
					if (roomInfo1 != null && roomInfo1.b <= 0) {
						if (roomInfo1.a == -180901) {
							//直播结束
							finishLive("\u76f4\u64ad\u5df1\u7ed3\u675f", false);
							Logger.a(simpleName, "exit : onRecoverLive");
						}
					} else if (roomInfo1 != null) {
						zd = true;
					}
				}
				if (zd) {
					try {
						// C and D are carried over from the old room info, so these two values are
						// kept across the refresh.
						roomInfo1.C = roomInfo.C;
						roomInfo1.D = roomInfo.D;
						scheduleHeartbeat(roomInfo1.F);

						// The field is replaced before the UI runnable is posted, because that
						// runnable reads roomInfo.B.
						roomInfo = roomInfo1;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//重新刷新界面
								loadRoomState(true);
								giftMap = roomInfo.B;
								// If the dialog is open, it is closed and opened again through
								// onClickGive so it is rebuilt after giftMap is replaced.
								if (chatDialog != null){
									if (chatDialog.isShowing()){
										chatDialog.cancel();
										onClickGive(null);
									}
								}
								Logger.a(simpleName, "onRecoverLive sucess");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					cancelProgress();
				}
			}
		});
	}

	@Override
	public void buyFan() {
		if (compareAndSetReady(false, false)){
			return;
		}
		if (roomInfo.e){
			return;
		}
		// Request code 1 is handled in onActivityResult.
		startActivityForResult(new Intent(activity, DHFanBuyActivity.class).putExtra("uid", roomInfo.r).putExtra("name", roomInfo.t).putExtra("head", roomInfo.u), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled screens change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10103:
					// Request code 10103 is passed to the Tencent SDK with a listener that ignores
					// every outcome.
					Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {

						@Override
						public void onComplete(Object o) {
						}

						@Override
						public void onError(UiError uiError) {
						}

						@Override
						public void onCancel() {
						}
					});
					break;
				case 3: {
					if (goldText != null) {
						goldText.setText(Integer.toString(UserSession.b));
					}

					int id = data.getIntExtra("id", 0);
					int gold = data.getIntExtra("gold", 0);
					String title = data.getStringExtra("title");
					// Both extras default to 0, so a red packet is shown only when both id and
					// gold are positive.
					if (id > 0 && gold > 0) {
						showRedPacket(new OrderInfo(id, gold, title, UserSession.a(), UserSession.b().b, UserSession.b().e));
					}
					break;
				}
				case 4:
					reportEnter(data.getStringExtra("content"));
					break;
				case 1:
					long fanId = data.getLongExtra("uid", 0L);
					if (fanId == roomId){
						setMicLocked(true);
					}
					break;
				case 2:
					int newId = data.getIntExtra("id", -1);
					// The default is -1, so an id of 0 is still accepted.
					if (newId >= 0){
						roomInfo.d = newId;
						updateTopIcon();
					}
					break;
			}
		}
	}

	public void onClickAnchor(View v) {
		if (compareAndSetReady(false, false)) {
			return;
		}
		if (canInvite) {
			if (hotlineMicOn){
				setHotlineMicUi(false);
			} else {
				setHotlineMicUi(true);
			}
		} else{
			showUserActions(roomInfo.r, 2);
		}
	}

	public void onClickAnchorRank(View v) {
		if (compareAndSetReady(false, false)) {
			return;
		}
		startActivity(new Intent(activity, RankAnchorActivity.class).putExtra("live", true));
	}

	public void onClickCall(View v) {
		if (compareAndSetReady(false, false)) {
			return;
		}
		if (canInvite) {
			openActivity(LiveHotlineActivity.class);
		} else {
			if (isBlocked){
				leaveMic(true, true);
			} else {
				Analytics.a(callApplying ? "click_livehouse_cancel" : "click_livehouse_apply");

				showProgress(null, callApplying ? "正在取消申请..." : "正在申请热线...", false);

				ThreadPool.a(new Runnable() {
					@Override
					public void run() {
						// Mode 2 cancels a pending application and mode 1 applies; the flag is
						// flipped only when the call returns true.
						if (liveManager.b(roomInfo.r, callApplying ? 2 : 1, 0)) {
							if (compareAndSetReady(false, false)) {
								return;
							}
							callApplying = !callApplying;

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateCallButton();
									ToastUtil.a(callApplying ? "已申请热线" : "已取消申请");
								}
							});
						}
						// The progress is dismissed whether or not the request succeeded.
						dismissProgress();
					}
				});
			}
		}
	}

	public void onClickChat(View v) {
		if (compareAndSetReady(false, false)) {
			return;
		}
		// The notice is shown to admins, or when i is 3 or 1.
		chatNoticeView.setVisibility(!isAdmin && roomInfo.i != 3 && roomInfo.i != 1 ? View.GONE : View.VISIBLE);
		chatDialog.show();
	}

	public void onClickClose(View v) {
		goBack(false);
	}

	public void onClickFollowAnchor(View v) {
		if (compareAndSetReady(false, false)) {
			return;
		}
		Analytics.a("click_livehouse_attention");

		AppState.a(activity, roomInfo.r, true, new Runnable() {
			@Override
			public void run() {
				if (compareAndSetReady(false, false)) {
					return;
				}
				try {
					// v becomes 3 when LiveRoomApi.b().d is true, otherwise 2.
					roomInfo.v = LiveRoomApi.b().d ? 3 : 2;
					bannerView.setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

}

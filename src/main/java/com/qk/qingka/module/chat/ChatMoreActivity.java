/*
 * Shows a chat partner's avatar and nickname with actions to block them, clear the chat history,
 * flip a per-conversation switch, open their profile and report them. checkIntent must accept the
 * intent before the views are used: it rejects a zero uid or an empty name by finishing the
 * activity. initViews hides the switch, and initData reveals it only after a stored state is
 * found. Reporting picks a reason from a list dialog that calls back into onValueChanged, which
 * packs up to 100 stored messages as JSON and submits them only if the other person wrote at least
 * one.
 */
package com.qk.qingka.module.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.ChatDatabase;
import unnamed.ChatMessage;
import unnamed.DialogHelper;
import unnamed.HiMsg;
import unnamed.ImageUtils;
import unnamed.LiveMessageHandler;
import unnamed.MsgDao;
import unnamed.OnValueChangedListener;
import unnamed.PromptDialog;
import unnamed.ProfileTagConstants;
import unnamed.ConversationRecord;
import unnamed.RecordRepository;
import unnamed.RemoteAudioPlayer;
import unnamed.ReportManager;
import unnamed.ServerApi;
import unnamed.SysInfo;
import unnamed.SystemUtils;
import unnamed.ToastUtils;
import unnamed.TimedExecutor;
import unnamed.UserSession;

/**
 * 聊天详情
 *
 */
public class ChatMoreActivity extends MyActivity implements OnValueChangedListener {
	
	/**
	 * Read from the "type" extra with a default of 0. Only used when onClickClean re-adds an empty
	 * conversation record for this uid.
	 */
	private int type;
	private long uid;
	private String name;
	private String head;
	private Dialog reportDialog;
	
	private View liveMsgSwitch;

	@Override
	protected boolean checkIntent(Intent intent) {
		type = intent.getIntExtra("type", 0);
		
		// A missing extra yields 0, so an absent uid and an explicit zero are both rejected, and
		// false is returned after finish().
		uid = intent.getLongExtra("uid", 0);
		if (uid == 0) {
			ToastUtils.show("情咖号错误");
			finish();
			return false;
		}
		name = intent.getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show("昵称错误");
			finish();
			return false;
		}
		// Not checked, so head may be null when passed to the image loader.
		head = intent.getStringExtra("head");

		return true;
	}

	@Override
	protected void initViews() {
		showTitleOnly("更多");
		
		ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView)findViewById(R.id.iv_head), head);
		((TextView)findViewById(R.id.tv_name)).setText(name);
		
		liveMsgSwitch = findViewById(R.id.v_live_msg_switch);
		// Stays hidden unless initData finds a stored switch state for this uid.
		liveMsgSwitch.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initView(R.layout.activity_chat_more);
	}
	
	@Override
	protected void initData() {
		Runnable loadDataTask = new Runnable() {
			@Override
			public void run() {
				RecordRepository recordRep = RecordRepository.getInstance();
				// -1 means no stored state, and the switch then stays hidden; 0 shows it selected,
				// and any other value shows it unselected.
				final int state = recordRep.getSwitchState(uid);
				if (state != -1) {
					try {
						// View changes are posted through handler rather than made inside the
						// executed task.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									liveMsgSwitch.setSelected(state == 0);
									liveMsgSwitch.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		TimedExecutor.executeTimed(loadDataTask);
	}

	/**
	 * Sends blackUser(me, uid, true). Only when checkResponse accepts the reply are the
	 * conversation record dropped, any open chat listener cleared, and the unread and call
	 * listeners notified (the latter with 3). hideLoading runs on both outcomes.
	 */
	public void onClickBlack(View v) {
		showLoadingMessage("正在提交拉黑，请稍候...");
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				if (ApiClient.checkResponse(ServerApi
						.blackUser(UserSession.getUserId(), uid, true), true)) {
					ToastUtils.show("已添加至黑名单");
					RecordRepository.getInstance().removeRecord(uid);
					if (LiveMessageHandler.getInstance().chatMsgListener != null) {
						LiveMessageHandler.getInstance().chatMsgListener.onChatCleared();
					}
					LiveMessageHandler.getInstance().notifyUnread();
					LiveMessageHandler.getInstance().notifyCallListener(3);
				}
				hideLoading();
			}
		});
	}
	
	/**
	 * Nothing is deleted until the confirm button of the prompt is pressed.
	 */
	public void onClickClean(View v) {
		PromptDialog promptDialog = new PromptDialog(this, true, null,
				"清空与此人的聊天记录吗？", "取消", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MsgDao.cleanChatMsg(uid);
						if (LiveMessageHandler.getInstance().chatMsgListener != null) {
							LiveMessageHandler.getInstance().chatMsgListener
									.onChatCleared();
						}
						RemoteAudioPlayer.deleteMatchingFiles(ChatActivity.getChatFilePrefix(uid));
						// The count returned by deleteHiMsg picks the branch. If it is above 0,
						// the 10001 record is rebuilt from the newest remaining HiMsg, or removed
						// if none remains, and this uid's record is removed. If it is 0, an empty
						// record with timestamp 0 is added for this uid. Example: 2 deleted with
						// one HiMsg left gives a 10001 record carrying that message's timestamp
						// and content.
						int deleted = MsgDao.deleteHiMsg(uid);
						ConversationRecord newRecord = null;
						if (deleted > 0) {
							HiMsg lastHiMsg = MsgDao.getHiMsgLast();
							if (lastHiMsg == null) {
								RecordRepository.getInstance().removeRecord(
										10001L);
							} else {
								SysInfo hiAccount = ChatDatabase.getSystemAccount(10001L);
								newRecord = new ConversationRecord(
										10001L,
										1,
										lastHiMsg.timestamp,
										hiAccount.name,
										hiAccount.iconUrl,
										lastHiMsg.content, lastHiMsg.info);
								RecordRepository.getInstance().addRecord(
										newRecord);
							}
							LiveMessageHandler.getInstance()
									.notifyUnreadListener(1);
							RecordRepository.getInstance().removeRecord(uid);
						} else {
							newRecord = new ConversationRecord(uid, type, 0L,
									name, head, "", "");
							RecordRepository.getInstance().addRecord(newRecord);
						}
						ToastUtils.show("已清空聊天记录");
					}
				}, true);
		promptDialog.show();
	}
	
	public void onClickLiveMsgSwitch(final View v) {
		// Logs only when the switch is currently unselected.
		if (!liveMsgSwitch.isSelected()) {
			AppLog.logMessage("click_record_chat_more_ondisturb");
		}
		if (SystemUtils.checkNetwork(activity, true)) {
			// Disabling the view blocks repeated taps until the posted runnable re-enables it,
			// whether or not the request succeeded.
			v.setEnabled(false);
			TimedExecutor.executeTimed(new Runnable() {
				@Override
				public void run() {
					final boolean selected = liveMsgSwitch.isSelected();
					final boolean success = RecordRepository.getInstance().setLiveMsgSwitch(uid, selected);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (success) {
								// The selected state flips only when setLiveMsgSwitch reports
								// success, so a failed call leaves the switch as it was.
								liveMsgSwitch.setSelected(!selected);
							}
							v.setEnabled(true);
						}
					});
				}
			});
		}
	}

	public void onClickProfile(View v) {
		AppNavigator.openProfileWithName((Context) activity, uid, name);
	}

	public void onClickReport(View v) {
		// Built once and reused; this activity is the listener, so a chosen reason arrives in
		// onValueChanged.
		if (reportDialog == null) {
			reportDialog = DialogHelper.showListDialog(this, true, 0,
					Arrays.asList(ProfileTagConstants.reportReasons),
					this);
		}
		reportDialog.show();
	}
	
	@Override
	public void onValueChanged(int key, int value) {
		// value indexes memberTypeIds (the report type ids, in the same order as reportReasons); key is ignored.
		final int reportType = ProfileTagConstants.memberTypeIds[value];
		try {
			// At most 100 messages are loaded. The loop walks from the last index to the first, so
			// the JSON array is in the reverse of the list's order.
			List<ChatMessage> chatMsgs = MsgDao.getChatMsgs(uid, 0L, 100);
			final JSONArray msgArr = new JSONArray();
			boolean hasOtherMsg = false;
			for (int i = chatMsgs.size() - 1; i >= 0; i--) {
				ChatMessage chatMessage = chatMsgs.get(i);
				// Type 5 messages are left out and do not count toward hasOtherMsg.
				if (chatMessage.type == 5) {
					continue;
				}
				JSONObject msg = new JSONObject();
				boolean fromMe = chatMessage.fromMe;
				// Sender and receiver swap on fromMe: my id is src_uid for my messages and des_uid
				// for theirs.
				msg.put("src_uid", fromMe ? UserSession.getUserId() : uid);
				msg.put("des_uid", fromMe ? uid : UserSession.getUserId());
				if (!fromMe) {
					hasOtherMsg = true;
				}
				msg.put("type", chatMessage.type);
				// Type 2 messages send the picture url instead of content.
				msg.put("content", chatMessage.type == 2 ? chatMessage.picUrl : chatMessage.content);
				msg.put("tms", chatMessage.tms);
				msgArr.put(msg);
			}

			// The report is only sent when at least one message came from the other person. For
			// example, three messages that are all fromMe produce a toast and no request.
			if (hasOtherMsg) {
				showLoadingMessage("正在提交，请稍候..");
				TimedExecutor.executeTimed(new Runnable() {
					@Override
					public void run() {
						ReportManager.getInstance().reportUser(uid, reportType, msgArr);
						hideLoading();
					}
				});
			} else {
				ToastUtils.show("举报是要讲证据(聊天记录)滴!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

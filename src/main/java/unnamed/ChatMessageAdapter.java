/*
 * Binds a conversation's ChatMessage list to list rows. The user's own messages use a right-hand
 * layout and the peer's a left-hand one, and each row shows one content block chosen by type: 1
 * text, 2 picture, 6 voice, and others in the call, gift, program, live and guide views. The
 * constructor starts fetching both round head bitmaps through TimedExecutor, and getView reads
 * them when it inflates a row. Clicks, the retry icon and long clicks lead to ChatMessageListener,
 * LiveMessageHandler or new activities; a long click opens a list dialog whose choice comes back
 * to onValueChanged with the row position. playingPosition marks the single voice row drawn as
 * playing, and row clicks toggle it before the whole list is rebound.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatMessageAdapter extends BaseListAdapter implements
		OnValueChangedListener {

	private static final String TAG = "adb";

	/**
	 * setMessages stores the caller's list itself; getView, onValueChanged and the click handlers
	 * all index it by row position.
	 */
	private List<ChatMessage> messages;
	private ChatMessageListener listener;
	private boolean isFanChat;
	private String otherName;
	/**
	 * Written by the runnable handed to TimedExecutor and read in getView; volatile makes the
	 * write visible to whichever thread binds rows. It stays null until loading finishes, or for
	 * good if the fetch returns null.
	 */
	private volatile Bitmap otherHeadBitmap;
	/**
	 * Set only when no peer bitmap was passed in; otherwise it stays null, including in the extras
	 * sent by a type 9 click.
	 */
	private String otherHeadUrl;
	/**
	 * Loaded the same way as otherHeadBitmap, from the session profile's avatarUrl.
	 */
	private volatile Bitmap myHeadBitmap;
	private String myHeadUrl;

	private List<String> textMenuItems;
	private List<String> picMenuItems;
	private List<String> deleteMenuItems;

	private LayoutInflater inflater;

	/**
	 * Row position of the voice message drawn as playing, or -1 for none; changed only by clicks
	 * on a type 6 row.
	 */
	public int playingPosition = -1;

	/**
	 * A peer bitmap passed in is used as it is; only when it is null is the URL kept and the
	 * bitmap fetched and cut to a circle. The user's own head is fetched from the profile on every
	 * construction.
	 */
	public ChatMessageAdapter(final MyActivity activity,
			ChatMessageListener listener, boolean isFanChat, String otherName,
			Bitmap otherHeadBitmap, final String otherHeadUrl) {
		mActivity = activity;
		this.listener = listener;
		this.isFanChat = isFanChat;
		this.otherName = otherName;
		inflater = LayoutInflater.from(mActivity);

		if (otherHeadBitmap != null) {
			this.otherHeadBitmap = otherHeadBitmap;
		} else {
			this.otherHeadUrl = otherHeadUrl;
			TimedExecutor.executeTimed(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = BitmapLoader
							.getBitmap(activity, otherHeadUrl, true);
					// Only a fetched bitmap is cut to a circle; a null result is stored as null,
					// so rows keep the URL placeholder.
					if (bitmap != null)
						bitmap = ImageUtils.toCircleBitmap(bitmap);
					ChatMessageAdapter.this.otherHeadBitmap = bitmap;
				}
			});
		}

		myHeadUrl = UserSession.getProfile().avatarUrl;
		TimedExecutor.executeTimed(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = BitmapLoader.getBitmap(activity, myHeadUrl, true);
				if (bitmap != null)
					bitmap = ImageUtils.toCircleBitmap(bitmap);
				myHeadBitmap = bitmap;
			}
		});

		// Entry order here must match the which indexes that onValueChanged switches on.
		textMenuItems = new ArrayList<String>();
		textMenuItems.add("复制");
		textMenuItems.add("删除");
		picMenuItems = new ArrayList<String>();
		picMenuItems.add("保存");
		picMenuItems.add("删除");
		deleteMenuItems = new ArrayList<String>();
		deleteMenuItems.add("删除");
	}

	/**
	 * which is the index in the dialog opened by a long click. Text messages (type 1) use
	 * textMenuItems: 0 copies and 1 deletes. Types 2, 3 and 5 to 9 use the one-entry delete menu,
	 * so 0 deletes. Any other index or type does nothing.
	 */
	@Override
	public void onValueChanged(int position, int which) {
		final ChatMessage message = messages.get(position);
		if (message != null) {
			switch (message.type) {
			case 1:
				if (which == 0) {
					SystemUtils.copyToClipboard(mActivity, message.content, false);
					return;
				}
				if (which == 1) {
					break;
				}
				return;
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				if (which == 0) {
					break;
				}
				return;
			default:
				return;
			}
			// Reached only through a break above: index 1 of the text menu or index 0 of the
			// delete-only menu.
			listener.onMessageDelete(message);
		}
	}

	public void setMessages(List<ChatMessage> messages) {
		// Only stores the reference; nothing here calls notifyDataSetChanged.
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages != null ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for own messages (right layout) and 1 for the peer's (left layout), so a
		// recycled convertView comes from the matching layout and its holder has the fields that
		// branch uses. Out-of-range positions fall back to 0.
		return messages != null && messages.size() > position ? (messages
				.get(position).fromMe ? 0 : 1) : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ChatViewHolder holder;

		final ChatMessage message = messages.get(position);

		// Any binding failure, such as bad JSON for a type 7 message, is logged. The row keeps
		// whatever was bound before the failure, except the message click handlers, which are
		// cleared.
		try {

			// The right-hand holder fills sendingView and failedView but not liveView or
			// guideView, and the left-hand holder does the reverse. Later steps check fromMe
			// before touching those fields.
			if (message.fromMe) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.item_chat_msg_right, parent, false);
					holder = new ChatViewHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.headView = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_head);
					// The head image is set only when a row is first inflated. A bitmap that
					// finishes loading later reaches only rows inflated after that, and recycled
					// rows keep the image they were built with.
					if (myHeadBitmap != null)
						holder.headView.setImageBitmap(myHeadBitmap);
					else
						ImageUtils.loadPlaceholderDraweeImage(holder.headView,
								myHeadUrl);
					holder.msgView = convertView.findViewById(R.id.v_msg);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.voiceView = convertView.findViewById(R.id.v_voice);
					holder.voiceIcon = (ImageView) convertView
							.findViewById(R.id.iv_voice);
					holder.voiceDuration = (TextView) convertView
							.findViewById(R.id.tv_voice);
					holder.picView = convertView.findViewById(R.id.v_pic);
					holder.picImage = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_pic);
					holder.callView = convertView.findViewById(R.id.v_call);
					holder.callIcon = (ImageView) convertView
							.findViewById(R.id.iv_call);
					holder.callText = (TextView) convertView
							.findViewById(R.id.tv_call);
					holder.giftView = convertView.findViewById(R.id.v_gift);
					holder.giftImage = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_gift);
					holder.giftName = (TextView) convertView
							.findViewById(R.id.tv_gift_name);
					holder.giftPoints = (TextView) convertView
							.findViewById(R.id.tv_gift_points);
					holder.programView = convertView
							.findViewById(R.id.v_program);
					holder.programImage = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_program);
					holder.programTitle = (TextView) convertView
							.findViewById(R.id.tv_program_title);
					holder.programInfo = (TextView) convertView
							.findViewById(R.id.tv_program_info);
					holder.sendingView = convertView
							.findViewById(R.id.pb_state_sending);
					holder.failedView = convertView
							.findViewById(R.id.iv_state_failed);
					holder.promptView = (TextView) convertView
							.findViewById(R.id.tv_prompt);
					convertView.setTag(holder);
				} else {
					holder = (ChatViewHolder) convertView.getTag();
				}

				// Hides both send-state indicators so a recycled row shows neither until the state
				// switch below turns one on.
				holder.sendingView.setVisibility(View.INVISIBLE);
				holder.failedView.setVisibility(View.GONE);
			} else {
				if (convertView != null) {
					holder = (ChatViewHolder) convertView.getTag();
				} else {
					convertView = inflater.inflate(
							R.layout.item_chat_msg_left, parent, false);
					holder = new ChatViewHolder();
					holder.timeView = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.headView = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_head);
					if (otherHeadBitmap != null)
						holder.headView.setImageBitmap(otherHeadBitmap);
					else
						ImageUtils.loadPlaceholderDraweeImage(holder.headView,
								otherHeadUrl);
					holder.msgView = convertView.findViewById(R.id.v_msg);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.voiceView = convertView.findViewById(R.id.v_voice);
					holder.voiceIcon = (ImageView) convertView
							.findViewById(R.id.iv_voice);
					holder.voiceDuration = (TextView) convertView
							.findViewById(R.id.tv_voice);
					holder.picView = convertView.findViewById(R.id.v_pic);
					holder.picImage = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_pic);
					holder.callView = convertView.findViewById(R.id.v_call);
					holder.callIcon = (ImageView) convertView
							.findViewById(R.id.iv_call);
					holder.callText = (TextView) convertView
							.findViewById(R.id.tv_call);
					holder.giftView = convertView.findViewById(R.id.v_gift);
					holder.giftImage = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_gift);
					holder.giftName = (TextView) convertView
							.findViewById(R.id.tv_gift_name);
					holder.giftPoints = (TextView) convertView
							.findViewById(R.id.tv_gift_points);
					holder.programView = convertView
							.findViewById(R.id.v_program);
					holder.programImage = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_program);
					holder.programTitle = (TextView) convertView
							.findViewById(R.id.tv_program_title);
					holder.programInfo = (TextView) convertView
							.findViewById(R.id.tv_program_info);
					holder.liveView = convertView.findViewById(R.id.v_live);
					holder.liveImage = (SimpleDraweeView) convertView
							.findViewById(R.id.iv_live);
					holder.liveTitle = (TextView) convertView
							.findViewById(R.id.tv_live_title);
					holder.guideView = convertView.findViewById(R.id.v_guide);
					holder.guideTitle = (TextView) convertView
							.findViewById(R.id.tv_guide_title);
					holder.guideInfo = (TextView) convertView
							.findViewById(R.id.tv_guide_info);
					holder.promptView = (TextView) convertView
							.findViewById(R.id.tv_prompt);
					convertView.setTag(holder);
				}
			}

			// Every block starts hidden because the row may be recycled from another message type;
			// the type switch then shows one. liveView and guideView exist only in the left
			// layout.
			holder.timeView.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.voiceView.setVisibility(View.GONE);
			holder.picView.setVisibility(View.GONE);
			holder.callView.setVisibility(View.GONE);
			holder.giftView.setVisibility(View.GONE);
			holder.programView.setVisibility(View.GONE);
			if (!message.fromMe) {
				holder.liveView.setVisibility(View.GONE);
				holder.guideView.setVisibility(View.GONE);
			}
			holder.promptView.setVisibility(View.GONE);

			// A new listener is attached on every bind so it captures this row's message. For the
			// peer, only idType 0 opens a profile; other values ignore the click.
			holder.headView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppLog.logMessage("click_record_chat_head");
					if (message.fromMe)
						AppNavigator.openProfile(mActivity,
								UserSession.getUserId());
					else if (message.idType == 0)
						AppNavigator.openProfileWithName(mActivity,
								message.uid, otherName);
				}
			});

			// show the time when more than three minutes passed since the previous message
			if (position == 0 || message.forceShowTime
					|| messages.get(position - 1).tms + 180000 < message.tms) {
				// The gap test is strict: with the previous tms at 1,000,000, a message at
				// 1,180,000 hides its time and one at 1,180,001 shows it. The first row and
				// forceShowTime rows always show it.
				holder.timeView.setText(message.formattedTime);
				holder.timeView.setVisibility(View.VISIBLE);
			}

			// An effectively final copy for the retry listener below.
			final ChatViewHolder finalHolder = holder;

			switch (message.type) {
			case 1:
				if (!TextUtils.isEmpty(message.content)) {
					// In a fan chat, text with a non-empty info goes through setHyperlinkText
					// instead of emoticon rendering.
					if (isFanChat && !TextUtils.isEmpty(message.info)) {
						ProfileViewHelper.setHyperlinkText(mActivity,
								holder.contentView, message.content, message.info);
					} else {
						// buildSpannable returns null when building the spans throws, and then the
						// raw content is shown.
						CharSequence sequence = EmoticonSpans.buildSpannable(
								mActivity, message.content);
						holder.contentView
								.setText(sequence != null ? sequence
										: message.content);
					}
					holder.contentView.setVisibility(View.VISIBLE);
				}
				break;

			case 2:
				if (!TextUtils.isEmpty(message.picUrl)) {

					Bitmap bitmap = BitmapLoader.getCachedBitmap(mActivity,
							message.picUrl, true);
					int picWidth = 0;
					int picHeight = 0;
					// A chatpic name is a local file. If it is not in the cache, it is read from
					// the files directory and put back into the cache, and its pixel size becomes
					// the display size. Other URLs carry their width and height in the text.
					if (message.picUrl.startsWith("chatpic")) {
						if (bitmap == null) {
							bitmap = ImageUtils.loadBitmapFromFilesDir(
									mActivity, message.picUrl);
							if (bitmap != null)
								BitmapLoader.saveBitmap(mActivity,
										message.picUrl, true, bitmap);
						}
						if (bitmap != null) {
							picWidth = bitmap.getWidth();
							picHeight = bitmap.getHeight();
						}
					} else {
						picWidth = AppNavigator
								.parseIdBetweenUnderscores(message.picUrl);
						picHeight = AppNavigator
								.parseIdBetweenLastUnderscores(message.picUrl);
					}

					// The longer side is drawn at 120 dp and the other is scaled to keep the
					// ratio, with integer division, but never below 40 dp. 600x1200 gives 60x120
					// dp, 100x1000 gives 40x120 dp (12 raised to 40), and 1000x200 gives 120x40 dp
					// (24 raised to 40).
					if (picWidth > 0 && picHeight > 0) {
						if (picHeight > picWidth) {
							holder.picImage.getLayoutParams().height = ScreenInfo
									.dpToPx(120);
							int scaledWidth = picWidth * 120 / picHeight;
							if (scaledWidth < 40)
								scaledWidth = 40;
							holder.picImage.getLayoutParams().width = ScreenInfo
									.dpToPx(scaledWidth);
						} else {
							holder.picImage.getLayoutParams().width = ScreenInfo
									.dpToPx(120);
							int scaledHeight = picHeight * 120 / picWidth;
							if (scaledHeight < 40)
								scaledHeight = 40;
							holder.picImage.getLayoutParams().height = ScreenInfo
									.dpToPx(scaledHeight);
						}
						holder.picView.setVisibility(View.VISIBLE);
					} else {
						// Without a positive width and height the block stays hidden, although the
						// image load below still runs.
						holder.picView.setVisibility(View.GONE);
					}

					if (bitmap != null)
						holder.picImage.setImageBitmap(bitmap);
					else
						ImageUtils.loadDraweeImageResized(holder.picImage,
								message.picUrl, picWidth, picHeight);
				}
				break;

			case 6:
				// The integer sum is worked out before the quote mark is appended: voiceTime 12345
				// shows 13" and the bubble is 12345 / 5000 * 10 + 72 = 92 dp wide, growing 10 dp
				// per full 5000.
				holder.voiceDuration.setText(message.voiceTime / 1000 + 1 + "\"");
				holder.voiceView.getLayoutParams().width = ScreenInfo
						.dpToPx(message.voiceTime / 5000 * 10 + 72);
				// Only the row at playingPosition gets the animated drawable started. Other rows
				// get the static icon, so the rebind after a click stops the old animation.
				if (playingPosition == position) {
					holder.voiceIcon
							.setImageResource(message.fromMe ? R.drawable.anim_chat_msg_voice_right
									: R.drawable.anim_chat_msg_voice_left);
					((AnimationDrawable) holder.voiceIcon.getDrawable()).start();
				} else {
					holder.voiceIcon
							.setImageResource(message.fromMe ? R.drawable.ic_chat_msg_voice_right_0
									: R.drawable.ic_chat_msg_voice_left_0);
				}
				holder.voiceView.setVisibility(View.VISIBLE);
				break;

			case 3:
				holder.callText.setText(LiveMessageHandler.formatCallText(
						message.voiceTime, message.fromMe));
				// Only peer rows change the call icon and text colour: voiceTime 0 picks the
				// call-off icon and the 0xfff73d07 colour, and any other value picks the plain
				// icon and black.
				if (!message.fromMe) {
					holder.callIcon
							.setImageResource(message.voiceTime == 0 ? R.drawable.ic_chat_msg_call_off
									: R.drawable.ic_chat_msg_call);
					holder.callText
							.setTextColor(message.voiceTime == 0 ? 0xfff73d07
									: 0xff000000);
				}
				holder.callView.setVisibility(View.VISIBLE);
				break;

			case 5:
				ImageUtils.loadDraweeImage(holder.giftImage, message.picUrl);
				holder.giftName.setText(message.prompt);
				holder.giftPoints.setText(message.info);
				holder.giftView.setVisibility(View.VISIBLE);
				break;

			case 7:
				// The JSON in info is parsed once and cached in message.program. getLong and
				// getString throw if uid, name, program_id or program_name is missing, which sends
				// control to the catch below; the opt calls fall back to empty or 0.
				if (message.program == null) {
					JSONObject jsonObj = new JSONObject(message.info);
					ProgramInfo program = new ProgramInfo();
					program.userId = jsonObj.getLong("uid");
					program.programName = jsonObj.getString("name");
					program.headUrl = jsonObj.optString("head");
					program.programId = jsonObj.getLong("program_id");
					program.programType = jsonObj.optInt("program_type");
					program.url = jsonObj.optString("audio_url");
					program.title = jsonObj.getString("program_name");
					program.picUrl = jsonObj.optString("program_url");
					program.duration = jsonObj.optInt("program_dur");
					message.program = program;
				}
				ImageUtils.loadThumbnailImage(holder.programImage,
						message.program.picUrl);
				holder.programTitle.setText(message.program.title);
				holder.programInfo.setText(message.program.programName);
				holder.programView.setVisibility(View.VISIBLE);
				break;

			case 8:
				ImageUtils.loadAvatarImage(holder.liveImage, message.picUrl);
				holder.liveTitle.setText(message.info);
				holder.liveView.setVisibility(View.VISIBLE);
				break;

			case 9:
				holder.guideTitle.setText(message.content);
				holder.guideInfo.setText("支持");
				holder.guideView.setVisibility(View.VISIBLE);
				break;
			}

			if (message.fromMe) {
				// State 0 is pending and -1 is failed. Case 0 has no break once it has timed out,
				// so it falls into case -1; any other state shows neither indicator.
				switch (message.state) {
				case 0:
					// a message still pending after a minute counts as failed
					if (AppNavigator.getServerTime() - message.tms > 60 * 1000)
						message.state = -1;
					else {
						holder.sendingView.setVisibility(View.VISIBLE);
						break;
					}
				case -1:
					holder.failedView.setVisibility(View.VISIBLE);
					// Retry switches the row back to sending and sets state 0 before resending.
					// Types 1 and 6 go through LiveMessageHandler and type 2 through the listener;
					// any other type only changes the indicators.
					holder.failedView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finalHolder.failedView.setVisibility(View.GONE);
							finalHolder.sendingView
									.setVisibility(View.VISIBLE);
							message.state = 0;
							switch (message.type) {
							case 1:
							case 6:
								LiveMessageHandler.getInstance()
										.sendChatMessage(message);
								break;
							case 2:
								listener.onResend(message);
								break;
							}
						}
					});
					break;
				}
			}

			// Only text messages carry a prompt, taken from prompt.
			if (message.type == 1) {
				ProfileViewHelper.setJsonLinkText(mActivity,
						holder.promptView, message.prompt);
			} else {
				holder.promptView.setVisibility(View.GONE);
			}

			// Per-type tap actions; types 1, 3 and 5 do nothing.
			holder.msgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (message.type) {
					case 6:
						// Tapping another voice row moves playingPosition there and asks the
						// listener to play; tapping the playing row clears it and asks it to stop.
						// notifyDataSetChanged rebinds every row, so only the new position
						// animates.
						if (playingPosition != position) {
							playingPosition = position;
							notifyDataSetChanged();
							listener.onClickVoice(position, true);
						} else {
							playingPosition = -1;
							notifyDataSetChanged();
							listener.onClickVoice(position, false);
						}
						return;
					case 2:
						// Builds the gallery from every type 2 message with a picUrl. Local paths
						// count only when cached and become file URLs; remote ones are cut by
						// getBeforeUnderscore. pos is the tapped row's index in this list: with
						// pictures at rows 1, 4 and 7, tapping row 4 opens at 1, and a tapped
						// picture that was skipped opens at 0.
						List<String> urls = new ArrayList<String>();
						int pos = 0;
						for (int i = 0; i < messages.size(); i++) {
							ChatMessage msg = messages.get(i);
							if (msg.type == 2) {
								String path = msg.picUrl;
								if (TextUtils.isEmpty(path))
									continue;
								String url;
								if (!path.startsWith("http")) {
									Bitmap bmp=BitmapLoader.getCachedBitmap(mActivity, path,
											true);
									if (bmp == null)
										continue;
									url = "file://" + BitmapMemoryCache.getFilePath(path);
									LogUtils.info(TAG,"picUrl:"+url);
								} else {
									url = AppNavigator.getBeforeUnderscore(path);
								}
								urls.add(url);
								if (position == i)
									pos = urls.size() - 1;
							}
						}
						if (urls.size() > 0) {
							String[] array = urls.toArray(new String[urls.size()]);
							ImageUtils.startImageBrowse(mActivity, pos, array);
						}
						return;
					case 7:
						if (message.program != null)
							AppNavigator.openProgramItem(mActivity,
									message.program);
						return;
					case 8:
						listener.onClickLive(position);
						return;
					case 9:
						mActivity
								.startActivity(new Intent(mActivity,
										DHFanBuyActivity.class)
										.putExtra("uid", message.uid)
										.putExtra("name", otherName)
										.putExtra("head", otherHeadUrl));
						break;
					default:
						return;
					}
				}
			});

			// The dialog reports its choice to onValueChanged with this position. Text rows get
			// the copy and delete menu; the other handled types get the delete-only menu.
			holder.msgView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					switch (message.type) {
					case 1:
						DialogHelper.showListDialog(mActivity, true, position,
								textMenuItems, ChatMessageAdapter.this).show();
						return false;
					case 2:
					case 3:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						DialogHelper.showListDialog(mActivity, true, position,
								deleteMenuItems, ChatMessageAdapter.this)
								.show();
						return true;
					default:
						return false;
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// The tag check covers a view that was inflated but not yet tagged when the exception
			// was thrown.
			if (convertView != null && convertView.getTag() instanceof ChatViewHolder) {
				ChatViewHolder failedHolder = (ChatViewHolder) convertView.getTag();
				failedHolder.msgView.setOnClickListener(null);
				failedHolder.msgView.setOnLongClickListener(null);
			}
		}

		// Returns false, so onUserTouch hears each press without consuming it, and clicks and long
		// clicks still reach the row's views.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					listener.onUserTouch();
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Shared by both layouts; fields the inflated layout lacks stay null: live and guide on the
	 * right, sending and failed on the left.
	 */
	class ChatViewHolder {
		TextView timeView;
		SimpleDraweeView headView;
		View msgView;
		TextView contentView;
		View voiceView;
		ImageView voiceIcon;
		TextView voiceDuration;
		View picView;
		SimpleDraweeView picImage;
		View callView;
		ImageView callIcon;
		TextView callText;
		View giftView;
		SimpleDraweeView giftImage;
		TextView giftName;
		TextView giftPoints;
		View programView;
		SimpleDraweeView programImage;
		TextView programTitle;
		TextView programInfo;
		View liveView;
		SimpleDraweeView liveImage;
		TextView liveTitle;
		View guideView;
		TextView guideTitle;
		TextView guideInfo;
		View sendingView;
		View failedView;
		TextView promptView;

		private ChatViewHolder() {
		}
	}

}

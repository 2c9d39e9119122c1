/*
 * Fetches and parses live-room data from the server for the app's live audio rooms, and holds the
 * room state that the rest of the app reads between calls. Each request method builds a URL with
 * ServerApi, passes it with a model to ApiClient.handleResponse or checkResponse, then copies
 * fields from the returned data object. Several calls also update shared state as they go, such as
 * UserSession.gold, LiveRoomController push settings and the room-engine credentials. The gift,
 * box, banner and rank lists are cached as their JSON text, so later responses rebuild objects
 * only when that text changes. clean() resets most of this state between sessions.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.qk.qingka.MyApplication;
import com.qk.qingka.R;
import com.qk.qingka.module.live.room.LiveRoomActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomManager extends BaseCleaner
{
	/**
	 * Single shared instance, created on first use by getInstance, so every caller sees the same
	 * liveUid, caches and listener.
	 */
	private static LiveRoomManager instance;

	/**
	 * Synchronized so that two threads calling at the same moment cannot each build a separate
	 * instance.
	 */
	public static synchronized LiveRoomManager getInstance()
	{
		if (instance == null)
			instance = new LiveRoomManager();
		return instance;
	}

	/**
	 * Builds one gift from its JSON and stores it in dst under its id. Because dst is keyed by id,
	 * a later gift with the same id replaces the earlier one. A LinkedHashMap keeps the first
	 * entry's position when that happens. Missing "id" or "price" throws JSONException to the
	 * caller, and every caller shown treats that as a failure of the whole list. The quantity
	 * options stay null when "gift_num_list" is absent or empty, so readers must check items for
	 * null.
	 */
	private BadgeInfo parseGift(Map<Integer, BadgeInfo> dst, JSONObject json, long sole_customer) throws JSONException
	{
		BadgeInfo badge = new BadgeInfo();
		badge.id = json.getInt("id");
		badge.name = json.optString("name");
		badge.icon = json.optString("url");
		badge.price = json.getInt("price");
		badge.priceUndiscount = json.optInt("price_undiscount");
		badge.freeNum = json.optInt("free_num");
		if (json.has("gift_num_list"))
		{
			JSONArray array = json.getJSONArray("gift_num_list");
			int count = array.length();
			if (count > 0)
			{
				badge.items = new ArrayList<CountedText>();
				for (int j = 0; j < count; j++)
				{
					JSONObject obj = array.getJSONObject(j);
					CountedText amount = new CountedText();
					amount.count = obj.getInt("num");
					amount.text = obj.optString("des");
					badge.items.add(amount);
				}
			}
		}
		// gifts only available in one anchor's room remember that anchor
		if (sole_customer > 0)
			badge.soleUid = sole_customer;
		dst.put(badge.id, badge);
		return badge;
	}

	/**
	 * Returns the server id of the new red packet, or 0 when the request fails or the response has
	 * no "id". The room id comes from the liveUid field, so it is only meaningful while a room is
	 * entered.
	 */
	public int sendRedPacket(int type, int mode, String share_message) {
		String url = ServerApi.sendRedPacket(liveUid, UserSession.getUserId(), type, mode, share_message);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				return out.getData().getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * Returns the new live id from the response, or 0 on any failure, so callers can treat 0 as
	 * "not created".
	 */
	public long createRoomId(int preview_id, String description, String notice, String qid,
							 String repeat_char_left, int type, int mode) {
		String url = ServerApi.createLiveIndex(preview_id, UserSession.getUserId(), description, notice, qid,
				repeat_char_left, type, mode);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				return out.getData().getLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * Returns the new preview id, or 0 when the request fails or "id" is missing.
	 */
	public long submitPreview(String cover_url, String title, long patron_uid) {
		String url = ServerApi.submitLivePreview(UserSession.getUserId(), cover_url, title, patron_uid);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				return out.getData().getLong("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * start_id 0 marks the first page. Only that page refreshes the apply state, the auth state
	 * and the banner and rank caches, so loading later pages never overwrites them. Type 3 reads
	 * "preview_list" and passes 1 to fillFromJson; any other type reads "live_list" with 0. The
	 * method returns null when the request fails or any entry is malformed. A missing list still
	 * returns an empty, non-null result.
	 */
	public ListDataResult<LiveListItem> fetchLiveList(int type, long start_id) {
		ListDataResult<LiveListItem> out = new ListDataResult<LiveListItem>();
		if (ApiClient.handleResponse(out, ServerApi.getLiveList(UserSession.getUserId(), type, start_id), true)) {
			JSONObject obj = out.getData();
			if (start_id == 0) {
				if (obj.has("apply_state")) {
					try {
						ShowManager.getInstance().liveApplyState = obj.getInt("apply_state");
						// The auth state is only read when the apply state is 0, and only if the
						// response carries it.
						if (ShowManager.getInstance().liveApplyState == 0 && obj.has("auth_state"))
							UserSession.authState = obj.getInt("auth_state");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Passing true makes the parsed banners and ranks also persist to AppSettings,
				// which reloadCachedLists later reads back.
				parseBannersAndRanks(obj, true);
			}

			try {
				JSONArray array = obj.optJSONArray((type == 3) ? "preview_list" : "live_list");
				if (array != null) {
					int count = array.length();
					if (count > 0) {
						for (int j = 0; j < count; j++) {
							JSONObject entry = array.getJSONObject(j);
							LiveListItem item = new LiveListItem();
							item.fillFromJson(entry, (type == 3) ? 1 : 0);
							out.add(item);
						}
					}
				}
				// Marked non-empty even when no items were added, so callers can tell a successful
				// empty page from a failed request, which returns null.
				out.setEmptyMode(false);
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Opens a box in the current room and, on success, stores the new gold balance before copying
	 * the reward fields. It returns null when the request fails or "gold" is missing.
	 */
	public Notice drawReward(long anchor_uid, int music_id) {
		String url = ServerApi.openLiveBox(liveUid, UserSession.getUserId(), anchor_uid, music_id);
		Notice out = new Notice();
		if (ApiClient.handleResponse(out, url, true)) {
			JSONObject json = out.getData();
			try {
				UserSession.gold = json.getInt("gold");
				out.title = json.optString("reward_url");
				out.subtitle = json.optString("reward_name");
				out.imageUrl = json.optString("retry_tip");
				out.level = json.optInt("card");
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * The parameter liveUid is the receiver and this.liveUid is the current room; both go into the
	 * request. The model is returned even on failure, so callers inspect its result rather than
	 * checking for null. Gold is refreshed only on success.
	 */
	public ApplyResponse giveGift(long liveUid, int badgeId, int seatIndex, boolean useCoupon) {
		String url = ServerApi.liveGiveGift(this.liveUid, UserSession.getUserId(), liveUid, badgeId, seatIndex, useCoupon);
		ApplyResponse out = new ApplyResponse();
		if (ApiClient.handleResponse(out, url, true)) {
			JSONObject json = out.getData();
			try {
				UserSession.gold = json.getInt("gold");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	/**
	 * Parses the full room state returned when entering a room. Any JSONException from a required
	 * key, such as "id", "anchor_uid", "count", "gift_list" or "gold", makes the whole method
	 * return null. Nested blocks for "bg_style" and "hongbao" catch their own errors, so a bad
	 * value there does not fail the room. On request failure the empty model is returned rather
	 * than null.
	 */
	public LiveRoomInfo loadRoomInfo(long seatIndex, boolean useCoupon, boolean isLive, boolean upload) {
		String url = ServerApi.enterLive(UserSession.getUserId(), seatIndex, useCoupon, upload);
		LiveRoomInfo out = new LiveRoomInfo();
		if (ApiClient.handleResponse(out, url, isLive)) {
			JSONObject json = out.getData();
			try {
				out.startTime = json.getLong("id");
				out.endTime = json.optLong("preview_id");

				out.status = json.optInt("skin");
				if (json.has("bg_style")) {
					StyleInfo profile = new StyleInfo();
					try {
						profile.parseJson(json.getJSONObject("bg_style"));
						out.profile = profile;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				out.isRecording = json.optBoolean("is_qk");
				out.level = json.optInt("mode");
				out.nickname = json.optString("title");
				out.avatar = json.optString("cover");
				out.userId = json.getLong("live_time");
				out.rank = json.getInt("role");
				out.flag = json.optInt("suid_type");
				UserSession.loginType = json.getInt("level");
				out.minLevel = json.optInt("rank");
				out.tagName = json.optString("honor");
				if (json.has("honor_color")) {
					// A bad colour string falls back to the fixed default rather than failing the
					// room. The "#" prefix is added because the server value comes without it.
					try {
						out.seatCount = Color.parseColor("#" + json.optString("honor_color"));
					} catch (Exception e) {
						out.seatCount = 0xff71b8ea;
					}
				}
				// Saves the profile to the chat database right after the change, so the black-card
				// state persists beyond this session.
				if (json.has("blackcard_state")) {
					UserSession.getProfile().blackcardState = json.getInt("blackcard_state");
					ChatDatabase.saveProfile(UserSession.getProfile(), UserSession.getProfile().toString());
				}

				out.isMuted = json.optBoolean("invisible");
				out.hostName = json.optString("coming");
				out.pageIndex = json.optInt("effect");
				out.pageSize = json.optInt("sign");
				out.total = json.optInt("medal_flag");
				out.roomId = json.optInt("medal");
				out.anchorUid = json.getLong("anchor_uid");
				out.roomName = json.optString("anchor_qid");
				// Called with the anchor and qid before the rest of parsing, so LiveRoomController
				// is updated even if a later required key fails and null is returned.
				LiveRoomController.updatePcState(out.anchorUid, out.roomName);
				out.roomDesc = json.getString("anchor_name");
				out.roomImage = json.getString("anchor_head");
				out.weight = json.optInt("anchor_gender");
				out.onlineCount = json.optInt("blackcard_state");
				out.followState = json.optInt("follow_state");
				out.giftCount = json.getInt("count");
				out.applyCount = json.optInt("apply_hot_num");

				// Mode 1 rooms always read exactly eight seats from "seat_list". A list shorter
				// than eight throws and makes the whole method return null. Other modes fill the
				// call and rank lists instead, each starting empty so callers never see null lists
				// there.
				if (out.level == 1) {
					out.roomTitle = json.optString("notice");
					out.roomType = json.optInt("points");
					out.roomCover = json.optString("patron_name");
					out.roomNotice = json.optString("richest_head");
					JSONArray array = json.getJSONArray("seat_list");
					out.badges = new MicSeat[8];
					for (int i = 0; i < 8; i++) {
						JSONObject obj = array.getJSONObject(i);
						MicSeat entry = new MicSeat(i);
						entry.parseJson(obj);
						out.badges[i] = entry;
					}
				} else {
					out.guests = new ArrayList<>();
					if (json.has("call_list")) {
						JSONArray array = json.getJSONArray("call_list");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = array.getJSONObject(i);
							RankUserInfo item = new RankUserInfo();
							item.parseJson(obj);
							out.guests.add(item);
						}
					}
					out.admins = new ArrayList<>();
					if (json.has("rank_list")) {
						JSONArray array = json.getJSONArray("rank_list");
						int count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = array.getJSONObject(i);
							RankUserInfo item = new RankUserInfo();
							item.parseJson(obj);
							out.admins.add(item);
						}
					}
				}

				out.guestLimit = json.optInt("anchor_rank");
				if (json.has("pk")) {
					JSONObject obj = json.getJSONObject("pk");
					out.pk = new PkInfo();
					out.pk.id = obj.optLong("id");
					out.pk.srcQid = obj.optString("src_qid");
					out.pk.linkSign = obj.optString("link_sign");
					out.pk.qid = obj.optString("qid");
					out.pk.uid = obj.getLong("uid");
					out.pk.name = obj.getString("name");
					out.pk.head = obj.getString("head");
					out.pk.num1 = obj.getInt("num_1");
					out.pk.num2 = obj.getInt("num_2");
					out.pk.startTms = obj.optLong("start_tms");
					out.pk.endTms = obj.getLong("end_tms");
				}

				// The gift list text is kept in giftJson, with the sole list appended below, so
				// loadGiftMap can compare a later response by string and skip rebuilding an
				// unchanged map.
				JSONArray array = json.getJSONArray("gift_list");
				giftJson = array.toString();
				out.seats = new LinkedHashMap<>();
				int count = array.length();
				for (int i = 0; i < count; i++)
					parseGift(out.seats, array.getJSONObject(i), 0L);
				array = json.optJSONArray("gift_sole_list");
				if (array != null && array.length() > 0) {
					giftJson += array.toString();
					for (int i = 0; i < array.length(); i++)
						parseGift(out.seats, array.getJSONObject(i), out.anchorUid);
				}
				// boxJson is cleared first, so it ends up non-null only when this response carries
				// a non-empty box_list. boxList stays null otherwise.
				boxJson = null;
				if (json.has("box_list")) {
					JSONArray boxes = json.getJSONArray("box_list");
					count = boxes.length();
					if (count > 0) {
						out.boxList = new ArrayList<>();
						for (int i = 0; i < count; i++)
							out.boxList.add(new BoxItem(boxes.getJSONObject(i)));
						boxJson = boxes.toString();
					}
				}
				// Gold is required here, so a response without it fails the whole room load.
				UserSession.gold = json.getInt("gold");
				out.category = json.optString("fans_name");
				out.isLocked = json.optBoolean("is_dhfan");
				out.liveUrl = json.optString("gift_msg");

				// Only an entry whose id equals 77 is kept. If several match, the last one wins.
				if (json.has("gift_effect_list")) {
					JSONArray array2 = json.getJSONArray("gift_effect_list");
					for (int i = 0; i < array2.length(); i++) {
						JSONObject json2 = array2.getJSONObject(i);
						if (json2.getInt("id") == 77) {
							out.giftEffect = new TimestampedCount();
							out.giftEffect.index = json2.getInt("id");
							out.giftEffect.timestamp = json2.getLong("time");
						}
					}
				}

				if (json.has("h5_activity")) {
					JSONObject json3 = json.getJSONObject("h5_activity");
					out.bitrate = json3.optInt("id");
					out.width = json3.getInt("type");
					out.streamUrl = json3.getString("img_url_android");
					out.duration = json3.getInt("width_android");
					out.sortOrder = json3.getInt("height_android");
					out.pushUrl = json3.optString("web_title");
					out.playUrl = json3.optString("web_url");
					out.chatServer = json3.optString("web_jump_name");
					out.shareUrl = json3.optString("web_jump_title");
					out.bgImage = json3.optString("web_jump_url");
				}

				// Keeps the last activity whose id ActivePanel reports as active today. Inactive
				// ones are ignored, so eventProgress stays null when none match.
				if (json.has("activity_list")) {
					JSONArray activities = json.getJSONArray("activity_list");
					for (int i = 0; i < activities.length(); i++) {
						JSONObject entry = activities.getJSONObject(i);
						int eventId = entry.optInt("id");
						if (ActivePanel.isActiveDay(eventId))
							out.eventProgress = new EventProgress(eventId, entry);
					}
				}

				// tagIds and songCount are set only when "gold_list" is non-empty. With an empty
				// list both keep their defaults. Each element is cast to Integer as it is read.
				if (json.has("red_packet")) {
					JSONObject redPacket = json.getJSONObject("red_packet");
					JSONArray ids = redPacket.getJSONArray("gold_list");
					count = ids.length();
					if (count > 0) {
						out.tagIds = new ArrayList<>();
						for (int i = 0; i < count; i++)
							out.tagIds.add((Integer) ids.get(i));
						out.songCount = redPacket.getInt("max_num");
					}
				}

				if (json.has("hongbao"))
				{
					try
					{
						// lottery is created before parsing and reset to null on a parse error, so
						// callers never get a half-parsed red packet.
						out.lottery = new RedPacketInfo();
						out.lottery.parseJson(json.getJSONObject("hongbao"));
					}
					catch (JSONException e)
					{
						out.lottery = null;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return out;
	}
	/**
	 * Action 1 also reads the pk configuration. Every action reads the wait state and user list
	 * when present. Parse errors are only logged, so the model is returned partly filled rather
	 * than null. members stays null when "user_list" is absent or empty.
	 */
	public RoomSeatInfo loadPkInfo(int action, long id, int type, int order, int uid, long is_live) {
		String apiUrl = ServerApi.livePkAction(liveUid, UserSession.getUserId(), action, id, type, order, uid, is_live);
		RoomSeatInfo model = new RoomSeatInfo();
		if (ApiClient.handleResponse(model, apiUrl, true)) {
			JSONObject data = model.getData();

			try {
				if (action == 1) {
					JSONObject config = data.getJSONObject("config");
					model.enabled = config.getBoolean("switch");

					// at most four options, a single default when the list is empty
					model.rewardList = new ArrayList<Integer>();
					JSONArray rewards = config.getJSONArray("reward_list");
					int topN = rewards.length();
					// Example: reward_list [5,10,20,50,100] gives [5,10,20,50]; an empty list
					// gives [0].
					if (topN > 0) {
						for (int i = 0; i < topN; i++) {
							if (i >= 4)
								break;
							model.rewardList.add(rewards.getInt(i));
						}
					} else {
						model.rewardList.add(0);
					}

					model.timeList = new ArrayList<Integer>();
					JSONArray times = config.getJSONArray("time_list");
					topN = times.length();
					// Same cap of four, with 10 as the single default; for example, an empty
					// time_list yields [10].
					if (topN > 0) {
						for (int i = 0; i < topN; i++) {
							if (i >= 4)
								break;
							model.timeList.add(times.getInt(i));
						}
					} else {
						model.timeList.add(10);
					}
				}

				if (data.has("pk_wait")) {
					JSONObject wait = data.getJSONObject("pk_wait");
					model.matchRule = wait.getInt("match_rule");
					model.reward = wait.getInt("reward");
					model.time = wait.getInt("time");
					model.pkId = wait.getLong("pk_id");
					model.endTime = wait.getLong("end_tms");
				}

				if (data.has("user_list")) {
					JSONArray users = data.getJSONArray("user_list");
					int count = users.length();
					if (count > 0) {
						model.members = new ArrayList<>();
						for (int i = 0; i < count; i++) {
							RankUserInfo user = new RankUserInfo();
							user.parseJson(users.getJSONObject(i));
							model.members.add(user);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}
	/**
	 * A missing "reward" or "dragon_reward" leaves that field null. When "box_list" has fewer than
	 * three entries the model returns with tasks null. Otherwise exactly the first three boxes are
	 * parsed, and one bad box shows a toast and returns null for the whole result.
	 */
	public ActiveDetail signIn(long uid, int lastId, long num) {
		String apiUrl = ServerApi.signAction(uid, UserSession.getUserId(), lastId, num);
		ActiveDetail model = new ActiveDetail();
		if (ApiClient.handleResponse(model, apiUrl, true)) {
			JSONObject data = model.getData();
			JSONObject signReward = data.optJSONObject("reward");
			if (signReward != null) {
				model.todayReward = new SignReward();
				model.todayReward.parse(signReward);
			}

			model.time = data.optLong("dragon_id");
			JSONObject bigReward = data.optJSONObject("dragon_reward");
			if (bigReward != null) {
				model.totalReward = new SignReward();
				model.totalReward.parse(bigReward);
			}

			JSONArray boxes = data.optJSONArray("box_list");
			if (boxes == null || boxes.length() < 3)
				return model;

			model.tasks = new ArrayList<ActiveItem>();
			for (int i = 0; i < 3; i++) {
				ActiveItem box = new ActiveItem();
				try {
					box.parse(boxes.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show("获取宝箱信息错误");
					return null;
				}
				model.tasks.add(box);
			}
		}
		return model;
	}
	/**
	 * Returns the uploaded image URL, or an empty string after showing an error toast when the
	 * request fails or the response has no URL, so callers test for empty rather than null.
	 */
	public String uploadImage(File file) {
		String apiUrl = ServerApi.uploadFile(10, file, "live.jpg");
		BaseModel model = new BaseModel();
		if (ApiClient.handleResponse(model, apiUrl, false)) {
			String data = model.getData().optString("url");
			if (!TextUtils.isEmpty(data))
				return data;
		}
		ToastUtils.show("图片上传失败，请重新提交");
		return "";
	}
	/**
	 * tms is passed through to the server as the paging point. One entry with a missing required
	 * field makes the whole list null, the same as a failed request.
	 */
	public List<LivePreviewComment> fetchComments(long id, long tms) {
		String apiUrl = ServerApi.getLivePreviewComments(UserSession.getUserId(), id, tms);
		BaseModel model = new BaseModel();
		if (ApiClient.handleResponse(model, apiUrl, true)) {
			JSONObject data = model.getData();
			try {
				List<LivePreviewComment> items = new ArrayList<LivePreviewComment>();
				JSONArray jsonList = data.getJSONArray("list");
				int count = jsonList.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = jsonList.getJSONObject(i);
					LivePreviewComment item = new LivePreviewComment();
					item.id = obj.getInt("id");
					item.content = obj.getString("content");
					item.tms = obj.getLong("tms");
					item.praised = obj.getBoolean("praised");
					item.praiseCount = obj.getInt("praise_count");
					item.uid = obj.getLong("uid");
					item.avatarUrl = obj.getString("head");
					item.nickname = obj.getString("name");
					item.isFan = obj.getBoolean("is_dhfan");
					items.add(item);
				}
				return items;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * JSON text of the last parsed gift lists, written by loadRoomInfo and loadGiftMap and
	 * compared by loadGiftMap to detect changes.
	 */
	private String giftJson;
	/**
	 * JSON text of the last box list. Null means no boxes are cached, which makes the next
	 * non-empty list rebuild.
	 */
	private String boxJson;
	/**
	 * Resets the caches, listener, room state and liveUid, so isLive() becomes false and the next
	 * gift or box response is always rebuilt. mode, title, price, payEnabled, liveInfo, honors,
	 * oldHonor, banners and rank lists are left as they were.
	 */
	@Override
	public void clean()
	{
		bannerJson = null;
		bannersChanged = false;
		rankJson = null;
		rankChanged = false;

		roomListener = null;
		roomState = 0;

		liveUid = 0;
		giftJson = null;
		boxJson = null;
		boxes = null;
	}

	/**
	 * These action methods return only whether the server accepted the request; no data is read.
	 */
	public boolean deletePreview(long uid) {
		String url = ServerApi.deleteLivePreview(UserSession.getUserId(), uid);
		return ApiClient.checkResponse(url, true);
	}
	public boolean sendUserAction(long uid, int type, int id, String comment) {
		String url = ServerApi.liveUserAction(liveUid, UserSession.getUserId(), uid, type, id, comment);
		return ApiClient.checkResponse(url, true);
	}
	public boolean sendPkInvite(long uid, int type, String code, long action) {
		String api = ServerApi.anchorAction(liveUid, UserSession.getUserId(), uid, type,
				code, action);
		return ApiClient.checkResponse(api, true);
	}
	public boolean setAdmin(long live_uid, long uid, int set_flag) {
		String api = ServerApi.liveAdminAction(live_uid, UserSession.getUserId(), uid, set_flag);
		return ApiClient.checkResponse(api, true);
	}
	public boolean sendSuperAction(long uid, long gift_id, int card_id, long num, String remark, int push, int page,
							int flag1, int flag2) {
		String api = ServerApi.liveSuperAction(uid, UserSession.getUserId(), gift_id, card_id, num, remark,
				push, page, flag1, flag2);
		return ApiClient.checkResponse(api, true);
	}
	/**
	 * showErrorToast is passed through, so callers can check the room silently.
	 */
	public boolean willEnter(long uid, boolean showErrorToast) {
		String api = ServerApi.willEnterLive(UserSession.getUserId(), uid);
		return ApiClient.checkResponse(api, showErrorToast);
	}
	public boolean exitLive(long uid, boolean showErrorToast, int type) {
		String api = ServerApi.exitLive(UserSession.getUserId(), uid, type);
		return ApiClient.checkResponse(api, showErrorToast);
	}
	/**
	 * out.roomId must be set by the caller before the call, since it selects the room. It returns
	 * true whenever the request succeeds, even if neither list has entries, in which case items
	 * stays null.
	 */
	public boolean loadFollowAndHot(LiveOverInfo out) {
		String api = ServerApi.getLiveOverInfo(UserSession.getUserId(), out.roomId);
		if (ApiClient.handleResponse(out, api, true)) {
			JSONObject data = out.getData();
			out.endTime = data.optLong("end_tms");
			out.livePoint = data.optInt("live_point");
			out.listenerCount = data.optInt("count");

			// followed rooms first, hot rooms when there are none
			JSONArray array = data.optJSONArray("list_follow");
			String title;
			// listTitle names whichever list was chosen: the followed list when it has entries,
			// otherwise the hot list.
			if (array == null || array.length() <= 0) {
				title = "其他热门";
				array = data.optJSONArray("list_hot");
			} else {
				title = "我的关注";
			}
			out.listTitle = title;
			if (array != null && array.length() > 0) {
				out.items = new ArrayList<>();
				int count = array.length();
				for (int i = 0; i < count; i++) {
					try {
						JSONObject obj = array.getJSONObject(i);
						LiveListItem item = new LiveListItem();
						item.fillFromJson(obj, 0);
						out.items.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}
		return false;
	}
	public boolean submitFeedback(String content) {
		String api = ServerApi.sendFeedback(UserSession.getUserId(), content);
		return ApiClient.checkResponse(api, true);
	}
	/**
	 * Returns the server's "hbi" value, or 10 when the request or parsing fails. Example: hbi 30
	 * with pk_end true returns 1000000030, and the caller subtracts 1000000000 to recover 30. The
	 * count is read from ApiClient.parseDataObject(apiUrl), while pk_end is read from the model's
	 * data.
	 */
	public int sendHeartbeat(long uid, long status) {
		String apiUrl = ServerApi.sendLiveHeartbeat(UserSession.getUserId(), uid, status);
		BaseModel model = new BaseModel();
		if (ApiClient.handleResponse(model, apiUrl, false)) {
			JSONObject data = model.getData();
			try {
				JSONObject data2 = ApiClient.parseDataObject(apiUrl);
				int count = data2.getInt("hbi");
				// an ended pk is flagged by adding 1000000000
				return data.optBoolean("pk_end") ? 1000000000 + count : count;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 10;
	}
	/**
	 * Returns the channel id "cid", or 0 on any failure.
	 */
	public long fetchChannelId(long live_uid, String live_type) {
		String url = ServerApi.getLivePreview(UserSession.getUserId(), live_uid, live_type);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				return out.getData().getLong("cid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Unlike sendPkInvite, which sends the same request, this returns the whole model, so callers
	 * can read the result code and data even when the request fails.
	 */
	public BaseModel sendRequest(long uid, int type, String nickname, long tms) {
		String url = ServerApi.anchorAction(liveUid, UserSession.getUserId(), uid, type, nickname, tms);
		BaseModel out = new BaseModel();
		ApiClient.handleResponse(out, url, true);
		return out;
	}
	/**
	 * Uses the comment request with tms 0 to get the first page along with the preview details. A
	 * missing required field returns null, as a failed request does.
	 */
	public LivePreviewDetail loadPreviewDetail(long live_uid) {
		String url = ServerApi.getLivePreviewComments(UserSession.getUserId(), live_uid, 0);
		LivePreviewDetail out = new LivePreviewDetail();
		if (ApiClient.handleResponse(out, url, true)) {
			JSONObject data = out.getData();

			try {
				out.liveId = live_uid;
				out.anchorUid = data.getLong("uid");
				out.name = data.getString("name");
				out.head = data.getString("head");
				out.followState = data.optInt("follow_state");
				out.fanTag = data.optString("fans_name");
				out.isDhfan = data.optBoolean("is_dhfan");
				out.title = data.getString("title");
				out.cover = data.getString("cover");
				out.tms = data.getLong("tms");
				out.commentCount = data.optInt("count");
				out.price = data.optInt("price");

				// refresh gold balance
				if (data.has("gold"))
					UserSession.gold = data.getInt("gold");

				out.isPay = data.optBoolean("ispay");
				out.liveState = data.optInt("live_state");
				out.comments = new ArrayList<>();
				JSONArray comments = data.getJSONArray("list");
				int count = comments.length();
				for (int i = 0; i < count; i++) {
					JSONObject jo = comments.getJSONObject(i);
					LivePreviewComment item = new LivePreviewComment();
					item.id = jo.getInt("id");
					item.content = jo.getString("content");
					item.tms = jo.getLong("tms");
					item.praised = jo.getBoolean("praised");
					item.praiseCount = jo.getInt("praise_count");
					item.uid = jo.getLong("uid");
					item.avatarUrl = jo.getString("head");
					item.nickname = jo.getString("name");
					item.isFan = jo.getBoolean("is_dhfan");
					out.comments.add(item);
				}
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public boolean sendReward(int pos) {
		String url = ServerApi.sendLiveReward(liveUid, UserSession.getUserId(), pos);
		return ApiClient.checkResponse(url, true);
	}
	public boolean setDisplayMode(long uid, int mode) {
		String url = ServerApi.manageLive(liveUid, UserSession.getUserId(), uid, mode);
		return ApiClient.checkResponse(url, true);
	}
	public boolean exitLive(long uid, boolean showErrorToast) {
		// Uses type 0 of the same exit request as exitLive with a type.
		return exitLive(uid, showErrorToast, 0);
	}
	/**
	 * Returns a result code rather than a boolean. Server code -1002 maps to 2 and -1003 to 3. Any
	 * other code keeps the value the model holds after handleResponse. Gold is refreshed only when
	 * the request succeeds and the response carries it.
	 */
	public int confirmPayment(long uid) {
		String url = ServerApi.payLivePreview(UserSession.getUserId(), uid);
		BaseModel json = new BaseModel();
		if (ApiClient.handleResponse(json, url, true)) {
			JSONObject data = json.getData();
			if (data.has("gold")) {
				try {
					UserSession.gold = data.getInt("gold");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// process returned code.
		switch (ApiClient.parseRc(url)) {
			case -1002:
				json.setResultCode(2);
				break;
			case -1003:
				json.setResultCode(3);
				break;
		}
		return json.getResultCode();
	}

	/**
	 * Returns null when the request fails or "state" or "time" is missing. "mute" is optional and
	 * defaults to false.
	 */
	public Status updateHotlineState(long uid, boolean bool) {
		String call = ServerApi.updateHotlineState(liveUid, UserSession.getUserId(), uid, bool);
		Status model = new Status();
		if (ApiClient.handleResponse(model, call, false)) {
			JSONObject data = model.getData();
			try {
				model.status = data.getInt("state");
				model.enabled = data.optBoolean("mute");
				model.count = data.getInt("time");
				return model;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * liveUid is 0 after clean(), so a positive value is the only marker of being in a room.
	 */
	public boolean isLive() {
		return liveUid > 0;
	}
	/**
	 * True when the current user is the anchor of the current room. After clean() this holds only
	 * if getUserId() returns 0.
	 */
	public boolean isOwner() {
		return liveUid == UserSession.getUserId();
	}

	/**
	 * roomState is changed through setState and startLive, which notify roomListener. mode, title,
	 * price and payEnabled are filled by enterRoom.
	 */
	public int roomState, mode;
	public long liveUid;
	public String title;
	public int price;
	public boolean payEnabled;
	public OnUserSelectListener roomListener;

	/**
	 * The listener is told only when the state actually changes. Setting the same value twice
	 * produces one callback.
	 */
	public void setState(int value) {
		if (roomState != value) {
			roomState = value;
			if (roomListener != null)
				roomListener.onItemSelected(value);
		}
	}
	/**
	 * Forces state 1 directly without onItemSelected, so listeners learn of the start only through
	 * onUserChosen.
	 */
	public void startLive(long uid, String anchor_name) {
		roomState = 1;
		if (roomListener != null)
			roomListener.onUserChosen(uid, anchor_name);
	}
	public void setListener(OnUserSelectListener listener) {
		roomListener = listener;
	}

	/**
	 * Returns true whenever the request succeeds, even if the gold balance is missing from the
	 * response.
	 */
	public boolean buyPatron(int n) {
		String url = ServerApi.getLivePatron(UserSession.getUserId(), liveUid, n);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				UserSession.gold = out.getData().getInt("gold");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	public boolean reportComment(long id, String content) {
		String url = ServerApi.reportLivePreviewComment(UserSession.getUserId(), id, content);
		return ApiClient.checkResponse(url, true);
	}
	/**
	 * Page 2 also stores the "gift_url" shown with the rank. A missing "gift_url" on that page
	 * makes the method return null. An absent list still returns an empty result.
	 */
	public ListDataResult<RankUserInfo> loadPopularityRank(int page) {
		String url = ServerApi.getPopularityRank(liveUid, page);
		ListDataResult<RankUserInfo> out = new ListDataResult<>();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				JSONObject data = out.getData();
				if (page == 2)
					giftUrl = data.getString("gift_url");
				JSONArray array = data.optJSONArray("list");
				if (array != null) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						RankUserInfo item = new RankUserInfo();
						item.parseJson(obj);
						out.add(item);
					}
				}
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public boolean praiseComment(long id) {
		String url = ServerApi.praiseLivePreviewComment(UserSession.getUserId(), id);
		return ApiClient.checkResponse(url, true);
	}
	/**
	 * Returns null both on failure and when the server list is empty, so callers get either a
	 * non-empty list or null.
	 */
	public List<String> loadQuickNotices(int max) {
		String url = ServerApi.getQuickNotice(max);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				JSONArray array = out.getData().getJSONArray("list");
				int count = array.length();
				if (count > 0) {
					List<String> list = new ArrayList<>();
					for (int i = 0; i < count; i++)
						list.add(array.getString(i));
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Each LiveRoomActivity in the stack is closed. While liveUid is positive, an exit request is
	 * also scheduled on TimedExecutor. The uid is copied into a final local, so the exit request
	 * uses the room id captured in the loop, not a later value.
	 */
	public void closeLiveRooms() {
		if (MyApplication.activityStack == null)
			return;
		for (final Activity ac : MyApplication.activityStack) {
			if (ac != null && ac instanceof LiveRoomActivity) {
				final long uid = liveUid;
				if (uid > 0) {
					TimedExecutor.executeTimed(new Runnable() {
						@Override
						public void run() {
							exitLive(uid, false);
						}
					});
				}

				((LiveRoomActivity) ac).closeRoom(null, false);
			}
		}
	}
	public boolean deleteComment(long uid) {
		String url = ServerApi.deleteLivePreviewComment(UserSession.getUserId(), uid);
		return ApiClient.checkResponse(url, true);
	}
	/**
	 * Resets the navigator's last task id before moving each live room task to the background with
	 * the slide-out animation.
	 */
	public void moveLiveRoomsToBack() {
		if (MyApplication.activityStack == null)
			return;
		for (final Activity ac : MyApplication.activityStack) {
			if (ac != null && ac instanceof LiveRoomActivity) {
				AppNavigator.lastTaskId = 0;
				ac.moveTaskToBack(true);
				ac.overridePendingTransition(0, R.anim.out_to_right);
			}
		}
	}
	/**
	 * Checks entry into a room and sets up the audio engine for it. liveUid is replaced by the
	 * server's live_uid only when a room is already set and the two ids differ. Engine type 1 uses
	 * Tencent and type 3 uses Agora; any other type returns false before controller or room
	 * settings change. Push URLs are read only when push is enabled and engine 3 is not in use. A
	 * missing "type" or a bad push URL returns false after the engine fields may already be
	 * updated.
	 */
	public boolean enterRoom(long uid) {
		String url = ServerApi.willEnterLive(UserSession.getUserId(), uid);
		BaseModel model = new BaseModel();
		if (ApiClient.handleResponse(model, url, true)) {
			JSONObject data = model.getData();
			try {
				if (liveUid > 0) {
					long live_uid = data.optLong("live_uid");
					if (live_uid > 0 && live_uid != liveUid)
						liveUid = live_uid;
				}

				int engine_type = data.getInt("type");
				String aid = data.optString("appid");
				String id = data.optString("id");
				if (TextUtils.isEmpty(id))
					id = Long.toString(UserSession.getUserId());
				String sig = data.optString("sig");
				int mode = data.optInt("audio_level");
				// engine type 1 and 3 are supported, any other fails
				if (engine_type == 1) {
					// Credentials are saved and the login state reset only when the id or
					// signature differ from the stored ones, so re-entering with the same
					// credentials keeps the current login.
					if (TencentRoomEngine.userId == null || !TencentRoomEngine.userId.equals(id)
							|| TencentRoomEngine.userSig == null || !TencentRoomEngine.userSig.equals(sig)) {
						TencentRoomEngine.userId = id;
						TencentRoomEngine.userSig = sig;
						TencentRoomEngine.saveUserInfo();
						TencentRoomEngine.resetLoginState();
					}

					// The room id is set only when liveUid is positive, so entering without a
					// current room leaves the previous room id.
					if (liveUid > 0)
						TencentRoomEngine.roomId = (int) liveUid;
				} else if (engine_type == 3) {
					AgoraRoomEngine.appId = aid;
					AgoraRoomEngine.uid = Integer.parseInt(id);
					AgoraRoomEngine.token = sig;
					AgoraRoomEngine.audioProfile = mode;
					AgoraRoomEngine.channelName = String.valueOf(liveUid);
				} else {
					return false;
				}

				// keepPushing and audioEnabled are reset only on an engine switch, so flags
				// changed elsewhere survive re-entering with the same engine.
				if (LiveRoomController.engineType != engine_type) {
					LiveRoomController.engineType = engine_type;
					LiveRoomController.keepPushing = (engine_type == 1);
					LiveRoomController.audioEnabled = (engine_type == 3);
				}

				// setup push stream
				LiveRoomController.updatePcState(liveUid, data.optString("qid"));
				LiveRoomController.pushEnabled = data.optBoolean("push");
				if (engine_type == 3)
					LiveRoomController.pushEnabled = false;
				if (LiveRoomController.pushEnabled) {
					JSONArray array = data.optJSONArray("push_url_list");
					if (array != null && array.length() > 0) {
						LiveRoomController.pushUrls = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++)
							LiveRoomController.pushUrls.add(array.getString(i));
					}
				}

				// refresh gold balance
				if (data.has("gold"))
					UserSession.gold = data.getInt("gold");

				// remember room settings
				this.mode = data.optInt("mode");
				this.title = data.optString("title");
				this.price = data.optInt("price");
				this.payEnabled = data.optBoolean("ispay");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Each history entry holds either a "data_list" of several messages or a single "data"
	 * message. Messages LiveMessageHandler cannot parse are skipped, as are malformed entries.
	 * Games in history messages are marked enabled. Returns null when the request fails or the
	 * history is empty.
	 */
	public List<LiveMessage> loadMessageHistory(long liveUid) {
		String url = ServerApi.getLiveHistoryMsg(liveUid);
		BaseModel json = new BaseModel();
		if (ApiClient.handleResponse(json, url, false)) {
			JSONObject data = json.getData();
			JSONArray history = data.optJSONArray("msg_history");
			if (history != null && history.length() > 0) {
				int n = history.length();
				List<LiveMessage> data2 = new ArrayList<>();
				for (int i = 0; i < n; i++) {
					try {
						JSONObject obj = history.getJSONObject(i);
						if (obj.has("data_list")) {
							JSONArray array = obj.getJSONArray("data_list");
							for (int j = 0; j < array.length(); j++) {
								LiveMessage item = LiveMessageHandler.parseLiveMessage(array.getJSONObject(j), true);
								if (item != null) {
									item.formatContent();
									if (item.game != null)
										item.game.enabled = true;
									data2.add(item);
								}
							}
						} else if (obj.has("data")) {
							LiveMessage item = LiveMessageHandler.parseLiveMessage(obj.getJSONObject("data"), true);
							if (item != null) {
								if (item.game != null)
									item.game.enabled = true;
								item.formatContent();
								data2.add(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return data2;
			}
		}
		return null;
	}

	/**
	 * Banner cache. bannerJson is the last list text, banners the parsed targets, and
	 * bannersChanged stays true from the first change until clean() resets it.
	 */
	public String bannerJson;
	public boolean bannersChanged;
	public List<JumpTarget> banners;

	/**
	 * Rank cache, kept the same way as the banners. rankHeads and rankLiveFlags are parallel lists
	 * with one entry per rank item that parsed.
	 */
	public String rankJson;
	public boolean rankChanged;
	public List<String> rankHeads;
	public List<Boolean> rankLiveFlags;

	/**
	 * Rebuilds banners or ranks only when their JSON text differs from the cached text, and
	 * persists the text when cache is true. The changed flags are only ever set here, never
	 * cleared, so the return value stays true after any earlier change until clean(). With cache
	 * false, which reloadCachedLists passes, every live flag is false and nothing is written back
	 * to AppSettings.
	 */
	private boolean parseBannersAndRanks(JSONObject json, boolean cache) {
		JSONArray array = json.optJSONArray("banner_list");
		if (array != null) {
			String str = array.toString();
			if (bannerJson == null || !bannerJson.equals(str)) {
				bannerJson = str;
				if (cache)
					AppSettings.setLiveListBanner(str);
				banners = new ArrayList<>();
				int n = array.length();
				for (int i = 0; i < n; i++) {
					try {
						banners.add(new JumpTarget(array.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				bannersChanged = true;
			}
		}

		array = json.optJSONArray("rank_list");
		if (array != null) {
			String str = array.toString();
			if (rankJson == null || !rankJson.equals(str)) {
				rankJson = str;
				if (cache)
					AppSettings.setLiveListTop(str);
				rankHeads = new ArrayList<>();
				rankLiveFlags = new ArrayList<>();
				int n = array.length();
				for (int i = 0; i < n; i++) {
					try {
						JSONObject obj = array.getJSONObject(i);
						rankHeads.add(obj.getString("head"));
						rankLiveFlags.add(cache ? obj.getBoolean("is_live") : false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				rankChanged = true;
			}
		}
		return bannersChanged || rankChanged;
	}
	/**
	 * Rebuilds banners and ranks from the text saved in AppSettings, for example before the first
	 * network load. If either saved string does not parse as a JSON array, it returns false.
	 */
	public boolean reloadCachedLists() {
		JSONObject json = new JSONObject();
		try {
			json.put("banner_list", new JSONArray(AppSettings.getLiveListBanner()));
			json.put("rank_list", new JSONArray(AppSettings.getLiveListTop()));
			return parseBannersAndRanks(json, false);
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Returns null after a toast when "sign_pr_list" has fewer than seven values or "box_list"
	 * fewer than three. Only the first seven and first three are used. A missing required key also
	 * returns null.
	 */
	public ActiveInfo loadSignInfo(long liveId) {
		String apiUrl = ServerApi.getLiveSignInfo(liveId, UserSession.getUserId());
		ActiveInfo model = new ActiveInfo();
		if (ApiClient.handleResponse(model, apiUrl, true)) {
			JSONObject data = model.getData();
			try {
				model.type = data.getInt("ball_num");
				model.rewardDays = data.getInt("dragon_num");
				model.points = data.getInt("sign_days");
				model.rewardIds = new ArrayList<>();
				JSONArray array = data.getJSONArray("sign_pr_list");
				if (array == null || array.length() < 7) {
					ToastUtils.show("签到概率数据错误");
					return null;
				}
				for (int i = 0; i < 7; i++)
					model.rewardIds.add(array.getInt(i));
				model.startTime = data.getLong("tms");
				model.stage = data.getInt("card_num");
				model.title = data.optString("card_buy_url");
				model.levels = new int[31];
				if (data.has("sign_list")) {
					array = data.getJSONArray("sign_list");
					// position records the full sign_list length, even past 31, while only the
					// first 31 entries fill levels.
					int count = model.position = array.length();
					for (int i = 0; i < count; i++) {
						if (i >= 31)
							break;
						JSONObject obj = array.getJSONObject(i);
						try {
							// Each day maps to slot day-1 and stores status+1, so 0 still means no
							// record. Example: day 3 with status 0 sets levels[2] to 1. A day
							// outside 1 to 31 throws, is caught, and skips only that entry.
							model.levels[obj.getInt("day") - 1] = obj.getInt("status") + 1;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				array = data.getJSONArray("box_list");
				if (array.length() < 3) {
					ToastUtils.show("获取宝箱数量错误");
					return null;
				}
				model.tasks = new ArrayList<>();
				for (int i = 0; i < 3; i++) {
					ActiveItem box = new ActiveItem();
					try {
						box.parse(array.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.show("获取宝箱信息错误");
						return null;
					}
					model.tasks.add(box);
				}
				return model;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * A missing field in any item makes the whole list null, as a failed request does.
	 */
	public List<SharePreview> loadMyPreviews() {
		String url = ServerApi.getMyLivePreviewList(UserSession.getUserId());
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				JSONArray array = out.getData().getJSONArray("list");
				List<SharePreview> list = new ArrayList<>();
				int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					SharePreview item = new SharePreview();
					item.previewId = obj.getLong("id");
					item.coverUrl = obj.getString("cover");
					item.title = obj.getString("title");
					item.createTime = obj.getLong("tms");
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Returns the user's head URL, or an empty string on failure.
	 */
	public String fetchHeadUrl() {
		String url = ServerApi.getUserHead(UserSession.getUserId());
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, false)) {
			try {
				return out.getData().getString("head");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * Updates the gold balance and the box cache, then returns a new gift map only when the gift
	 * lists changed. It returns null when the request fails and also when the lists are unchanged
	 * or empty, so callers should keep their current map on null. Example: after loadRoomInfo
	 * cached the same gift text, this returns null.
	 */
	public LinkedHashMap<Integer, BadgeInfo> loadGiftMap(long uid) {
		String apiUrl = ServerApi.getLiveGiftList(uid, UserSession.getUserId());
		BaseModel model = new BaseModel();
		if (ApiClient.handleResponse(model, apiUrl, true)) {
			JSONObject data = model.getData();
			try {
				UserSession.gold = data.getInt("gold");

				// A box list that matches boxJson is not rebuilt. A missing or empty list clears a
				// non-empty cache to an empty list, so the boxes panel can empty out.
				boolean bool = data.has("box_list");
				JSONArray array = bool ? data.getJSONArray("box_list") : null;
				if (array != null && array.length() > 0) {
					String boxString = array.toString();
					if (boxJson == null || !boxJson.equals(boxString)) {
						boxes = new ArrayList<>();
						int count = array.length();
						for (int i = 0; i < count; i++)
							boxes.add(new BoxItem(array.getJSONObject(i)));
						boxJson = boxString;
					}
				} else if (!TextUtils.isEmpty(boxJson)) {
					boxJson = null;
					boxes = new ArrayList<>();
				}

				array = data.getJSONArray("list");
				int count = (array == null) ? 0 : array.length();
				if (count > 0) {
					// The compared text joins the list and sole list the same way loadRoomInfo
					// builds giftJson, so the two methods share one cache key.
					String temp = array.toString();
					JSONArray soleArray = data.optJSONArray("sole_list");
					if (soleArray != null && soleArray.length() > 0)
						temp += soleArray.toString();

					// only rebuild the map when the gift lists changed
					LinkedHashMap<Integer, BadgeInfo> hashMap;
					if (giftJson == null || !giftJson.equals(temp)) {
						hashMap = new LinkedHashMap<>();
						for (int i = 0; i < count; i++) {
							JSONObject object = array
									.getJSONObject(i);
							parseGift(hashMap, object, 0);
						}
						if (soleArray != null && soleArray.length() > 0) {
							for (int i = 0; i < soleArray.length(); i++) {
								JSONObject object1 = soleArray
										.getJSONObject(i);
								// Sole gifts are tagged with the uid passed in, and go in after
								// the ordinary gifts so they win on a duplicate id.
								parseGift(hashMap, object1, uid);
							}
						}
						giftJson = temp;
						return hashMap;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Returns the gold value, or -1 on failure, so 0 stays a valid balance.
	 */
	public int getGoldCount(long uid) {
		String url = ServerApi.getLiveGold(liveUid, UserSession.getUserId(), uid);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				return out.getData().getInt("gold");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	/**
	 * A missing field in any manager makes the whole list null.
	 */
	public List<LiveManager> loadManagers() {
		String url = ServerApi.getLiveManagers(UserSession.getUserId());
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				JSONArray array = out.getData().getJSONArray("list");
				List<LiveManager> list = new ArrayList<>();
				int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					LiveManager item = new LiveManager();
					item.userId = obj.getLong("uid");
					item.name = obj.getString("name");
					item.avatar = obj.getString("head");
					list.add(item);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Loads the settings for preparing a live, stores them in liveInfo and returns true. If a live
	 * is already running, only liveUid is filled, and oldHonor and honors keep their earlier
	 * values.
	 */
	public boolean refreshRoomInfo() {
		String url = ServerApi.getLivePrepareInfo(UserSession.getUserId());
		RoomSettings model = new RoomSettings();
		if (ApiClient.handleResponse(model, url, true)) {
			JSONObject data = model.getData();
			try {
				// already live: nothing more to prepare
				model.liveUid = data.optLong("live_uid");
				if (model.liveUid > 0) {
					liveInfo = model;
					return true;
				}
				model.isQk = data.optBoolean("is_qk");
				model.mode = data.optInt("mode");
				model.cover1 = data.optString("cover1");
				model.cover2 = data.optString("cover2");
				model.title = data.optString("title");
				model.notice = data.optString("notice");
				JSONArray array = data.has("tag_list") ? data.getJSONArray("tag_list") : null;
				int count = (array == null) ? 0 : array.length();
				if (count > 0) {
					// The fixed label goes first, so server tags start at index 1 of tags. The
					// current tag is read only when the list has entries.
					model.tags = new ArrayList<>();
					model.tags.add("不添加");
					for (int i = 0; i < count; i++)
						model.tags.add(array.getString(i));
					model.tag = data.optString("tag");
				}

				// oldHonor and honors are shared fields, set to null when absent, so each full
				// refresh replaces the previous values.
				if (data.has("old_honor")) {
					JSONObject obj = data.getJSONObject("old_honor");
					oldHonor = new SimpleItem();
					oldHonor.kind = obj.optInt("type");
					oldHonor.title = obj.optString("name");
					oldHonor.desc = obj.optString("des");
				} else {
					oldHonor = null;
				}

				if (data.has("honor_list")) {
					array = data.getJSONArray("honor_list");
					int count2 = (array == null) ? 0 : array.length();
					if (count2 > 0) {
						honors = new ArrayList<>();
						for (int i = 0; i < count2; i++) {
							JSONObject obj = array.getJSONObject(i);
							SimpleItem item = new SimpleItem();
							item.kind = obj.optInt("type");
							item.title = obj.optString("name");
							item.desc = obj.optString("des");
							honors.add(item);
						}
					} else {
						honors = null;
					}
				} else {
					honors = null;
				}

				array = data.has("price_list") ? data.getJSONArray("price_list") : null;
				count = (array == null) ? 0 : array.length();
				if (count > 0) {
					// A 0 entry is placed ahead of the server prices, so server prices start at
					// index 1. oldPrice is read only when prices exist.
					model.prices = new ArrayList<>();
					model.prices.add(0);
					for (int i = 0; i < count; i++)
						model.prices.add(array.getInt(i));
					model.oldPrice = data.optInt("old_price");
				}
				model.payLiveTms = data.optLong("pay_live_tms");
				liveInfo = model;
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Any malformed user fails the whole list with null.
	 */
	public ListDataResult<RankUserInfo> loadOnlineUsers() {
		String url = ServerApi.getHotlineUserList(liveUid, UserSession.getUserId());
		ListDataResult<RankUserInfo> out = new ListDataResult<>();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				JSONArray array = out.getData().getJSONArray("list");
				int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = array.getJSONObject(i);
					RankUserInfo user = new RankUserInfo();
					user.parseJson(obj);
					out.add(user);
				}
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Parsing is handed to the model's parseCurrentData. The method returns null when the request
	 * fails or that parse throws.
	 */
	public GuildInfo loadPatronInfo() {
		String url = ServerApi.getPatronInfo(liveUid);
		GuildInfo out = new GuildInfo();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				out.parseCurrentData();
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public RichestInfo loadRichestInfo() {
		String url = ServerApi.getRichestInfo(liveUid);
		RichestInfo out = new RichestInfo();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				out.parseCurrentData();
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * giftUrl is set by loadPopularityRank on page 2. boxes is rebuilt by loadGiftMap when the box
	 * list text changes and reset by clean().
	 */
	public String giftUrl;
	public List<BoxItem> boxes;

	/**
	 * Each skin is packed into an IntBundle as id, status, type and time. Type and time default to
	 * 0. A missing id or status fails the whole list with null.
	 */
	public ListDataResult<IntBundle> loadSkins() {
		String url = ServerApi.getLiveSkinList(UserSession.getUserId());
		ListDataResult<IntBundle> out = new ListDataResult<>();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				JSONArray array = out.getData().getJSONArray("list");
				int count = array.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject obj = array.getJSONObject(i);
						IntBundle item = new IntBundle();
						item.first = obj.getInt("id");
						item.second = obj.getInt("status");
						item.third = obj.optInt("type");
						item.fourth = obj.optInt("time");
						out.add(item);
					}
				}
				return out;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Returns an empty list when the server list is empty, and null only on failure or a malformed
	 * entry.
	 */
	public List<LiveInfo> loadProgramList() {
		String url = ServerApi.getQkProgramList(liveUid);
		BaseModel out = new BaseModel();
		if (ApiClient.handleResponse(out, url, true)) {
			try {
				JSONArray array = out.getData().getJSONArray("list");
				List<LiveInfo> list = new ArrayList<>();
				int count = array.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject obj = array.getJSONObject(i);
						LiveInfo item = new LiveInfo();
						item.roomId = obj.getLong("uid");
						item.nickname = obj.getString("name");
						item.head = obj.getString("head");
						item.title = obj.getString("title");
						item.startTime = obj.getLong("time");
						item.enabled = obj.optBoolean("is_live");
						list.add(item);
					}
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Adds the two card counts. For example, 2 and 1 give 3. Returns -1 on failure, so 0 means no
	 * cards.
	 */
	public int getCardCount() {
		String url = ServerApi.getMyNoticeNum(UserSession.getUserId());
		BaseModel model = new BaseModel();
		if (ApiClient.handleResponse(model, url, true)) {
			JSONObject json = model.getData();
			return json.optInt("card_num") + json.optInt("blackcard_num");
		}
		return -1;
	}

	/**
	 * Set or cleared by refreshRoomInfo on each full refresh.
	 */
	public List<SimpleItem> honors;

	/**
	 * Last result of refreshRoomInfo. When a live was already running, only its liveUid is filled.
	 */
	public RoomSettings liveInfo;
	public long refreshTime;
	public long syncTime;

	/**
	 * Set from "old_honor" by refreshRoomInfo, or null when the response has none.
	 */
	public SimpleItem oldHonor;
}

/*
 * Holds one user's creator and account data in memory and keeps part of it in UserSettings. Each
 * loader sends one ServerApi request for the current user and validates it with
 * ApiClient.checkResponse or handleResponse. It then parses the JSON data object into public
 * fields on this singleton or into a returned model. Paged loaders send the timestamp of the last
 * item already held, or 0 for the first page, and swap in a new list that holds the old items
 * followed by the new ones. Some lists are also kept as raw JSON in UserSettings so the loadCached
 * methods can rebuild them, and live, radio and course flags are mirrored there and read back
 * through getters.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BaseCleaner.clean, which resets only the live, radio and course fields; every other
 * cached field keeps its value.
 */
public class ShowManager extends BaseCleaner{
	private static ShowManager instance;
	
	/**
	 * Lazily creates the shared instance. The method is synchronized so two first calls on
	 * different threads cannot each build one. All fields below live on this single object.
	 */
	public synchronized static ShowManager getInstance(){
		if(instance == null){
			instance = new ShowManager();
		}
		return instance;
	}
	
	/**
	 * Returns the fan-group name from the server and stores it in nickname with fanOpen set to
	 * true. A rejected request or a missing "name" returns the empty string, never null, and
	 * leaves both fields unchanged.
	 */
	public String openDhFan(long id) {
		JSONObject json = null;
		String ans = null;
		String response = ServerApi.openDieHardFan(id);
		if (ApiClient.checkResponse(response, true)) {
			try {
				json = ApiClient.parseDataObject(response);
				ans = json.getString("name");
				this.nickname = ans;
				this.fanOpen = true;
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}else {
			return "";
		}
		return ans;
	}
	
	public boolean loadMyDhFans(long id) {
		String response = ServerApi.getMyDieHardFans(id);
		if (ApiClient.checkResponse(response, true)) {
			// Both lists are replaced before parsing starts. A rejected response keeps the old
			// lists, but a JSON error partway through leaves new lists holding only the items
			// parsed before the error.
			medalList = new ArrayList<ListItemInfo>();
			dhfanList = new ArrayList<ContactInfo>();
			JSONObject json = ApiClient.parseDataObject(response);
			try {
				this.fanOpen = json.optBoolean("open");
				this.nickname = json.getString("name");
				// medal_list and dhfan_list are each optional; an absent key leaves its list
				// empty, not null.
				if (json.has("medal_list")) {
					JSONArray array = json.getJSONArray("medal_list");
					int len = array.length();
					for(int i=0;i<len;++i){
						JSONObject obj = array.getJSONObject(i);
						ListItemInfo info = new ListItemInfo();
						info.recordId = obj.getLong("uid");
						info.title = obj.getString("name");
						info.imageUrl = obj.getString("head");
						info.subtitle = obj.getString("medal");
						info.count = obj.getInt("day");
						medalList.add(info);
					}
				}
				if (json.has("dhfan_list")) {
					JSONArray array2 = json.getJSONArray("dhfan_list");
					int len2 = array2.length();
					for (int i = 0; i < len2; ++i) {
						JSONObject obj = array2.getJSONObject(i);
						ContactInfo info = new ContactInfo();
						// Entries for which parseFromJson returns false are dropped, so dhfanList
						// can be shorter than the server array.
						if (info.parseFromJson(obj)) {
							this.dhfanList.add(info);
						}
					}
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}else {
			return false;				
		}
	}
	
	/**
	 * An absent "list" yields an empty list. Null means the request was rejected or an element
	 * failed to parse.
	 */
	public List<ShareIncomeRecord> loadShareIncomeRecords(long id){
		String response = ServerApi.getShareIncomeInfo(UserSession.getUserId(), id);
		if(ApiClient.checkResponse(response,true)){
			JSONObject json = ApiClient.parseDataObject(response);
			JSONArray array = json.optJSONArray("list");
			List<ShareIncomeRecord> redPackets = new ArrayList<ShareIncomeRecord>();
			try {
				if(array!=null){
					int len = array.length();
					for (int i = 0; i < len; ++i) {
						redPackets.add(new ShareIncomeRecord(array.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return redPackets;
		}else{
			return null;
		}
	}
	
	public List<RedPacket> loadRedPackets(long id){
		String response = ServerApi.getShareRedPacketList(UserSession.getUserId(), id);
		// The ListDataResult is the target of handleResponse and also the returned list, so the
		// parsed packets are added straight into it.
		ListDataResult<RedPacket> listDataResult = new ListDataResult<RedPacket>();
		if(ApiClient.handleResponse(listDataResult, response,true)){
			JSONObject json = listDataResult.getData();
			JSONArray array = json.optJSONArray("list");
			try {
				if(array!=null){
					int len = array.length();
					for (int i = 0; i < len; ++i) {
						listDataResult.add(new RedPacket(array.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return listDataResult;
		}else{
			return null;
		}
	}
	
	/**
	 * Paged withdraw records. totalNum is read only on a first-page load, so it keeps the server
	 * total while later pages are appended.
	 */
	public List<IncomeRecordItem> orderRecords;
	public int totalNum;
	
	public boolean loadOrderRecords(boolean more){
		// A cursor of 0 asks for the first page. When more is true and records exist, the last
		// record's time is sent instead, so a last item with time 500 requests the page after 500.
		long tms = 0;
		if(more&&orderRecords!=null&&orderRecords.size()>0){
			IncomeRecordItem item = orderRecords.get(orderRecords.size()-1);
			tms = item.time;
		}
		String response = ServerApi.getWithdrawRecords(UserSession.getUserId(), tms);
		if(!ApiClient.checkResponse(response,true)){
			return false;
		}
		JSONObject json = ApiClient.parseDataObject(response);
		try{
			if(!more)
				totalNum = json.getInt("total_num");
			JSONArray array = json.getJSONArray("list");
			int len = array.length();
			if(len>0){
				// The merged list is built aside and assigned only after every item has parsed, so
				// a JSON error mid-page leaves orderRecords as it was. Old items are copied first
				// to keep old-then-new order.
				List<IncomeRecordItem> list = new ArrayList<IncomeRecordItem>();
				if(more&&orderRecords!=null){
					list.addAll(orderRecords);
				}
				for(int i=0; i<len; ++i){
					JSONObject item = array.getJSONObject(i);
					IncomeRecordItem record = new IncomeRecordItem();
					record.title = item.getString("title");
					record.state = item.optString("desc");
					record.money = item.getInt("num");
					record.time = item.getLong("tms");
					record.number = item.optString("order_number");
					record.hasDetail = item.optBoolean("bill");
					list.add(record);
				}
				orderRecords = list;
				return true;
			}
			// An empty first page clears the list. An empty page while loading more keeps the
			// existing list, and the method still returns true.
			if(!more)
				orderRecords = new ArrayList<IncomeRecordItem>();
			return true;
		}catch(JSONException e){
			e.printStackTrace();
			return false;
		}
	}
	
	public List<IncomeBuyItem> purchases;
	
	/**
	 * Uses the same paging scheme as loadOrderRecords, for purchases, but the response carries no
	 * total count.
	 */
	public boolean loadPayRecords(boolean more){
		long tms=0;
		if(more&&purchases!=null&&purchases.size()>0){
			IncomeBuyItem item = purchases.get(purchases.size()-1);
			tms = item.time;
		}
		String response = ServerApi.getDieHardFanPayList(UserSession.getUserId(), tms);
		if(!ApiClient.checkResponse(response, true)){
			return false;
		}
		JSONObject json = ApiClient.parseDataObject(response);
		try {
			final JSONArray array = json.getJSONArray("list");
			int len = array.length();
			if(len>0){
				List<IncomeBuyItem> list = new ArrayList<IncomeBuyItem>();
				if(more&&purchases!=null){
					list.addAll(purchases);
				}
				for(int i=0; i<len; ++i){
					JSONObject item = array.getJSONObject(i);
					IncomeBuyItem obj = new IncomeBuyItem();
					obj.name = item.getString("pname");
					// account joins uid and uname with no separator, so uid 42 and uname "abc"
					// give "42abc".
					obj.account = item.getLong("uid")+item.getString("uname");
					obj.money = item.getInt("pprice");
					obj.time = item.getLong("tms");
					list.add(obj);
				}
				purchases = list;
				return true;
			}
			if(!more)
				purchases = new ArrayList<IncomeBuyItem>();
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * On success it shows a toast and copies the name into nickname, so the local value matches
	 * without a reload.
	 */
	public boolean setFansName(long id, String name) {
		String response = ServerApi.setFansName(id, name);
		if (ApiClient.checkResponse(response, true)) {
			ToastUtils.show("设置成功");
			this.nickname = name;
			return true;
		}
		return false;
	}
	
	/**
	 * Reports only whether the server accepted the request; no local state changes.
	 */
	public boolean applyWithdraw(int type, String bank, String account, int amount) {
		String response = ServerApi.applyWithdraw(UserSession.getUserId(), type, bank, account, amount);
		if (ApiClient.checkResponse(response, true)) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Shows a toast on success. Nothing else is stored locally.
	 */
	public boolean setCallCost(int display, int data, String questionId, String title, String content) {
		String response = ServerApi.setCallCost(UserSession.getUserId(), display, data, questionId, title, content);
		if(ApiClient.checkResponse(response, true)){
			ToastUtils.show("提交成功");
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches the visitor page after the last visitor's tms. Null or empty input returns null
	 * without any request. An empty page returns the same items list object. Otherwise a new list
	 * holds the old visitors followed by the new ones.
	 */
	public List<Visitor> loadMoreItems(List<Visitor> items) {
		if (items != null) {
			if (items.size() == 0) {
				return null;
			}
			String response = ServerApi.getVisitorRecords(UserSession.getUserId(), items.get(items.size() - 1).tms);
			if (ApiClient.checkResponse(response, true)) {
				JSONObject json = ApiClient.parseDataObject(response);
				try {
					JSONArray array = json.getJSONArray("list");
					int len = array.length();
					if (len > 0) {
						List<Visitor> list = new ArrayList<Visitor>();
						list.addAll(items);
						for (int i = 0; i < len; ++i) {
							JSONObject obj = array.getJSONObject(i);
							Visitor visitor = new Visitor();
							visitor.parseVisitor(obj);
							list.add(visitor);
						}
						return list;
					}
					return items;
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * Always requests the first page with cursor 0 and builds a fresh list. Null means the request
	 * was rejected or the JSON failed to parse.
	 */
	public List<Visitor> fetchVisitors() {
		String response = ServerApi.getVisitorRecords(UserSession.getUserId(), 0L);
		if (ApiClient.checkResponse(response, true)) {
			JSONObject json = ApiClient.parseDataObject(response);
			try {
				List<Visitor> list = new ArrayList<Visitor>();
				JSONArray array = json.getJSONArray("list");
				int len = array.length();
				for (int i = 0; i < len; ++i) {
					JSONObject obj = array.getJSONObject(i);
					Visitor visitor = new Visitor();
					visitor.parseVisitor(obj);
					list.add(visitor);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * The UserStats object is the handleResponse target and the result; parseCurrentData then
	 * parses what handleResponse stored in it.
	 */
	public UserStats fetchDetailResult() {
		String response = ServerApi.getDetailInfo(UserSession.getUserId());
		UserStats result = new UserStats();
		if (ApiClient.handleResponse(result, response, true)) {
			try {
				result.parseCurrentData();
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Cached copies of values kept in UserSettings. live and course follow the same
	 * refresh-on-read pattern as radioId, through isLive and isCourse.
	 */
	public long radioId;
	public boolean live;
	public int redPacketNum;
	public int visitorNum;
	/**
	 * Refreshes the cached field from UserSettings on every call, so it reflects the value
	 * updateProfile or loadAnchorDesk last persisted.
	 */
	public long getRadioId(){
		radioId = UserSettings.getMyRadioId();
		return radioId;
	}
	
	/**
	 * Reloads live from UserSettings on every call, so updateProfile compares the server value
	 * against the stored one, not a stale field.
	 */
	public boolean isLive(){
		live = UserSettings.isMyLiveOpen();
		return live;
	}
	
	/**
	 * liveType is set only by loadAnchorDesk. It starts at 0, the same value clean resets it to.
	 */
	public int liveType;
	public boolean course;
	public int liveApplyState;
	/**
	 * Reloads course from UserSettings on every call, in the same way as isLive.
	 */
	public boolean isCourse(){
		course = UserSettings.isMyCourseOpen();
		return course;
	}
	
	/**
	 * Set by updateProfile from the optional gift_num, defaulting to 0.
	 */
	public int giftNum;
	/**
	 * Returns -1 when the request fails or "success" is missing, and otherwise the server state.
	 * Only state 1 sets the authState flag.
	 */
	public int checkSuccess(){
		String response = ServerApi.submitAuthCompletion(UserSession.getUserId());
		if(!ApiClient.checkResponse(response, true)){
			return -1;
		}else{
			try {
				JSONObject json = ApiClient.parseDataObject(response);
				int state = json.getInt("success");
				if(state==1){
					UserSession.authState=1;
				}
				return state;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Returns only the server's acceptance; type and state are passed through unchanged.
	 */
	public boolean updateState(int type, int state){
		String response = ServerApi.exchangeShareIncome(UserSession.getUserId(), type, state);
		return ApiClient.checkResponse(response, true);
	}
	
	/**
	 * Copies the server gold balance into UserSession. It returns false when the request is
	 * rejected or "gold" is missing.
	 */
	public boolean fetchGold(){
		String response = ServerApi.syncChargeList(UserSession.getUserId());
		if(!ApiClient.checkResponse(response, true)){
			return false;
		}
		JSONObject json = ApiClient.parseDataObject(response);
		try {
			UserSession.gold=json.getInt("gold");
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Spreads one account-summary response over UserSession, this object, FollowManager and
	 * UserSettings. Writes happen in source order, so a missing required key such as follow_num,
	 * open_dhfan or visitor_num returns false and keeps every value already written before it.
	 */
	public boolean updateProfile(){
		String response = ServerApi.getMyInfo(UserSession.getUserId());
		if(!ApiClient.checkResponse(response, true)){
			return false;
		}
		JSONObject json = ApiClient.parseDataObject(response);
		try {
			JSONObject member = json.optJSONObject("member");
			UserSession.getProfile().blackcardState = json.optInt("blackcard_state");
			this.blackcardGoldState = json.optInt("blackcard_gold_state");
			UserSession.getProfile().memType = member.getInt("mem_type");
			UserSession.getProfile().memLevel = member.getInt("mem_level");
			UserSession.getProfile().memExpire = member.getLong("mem_expire");
			// uploadExtra runs only after all three membership fields have been assigned.
			UserSession.getProfile().uploadExtra();
			UserSession.loginType = json.optInt("level");
			
			this.giftNum = json.optInt("gift_num");
			
			int followNum = json.getInt("follow_num");
			int myFollowNum = json.getInt("my_follow_num");
			int followMeNum = json.getInt("follow_me_num");
			FollowManager.getInstance().saveCounts(followNum, myFollowNum, followMeNum);
			
			// Settings are written only when the value differs from the stored one. An absent key
			// leaves both untouched.
			if (json.has("live")) {
				boolean link = json.getBoolean("live");
				if (isLive() != link) {
					this.live = link;
					UserSettings.setMyLiveOpen(this.live);
				}
			}
			
			if (json.has("radio_id")) {
				// radio_id is read with getInt and widened to long before the comparison with the
				// stored id.
				long id = json.getInt("radio_id");
				if (getRadioId() != id) {
					this.radioId = id;
					UserSettings.setMyRadioId(this.radioId);
				}
			}

			// open_dhfan is required and written on every successful call, unlike live, radio_id
			// and course, which are written only when they change.
			boolean dhfan = json.getBoolean("open_dhfan");
			UserSettings.setMyDhFan(dhfan);
			
			if(json.has("course")){
				boolean course = json.optBoolean("course");
				if(isCourse()!=course){
					this.course = course;
					UserSettings.setMyCourseOpen(this.course);
				}
			}
			
			redPacketNum = json.optInt("red_packet_num");
			// auth_state is optional here but required in loadAnchorDesk and fetchPointsInfo.
			if (json.has("auth_state")) {
				int state = json.getInt("auth_state");
				UserSession.authState = state;
			}
			this.visitorNum = json.getInt("visitor_num");
			this.liveEffect = json.optBoolean("live_effect");
			this.myCode = json.optBoolean("my_code");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * These three fields are filled only by updateProfile, from optional keys that default to 0 or
	 * false.
	 */
	public int blackcardGoldState;
	public boolean myCode;
	public boolean liveEffect;
	
	/**
	 * auth_state, radio_id and live_type are required, so a missing one makes the method return
	 * false. course and live_apply_state default to false and 0.
	 */
	public boolean loadAnchorDesk(){
		String response = ServerApi.getAnchorDeskInfo(UserSession.getUserId());
		if(ApiClient.checkResponse(response, true)){
			JSONObject json = ApiClient.parseDataObject(response);
			try {
				int state = json.getInt("auth_state");
				UserSession.authState = state;
				boolean course= json.optBoolean("course");
				if(isCourse()!=course)
				{
					this.course = course;
					UserSettings.setMyCourseOpen(this.course);
				}
				long radio = json.getInt("radio_id");
				if(getRadioId()!=radio)
				{
					this.radioId = radio;
					UserSettings.setMyRadioId(this.radioId);
				}
				int type = json.getInt("live_type");
				// If the field holds 2 and the server sends 2, nothing is written. If the server
				// sends 0, live type 0 and live-open false are always written, even when the field
				// already held 0.
				if(this.liveType != type || type == 0){
					this.liveType = type;
					UserSettings.setMyLiveType(this.liveType);
					// The live-open flag is derived from live_type: any type above 0 means open.
					// It is written when the type changes or is 0.
					UserSettings.setMyLiveOpen(this.liveType>0?true:false);
				}
				this.liveApplyState = json.optInt("live_apply_state");
				
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Filled by loadShareInfo; setCode also updates code after the server accepts it.
	 */
	public String code;
	public int count;
	public int goldAmount;
	public String time;
	public String description;
	public String title;
	public String picUrl;
	public String sharePic;
	public String shareDesc;
	/**
	 * Returns an IncomeInfo filled from the response, or null when the request is rejected or a
	 * required key is missing. It also stores auth_state in UserSession.
	 */
	public IncomeInfo fetchPointsInfo(){
		String response = ServerApi.getMyIncome(UserSession.getUserId());
		IncomeInfo incomeInfo = new IncomeInfo();
		if(ApiClient.handleResponse(incomeInfo, response, true)){
			JSONObject json = incomeInfo.getData();
			try {
				int auth = json.getInt("auth_state");
				UserSession.authState=auth;
				incomeInfo.anchorType = json.optInt("type");
				// Types 1 and 2 carry current and previous points and fan counts. Any other type,
				// including 0 when "type" is absent, carries total, balance, next month, points
				// and fan count. Each branch requires all of its keys.
				switch (incomeInfo.anchorType) {
				case 1:
				case 2:
					incomeInfo.curPoints= json.getInt("cur_points");
					incomeInfo.prePoints = json.getInt("pre_points");
					incomeInfo.curDhfan = json.getInt("cur_dh_fan");
					incomeInfo.preDhfan = json.getInt("pre_dh_fan");
					break;
				default:
					incomeInfo.total = json.getInt("total");
					incomeInfo.current = json.getInt("balance");
					incomeInfo.next = json.getInt("next_month");
					incomeInfo.points = json.getInt("points");
					incomeInfo.dhfan = json.getInt("dh_fan");
					break;
				}
				incomeInfo.fansState = json.optInt("dh_fan_status");
				
				// zfb_info is optional; when present, both "act" and "name" are required.
				if(json.has("zfb_info")){
					JSONObject zfbInfo = json.getJSONObject("zfb_info");
					incomeInfo.account = zfbInfo.getString("act");
					incomeInfo.name = zfbInfo.getString("name");
				}
				return incomeInfo;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}else{
			return null;
		}
	}
	
	/**
	 * Filled by loadLiveEffects; current is also updated by submitLiveEffect when an effect is
	 * opened.
	 */
	public String rule;
	public int ruleGold;
	public boolean open;
	public boolean invisible;
	public int current;
	public List<LiveEffectItem> entries;
	
	/**
	 * Returns the model on success and null on rejection or a JSON error. entries is replaced
	 * before the loop, so an error mid-list leaves a partial list.
	 */
	public BaseModel loadLiveEffects(){
		String response = ServerApi.getLiveEffectInfo(UserSession.getUserId());
		BaseModel datas = new BaseModel();
		if(ApiClient.handleResponse(datas, response, true)){
			JSONObject json = datas.getData();
			try {
				this.open = json.getBoolean("open");
				this.invisible = json.optBoolean("invisible");
				this.current = json.optInt("cur");
				this.ruleGold = json.getInt("gold");
				this.rule = json.getString("rule");
				this.entries = new ArrayList<LiveEffectItem>();
				JSONArray array = json.getJSONArray("list");
				int len = array.length();
				for(int i=0;i<len;++i){
					JSONObject item = array.getJSONObject(i);
					LiveEffectItem record = new LiveEffectItem();
					record.id = item.getInt("id");
					record.title = item.getString("name");
					record.icon = item.getString("icon");
					record.version = item.getString("version");
					record.status = item.getInt("state");
					record.days = item.optInt("time");
					record.order = item.getInt("order");
					// keep entries sorted by order
					int tag = entries.size();
					// Insertion by order: with entries ordered [1,3], order 2 is inserted at index
					// 1, and order 5 or 3 is appended. Because the test is strictly less-than,
					// equal orders keep their response order.
					if(tag==0){
						entries.add(record);
					}else{
						for(int j=0;j<tag;++j){
							if(j<tag-1){
								if(record.order<entries.get(j).order){
									entries.add(j, record);
									break;
								}
							}else{
								if(record.order<entries.get(j).order){
									entries.add(j, record);
								}else{
									entries.add(tag, record);
								}
							}
						}
					}
				}
				return datas;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

	/**
	 * nickname and fanOpen are set by openDhFan, loadMyDhFans and setFansName. The lists come from
	 * loadMyDhFans, and loadMoreDhfan extends dhfanList.
	 */
	public String nickname;
	public boolean fanOpen;
	public List<ListItemInfo> medalList;
	public List<ContactInfo> dhfanList;
	
	@Override
	public void clean(){
		radioId = 0;
		live = false;
		liveType = 0;
		liveApplyState = 0;
		course = false;
	}

	/**
	 * Filled by parseCourses and extended by loadMoreCourses.
	 */
	public List<GiftMessage> dataList;
	
	/**
	 * Removes paid program types from the list read from ChatDatabase and returns that same list
	 * object.
	 */
	public List<ProgramInfo> getFilteredPrograms(){
		List<ProgramInfo> list = ChatDatabase.getRecordPrograms();
		// Walks backward so that removing index i does not shift the entries still to be checked.
		for(int i=list.size()-1;i>=0;i--){
			if(ProgramApi.isPaidType(list.get(i).programType)){
				list.remove(i);
			}
		}
		return list;
	}

	/**
	 * Returns whether the server accepted the change.
	 */
	public boolean submitLiveEffect(boolean open, int type) {
		String response = ServerApi.submitLiveEffect(UserSession.getUserId(), open, type);
		if(ApiClient.checkResponse(response, true)){
			// Only opening with type 0 reads back an id into current. A missing id still returns
			// true and leaves current as it was.
			if(open&&type==0){
				JSONObject json = ApiClient.parseDataObject(response);
				try {
					this.current = json.getInt("id");
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					return true;
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Every key except share_pic and share_des is required. Fields are assigned in order, so a
	 * missing key partway through leaves the earlier fields already updated.
	 */
	public boolean loadShareInfo(){
		String response = ServerApi.getMyCodeInfo(UserSession.getUserId());
		if(ApiClient.checkResponse(response, true)){
			JSONObject json = ApiClient.parseDataObject(response);
			try {
				this.picUrl = json.getString("pic");
				this.title = json.getString("title");
				this.description = json.getString("des");
				this.time=json.getString("time");
				this.goldAmount=json.getInt("gold");
				this.count=json.getInt("count");
				this.code=json.getString("code");
				this.sharePic = json.optString("share_pic");
				this.shareDesc = json.optString("share_des");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the auth URL, or null when the request is rejected or the server answers -1003.
	 */
	public String requestUrl(String name, String idNumber, String phone){
		String url = null;
		String response = ServerApi.requestAuthUrl(UserSession.getUserId(), name, idNumber, phone);
		// Result code -1003 is checked before checkResponse. It sets the authState flag to 1 and
		// returns null instead of a URL.
		if(ApiClient.parseRc(response)==-1003){
			UserSession.authState=1;
		}else if(ApiClient.checkResponse(response, true)){
			JSONObject json = ApiClient.parseDataObject(response);
			url = json.optString("url");
		}
		return url;
	}

	/**
	 * showErrorToast is handed to checkResponse as its second argument. Every other call here passes
	 * true.
	 */
	public boolean bindAccount(String account, String name, boolean showErrorToast) {
		String response = ServerApi.bindPaymentAccount(UserSession.getUserId(), account, name);
		return ApiClient.checkResponse(response, showErrorToast);
	}
	
	/**
	 * Rebuilds a list from the raw JSON that parseList stored with cache true. Empty or unreadable
	 * content returns null. It passes cache false so the stored text is not rewritten.
	 */
	public List<CollectItem> loadCachedList(int type){
		String content = UserSettings.getMyCollect(type);
		if(!TextUtils.isEmpty(content)){
			JSONObject json = null;
			try {
				json = new JSONObject(content);
				return parseList(type, json, false);
			} catch (JSONException e) {
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Type 0 parses program_list and type 1 parses course_list; any other type yields an empty
	 * list. The cache is written only after every item has parsed, so this method never stores a
	 * response it failed to parse. A JSON error returns null.
	 */
	public List<CollectItem> parseList(int type, JSONObject json, boolean cache){
		List<CollectItem> list = null;
		try {
			list = new ArrayList<CollectItem>();
			if(type==0){
				JSONArray array = json.getJSONArray("program_list");
				int len = array.length();
				for (int j = 0; j < len; ++j) {
					JSONObject item = array.getJSONObject(j);
					ProgramInfo program = new ProgramInfo();
					program.userId = item.getLong("uid");
					program.programName = item.getString("name");
					program.headUrl = item.getString("head");
					program.programId = item.getLong("program_id");
					program.url = item.getString("audio_url");
					program.title = item.getString("program_name");
					program.picUrl = AppNavigator.toMediumImageUrl(item.getString("program_url"));
					program.duration = item.optInt("program_dur");
					program.collectTime = item.getLong("tms");
					CollectItem collectItem = new CollectItem(program);
					list.add(collectItem);
				}
			}else if(type == 1){
				JSONArray array = json.getJSONArray("course_list");
				int len = array.length();
				for(int i=0;i<len;++i){
					JSONObject item = array.getJSONObject(i);
					CourseInfo course = new CourseInfo(item);
					CollectItem collect = new CollectItem(course);
					list.add(collect);
				}
			}
			if (cache) {
				UserSettings.setMyCollect(type, json.toString());
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads the first page with cursor 0 and caches it through parseList.
	 */
	public List<CollectItem> fetchList(int type){
		String response = ServerApi.getMyCollect(UserSession.getUserId(), type, 0);
		if(ApiClient.checkResponse(response, true)){
			JSONObject json = ApiClient.parseDataObject(response);
			return parseList(type, json, true);
		}
		return null;
	}
	
	/**
	 * list must be non-empty, because its last item supplies both the type and the sortTime
	 * cursor. The result holds only the new page, not merged with list, and it is not cached.
	 */
	public List<CollectItem> loadNextPage(List<CollectItem> list) {
		CollectItem lastItem = list.get(list.size() - 1);
		String response = ServerApi.getMyCollect(UserSession.getUserId(), lastItem.type, lastItem.sortTime);
		if (ApiClient.checkResponse(response, true)) {
			JSONObject json = ApiClient.parseDataObject(response);
			List<CollectItem> items = new ArrayList<CollectItem>();
			try {
				if(lastItem.type == 0){
					JSONArray array = json.getJSONArray("program_list");
					int len = array.length();
					for (int j = 0; j < len; ++j) {
						JSONObject item = array.getJSONObject(j);
						ProgramInfo program = new ProgramInfo();
						program.userId = item.getLong("uid");
						program.programName = item.getString("name");
						program.headUrl = item.getString("head");
						program.programId = item.getLong("program_id");
						program.url = item.getString("audio_url");
						program.title = item.getString("program_name");
						program.picUrl = AppNavigator.toMediumImageUrl(item.getString("program_url"));
						program.duration = item.optInt("program_dur");
						program.collectTime = item.getLong("tms");
						CollectItem collectItem = new CollectItem(program);
						items.add(collectItem);
					}
				}else if(lastItem.type==1){
					JSONArray array = json.getJSONArray("course_list");
					int len = array.length();
					for(int i=0;i<len;++i){
						JSONObject item = array.getJSONObject(i);
						CourseInfo courseInfo = new CourseInfo(item);
						items.add(new CollectItem(courseInfo));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return items;
		}
		return null;
	}
	
	/**
	 * Uses the ListDataResult as both the handleResponse target and the returned list. A missing
	 * "list" gives an empty result, not null.
	 */
	public List<CourseInfo> fetchCourseList(){
		String response = ServerApi.getBuyCourseList(UserSession.getUserId());
		ListDataResult<CourseInfo> list = new ListDataResult<CourseInfo>();
		if(ApiClient.handleResponse(list, response, true)){
			JSONObject json = list.getData();
			try {
				JSONArray array = json.optJSONArray("list");
				if(array!=null){
					int len = array.length();
					for(int i=0;i<len;++i){
						list.add(new CourseInfo(array.getJSONObject(i)));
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
	 * Loads the first anchor page with cursor 0 and has parseAnchors cache the raw JSON.
	 */
	public boolean loadAnchors(){
		String response = ServerApi.getFollowAnchorList(UserSession.getUserId(), 0);
		if(ApiClient.checkResponse(response, true)){
			JSONObject json = ApiClient.parseDataObject(response);
			return parseAnchors(json, true);
		}
		return false;
	}
	
	public List<AnchorItem> anchors;
	public boolean loadCachedAnchors(){
		String content = UserSettings.getFollowCollect();
		if(!TextUtils.isEmpty(content)){
			try {
				JSONObject json = new JSONObject(content);
				return parseAnchors(json, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * anchors is replaced before parsing, so a JSON error leaves a partial list and skips the
	 * cache write. The field is set even on failure.
	 */
	public boolean parseAnchors(JSONObject json,boolean cache){
		anchors = new ArrayList<AnchorItem>();
		try {
			JSONArray array = json.getJSONArray("anchor_list");
			int len = array.length();
			for(int i=0;i<len;++i){
				JSONObject item = array.getJSONObject(i);
				AnchorItem anchor = new AnchorItem();
				// tms takes the server "id" while lastTms takes "tms". loadMoreAnchors pages by
				// lastTms.
				anchor.tms = item.getLong("id");
				anchor.uid = item.getLong("uid");
				anchor.name = item.getString("name");
				anchor.head = item.getString("head");
				anchor.coverUrl = item.optString("program_name");
				anchor.lastTms = item.getLong("tms");
				anchors.add(anchor);
			}
			if(cache){
				UserSettings.setFollowCollect(json.toString());
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * anchors must already be set by loadAnchors or loadCachedAnchors. An empty page returns true
	 * and keeps the list. A non-empty page swaps in a new list with the old anchors first.
	 */
	public boolean loadMoreAnchors(){
		String response = ServerApi.getFollowAnchorList(UserSession.getUserId(), anchors.size()==0?0:anchors.get(anchors.size()-1).lastTms);
		if(ApiClient.checkResponse(response, true)){
			JSONObject json = ApiClient.parseDataObject(response);
			try {
				JSONArray array = json.getJSONArray("anchor_list");
				int len = array.length();
				if(len>0){
					List<AnchorItem> list = new ArrayList<AnchorItem>();
					list.addAll(anchors);
					for(int i=0;i<len;++i){
						JSONObject item = array.getJSONObject(i);
						AnchorItem anchor = new AnchorItem();
						anchor.tms = item.getLong("id");
						anchor.uid = item.getLong("uid");
						anchor.name = item.getString("name");
						anchor.head = item.getString("head");
						anchor.coverUrl = item.optString("program_name");
						anchor.lastTms = item.getLong("tms");
						list.add(anchor);
					}
					anchors = list;
				}
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same endpoint as loadShareIncomeRecords with id 0, and adds totals, rate and the
	 * optional payout account. records is assigned only when "list" is present.
	 */
	public ShareIncome fetchRedPacketInfo() {
		String response = ServerApi.getShareIncomeInfo(UserSession.getUserId(), 0);
		ShareIncome shareIncome = new ShareIncome();
		if(ApiClient.handleResponse(shareIncome, response, true)){
			JSONObject json = shareIncome.getData();
			try {
				shareIncome.total = json.getInt("total");
				shareIncome.current = json.getInt("cur");
				shareIncome.redPacketNum = json.optInt("red_packet_num");
				shareIncome.rate = json.getDouble("rate");
				JSONArray array = json.optJSONArray("list");
				if(array!=null){
					shareIncome.records = new ArrayList<ShareIncomeRecord>();
					int len = array.length();
					for(int i=0; i<len;++i){
						shareIncome.records.add(new ShareIncomeRecord(array.getJSONObject(i)));
					}
				}
				if(json.has("zfb_info")){
					JSONObject zfbInfo = json.getJSONObject("zfb_info");
					shareIncome.zfbAct= zfbInfo.getString("act");
					shareIncome.zfbName = zfbInfo.getString("name");
				}

				return shareIncome;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Overwrites redPacketNum, which updateProfile also sets.
	 */
	public boolean fetchRedPacketNum(){
		String response = ServerApi.getShareRedPacketNum(UserSession.getUserId());
		if(ApiClient.checkResponse(response, true)){
			try {
				JSONObject json = ApiClient.parseDataObject(response);
				this.redPacketNum = json.getInt("num");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Reads the JSON that parseCourses stored under the receive-gift setting and parses it without
	 * writing it back.
	 */
	public boolean loadCachedCourses(){
		String response = UserSettings.getReceiveGift();
		if(!TextUtils.isEmpty(response)){
			try {
				JSONObject json = new JSONObject(response);
				return parseCourses(json,false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean loadCourses() {
		String response = ServerApi.getMyGiftList(UserSession.getUserId(), 0);
		if (ApiClient.checkResponse(response, true)) {
			JSONObject json = ApiClient.parseDataObject(response);
			return parseCourses(json, true);
		}
		return false;
	}
	
	/**
	 * dataList is replaced before parsing. The raw JSON is cached only after every message has
	 * parsed.
	 */
	public boolean parseCourses(JSONObject json ,boolean cache){
		dataList = new ArrayList<GiftMessage>();
		try {
			JSONArray array = json.getJSONArray("list");
			int len = array.length();
			for (int i = 0; i < len; ++i) {
				JSONObject item = array.getJSONObject(i);
				GiftMessage message = new GiftMessage();
				message.parse(item);
				dataList.add(message);
			}
			if(cache){
				UserSettings.setReceiveGift(json.toString());
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * dataList must already be set by loadCourses or loadCachedCourses. Unlike loadMoreAnchors, an
	 * empty page returns false. The merged list is assigned only after the whole page parses.
	 */
	public boolean loadMoreCourses(){
		String response = ServerApi.getMyGiftList(UserSession.getUserId(), dataList.size()==0?0:dataList.get(dataList.size()-1).timestamp);
		if(!ApiClient.checkResponse(response, true)){
			return false;
		}
		try {
			JSONObject json = ApiClient.parseDataObject(response);
			JSONArray array = json.getJSONArray("list");
			int len = array.length();
			if (len > 0) {
				List<GiftMessage> list = new ArrayList<GiftMessage>();
				list.addAll(dataList);
				for (int i = 0; i < len; ++i) {
					JSONObject item = array.getJSONObject(i);
					GiftMessage message = new GiftMessage();
					message.parse(item);
					list.add(message);
				}
				dataList = list;
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null when nothing is loaded yet or on failure. Otherwise it requests follow-list
	 * type 4 after the last entry's tms. An empty page returns an empty list and leaves dhfanList
	 * unchanged.
	 */
	public List<ContactInfo> loadMoreDhfan(){
		if(dhfanList==null||dhfanList.size()==0)
			return null;
		String response = ServerApi.getFollowList(UserSession.getUserId(), 4, dhfanList.get(dhfanList.size()-1).tms);
		if(ApiClient.checkResponse(response, true)){
			JSONObject json = ApiClient.parseDataObject(response);
			try {
				JSONArray array = json.getJSONArray("list");
				List<ContactInfo> infos = new ArrayList<ContactInfo>();
				int len = array.length();
				if(len>0){
					infos.addAll(dhfanList);
					for (int i = 0; i < len; ++i) {
						JSONObject obj = array.getJSONObject(i);
						ContactInfo info = new ContactInfo();
						if (info.parseFromJson(obj)) {
							infos.add(info);
						}
					}
					dhfanList = infos;
				}
				return infos;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Shows a toast on success; nothing is stored locally.
	 */
	public boolean submitInviteCode(String content) {
		String response = ServerApi.submitInviteCode(UserSession.getUserId(), content);
		if (ApiClient.checkResponse(response, true)) {
			ToastUtils.show("提交成功");
			return true;
		}
		return false;
	}
	
	/**
	 * Updates the cached code only after the server accepts it.
	 */
	public boolean setCode(String code) {
		String response = ServerApi.setMyCode(UserSession.getUserId(), code);
		if (ApiClient.checkResponse(response, true)) {
			this.code = code;
			return true;
		}
		return false;
	}
	
}

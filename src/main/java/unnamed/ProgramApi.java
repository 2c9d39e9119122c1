/*
 * Fetches a program's details, reward ranking, comments, listeners and pop messages from
 * ServerApi, checks each reply with ApiClient and turns its JSON data into model objects. It also
 * sends likes, collects, shares, rewards, play state and download state. One shared instance holds
 * the paging state for comments and users, plus rewardCount. loadComments and loadFirstUsers must
 * succeed before their loadMore counterparts, which page by the time of the last held item. Most
 * reads print a JSONException and return null, 0 or false when parsing fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance as one lazily created object, so every caller shares the paging
 * fields below.
 */
public class ProgramApi extends BaseCleaner {

    private static ProgramApi instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; later calls return
     * the same object.
     */
    public static synchronized ProgramApi getInstance() {
        if (instance == null)
            instance = new ProgramApi();
        return instance;
    }

    /**
     * Does nothing, so the comment, user and reward fields keep their values.
     */
    @Override
    public void clean() {
    }

    /**
     * Returns true only for types 2 and 3; loadProgram reads the course fields for these.
     */
    public static boolean isPaidType(int programType) {
        return programType == 2 || programType == 3;
    }

    /**
     * Returns true only for 0 and 1; loadProgram passes a program type here to choose the radio
     * fields.
     */
    public static boolean isEnabledState(int state) {
        return state == 0 || state == 1;
    }

    /**
     * Reads from the local ChatDatabase and sends no network request.
     */
    public ProgramInfo getProgram(long programId) {
        return ChatDatabase.getProgram(programId);
    }

    /**
     * Fetches one program and fills a ProgramInfo; with history set it also replaces
     * ProgramPlayer's playlist. Keys read with get throw when absent, which prints the exception
     * and returns null, while opt keys fall back to 0, false or empty text. Also returns null when
     * checkResponse rejects the reply.
     */
    public ProgramInfo loadProgram(final long programId, boolean history) {
        String result = ServerApi.getProgram(UserSession.getUserId(), programId, history);
        if (ApiClient.checkResponse(result, true)) {
            JSONObject data = ApiClient.parseDataObject(result);
            try {
                ProgramInfo one = new ProgramInfo();
                one.programId = programId;
                one.programType = data.optInt("program_type");
                one.userId = data.getLong("uid");
                one.programName = data.getString("name");
                one.headUrl = data.getString("head");
                one.anchorType = data.getInt("anchor_type");
                one.followState = data.optInt("follow_state");
                // Types 0 and 1 fill the radio fields and types 2 and 3 the course fields; any
                // other type fills neither, so those keep their defaults.
                if (isEnabledState(one.programType)) {
                    one.radioId = data.getLong("radio_id");
                    one.radioName = data.optString("radio_name");
                    one.radioUrl = data.optString("radio_url");
                    one.radioIntro = data.optString("radio_intro");
                } else if (isPaidType(one.programType)) {
                    one.courseId = data.getLong("course_id");
                    one.courseName = data.optString("course_name");
                    one.liveStatus = data.optInt("course_old_price");
                    one.liveLevel = data.optInt("course_price");
                    one.isLive = data.optBoolean("course_ispay");
                    one.sharePrice = data.optInt("share_price");
                }
                one.fansName = data.optString("fans_name");
                one.fansNum = data.optInt("fans");
                one.url = data.getString("audio_url");
                one.code = data.optString("program_code");
                one.title = data.getString("program_name");
                // Only this main picture goes through toMediumImageUrl; playlist entries below
                // keep program_url as sent.
                one.picUrl = AppNavigator.toMediumImageUrl(data.optString("program_url"));
                one.duration = data.optInt("program_dur");
                one.praiseCount = data.optInt("program_praise");
                one.commentCount = data.optInt("comment_num");
                one.shareCount = data.optInt("share_user_num");
                one.intro = data.optString("program_intro");

                one.isPraise = data.optBoolean("praise");
                one.isCollect = data.optBoolean("collect");

                one.isDhFan = data.optBoolean("is_dhfan");

                if (history) {
                    List<ProgramInfo> list = new ArrayList<>();
                    JSONArray array2 = data.getJSONArray("play_list");
                    for (int i = 0; i < array2.length(); i++) {
                        JSONObject object2 = array2.getJSONObject(i);
                        long id = object2.getLong("program_id");
                        // Entries with an id of 0 or less are skipped. The entry that matches the
                        // requested id reuses the fully parsed object, so the playlist and the
                        // return value share it.
                        if (id > 0) {
                            if (id == one.programId) {
                                list.add(one);
                            } else {
                                ProgramInfo one2 = new ProgramInfo();
                                one2.programId = id;
                                one2.title = object2.getString("program_name");
                                one2.picUrl = object2.optString("program_url");
                                one2.url = object2.getString("audio_url");
                                one2.duration = object2.optInt("program_dur");
                                list.add(one2);
                            }
                        }
                    }
                    // Set only after every play_list entry parses; a JSON error in the list
                    // returns null and leaves the earlier playlist in place.
                    ProgramPlayer.getInstance().playlist = list;
                }
                return one;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads one page of the reward ranking starting after lastId. rewardCount is cleared first, so
     * it reads 0 after any failure and the server's count after success.
     */
    public List<ProgramSummary> loadRewardList(final long programId, final long userId, long lastId) {
        String result = ServerApi.getRewardRank(programId, userId, lastId);
        rewardCount = 0;
        if (ApiClient.checkResponse(result, false)) {
            JSONObject data = ApiClient.parseDataObject(result);
            try {
                JSONArray array = data.getJSONArray("reward_list");
                List<ProgramSummary> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ProgramSummary one = new ProgramSummary();
                    one.id = object.getLong("uid");
                    one.title = object.getString("name");
                    one.cover = object.getString("head");
                    one.count = object.getInt("reward");
                    list.add(one);
                }
                // For a positive userId, the current profile's own entry goes in at index 0,
                // carrying its reward and, in duration, its rank from the top-level data. For
                // example, 3 ranked users plus this entry give a list of 4.
                if (userId > 0) {
                    ProgramSummary one = new ProgramSummary();
                    one.id = userId;
                    one.title = UserSession.getProfile().nickname;
                    one.cover = UserSession.getProfile().avatarUrl;
                    one.count = data.optInt("reward");
                    one.duration = data.optInt("rank");
                    list.add(0, one);
                }
                rewardCount = data.optInt("count");
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fire-and-forget: the request runs through TimedExecutor and its result is ignored.
     */
    public void updateProgramState(final long programId, final int type, final boolean state) {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                ServerApi.setProgramPlayState(UserSession.getUserId(), programId, type, state);
            }
        });
    }

    /**
     * Uses the same background pattern as updateProgramState; the server's reply is not read.
     */
    public void reportDownState(final long programId, final int useFansTime) {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                ServerApi.setProgramDownState(UserSession.getUserId(), programId, useFansTime);
            }
        });
    }

    /**
     * Returns whether checkResponse accepts the reply; no data is parsed.
     */
    public boolean collectProgram(final long programId, int coupon, boolean send) {
        String result = ServerApi.collectProgram(UserSession.getUserId(), coupon, programId, send);
        return ApiClient.checkResponse(result, true);
    }

    public boolean shareProgram(long programId, long toUserId) {
        return ApiClient.checkResponse(ServerApi.shareProgram(1, programId, UserSession.getUserId(), toUserId, null), true);
    }

    public boolean praiseProgram(final long programId, boolean send, final long userId) {
        String result = ServerApi.praiseProgram(UserSession.getUserId(), programId, send, userId);
        return ApiClient.checkResponse(result, true);
    }

    /**
     * Returns the result code that handleResponse stores in the BaseModel, and logs the success
     * event only when handleResponse returns true.
     */
    public int sendMoney(final long programId, int count, long sessionId) {
        String result = ServerApi.rewardProgram(UserSession.getUserId(), programId, count, sessionId);
        BaseModel response = new BaseModel();
        if (ApiClient.handleResponse(response, result, true)) {
            AppLog.logMessage("ok_money_sucess_from_program");
        }
        return response.getResultCode();
    }

    /**
     * Returns the updated share_user_num, or 0 when the reply is rejected or the key is missing.
     */
    public int recordShare(final long programId, int count) {
        String result = ServerApi.recordProgramShare(UserSession.getUserId(), programId, count);
        if (ApiClient.checkResponse(result, false)) {
            JSONObject data = ApiClient.parseDataObject(result);
            try {
                return data.getInt("share_user_num");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns exactly the first three listeners when the list holds at least three, and an empty
     * list when it holds fewer; two entries, for example, give an empty list. null means the reply
     * was rejected or a field failed to parse.
     */
    public List<UserListItem> getTopUsers(long programId) {
        String result = ServerApi.getProgramListeningUsers(programId);
        if (ApiClient.checkResponse(result, false)) {
            JSONObject data = ApiClient.parseDataObject(result);
            try {
                JSONArray array = data.getJSONArray("list");
                List<UserListItem> list = new ArrayList<>();
                if (array.length() >= 3) {
                    for (int i = 0; i < 3; i++) {
                        JSONObject object = array.getJSONObject(i);
                        UserListItem one = new UserListItem();
                        one.userId = object.getLong("uid");
                        one.head = object.getString("head");
                        list.add(one);
                    }
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean praiseComment(final long commentId, boolean praise) {
        String result = ServerApi.praiseComment(UserSession.getUserId(), commentId, praise);
        return ApiClient.checkResponse(result, true);
    }

    /**
     * On success this also overwrites UserSession.authState with auth_state before cid is read.
     * Returns 0 on any failure.
     */
    public long sendComment(long programId, long refId, int sex, String content, int phone) {
        String result = ServerApi.commentProgram(UserSession.getUserId(), programId, refId, sex, content, phone);
        if (ApiClient.checkResponse(result, true)) {
            try {
                JSONObject js = ApiClient.parseDataObject(result);
                UserSession.authState = js.getInt("auth_state");
                return js.getLong("cid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    /**
     * Takes entries off the front of the list returned by ChatDatabase, skipping those with a
     * nonzero idType (system accounts). The loop stops at 20 users or when the list is empty.
     */
    public List<UserListItem> getRecentUsers() {
        List<ConversationRecord> list = ChatDatabase.getRecordList();
        List<UserListItem> users = new ArrayList<>();
        while (users.size() < 20 && list.size() > 0) {
            ConversationRecord one = list.remove(0);
            if (one.idType == 0) {
                UserListItem one2 = new UserListItem();
                one2.userId = one.uid;
                one2.name = one.name;
                one2.head = one.iconUrl;
                users.add(one2);
            }
        }
        return users;
    }

    /**
     * Returns the rc that ApiClient.parseRc reads from the reply, with no checkResponse step.
     */
    public int checkDownload(long programId) {
        String result = ServerApi.checkProgramDown(UserSession.getUserId(), programId);
        return ApiClient.parseRc(result);
    }

    /**
     * Paging state for loadComments and loadMoreComments; comments is null until loadComments
     * first runs.
     */
    public List<FansComment> comments;
    public String fansName;
    public int commentCount;

    /**
     * comments is replaced with an empty list before the request, so a failed load leaves an empty
     * list, never the earlier one.
     */
    public boolean loadComments(long programId) {
        comments = new ArrayList<>();
        // A cursor of 0 asks for the first page.
        String result = ServerApi.getCommentList(UserSession.getUserId(), programId, 0l);
        if (ApiClient.checkResponse(result, true)) {
            JSONObject data = ApiClient.parseDataObject(result);
            try {
                fansName = data.optString("fans_name");
                // A missing count or list, or a bad entry, throws and returns false, leaving
                // comments with only the entries added before the error.
                commentCount = data.getInt("count");
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    FansComment one = new FansComment();
                    one.id = object.getLong("id");
                    one.content = object.getString("content");
                    one.time = object.getLong("tms");
                    one.isPraised = object.optBoolean("praised");
                    one.praiseCount = object.optInt("praise_count");
                    one.isFan = object.optBoolean("is_dhfan");

                    one.uid = object.getLong("uid");
                    one.name = object.getString("name");
                    one.head = object.getString("head");
                    one.authType = object.optInt("auth_state");
                    // member and reference are optional, but when either is present its inner keys
                    // are required, and a missing one fails the whole load.
                    if (object.has("member")) {
                        JSONObject mem = object.getJSONObject("member");
                        one.vipState = mem.getInt("mem_type");
                        one.vipLevel = mem.getInt("mem_level");
                    }
                    if (object.has("reference")) {
                        JSONObject ref = object.getJSONObject("reference");
                        one.refName = ref.getString("name");
                        one.refContent = ref.getString("content");
                    }
                    comments.add(one);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns false if loadComments has not run. Returns true without a request when the list is
     * empty, because there is no cursor to page from.
     */
    public boolean loadMoreComments(long programId) {
        if (comments == null) {
            return false;
        }
        if (comments.size() == 0) {
            return true;
        }
        // Uses the time of the last held comment as the cursor for the next page.
        String result = ServerApi.getCommentList(UserSession.getUserId(), programId, comments.get(comments.size() - 1).time);
        if (ApiClient.checkResponse(result, true)) {
            JSONObject data = ApiClient.parseDataObject(result);
            try {
                JSONArray array = data.getJSONArray("list");
                // An empty page leaves comments unchanged and still returns true, so the return
                // value does not signal the end of the list.
                if (array.length() > 0) {
                    // The new page is built in a copy and swapped in only after every entry
                    // parses, so a JSON error leaves comments unchanged.
                    List<FansComment> users = new ArrayList<>();
                    users.addAll(comments);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        FansComment one = new FansComment();
                        one.id = object.getLong("id");
                        one.content = object.getString("content");
                        one.time = object.getLong("tms");
                        one.isPraised = object.optBoolean("praised");
                        one.praiseCount = object.optInt("praise_count");
                        one.isFan = object.optBoolean("is_dhfan");

                        one.uid = object.getLong("uid");
                        one.name = object.getString("name");
                        one.head = object.getString("head");
                        one.authType = object.optInt("auth_state");
                        if (object.has("member")) {
                            JSONObject mem = object.getJSONObject("member");
                            one.vipState = mem.getInt("mem_type");
                            one.vipLevel = mem.getInt("mem_level");
                        }
                        if (object.has("reference")) {
                            JSONObject ref = object.getJSONObject("reference");
                            one.refName = ref.getString("name");
                            one.refContent = ref.getString("content");
                        }
                        users.add(one);
                    }
                    comments = users;
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Paging state for loadFirstUsers and loadMoreUsers; once a page comes back empty, noMoreUsers
     * stops further requests.
     */
    public List<UserListItem> users;
    public boolean noMoreUsers;
    /**
     * Holds the total from the last successful loadRewardList, and 0 otherwise.
     */
    public int rewardCount;

    /**
     * Replaces users only once checkResponse accepts the reply, so a rejected request keeps the
     * earlier list. A JSON error returns false, with users holding the entries read before it.
     */
    public boolean loadFirstUsers(long programId) {
        String result = ServerApi.getProgramUserList(programId, 0, 0l);
        if (ApiClient.checkResponse(result, true)) {
            users = new ArrayList<>();
            try {
                JSONObject data = ApiClient.parseDataObject(result);
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    UserListItem one = new UserListItem();
                    one.userId = object.getLong("uid");
                    one.name = object.getString("name");
                    one.head = object.getString("head");
                    one.intro = object.optString("note");
                    one.sex = object.getInt("gender");
                    if (object.has("member")) {
                        // optJSONObject gives null when member is not an object, so such entries
                        // keep their default vip fields.
                        JSONObject mem = object.optJSONObject("member");
                        if (mem != null) {
                            one.vipType = mem.optInt("mem_type");
                            one.vipExpire = mem.optInt("mem_level");
                        }
                    }
                    one.time = object.getLong("tms");
                    users.add(one);
                }
                // An empty first page marks the end, so loadMoreUsers sends no request.
                noMoreUsers = users.size() == 0;
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns false without a request when the end was reached or loadFirstUsers never succeeded.
     * After a request, true means new users were appended; false means an empty page, a rejected
     * reply or a JSON error.
     */
    public boolean loadMoreUsers(long programId) {
        if (noMoreUsers) {
            return false;
        }
        if (users == null) {
            return false;
        }
        // Pages from 0 when the held list is empty, and otherwise from the tms of the last user.
        String result = ServerApi.getProgramUserList(programId, 0, users.size() == 0 ? 0 : users.get(users.size() - 1).time);
        if (ApiClient.checkResponse(result, true)) {
            try {
                JSONObject data = ApiClient.parseDataObject(result);
                JSONArray array = data.getJSONArray("list");
                if (array.length() > 0) {
                    // Built in a copy, so a JSON error partway through leaves users as it was.
                    List<UserListItem> users = new ArrayList<>();
                    users.addAll(this.users);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        UserListItem one = new UserListItem();
                        one.userId = object.getLong("uid");
                        one.name = object.getString("name");
                        one.head = object.getString("head");
                        one.intro = object.optString("note");
                        one.sex = object.getInt("gender");
                        if (object.has("member")) {
                            JSONObject mem = object.optJSONObject("member");
                            if (mem != null) {
                                one.vipType = mem.optInt("mem_type");
                                one.vipExpire = mem.optInt("mem_level");
                            }
                        }
                        one.time = object.getLong("tms");
                        users.add(one);
                    }
                    this.users = users;
                    return true;
                } else {
                    // An empty page stops paging until loadFirstUsers loads a non-empty first page
                    // again.
                    noMoreUsers = true;
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Fetches pop messages for a program since tms and merges them into the caller's messages list
     * in place. Returns the next tms to ask from, which is 2000 below the server's update_tms.
     * Returns 0 when the reply is rejected or when update_tms or a list key fails to parse.
     */
    public long loadDanmaku(final long programId, final long tms, List<PopMessage> messages) {
        String result = ServerApi.getDanmaku(programId, tms);
        if (ApiClient.checkResponse(result, false)) {
            JSONObject data = ApiClient.parseDataObject(result);
            long serverNow = 0;
            try {
                // Read first; without it the whole reply is dropped and 0 is returned.
                serverNow = data.getLong("update_tms");
                List<PopMessage> list = new ArrayList<>();
                if (data.has("comment_list")) {
                    JSONArray array = data.getJSONArray("comment_list");
                    // Each entry has its own try, so one malformed entry is skipped while the rest
                    // are kept.
                    for (int i = 0, count = array.length(); i < count; i++) {
                        try {
                            JSONObject js = array.getJSONObject(i);
                            PopMessage one = new PopMessage();
                            // type marks the source list: 1 for comment_list, 2 for reward_list
                            // and 3 for praise_list.
                            one.type = 1;
                            one.messageId = js.getLong("id");
                            one.popType = js.getInt("pop_type");
                            one.head = js.getString("head");
                            one.uname = js.optString("name");
                            one.time = js.getInt("time");
                            one.content = js.getString("content");
                            one.timestamp = js.getLong("tms");
                            list.add(one);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (data.has("reward_list")) {
                    JSONArray array = data.getJSONArray("reward_list");
                    for (int i = 0, count = array.length(); i < count; i++) {
                        try {
                            JSONObject js = array.getJSONObject(i);
                            PopMessage one = new PopMessage();
                            one.type = 2;
                            one.messageId = js.getLong("id");
                            one.popType = js.getInt("pop_type");
                            one.head = js.getString("head");
                            one.uname = js.optString("name");
                            one.time = js.getInt("time");
                            one.reward = js.getInt("reward");
                            one.timestamp = js.getLong("tms");
                            list.add(one);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (data.has("praise_list")) {
                    JSONArray array = data.getJSONArray("praise_list");
                    for (int i = 0, count = array.length(); i < count; i++) {
                        try {
                            JSONObject js = array.getJSONObject(i);
                            PopMessage one = new PopMessage();
                            one.type = 3;
                            one.messageId = js.getLong("id");
                            one.popType = js.getInt("pop_type");
                            one.head = js.getString("head");
                            one.uname = js.optString("name");
                            one.time = js.getInt("time");
                            one.timestamp = js.getLong("tms");
                            list.add(one);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (list.size() > 0) {
                    // newest first, cut to the limit, then order by play time
                    int size = list.size();
                    // Insertion sort by timestamp, largest first: each item moves in front of the
                    // first earlier item with a smaller timestamp. For timestamps 5, 9, 7 the list
                    // becomes 9, 5, 7 and then 9, 7, 5.
                    for (int i = 1; i < size; i++) {
                        long t = list.get(i).timestamp;
                        for (int j = 0; j < i; j++) {
                            if (t > list.get(j).timestamp) {
                                list.add(j, list.remove(i));
                                break;
                            }
                        }
                    }

                    // The cast applies to serverNow before the division; the count of whole 2000
                    // steps is then multiplied by 5. For serverNow 10000 the limit is 25.
                    int limit = ((int) serverNow / 2000) * 5;
                    if (list.size() > limit) {
                        // Keeps the newest limit entries, since the list is in descending
                        // timestamp order at this point.
                        list = list.subList(0, limit);
                    }
                    size = list.size();
                    // Runs the same insertion sort, now ascending by time, so the kept entries run
                    // in play order. Times 30, 10, 20 become 10, 30, 20 and then 10, 20, 30.
                    for (int i = 1; i < size; i++) {
                        long t = list.get(i).time;
                        for (int j = 0; j < i; j++) {
                            if (t < list.get(j).time) {
                                list.add(j, list.remove(i));
                                break;
                            }
                        }
                    }
                    long lastTime;
                    try {
                        // Any exception while reading the caller's last message falls back to 0,
                        // which skips the filter below.
                        lastTime = messages.size() > 0 ? messages.get(messages.size() - 1).time : 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        lastTime = 0;
                    }
                    if (lastTime > 0) {
                        // Drops new entries whose time is not later than the caller's last
                        // message. With lastTime 20 and times 10, 20, 30, only 30 is kept.
                        while (list.size() > 0 && list.get(0).time <= lastTime) {
                            list.remove(0);
                        }
                    }
                    try {
                        // When the merged size would pass the limit, the caller's list is emptied
                        // first; with limit 25, 20 held and 8 new, the list ends with those 8.
                        if (list.size() + messages.size() > limit) {
                            messages.clear();
                        }
                        messages.addAll(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
            // Returns 2000 less than update_tms so the next request overlaps this one; for example
            // 10000 gives 8000, while 1500 is returned as 1500.
            return serverNow > 2000 ? serverNow - 2000 : serverNow;
        }
        return 0;
    }
}

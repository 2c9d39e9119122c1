/*
 * Keeps the in-memory conversation list in step with ChatDatabase and loads paged praise, comment
 * and contact lists from the server. loadRecords builds the conversation list lazily; addRecord,
 * removeRecord, updateRecordTop and clearNum then edit it in place under one lock. The list keeps
 * uid 10000 at index 0, then pinned rows, then the rest, and new entries are placed by tms. feeds,
 * comments and contacts are public fields replaced by the refresh and loadMore calls. Refresh asks
 * for cursor 0, loadMore passes the last item's tms or timestamp, and an empty page marks feeds or
 * comments as ended.
 */
package unnamed;

import android.text.TextUtils;

import com.qk.qingka.module.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordRepository extends BaseCleaner {

    private static RecordRepository instance;
    /**
     * Guards reads and edits of records in loadRecords, removeRecord, addRecord, updateRecordTop
     * and clearNum.
     */
    private static final Object lock = new Object();

    /**
     * Null until the first loadRecords; index 0 is reserved for the uid 10000 record, which the
     * insertion loops skip by starting at index 1.
     */
    private List<ConversationRecord> records;

    /**
     * Holds FollowerInfo entries and is replaced as a whole by refreshContacts and loadMoreContacts.
     */
    public List<FollowerInfo> contacts;

    //返回的是赞和评论
    public List<CommentItem> feeds;
    /**
     * Set when a parsed page is empty and by loadMoreFeeds on an empty page; while true,
     * loadMoreFeeds returns false without sending a request. Only parseFeeds resets it.
     */
    public boolean feedsEnded;
    public List<ReplyItem> comments;
    /**
     * Same role for comments: set on an empty page, reset only by parseComments.
     */
    public boolean commentsEnded;
    /**
     * Replaces feeds with the items in dataObj's list array. uid, name, head, auth_state and tms
     * are required for every item, the program keys only for type 0, and comment_txt only for type
     * 1. A missing required key returns false and leaves feeds holding the items parsed so far.
     */
    private boolean parseFeeds(JSONObject dataObj, boolean doCache){
        feeds = new ArrayList();
        try {
            JSONArray listsarr = dataObj.getJSONArray("list");
            int count=listsarr.length();
            if(count>0) {
                for(int i = 0; i < count;i++){
                    JSONObject itemobj = listsarr.getJSONObject(i);
                    CommentItem item = new CommentItem();
                    item.uid = itemobj.getLong("uid");
                    item.name = itemobj.getString("name");
                    item.head = itemobj.getString("head");
                    item.authState = itemobj.getInt("auth_state");
                    item.tms = itemobj.getLong("tms");
                    item.des = itemobj.optString("des");
                    item.type = itemobj.optInt("type"); //默认值为0

                    // Any type other than 0 and 1 keeps only the common fields.
                    switch (item.type){
                        case 0:
                            item.programId = itemobj.getLong("program_id");
                            item.programType = itemobj.optInt("program_type");
                            item.audioUrl = itemobj.getString("audio_url");
                            item.programName = itemobj.getString("program_name");
                            item.programUrl = itemobj.getString("program_url");
                            item.programDur = itemobj.optInt("program_dur");
                            break;

                        case 1:
                            item.commentTxt = itemobj.getString("comment_txt");
                            LogUtils.info(mTag, "commentContent: " + item.commentTxt);
                            break;
                        default:
                    }

                    item.timeText = DateUtils.formatDateOrRelative(item.tms);

                    feeds.add(item);
                }

                // The raw page is cached only when it has items, so an empty reply leaves the
                // previous cache for loadCachedFeeds.
                if(doCache){
                    UserSettings.setRecordPraise(dataObj.toString());
                }
            }

            // An empty page marks the end, e.g. a refresh returning zero items makes the next
            // loadMoreFeeds return false at once.
            feedsEnded = (feeds.size() == 0);

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Same shape as parseFeeds, but for ReplyItem entries. A nested member object with mem_type
     * and mem_level is required, while reference and program are optional. A missing required key
     * returns false with comments partly filled.
     */
    private boolean parseComments(JSONObject dataObj, boolean doCache){
        comments = new ArrayList<>();
        try {
            JSONArray listsarr = dataObj.getJSONArray("list");
            int count=listsarr.length();
            if(count>0) {
                for(int i = 0; i < count;i++){
                    JSONObject itemobj = listsarr.getJSONObject(i);
                    ReplyItem item = new ReplyItem();
                    item.id = itemobj.getLong("id");
                    item.content = itemobj.getString("content");
                    item.tms = itemobj.getLong("tms");
                    // The has check leaves reference untouched when the key is absent, rather than
                    // writing the empty string optString would return.
                    if(itemobj.has("reference")) {
                        item.reference = itemobj.optString("reference");
                    }
                    item.praised = itemobj.optBoolean("praised");
                    item.uid = itemobj.getLong("uid");
                    item.name = itemobj.getString("name");
                    item.head = itemobj.getString("head");
                    item.authState = itemobj.getInt("auth_state");

                    JSONObject memberobj = itemobj.getJSONObject("member");
                    item.memType = memberobj.getInt("mem_type");
                    item.memLevel = memberobj.getInt("mem_level");

                    item.fansName = itemobj.optString("fans_name");

                    if(itemobj.has("program")) {
                        JSONObject progInfo = itemobj.getJSONObject("program");
                        item.programId = progInfo.getLong("program_id");
                        item.audioUrl = progInfo.getString("audio_url");
                        item.programName = progInfo.getString("program_name");
                        item.programUrl = progInfo.getString("program_url");
                        item.programDur = progInfo.getInt("program_dur");
                        // timeText is set only for items with a program object; items without one
                        // get no timeText from this method.
                        item.timeText = DateUtils.formatDateOrRelative(item.tms);
                    }

                    comments.add(item);
                }

                // Cached under a different key from feeds, again only for a non-empty page.
                if(doCache){
                    UserSettings.setRecordComment(dataObj.toString());
                }
            }

            commentsEnded = (comments.size() == 0);

            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Lazily creates one shared instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized RecordRepository getInstance() {

        if (instance == null) {
            instance = new RecordRepository();
        }
        return instance;
    }

    /**
     * Rebuilds records from ChatDatabase when it was never loaded or refresh is true; otherwise it
     * does nothing. Database order is kept within the pinned and unpinned groups. E.g. database
     * order D(pinned), E, F(uid 10000), G(pinned) gives F, D, G, E.
     */
    private void loadRecords(boolean refresh) {

        synchronized (lock) {

            if (records == null || refresh) {

                records = new ArrayList<>();

                List<ConversationRecord> list = ChatDatabase.getRecordList();

                // uid为10000的记录，放在第一位，不管置顶，不管时间
                for (ConversationRecord record : list) {
                    if (record.uid == 10000) {
                        records.add(record);
                        // Removing from list inside the for-each works only because break follows
                        // at once; it also keeps the uid 10000 record out of the later passes even
                        // if it is pinned.
                        list.remove(record);
                        break;
                    }
                }

                // 带置顶标志的记录，放在记录列表前面
                for (ConversationRecord record : list) {
                    if (record.top) {
                        records.add(record);
                    }
                }

                // 其余记录依次追加到本地记录列表
                for (ConversationRecord record : list) {
                    if (!record.top) {
                        records.add(record);
                    }
                }

                // Records with idType 1 take their name and icon from the system account table,
                // overwriting the stored values; if no account is found, the stored values stay.
                for (ConversationRecord record : records) {
                    if (record.idType == 1) {
                        SysInfo sysInfo = ChatDatabase.getSystemAccount(record.uid);
                        if (sysInfo != null) {
                            record.name = sysInfo.name;
                            record.iconUrl = sysInfo.iconUrl;
                        }
                    }
                }

            }

        }

    }

    /**
     * Returns the shared list object itself, not a copy, so later edits made by this class show up
     * in it.
     */
    public List<ConversationRecord> getRecords(boolean refresh) {
        loadRecords(refresh);
        return records;
    }

    @Override
    public void clean() {

    }

    //删除RecordsList中的单条记录
    public void removeRecord(long id) {

        // Loads records if needed before taking the lock. id is compared with uid, and only the
        // first matching record is removed.
        loadRecords(false);

        synchronized (lock) {

            // uid为10000的记录不删除
            if (id == 10000) {
                return;
            }

            for (ConversationRecord r : records) {

                if (r == null) {
                    continue;
                }

                if (r.uid == id) {

                    // The break after this removal is what keeps the for-each from failing on the
                    // changed list.
                    records.remove(r);

                    // Some uids also clear a message store of their own; any other uid gets only
                    // the common cleanup below.
                    if (r.uid == 10001) {
                        MsgDao.cleanHiMsg();
                    } else if (r.uid == 10003) {
                        MsgDao.cleanWalletMsg();
                    } else if (r.uid == 10005) {
                        MsgDao.cleanCenterMsg();
                    } else if (r.uid == 10006) {
                        ChatDatabase.clearContactRecords(); //清空联系人列表
                    } else if (r.uid == 10007) {
                        MsgDao.cleanRadioMsg();
                    } else if (r.uid == 10008) {
                        // 无需额外清理
                    } else if (r.uid == 10009) {
                        // 无需额外清理
                    }else if (r.uid == 10010){
                        MsgDao.cleanDHFanMsg();
                    }else if(r.uid == 10012){
                        MsgDao.cleanBlackcardMsg();
                    }else if(r.uid == 10013){
                        MsgDao.cleanFootballMsg();
                    }

                    // Runs only for a matched record: its chat messages, its database row and any
                    // local files named with its chat file prefix are deleted. If no record
                    // matches, nothing is deleted.
                    MsgDao.cleanChatMsg(r.uid);
                    ChatDatabase.deleteRecord(id);
                    RemoteAudioPlayer.deleteMatchingFiles(ChatActivity.getChatFilePrefix(r.uid));

                    break;

                }
            }

        }

    }

    //插入新RecordInfo2时，根据置顶规则，使用tms插入到List中
    public void addRecord(ConversationRecord record) {

        // A record whose uid is already listed replaces the old entry and inherits its pinned
        // flag, so the top value passed in is ignored for known uids.
        loadRecords(false);

        synchronized (lock) {

            // uid为10000的记录固定在第一位
            if (record.uid == 10000) {
                // Overwrites index 0 directly, relying on the uid 10000 record already being
                // there, and saves it without repositioning.
                records.set(0, record);
                ChatDatabase.saveRecord(record);
                return;
            }

            for (ConversationRecord r : records) {
                if (r.uid == record.uid) {
                    record.top = r.top;
                    records.remove(r);
                    break;
                }
            }

            // Starting at 1 means index 0 is never displaced. size is read after the old entry was
            // removed, and the check below uses it to detect that no slot was found.
            int id = 1;

            int size = records.size();

            long time = record.tms;

            // A pinned record goes before the first unpinned row, or before the first pinned row
            // it is at least as new as. E.g. with rows [uid 10000, P50, P30, U20, U10] (P pinned,
            // number is tms), tms 40 fails at index 1 (40 < 50) and lands at index 2 (40 >= 30).
            if (record.top) {
                while (id < size) {
                    ConversationRecord item = records.get(id);
                    if (!item.top) {
                        records.add(id, record);
                        break;
                    } else {
                        if (time >= item.tms) {
                            records.add(id, record);
                            break;
                        }
                    }
                    ++id;
                }
            } else {
                // An unpinned record skips every pinned row and goes before the first unpinned row
                // with tms at most its own. In the same list, tms 15 passes U20 and lands at index
                // 4 before U10; equal tms goes ahead of the existing row.
                while (id < size) {
                    ConversationRecord item = records.get(id);
                    if (!item.top && time >= item.tms) {
                        records.add(id, record);
                        break;
                    }
                    ++id;
                }
            }

            // An unchanged size means the loop found no slot, so the record is appended, e.g. an
            // unpinned record older than every unpinned row.
            if (records.size() == (size)) {
                records.add(record);
            }

            ChatDatabase.saveRecord(record);

        }
    }

    /**
     * Does not load records first. record must be the very object held in records, because
     * ConversationRecord has no equals, so remove compares identity.
     */
    public void updateRecordTop(ConversationRecord record, boolean isTop) {

        // records must already be loaded, because this method reads it without calling
        // loadRecords.
        synchronized (lock) {

            // uid为10000的记录不参与置顶
            if (record.uid == 10000) {
                return;
            }

            record.top = isTop;

            // With two or fewer rows, the list order is left as is and only the flag is saved.
            if (records.size() > 2) {

                // Removes the row and reinserts it with the same rules as addRecord, so unpinning
                // moves it below all pinned rows, placed by its tms.
                records.remove(record);

                int id = 1;
                int size = records.size();
                long time = record.tms;

                if (record.top) {
                    while (id < size) {
                        ConversationRecord item = records.get(id);
                        if (!item.top) {
                            records.add(id, record);
                            break;
                        } else {
                            if (time >= item.tms) {
                                records.add(id, record);
                                break;
                            }
                        }
                        ++id;
                    }
                } else {
                    while (id < size) {
                        ConversationRecord item = records.get(id);
                        if (!item.top && time >= item.tms) {
                            records.add(id, record);
                            break;
                        }
                        ++id;
                    }
                }

                if (records.size() == (size)) {
                    records.add(record);
                }

            }

            // Saved in every case except uid 10000, including when the list was not reordered.
            ChatDatabase.saveRecord(record);

        }

    }

    // 设置消息开关
    public boolean setLiveMsgSwitch(long uid, boolean value) {

        // Returns true only when ApiClient.checkResponse accepts the reply; no local state
        // changes.
        boolean result = false;

        String resp = ServerApi.setLiveMsgSwitch(UserSession.getUserId(), uid, value);

        if (ApiClient.checkResponse(resp, true)) {
            result = true;
        }

        return result;
    }

    public void clearNum(long uid) {

        // uid -1 clears every counter, and any other value clears only that uid's. The database is
        // updated before the in-memory rows, so a later rebuild from the database shows the same
        // counts.
        if (uid == -1) {
            ChatDatabase.clearRecordNums();
        } else {
            ChatDatabase.resetRecordNum(uid);
        }

        loadRecords(false);

        synchronized (lock) {
            for (ConversationRecord rd : records) {
                if (uid == -1 || rd.uid == uid) {
                    rd.num = 0;
                }
            }
        }

    }

    /**
     * Fetches one user's comments without paging or caching. Unlike parseComments, it reads no
     * praised flag or program, and it always sets reference (to the empty string when the key is
     * absent). Returns null on a failed response, a parse error or an empty list, so a non-null
     * result has at least one item.
     */
    public List<ReplyItem> getComments(long uid) {
        String resp = ServerApi.getUserComment(UserSession.getUserId(), uid);
        if (ApiClient.checkResponse(resp, true)) {

            JSONObject dataObj = ApiClient.parseDataObject(resp);
            try {
                JSONArray listsarr = dataObj.getJSONArray("list");
                int count=listsarr.length();
                if(count>0) {
                    List<ReplyItem> list = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        JSONObject itemobj = listsarr.getJSONObject(i);
                        ReplyItem item = new ReplyItem();
                        item.id = itemobj.getLong("id");
                        item.content = itemobj.getString("content");
                        item.tms = itemobj.getLong("tms");

                        item.reference = itemobj.optString("reference");
                        item.uid = itemobj.getLong("uid");
                        item.name = itemobj.getString("name");
                        item.head = itemobj.getString("head");
                        item.authState = itemobj.getInt("auth_state");
                        JSONObject memberobj = itemobj.getJSONObject("member");
                        item.memType = memberobj.getInt("mem_type");
                        item.memLevel = memberobj.getInt("mem_level");
                        list.add(item);
                    }
                    return list;
                }
                return null;

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // 重置全部记录并重新加载
    public void refreshRecords() {
        // 清空数据库
        ChatDatabase.resetRecords();
        // 重新加载记录
        records = ChatDatabase.getRecordList();
        // records now holds the plain database order, without the ordering loadRecords builds,
        // until loadRecords(true) runs. This line then deletes local files starting with the chat
        // file prefix for uid 0.
        RemoteAudioPlayer.deleteMatchingFiles(ChatActivity.getChatFilePrefix(0));
    }

    /**
     * Returns -1 when the request fails; otherwise 1 if the data object's switch is true, and 0 if
     * it is false or absent.
     */
    public int getSwitchState(long programId){
        int result = -1;
        String resp = ServerApi.getLiveMsgSwitch(UserSession.getUserId(), programId);
        if (ApiClient.checkResponse(resp, true)) {
            JSONObject obj = ApiClient.parseDataObject(resp);
            result = obj.optBoolean("switch") ? 1 : 0;
        }
        return result;
    }

    // 加载本地的联系人列表
    public boolean loadContacts() {
        // Replaces contacts with the local table and returns whether it has any rows.
        contacts = ChatDatabase.getContactList();
        return contacts.size() > 0;
    }

    // 重新加载我的联系人列表
    public boolean refreshContacts() {
        List<FollowerInfo> list = new ArrayList<>();
        // Cursor 0 requests the first page.
        String resp = ServerApi.getContactAssistantList(UserSession.getUserId(), 0);
        if (ApiClient.checkResponse(resp, true)){
            JSONObject dataObj = ApiClient.parseDataObject(resp);
            try {
                JSONArray listsarr = dataObj.getJSONArray("list");
                int count=listsarr.length();
                if(count>0) {
                    // The contacts table is cleared only for a non-empty reply. An empty reply
                    // keeps the old contacts table and list, and still returns true.
                    ChatDatabase.clearContactRecords();
                    // Walks the reply from last to first and inserts at index 0, so list ends in
                    // reply order while database writes happen in reverse. E.g. reply A, B, C
                    // writes C, B, A and yields [A, B, C].
                    for(int i = count - 1; i >= 0; i--){
                        JSONObject itemobj = listsarr.getJSONObject(i);
                        FollowerInfo contactInfo = new FollowerInfo();
                        contactInfo.parseJson(itemobj);
                        contactInfo.refreshDerived();
                        list.add(0, contactInfo);

                        ChatDatabase.updateContactInfo(contactInfo.userId, contactInfo.timestamp, itemobj.toString());
                        ChatDatabase.setContactBoth(contactInfo.userId, contactInfo.both);
                        contactInfo.saveToDb();
                    }
                    contacts = list;
                }
                // An empty page also returns true. A parse error after clearContactRecords returns
                // false, leaving the table partly rewritten while contacts keeps the old list.
                return true;

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    // 加载更多我的联系人列表
    public boolean loadMoreContacts() {
        // Pages by the timestamp of the last loaded contact, so contacts must be non-empty before
        // this is called.
        String resp = ServerApi.getContactAssistantList(UserSession.getUserId(), contacts.get(contacts.size() - 1).timestamp);
        // Returns true only when the page added items; an empty page, a failed response or a parse
        // error returns false with contacts unchanged. There is no ended flag, so every call sends
        // a request.
        if (ApiClient.checkResponse(resp, true)) {
            JSONObject dataObj = ApiClient.parseDataObject(resp);
            try {
                JSONArray listsarr = dataObj.getJSONArray("list");
                int count=listsarr.length();
                if(count>0) {
                    List<FollowerInfo> list = new ArrayList<>();
                    // Builds a new list and assigns it once, so readers of contacts see either the
                    // old list or the complete new one.
                    for (FollowerInfo contactInfo : contacts) {
                        list.add(contactInfo);
                    }
                    // New items are appended in reply order after the copied old ones.
                    for(int i = 0; i < count; i++){
                        JSONObject itemobj = listsarr.getJSONObject(i);
                        FollowerInfo contactInfo = new FollowerInfo();
                        contactInfo.parseJson(itemobj);
                        contactInfo.refreshDerived();
                        list.add(contactInfo);

                        ChatDatabase.updateContactInfo(contactInfo.userId, contactInfo.timestamp, itemobj.toString());
                        ChatDatabase.setContactBoth(contactInfo.userId, contactInfo.both);
                        contactInfo.saveToDb();
                    }
                    contacts = list;
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 加载缓存的赞和评论
    public boolean loadCachedFeeds() {
        // Reads the last page saved by parseFeeds. A missing or empty cache returns false and
        // leaves feeds as it was; an unparsable cache also returns false.
        String cache = UserSettings.getRecordPraise();
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject dataObj = new JSONObject(cache);
                // doCache is false, so reading the cache never rewrites it.
                return parseFeeds(dataObj, false);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    // 重新加载赞和评论
    public boolean refreshFeeds(){
        // Cursor 0 fetches the first page; on success, parseFeeds replaces feeds, sets feedsEnded
        // from the page size and caches the page.
        String resp = ServerApi.getPraiseList(UserSession.getUserId(), 0);
        if (ApiClient.checkResponse(resp, true)) {
            JSONObject dataObj = ApiClient.parseDataObject(resp);
            return parseFeeds(dataObj, true);
        }
        return false;
    }
    // 加载更多赞和评论
    public boolean loadMoreFeeds(){
        if(feedsEnded){
            return false;
        }

        // The cursor is the tms of the last loaded item, e.g. feeds ending at tms 1700 sends 1700;
        // with nothing loaded it is 0, which asks for the first page.
        long time = 0;
        if(feeds == null){
            feeds = new ArrayList<>();
        } else {
            if(feeds.size()>0) {
                CommentItem item = feeds.get(feeds.size() - 1);
                time = item.tms;
            }
        }

        String resp = ServerApi.getPraiseList(UserSession.getUserId(), time);
        if (ApiClient.checkResponse(resp, true)) {
            try {
                JSONObject dataObj = ApiClient.parseDataObject(resp);
                JSONArray listsarr = dataObj.getJSONArray("list");
                int count=listsarr.length();
                // feeds is replaced only after the whole page parsed, so a parse error leaves it
                // unchanged and returns false.
                if(count>0) {
                    List<CommentItem> list = new ArrayList<>();
                    for(CommentItem item : feeds){
                        list.add(item);
                    }
                    for (int i = 0; i < count; i++) {
                        JSONObject itemobj = listsarr.getJSONObject(i);
                        CommentItem item = new CommentItem();
                        item.uid = itemobj.getLong("uid");
                        item.name = itemobj.getString("name");
                        item.head = itemobj.getString("head");
                        item.authState = itemobj.getInt("auth_state");
                        item.tms = itemobj.getLong("tms");

                        item.des = itemobj.optString("des");
                        item.type = itemobj.optInt("type");
                        // Same per-type rules as parseFeeds, but this path writes no cache and no
                        // log line.
                        switch (item.type){
                            case 0:
                                item.programId = itemobj.getLong("program_id");
                                item.programType = itemobj.optInt("program_type");
                                item.audioUrl = itemobj.getString("audio_url");
                                item.programName = itemobj.getString("program_name");
                                item.programUrl = itemobj.getString("program_url");
                                item.programDur = itemobj.optInt("program_dur");
                                break;

                            case 1:
                                item.commentTxt = itemobj.getString("comment_txt");
                                break;

                            default:
                        }

                        item.timeText = DateUtils.formatDateOrRelative(item.tms);
                        list.add(item);
                    }
                    feeds = list;
                    return true;
                } else{
                    // An empty page returns false and sets feedsEnded, so further calls return
                    // false until refreshFeeds or loadCachedFeeds parses a non-empty page.
                    feedsEnded = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 加载缓存的评论列表
    public boolean loadCachedComments() {
        // Mirrors loadCachedFeeds for the comment page cached by parseComments.
        String cache = UserSettings.getRecordComment();
        if (!TextUtils.isEmpty(cache)) {
            try {
                JSONObject dataObj = new JSONObject(cache);
                return parseComments(dataObj, false);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    // 重新加载评论列表
    public boolean refreshComments(){
        // Cursor 0 fetches the first page, which parseComments parses and caches.
        String resp = ServerApi.getUserCommentList(UserSession.getUserId(), 0);
        if (ApiClient.checkResponse(resp, true)) {
            JSONObject dataObj = ApiClient.parseDataObject(resp);
            return parseComments(dataObj, true);
        }
        return false;
    }
    // 加载更多评论列表
    public boolean loadMoreComments(){
        if(commentsEnded){
            return false;
        }

        // The cursor is the tms of the last loaded comment, or 0 when none are loaded.
        long time = 0;
        if(comments == null){
            comments = new ArrayList<>();
        } else {
            if(comments.size()>0) {
                ReplyItem item = comments.get(comments.size() - 1);
                time = item.tms;
            }
        }

        String resp = ServerApi.getUserCommentList(UserSession.getUserId(), time);
        if (ApiClient.checkResponse(resp, true)) {
            try {
                JSONObject dataObj = ApiClient.parseDataObject(resp);
                JSONArray listsarr = dataObj.getJSONArray("list");
                int count=listsarr.length();
                if(count>0) {
                    List<ReplyItem> list = new ArrayList<>();
                    for(ReplyItem item : comments){
                        list.add(item);
                    }
                    for (int i = 0; i < count; i++) {
                        JSONObject itemobj = listsarr.getJSONObject(i);
                        ReplyItem item = new ReplyItem();
                        item.id = itemobj.getLong("id");
                        item.content = itemobj.getString("content");
                        item.tms = itemobj.getLong("tms");
                        if(itemobj.has("reference")) {
                            item.reference = itemobj.optString("reference");
                        }
                        item.praised = itemobj.optBoolean("praised");
                        item.uid = itemobj.getLong("uid");
                        item.name = itemobj.getString("name");
                        item.head = itemobj.getString("head");
                        item.authState = itemobj.getInt("auth_state");

                        JSONObject memberobj = itemobj.getJSONObject("member");
                        item.memType = memberobj.getInt("mem_type");
                        item.memLevel = memberobj.getInt("mem_level");

                        if(itemobj.has("program")) {
                            JSONObject progInfo = itemobj.getJSONObject("program");
                            item.programId = progInfo.getLong("program_id");
                            item.audioUrl = progInfo.getString("audio_url");
                            item.programName = progInfo.getString("program_name");
                            item.programUrl = progInfo.getString("program_url");
                            item.programDur = progInfo.getInt("program_dur");
                            item.timeText = DateUtils.formatDateOrRelative(item.tms);
                        }

                        list.add(item);
                    }
                    // comments is replaced only after the whole page parsed, so a parse error
                    // leaves it and commentsEnded unchanged and returns false.
                    comments = list;
                    return true;
                }else{
                    // An empty page ends paging until refreshComments or loadCachedComments parses
                    // a non-empty page.
                    commentsEnded = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

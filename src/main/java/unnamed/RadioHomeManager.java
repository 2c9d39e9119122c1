/*
 * Singleton that turns radio-section server responses and locally cached JSON into model objects
 * for programs, albums, live replays, anchors, fans, shelves and the home panel. Most fetch
 * methods follow one path: get a JSON string from ServerApi, pass it through
 * ApiClient.checkResponse, read the object from ApiClient.parseDataObject, and build fresh models,
 * returning null or false when the response is rejected or a required key is missing. Other
 * methods store their results in public fields that callers read afterwards: the anchor lists, the
 * three shelf lists with their timestamps, and the home banners, picks and channels. Paging calls
 * depend on earlier ones: loadMoreHotAnchors consumes hotUids filled by loadAnchorLists, loadFans
 * continues a FansPage built by getFanList, and refreshShelves sends the timestamp recorded by
 * loadShelves or an earlier refresh.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioHomeManager extends BaseCleaner{
    /**
     * Lazily created single instance; only getInstance assigns it.
     */
    private static RadioHomeManager mInst;

    /**
     * Synchronized so concurrent first calls create just one instance; every later call returns
     * that same object, so all callers share the public fields below.
     */
    public synchronized static RadioHomeManager getInstance() {
        if (mInst == null) {
            mInst = new RadioHomeManager();
        }
        return mInst;
    }

    /**
     * Builds the program list for one uid and id; note ServerApi.getSpecialProgramList takes uid
     * first. Returns null when the response is rejected or any entry lacks a key read with get...,
     * so one bad entry discards the whole list, while an empty "list" array gives an empty list.
     * Keys read with opt... become 0 when absent.
     */
    public List<ProgramInfo> getLiveProgramList(long uid,long id) {
        List<ProgramInfo> list = null;
        String json = ServerApi.getSpecialProgramList(uid, id);
        if (ApiClient.checkResponse(json, true)) {
            try {
                list = new ArrayList<ProgramInfo>();
                JSONArray arr = ApiClient.parseDataObject(json).getJSONArray("list");
                for (int i = 0, size = arr.length(); i < size; i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    ProgramInfo info = new ProgramInfo();
                    // Unlike getProgramPage, this path records the program type.
                    info.programType = obj.optInt("type");
                    info.programId = obj.getLong("id");
                    info.url = obj.getString("audio_url");
                    info.title = obj.getString("name");
                    info.picUrl = obj.getString("url");
                    info.praiseCount = obj.optInt("praise");
                    info.playCount = obj.optInt("plays");
                    info.releaseTime = obj.getLong("tms");
                    info.duration = obj.optInt("dur");
                    list.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Drop the partly filled list so callers never receive a truncated result.
                list = null;
            }
        }
        return list;
    }
    /**
     * Same parsing as getLiveProgramList without the type field, so programType keeps whatever
     * ProgramInfo starts with; here id is passed before uid.
     */
    public List<ProgramInfo> getProgramPage(long id, long uid) {
        List<ProgramInfo> list = null;
        String json = ServerApi.getRadioProgramList(id, uid);
        if (ApiClient.checkResponse(json, true)) {
            try {
                list = new ArrayList<ProgramInfo>();
                JSONArray arr = ApiClient.parseDataObject(json).getJSONArray("list");
                for (int i = 0, size = arr.length(); i < size; i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    ProgramInfo info = new ProgramInfo();
                    info.programId = obj.getLong("id");
                    info.url = obj.getString("audio_url");
                    info.title = obj.getString("name");
                    info.picUrl = obj.getString("url");
                    info.praiseCount = obj.optInt("praise");
                    info.playCount = obj.optInt("plays");
                    info.releaseTime = obj.getLong("tms");
                    info.duration = obj.optInt("dur");
                    list.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }
    /**
     * Returns live replay items built by LiveReplayItem.parseFromJson; null on a rejected response
     * or when that parser or the array access throws JSONException.
     */
    public List<LiveReplayItem> getLiveItems(long id, long uid) {
        List<LiveReplayItem> list = null;
        String json = ServerApi.getLiveReplayList(id, uid);
        if (ApiClient.checkResponse(json, true)) {
            try {
                list = new ArrayList<LiveReplayItem>();
                JSONArray arr = ApiClient.parseDataObject(json).getJSONArray("list");
                for (int i = 0, size = arr.length(); i < size; i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    LiveReplayItem item = new LiveReplayItem();
                    item.parseFromJson(obj);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /**
     * Same shape as getLiveItems, but each entry is built by SpecialItem.parseJson.
     */
    public List<SpecialItem> getSpecialItems(long id, long uid) {
        List<SpecialItem> list = null;
        String json = ServerApi.getSpecialList(id, uid);
        if (ApiClient.checkResponse(json, true)) {
            try {
                list = new ArrayList<SpecialItem>();
                JSONArray arr = ApiClient.parseDataObject(json).getJSONArray("list");
                for (int i = 0, size = arr.length(); i < size; i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    SpecialItem item = new SpecialItem();
                    item.parseJson(obj);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }


    /**
     * Loads one anchor's radio detail, requested with the current session user id and the given
     * uid. Required keys use get..., optional ones opt...; the three nested arrays are optional,
     * and each list is created only when its array is present and non-empty, otherwise it keeps
     * AnchorRadioDetail's initial value. Any JSONException, including one inside a nested entry,
     * makes the whole result null.
     */
    public AnchorRadioDetail getAnchorDetail(long uid) {
        AnchorRadioDetail ar = null;
        String json = ServerApi.getRadio(UserSession.getUserId(), uid);
        if (ApiClient.checkResponse(json, true)) {
            try {
                JSONObject obj = ApiClient.parseDataObject(json);

                ar = new AnchorRadioDetail();
                ar.uid = obj.getLong("uid");
                ar.name = obj.getString("name");
                ar.head = obj.getString("head");
                ar.anchorType = obj.optInt("anchor_type");
                ar.fansName = obj.optString("fans_name");
                ar.openDhFan = obj.optBoolean("open_dhfan");
                ar.isDhFan = obj.optBoolean("is_dhfan");
                ar.fans = obj.getInt("fans");
                ar.authInfo = obj.optString("auth_info");
                ar.followState = obj.getInt("is_flw");

                ar.radioId = obj.getLong("radio_id");
                ar.radioName = obj.getString("radio_name");
                // The radio cover goes through AppNavigator.toMediumImageUrl, while the program
                // covers below are stored as received.
                ar.radioUrl = AppNavigator.toMediumImageUrl(obj.getString("radio_url"));
                ar.radioIntro = obj.getString("radio_intro");

                // 直播回放列表
                JSONArray arr = obj.optJSONArray("live_list");
                if (arr != null) {
                    int size = arr.length();
                    if (size > 0) {
                        ar.liveList = new ArrayList<LiveReplayItem>();
                        for (int i = 0; i < size; i++) {
                            LiveReplayItem item = new LiveReplayItem();
                            item.parseFromJson(arr.getJSONObject(i));
                            ar.liveList.add(item);
                        }
                    }
                }

                // 专辑列表
                arr = obj.optJSONArray("special_list");
                if (arr != null) {
                    int size = arr.length();
                    if (size > 0) {
                        ar.specialList = new ArrayList<SpecialItem >();
                        for (int i = 0; i < size; i++) {
                            SpecialItem item = new SpecialItem();
                            item.parseJson(arr.getJSONObject(i));
                            ar.specialList.add(item);
                        }
                    }
                }

                // 节目列表
                arr = obj.optJSONArray("program_list");
                if (arr != null) {
                    int size = arr.length();
                    if (size > 0) {
                        ar.programList = new ArrayList<ProgramInfo>();
                        for (int i = 0; i < size; i++) {
                            JSONObject ob = arr.getJSONObject(i);
                            ProgramInfo item = new ProgramInfo();

                            item.programType = ob.optInt("type");
                            item.programId = ob.getLong("id");
                            item.url = ob.getString("audio_url");
                            item.title = ob.getString("name");
                            // Program covers here come from cover_url, whereas the list endpoints
                            // above read url.
                            item.picUrl = ob.getString("cover_url");
                            item.praiseCount = ob.optInt("praise");
                            item.playCount = ob.optInt("plays");
                            item.releaseTime = ob.getLong("tms");
                            item.duration = ob.optInt("dur");
                            ar.programList.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ar = null;
            }
        }
        return ar;
    }

    /**
     * 加载节目列表，追加到已有列表之后
     */
    public List<ProgramInfo> loadProgramsAfter(long userId, int tab, int subTab, List<ProgramInfo>  infos) {
        // Returns a new list of old plus fetched items when the page has entries, the very same
        // infos instance when the page is empty, and null on a rejected response or parse failure.
        List<ProgramInfo> from = null;
        // The paging value is the releaseTime of the last item already held, or 0 when infos is
        // empty, so infos must not be null; e.g. 20 items whose last has releaseTime T send T.
        String json = ServerApi.getProgramListWithTime(userId, tab, subTab, infos.size() > 0 ? infos.get(infos.size() - 1).releaseTime : 0l);
        if (ApiClient.checkResponse(json, true)) {
            try {
                JSONObject obj = ApiClient.parseDataObject(json);
                JSONArray data = obj.getJSONArray("list");
                int size = data.length();
                if (size > 0) {
                    from = new ArrayList<ProgramInfo>();
                    // Copy first so the caller's list is never modified; e.g. 20 held plus 10
                    // fetched yields a new 30-item list.
                    from.addAll(infos);
                    for (int i = 0; i < size; i++) {
                        JSONObject temp = data.getJSONObject(i);
                        ProgramInfo info = new ProgramInfo();

                        info.userId = temp.getLong("uid");
                        info.programName = temp.getString("name");
                        info.headUrl = temp.getString("head");
                        info.programId = temp.getLong("program_id");
                        info.url = temp.getString("audio_url");
                        info.title = temp.getString("program_name");
                        // Keys here carry a program_ prefix, unlike the list endpoints above.
                        info.picUrl = AppNavigator.toMediumImageUrl(temp.getString("program_url"));
                        info.playCount = temp.optInt("program_plays");
                        info.praiseCount = temp.optInt("program_praise");
                        info.releaseTime = temp.getLong("program_tms");
                        info.duration = temp.optInt("program_dur");
                        from.add(info);
                    }
                } else {
                    from = infos;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                from = null;
            }
        }
        return from;
    }

    /**
     * Queue of hot anchor uids still to be fetched; filled by loadAnchorLists and consumed from
     * the front by loadMoreHotAnchors.
     */
    public List<Long> hotUids;
    public List<AnchorItem> recommendAnchors;
    public List<AnchorItem> hotAnchors;
    public List<AnchorItem> newAnchors;
    /**
     * Shelf lists for types 0, 1 and 2, each paired with the timestamp below that refreshShelves
     * sends to the server.
     */
    public List<AnchorPageData> shelves0;
    public List<AnchorPageData> shelves1;
    public List<AnchorPageData> shelves2;
    /**
     * Set by loadShelves and refreshShelves; loadShelves resets one to 0 when its cached list is
     * empty.
     */
    private long shelfTms0, shelfTms1, shelfTms2;

    /**
     * 从本地缓存加载电台栏目
     */
    public boolean loadShelves(int type){
        boolean suc = false;
        // Reset the chosen type's list first, so a missing or unreadable cache leaves it empty
        // rather than stale; types other than 0, 1 and 2 touch no field.
        switch (type){
            case 0:
                shelves0 = new ArrayList<AnchorPageData>();
                break;
            case 1:
                shelves1 = new ArrayList<AnchorPageData>();
                break;
            case 2:
                shelves2 = new ArrayList<AnchorPageData>();
                break;
        }
        // The cache holds the data object saved by refreshShelves, so it carries the same tms and
        // list keys.
        String json = AppSettings.getRadioList(type);
        if(!TextUtils.isEmpty(json)){
            List<AnchorPageData> shelves = new ArrayList<AnchorPageData>();
            try {
                JSONObject obj = new JSONObject(json);
                long tms = obj.getLong("tms");
                JSONArray arr = obj.getJSONArray("list");
                int len = arr.length();
                for(int i = 0;i < len;i++){
                    JSONObject child = arr.getJSONObject(i);
                    AnchorPageData shelve = new AnchorPageData();
                    // The shelf id goes into lastId and the url value into description;
                    // loadShelfDetail later sends lastId and overwrites description.
                    shelve.lastId = child.getLong("id");
                    shelve.title = child.getString("name");
                    shelve.description = child.getString("url");
                    shelves.add(shelve);
                }
                // Only a non-empty list replaces the field and timestamp and counts as success.
                if(shelves.size() >0){
                    switch (type){
                        case 0:
                            shelves0 = shelves;
                            shelfTms0 =tms;
                            break;
                        case 1:
                            shelves1 = shelves;
                            shelfTms1 =tms;
                            break;
                        case 2:
                            shelves2 = shelves;
                            shelfTms2 =tms;
                            break;
                    }
                    suc = true;
                }else{
                    // An empty cached list zeroes the timestamp, so the next refreshShelves sends
                    // 0 instead of an older value.
                    switch (type){
                        case 0:
                            shelfTms0 =0;
                            break;
                        case 1:
                            shelfTms1 =0;
                            break;
                        case 2:
                            shelfTms2 =0;
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suc;
    }

    /**
     * 从服务器刷新电台栏目，成功后写入本地缓存
     */
    public boolean refreshShelves(int type){
        boolean suc = false;
        // Pick the timestamp recorded for this type; unknown types send 0.
        long lastTms;
        switch (type){
            case 0:
                lastTms = shelfTms0;
                break;
            case 1:
                lastTms = shelfTms1;
                break;
            case 2:
                lastTms = shelfTms2;
                break;
            default:
                lastTms = 0;
                break;
        }
        String json = ServerApi.getProgramTypeList(type, lastTms);
        if (ApiClient.checkResponse(json, true)) {
            try {
                JSONObject obj = ApiClient.parseDataObject(json);
                JSONArray arr = obj.getJSONArray("list");
                int len = arr.length();
                List<AnchorPageData> shelves = new ArrayList<AnchorPageData>();

                for(int i = 0;i < len;i++){
                    JSONObject child = arr.getJSONObject(i);
                    AnchorPageData shelve = new AnchorPageData();
                    shelve.lastId = child.getLong("id");
                    shelve.title = child.getString("name");
                    shelve.description = child.getString("url");
                    shelves.add(shelve);
                }
                // An empty list leaves the current shelves, timestamp and cache untouched, yet suc
                // still becomes true because the response parsed.
                if(shelves.size()>0){
                    switch (type){
                        case 0:
                            shelves0 = shelves;
                            // If tms is missing, the list is already replaced but the timestamp
                            // and cache are not updated, and the method returns false.
                            shelfTms0 = obj.getLong("tms");
                            break;
                        case 1:
                            shelves1 = shelves;
                            shelfTms1 = obj.getLong("tms");
                            break;
                        case 2:
                            shelves2 = shelves;
                            shelfTms2 = obj.getLong("tms");
                            break;
                    }
                    // Saves the whole data object so loadShelves can later rebuild both list and
                    // tms from it.
                    AppSettings.saveRadioList(type, obj.toString());
                }
                suc = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suc;
    }


    /**
     * 加载栏目详情
     */
    public boolean loadShelfDetail(AnchorPageData shelve){
        boolean suc = false;
        // Requests page shelve.page of the shelf identified by lastId; all results are written
        // back into shelve itself.
        String json = ServerApi.getChannel(shelve.lastId, shelve.page);
        if(ApiClient.checkResponse(json,true)){
            JSONObject obj = ApiClient.parseDataObject(json);
            try {
                shelve.description = obj.getString("pic");
                JSONArray arr = obj.getJSONArray("recommend_list");
                // && binds tighter than ||: page 0 needs at least 2 recommend entries, while later
                // pages always rebuild. When page 0 has fewer than 2, newList is not reassigned
                // and keeps its previous contents.
                if(shelve.page == 0 && arr.length() >=2 || shelve.page > 0){
                    shelve.newList = new ArrayList<ProgramInfo>();
                    // Page 0 keeps only the first 2 entries; e.g. page 0 with 5 entries gives 2,
                    // page 1 with 7 entries gives 7.
                    for(int i =0,len = shelve.page == 0 ? 2 : arr.length();i < len;i++){
                        JSONObject child = arr.getJSONObject(i);
                        ProgramInfo info = new ProgramInfo();
                        info.userId = child.getLong("uid");
                        info.programName = child.getString("name");
                        info.headUrl = child.getString("head");
                        info.programId = child.getLong("program_id");
                        info.programType = child.optInt("program_type");
                        info.url = child.getString("audio_url");
                        info.title = child.getString("program_name");
                        info.picUrl = AppNavigator.toMediumImageUrl(child.getString("program_url"));
                        info.playCount = child.optInt("program_plays");
                        info.praiseCount = child.optInt("program_praise");
                        info.releaseTime = child.getLong("program_tms");
                        info.duration = child.optInt("program_dur");
                        shelve.newList.add(info);
                    }
                }
                // hotList is filled from new_list only on the first page; later pages leave it as
                // it was.
                if(shelve.page == 0){
                    arr = obj.getJSONArray("new_list");
                    shelve.hotList = new ArrayList<ProgramInfo>();
                    for(int i =0,len = arr.length();i < len;i++){
                        JSONObject child = arr.getJSONObject(i);
                        ProgramInfo info = new ProgramInfo();
                        info.userId = child.getLong("uid");
                        info.programName = child.getString("name");
                        info.headUrl = child.getString("head");
                        info.programId = child.getLong("program_id");
                        info.url = child.getString("audio_url");
                        info.title = child.getString("program_name");
                        info.picUrl = AppNavigator.toMediumImageUrl(child.getString("program_url"));
                        info.playCount = child.optInt("program_plays");
                        info.praiseCount = child.optInt("program_praise");
                        info.releaseTime = child.getLong("program_tms");
                        info.duration = child.optInt("program_dur");
                        shelve.hotList.add(info);
                    }
                }
                // Success is set only after every entry parsed; a failure part-way can leave
                // newList or hotList partly filled.
                suc = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suc;
    }
    /**
     * Home panel data rebuilt by parseHomeData.
     */
    public List<ProgramInfo> goodPrograms;
    public List<RecommendChannel> channels;
    public List<JumpTarget> banners;
    /**
     * Loads the first page of fans for uid, requested with time 0; cursor keeps uid for loadFans.
     * hasMore becomes true when the page is empty or already holds num fans, and loadFans fetches
     * nothing while it is true; e.g. num 50 with 20 fans leaves it false, num 3 with 3 fans sets
     * it true.
     */
    public FansPage getFanList(long uid){
        FansPage fansList = null;
        String json = ServerApi.getFansList(UserSession.getUserId(), uid, 0);
        if(ApiClient.checkResponse(json,true)){
            JSONObject obj = ApiClient.parseDataObject(json);
            try {
                fansList = new FansPage();
                fansList.cursor = uid;
                fansList.count = obj.optInt("num");
                JSONArray arr = obj.getJSONArray("list");

                fansList.fans = new ArrayList<FanItem>();
                for (int i = 0, size = arr.length(); i < size; i++) {
                    // Reuses obj, so after the loop it no longer refers to the data object.
                    obj = arr.getJSONObject(i);
                    FanItem item = new FanItem();
                    item.uid = obj.getLong("uid");
                    item.name = obj.getString("name");
                    item.head = obj.getString("head");
                    item.followState = obj.getInt("is_flw");
                    item.tms = obj.getLong("tms");
                    fansList.fans.add(item);
                }
                fansList.hasMore = fansList.fans.size() == 0 || fansList.fans.size() == fansList.count;
            } catch (JSONException e) {
                e.printStackTrace();
                fansList = null;
            }
        }
        return fansList;
    }
    /**
     * 加载下一页粉丝
     *
     * @return 是否添加成功
     */
    public boolean loadFans(FansPage fansPage) {
        // Nothing is fetched once hasMore is true or while no fans list exists.
        if(fansPage.hasMore){
            return false;
        }
        if(fansPage.fans == null){
            return false;
        }
        boolean added = false;
        // The paging value is the tms of the last fan held, or 0 for an empty list.
        long tms = fansPage.fans.size() == 0 ? 0l : fansPage.fans.get(fansPage.fans.size() -1).tms;
        String json = ServerApi.getFansList(UserSession.getUserId(), fansPage.cursor,tms);
        if(ApiClient.checkResponse(json,true)){
            try {
                JSONArray arr = ApiClient.parseDataObject(json).getJSONArray("list");
                int size = arr.length();
                if (size > 0) {
                    List<FanItem> list = new ArrayList<FanItem>();
                    // Build a copy and swap it in at the end, so a parse failure leaves
                    // fansPage.fans unchanged.
                    list.addAll(fansPage.fans);
                    for (int i = 0; i < size; i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        FanItem fans = new FanItem();

                        fans.uid = obj.getLong("uid");
                        fans.name = obj.getString("name");
                        fans.head = obj.getString("head");
                        fans.followState = obj.getInt("is_flw");
                        fans.tms = obj.getLong("tms");
                        list.add(fans);
                    }
                    fansPage.fans = list;
                    added = true;
                }else{
                    // An empty page sets hasMore, so later calls return false at once.
                    fansPage.hasMore = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return added;
    }

    /**
     * Last parsed array text of each home section, compared by parseHomeData to detect change;
     * null forces a rebuild.
     */
    public String bannersJson,goodProgramsJson,channelsJson;
    /**
     * Set when a section is rebuilt and cleared only by clean, so they stay true across later
     * unchanged loads.
     */
    public boolean bannersChanged,goodProgramsChanged,channelsChanged;
    /**
     * 加载电台面板数据
     */
    public boolean loadHome() {
        boolean b = false;
        // Fetches home data for the session user and parses it with save true, which also writes
        // each changed section to AppSettings.
        String json = ServerApi.getRecommend(UserSession.getUserId());
        if (ApiClient.checkResponse(json, true)) {
            JSONObject data = ApiClient.parseDataObject(json);
            b = parseHomeData(data, true);
        }
        return b;
    }

    /**
     * Rebuilds the home panel from the three strings stored by parseHomeData. A bad banner string
     * is ignored and parsing goes on without that key, but a bad good or channel string returns
     * false.
     */
    public boolean restoreHomeCache(){
        JSONObject data = new JSONObject();
        try {
            // A failure here is swallowed, so parseHomeData only logs the missing banner key and
            // skips that section.
            data.put("radio_banner_list", new JSONArray(AppSettings.getRadioRecommendBanner()));
        } catch (JSONException e1) {
        }
        try {
            data.put("good_list", new JSONArray(AppSettings.getRadioRecommendGood()));
            data.put("channel_list", new JSONArray(AppSettings.getRadioRecommendChannel()));
        } catch (JSONException e) {
            return false;
        }
        // save is false because these strings came from AppSettings, so nothing is written back.
        return parseHomeData(data, false);
    }

    /**
     * Synchronized because it reads and replaces shared fields. Each section has its own try, so a
     * missing key skips only that section, and each entry its own try, so a bad entry is dropped
     * while the rest are kept.
     */
    public synchronized boolean parseHomeData(JSONObject json, boolean save){
        boolean b = false;
        try {
            JSONArray arr = json.getJSONArray("radio_banner_list");
            String json2 = arr.toString();
            // Banners are rebuilt only when the array text differs from the last one, in both save
            // modes.
            if(bannersJson ==  null || !bannersJson.equals(json2)){
                bannersJson = json2;
                if(save){
                    AppSettings.setRadioRecommendBanner(json2);
                }
                banners = new ArrayList<JumpTarget>();
                for (int i = 0, size = arr.length(); i < size; i++){
                    try {
                        banners.add(new JumpTarget(arr.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bannersChanged = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray arr = json.getJSONArray("good_list");
            String json2 = arr.toString();
            // With save false the picks are always rebuilt; with save true only when the text
            // changed.
            if(!save || (goodProgramsJson == null || !goodProgramsJson.equals(json2))){
                goodProgramsJson = arr.toString();
                goodPrograms = new ArrayList<ProgramInfo>();
                if(save){
                    AppSettings.setRadioRecommendGood(json2);
                }
                for (int i = 0, size = arr.length(); i < size; i++){
                    try {
                        JSONObject obj = arr.getJSONObject(i);

                        ProgramInfo item = new ProgramInfo();
                        item.userId = obj.getLong("uid");
                        item.programName = obj.getString("name");
                        item.headUrl = obj.getString("head");
                        item.programType = obj.optInt("program_type");
                        item.programId = obj.getLong("program_id");
                        item.url = obj.getString("audio_url");
                        item.title = obj.getString("program_name");
                        item.picUrl = AppNavigator.toMediumImageUrl(obj.getString("program_url"));
                        item.duration = obj.optInt("program_dur");
                        item.description = obj.optString("des");
                        goodPrograms.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                goodProgramsChanged = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray arr = json.getJSONArray("channel_list");
            String json2 = arr.toString();
            if(!save || (channelsJson == null || !channelsJson.equals(json2))){
                channelsJson = arr.toString();
                channels = new ArrayList<RecommendChannel>();
                if(save){
                    AppSettings.setRadioRecommendChannel(json2);
                }
                for (int i = 0, size = arr.length(); i < size; i++){
                    try {
                        JSONObject obj = arr.getJSONObject(i);

                        RecommendChannel rc = new RecommendChannel();
                        rc.channelId = obj.getLong("id");
                        rc.channelName = obj.getString("name");
                        rc.programs = new ArrayList<ProgramInfo>();

                        // 只保留至少有 3 个节目的频道，且只取前 3 个
                        JSONArray programs = obj.getJSONArray("program_list");
                        if (programs.length() >= 3) {
                            for (int j = 0; j < 3; j++) {
                                JSONObject obj2 = programs.getJSONObject(j);

                                ProgramInfo item = new ProgramInfo();
                                item.userId = obj2.getLong("uid");
                                item.programName = obj2.getString("name");
                                item.headUrl = obj2.getString("head");
                                item.programType = obj2.optInt("program_type");
                                item.programId = obj2.getLong("program_id");
                                item.url = obj2.getString("audio_url");
                                item.title = obj2.getString("program_name");
                                item.picUrl = AppNavigator.toMediumImageUrl(obj2.getString("program_url"));
                                item.duration = obj2.optInt("program_dur");
                                rc.programs.add(item);
                            }
                            // The add comes after the loop, so a JSONException in any of the three
                            // programs drops the whole channel.
                            channels.add(rc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                channelsChanged = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because the flags persist until clean, this is true whenever any section changed since
        // the last clean, not only in this call.
        b = bannersChanged || goodProgramsChanged || channelsChanged;
        return b;
    }

    /**
     * Fetches the recommend, new and hot anchor lists plus the hot uid queue for the session user.
     * All four fields get empty lists before parsing, so on a parse failure they can be partly
     * filled while the method returns false; a rejected response leaves the old lists untouched.
     */
    public boolean loadAnchorLists() {
        boolean suc = false;
        String json = ServerApi.getAnchorList(UserSession.getUserId());
        if (ApiClient.checkResponse(json, true)) {
            recommendAnchors = new ArrayList<AnchorItem>();
            newAnchors = new ArrayList<AnchorItem>();
            hotAnchors = new ArrayList<AnchorItem>();
            hotUids = new ArrayList<Long>();

            JSONObject obj = ApiClient.parseDataObject(json);
            try {
                if(obj.has("recommend_list")){
                    JSONArray arr = obj.getJSONArray("recommend_list");
                    // Recommendations are kept only when at least 5 arrive, and then just the
                    // first 5; e.g. 4 entries leave the list empty, 8 give 5.
                    if (arr.length() >= 5) {
                        for (int i = 0; i < 5; i++) {
                            JSONObject obj2 = arr.getJSONObject(i);
                            AnchorItem ai = new AnchorItem();
                            ai.uid = obj2.getLong("uid");
                            ai.name = obj2.getString("name");
                            ai.head = obj2.getString("head");
                            ai.followState = obj2.getInt("follow_state");

                            recommendAnchors.add(ai);
                        }
                    }
                }
                JSONArray arr = obj.getJSONArray("new_list");
                for (int i = 0, size = arr.length(); i < size; i++) {
                    JSONObject child = arr.getJSONObject(i);
                    AnchorItem ai = new AnchorItem();
                    ai.uid = child.getLong("uid");
                    ai.name = child.getString("name");
                    ai.head = child.getString("head");

                    ai.authState = child.getInt("auth_state");
                    ai.followState = child.getInt("follow_state");
                    // The radio_id value is stored in tms.
                    ai.tms = child.getLong("radio_id");
                    ai.title = child.getString("radio_name");
                    ai.intro = child.getString("radio_intro");

                    newAnchors.add(ai);
                }

                arr = obj.getJSONArray("hot_list");
                for (int i = 0, size = arr.length(); i < size; i++) {
                    JSONObject child = arr.getJSONObject(i);
                    AnchorItem ai = new AnchorItem();
                    ai.uid = child.getLong("uid");
                    ai.name = child.getString("name");
                    ai.head = child.getString("head");

                    ai.authState = child.getInt("auth_state");
                    ai.followState = child.getInt("follow_state");
                    ai.tms = child.getLong("radio_id");
                    ai.title = child.getString("radio_name");
                    ai.intro = child.getString("radio_intro");

                    hotAnchors.add(ai);
                }

                arr = obj.getJSONArray("hot_uid_list");
                for (int i = 0, size = arr.length(); i < size; i++) {
                    hotUids.add(arr.getLong(i));
                }
                suc = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suc;
    }

    /**
     * 加载热门电台，每次最多请求 10 个 uid
     */
    public boolean loadMoreHotAnchors() {
        // hotUids must already be set by loadAnchorLists, otherwise size() throws
        // NullPointerException; an empty queue ends paging.
        if (hotUids.size() == 0) {
            return false;
        }
        JSONArray headMatchList = new JSONArray();
        // Take at most 10 uids from the front; e.g. 23 queued are sent as 10, then 10, then 3 over
        // three calls.
        for (int i = 0, size = hotUids.size() < 10 ? hotUids.size() : 10; i < size; i++) {
            headMatchList.put(hotUids.get(i));
        }

        boolean b = false;
        String json = ServerApi.getAnchorListMore(UserSession.getUserId(), headMatchList);
        if (ApiClient.checkResponse(json, true)) {
            // Once the response is accepted the sent uids are removed, even if parsing then fails,
            // so they are not requested again.
            for (int i = 0, size = headMatchList.length(); i < size; i++) {
                hotUids.remove(0);
            }
            try {
                JSONObject obj = ApiClient.parseDataObject(json);
                JSONArray arr = obj.getJSONArray("anchor_list");
                int len = arr.length();
                if (len > 0) {
                    List<AnchorItem> list = new ArrayList<AnchorItem>();
                    // Append onto a copy and swap it in, so hotAnchors changes only when the whole
                    // page parsed.
                    list.addAll(hotAnchors);

                    for (int i = 0; i < len; i++) {
                        obj = arr.getJSONObject(i);
                        AnchorItem ai = new AnchorItem();
                        ai.uid = obj.getLong("uid");
                        ai.name = obj.getString("name");
                        ai.head = obj.getString("head");

                        ai.authState = obj.getInt("auth_state");
                        ai.followState = obj.getInt("follow_state");
                        ai.tms = obj.getLong("radio_id");
                        ai.title = obj.getString("radio_name");
                        ai.intro = obj.getString("radio_intro");

                        list.add(ai);
                    }
                    hotAnchors = list;
                    b = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 仅当服务器返回的时间戳与上次记录的不同时才返回弹窗数据
     */
    public ActivityNotice fetchActivityNotice() {
        // Sends the last stored popup timestamp.
        String json = ServerApi.getPopupRecommend(UserSettings.getRadioPopupRecommendTms());
        // checkResponse is called with false here, unlike the other methods.
        if (ApiClient.checkResponse(json, false)) {
            ActivityNotice notice = new ActivityNotice();
            try {
                JSONObject obj = new JSONObject(json);
                // The raw body is checked for a data key first; a reply without one returns null.
                if(obj.has("data")){
                    JSONObject data = ApiClient.parseDataObject(json);
                    long tms = data.getLong("tms");
                    // An unchanged timestamp returns null; e.g. stored 100 and server 100 gives
                    // null, server 120 gives a notice and stores 120.
                    if(tms != UserSettings.getRadioPopupRecommendTms()){
                        notice.type = data.getInt("type");
                        // Types 1 and 3 read an anchor object, type 2 an activity object; any
                        // other type returns a notice with only type set, and a missing nested
                        // object likewise leaves those fields unset.
                        switch (notice.type) {
                            case 1:
                            case 3: {
                                JSONObject data1 = data.optJSONObject("anchor");
                                if (data1 != null) {
                                    notice.uid = data1.getLong("uid");
                                    notice.name = data1.getString("name");
                                    notice.image = data1.getString("image");
                                }
                            }
                            break;
                            case 2: {
                                JSONObject acti = data.optJSONObject("activity");
                                if (acti != null) {
                                    notice.name = acti.optString("name");
                                    notice.image = acti.getString("image");
                                    notice.url = acti.getString("url");
                                    notice.isDirect = acti.optBoolean("is_direct");
                                    notice.isHongbao316 = acti.optBoolean("is_hongbao316");
                                }
                            }
                            break;
                        }
                        // Stored only after parsing succeeded, so a failed parse lets the same
                        // notice be tried again.
                        UserSettings.setRadioPopupRecommendTms(tms);
                        return notice;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

	@Override
	public void clean() {
        // Clears the home change tracking so the next parseHomeData rebuilds every section and
        // reports a change; the built lists themselves are kept.
        bannersJson =null;
        bannersChanged = false;
        goodProgramsJson =null;
        goodProgramsChanged = false;
        channelsJson =null;
        channelsChanged = false;
    }
}

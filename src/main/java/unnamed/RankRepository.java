/*
 * Loads and caches leaderboard data, keeping the latest results in public fields of one shared
 * instance. loadRank fetches a rank by type from the server, and parseRankResponse fills that
 * type's fields and stores the raw JSON; loadLocalRank feeds the stored JSON back through the same
 * parser without saving. Type 0 fills the day fields, 1 the week fields, 2 hourInfo and the hour
 * fields, and 3 the month fields. Program lists follow the same pattern through loadProgramList,
 * parseProgramList and loadHourRank.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankRepository extends BaseCleaner {
    /**
     * Created lazily by the synchronized getInstance, so all callers share one set of fields.
     */
    private static RankRepository instance;

    /**
     * Replaced only by a successful parseProgramList; a failed or empty parse keeps the previous
     * list.
     */
    public List<ProgramInfo> programList;
    public HourRankInfo hourInfo;

    public List<RankUser> dayRankList;
    /**
     * dayAnchor and dayIsAnchor are set only from server responses, never from the local copy, so
     * a cached load leaves them as last fetched.
     */
    public RankUser dayAnchor;
    /**
     * Holds the first three entries of old_rank_list, filled only when the response has at least
     * three.
     */
    public List<RankUser> dayOldTop;
    public boolean dayIsAnchor;

    public List<RankUser> hourRankList;
    /**
     * Set only from server responses; a response without anchor_info sets it to null.
     */
    public RankUser hourAnchor;

    public List<RankUser> weekRankList;
    public RankUser weekAnchor;
    /**
     * Up to three old_rank_list entries; unlike the day variant, fewer than three are kept as
     * given.
     */
    public List<RankUser> weekOldTop;
    public boolean weekIsAnchor;

    public List<RankUser> monthRankList;
    /**
     * Month lists are parsed from type 3, whose raw JSON is stored through AppSettings.setRankPk.
     */
    public List<RankUser> monthOldTop;

    public static synchronized RankRepository getInstance() {
        if (instance == null) {
            instance = new RankRepository();
        }
        return instance;
    }

    /**
     * Fetches for the current user; a response failing ApiClient.checkResponse returns false
     * without parsing. Success hands the data object to parseRankResponse with save true, so the
     * JSON is also stored for loadLocalRank.
     */
    public boolean loadRank(int type) {
        String response = ServerApi.getPopularityRank(UserSession.getUserId(), type);
        boolean success = ApiClient.checkResponse(response, true);
        if (success) {
            JSONObject json = ApiClient.parseDataObject(response);
            return parseRankResponse(type, json, true);
        } else {
            return false;
        }
    }

    /**
     * Needs a non-empty program_list array: a missing required key throws JSONException, caught
     * here, and an empty array falls through; both return false without touching programList or
     * the stored copy.
     */
    public boolean parseProgramList(JSONObject json, boolean save) {
        try {
            JSONArray jsonArray = json.getJSONArray("program_list");
            int size = jsonArray.length();
            if (size > 0) {
                List<ProgramInfo> list = new ArrayList<ProgramInfo>();
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ProgramInfo program = new ProgramInfo();
                    // uid, name, head, program_id, audio_url, program_name and program_url are
                    // required; the three counts below use optInt and default to 0.
                    program.userId = object.getLong("uid");
                    program.programName = object.getString("name");
                    program.headUrl = object.getString("head");

                    program.programId = object.getLong("program_id");
                    program.url = object.getString("audio_url");
                    program.title = object.getString("program_name");

                    // 封面
                    program.picUrl = object.getString("program_url");

                    program.duration = object.optInt("program_dur");
                    program.praiseCount = object.optInt("program_praise");
                    program.playCount = object.optInt("program_plays");

                    list.add(program);
                }
                // The list is assigned only after every entry parsed, so readers never see a
                // partly built list.
                this.programList = list;
                // Stores the whole response object so loadHourRank can rebuild the same list
                // offline.
                if (save) {
                    UserSettings.setRankProgram(json.toString());
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The type picks the stored JSON: 0 and 1 from UserSettings, 2 and 3 from AppSettings; any
     * other type leaves data null and returns false.
     */
    public boolean loadLocalRank(int type) {
        String data = null;
        switch (type) {
            case 0:
                data = UserSettings.getRankAnchor();
                break;
            case 1:
                data = UserSettings.getRankAnchorWeek();
                break;
            case 2:
                data = AppSettings.getRankHour();
                break;
            case 3:
                data = AppSettings.getRankPk();
                break;
        }
        // An empty or missing copy returns false; text that is not valid JSON is caught and also
        // returns false.
        if (!TextUtils.isEmpty(data)) {
            try {
                // save is false here, so cached data is never written back and anchor fields are
                // not reread.
                return parseRankResponse(type, new JSONObject(data), false);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Rebuilds programList from the copy stored by parseProgramList, without saving it again.
     */
    public boolean loadHourRank() {
        String data = UserSettings.getRankProgram();
        if (!TextUtils.isEmpty(data)) {
            try {
                return parseProgramList(new JSONObject(data), false);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 加载节目列表
     */
    public boolean loadProgramList() {
        // A failed response check returns false; otherwise the data object is parsed with save
        // true.
        String response = ServerApi.getProgramRank(3, 1, UserSession.getUserId());
        boolean success = ApiClient.checkResponse(response, true);
        if (success) {
            JSONObject object = ApiClient.parseDataObject(response);
            return parseProgramList(object, true);
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the type's required data parsed; each branch catches its own
     * JSONException and returns false. Fields assigned before the failing key keep their new
     * values.
     */
    private boolean parseRankResponse(int type, JSONObject json, boolean save) {
        if (type == 0) {
            // Anchor data comes only from the server; a missing anchor_info or any bad anchor key
            // sets dayAnchor to null, but the rest of the response is still parsed.
            if (save) {
                try {
                    dayIsAnchor = json.optBoolean("is_anchor");
                    if (json.has("anchor_info")) {
                        JSONObject object = json.getJSONObject("anchor_info");
                        dayAnchor = new RankUser();
                        dayAnchor.uid = object.getLong("uid");
                        dayAnchor.gender = object.getInt("gender");
                        dayAnchor.avatarUrl = object.getString("head");
                        dayAnchor.rank = object.getInt("rank");
                        dayAnchor.popularity = object.getLong("popularity");
                    } else {
                        dayAnchor = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dayAnchor = null;
                }
            }
            try {
                if (json.has("old_rank_list")) {
                    JSONArray rankArray = json.getJSONArray("old_rank_list");
                    // With fewer than three old entries dayOldTop is left unchanged; otherwise
                    // only the first three are read.
                    if (rankArray.length() >= 3) {
                        dayOldTop = new ArrayList<RankUser>();
                        for (int i = 0; i < 3; i++) {
                            JSONObject object = rankArray.getJSONObject(i);
                            RankUser item = new RankUser();
                            item.uid = object.getLong("uid");
                            item.avatarUrl = object.getString("head");
                            item.nickname = object.getString("name");
                            dayOldTop.add(item);
                        }
                    }
                }
                if (json.has("profile_list")) {
                    JSONArray jsonArray = json.getJSONArray("profile_list");
                    int count = jsonArray.length();
                    List<RankUser> list = new ArrayList<RankUser>();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        RankUser rank = new RankUser();
                        // Rank is the 1-based array position, so the server order decides ranking:
                        // the third element gets rank 3.
                        rank.rank = i + 1;
                        rank.uid = object.getLong("uid");
                        rank.avatarUrl = object.getString("head");
                        rank.nickname = object.getString("name");
                        rank.gender = object.getInt("gender");
                        rank.radioName = object.optString("radio_name");
                        rank.popularity = object.getLong("popularity");
                        list.add(rank);
                    }
                    dayRankList = list;
                    // The raw response is stored only after the whole list parsed, so a failed
                    // parse never replaces the stored copy.
                    if (save) {
                        UserSettings.setRankAnchor(json.toString());
                    }
                    return true;
                } else {
                    // Without profile_list the call fails, even if anchor or old-top fields were
                    // already updated.
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else if (type == 1) {
            if (save) {
                try {
                    weekIsAnchor = json.optBoolean("is_anchor");
                    if (json.has("anchor_info")) {
                        JSONObject object = json.getJSONObject("anchor_info");
                        weekAnchor = new RankUser();
                        weekAnchor.uid = object.getLong("uid");
                        weekAnchor.gender = object.getInt("gender");
                        weekAnchor.avatarUrl = object.getString("head");
                        weekAnchor.rank = object.getInt("rank");
                        weekAnchor.popularity = object.getLong("popularity");
                    } else {
                        weekAnchor = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    weekAnchor = null;
                }
            }
            try {
                if (json.has("old_rank_list")) {
                    JSONArray rankArray = json.getJSONArray("old_rank_list");
                    // A new list replaces weekOldTop before parsing, so a bad entry leaves it
                    // holding only the entries read before the failure.
                    weekOldTop = new ArrayList<RankUser>();
                    for (int i = 0; i < rankArray.length(); i++) {
                        // The break caps the list at three; with two old entries both are kept.
                        if (i >= 3) {
                            break;
                        }
                        JSONObject object = rankArray.getJSONObject(i);
                        RankUser item = new RankUser();
                        item.uid = object.getLong("uid");
                        item.avatarUrl = object.getString("head");
                        item.nickname = object.getString("name");
                        weekOldTop.add(item);
                    }
                }
                if (json.has("profile_list")) {
                    JSONArray jsonArray = json.getJSONArray("profile_list");
                    int count = jsonArray.length();
                    List<RankUser> list = new ArrayList<RankUser>();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        RankUser item = new RankUser();
                        item.rank = i + 1;
                        item.uid = object.getLong("uid");
                        item.avatarUrl = object.getString("head");
                        item.nickname = object.getString("name");
                        item.gender = object.getInt("gender");
                        item.radioName = object.optString("radio_name");
                        item.popularity = object.getLong("popularity");
                        list.add(item);
                    }
                    weekRankList = list;
                    if (save) {
                        // Week data is stored separately from day data, under setRankAnchorWeek.
                        UserSettings.setRankAnchorWeek(json.toString());
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else if (type == 2) {
            try {
                // hourInfo is replaced before its keys are read, so a missing hour_name leaves a
                // fresh empty HourRankInfo and returns false.
                hourInfo = new HourRankInfo();
                hourInfo.name = json.getString("hour_name");
                hourInfo.honor = json.getString("hour_honor");
                hourInfo.head = json.getString("hour_head");
                // Only a server response (save true) writes the cache, sets gift and parses anchor
                // and profile list; a cached load restores just name, honor and head, leaving gift
                // null in the new hourInfo.
                if (save) {
                    AppSettings.setHourName(hourInfo.name);
                    // The raw JSON is stored before hour_gift and profile_list are read, so it is
                    // written even if those reads later fail.
                    AppSettings.setRankHour(json.toString());

                    hourInfo.gift = json.getString("hour_gift");
                    if (json.has("anchor_info")) {
                        JSONObject object = json.getJSONObject("anchor_info");
                        hourAnchor = new RankUser();
                        hourAnchor.uid = object.getLong("uid");
                        hourAnchor.avatarUrl = object.getString("head");
                        hourAnchor.nickname = object.getString("name");
                    } else {
                        hourAnchor = null;
                    }
                    // profile_list is required here, unlike the other types: getJSONArray throws
                    // when it is absent.
                    JSONArray jsonArray = json.getJSONArray("profile_list");

                    int count = jsonArray.length();
                    if (count > 0) {
                        List<RankUser> list = new ArrayList<RankUser>();
                        for (int i = 0; i < count; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            RankUser item = new RankUser();
                            // Hour entries get no rank value, so rank keeps its default 0.
                            item.uid = object.getLong("uid");
                            item.avatarUrl = object.getString("head");
                            item.nickname = object.getString("name");
                            item.gender = object.getInt("gender");
                            item.radioName = object.optString("radio_name");
                            item.popularity = object.getLong("popularity");
                            list.add(item);
                        }
                        hourRankList = list;
                    } else {
                        // An empty hour list is stored as null rather than an empty list.
                        hourRankList = null;
                    }
                }
                // Reaching here counts as success, even on a cached load that parsed only three
                // strings.
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else if (type == 3) {
            try {
                if (json.has("old_rank_list")) {
                    JSONArray rankArray = json.getJSONArray("old_rank_list");
                    // Like the week branch, the month top list is replaced first and capped at
                    // three entries.
                    monthOldTop = new ArrayList<RankUser>();
                    for (int i = 0; i < rankArray.length(); i++) {
                        if (i >= 3) {
                            break;
                        }
                        JSONObject object = rankArray.getJSONObject(i);
                        RankUser item = new RankUser();
                        item.uid = object.getLong("uid");
                        item.avatarUrl = object.getString("head");
                        item.nickname = object.getString("name");
                        monthOldTop.add(item);
                    }
                }
                if (json.has("profile_list")) {
                    JSONArray jsonArray = json.getJSONArray("profile_list");
                    int count = jsonArray.length();
                    List<RankUser> list = new ArrayList<RankUser>();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        RankUser item = new RankUser();
                        item.rank = i + 1;
                        item.uid = object.getLong("uid");
                        item.avatarUrl = object.getString("head");
                        item.nickname = object.getString("name");
                        item.gender = object.getInt("gender");
                        item.radioName = object.optString("radio_name");
                        item.popularity = object.getLong("popularity");
                        // rank_change is optional and defaults to 0.
                        item.rankChange = object.optInt("rank_change");
                        if (object.has("pk_list")) {
                            JSONArray pkArray = object.getJSONArray("pk_list");
                            int pkCount = pkArray.length();
                            // pkList is created only for a non-empty pk_list; otherwise it stays
                            // null, never empty.
                            if (pkCount > 0) {
                                item.pkList = new ArrayList<PkOpponent>();
                                for (int k = 0; k < pkCount; k++) {
                                    JSONObject jsonObject = pkArray.getJSONObject(k);
                                    PkOpponent opp = new PkOpponent();
                                    opp.uid2 = jsonObject.getLong("uid");
                                    opp.name = jsonObject.getString("name");
                                    opp.head = jsonObject.getString("head");
                                    // honor_new wins when present; otherwise optString gives honor
                                    // or an empty string.
                                    opp.honor = jsonObject.has("honor_new")
                                            ? jsonObject.getString("honor_new")
                                            : jsonObject.optString("honor");
                                    item.pkList.add(opp);
                                }
                            }
                        }
                        list.add(item);
                    }
                    monthRankList = list;
                    if (save) {
                        // Month data is stored via setRankPk, which loadLocalRank reads back for
                        // type 3.
                        AppSettings.setRankPk(json.toString());
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Types other than 0 to 3 parse nothing.
            return false;
        }
    }

    @Override
    public void clean() {
    }
}

/*
 * Loads search data from the server on the calling thread and keeps it in public fields for the
 * list adapters. It holds paged user or program results, keyword suggestions, and a recommend
 * block of up to six users and six keywords. loadSearchPage appends each new page to the earlier
 * results and skips ids already seen since page zero. Setting searchPage to zero starts a new
 * search, because a page-zero request also clears the seen-id list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding search results, search paging state and the recommend lists. Every load calls
 * ServerApi directly and waits for its response.
 */
public class RecommendManager extends BaseCleaner {
    private static RecommendManager instance;

    public List<ProgramInfo> searchPrograms;
    public List<RecommendUserInfo> searchUsers;
    /**
     * Zero-based page for the next loadSearchPage request. It only grows, after a page whose array
     * had at least one entry.
     */
    public int searchPage;
    public List<UserSummary> recommendUsers;
    /**
     * Keyword entries reuse UserSummary with only name filled.
     */
    public List<UserSummary> recommendKeywords;
    /**
     * Ids collected since the last page-zero request. User uids and program ids share this one
     * list.
     */
    private List<Long> loadedIds;

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * searchType 0 searches users and any other value searches programs. Returns true only when
     * the array was non-empty and fully parsed. Example: page 0 brings 20 users and searchPage
     * becomes 1; page 1 brings 20 with 5 already seen, so searchUsers grows to 35.
     */
    public boolean loadSearchPage(String keyword, int searchType) {
        String response = ServerApi.searchRecords(UserSession.getUserId(), keyword, searchType, searchPage);
        // The request above already used the current page. Resetting here limits duplicate checks
        // to one search.
        if (searchPage == 0) {
            loadedIds = new ArrayList<>();
        }
        // Size before this page, so a parse failure can roll back only the ids this page added.
        int seenCount = loadedIds.size();

        if (ApiClient.checkResponse(response, false)) {
            JSONObject data = ApiClient.parseDataObject(response);
            try {
                JSONArray programArray = data.getJSONArray(searchType == 0 ? "user_list" : "program_list");
                int count = programArray.length();
                if (count > 0) {
                    if (searchType == 0) {
                        // 查询用户
                        List<RecommendUserInfo> result = new ArrayList<>();
                        // Later pages build a new list from the previous results plus this page,
                        // while page zero replaces them.
                        if (searchPage > 0 && searchUsers != null) {
                            result.addAll(searchUsers);
                        }

                        for (int i = 0; i < count; ++i) {
                            JSONObject userJson = programArray.getJSONObject(i);
                            RecommendUserInfo user = new RecommendUserInfo();
                            user.uid = userJson.getLong("uid");
                            // A duplicate is skipped before its other fields are read, so its
                            // remaining fields are never parsed.
                            if (loadedIds.contains(user.uid)) {
                                continue;
                            }

                            loadedIds.add(user.uid);
                            user.nickname = userJson.getString("name");
                            user.avatarUrl = userJson.getString("head");
                            user.note = userJson.optString("note");
                            user.authorized = userJson.optInt("auth_state") == 1;
                            result.add(user);
                        }

                        searchUsers = result;
                    } else {
                        // 查询节目
                        List<ProgramInfo> result = new ArrayList<>();
                        if (searchPage > 0 && searchPrograms != null) {
                            result.addAll(searchPrograms);
                        }

                        for (int i = 0; i < count; ++i) {
                            JSONObject programJson = programArray.getJSONObject(i);
                            ProgramInfo program = new ProgramInfo();
                            program.programId = programJson.getLong("program_id");
                            if (loadedIds.contains(program.programId)) {
                                continue;
                            }

                            loadedIds.add(program.programId);
                            program.programType = programJson.optInt("program_type");
                            program.userId = programJson.getLong("anchor_uid");
                            program.programName = programJson.getString("anchor_name");
                            program.url = programJson.getString("audio_url");
                            program.title = programJson.getString("program_name");
                            program.picUrl = programJson.getString("program_url");
                            program.praiseCount = programJson.optInt("program_praise");
                            program.playCount = programJson.optInt("program_plays");
                            program.releaseTime = programJson.getLong("program_tms");
                            program.duration = programJson.optInt("program_dur");
                            result.add(program);
                        }

                        searchPrograms = result;
                    }

                    // Advances even when every entry was a duplicate, as long as the array was
                    // non-empty.
                    searchPage++;
                    return true;
                }
            } catch (JSONException e) {
                // Rolls back this page's ids. The result fields still hold the previous list
                // because they are assigned only after the loop completes.
                loadedIds.subList(seenCount, loadedIds.size()).clear();
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns at most ten suggestions from key_list, or null on a rejected response, a missing
     * array or a read error. Example: 14 keywords give the first 10.
     */
    public List<String> loadSearchKeywords(String keyword, int filter) {
        String response = ServerApi.getSearchKeys(keyword, filter);
        if (!ApiClient.checkResponse(response, false)) {
            return null;
        }

        JSONObject object = ApiClient.parseDataObject(response);
        JSONArray keywordArray = object.optJSONArray("key_list");
        if (keywordArray == null) {
            return null;
        }

        List<String> result = new ArrayList<>();
        int count = keywordArray.length();
        if (count > 10) {
            count = 10;
        }

        try {
            for (int i = 0; i < count; ++i) {
                result.add(keywordArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Fills both recommend lists, each capped at six entries, and returns true when either has an
     * entry. A parse error leaves the list being filled partly built and returns false.
     */
    public boolean loadRecommend() {
        String response = ServerApi.getSearchKeyList(UserSession.getUserId());
        if (ApiClient.checkResponse(response, false)) {
            JSONObject data = ApiClient.parseDataObject(response);
            try {
                // Once the response passes the check, both lists are recreated, so earlier results
                // are dropped even if parsing then fails.
                recommendUsers = new ArrayList<>();
                JSONArray userArray = data.getJSONArray("user_list");
                int count = userArray.length();
                if (count > 6) {
                    count = 6;
                }

                for (int i = 0; i < count; ++i) {
                    JSONObject userJson = userArray.getJSONObject(i);
                    UserSummary user = new UserSummary();
                    user.uid = userJson.getLong("uid");
                    user.name = userJson.getString("name");
                    recommendUsers.add(user);
                }

                recommendKeywords = new ArrayList<>();
                JSONArray keywordArray = data.getJSONArray("key_list");
                count = keywordArray.length();
                if (count > 6) {
                    count = 6;
                }

                for (int i = 0; i < count; ++i) {
                    UserSummary user = new UserSummary();
                    user.name = keywordArray.getString(i);
                    recommendKeywords.add(user);
                }

                return recommendUsers.size() > 0 || recommendKeywords.size() > 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

/*
 * Keeps an in-memory candidate list that starts from the cached JSON in UserKeyValueStore and
 * grows with each successful load from ServerApi. load appends only uids not already present and
 * then rewrites the whole cache from the list. The public list is changed under the object's
 * monitor in load and read under it in saveCache. loadCache runs only inside create, before the
 * object is handed out.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邂逅候选人：从服务端分批取来追加到 candidates，未划过的候选人缓存在用户设置里，下次进入先显示缓存。
 * limitReached 为服务端告知今日已无更多候选人。
 */
public class EncounterLogic {
    private static final String TAG = EncounterLogic.class.getSimpleName();

    public List<Candidate> candidates = new ArrayList<Candidate>();
    public boolean limitReached;

    /**
     * Cached candidates are already in the list when create returns, so hasCache can be checked at
     * once without a network call.
     */
    public static EncounterLogic create() {
        EncounterLogic logic = new EncounterLogic();
        logic.loadCache();
        return logic;
    }

    public boolean hasCache() {
        return candidates.size() > 0;
    }

    /**
     * 取下一批候选人，成功时追加到列表末尾并更新缓存。服务端答 is_limit 时 limitReached 置位。
     */
    public boolean load(long uid) {
        String result = ServerApi.getEncounterList(uid);
        // Returns false on a failed response check or a missing data object. In both cases the
        // list, the cache and limitReached stay unchanged.
        if (!ApiClient.checkResponse(result, false)) {
            return false;
        }
        JSONObject data = ApiClient.parseDataObject(result);
        if (data == null) {
            return false;
        }
        // Updated on every accepted reply, even when list is absent. A missing is_limit reads as
        // false.
        limitReached = data.optBoolean("is_limit");
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            synchronized (this) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Non-object entries and uids already in the list are skipped, so overlapping
                    // batches add no duplicates. A missing uid field reads as 0 and is treated
                    // like any other uid.
                    if (item != null && !contains(item.optLong("uid"))) {
                        Candidate candidate = new Candidate();
                        candidate.parseFrom(item);
                        candidates.add(candidate);
                    }
                }
            }
            // Runs only when a list came back, so a reply without list leaves the stored cache as
            // it was.
            saveCache();
        }
        LogUtils.info(TAG, "load size:" + candidates.size() + " limit:" + limitReached);
        return true;
    }

    /**
     * Linear scan by uid. load calls it while holding the monitor, so saveCache cannot iterate the
     * list at the same moment.
     */
    private boolean contains(long uid) {
        for (Candidate candidate : candidates) {
            if (candidate.uid == uid) {
                return true;
            }
        }
        return false;
    }

    public synchronized void saveCache() {
        JSONArray array = new JSONArray();
        try {
            for (Candidate candidate : candidates) {
                JSONObject item = new JSONObject();
                // Keys must stay the names Candidate.parseFrom reads, because loadCache feeds
                // these objects back through it.
                item.put("uid", candidate.uid);
                item.put("name", candidate.nickname);
                item.put("gender", candidate.gender);
                item.put("birthday", candidate.birthday);
                item.put("head", candidate.avatarUrl);
                item.put("city", candidate.city);
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written even if a put failed part way. The array then holds only the items completed
        // before the failure.
        UserKeyValueStore.putString("encounter_list", array.toString());
    }

    private void loadCache() {
        String cache = UserKeyValueStore.getString("encounter_list");
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(cache);
            for (int i = 0; i < array.length(); i++) {
                Candidate candidate = new Candidate();
                // getJSONObject throws on a non-object entry, which ends the loop. Candidates read
                // before that entry stay in the list.
                candidate.parseFrom(array.getJSONObject(i));
                candidates.add(candidate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Supplies feed pages as a lazily created singleton. Fresh data comes from ServerApi, and the raw
 * response is persisted through UserSettings so loadLocalPage can parse it later. Older entries
 * are requested by timestamp cursor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicRepository extends BaseCleaner {

    private static DynamicRepository instance;

    /**
     * Builds items from "list", then inserts an optional banner entry. The fetch flag is not read.
     */
    private DynamicPage parseDynamicPage(JSONObject data, boolean fetch) {
        DynamicPage page = new DynamicPage();
        page.items = new ArrayList<>();

        JSONArray array = data.optJSONArray("list");

        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                try {
                    page.items.add(new DynamicItem(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed entry stops parsing but keeps the entries already added.
                    break;
                }
            }
        }

        if (data.has("banner")) {
            try {
                JumpTarget banner = new JumpTarget(data.getJSONObject("banner"));
                int bannerIndex = data.optInt("banner_index");
                DynamicItem item = new DynamicItem();
                item.banner = banner;
                // The index is capped at the list size. For example, 3 items with banner_index 10
                // put the banner last, and a missing index puts it first.
                if (bannerIndex > page.items.size()) {
                    bannerIndex = page.items.size();
                }
                page.items.add(bannerIndex, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return page;
    }

    public static synchronized DynamicRepository getInstance() {
        if (instance == null) {
            instance = new DynamicRepository();
        }
        return instance;
    }

    /**
     * Requests entries older than lastPageTms from the server. It returns null on a failed
     * response, a missing array or any malformed entry, and an empty list when the array is empty.
     */
    protected List<DynamicItem> loadCachedList(long lastPageTms) {
        String response = ServerApi.getDynamic(UserSession.getUserId(), lastPageTms);
        if (!ApiClient.checkResponse(response, true)) {
            return null;
        }

        List<DynamicItem> list = new ArrayList<>();

        JSONObject data = ApiClient.parseDataObject(response);
        JSONArray array = data.optJSONArray("list");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                try {
                    list.add(new DynamicItem(array.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return list;
        }
        return null;
    }

    @Override
    public void clean() {
    }

    protected DynamicPage loadLocalPage() {
        try {
            // Any exception while reading or parsing the stored response yields null.
            return parseDynamicPage(ApiClient.parseDataObject(UserSettings.getDynamicInfo()), false);
        } catch (Exception e) {
            return null;
        }
    }

    protected DynamicPage fetchLatestPage() {
        String response = ServerApi.getDynamic(UserSession.getUserId(), 0L);
        if (ApiClient.checkResponse(response, true)) {
            // Stores the raw response before parsing, so a later loadLocalPage sees the same data.
            UserSettings.setDynamicInfo(response);
            return parseDynamicPage(ApiClient.parseDataObject(response), true);
        }
        return null;
    }
}

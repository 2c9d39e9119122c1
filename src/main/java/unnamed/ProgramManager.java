/*
 * Loads pages of programs for the current user's radio screen. Both loaders fetch a server answer.
 * parseResponse accepts it through ApiClient.checkResponse and reads data.list with parsePrograms,
 * which RadioManager also uses for the lists inside its radio answer. A rejected answer or a JSON
 * error yields null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的电台的节目分页：每次返回下一页，空列表表示没有更多，null 表示请求失败。
 */
public class ProgramManager extends BaseCleaner {

    private static ProgramManager instance;

    public static synchronized ProgramManager getInstance() {
        if (instance == null) {
            instance = new ProgramManager();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * 推荐节目下一页，以已加载的条数为起点
     */
    public List<ProgramInfo> loadMoreRecommend(List<ProgramInfo> loaded) {
        // The offset is the number of items already loaded. With 20 loaded, the page starts at 20;
        // a null list asks for the first page.
        String json = ServerApi.getMyRadioRecommendList(UserSession.getUserId(), loaded == null ? 0 : loaded.size());
        return parseResponse(json);
    }

    /**
     * 电台节目下一页，以最后一期的排序值为起点
     */
    public List<ProgramInfo> loadMorePrograms(long radioId, int sortOrder) {
        String json = ServerApi.getMyRadioProgramList(radioId, sortOrder);
        return parseResponse(json);
    }

    private List<ProgramInfo> parseResponse(String json) {
        if (ApiClient.checkResponse(json, true)) {
            try {
                return parsePrograms(ApiClient.parseDataObject(json).getJSONArray("list"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null array gives null. Items need id, name and audio_url.
     */
    static List<ProgramInfo> parsePrograms(JSONArray arr) throws JSONException {
        // Null passes through so callers can hand in optJSONArray results directly; an empty array
        // gives an empty list.
        if (arr == null) {
            return null;
        }
        List<ProgramInfo> list = new ArrayList<ProgramInfo>();
        for (int i = 0, size = arr.length(); i < size; i++) {
            // This line and the get calls below throw on a non-object item or a missing id, name
            // or audio_url, so one bad item fails the whole page.
            JSONObject obj = arr.getJSONObject(i);
            ProgramInfo info = new ProgramInfo();
            info.programId = obj.getLong("id");
            info.title = obj.getString("name");
            info.url = obj.getString("audio_url");
            info.picUrl = obj.optString("url");
            info.userId = obj.optLong("uid");
            info.programName = obj.optString("radio_name");
            info.headUrl = obj.optString("head");
            info.radioId = obj.optLong("radio_id");
            info.praiseCount = obj.optInt("praise");
            info.playCount = obj.optInt("plays");
            info.releaseTime = obj.optLong("tms");
            info.duration = obj.optInt("dur");
            info.sortOrder = obj.optInt("sort");
            list.add(info);
        }
        return list;
    }
}

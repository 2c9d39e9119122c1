/*
 * Singleton with no cached state, so clean() does nothing. It turns ServerApi share-box and
 * hongbao responses into result objects. Each method waits for its request, checks it through
 * ApiClient and returns null or 0 when the check or the JSON parsing fails.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRepository extends BaseCleaner {

    private static RewardRepository instance;

    public static synchronized RewardRepository getInstance() {
        if (instance == null) {
            instance = new RewardRepository();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * Both keys are required. A missing or non-string reward_url or reward_name throws, is logged,
     * and the method returns null rather than a partly filled object.
     */
    public RewardInfo getRewardInfo(long itemId) {
        String body = ServerApi.openShareCourseBox(UserSession.getUserId(), itemId);
        if (ApiClient.checkResponse(body, true)) {
            JSONObject data = ApiClient.parseDataObject(body);
            RewardInfo info = new RewardInfo();
            try {
                info.rewardUrl = data.getString("reward_url");
                info.rewardName = data.getString("reward_name");
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Null when the response check fails or parseCurrentData throws.
     */
    public HongbaoOpenResult getRewardDetail(long rewardId, int subType) {
        String body = ServerApi.openHongbao(rewardId, UserSession.getUserId(), subType);
        HongbaoOpenResult result = new HongbaoOpenResult();
        if (ApiClient.handleResponse(result, body, true)) {
            try {
                result.parseCurrentData();
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public long getLiveUid(long rewardId) {
        // Opens the hongbao with subtype 3 and reads only live_uid from the data. A result of 0
        // comes from a failed check or a missing key alike, so callers cannot tell those cases
        // apart from a real uid of 0.
        String body = ServerApi.openHongbao(rewardId, UserSession.getUserId(), 3);
        BaseModel result = new BaseModel();
        if (ApiClient.handleResponse(result, body, true)) {
            try {
                return result.getData().getLong("live_uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}

/*
 * Handles point exchanges and the product list as a lazily created singleton. Both calls update
 * UserSession.sessionCount from the "points" value in the response.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsRepository extends BaseCleaner {

    private static PointsRepository instance;

    public static synchronized PointsRepository getInstance() {

        if (instance == null) {
            instance = new PointsRepository();
        }
        return instance;
    }

    @Override
    public void clean() {

    }

    /**
     * Returns true on any successful response, even when "points" cannot be read; the log and
     * message happen only on success.
     */
    public boolean exchange(long userId, long productId, JSONObject profile) {
        String response = ServerApi.exchangeProduct(userId, productId, profile);
        BaseModel data = new BaseModel();
        if (ApiClient.handleResponse(data, response, true)) {
            AppLog.logMessage("ok_exchange_sucess_from_earnings");
            try {
                UserSession.sessionCount = data.getData().getInt("points");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            ToastUtils.show("兑换成功");
            return true;
        }
        return false;
    }

    /**
     * Returns the filled result, or null when the response fails or any JSON access throws, even
     * after some items were added.
     */
    public List<ShopItem> loadShopItems() {
        String response = ServerApi.syncProductList(UserSession.getUserId());

        ListDataResult<ShopItem> result = new ListDataResult<>();
        if (ApiClient.handleResponse(result, response, true)) {
            JSONObject data = result.getData();
            try {
                UserSession.sessionCount = data.getInt("points");
                JSONArray array = data.getJSONArray("list");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject productObj = array.getJSONObject(i);
                    // Entries flagged "delete" are skipped.
                    if (productObj.optBoolean("delete")) {
                        continue;
                    }

                    ShopItem item = new ShopItem();
                    item.parse(productObj);
                    result.add(item);
                }
                return result;
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return null;
    }
}

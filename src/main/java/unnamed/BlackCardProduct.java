/*
 * Holds one black-card product read from a JSON data object: onParseData takes the id, price and
 * time from required keys and always sets the name to a fixed text.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackCardProduct extends BaseModel {
    public long productId; //黑卡产品id
    public String name; //黑卡产品名称
    public int price; //价格
    public String time;

    @Override
    public void onParseData(JSONObject dataObj) throws JSONException {
        productId = dataObj.getLong("id");
        name = "悦聊黑卡";
        price = dataObj.getInt("price");
        time = dataObj.getString("time");
    }
}

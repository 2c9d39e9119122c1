/*
 * Keeps the device location as a JSON string in UserSettings and exposes the last loaded values as
 * public fields of a singleton. saveLocation writes only to the settings, so the fields change
 * only when loadLocation reads the string back.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationStore {

    private static final String TAG = "abr";

    private static LocationStore instance;

    public double longitude;
    public double latitude;
    public String province;
    public String city;
    public String address;

    public synchronized static LocationStore getInstance() {
        if (instance == null) {
            instance = new LocationStore();
        }

        return instance;
    }

    /**
     * 保存定位获取的定位数据
     */
    public void saveLocation(double lon, double lat, String province, String city, String address) {
        // Uses the keys lon, lat, province, city and address. The string is written and logged
        // only when it differs from the stored one, so an unchanged fix causes no write.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("lon", lon);
            jsonObject.put("lat", lat);
            jsonObject.put("province", province);
            jsonObject.put("city", city);
            jsonObject.put("address", address);

            String locationInfo = jsonObject.toString();
            if (!locationInfo.equals(UserSettings.getLocationInfo())) {
                LogUtils.info(TAG, "lon:" + lon + " lat:" + lat);
                LogUtils.info(TAG, province + "/" + city + "/" + address);

                UserSettings.setLocationInfo(locationInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean loadLocation() {
        String locationInfo = UserSettings.getLocationInfo();

        // An empty or absent stored string returns false and leaves the fields as they were.
        if (!TextUtils.isEmpty(locationInfo)) {

            try {
                JSONObject jsonObject = new JSONObject(locationInfo);

                double lon = jsonObject.getDouble("lon");
                double lat = jsonObject.getDouble("lat");
                String province = jsonObject.getString("province");
                String city = jsonObject.getString("city");
                // address is optional and becomes an empty string when missing. The other four
                // keys are required, and a missing one throws before any field is assigned, so a
                // failed load never leaves a half-updated location.
                String address = jsonObject.optString("address");

                this.longitude = lon;
                this.latitude = lat;
                this.province = province;
                this.city = city;
                this.address = address;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

}

/*
 * Wraps the location client as a process-wide singleton that asks for one high-accuracy,
 * network-based fix with address details. getInstance builds and configures the client once, and
 * start() requests a fix. The inner listener waits for a fix with positive coordinates plus a
 * province and city. It passes that fix to LocationStore, subject to two settings checks, and then
 * calls stop(), which also unregisters the listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocator {

  // 定位包装类的tag
  private static final String TAG = "abm";

  /**
   * Created and initialised on the first getInstance call only; later calls ignore their context
   * argument.
   */
  private static BaiduLocator instance;

  private LocationClient locationClient;
  private LocationListener listener;

  public static synchronized BaiduLocator getInstance(Context context) {
    if (instance == null) {
      instance = new BaiduLocator();
      instance.init(context);
    }

    return instance;
  }

  public void start() {
    locationClient.start();
  }

  /**
   * Unregisters the listener before stopping the client, and only init registers it again.
   * Exceptions from the client are printed and swallowed.
   */
  public void stop() {
    try {
      locationClient.unRegisterLocationListener(listener);
      locationClient.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void init(Context context) {
    // Keeps the application context rather than the caller's, so the client does not hold on to an
    // activity.
    locationClient = new LocationClient(context.getApplicationContext());
    listener = new LocationListener();
    locationClient.registerLocationListener(listener);

    LocationClientOption option = new LocationClientOption();

    option.setLocationMode(
        LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
    option.setCoorType("bd09ll");//设置返回经纬度坐标类型
    option.setScanSpan(0);//0即仅定位一次
    option.setIsNeedAddress(true);//需要地址信息
    option.setOpenGps(false);//不使用gps
    option.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
    option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
    option.SetIgnoreCacheException(false);//设置是否收集CRASH信息

    locationClient.setLocOption(option);
  }

  class LocationListener implements BDLocationListener {

    private LocationListener() {
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
      if (location == null) {
        return;
      }

      double lon = location.getLongitude();
      double lat = location.getLatitude();
      String province = location.getProvince();
      String city = location.getCity();
      String address = location.getAddrStr();

      // A zero or negative coordinate, or an empty province or city, is ignored: nothing is saved
      // and stop() is not called.
      if (lon > 0 && lat > 0 && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
        // The fix is saved unless LocationSwitch.isAvailable() and UserSettings.isMyCitySelect() are
        // both true.
        if (!LocationSwitch.isAvailable() || !UserSettings.isMyCitySelect()) {
          LocationStore.getInstance().saveLocation(lon, lat, province, city, address);
        }

        stop();
      }
    }

  }

}

// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK is not served here).
// start() delivers one fix to the registered listeners on the main thread, as the SDK does. The fix
// comes from the setting "baidu.location" (a system property): "longitude,latitude,province,city,address".
// Without the setting the fix is the SDK's failed one (no coordinates, no city).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Baidu's client, which locates the device, each start() here posts one fix parsed from the
 * "baidu.location" system property to the listeners and reads no option but the address flag, so a
 * scan span set for repeated fixes still gives only one.
 */
public class LocationClient {

    public static final String SETTING = "baidu.location";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readSetting(option.isNeedAddress);
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    static BDLocation readSetting(boolean needAddress) {
        String value = System.getProperty(SETTING);
        if (value == null || value.trim().length() == 0) {
            return new BDLocation();
        }
        String[] parts = value.split(",", 5);
        try {
            double lon = Double.parseDouble(parts[0].trim());
            double lat = Double.parseDouble(parts[1].trim());
            String province = needAddress && parts.length > 2 ? parts[2].trim() : null;
            String city = needAddress && parts.length > 3 ? parts[3].trim() : null;
            String address = needAddress && parts.length > 4 ? parts[4].trim() : null;
            return new BDLocation(lon, lat, province, city, address);
        } catch (RuntimeException e) {
            return new BDLocation();
        }
    }
}

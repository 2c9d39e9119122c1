/*
 * Reports user and device activity to the server and keeps an estimate of server time, through one
 * shared instance. reportActive throttles user-activity reports to one per five minutes unless
 * forced. checkDeviceActive sends activation until the server accepts it once. syncServerTime
 * measures the offset between the server clock and the device clock, at most once a minute.
 * Activity and activation requests are queued on TimedExecutor, while syncServerTime calls the
 * server on the caller's thread.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class ActiveTracker extends BaseCleaner {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ActiveTracker instance;

    /**
     * Device time of the last accepted clock sync. It starts at zero, so the first syncServerTime
     * call sends a request.
     */
    private long lastSyncTime;
    /**
     * Device time used by the five-minute throttle. It is set before the request is queued, moved
     * again on success and reset to zero on a rejected response.
     */
    private long lastActiveTime;

    public static synchronized ActiveTracker getInstance() {
        if (instance == null) {
            instance = new ActiveTracker();
        }

        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * force skips the throttle. A request is queued only when a session exists and the main
     * activity is present. Example: a call 200000 ms after the last report does nothing unless
     * force is true.
     */
    public synchronized void reportActive(boolean force) {
        LogUtils.info(mTag, "userActive check" + (force ? " now" : ""));
        if (force || System.currentTimeMillis() - lastActiveTime > 300000) {
            // 避免频繁发送记录
            lastActiveTime = System.currentTimeMillis();
            try {
                if (!TextUtils.isEmpty(ApiClient.getSession())
                        && AppNavigator.hasMainActivity()) {
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogUtils.info(mTag, "userActive start");
                                String response = ServerApi.reportUserActivity(UserSession.getUserId());
                                if (ApiClient.checkResponse(response, false)) {
                                    lastActiveTime = System.currentTimeMillis();
                                    LogUtils.info(mTag, "userActive ok");
                                } else {
                                    // Zero makes the next check pass the 300000 ms gap at once, so
                                    // a rejected report is retried on the next call.
                                    lastActiveTime = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Errors while queuing are printed and swallowed, so callers never see them.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns estimated server time in ms. Example: the server reports 1000500 while the device
     * reads 1000000, so the offset 500 is stored and results are device time plus 500.
     */
    public long syncServerTime() {
        LogUtils.info(mTag, "syncSystemTime: start");
        if (System.currentTimeMillis() - lastSyncTime > 60 * 1000) {
            String response = ServerApi.syncSystemTime();
            long now = System.currentTimeMillis();
            if (ApiClient.checkResponse(response, false)) {
                JSONObject object = ApiClient.parseDataObject(response);
                // optLong yields 0 when "time" is missing, so no offset is stored and lastSyncTime
                // stays put, which lets the next call retry.
                long systemTime = object.optLong("time");
                if (systemTime > 0) {
                    long systemTimeDis = systemTime - now;
                    LogUtils.info(mTag, "syncSystemTime: systemTimeDis = " + systemTimeDis);
                    AppSettings.setSystemTimeDis(systemTimeDis);
                    lastSyncTime = System.currentTimeMillis();
                }
            }
        }

        // Runs even when no request was sent, so the offset stored earlier in AppSettings still
        // applies.
        ApiClient.lastCallTime = AppSettings.getSystemTimeDis();
        return System.currentTimeMillis() + ApiClient.lastCallTime;
    }

    public void checkDeviceActive() {
        LogUtils.info(mTag, "deviceActive check");
        // The activation flag is stored only after the server accepts it, so a failed request is
        // sent again on the next check.
        if (!AppSettings.isDeviceActive()) {
            // 激活设备
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.info(mTag, "userActive start");
                    String response = ServerApi.reportDeviceActive();
                    if (ApiClient.checkResponse(response, false)) {
                        LogUtils.info(mTag, "userActive ok");
                        AppSettings.setDeviceActive();
                    }
                }
            });
        }
    }
}

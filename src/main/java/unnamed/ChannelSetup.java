/*
 * Logs the channel, reads the device ids, then asks for the device-activation check, in that
 * order.
 */
package unnamed;

import android.content.Context;

/**
 * 渠道首次启动登记(测试包与 oppo/vivo/meizu 渠道, 见 UpdateManager.loadChannel): 读取设备号并上报设备激活,
 * 调用方随后记下已登记(AppSettings.setSubmitMobile), 只做一次.
 */
public class ChannelSetup {

    private static final String TAG = "ChannelSetup";

    /**
     * Nothing stops repeat calls; running only once depends on the caller.
     */
    public static void run(Context context) {
        LogUtils.info(TAG, "channel setup " + UpdateManager.getChannel());
        DeviceInfo.initDeviceIds(context);
        ActiveTracker.getInstance().checkDeviceActive();
    }
}

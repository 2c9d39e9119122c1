/*
 * Collects system, app-version and device-identifier details into public static fields for other
 * code to read. initVersionInfo runs once per process and initDeviceIds reads phone identifiers,
 * MAC and ANDROID_ID. initDeviceIds then derives a persistent DID, stored through
 * AppSettings.setImei, and getDid reads the stored value back lazily. Failed lookups end as empty
 * strings rather than nulls.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceInfo {

    private static String tag = "zv";

    public static int sdkVersion; // 系统版本号
    public static String osVersion; // 系统版本名
    public static String model; // 手机型号
    public static String manufacturer; // 手机厂商

    public static int versionCode; // 应用版本号
    public static String versionName; // 应用版本名
    public static long firstInstallTime; // 首次安装时间(mills)
    public static long lastUpdateTime; // 最后修改时间(mills)

    public static String did; // DID
    public static String imei; // IMEI
    public static String imsi; // IMSI

    public static String androidId; // ANDROID_ID
    public static String mac; // MAC
    public static String operator; // 运营商

    /**
     * If initDeviceIds has not run, this loads the stored DID; the result can still be empty when
     * none was ever saved.
     */
    public static String getDid() {
        if (TextUtils.isEmpty(did)) {
            did = AppSettings.getImei();
        }
        return did;
    }

    /**
     * Each byte becomes two uppercase hex digits plus a colon, and the final colon is removed.
     * Negative bytes print as their unsigned form, so {0x0A, (byte) 0xFF} gives "0A:FF".
     */
    private static String bytesToMac(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X:", b));
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * synchronized plus the versionCode check make repeated calls return early. If getPackageInfo
     * fails, versionCode stays 0 and a later call tries again.
     */
    public synchronized static void initVersionInfo(Context context) {
        if (versionCode > 0) return; // initVersionInfo调用过
        sdkVersion = Build.VERSION.SDK_INT;
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        LogUtils.info(tag, "系统版本号：" + sdkVersion);
        LogUtils.info(tag, "系统版本名：" + osVersion);
        LogUtils.info(tag, "手机型号：" + model);
        LogUtils.info(tag, "手机厂商：" + manufacturer);

        PackageManager pm = context.getPackageManager();
        String pack = context.getPackageName();
        LogUtils.info(tag, "应用包名：" + context.getPackageName());
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(pack, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            LogUtils.info(tag, "应用版本号：" + versionCode);
            LogUtils.info(tag, "应用版本名：" + versionName);

            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
            // The uptime since first install is logged unpadded with unbounded hours; 90061000 ms
            // logs as "25:1:1".
            long duration = System.currentTimeMillis() - firstInstallTime;
            int hours = (int) (duration / 1000 / 60 / 60);
            int mins = (int) ((duration / 1000 / 60) % 60);
            int secs = (int) ((duration / 1000) % 60);
            LogUtils.info(tag, "已安装时间：" + hours + ":" + mins + ":" + secs);
            LogUtils.info(tag, "最后一次安装时间：" + DateUtils.formatDateTime(lastUpdateTime));
        } catch (Exception e) {
            LogUtils.error(tag, "getPackageInfo:" + e.getMessage());
        }

        // 编译时间日志
        long compileTime = Long.parseLong("1534332366478");
        LogUtils.info(tag, "打包时间：" + DateUtils.formatDateTime(compileTime));
    }

    public static void initDeviceIds(Context context) {
        // imei
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Below API 23 the permission is granted at install, so only newer versions need the
            // runtime check. Without it, imei and imsi keep any previous value.
            if (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    imei = tm.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    imsi = tm.getSubscriberId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Empty, the literal text "null", or an all-zero value all normalize to "", so later
            // DID logic treats them as missing.
            if (TextUtils.isEmpty(imei) || imei.equalsIgnoreCase("null") || (imei.equals("000000000000000"))) imei = "";
            LogUtils.info(tag, "IMEI：" + imei);
            if (TextUtils.isEmpty(imsi) || imsi.equalsIgnoreCase("null")) imsi = "";
            LogUtils.info(tag, "IMSI：" + imsi);

            // 运营商
            operator = "";
            // Only four SIM operator codes map to carrier names, two of them to the same name; any
            // other code leaves operator empty.
            try {
                String IMSI = tm.getSimOperator();
                if (IMSI != null) {
                    if (IMSI.equals("46000") || IMSI.equals("46002")) {
                        operator = "中国移动";
                    } else if (IMSI.equals("46001")) {
                        operator = "中国联通";
                    } else if (IMSI.equals("46003")) {
                        operator = "中国电信";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.info(tag, "OPERATOR：" + operator);
        }

        // mac
        mac = getMacAddress2(context);
        LogUtils.info(tag, "MAC：" + mac);

        // android_id
        androidId = getAndroidId(context);
        LogUtils.info(tag, "ANDROID_ID：" + androidId);

        // DID
        did = AppSettings.getImei();
        if (TextUtils.isEmpty(did)) {
            if (!TextUtils.isEmpty(imei)) {
                // Preference order is IMEI, then ANDROID_ID, then a random UUID, each joined with
                // the MAC and current milliseconds.
                did = imei + "_" + mac + "_" + System.currentTimeMillis();
                LogUtils.info(tag, "DID: IMEI + MAC + TMS = " + did);
            } else if (!TextUtils.isEmpty(androidId)) {
                did = androidId + "_" + mac + "_" + System.currentTimeMillis();
                LogUtils.info(tag, "DID: ANDROID_ID + MAC + TMS = " + did);
            } else {
                did = UUID.randomUUID() + "_" + mac + "_" + System.currentTimeMillis();
                LogUtils.info(tag, "DID: UUID + MAC + TMS = " + did);
            }
            // The DID is cut to 50 characters. A UUID (36) plus "_" plus a 17-character MAC plus
            // "_" plus 13 digits is 68 characters, so the timestamp gets truncated.
            if (did.length() > 50) did = did.substring(0, 50);
            AppSettings.setImei(did);
        } else {
            LogUtils.info(tag, "DID：" + did);
        }
    }

    /**
     * Before API 23 the Wi-Fi service supplies the address; afterwards only the wlan0 interface's
     * hardware address is used. Any exception in either branch yields "".
     */
    private static String getMacAddress2(Context context) {
        String macSerial = null;
        try {
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) macSerial = wifi.getConnectionInfo().getMacAddress();
            } else {
                Enumeration<NetworkInterface> interfaces = null;
                try {
                    interfaces = NetworkInterface.getNetworkInterfaces();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                NetworkInterface nif = null;
                while (interfaces.hasMoreElements() && ((nif = interfaces.nextElement()) != null)) {
                    try {
                        if (!nif.getName().equals("wlan0")) continue;
                        byte[] bytes = nif.getHardwareAddress();
                        macSerial = bytesToMac(bytes);
                        break;
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
                // 只取 wlan0 网卡
                if (nif == null || !nif.getName().equals("wlan0")) macSerial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return TextUtils.isEmpty(macSerial) ? "" : macSerial;
    }

    /**
     * Returns "" when the lookup throws or yields nothing.
     */
    private static String getAndroidId(Context context) {
        String ANDROID_ID = "";
        try {
            ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(ANDROID_ID) ? "" : ANDROID_ID;
    }
}

/*
 * Returns the phone or SIM identifier from TelephonyManager, or a random identifier when the value
 * is empty or the lookup fails.
 */
package unnamed;

import android.util.Base64;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceIdUtils {

    private static String generateRandomId() {
        // Packs four ints big-endian into 16 bytes: seconds since the epoch, the low 32 bits of
        // nanoTime and two random ints. Base64 without line wrapping turns these 16 bytes into 24
        // characters ending in "==". The result is not stored, so each fallback call returns a new
        // id.
        final int timestamp = (int)(System.currentTimeMillis() / 1000L);
        final int nanoTime = (int)System.nanoTime();
        final int random1  = new java.util.Random().nextInt();
        final int random2  = new java.util.Random().nextInt();

        final byte b1[] = ByteUtils.toBytes(timestamp);
        final byte b2[] = ByteUtils.toBytes(nanoTime);
        final byte b3[] = ByteUtils.toBytes(random1);
        final byte b4[] = ByteUtils.toBytes(random2);

        byte[] result = new byte[16];
        System.arraycopy(b1, 0, result, 0, 4);
        System.arraycopy(b2, 0, result, 4, 4);
        System.arraycopy(b3, 0, result, 8, 4);
        System.arraycopy(b4, 0, result, 12,4);

        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * 获取手机的IMEI(国际移动装备辨识码), 失败时返回随机生成的Id
     */
    public static String getDeviceId(Context ctx) {
        String result = null;
        // Any exception from the system service, as well as a null context or manager, leads to
        // the random fallback.
        try {
            if (ctx != null) {
                TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    result = manager.getDeviceId();
                }
            }
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(result))
            result = generateRandomId();

        return result;
    }

    /**
     * 获取SIM卡的IMSI码, 失败时返回随机生成的Id
     */
    public static String getSubscriberId(Context ctx) {
        String result = null;
        try {
            if (ctx != null) {
                final TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    result = manager.getSubscriberId();
                }
            }
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(result))
            result = generateRandomId();

        return result;
    }
}

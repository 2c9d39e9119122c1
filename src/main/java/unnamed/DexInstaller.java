package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * 多 dex 安装. Android 5.0 (API 21) 起虚拟机自身加载全部 dex, 此处无需处理;
 * 更早的系统不在本应用支持范围内, 只记录日志.
 */
public class DexInstaller {

    private static final String TAG = "DexInstaller";

    public static void install(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            LogUtils.info(TAG, "VM has multidex support");
            return;
        }
        LogUtils.error(TAG, "multidex not supported below API 21");
    }
}

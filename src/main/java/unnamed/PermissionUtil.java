/*
 * Checks runtime permissions for three fixed groups and asks for the missing ones in a single
 * system request. Each public check returns true when every permission in its group is already
 * granted, or at once below API level 23, where nothing is requested. Otherwise it starts a
 * request with the given requestCode and returns false. The answer arrives in the activity's
 * onRequestPermissionsResult, where isGranted tells whether all permissions were granted.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 检查已授予的权限, 缺少时以 requestCode 申请, 结果回到 onRequestPermissionsResult
 */
public class PermissionUtil {

    // 应用运行所需权限(设备号, 存储, 录音)
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 全部已授予返回 true; 否则申请缺少的权限并返回 false
     */
    private static boolean checkAndRequest(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // Only the denied permissions are requested. With storage already granted, the camera
        // check asks for CAMERA alone.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    public static boolean checkAndRequestPermission(Activity activity, int requestCode) {
        return checkAndRequest(activity, APP_PERMISSIONS, requestCode);
    }

    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        return checkAndRequest(activity, STORAGE_PERMISSIONS, requestCode);
    }

    public static boolean checkCameraPermission(Activity activity, int requestCode) {
        return checkAndRequest(activity, CAMERA_PERMISSIONS, requestCode);
    }

    /**
     * onRequestPermissionsResult 的结果是否全部授予(空结果视为未授予)
     */
    public static boolean isGranted(int[] grantResults) {
        // Without this check an empty array would pass the loop and count as granted. The platform
        // returns empty results when a request is cancelled.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

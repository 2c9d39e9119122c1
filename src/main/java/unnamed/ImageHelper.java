/*
 * Starts image activities for a result (a picker screen, camera capture and a square crop) and
 * creates .jpg files in a camera directory under AppNavigator.getExternalDir(). Results return
 * through the calling activity with the given requestCode.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.qk.qingka.image.crop.CropImageActivity;
import com.qk.qingka.image.select.ImageSelectActivity;

import java.io.File;
import java.io.IOException;

public class ImageHelper {

    private final static String TAG = "amk";

    public static void openImageSelector(Activity activity, int requestCode) {
        // When the permission check returns false nothing is started, so no result arrives for
        // requestCode.
        if (PermissionUtil.checkStoragePermission(activity, 0)) {
            Intent intent = new Intent(activity, ImageSelectActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openCamera(Activity activity, int requestCode, Uri output) {
        if (PermissionUtil.checkCameraPermission(activity, 0)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (output != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, output.getPath());
                    output = activity.getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static File createImageFile() throws IOException {
        // createTempFile adds a random part after IMG_<millis> and ends the name in .jpg; null is
        // returned when the directory cannot be made.
        String imageFileName = "IMG_" + System.currentTimeMillis();
        File storageDir = getCameraDir();
        return storageDir != null ? File.createTempFile(imageFileName, ".jpg", storageDir) : null;
    }

    public static void cropImage(Activity activity, int requestCode, Uri input, Uri output) {
        Intent intent = new Intent(activity.getApplicationContext(), CropImageActivity.class);
        intent.setData(input);
        intent.putExtra("crop", "true");
        // Equal aspect extras ask the crop screen for a square result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }


    private static File getCameraDir() {
        File dir = new File(AppNavigator.getExternalDir() + "/qk/image/camera/");
        if (dir != null) {
            if (!dir.exists()) {
                // A failed mkdirs yields null, which createImageFile passes on as a null file.
                return dir.mkdirs() ? dir : null;
            }
        }
        return dir;
    }

}

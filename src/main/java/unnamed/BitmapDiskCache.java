/*
 * Stores bitmaps as PNG files in a bitmap folder under the app cache directory, one file per url,
 * named by DigestUtils.digest(url). One shared instance makes get and put run one at a time.
 * fileFor builds the same path without needing an instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 位图磁盘缓存: 以 url 的 MD5 为文件名存于缓存目录 bitmap/ 下(PNG)
 */
public class BitmapDiskCache {

    private static BitmapDiskCache instance;

    private final File dir;

    private BitmapDiskCache(Context context) {
        dir = new File(context.getCacheDir(), "bitmap");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static synchronized BitmapDiskCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapDiskCache(context.getApplicationContext());
        }
        return instance;
    }

    static File fileFor(Context context, String url) {
        return new File(new File(context.getCacheDir(), "bitmap"), DigestUtils.digest(url));
    }

    public synchronized Bitmap get(String url) {
        // Both a missing file and running out of memory during decoding give null, so null only
        // means the cache could not supply a bitmap.
        File file = new File(dir, DigestUtils.digest(url));
        if (!file.exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void put(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            // Replaces any earlier file for the same url. Write errors are printed rather than
            // thrown, and the stream is closed either way.
            out = new FileOutputStream(new File(dir, DigestUtils.digest(url)));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

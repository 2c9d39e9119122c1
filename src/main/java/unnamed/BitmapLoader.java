/*
 * Looks up images by URL in a disk cache, then a memory cache, and for getBitmap finally the
 * network. The base64 flag decides whether images are also written to the disk cache. A bitmap is
 * accepted only when it is non-null with positive width and height, and any exception ends the
 * lookup with null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class BitmapLoader {


    private static final String logTag = "aay";

    public static Bitmap getBitmap(Context cxt, String url, boolean base64) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.info(logTag, "getBitmap: url is empty");
            return null;
        }
        // Both caches are shared singletons; the disk cache is created from the application
        // context rather than the caller's context.
        BitmapDiskCache diskCache = BitmapDiskCache.getInstance(cxt.getApplicationContext());
        BitmapMemoryCache memoryCache = BitmapMemoryCache.getInstance();
        try {
            Bitmap bitmap = diskCache.get(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return bitmap;
            }
            // A memory hit is copied to disk when base64 is set, so the next lookup is served from
            // the disk cache.
            bitmap = memoryCache.get(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                if (base64)
                    diskCache.put(url, bitmap);
                return bitmap;
            }
            // Downloaded images are already scaled down; they always go into the memory cache and
            // into the disk cache only when base64 is set.
            bitmap = fetchBitmapFromNetwork(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                memoryCache.put(url, bitmap);
                if (base64)
                    diskCache.put(url, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skips scaling for empty or zero-sized downloads and returns null instead.
     */
    public static Bitmap fetchBitmapFromNetwork(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.info(logTag, "getBitmap: url is empty");
            return null;
        }
        try {
            Bitmap bitmap = HttpClient.downloadBitmap(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                bitmap = ImageUtils.scaleDownBitmap(bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales the bitmap before storing it. The disk write runs on the caller's thread, while the
     * memory put is handed to TimedExecutor, so the image may not be in memory yet when this
     * method returns.
     */
    public static void saveBitmap(Context cxt, final String url, boolean base64, Bitmap bitmap) {
        final Bitmap scaledDownBitmap = ImageUtils.scaleDownBitmap(bitmap);
        if (base64) {
            BitmapDiskCache diskCache = BitmapDiskCache.getInstance(cxt.getApplicationContext());
            diskCache.put(url, scaledDownBitmap);
        }
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                BitmapMemoryCache memoryCache = BitmapMemoryCache.getInstance();
                memoryCache.put(url, scaledDownBitmap);
            }
        });
    }

    /**
     * Same lookup order as getBitmap but never reaches the network, so a miss in both caches
     * returns null.
     */
    public static Bitmap getCachedBitmap(Context cxt, String url, boolean base64) {
        if (TextUtils.isEmpty(url)) {
            LogUtils.info(logTag, "getBitmap: url is empty");
            return null;
        }
        BitmapDiskCache diskCache = BitmapDiskCache.getInstance(cxt.getApplicationContext());
        BitmapMemoryCache memoryCache = BitmapMemoryCache.getInstance();
        try {
            Bitmap bitmap = diskCache.get(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return bitmap;
            }
            bitmap = memoryCache.get(url);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                if (base64)
                    diskCache.put(url, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

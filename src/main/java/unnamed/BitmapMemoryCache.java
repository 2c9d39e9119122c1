/*
 * Keeps decoded bitmaps in a process-wide LruCache keyed by url. Once their total size passes one
 * eighth of the heap limit, the least recently used entries are evicted.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.qk.qingka.MyApplication;

/**
 * 位图内存缓存(LRU, 最多占用八分之一的可用内存)
 */
public class BitmapMemoryCache {

    private static BitmapMemoryCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapMemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Capacity and sizeOf both count kilobytes. With a 256 MB heap limit, maxKb is 262144 and
        // the cap is 32768 KB.
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    public Bitmap get(String url) {
        // Null keys are filtered out here because LruCache throws on them.
        return url == null ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    /**
     * 该 url 的位图在磁盘缓存中的文件路径
     */
    public static String getFilePath(String url) {
        // Only builds the path; the file may not exist.
        return BitmapDiskCache.fileFor(MyApplication.appContext, url).getAbsolutePath();
    }
}

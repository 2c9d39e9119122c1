package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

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
        return new File(new File(context.getCacheDir(), "bitmap"), md5(url));
    }

    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    public synchronized Bitmap get(String url) {
        File file = new File(dir, md5(url));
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
            out = new FileOutputStream(new File(dir, md5(url)));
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

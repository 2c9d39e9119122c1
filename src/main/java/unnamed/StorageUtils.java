/*
 * Reports the available and total bytes of the file system holding a directory, as StatFs block
 * counts times block size.
 */
package unnamed;

import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    private final static String TAG = "aml";

    /**
     * The available space in bytes.
     */
    public static long getAvailableBytes(File directory) {
        StatFs stat = new StatFs(directory.getPath());
        // The cast to long before multiplying avoids int overflow; 1,000,000 blocks of 4096 bytes
        // already exceeds the int maximum.
        return stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * The total space in bytes.
     */
    public static long getTotalBytes(File directory) {
        StatFs stat = new StatFs(directory.getPath());
        return stat.getBlockCount() * (long) stat.getBlockSize();
    }
}

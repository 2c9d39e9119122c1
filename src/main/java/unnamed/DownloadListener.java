/*
 * Callback for download state (-1 failed, 0 started, 1 progress, 2 finished) with byte counts.
 */
package unnamed;

public interface DownloadListener {

    void onProgress(int state, String name, int sizeDownload, int sizeTotal);
}

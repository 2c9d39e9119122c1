/*
 * Manages downloads stored through DownloadDao by id and URL, with files in one directory named
 * from the id and the last URL segment, plus .temp while unfinished. addDownload and
 * resumeDownload set state 0 and start DownloadService with URL, type, id and name as extras.
 * downloadFile streams the URL into the temp file, resuming with a Range header when a total is
 * known, and renames it to the final path at the end. Outcomes go out as local broadcasts with
 * STATE 0 to 3, while the stored state is polled during copying so that another writer can stop
 * the loop.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.qk.qingka.download.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
    protected final static String TAG = "aaq";
    /**
     * Monitor held by pauseDownload, addDownload and resumeDownload so their reads and writes of a
     * record are not interleaved; downloadFile does not take it.
     */
    protected static Object LOCK = new Object();

    public static String getDownloadDir() {

        return AppNavigator.getExternalDir() + "/qk/download/";
    }

    public static String getDownloadPath(long id, String url) {
        // The name is id, underscore and the text after the last slash; a URL ending in /a/b.mp3
        // with id 42 gives 42_b.mp3, and a URL without a slash is used whole because lastIndexOf
        // returns -1.
        return getDownloadDir() + "/" + id + "_" + url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    public static void pauseDownload(DownloadInfo info) {
        synchronized (LOCK) {
            // Only the stored state changes; a running downloadFile sees it at its next
            // once-a-second check.
            DownloadDao.updateDownloadState(info.id, info.url, 2);
        }
    }

    /**
     * 加入下载
     */
    public static void addDownload(Context context, DownloadInfo info) {
        synchronized (LOCK) {
            // Each check that fails shows a toast and returns before anything is stored or
            // started.
            if (info != null) {
                if (TextUtils.isEmpty(info.url)) {
                    ToastUtils.show("未获取下载地址");
                    return;
                }

                if (TextUtils.isEmpty(info.name)) {
                    ToastUtils.show("未获取下载名称");
                    return;
                }

                // Any existing record for this id and URL blocks the add, whatever its state.
                DownloadInfo exist = DownloadDao.getDownloadInfo(info.id, info.url);
                if (exist != null) {
                    ToastUtils.show("不能重复下载");
                    return;
                }

                DownloadDao.addDownloadInfo(info);
                ToastUtils.show("已加入到下载管理");
                if (DownloadTypes.isProgramType(info.type)) {
                    ProgramApi.getInstance().reportDownState(info.id, 1);
                }
                // State 0 is written before the service starts, and resumeDownload writes the same
                // value.
                DownloadDao.updateDownloadState(info.id, info.url, 0);

                Intent it = new Intent(context, DownloadService.class);
                it.putExtra("URL", info.url);
                it.putExtra("TYPE", info.type);
                it.putExtra("ID", info.id);
                it.putExtra("NAME", info.name);
                context.startService(it);
            } else {
                ToastUtils.show("未获取下载信息");
            }
        }
    }

    /**
     * Blocks the calling thread for the whole transfer; repeatSize is how many more times it calls
     * itself after a failure that is neither a lost network nor a storage problem.
     */
    public static void downloadFile(
            Context context,
            String url, int type, long id, final String name,
            int repeatSize) {

        Intent it = new Intent();
        it.setAction("com.qk.download");
        it.putExtra("TYPE", type);
        it.putExtra("ID", id);
        it.putExtra("NAME", name);
        it.putExtra("STATE", 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(it);

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        RandomAccessFile saveFile = null;
        long downloadSize = 0;
        long totalSize = 0;

        /**
         * Create dirs If the structure is not exist.
         */
        DownloadDao.updateDownloadState(id, url, 0);
        File dir = new File(DownloadHelper.getDownloadDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // All bytes go to the temp path; the final path only appears after the rename on success.
        File file = new File(DownloadHelper.getTempPath(id, url));

        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setConnectTimeout(5000);
            // A connect or read stall longer than 5 seconds throws into the catch below.
            conn.setReadTimeout(5000);

            //check totalSize if exist
            final DownloadInfo downloadInfo = DownloadDao.getDownloadInfo(id, url);
            // With no record, deleteDownload clears the record and both files, so totalSize stays
            // 0 and the transfer starts from nothing.
            if (downloadInfo != null) {
                totalSize = downloadInfo.totalSize;
            } else {
                //reset downloadInfo
                DownloadHelper.deleteDownload(id, url);
            }

            // A total of zero or less means a fresh start: Content-Length is used, and its -1 for
            // an unknown length becomes 0.
            if (totalSize <= 0) {
                //该文件总大小
                totalSize = conn.getContentLength();
                if (totalSize < 0) {
                    totalSize = 0;
                }
            } else {
                //获取已下载的文件长度
                if (file.exists()) {
                    // Resumes from the temp file's length; 300,000 bytes on hand with a total of
                    // 1,000,000 sends bytes=300000-1000000.
                    downloadSize = file.length();
                }
                // 告诉服务器，从文件的哪个位置开始传送数据
                String property = "bytes=" + downloadSize + "-" + totalSize;
                conn.setRequestProperty("RANGE", property);
            }

            LogUtils.info(TAG, "download size:" + downloadSize + " - " + totalSize);
            boolean canceled = false;
            if (totalSize > 0) {
                // Only a known total is stored, so an unknown length is fetched again on the next
                // attempt.
                DownloadDao.updateDownloadTotal(id, url, totalSize);
            }
            // This call sends the request; any status of 300 or above sets state 2 and opens no
            // file.
            if (conn.getResponseCode() >= 300) {
                ToastUtils.show("下载失败，连接超时");
                DownloadDao.updateDownloadState(id, url, 2);
                canceled = true;
            } else {
                long lastTime = System.currentTimeMillis();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // A 200 reply means the whole body is coming, so the offset drops to 0 and the
                    // file is cut back before writing.
                    downloadSize = 0;
                }
                // Mode rwd writes content straight to storage; setLength drops any bytes past the
                // offset and seek places the next write there.
                saveFile = new RandomAccessFile(file, "rwd");
                saveFile.setLength(downloadSize);
                saveFile.seek(downloadSize);
                // Byte count at the last report, used to compute the bytes moved since then.
                long progressSize = downloadSize;

                DownloadDao.updateDownloadState(id, url, 1);
                inputStream = conn.getInputStream();

                byte[] bytes = new byte[1024];
                int temp;
                while ((temp = inputStream.read(bytes)) != -1) {
                    saveFile.write(bytes, 0, temp);
                    downloadSize += temp;

                    long currTime = System.currentTimeMillis();
                    // Reports at most once a second; 250,000 of 1,000,000 bytes logs 25 percent,
                    // and speed is the byte count since the last report.
                    if (currTime - 1000 > lastTime) {

                        long speed = downloadSize - progressSize;
                        LogUtils.info(TAG, "download progress:"
                                + id + " " + name + " "
                                + (totalSize > 0 ? (int) (100L * downloadSize / totalSize) : 0)
                                + " "
                                + speed
                        );
                        Intent it2 = new Intent();
                        it2.setAction("com.qk.download");
                        it2.putExtra("TYPE", type);
                        it2.putExtra("ID", id);
                        it2.putExtra("NAME", name);
                        it2.putExtra("STATE", 1);
                        it2.putExtra("SIZE", downloadSize);
                        it2.putExtra("TOTAL", totalSize);
                        it2.putExtra("SPEED", speed);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it2);
                        lastTime = currTime;
                        progressSize = downloadSize;

                        // Any stored state other than 1 ends the loop, but only while fewer than
                        // totalSize bytes are on hand, so with a total of 0 this test never stops
                        // it.
                        if (downloadSize < totalSize &&
                                DownloadDao.getDownloadState(id, url) != 1) {
                            canceled = true;
                            break;
                        }
                    }
                }
            }

            // The temp file is kept so a later call can resume from its length, and the stored
            // state is left as it is.
            if (canceled) {
                Intent it2 = new Intent();
                it2.setAction("com.qk.download");
                it2.putExtra("TYPE", type);
                it2.putExtra("ID", id);
                it2.putExtra("NAME", name);
                it2.putExtra("STATE", 2);
                it2.putExtra("SIZE", downloadSize);
                it2.putExtra("TOTAL", totalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(it2);
            } else {
                file.renameTo(new File(DownloadHelper.getDownloadPath(id, url)));
                // State 3 follows the rename; the program report needs a record that existed at
                // the start and has a program type.
                DownloadDao.updateDownloadState(id, url, 3);
                if (downloadInfo != null && DownloadTypes.isProgramType(downloadInfo.type)) {
                    ProgramApi.getInstance().reportDownState(downloadInfo.id, 2);
                }

                Intent it2 = new Intent();
                it2.setAction("com.qk.download");
                it2.putExtra("TYPE", type);
                it2.putExtra("ID", id);
                it2.putExtra("NAME", name);
                it2.putExtra("STATE", 3);
                it2.putExtra("SIZE", downloadSize);
                it2.putExtra("TOTAL", totalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(it2);
            }

        } catch (Exception e) {
            String exception = e.toString();
            LogUtils.error(TAG, "download false:" + exception);
            // A lost network is checked first: state 2 and a STATE 2 broadcast, with no retry.
            boolean networkAvailable = SystemUtils.checkNetwork(context, true);
            if (!networkAvailable) {
                //网络连接失败
                DownloadDao.updateDownloadState(id, url, 2);

                Intent it2 = new Intent();
                it2.setAction("com.qk.download");
                it2.putExtra("TYPE", type);
                it2.putExtra("ID", id);
                it2.putExtra("NAME", name);
                it2.putExtra("STATE", 2);
                it2.putExtra("SIZE", downloadSize);
                it2.putExtra("TOTAL", totalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(it2);
            } else if (exception != null && exception.contains("open failed") || StorageUtils.getAvailableBytes(AppNavigator.getExternalDir()) <= totalSize) {
                //可用空间不足
                DownloadDao.updateDownloadState(id, url, 2);

                // Reached when the message contains open failed, or, since && binds tighter than
                // ||, whenever free external space is at most totalSize.
                Intent it2 = new Intent();
                it2.setAction("com.qk.download");
                it2.putExtra("TYPE", type);
                it2.putExtra("ID", id);
                it2.putExtra("NAME", name);
                it2.putExtra("STATE", 2);
                it2.putExtra("SIZE", downloadSize);
                it2.putExtra("TOTAL", totalSize);
                LocalBroadcastManager.getInstance(context).sendBroadcast(it2);
                ToastUtils.show("下载失败，存储空间不足");
            } else {
                LogUtils.info(TAG, "download repeat:" + repeatSize);
                // Each retry sends STATE 0 again and opens a new connection; repeatSize 3 allows
                // up to four attempts in all.
                if (repeatSize > 0) {
                    downloadFile(context, url, type, id, name, repeatSize - 1);
                } else {
                    //下载失败，或网络断开
                    DownloadDao.updateDownloadState(id, url, 2);

                    Intent it2 = new Intent();
                    it2.setAction("com.qk.download");
                    it2.putExtra("TYPE", type);
                    it2.putExtra("ID", id);
                    it2.putExtra("NAME", name);
                    it2.putExtra("STATE", 2);
                    it2.putExtra("SIZE", downloadSize);
                    it2.putExtra("TOTAL", totalSize);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(it2);
                }
            }

        } finally {
            try {
                // The nested retries close their own resources before this attempt's are closed
                // here.
                if (conn != null) {
                    conn.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (saveFile != null) {
                    saveFile.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String getTempPath(long id, String url) {
        // The final path with .temp added, so both names share the id and URL segment.
        return getDownloadDir() + "/" + id + "_" + url.substring(url.lastIndexOf("/") + 1, url.length()) + ".temp";
    }

    public static void resumeDownload(Context context, DownloadInfo info) {
        synchronized (LOCK) {
            int state = DownloadDao.getDownloadState(info.id, info.url);
            // Only state 2 is resumed; any other state is left alone without a message.
            if (state == 2) {
                DownloadDao.updateDownloadState(info.id, info.url, 0);

                Intent it = new Intent(context, DownloadService.class);
                it.putExtra("URL", info.url);
                it.putExtra("TYPE", info.type);
                it.putExtra("ID", info.id);
                it.putExtra("NAME", info.name);
                context.startService(it);
            }
        }
    }

    public static boolean isDownloaded(long id, String url) {
        // Checks the final file only, so it turns true once the rename has run.
        return new File(DownloadHelper.getDownloadPath(id, url)).exists();
    }

    public static long getDownloadedSize(long id, String url) {
        //获取已下载的文件长度
        File file = new File(DownloadHelper.getTempPath(id, url));
        // Reads the temp file, so this gives 0 once the download has been renamed to its final
        // path.
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    public static void deleteDownload(long id, String url) {
        // The record goes first, then the final and temp files; missing files cause no error.
        DownloadDao.deleteDownloadInfo(id, url);
        new File(DownloadHelper.getDownloadPath(id, url)).delete();
        new File(DownloadHelper.getTempPath(id, url)).delete();
    }
}

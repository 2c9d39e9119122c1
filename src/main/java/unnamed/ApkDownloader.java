/*
 * Downloads an APK over HTTP into a downloadApk folder under the app's external directory and can
 * then launch the system installer for it. Progress goes to a local broadcast and to an optional
 * DownloadListener, which both get the same state codes: 0 start, 1 progress, 2 done and -1 error.
 * The body streams into a .temp file that is renamed to .apk only after the whole body has been
 * read. getApkPath, isApkDownloaded and installApk rebuild that same .apk path from the name.
 * downloadApk and installApk check name-derived paths with isInsideDir before touching files.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

    public static final String tag = "zz";

    /**
     * 下载/安装apk文件，第一参数用户Activity对象
     */
    public static File downloadApk(final Activity activity, DownloadListener listener, final String url, final String name, boolean installAfterDownload, int retryTimes) {
        // The network read blocks the calling thread. The method returns the .apk File on success,
        // the result of a retry after a retryable exception, or null otherwise.
        String path = AppNavigator.getExternalDir() + "/downloadApk"; // 文件下载路径
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        String saveFileTempName = path + "/" + name + ".temp"; // 文件保存名称
        String saveFileName = path + "/" + name + ".apk"; // 文件保存名称
        File tmpFile = new File(saveFileTempName);
        HttpURLConnection conn = null; // 代表URLconnection对象
        FileOutputStream output = null;
        InputStream in = null;
        boolean makeErrorResponse = false;
        try {
            // A name containing path segments such as "../" could resolve outside the folder.
            // Rejecting it sets makeErrorResponse, so the finally block still reports state -1.
            if (!isInsideDir(file, tmpFile) || !isInsideDir(file, new File(saveFileName))) {
                LogUtils.info(tag, "downloadApk invalid name:" + name);
                makeErrorResponse = true;
                return null;
            }
            URL downloadUrl = new URL(url);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000); // 单次读取数据的超时时间
            in = conn.getInputStream();
            output = new FileOutputStream(tmpFile);
            conn.connect();

            int fileSize = conn.getContentLength();
            int downloadSize = 0;
            int code = conn.getResponseCode();
            // Any status below 300 counts as success; the else branch reports failure through the
            // finally block.
            if (code < 300) { // OK
                // State 0 announces the start with the total size from Content-Length before any
                // bytes are copied.
                Intent intent = new Intent();
                intent.setAction("com.qk.qingka.A_D");
                intent.putExtra("STATE", 0);
                intent.putExtra("NAME", name);
                intent.putExtra("SIZE_DOWNLOAD", 0);
                intent.putExtra("SIZE_TOTAL", fileSize);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (listener != null) listener.onProgress(0, name, 0, fileSize);
                long timestamp = System.currentTimeMillis();
                byte[] buff = new byte[1024];
                int read;
                while ((read = in.read(buff)) != -1) { // 循环读取数据
                    output.write(buff, 0, read);
                    downloadSize += read;
                    long now = System.currentTimeMillis();
                    // Progress is throttled to at most one report per second of wall time, however
                    // small each 1024-byte read is.
                    if (now - 1000 > timestamp) {
                        // The 100L widens the product to long, so large sizes don't overflow int.
                        // For example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                        int percent = (int) (downloadSize * 100L / fileSize);
                        LogUtils.info(tag, "downloadApk " + name + " percent:" + percent);
                        intent = new Intent();
                        intent.setAction("com.qk.qingka.A_D");
                        intent.putExtra("STATE", 1);
                        intent.putExtra("NAME", name);
                        intent.putExtra("SIZE_DOWNLOAD", downloadSize);
                        intent.putExtra("SIZE_TOTAL", fileSize);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        if (listener != null) listener.onProgress(1, name, downloadSize, fileSize);
                        timestamp = now;
                    }
                }
            } else {
                LogUtils.info(tag, "downloadApk " + name + " 连接超时:" + conn.getResponseCode());
                makeErrorResponse = true;
                return null;
            }

            // 下载完成后把文件改为原名称
            conn.disconnect();
            // The streams are closed before the rename so the .apk name only appears for a fully
            // written file.
            output.close();
            in.close();
            File tmpApk = new File(saveFileName);
            // After the rename, the finished file sits at the path that getApkPath builds for the
            // same name.
            tmpFile.renameTo(tmpApk);
            // State 2 carries no sizes; listeners get 0 and 0.
            Intent intent = new Intent();
            intent.setAction("com.qk.qingka.A_D");
            intent.putExtra("STATE", 2);
            intent.putExtra("NAME", name);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            if (listener != null) listener.onProgress(2, name, 0, 0);

            // auto install apk
            if (installAfterDownload) {
                try {
                    Intent installApk = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is set alongside the activity launch; installApk sets the same flag
                    // when it is given a plain Context.
                    installApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri dataUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        installApk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        dataUri = FileProvider.getUriForFile(activity, "com.qk.qinggan.fileProvider", tmpApk);
                    } else {
                        dataUri = Uri.fromFile(tmpApk);
                    }
                    installApk.setDataAndType(dataUri, "application/vnd.android.package-archive");
                    activity.startActivity(installApk);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("自动安装失败");
                    // Dialogs must be created on the UI thread, while this code runs on the
                    // downloading thread, so the fallback prompt is posted there.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            PromptDialog dialog = new PromptDialog(activity, false, "自动安装失败", "将使用浏览器下载安装包", "好的", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The fallback hands the original download URL to whatever app
                                    // handles ACTION_VIEW, typically a browser.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }, true);
                            dialog.show();
                        }
                    });
                }
            }
            return tmpApk;
        } catch (Exception e) {
            String msg = e.toString();
            LogUtils.info(tag, "downloadApk " + name + " 下载失败:" + msg);
            boolean callError = true;
            // Retrying happens only when the network check passes and the message lacks "open
            // failed". Every other failure, or running out of retries, leaves callError true.
            if (!SystemUtils.checkNetwork(activity, false) || (msg != null && msg.contains("open failed"))) {
                callError = true;
            } else if (retryTimes > 0) {
                callError = false;
                // Each retry decrements the count, so retryTimes 2 allows up to three attempts in
                // all. The recursive call sends its own error broadcast, and this frame's
                // makeErrorResponse stays false, so -1 is reported once.
                return downloadApk(activity, listener, url, name, installAfterDownload, retryTimes - 1);
            }
            makeErrorResponse = makeErrorResponse || callError;
        } finally {
            // One place sends state -1, covering the invalid name, a non-success status and a
            // non-retried exception.
            if (makeErrorResponse) {
                Intent intent = new Intent();
                intent.setAction("com.qk.qingka.A_D");
                intent.putExtra("STATE", -1);
                intent.putExtra("NAME", name);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                if (listener != null) listener.onProgress(-1, name, 0, 0);
            }
            // This runs after every path, including success where the resources were already
            // closed. Any exception here, such as from a connection or stream that was never
            // opened, is only printed.
            try {
                conn.disconnect();
                output.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator stops a
     * sibling such as /x/downloadApkOther from matching /x/downloadApk, and
     * /x/downloadApk/../a.apk becomes /x/a.apk and fails.
     */
    private static boolean isInsideDir(File dir, File child) throws IOException {
        String base = dir.getCanonicalPath();
        String path = child.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Converts byte counts to megabytes with one decimal; for example, 1572864 and 10485760 give
     * "1.5M/10.0M".
     */
    public static String formatSize(int size, int total) {
        return String.format("%.1fM/%.1fM", 1.f * size / 1024 / 1024, 1.f * total / 1024 / 1024);
    }

    /**
     * This matches the final path downloadApk writes, so both sides must change together.
     */
    public static String getApkPath(String name) {
        String fileName = name + ".apk";
        return AppNavigator.getExternalDir() + "/downloadApk/" + fileName;
    }

    /**
     * Returns false if the path escapes the download folder or if building the URI or starting the
     * activity throws; it does not check that the file exists.
     */
    public static boolean installApk(Context context, String name) {
        try {
            File file = new File(getApkPath(name));
            if (!isInsideDir(new File(AppNavigator.getExternalDir() + "/downloadApk"), file)) return false;
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri dataUri;
            if (Build.VERSION.SDK_INT >= 24) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                dataUri = FileProvider.getUriForFile(context, "com.qk.qinggan.fileProvider", file);
            } else {
                dataUri = Uri.fromFile(file);
            }
            install.setDataAndType(dataUri, "application/vnd.android.package-archive");
            context.startActivity(install);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
     */
    public static boolean isAppInstalled(Context context, String pkgstr) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pkgInfo = packageManager.getPackageInfo(pkgstr, 0);
            return pkgInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only existence is checked; a .apk file appears only after a completed download's rename.
     */
    public static boolean isApkDownloaded(String name) {
        File apkFile = new File(ApkDownloader.getApkPath(name));
        return apkFile.exists();
    }

    /**
     * Opens the system app-details settings screen for the given package name.
     */
    public static void openAppSettings(Context context, String pkg) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", pkg, null));
        context.startActivity(intent);
    }
}

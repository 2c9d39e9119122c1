/*
 * Collects stateless static helpers for an Android app: network state, saving bitmaps and views to
 * the gallery, formatting money and file sizes, and measuring and wrapping text. It also reads
 * query-string values and controls the keyboard, clipboard, vibration, processes and screen. Most
 * helpers take a Context and reach system services through getSystemService; the gallery helpers
 * use MyApplication.appContext instead. User feedback goes through ToastUtils and LogUtils, and
 * wrapText walks words through getSplitPart.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qk.qingka.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class SystemUtils {
    public static final String TAG = "";

    /**
     * Returns a value in the inclusive range between the two bounds given in either order, e.g.
     * (5, 2) gives nextInt(4) + 2, that is 2 to 5; equal bounds return from.
     */
    public static int randomInRange(int from, int to) {
        return to > from ? new Random().nextInt((to - from) + 1) + from : to < from ? new Random().nextInt((from - to) + 1) + to : from;
    }

    /**
     * Returns 0 with no active network or an unlisted type, 1 for mobile and 2 for Wi-Fi.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return 0;
        }
        int type = activeNetworkInfo.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        return type == ConnectivityManager.TYPE_WIFI ? 2 : 0;
    }

    /**
     * Returns the same bitmap it was given. A failed write is swallowed, and the media-store
     * insert and scan still run; PNG is lossless, so the quality argument 90 has no effect.
     */
    public static Bitmap saveBitmapToAlbum(Bitmap bitmap, String name, boolean showToast) {
        // write the PNG into DCIM/Camera, then add it to the media store and rescan it
        String dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = null;
        String path = null;
        FileOutputStream outputStream = null;
        try {
            file = new File(dir, name + ".png");
            path = file.toString();
            outputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        MediaStore.Images.Media.insertImage(MyApplication.appContext.getContentResolver(), bitmap, path, null);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        MyApplication.appContext.sendBroadcast(intent);
        if (showToast) {
            // The toast choice depends only on bitmap being non-null, not on whether the write
            // succeeded.
            ToastUtils.show(bitmap != null ? "已保存到相册" : "");
        }
        return bitmap;
    }

    public static Bitmap getViewBitmap(View view) {
        try {
            // Turning the cache off then on discards any stale cache, so getDrawingCache builds a
            // fresh bitmap; any failure yields null.
            view.setDrawingCacheEnabled(false);
            view.setDrawingCacheEnabled(true);
            view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
            return view.getDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same cache reset as getViewBitmap; any exception while saving gives an optional toast and
     * null.
     */
    public static Bitmap saveViewToAlbum(View view, String name, boolean showToast) {
        view.setDrawingCacheEnabled(false);
        view.setDrawingCacheEnabled(true);
        view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
        try {
            return saveBitmapToAlbum(view.getDrawingCache(), name, showToast);
        } catch (Exception e) {
            if (showToast) {
                ToastUtils.show("");
            }
            return null;
        }
    }

    /**
     * fen holds hundredths: 1205 gives 12.05 and 1250 gives 12.50, while 1200 gives 12, or 12.00
     * with padZeroCents.
     */
    public static String formatFen(int fen, boolean withPrefix, boolean padZeroCents) {
        StringBuffer stringBuffer = new StringBuffer();
        if (withPrefix) {
            stringBuffer.append("");
        }
        stringBuffer.append(fen / 100);
        int cents = fen % 100;
        if (cents > 0) {
            stringBuffer.append(cents < 10 ? ".0" : ".");
            stringBuffer.append(cents);
        } else if (padZeroCents) {
            stringBuffer.append(".00");
        }
        return stringBuffer.toString();
    }

    /**
     * Picks the largest of the 1024, 1048576 and 1073741824 byte steps the size reaches, e.g.
     * 1572864 bytes divides to 1.5 in the 1048576 branch; below 1024 the raw count is returned
     * unformatted.
     */
    public static String formatFileSize(long bytes) {
        double size;
        String unit = "";
        if (bytes >= 1073741824) {
            size = (((((double) bytes) / 1024.0d) / 1024.0d) / 1024.0d);
        } else if (bytes >= 1048576) {
            size = (((double) bytes) / 1024.0d) / 1024.0d;
            unit = "";
        } else if (bytes < 1024) {
            return bytes + unit;
        } else {
            size = ((double) bytes) / 1024.0d;
            unit = "";
        }
        String format = String.format("", new Object[]{Double.valueOf(size)});
        // Drops one trailing 0 character from the formatted number.
        if (format.endsWith("0")) {
            format = format.substring(0, format.length() - 1);
        }
        return format + unit;
    }

    /**
     * Reads a manifest meta-data value by key; any failure, including a missing key whose null
     * value is dereferenced, returns an empty string.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Greedily packs space-separated words into lines no wider than maxWidth under the view's
     * paint, joined by newlines. Text without a space comes back unchanged. E.g. aa bb cc with
     * room for two words gives aa bb, a newline, then cc.
     */
    public static String wrapText(TextView textView, String text, float maxWidth) {
        String str2 = "";
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.indexOf(" ") == -1) {
            return text;
        }
        // An empty part between two spaces would read as the end of the text
        text = text.replaceAll(" {2,}", " ");
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        String line = str2;
        while (true) {
            String str4 = "";
            String splitPart = getSplitPart(text, i, " ");
            i++;
            // Past the last word getSplitPart gives an empty part, which flushes the pending line
            // and ends the loop.
            if (splitPart.equals(str4)) {
                if (line.length() > 0) {
                    stringBuffer.append(line);
                }
                return stringBuffer.toString();
            } else if (textView.getPaint().measureText(line + " " + splitPart) > maxWidth) {
                stringBuffer.append(line + "\n");
                line = splitPart;
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(line);
                if (line.length() > 0) {
                    splitPart = " " + splitPart;
                }
                line = stringBuilder.append(splitPart).toString();
            }
        }
    }

    /**
     * Char value 12288 becomes an ASCII space, and chars strictly between U+FF00 and U+FF5F move
     * down by 65248, e.g. U+FF21 becomes U+0041; all others are kept. str must be non-null.
     */
    public static String toHalfWidth(String str) {
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            if (toCharArray[i] == 12288) {
                toCharArray[i] = ' ';
            } else if (toCharArray[i] > '\uff00' && toCharArray[i] < '\uff5f') {
                toCharArray[i] = (char) (toCharArray[i] - 65248);
            }
        }
        return new String(toCharArray);
    }

    /**
     * Returns the zero-based itemIndex-th part between delimiters, or an empty string for null or
     * empty text or too few parts; a null or empty delimiter means a comma. E.g. (a b c, 1, space)
     * gives b, and index 3 gives an empty string.
     */
    public static String getSplitPart(String str, int itemIndex, String delimeter) {
        if (str != null) {
            if (!str.equals("")) {
                if (delimeter == null || delimeter.equals("")) {
                    delimeter = ",";
                }
                int currentIndex = 0;
                int indexStart = 0;
                int indexEnd = 0;
                while (currentIndex <= itemIndex) {
                    int indexOfDelimeter = str.indexOf(delimeter, indexStart);
                    // indexStart moves past one character only, so the delimiter is handled as a
                    // single character.
                    if (indexOfDelimeter > 0) {
                        if (currentIndex < itemIndex) {
                            indexStart = indexOfDelimeter + 1;
                        } else {
                            indexEnd = indexOfDelimeter;
                        }
                        currentIndex++;
                        continue;
                    }
                    // With no further delimiter, the last part runs to the end of the string, but
                    // only when it is the part asked for.
                    if (currentIndex == itemIndex) {
                        indexEnd = str.length();
                    }
                    break;
                }
                if (indexEnd > indexStart) {
                    return str.substring(indexStart, indexEnd);
                }
                return "";
            }
        }
        return "";
    }

    /**
     * Returns how many leading chars fit within maxWidth. At the first too-wide prefix of length
     * end, end - 2 indexes the last char of the longest fitting prefix, e.g. abcd with room for
     * two chars reaches end 3, which becomes 1 and returns 2. A too-wide first char gives 0, and
     * if no shorter prefix overflows, the full length is returned.
     */
    public static int getFittingLength(TextView textView, String text, float maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        TextPaint paint = textView.getPaint();
        for (int end = 1; end < text.length(); end++) {
            if (paint.measureText(text, 0, end) > maxWidth) {
                end -= 2;
                // do not cut a surrogate pair in half
                return end >= 0 ? (text.charAt(end) >> 8) == 216 ? end : end + 1 : 0;
            }
        }
        return text.length();
    }

    /**
     * Missing or empty values give 0; a non-numeric value makes parseLong throw
     * NumberFormatException.
     */
    public static long getLongParam(String query, String name) {
        query = getQueryParam(query, name);
        return TextUtils.isEmpty(query) ? 0 : Long.parseLong(query);
    }

    /**
     * Finds name either at the very start as name= or after an ampersand as &name=, and returns
     * the text up to the next & or the end, e.g. a=1&b=22 with b gives 22; a missing name gives an
     * empty string.
     */
    public static String getQueryParam(String query, String name) {
        String str3 = "";
        if (TextUtils.isEmpty(query)) {
            return str3;
        }
        if (query.startsWith(name + "=")) {
            return query.substring(name.length() + 1, query.contains("&") ? query.indexOf("&") : query.length());
        }
        name = "&" + name + "=";
        int indexOf = query.indexOf(name);
        if (indexOf > 0) {
            indexOf += name.length();
            int indexOf2 = query.indexOf("&", indexOf);
            return query.substring(indexOf, indexOf2 > 0 ? indexOf2 : query.length());
        }
        return str3;
    }

    /**
     * Any failure, such as getCurrentFocus returning null when nothing has focus, is swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
        }
    }

    public static void vibrate(Context context, long millis) {
        ((Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }

    public static void copyToClipboard(Context context, String text, boolean showToast) {
        ((ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
        if (showToast) {
            ToastUtils.show("");
        }
    }

    /**
     * True only when an active network is connected; otherwise an optional toast and false.
     */
    public static boolean checkNetwork(Context context, boolean showToast) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        if (showToast) {
            ToastUtils.show("网络好像有点问题");
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected();
    }

    /**
     * Wi-Fi gives WIFI. Mobile subtypes are sorted into three groups (CDMA/GPRS/EDGE,
     * UMTS/HSDPA/EVDO, LTE), each returning its own literal; anything else, and any exception,
     * gives the default empty string.
     */
    public static String getNetworkName(Context context) {
        String str = "";
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return str;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subtype = activeNetworkInfo.getSubtype();
                if (subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
                    return "";
                }
                if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_HSDPA || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    return "";
                }
                if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    return "";
                }
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }

    public static void hideKeyboardFor(View view) {
        try {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so the outcome depends on whether the keyboard is
     * already showing.
     */
    public static void showKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            view.requestFocus();
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the first process whose name matches the compared literal: foreground or
     * visible importance means false, anything else true. With no matching process the result is
     * true.
     */
    public static boolean isAppInBackground(Context context) {
        boolean inBackground = true;
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (runningAppProcessInfo.processName.equals("")) {
                if (runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        LogUtils.info(TAG, "isBackground true");
                        return inBackground;
                    }
                }
                LogUtils.info(TAG, "isBackground false");
                inBackground = false;
                return inBackground;
            }
        }
        return inBackground;
    }

    /**
     * Matches the entry whose pid is this process's; no match or a null list gives an empty
     * string.
     */
    public static String getCurrentProcessName(Context context) {
        String str = "";
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return str;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == android.os.Process.myPid() && runningAppProcessInfo.processName != null) {
                return runningAppProcessInfo.processName;
            }
        }
        return str;
    }

    /**
     * Acquiring a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, so it is released at
     * once; the keyguard is then disabled.
     */
    public static void wakeUpScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        newWakeLock.acquire();
        newWakeLock.release();
        ((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock").disableKeyguard();
    }
}

/*
 * Records screen size, density and status-bar height once, then derives scale factors relative to
 * a 720x1280 design. A 1080x1920 screen gives 1.5 for both. scaleWidth, scaleHeight and the layout
 * helpers multiply design pixels by these factors, so init must run first or they return 0.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

// 根据 DPI 和 720P 720*1280进行分辨率比配和组建缩放
public class ScreenInfo {

    private static final String tag = "zw";

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight; // 状态栏高度
    public static float density;
    public static float screenRatio;

    public static float scaleW; // widthScale
    public static float scaleH; // heightScale

    public static int scaleWidth(int width) {
        return (int) (width * scaleW);
    }

    public static int scaleHeight(int height) {
        return (int) (height * scaleH);
    }

    public static int getDisplayHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Rounds half away from zero: at density 3, 10 gives 30.5 and then 30, and -10 gives -30.
     */
    public static int dpToPx(int px) {
        return (int) (px * density + (px > 0 ? 0.5f : -0.5f));
    }

    // 根据目标是720P 720*1280进行分辨率比配和组建缩放
    public static void init(Context context) {
        // A positive scaleH marks init as done; screens never change afterwards in this process.
        if (scaleH > 0) return;
        statusBarHeight = getStatusBarHeight(context);
        LogUtils.info(tag, "STATUS_H = " + statusBarHeight);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        LogUtils.info(tag, "SCREEN_W = " + screenWidth);
        LogUtils.info(tag, "SCREEN_H = " + screenHeight);
        density = metrics.density;
        LogUtils.info(tag, "SCREEN_DENSITY = " + density);
        screenRatio = 1.f * screenHeight / screenWidth;
        LogUtils.info(tag, "SCREEN_HW_RATIO = " + screenRatio);
        scaleW = screenWidth / 720.f;
        scaleH = screenHeight / 1280.f;
        LogUtils.info(tag, "SCALE_W = " + scaleW);
        LogUtils.info(tag, "SCALE_H = " + scaleH);
    }

    //  原组建宽 作为基数达到统一缩放效果
    public static void scaleLayoutByWidth(ViewGroup.LayoutParams params, int width, int height) {
        if (width > 0) params.width = scaleWidth(width);
        // Height is scaled by the width factor too, so the design's aspect ratio is kept.
        // Non-positive values such as MATCH_PARENT and WRAP_CONTENT are left untouched.
        if (height > 0) params.height = scaleWidth(height);
    }

    // 原组建高 作为基数达到统一缩放效果
    public static void scaleLayoutByHeight(ViewGroup.LayoutParams params, int width, int height) {
        if (width > 0) params.width = scaleWidth(width);
        if (height > 0) params.height = scaleHeight(height);
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        int statusBarHeightResult = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            final int heightStringInt = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusBarHeightResult = context.getResources().getDimensionPixelSize(heightStringInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeightResult;
    }
}

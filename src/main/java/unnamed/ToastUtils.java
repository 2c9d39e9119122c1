/*
 * Shows toasts from any thread by posting the work to a handler on the main looper. One Toast for
 * the default position and one for the centered position are kept and reused, so a new message
 * replaces the text of the current toast instead of queuing another. The shared lock serializes
 * access to both.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.qk.qingka.MyApplication;

public class ToastUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Object lock = new Object();

    private static Toast normalToast = null;

    /**
     * Gravity and offset are set only when this toast is created, so the x and y of later calls
     * are ignored.
     */
    private static Toast centerToast = null;                        // 页面中间的弹出

    /**
     * 短时间 toast 提示 弹出在界面中间
     */
    public static void showCenter(String message) {
        showToast(message, false, true, 0, 0);
    }

    /**
     * 短时间显示toast提示
     */
    public static void show(String message) {
        showToast(message, false, false, 0, 0);
    }

    public static void showCenterWithOffset(String message, int x, int y) {
        showToast(message, false, true, x, y);
    }

    /**
     * 长时间显示toast提示
     */
    public static void showLong(String message) {
        showToast(message, true, false, 0, 0);
    }

    /**
     * @param message  要说显示的信息
     * @param isLong   是否是长时间显示
     * @param isCenter 提示框是否显示在中间
     * @param x        x轴偏移 （提示框居中时可用）
     * @param y        y轴偏移 （提示框居中时可用）
     */
    private static void showToast(final String message, final boolean isLong, final boolean isCenter, final int x, final int y) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Posting means a caller on a background thread never touches Toast directly; creation and
        // show run on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        if (isCenter) {
                            if (centerToast != null) {
                                centerToast.setText(message);
                            } else {
                                centerToast = Toast.makeText(MyApplication.appContext, message, Toast.LENGTH_SHORT);
                                centerToast.setGravity(Gravity.CENTER, x, y);
                            }
                            // The duration is set on every call because a reused toast keeps
                            // whatever duration it was last given.
                            centerToast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                            centerToast.show();
                        } else {
                            if (normalToast != null) {
                                normalToast.setText(message);
                            } else {
                                normalToast = Toast.makeText(MyApplication.appContext, message, Toast.LENGTH_SHORT);
                            }
                            normalToast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                            normalToast.show();
                        }
                    } catch (Exception e) {
                        // Exceptions are printed and swallowed, so a failure shows nothing and the
                        // caller is never told.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}

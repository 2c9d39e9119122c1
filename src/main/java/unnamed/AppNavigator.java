/*
 * Central helper for screen navigation, background work and small text and number utilities, built
 * on the activity records kept in MyApplication (currentActivity, activityStack) and on singletons
 * such as LiveRoomManager, ProgramPlayer and CallManager. Actions that need a server answer
 * (calls, follows, live-room entry, download checks) share one pattern: show a wait alert with
 * ProfileViewHelper.showAlert, run the blocking request through TimedExecutor.executeTimed, then
 * go back with runOnUiThread and clear the alert with resetActivity or refreshActivity. Static
 * fields hold shared state between calls: openLiveRoom keeps the one-second guard time, and
 * markBackTime sets a time that returnToApp reads and then clears. The remaining methods parse ids
 * from names, scale image URLs, format counts, compare version strings and work out an age.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qk.qingka.MyApplication;
import com.qk.qingka.R;
import com.qk.qingka.main.LauncherActivity;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.course.CourseInfoActivity;
import com.qk.qingka.module.course.CourseListActivity;
import com.qk.qingka.module.live.room.LiveRoomActivity;
import com.qk.qingka.module.login.LoginActivity;
import com.qk.qingka.module.pay.ChargeActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.pay.VipBuyActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.radio.ProgramActivity;
import com.qk.qingka.module.radio.ProgramCommentActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppNavigator extends BaseCleaner {
    /**
     * Log tag shared by isInMainTask and markBackTime.
     */
    private static final String TAG = "abt";
    /**
     * Time in milliseconds of the last openLiveRoom call that got past the one-second guard; it is
     * read and written only inside the synchronized openLiveRoom.
     */
    private static long lastEnterTime = 0;

    /**
     * Zero means no main task id has been recorded, and isInMainTask then treats every activity as
     * being in the main task.
     */
    public static int mainTaskId = 0;
    /**
     * Read by returnToApp; only a value above zero makes it bring that task to the front.
     */
    public static int lastTaskId = 0;
    /**
     * Set by markBackTime and cleared by returnToApp; zero means no time has been recorded.
     */
    public static long backTimeMillis = 0;

    public static void runOnMainThread(Runnable r) {
        // Handler.post always queues the runnable on the main looper, so even a call made on the
        // main thread runs it later, not inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isInMainTask(Activity activity) {
        if (activity != null) {
            int taskId = activity.getTaskId();

            LogUtils.info(TAG, "isInMainTask curTaskId = " + taskId + " mainTaskId = " + mainTaskId);
            // A null activity gives false, but while mainTaskId is still 0 any non-null activity
            // counts as being in the main task.
            if (mainTaskId == 0 || taskId == mainTaskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * MyApplication.currentActivity is preferred; the last element of MyApplication.activityStack is the fallback. Any
     * exception, including one from an empty MyApplication.activityStack, yields null.
     */
    public static Activity getTopActivity() {
        try {
            Activity activity = MyApplication.currentActivity;
            if (activity != null) {
                return activity;
            } else {
                return MyApplication.activityStack.get(MyApplication.activityStack.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasMainActivity() {
        try {
            if (MyApplication.activityStack != null) {
                // Scans the whole stack, so a MainActivity at any position counts, unlike
                // getMainActivity, which looks only at index 0.
                for (Activity activity : MyApplication.activityStack) {
                    if (activity != null && activity instanceof MainActivity) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Activity getMainActivity() {
        try {
            if (MyApplication.activityStack != null && MyApplication.activityStack.size() >= 1) {
                // Only the root entry is checked; a MainActivity deeper in the stack still gives
                // null.
                Activity activity = MyApplication.activityStack.get(0);
                if (activity instanceof MainActivity) return activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean openLiveRoom(Activity from, long uid) {
        // Opens the room as a visible viewer: isCreate and invisible are both false.
        return openLiveRoom(from, uid, false, false);
    }

    public static boolean openLiveRoom(Activity from, long uid, boolean invisible) {
        return openLiveRoom(from, uid, false, invisible);
    }

    // Ignores repeated calls within one second
    public synchronized static boolean openLiveRoom(Activity from, long uid, boolean isCreate, boolean invisible) {
        // The network check runs before the time guard, so a failed check returns false without
        // using up the one-second window.
        if (!SystemUtils.checkNetwork(from, true)) {
            return false;
        }

        long now = System.currentTimeMillis();
        // Example: a call that passes at t blocks a second call at t+800 ms, because 800 <= 1000;
        // a call at t+1001 ms goes through and becomes the new lastEnterTime.
        if (now - lastEnterTime <= 1000) {
            return false;
        }
        lastEnterTime = now;

        // Only when a different room is live: a non-owner's room is set to state 2 and closed
        // first, while an owner only sees a toast and the new room is still started.
        if (LiveRoomManager.getInstance().isLive() && LiveRoomManager.getInstance().liveUid != uid) {
            if (!LiveRoomManager.getInstance().isOwner()) {
                LiveRoomManager.getInstance().setState(2);
                LiveRoomManager.getInstance().closeLiveRooms();
            } else {
                ToastUtils.show("恢复直播");
            }
        }

        // The room screen reads uid, is_create and is_invisible from these extras, and it slides
        // in with the in_from_right animation.
        Intent intent = new Intent(from, LiveRoomActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("is_create", isCreate);
        intent.putExtra("is_invisible", invisible);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.in_from_right, 0);
        return true;
    }

    public static void openProgram(Activity from, long uid, String ownerName, String headUrl,
            long programId, int programType, String url, String title, String picUrl,
            int duration) {
        // Plays a single program: the playlist is null and listType is 0.
        openProgramWithList(from, uid, ownerName, headUrl, programId, programType,
                url, title, picUrl, duration, null, 0);
    }

    public static void openProgramWithList(Activity from, long uid, String ownerName, String headUrl,
            long programId, int programType, String url, String title, String picUrl,
            int duration, List<ProgramInfo> programList, int listType) {
        if (MyApplication.activityStack != null) {
            // Any open ProgramActivity or ProgramCommentActivity is finished first, so the new
            // program screen does not stack on top of an old one.
            for (Activity activity : MyApplication.activityStack) {
                if (activity != null) {
                    if (activity instanceof ProgramActivity || activity instanceof ProgramCommentActivity) {
                        activity.finish();
                    }
                }
            }
        }
        // Player state is set before startActivity so it is in place when ProgramActivity starts.
        // categoryId and categoryName are reset so nothing carries over from a previous program.
        ProgramPlayer programPlayer = ProgramPlayer.getInstance();
        programPlayer.listType = listType;
        programPlayer.playlist = programList;
        programPlayer.isNewProgram = true;
        programPlayer.ownerId = uid;
        programPlayer.ownerName = ownerName;
        programPlayer.categoryId = 0L;
        programPlayer.categoryName = "";
        // The ProgramInfo values are passed both in these extras and, for owner and list data, in
        // the ProgramPlayer fields set above.
        Intent intent = new Intent(from, ProgramActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", ownerName);
        intent.putExtra("head", headUrl);
        intent.putExtra("id", programId);
        intent.putExtra("type", programType);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("pic", picUrl);
        intent.putExtra("duration", duration);
        from.startActivity(intent);
    }

    public static void openProgramItem(Activity from, ProgramInfo p) {
        // p.programName is passed where openProgramWithList expects ownerName, so it also becomes
        // ProgramPlayer.ownerName.
        openProgramWithList(from, p.userId, p.programName, p.headUrl, p.programId, p.programType,
                p.url, p.title, p.picUrl, p.duration, null, 0);
    }

    public static void openProgramItemWithList(Activity from, ProgramInfo p,
            List<ProgramInfo> programList, int listType) {
        openProgramWithList(from, p.userId, p.programName, p.headUrl, p.programId, p.programType,
                p.url, p.title, p.picUrl, p.duration, programList, listType);
    }

    public static void recoverProgram(Activity from) {
        if (MyApplication.activityStack != null) {
            for (Activity activity : MyApplication.activityStack) {
                if (activity != null) {
                    if (activity instanceof ProgramActivity || activity instanceof ProgramCommentActivity) {
                        activity.finish();
                    }
                }
            }
        }
        // Unlike openProgramWithList, no ProgramPlayer field is changed; the intent carries only
        // is_recover, so the screen uses whatever the player already holds.
        Intent intent = new Intent(from, ProgramActivity.class);
        intent.putExtra("is_recover", true);
        from.startActivity(intent);
    }

    public static void openCourseInfo(Activity from, long id, String title) {
        // Every course helper starts its screen from the given activity; the two list helpers
        // differ only in whether special_type or anchor_uid is sent.
        from.startActivity(
                new Intent(from, CourseInfoActivity.class).putExtra("id", id).putExtra("title", title));
    }

    public static void openCourseListBySpecialType(Activity from, String title, int specialType) {
        from.startActivity(new Intent(from, CourseListActivity.class).putExtra("title", title)
                .putExtra("special_type", specialType));
    }

    public static void openCourseListByAnchor(Activity from, String title, long anchorUid) {
        from.startActivity(new Intent(from, CourseListActivity.class).putExtra("title", title)
                .putExtra("anchor_uid", anchorUid));
    }

    public static void openProfile(Context context, long uid) {
        // Takes a plain Context and adds no intent flags, so the caller supplies a context that
        // can start activities.
        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("uid", uid));
    }

    public static void openProfileWithName(Context context, long uid, String userName) {
        context.startActivity(
                new Intent(context, ProfileActivity.class).putExtra("uid", uid).putExtra("name",
                        userName));
    }

    public static void requestCall(final MyActivity activity, final long uid) {
        // The network check runs before the wait alert appears, so nothing has to be reset on this
        // early return.
        if (!SystemUtils.checkNetwork(activity, true)) {
            return;
        }
        ProfileViewHelper.showAlert(activity, null, "请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public final void run() {
                // The second argument is passed as 2; a null result skips the switch and goes
                // straight to the final resetActivity.
                final CallStatus callInfo = CallManager.getInstance().getCallInfo(uid, 2);
                if (callInfo != null) {
                    String hint;
                    // Statuses 0 and 1 only pick a toast text and break to the shared toast and
                    // reset below; status 2 and any other status reset on their own and return.
                    switch (callInfo.status) {
                        case 0:
                            hint = "对方正忙";
                            break;
                        case 1:
                            hint = "对方设置当前时段不接听";
                            break;
                        case 2:
                            // The user's gold is compared directly with callInfo.price; when it is
                            // lower, a dialog whose confirm button opens ChargeActivity is shown
                            // instead of starting a call.
                            if (UserSession.gold < callInfo.price) {
                                ProfileViewHelper.resetActivity(activity);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        new PromptDialog(activity, true, null,
                                                "亲，金币不足，怎么聊呢？\n对方设置通话" +
                                                        callInfo.price + "金币/分钟", "取消", "获取金币",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View v) {
                                                        activity.startActivity(
                                                                new Intent(activity,
                                                                        ChargeActivity.class));
                                                    }
                                                }, true).show();
                                    }
                                });
                            } else {
                                // callInfo.route.head is fetched through BitmapLoader on the
                                // worker before startCall is posted to the UI thread.
                                BitmapLoader.getBitmap(activity, callInfo.route.head, true);
                                ProfileViewHelper.resetActivity(activity);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        CallManager.getInstance().startCall(0, callInfo);
                                    }
                                });
                            }
                            // Returns so the shared toast and resetActivity below are skipped,
                            // because both branches above have already reset the activity.
                            return;
                        default:
                            ProfileViewHelper.resetActivity(activity);
                            return;
                    }

                    ToastUtils.show(hint);
                }
                // Reached after a status 0 or 1 toast, or when callInfo is null.
                ProfileViewHelper.resetActivity(activity);
            }
        });
    }

    public static void enterLiveRoom(final MyActivity activity, final long uid, final SuccessCallback callback) {
        try {
            // Broadcasting a different room blocks entry with a toast; owning the same room, or
            // not owning any room, goes on to willEnter.
            if (LiveRoomManager.getInstance().isOwner() && LiveRoomManager.getInstance().liveUid != uid) {
                ToastUtils.show("别闹，你正在直播呢~");
            } else {
                ProfileViewHelper.showAlert(activity, null, "连接中...");
                // The alert is shown first; the blocking request is then started through
                // TimedExecutor from this UI-thread runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public final void run() {
                                // The second argument is true only when no callback was given; the
                                // result is final so the UI-thread runnable below can read it.
                                final boolean result = LiveRoomManager.getInstance().willEnter(uid, callback == null);
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            try {
                                                ProfileViewHelper.refreshActivity(activity);
                                                // openLiveRoom still applies its one-second guard,
                                                // so a success here can still open nothing. The
                                                // callback receives the willEnter result either way.
                                                if (result) {
                                                    openLiveRoom(activity, uid);
                                                }
                                                if (callback != null) {
                                                    callback.onResult(result);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // follow true = 关注，反之 = 取消
    public static void setFollow(final MyActivity activity, final long uid, final boolean follow,
            final Runnable onFollowedSuccess, final Runnable onUnfollowedSuccess) {
        try {
            // The same text is shown again if the user confirms the unfollow dialog shown for
            // status -90101.
            final String message = follow ? "正在关注，请稍候..." : "正在取消关注，请稍候...";
            ProfileViewHelper.showAlert(activity, null, message);
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public final void run() {
                    // Only statuses 1 and -90101 lead to further action; any other status just
                    // clears the wait alert.
                    int status = RelationRepository.getInstance().followUser(uid, follow);
                    try {
                        ProfileViewHelper.resetActivity(activity);
                        // Toasts run on this worker thread, while the success runnables are posted
                        // to the UI thread, and each runs only when it is not null.
                        if (status == 1) {
                            if (follow) {
                                ToastUtils.show("关注成功");
                                if (onFollowedSuccess != null) {
                                    activity.runOnUiThread(onFollowedSuccess);
                                }
                            } else {
                                ToastUtils.show("已取消关注");
                                if (onUnfollowedSuccess != null) {
                                    activity.runOnUiThread(onUnfollowedSuccess);
                                }
                            }
                        } else if (status == -90101) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        DialogHelper.showCancelFollowDialog(activity,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View v) {
                                                        try {
                                                            ProfileViewHelper.showAlert(
                                                                    activity, null, message);
                                                            TimedExecutor.executeTimed(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public final void run() {
                                                                            try {
                                                                                // The toast and onUnfollowedSuccess run only when
                                                                                // unfollowUser returns true; the alert is cleared in
                                                                                // both cases.
                                                                                if (RelationRepository.getInstance()
                                                                                        .unfollowUser(
                                                                                                uid)) {
                                                                                    ToastUtils.show(
                                                                                            "已取消关注");
                                                                                    activity.runOnUiThread(
                                                                                            onUnfollowedSuccess);
                                                                                }
                                                                                ProfileViewHelper.resetActivity(
                                                                                        activity);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                        ).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void returnToApp() {
        // Brings the recorded task to the front only when the top activity is in a different task,
        // using the ActivityManager taken from that activity.
        if (AppNavigator.lastTaskId > 0) {
            if (AppNavigator.getTopActivity().getTaskId() !=
                    AppNavigator.lastTaskId) {
                ActivityManager manager = (ActivityManager) AppNavigator.getTopActivity()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                manager.moveTaskToFront(AppNavigator.lastTaskId, 0);
            }
        } else if (AppNavigator.backTimeMillis > 0 && System.currentTimeMillis() - AppNavigator.backTimeMillis > 3600000) {
            if (isLoggedIn()) {
                if (!LiveRoomManager.getInstance().isLive()
                        && !ProgramPlayer.getInstance().isPlaying()
                        && !CallManager.getInstance().isInCall()) {
                    jumpToActivity(LauncherActivity.class, true, false);
                }
            }
        }
        // Cleared on every path, so the one-hour check uses only the most recent markBackTime.
        AppNavigator.backTimeMillis = 0;
    }

    /**
     * The class passed as from is the one that gets started. With closeAll the first element of
     * MyApplication.activityStack starts it; otherwise the last element does. Each activity reference is taken
     * before the MyApplication call that follows it, and an empty MyApplication.activityStack throws.
     */
    public static void jumpToActivity(Class<?> from,
            boolean closeAll,
            boolean finishCurrent) {
        Activity activity;
        if (closeAll) {
            activity = MyApplication.activityStack.get(0);
            MyApplication.finishAllButRoot();
        } else {
            activity = MyApplication.activityStack.get(MyApplication.activityStack.size() - 1);
            MyApplication.finishAllButTop();
        }
        Intent intent = new Intent(activity, from);
        activity.startActivity(intent);
        // The activity finished here is the starter: the root with closeAll, otherwise the top
        // entry.
        if (finishCurrent) {
            activity.finish();
        }
    }

    public static void runWithDelay(Runnable runnable) {
        runWithMinDuration(runnable, 1000L);
    }

    public static void runWithShortDelay(Runnable runnable) {
        runWithMinDuration(runnable, 500L);
    }

    // Sleeps for whatever remains of the given duration since the runnable was started
    public static void runWithMinDuration(Runnable runnable, long duration) {
        long startTime = TimedExecutor.getAndRemoveStartTime(runnable);
        // Example: with duration 1000 and a runnable started 300 ms ago, timeup is 700 and the
        // calling thread sleeps 700 ms; after 1200 ms timeup is -200 and there is no sleep.
        long timeup = duration - (System.currentTimeMillis() - startTime);
        if (timeup > 0) {
            try {
                Thread.sleep(timeup);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static int compareVersionWithCurrent(String version) {
        int result = 0;
        // Returns 1 when the string equals DeviceInfo.versionName exactly, 2 when it is
        // numerically newer or equal, and 0 when it is older.
        if (version.equals(DeviceInfo.versionName)) {
            result = 1;
        } else {
            // Both strings need at least three dot-separated integer parts; fewer parts throw
            // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
            String[] newVer = version.split("\\.");
            String[] curVer = DeviceInfo.versionName.split("\\.");

            int v1High = Integer.parseInt(newVer[0]);
            int v1Middle = Integer.parseInt(newVer[1]);
            int v1Low = Integer.parseInt(newVer[2]);

            int v2High = Integer.parseInt(curVer[0]);
            int v2Middle = Integer.parseInt(curVer[1]);
            int v2Low = Integer.parseInt(curVer[2]);

            // Compares major, then middle, then low part; example: given parts (2,4,0) against
            // current (2,3,1) give 2, and (2,3,0) against (2,3,1) give 0; text that differs but
            // has equal numbers reaches the low test and gives 2.
            if (v1High < v2High) {
                result = 0;
            } else if (v1High == v2High) {
                if (v1Middle < v2Middle) {
                    result = 0;
                } else if (v1Middle == v2Middle) {
                    if (v1Low < v2Low) {
                        result = 0;
                    } else {
                        result = 2;
                    }
                } else {
                    result = 2;
                }
            } else {
                result = 2;
            }
        }
        return result;
    }

    public static String formatCount(int count) {
        // Zero and negative counts both give "0"; counts below 10000 are printed as they are.
        if (count <= 0) {
            return "0";
        }

        if (count < 10000) {
            return Integer.toString(count);
        }

        // One decimal in units of 10000 using the default locale format; example: 12345 gives
        // "1.2万" and 99499 gives "9.9万".
        if (count < 99500) {
            return String.format("%.1f", (double) count / 10000) + "万";
        }

        // Counts from 99500 to 99999 give the fixed text "10万".
        if (count < 100000) {
            return "10万";
        }

        // Integer division drops the remainder; example: 123456 gives "12万".
        if (count < 10000000) {
            return (count / 10000) + "万";
        }

        // Every count from 10000000 upward gives the same capped text.
        return "999万";
    }

    public static int parseIdBetweenUnderscores(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // Takes the digits between the first and second underscore; example: "abc_123_x" gives
        // start 4 and end 7, so 123 is returned.
        int start = url.indexOf("_");
        // An underscore at index 0, no underscore, or nothing between the two underscores gives 0;
        // non-numeric text between them throws NumberFormatException.
        if (start > 0) {
            start++;
            int end = url.indexOf("_", start);
            if (end > start) {
                return Integer.parseInt(url.substring(start, end));
            }
        }
        return 0;
    }

    public static int parseIdBetweenLastUnderscores(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // Takes the text between the last two underscores; example: "a_b_45_x" gives end 6 and
        // start 4, so 45 is returned.
        int end = url.lastIndexOf("_");
        if (end > 0) {
            int start = url.lastIndexOf("_", end - 1);
            // A second-to-last underscore at index 0, or no such underscore, gives 0.
            if (start > 0) {
                start++;
                if (start < end) {
                    return Integer.parseInt(url.substring(start, end));
                }
            }
        }
        return 0;
    }

    public static int parseIdBeforeDot(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // Takes the text from after the first underscore up to the next dot; example: "pic_88.jpg"
        // gives 88.
        int start = url.indexOf("_");
        if (start > 0) {
            start++;
            int end = url.indexOf(".", start);
            if (end > start) {
                return Integer.parseInt(url.substring(start, end));
            }
        }
        return 0;
    }

    public static String getBeforeUnderscore(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Example: "abc_1" gives "abc"; with no underscore, or one at index 0, the whole string
        // comes back.
        int end = url.indexOf("_");
        if (end > 0) {
            return url.substring(0, end);
        }
        return url;
    }

    public static File getExternalDir() {
        // getExternalFilesDir returns null when shared storage is not available, so callers must
        // handle null.
        return MyApplication.appContext.getExternalFilesDir(null);
    }

    public static String getFileName(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // Example: "/a/b.mp3" gives "b.mp3"; a path whose only slash is at index 0, or that
            // has no slash, gives "".
            int slashIndex = filePath.lastIndexOf("/");
            if (slashIndex > 0) {
                return filePath.substring(slashIndex + 1, filePath.length());
            }
        }

        return "";
    }

    public static long getServerTime() {
        // Adds ApiClient.lastCallTime to the device clock; getAge and new DownloadInfo entries use
        // this value instead of the raw clock.
        return System.currentTimeMillis() + ApiClient.lastCallTime;
    }

    public static String toOriginalImageUrl(String pic) {
        if (TextUtils.isEmpty(pic)) {
            return "";
        }
        // Both size markers are removed along with ".jpg"; example: "x_s.jpg" becomes "x".
        return pic.replace("_s.jpg", "").replace("_m.jpg", "");
    }

    public static String toMediumImageUrl(String pic) {
        if (TextUtils.isEmpty(pic)) {
            return "";
        }
        // Empty or null input gives "" before replace is called.
        return pic.replace("_s.jpg", "_m.jpg");
    }

    public static String toSmallImageUrl(String pic) {
        // Unlike the two methods above, there is no empty check, so a null pic throws
        // NullPointerException.
        return pic.replace("_m.jpg", "_s.jpg");
    }

    public static int getAge(String birthday) {
        // Expects exactly ten characters with the year at 0-4, month at 5-7 and day at 8-10; any
        // other length gives 0, and non-digits in those spots throw.
        if (birthday != null && birthday.length() == 10) {
            int birthYear = Integer.parseInt(birthday.substring(0, 4));
            int birthMonth = Integer.parseInt(birthday.substring(5, 7));
            int birthDate = Integer.parseInt(birthday.substring(8, 10));

            Calendar c = Calendar.getInstance();
            c.setTime(new Date(AppNavigator.getServerTime()));
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DATE);

            // A birthday later in the current year subtracts one; example: born in month 6 on day
            // 15, when today is month 6 day 14 the result is year difference minus one, and from
            // day 15 on it is the full difference.
            if (month > birthMonth || (month == birthMonth && day >= birthDate)) {
                return year - birthYear;
            } else {
                return year - birthYear - 1;
            }
        } else {
            return 0;
        }
    }

    public static void markBackTime() {
        // returnToApp compares against this time and then sets it back to 0.
        AppNavigator.backTimeMillis = System.currentTimeMillis();
        LogUtils.info(TAG, "mBackTms : " + AppNavigator.backTimeMillis);
    }

    public static boolean isLoggedIn() {
        // Short-circuit: the cached profile is loaded only when a session string exists, and both
        // must succeed.
        return !TextUtils.isEmpty(ApiClient.getSession()) &&
                UserSession.loadCachedProfile();
    }

    public synchronized static void relogin(int status, String message) {
        // Playback, downloads, the session, the TCP link and notifications are all shut down
        // before any navigation, even when no MainActivity exists.
        ProgramPlayer.getInstance().reset();
        DownloadDao.setAllDownloadsPaused();
        ApiClient.setSession("");

        LogUtils.info("Tcp", "close by relogin");
        TcpManager.close(status);

        NotificationHelper.cancelNotifications();
        // Without a MainActivity in the stack, the session is cleared but no screen changes.
        if (hasMainActivity()) {
            try {
                if (UserSession.getProfile().uid > 0) {
                    AppSettings.setLoginAccount(Long.toString(UserSession.getProfile().uid));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The root is taken before finishAllButRoot so it can start LoginActivity and then
            // finish itself; a null message is sent as "".
            Activity activity = MyApplication.activityStack.get(0);
            MyApplication.finishAllButRoot();
            activity.startActivity(
                    new Intent(activity, LoginActivity.class).putExtra("relogin",
                            message == null ? "" : message));
            activity.finish();
        }
    }

    public static void openMainTab(int tab, boolean closeLiveRoom) {
        // closeLiveRoom chooses between closing the live rooms and moving them to the back, which
        // keeps them for finishAllExceptMainAndLive.
        if (closeLiveRoom) {
            LiveRoomManager.getInstance().closeLiveRooms();
        } else {
            LiveRoomManager.getInstance().moveLiveRoomsToBack();
        }
        MyApplication.finishAllExceptMainAndLive();
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // MainActivity from it.
        MyApplication.appContext.startActivity(new Intent().setClass(MyApplication.appContext, MainActivity.class)
                .putExtra("tab", tab).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void downloadCourse(final MyActivity activity, final ProgramInfo program,
            final PayCallback callback) {
        // A null program or empty URL only shows the no-address toast; the user's own programs
        // skip the server check and go straight to startDownload.
        if (program != null && !TextUtils.isEmpty(program.url)) {
            if (program.userId != UserSession.getUserId()) {
                ProfileViewHelper.showAlert(activity, null, "获取资源...");
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public final void run() {
                        // Only code 1 starts the download; -173701, -173702 and -1003 open a
                        // purchase prompt, and any other code just clears the alert.
                        final int code = ProgramApi.getInstance().checkDownload(program.programId);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                ProfileViewHelper.resetActivity(activity);
                                if (code == 1) {
                                    startDownload(activity, program);
                                    // The program is saved to ChatDatabase only when no entry with
                                    // that programId exists.
                                    if (ChatDatabase.getProgram(program.programId) ==
                                            null) {
                                        ChatDatabase.saveProgram(program);
                                    }
                                } else if (code == -173701) {
                                    // The confirm button opens DHFanBuyActivity for the program
                                    // owner's uid with a fixed stats tag.
                                    DialogHelper.showFanRequiredForDownloadDialog(activity,
                                            program.fansName, new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View v) {
                                                    activity.startActivity(
                                                            new Intent(activity,
                                                                    DHFanBuyActivity.class)
                                                                    .putExtra("uid",
                                                                            program.userId).putExtra(
                                                                            "stats",
                                                                            "ok_bigfans_sucess_from_cddialog"));
                                                }
                                            }).show();
                                } else if (code == -173702) {
                                    // The confirm button opens VipBuyActivity with a fixed stats
                                    // tag.
                                    new PromptDialog(activity, true, null, "成为会员才可以下载",
                                            "取消", "成为会员",
                                            new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View v) {
                                                    activity.startActivity(
                                                            new Intent(activity,
                                                                    VipBuyActivity.class)
                                                                    .putExtra("stats",
                                                                            "ok_vip_sucess_from_ctdownload"));
                                                }
                                            },
                                            true).show();
                                } else if (code == -1003) {
                                    // The buy dialog needs both a positive courseId and a positive
                                    // liveLevel; otherwise only an error toast is shown.
                                    if (program.courseId <= 0 || program.liveLevel <= 0) {
                                        ToastUtils.show("课程信息错误");
                                    } else {
                                        DialogHelper.showCourseBuyDialog(activity,
                                                program.courseId, program.courseName,
                                                program.liveStatus, program.liveLevel, callback);
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                // The same start-and-save steps as for code 1, without the server check.
                startDownload(activity, program);
                if (ChatDatabase.getProgram(program.programId) == null) {
                    ChatDatabase.saveProgram(program);
                }
            }
        } else {
            ToastUtils.show("暂无下载地址");
        }
    }

    private static void startDownload(final Activity activity, final ProgramInfo program) {
        // At most 20 entries are allowed; at 20 or more only a toast is shown and no network check
        // is made.
        if (DownloadDao.getDownloadCount() >= 20) {
            ToastUtils.show("正在下载列表已满");
        } else if (SystemUtils.checkNetwork(activity, true)) {
            DownloadInfo downloadInfo;
            // When this setting is on and Wi-Fi is off, the download waits for the user's choice
            // in a dialog instead of starting at once.
            if (MessageSettings.isNetworkDownloadSwitch()) {
                if (!SystemUtils.isWifiConnected(activity)) {
                    final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                    dialog.getWindow().setContentView(R.layout.dialog_network_download_prompt);
                    dialog.setCancelable(true);
                    dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener
                            () {
                        @Override
                        public final void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener
                            () {
                        @Override
                        public final void onClick(View v) {
                            dialog.cancel();
                            // An existing DownloadInfo with the same programId and URL is reused;
                            // otherwise a new one is made with server time, "mp3" and the same
                            // fixed values as the other branches.
                            DownloadInfo downloadInfo =
                                    DownloadDao.getDownloadInfo(
                                            program.programId,
                                            program.url);
                            if (downloadInfo == null) {
                                downloadInfo = new DownloadInfo(getServerTime(),
                                        DownloadTypes.toTypeName(program.programType),
                                        program.programId, program.url, program.picUrl,
                                        program.title, "mp3", 0L, -1, "");
                            }
                            DownloadHelper.addDownload(activity, downloadInfo);
                        }
                    });
                    dialog.show();
                    // Returns so the shared addDownload below does not run before the user
                    // confirms.
                    return;
                } else {
                    downloadInfo = DownloadDao.getDownloadInfo(program.programId,
                            program.url);
                    if (downloadInfo == null) {
                        downloadInfo = new DownloadInfo(getServerTime(),
                                DownloadTypes.toTypeName(program.programType),
                                program.programId, program.url, program.picUrl, program.title,
                                "mp3", 0L, -1, "");
                    }
                }
            } else {
                downloadInfo = DownloadDao.getDownloadInfo(program.programId, program.url);
                if (downloadInfo == null) {
                    downloadInfo = new DownloadInfo(getServerTime(),
                            DownloadTypes.toTypeName(program.programType), program.programId,
                            program.url,
                            program.picUrl, program.title, "mp3", 0L, -1, "");
                }
            }
            // Reached on Wi-Fi, or when the setting is off, with a reused or newly made
            // DownloadInfo.
            DownloadHelper.addDownload(activity, downloadInfo);
        }
    }

    @Override
    public void clean() {

    }
}

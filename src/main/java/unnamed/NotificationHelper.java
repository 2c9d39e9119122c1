/*
 * Posts a system notification for an incoming push unless push is switched off or the current user
 * owns the live room. Sound and vibration are muted during the configured quiet period. On Android
 * O and later each notification type gets its own channel, split further by sound and vibration
 * state; older versions take sound and vibration from the Notification fields instead. Tapping the
 * notification opens MainActivity with the type and info extras.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.qk.qingka.MyApplication;
import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;

public class NotificationHelper {
    private static final String TAG = "alr";
    /**
     * Next id for type-10 notifications. It is incremented on each one, so they stack rather than
     * replace each other.
     */
    private static int notificationId = 10001;

    public static void cancelNotifications() {
        Context context = MyApplication.appContext;
        if (context == null)
            return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        notificationManager.cancel(1);
    }

    public static void showNotification(int notificationType, String channelName, String content, String title, String ticker, String info) {
        if (!MessageSettings.isPushSwitch()) {
            return;
        }
        if (LiveRoomManager.getInstance().isOwner()) {
            return;
        }
        Context context = MyApplication.appContext;
        int timeStart = MessageSettings.getPushNotTimeStart();
        int timeDuration = MessageSettings.getNoPushTimeDuration();
        // End hour of the quiet period, wrapped once past midnight. For example, start 22 with
        // duration 8 gives 30, which is reduced to 6.
        int timeEnd = timeStart + timeDuration;
        if (timeEnd >= 24) {
            timeEnd -= 24;
        }
        int currentTime = DateUtils.getHourOfDay(System.currentTimeMillis());
        // The start hour counts as quiet and the end hour does not. With 22 and 6, hours 22, 23
        // and 0 to 5 are quiet but 6 is not; with start 13 and duration 2, only 13 and 14 are
        // quiet.
        boolean notRing = false;
        // Quiet period; it may wrap past midnight
        if (timeDuration > 0 && (currentTime == timeStart || (currentTime > timeStart && currentTime < timeEnd) || (timeStart > timeEnd && (currentTime > timeStart || currentTime < timeEnd)))) {
            notRing = true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 每个推送类型都产生一个通道，方便通知栏管理
            channelId = String.valueOf(notificationType);
            boolean ring = !notRing && MessageSettings.isMsgRingSwitch();
            boolean vibrate = !notRing && MessageSettings.isMsgVibrationSwitch();
            // The system fixes a channel's sound and vibration once it is created, so each
            // combination gets its own id. For example, type 5 with ring off and vibration on
            // becomes "5_mute_vibrate", while ring on and vibration off stays "5".
            if (!ring) {
                channelId += "_mute";
            }
            if (vibrate) {
                channelId += "_vibrate";
            }
            // Creating a channel whose id already exists keeps that channel's existing sound and
            // vibration settings.
            NotificationChannel nc = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            if (!ring) {
                nc.setSound(null, null);
            }
            nc.enableVibration(vibrate);
            if (vibrate) {
                nc.setVibrationPattern(new long[]{0, 300, 300, 500});
            }

            nc.enableLights(true);
            nc.setLightColor(Color.RED);
            nc.setShowBadge(true); // 桌面 Icon 的右上角显示小红点。
            nm.createNotificationChannel(nc);
        }

        // channelId stays null below Android O, where channels are not used.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(ticker);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_notification_top);

        Notification notification = builder.build();
        // 设置当前通知到来的时间。
        notification.when = System.currentTimeMillis();
        // FLAG_AUTO_CANCEL 单击后自动取消状态栏图标 FLAG_INSISTENT 循环播放声音 FLAG_ONGOING_EVENT 指示正在运行的事务.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.BLUE;// 三色LED上的闪烁指示灯颜色
        notification.ledOnMS = 5000;
        // These fields control sound and vibration on versions before O. They repeat the same
        // quiet-period and switch checks used for the channel.
        if (!notRing && MessageSettings.isMsgRingSwitch()) {
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 设置声音
        }
        if (!notRing && MessageSettings.isMsgVibrationSwitch()) {
            notification.vibrate = new long[]{0, 300, 300, 500};
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("type", notificationType);
        intent.putExtra("info", info);
        // Every type except 10 shares id 10000, so a newer notification replaces the previous one;
        // type 10 takes 10001, 10002 and so on. The id is also the PendingIntent request code, so
        // each distinct id keeps its own extras, while FLAG_UPDATE_CURRENT refreshes the extras of
        // a reused id.
        int nid = 10000;
        if (notificationType == 10) {
            nid = notificationId;
            notificationId++;
        }
        PendingIntent pt = PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pt;
        // notificationId用来标识不同的通知
        nm.notify(nid, notification);
    }
}

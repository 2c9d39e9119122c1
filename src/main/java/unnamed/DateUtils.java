/*
 * Turns epoch-millisecond timestamps and plain durations into display strings, and parses strings
 * back to milliseconds, using a fresh default Calendar (device time zone) in each call. The
 * relative formatters measure distance against AppNavigator.getServerTime() rather than the device
 * clock, and the day-based ones rely on daysBetween for the count of calendar days. No state is
 * shared between calls.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Counts calendar days by truncating both instants to local midnight and dividing the
     * millisecond gap; the result is negative when end precedes start. Example: start at 23:00 one
     * day and end at 01:00 the next gives 1, although only two hours apart.
     */
    public static int daysBetween(final Date start, final Date end) {
        final Calendar s = Calendar.getInstance();
        s.setTime(start);
        s.set(Calendar.HOUR_OF_DAY, 0);
        s.set(Calendar.MINUTE, 0);
        s.set(Calendar.SECOND, 0);
        s.set(Calendar.MILLISECOND, 0);

        final Calendar e = Calendar.getInstance();
        e.setTime(end);
        e.set(Calendar.HOUR_OF_DAY, 0);
        e.set(Calendar.MINUTE, 0);
        e.set(Calendar.SECOND, 0);
        e.set(Calendar.MILLISECOND, 0);

        // The divisor 1000*60*60*24 = 86,400,000 fits in an int, the subtraction is done in long,
        // and integer division truncates toward zero before the narrowing cast.
        long days = (e.getTime().getTime() - s.getTime().getTime())
                / (1000 * 60 * 60 * 24);
        return (int) days;
    }

    /**
     * A new formatter is built per call, and parsing uses the default time zone. On ParseException
     * the trace is printed and 0 is returned, so a caller cannot tell a failure from the epoch
     * itself.
     */
    public static long parseToMillis(String str, String formatTemp) {
        Date date = null;
        SimpleDateFormat f = new SimpleDateFormat(formatTemp);
        try {
            date = f.parse(str);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes seconds and renders HH:MM:SS with each part padded to two digits; hours are not
     * capped. Example: 3725 gives 62 whole minutes, so hours 1, minutes 2, seconds 5, producing
     * "01:02:05".
     */
    public static String formatDurationHms(int duration) {
        int totalSeconds = duration / 60;
        int hours = totalSeconds / 60;
        int minutes = totalSeconds % 60;
        int seconds = duration % 60;
        StringBuffer s = new StringBuffer();
        s.append(hours < 10 ? "0" + hours + ":" : hours + ":");
        s.append(minutes < 10 ? "0" + minutes + ":" : minutes + ":");
        s.append(seconds < 10 ? "0" + seconds : seconds);
        return s.toString();
    }

    public static int getYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Calendar.MONTH is zero-based, so 1 is added to return 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Example: 125000 ms gives 125 s, minute 2 and second 5, producing 2'05"; the sub-second
     * remainder is dropped and minutes are not wrapped into hours.
     */
    public static String formatMinuteSecond(int millisecond) {
        int totalSecond = millisecond / 1000;
        int minute = totalSecond / 60;
        int second = totalSecond % 60;
        return second < 10 ? minute + "'0" + second + "\"" : minute + "'" + second + "\"";
    }

    public static int getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Under one hour the label shows whole minutes, never fewer than 1; from 1 to 23 hours it
     * shows hours; from 24 hours it shows days plus leftover hours, and leftover minutes are
     * dropped. Examples: 30 gives 1 minute, 90000 gives 25 hours, which becomes 1 day 1 hour.
     */
    public static String formatValidity(int expireSec) {
        int hour = expireSec / 3600;
        String ret = "";
        if (hour >= 1) {
            if (hour < 24) {
                ret = hour + "小时";
            } else {
                ret = (hour / 24) + "天" + (hour % 24) + "小时";
            }
        } else {
            int minute = expireSec / 60;
            ret = (minute < 1 ? 1 : minute) + "分钟";
        }
        ret = "有效期：" + ret;
        return ret;
    }

    public static int getHourOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // 显示日期和时间
    public static String formatDateTime(long time) {
        // Non-positive timestamps yield an empty string. Month and day are unpadded while hour and
        // minute are padded, giving for example Y/3/4 09:05.
        if (time <= 0) {
            return "";
        }

        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int addYear = calendar.get(Calendar.YEAR);
        int addMonth = calendar.get(Calendar.MONTH) + 1;
        int addDay = calendar.get(Calendar.DAY_OF_MONTH);
        int addHour = calendar.get(Calendar.HOUR_OF_DAY);
        int addMinute = calendar.get(Calendar.MINUTE);

        StringBuffer sb = new StringBuffer();
        sb.append(addYear).append("/").append(addMonth).append("/").append(addDay).append(" ")
                .append(addHour < 10 ? "0" + addHour : addHour).append(":")
                .append(addMinute < 10 ? "0" + addMinute : addMinute);
        return sb.toString();
    }

    // 显示日期和时间
    public static String formatDateOrRelative(long time) {
        if (time <= 0) {
            return "";
        }

        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int addYear = calendar.get(Calendar.YEAR);
        int addMonth = calendar.get(Calendar.MONTH) + 1;
        int addDay = calendar.get(Calendar.DAY_OF_MONTH);
        int addHour = calendar.get(Calendar.HOUR_OF_DAY);
        int addMinute = calendar.get(Calendar.MINUTE);

        StringBuffer sb = new StringBuffer();
        // A day distance of 0 shows HH:mm only, and 1 adds the yesterday prefix before it. Any
        // other value, including a negative one for a future time, takes the date-only branch with
        // no time.
        int days = daysBetween(new Date(time), new Date(AppNavigator.getServerTime()));
        switch (days) {
            case 0:
            case 1:
                sb.append((addHour < 10 ? "0" + addHour : addHour)).append(":")
                        .append(addMinute < 10 ? "0" + addMinute : addMinute);
                if (days == 1)
                    sb.insert(0, "昨天 ");
                break;
            default:
                sb.append(addYear).append("/").append(addMonth).append("/").append(addDay);
                break;
        }
        return sb.toString();
    }

    // 显示日期和时间
    public static String formatDateWithTime(long time) {
        // Unlike the two methods above, there is no guard for non-positive time here.
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int addYear = calendar.get(Calendar.YEAR);
        int addMonth = calendar.get(Calendar.MONTH) + 1;
        int addDay = calendar.get(Calendar.DAY_OF_MONTH);
        int addHour = calendar.get(Calendar.HOUR_OF_DAY);
        int addMinute = calendar.get(Calendar.MINUTE);

        StringBuilder sb = new StringBuilder();
        sb.append((addHour < 10 ? "0" + addHour : addHour)).append(":")
                .append(addMinute < 10 ? "0" + addMinute : addMinute);

        // Today returns the bare HH:mm, and yesterday gets a prefix. Everything else is prefixed
        // with month and day, plus the year when it differs from the server's current year. The
        // calendar is reset to server time only after the timestamp's fields are read into locals,
        // so addYear still holds the timestamp's year.
        switch (daysBetween(new Date(time), new Date(AppNavigator.getServerTime()))) {
            case 0:
                return sb.toString();
            case 1:
                sb.insert(0, "昨天 ");
                break;
            default:
                calendar.setTime(new Date(AppNavigator.getServerTime()));
                sb.insert(0, addMonth + "月" + addDay + "日 ");
                // 不是今年时加上年份
                if (addYear != calendar.get(Calendar.YEAR)) {
                    sb.insert(0, addYear + "年");
                }
                break;
        }
        return sb.toString();
    }

    // 计算n天/小时/分钟以前
    public static String formatTimeAgo(long time) {

        final long now = AppNavigator.getServerTime();
        // diff is whole seconds elapsed since time. A future time gives a negative diff and so
        // reads as "just now". Past 24 hours the output switches to an absolute zero-padded month,
        // day and HH:mm, with no space between day and time.
        long diff = (now - time) / 1000;

        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 60 * 60) {
            return (diff / 60) + "分钟前";
        }
        if (diff < 60 * 60 * 24) {
            return (diff / 3600) + "小时前";
        }

        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int addMonth = calendar.get(Calendar.MONTH) + 1;
        int addDay = calendar.get(Calendar.DAY_OF_MONTH);
        int addHour = calendar.get(Calendar.HOUR_OF_DAY);
        int addMinute = calendar.get(Calendar.MINUTE);

        StringBuffer sb = new StringBuffer();
        sb.append(addMonth < 10 ? "0" + addMonth : addMonth).append("月")
                .append(addDay < 10 ? "0" + addDay : addDay).append("日")
                .append(addHour < 10 ? "0" + addHour : addHour).append(":")
                .append(addMinute < 10 ? "0" + addMinute : addMinute);

        return sb.toString();
    }

    /**
     * Only a day distance of 0 gets the today label; yesterday and all other distances take the
     * month/day form, with the year when it differs. The result always ends in HH:mm.
     */
    public static String formatTodayOrDate(long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int addYear = calendar.get(Calendar.YEAR);
        int addMonth = calendar.get(Calendar.MONTH) + 1;
        int addDay = calendar.get(Calendar.DAY_OF_MONTH);
        int addHour = calendar.get(Calendar.HOUR_OF_DAY);
        int addMinute = calendar.get(Calendar.MINUTE);

        StringBuilder sb = new StringBuilder();
        sb.append((addHour < 10 ? "0" + addHour : addHour)).append(":")
                .append(addMinute < 10 ? "0" + addMinute : addMinute);

        switch (daysBetween(new Date(time), new Date(AppNavigator.getServerTime()))) {
            case 0:
                sb.insert(0, "今天 ");
                break;
            default:
                calendar.setTime(new Date(AppNavigator.getServerTime()));
                sb.insert(0, addMonth + "月" + addDay + "日 ");
                // 不是今年时加上年份
                if (addYear != calendar.get(Calendar.YEAR)) {
                    sb.insert(0, addYear + "年");
                }
                break;
        }
        return sb.toString();
    }

    // 计算n天/小时/分钟以前
    public static String formatRelativeAgo(long time) {

        final long now = AppNavigator.getServerTime();
        // After the same minute and hour steps as formatTimeAgo, 24–48 h gives yesterday, 48–72 h
        // gives the day before yesterday, and anything 72 h or older returns the same fixed
        // three-days string whatever the real age. These steps count elapsed hours, not calendar
        // days.
        long diff = (now - time) / 1000;

        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 60 * 60) {
            return (diff / 60) + "分钟前";
        }
        if (diff < 60 * 60 * 24) {
            return (diff / 3600) + "小时前";
        }
        if (diff < 60 * 60 * 24 * 2) {
            return "昨天";
        }
        if (diff < 60 * 60 * 24 * 3) {
            return "前天";
        }

        return "3天前";
    }

    // 分:秒
    public static String formatElapsedMinutes(long mills) {
        // Example: 65000 ms gives "1:05", and 3,600,000 ms gives "60:00", since minutes are not
        // wrapped into hours.
        long totalSecond = mills / 1000;
        long minute = totalSecond / 60;
        long second = totalSecond % 60;
        return second < 10 ? minute + ":0" + second : minute + ":" + second;
    }


    public static String formatDateYmd(long date) {
        Date date1 = new Date(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        // Fields are unpadded, so month 3 and day 4 give Y-3-4. Calendar.DATE is the same field as
        // DAY_OF_MONTH.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
    }
}

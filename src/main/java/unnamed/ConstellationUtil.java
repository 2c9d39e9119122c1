/*
 * Picks a zodiac name using one boundary day per month.
 */
package unnamed;

/**
 * 由生日的月、日得到星座名
 */
public class ConstellationUtil {

    private static final String[] NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    // 每月中进入下一个星座的日期(1月20日起为水瓶座, 以此类推)
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * month 为 1~12, 超出范围返回 ""
     */
    public static String getConstellation(int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        // Example: January 19 is before 20, so it gives NAMES[0]. December 22 reaches NAMES[12],
        // which repeats the first name so the year wraps around. day itself is not range-checked.
        return day < START_DAYS[month - 1] ? NAMES[month - 1] : NAMES[month];
    }
}

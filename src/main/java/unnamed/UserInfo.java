/*
 * User profile model filled from a server JSON object by parseFrom. Other values are derived from
 * it: membership status text, tag ids from the space-separated tags string, a hobby list, and age
 * and constellation from a ten-character birthday (year at 0-4, month at 5-7, day at 8-10). Age
 * and constellation are cached in private fields after the first computation. getAge can be forced
 * to recompute, while the constellation is recomputed only while it is empty.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserInfo {

    public long uid;
    public String nickname;
    public int gender;
    public String birthday;
    public String avatarUrl;
    public int tradeId;
    public String job;
    public String city;
    public String tags;
    public String hobbies;
    public int type;
    public int memType;
    public int memLevel;
    public long memExpire;
    public long tms;

    public UserInfo() {

    }

    /**
     * For the logged-in user, types 0 to 3 each pick a status text, and types 2 and 3 show the own
     * profile's expiry date when detail is set. Other users get the memberTypes label at index
     * type. An own type outside 0 to 3, or another user's type at or past the array length, yields
     * an empty string.
     */
    public static String getMemberText(long uid, int type, boolean detail) {
        if (uid == UserSession.getUserId()) {
            switch (type) {
                case 0:
                    return "你还不是会员";
                case 1:
                    return "已到期";
                case 2:
                    return detail ? "到期时间：" + DateUtils.formatDateYmd(UserSession.getProfile().memExpire) : "普通会员";
                case 3:
                    return detail ? "到期时间：" + DateUtils.formatDateYmd(UserSession.getProfile().memExpire) : "年费会员";
                default:
                    break;
            }
        } else if (type < ProfileTagConstants.memberTypes.length) {
            return ProfileTagConstants.memberTypes[type];
        }
        return "";
    }

    /**
     * Splits tags on single spaces and maps each word to its index in tagPhrases, skipping unknown
     * words and keeping at most the first three matches in order. Returns null, never an empty
     * list, when the input is empty or nothing matches.
     */
    public static List<Integer> parseTagIds(String tags) {
        if (!TextUtils.isEmpty(tags)) {
            List<Integer> list = new ArrayList<Integer>();
            int start = 0;
            int loc = tags.indexOf(" ");
            if (loc < 0) {
                loc = tags.length();
            }
            // loc marks the end of the current word, and the loop stops after the word that
            // reaches the end of the string.
            while (loc > 0) {
                String name = tags.substring(start, loc);
                for (int i = 0, size = ProfileTagConstants.tagPhrases.length; i < size; ++i) {
                    if (ProfileTagConstants.tagPhrases[i].equals(name)) {
                        list.add(i);
                        // Returns as soon as the third tag matches and ignores the rest of the
                        // string.
                        if (list.size() == 3) {
                            return list;
                        }
                        // Stops at the first matching phrase, so a phrase listed twice maps to its
                        // lower index.
                        break;
                    }
                }
                if (loc >= tags.length()) {
                    break;
                }
                start = loc + 1;
                loc = tags.indexOf(" ", start);
                if (loc < 0) {
                    loc = tags.length();
                }
            }
            if (list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * The cached age is recomputed when it is still 0 or when force is set. It uses server time
     * and subtracts a year if this year's birthday has not yet come. For example, a month 8, day
     * 15 birthday checked on month 8, day 14 twenty years later gives 19, and a day later gives
     * 20. An unusable birthday leaves the cached value as it was.
     */
    public int getAge(boolean force) {
        if (age == 0 || force) {
            // Non-digits at the year, month or day positions make parseInt throw
            // NumberFormatException, which is not caught here.
            if (birthday != null && birthday.length() == 10) {
                int year = Integer.parseInt(birthday.substring(0, 4));
                int month = Integer.parseInt(birthday.substring(5, 7));
                int day = Integer.parseInt(birthday.substring(8, 10));

                Date now = new Date(AppNavigator.getServerTime());
                Calendar instance = Calendar.getInstance();
                instance.setTime(now);
                int nowYear = instance.get(Calendar.YEAR);
                int nowMonth = instance.get(Calendar.MONTH) + 1;
                int nowDay = instance.get(Calendar.DAY_OF_MONTH);
                if (nowMonth > month || (nowMonth == month && nowDay >= day)) {
                    age = nowYear - year;
                } else {
                    age = nowYear - year - 1;
                }
                // Both out-of-range directions are stored as 12; for example, 8 and 65 each become
                // 12.
                if (age < 12 || age > 60) {
                    age = 12;
                }
            }
        }
        return age;
    }

    /**
     * Cached by getAge, where 0 means not yet computed, so parsing runs again on each call while
     * no valid birthday exists.
     */
    private int age;

    /**
     * Derived once from the birthday's month and day and then cached. Returns an empty string
     * instead of null when the birthday cannot be used.
     */
    public String getConstellation() {
        if (TextUtils.isEmpty(constellation)) {
            if (birthday != null && birthday.length() == 10) {
                int month = Integer.parseInt(birthday.substring(5, 7));
                int day = Integer.parseInt(birthday.substring(8, 10));
                constellation = ConstellationUtil.getConstellation(month, day);
            }
        }
        return constellation == null ? "" : constellation;
    }

    private String constellation;

    /**
     * Missing keys fall back to the opt defaults (0 or empty string) and overwrite earlier values.
     * The member fields are replaced only when a member object is present; otherwise they keep
     * their previous values. The cached age and constellation are not reset here.
     */
    public void parseFrom(JSONObject jo) {
        uid = jo.optLong("uid");
        nickname = jo.optString("name");
        gender = jo.optInt("gender");
        birthday = jo.optString("birthday");
        avatarUrl = jo.optString("head");
        tradeId = jo.optInt("trade_id");
        job = jo.optString("job");
        city = jo.optString("city");
        tags = jo.optString("tags");
        hobbies = jo.optString("hobbies");
        type = jo.optInt("type");
        if (jo.has("member")) {
            JSONObject member = jo.optJSONObject("member");
            if (member != null) {
                memType = member.optInt("mem_type");
                memLevel = member.optInt("mem_level");
                memExpire = member.optLong("mem_expire");
            }
        }
        tms = jo.optLong("tms");
    }

    /**
     * Same as parseTagIds on this user's tags, so it returns null when none match.
     */
    public List<Integer> getTagIds() {
        return parseTagIds(tags);
    }

    /**
     * Splits hobbies on single spaces and keeps every piece, including the empty piece a doubled
     * space produces. For example, "a b" gives [a, b]. Returns an empty list, never null, when
     * hobbies is empty.
     */
    public List<String> getHobbyList() {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(hobbies)) {
            return list;
        }
        int start = 0;
        int loc = hobbies.indexOf(" ");
        if (loc < 0) {
            loc = hobbies.length();
        }
        while (loc > 0) {
            list.add(hobbies.substring(start, loc));
            if (loc >= hobbies.length()) {
                break;
            }
            start = loc + 1;
            loc = hobbies.indexOf(" ", start);
            if (loc < 0) {
                loc = hobbies.length();
            }
        }
        return list;
    }

}

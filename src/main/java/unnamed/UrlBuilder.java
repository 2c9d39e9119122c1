package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * Builds the live-room entry address handed to RoomSession: the entry path under the live page
 * address, followed by the extra parameters of the place the room was opened from.
 */
public class UrlBuilder {

    /** Extra query parameters of the current entry (set by the screen that opened the room). */
    public static String extra;

    public static String build(String path, String extraParams, boolean encode) {
        String url = ServerApi.buildLiveUrl(path == null ? "" : path);
        if (!TextUtils.isEmpty(extraParams)) {
            String p = extraParams;
            if (encode) {
                try {
                    p = URLEncoder.encode(extraParams, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            url += (url.contains("?") ? "&" : "?") + p;
        }
        return url;
    }
}

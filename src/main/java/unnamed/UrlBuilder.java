package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * Builds the text a live room's chat sends (LiveRoomActivity.reportEnter, through
 * LiveMessageHandler.sendLiveChat): the typed text, followed by the extra parameters of the place
 * the room was opened from when those are set.
 */
public class UrlBuilder {

    /** Extra query parameters of the current entry (set by the screen that opened the room). */
    public static String extra;

    public static String build(String path, String extraParams, boolean encode) {
        String url = path == null ? "" : path;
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

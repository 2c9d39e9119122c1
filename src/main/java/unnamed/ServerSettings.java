package unnamed;

import android.text.TextUtils;

/**
 * The one setting that points the app at a server: the API base used by ApiClient.getBaseUrl and
 * the host of UpdateManager's download pages. It is read once, from the system property
 * "qingka.server" (for example "http://127.0.0.1:8080/"). Unset, the code's own addresses stay.
 */
public class ServerSettings {

    public static final String PROPERTY = "qingka.server";

    private static final String DEFAULT_BASE_URL = "https://api.example/";

    private static String server;
    private static boolean loaded;

    private static synchronized String getServer() {
        if (!loaded) {
            server = System.getProperty(PROPERTY);
            if (!TextUtils.isEmpty(server) && !server.endsWith("/")) {
                server = server + "/";
            }
            loaded = true;
        }
        return server;
    }

    public static String getBaseUrl() {
        String s = getServer();
        return TextUtils.isEmpty(s) ? DEFAULT_BASE_URL : s;
    }

    /**
     * With the setting unset this returns defaultUrl; set, the same path on the set server.
     */
    public static String pageUrl(String defaultUrl) {
        String s = getServer();
        if (TextUtils.isEmpty(s)) {
            return defaultUrl;
        }
        int hostStart = defaultUrl.indexOf("://");
        int pathStart = defaultUrl.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return pathStart < 0 ? s : s + defaultUrl.substring(pathStart + 1);
    }
}

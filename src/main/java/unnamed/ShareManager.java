/*
 * Single shared access point for share requests and sensitive-word reports. Each share goes
 * through requestShare, which submits the share and fills the reply's share id and reward flag.
 * The shareById and shareByText variants only report whether that share succeeded.
 */
package unnamed;

import org.json.JSONObject;

public class ShareManager extends BaseCleaner {

    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public ShareResult requestShare(int type, long id, int op, String text) {
        // The request goes out synchronously through ApiClient, so it blocks the calling thread.
        String url = ServerApi.submitShare(type, UserSession.getUserId(), id, op, text);
        ShareResult result = new ShareResult();

        // Whatever happens, the result object is returned. shareId and reward are filled only on
        // success and otherwise stay 0 and false.
        if (ApiClient.handleResponse(result, url, false)) {
            JSONObject json = result.getData();
            result.shareId = json.optInt("share_id");
            result.reward = json.optBoolean("is_reward");
        }

        return result;
    }

    @Override
    public void clean() {

    }

    /**
     * Nothing is sent when the content contains none of the given words. When it does, the report
     * runs on TimedExecutor, away from the caller's thread.
     */
    public void sendAsync(final int type, final long targetId, final String content, String[] sensitiveWords) {
        String word = SensitiveWordFilter.findSensitiveWord(content, sensitiveWords, false);
        if (word != null) {
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    ServerApi.submitSensitive(UserSession.getUserId(), type, targetId, content);
                }
            });
        }
    }

    public boolean shareById(int type, long id, int op) {
        return requestShare(type, id, op, null).isSuccess();
    }

    public boolean shareByText(int type, String text, int op) {
        // Text shares pass 0 as the id, and the text takes its place.
        return requestShare(type, 0, op, text).isSuccess();
    }
}

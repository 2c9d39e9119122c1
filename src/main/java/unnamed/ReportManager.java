/*
 * Lazily created singleton that reports a user's chat records with a type and a JSON array of
 * uids. It shows a confirmation toast only when the server accepts the report, and returns that
 * result.
 */
package unnamed;

import org.json.JSONArray;

public class ReportManager extends BaseCleaner {

    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {

        if (instance == null) {
            instance = new ReportManager();
        }

        return instance;
    }

    @Override
    public void clean() {

    }

    public boolean reportUser(long uid, int type, JSONArray uids) {

        String resp = ServerApi.reportChatRecord(UserSession.getUserId(), uid, type, uids);

        boolean isSuccess = ApiClient.checkResponse(resp, true);
        if(isSuccess){
            ToastUtils.show("举报成功，我们会尽快处理");
        }
        return isSuccess;
    }

}

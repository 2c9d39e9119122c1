/*
 * Process-wide singleton that wraps follow, unfollow, reminder, complaint, photo and block
 * requests to ServerApi for the logged-in user. Each method builds its request from
 * UserSession.getUserId(), waits for the response body and judges success through ApiClient. Its
 * only state is bothFollowed, which a successful follow sets and clean() resets.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationRepository extends BaseCleaner {

    private static RelationRepository instance;

    public static synchronized RelationRepository getInstance() {
        if (instance == null) {
            instance = new RelationRepository();
        }
        return instance;
    }

    @Override
    public void clean() {
        bothFollowed = false;
    }

    /**
     * Returns the raw result code. -90101 is returned before any success check so callers can tell
     * it apart. Only a successful follow, not an unfollow (action 4), updates bothFollowed from
     * the server's both flag.
     */
    public int followUser(long uid, boolean follow) {
        String body = ServerApi.followOrLike(UserSession.getUserId(), uid, null, follow ? 3 : 4);
        int rc = ApiClient.parseRc(body);
        if (rc == -90101) {
            return -90101;
        }
        if (ApiClient.checkResponse(body, true) && follow) {
            JSONObject data = ApiClient.parseDataObject(body);
            bothFollowed = data.optBoolean("both");
        }
        return rc;
    }

    /**
     * Uses action code 5 of the same followOrLike request and leaves bothFollowed unchanged.
     */
    public boolean unfollowUser(long uid) {
        String body = ServerApi.followOrLike(UserSession.getUserId(), uid, null, 5);
        return ApiClient.checkResponse(body, true);
    }

    public boolean remindUser(int remove, long uid) {
        String body = ServerApi.remindUser(remove, UserSession.getUserId(), uid);
        return ApiClient.checkResponse(body, true);
    }

    public boolean submitComplaint(long reportUid, int type, int level, String reason, int reportId, long roomId) {
        String body = ServerApi.superUserAction(UserSession.getUserId(), reportUid, type, level, reason, reportId, roomId);
        return ApiClient.checkResponse(body, true);
    }

    /**
     * Reuses followOrLike with target uid 0 and the photo array, using action 3 when deleted is
     * true and 4 otherwise.
     */
    public boolean uploadPhotos(JSONArray photos, boolean deleted) {
        String body = ServerApi.followOrLike(UserSession.getUserId(), 0, photos, deleted ? 3 : 4);
        return ApiClient.checkResponse(body, true);
    }

    public boolean setBlocked(long uid, boolean blocked) {
        String body = ServerApi.blackUser(UserSession.getUserId(), uid, blocked);
        return ApiClient.checkResponse(body, true);
    }

    /**
     * Result of the last successful follow; false after clean().
     */
    public boolean bothFollowed;
}

/*
 * Single shared access point for gift data. It fetches the gifts on offer for a target user, sends
 * a gift, and lists gifts a user has received. Fetching the gift list and sending a gift both
 * overwrite the session's gold balance from the server reply. Fetching also sets the shared
 * popularity field. Every call goes out through ApiClient synchronously.
 */
package unnamed;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftManager extends BaseCleaner {

    private static GiftManager instance;
    /**
     * The value from the most recent successful getGiftList; it is 0 until then.
     */
    public int popularity;

    /**
     * Lazily creates the single instance; synchronized so that two threads cannot each create one.
     */
    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    public List<BadgeInfo> getGiftList(long uid) {
        String url = ServerApi.syncGiftList(UserSession.getUserId(), uid);
        ListDataResult<BadgeInfo> result = new ListDataResult<>();

        // The result object itself is returned as the list, filled from the reply's "list" array.
        if (ApiClient.handleResponse(result, url, true)) {
            JSONObject data = result.getData();
            try {
                // Gold and popularity are written before the list is parsed. If a later entry
                // fails to parse, these two are already updated even though null is returned.
                UserSession.gold = data.getInt("gold");
                popularity = data.getInt("popularity");
                JSONArray items = data.getJSONArray("list");
                int n = items.length();
                for (int i = 0; i < n; i++) {
                    JSONObject item = items.getJSONObject(i);
                    BadgeInfo info = new BadgeInfo();
                    info.parse(item);
                    result.add(info);
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        }
        return null;
    }

    @Override
    public void clean() {

    }

    public boolean sendGift(long uid, int id, int num, String text) {
        String url = ServerApi.giveGift(UserSession.getUserId(), uid, id, num, text);
        BaseModel result = new BaseModel();

        if (ApiClient.handleResponse(result, url, true)) {
            try {
                // A reply without gold only prints the error: the gift still counts as sent, the
                // toast still shows and true is returned.
                UserSession.gold = result.getData().getInt("gold");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastUtils.show("礼物已赠送");
            return true;
        }
        return false;
    }

    public List<PropItem> getPropList(long uid) {
        // Unlike the other calls, the request carries only the viewed user's id and not the
        // session user's.
        String url = ServerApi.getReceivedGifts(uid);
        ListDataResult<PropItem> result = new ListDataResult<>();

        if (ApiClient.handleResponse(result, url, true)) {
            JSONObject data = result.getData();
            try {
                JSONArray items = data.getJSONArray("list");
                int n = items.length();
                for (int i = 0; i < n; i++) {
                    JSONObject item = items.getJSONObject(i);
                    PropItem e = new PropItem();
                    e.parseFromJson(item);
                    result.add(e);
                }
                // Null is returned both when the request fails and when any entry fails to parse,
                // so callers cannot tell the two apart.
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}

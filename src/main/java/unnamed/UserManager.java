/*
 * Singleton that loads user data from the server. getUserInfo and loadUserInfo both fetch a simple
 * profile: the first through ApiClient.parseResult, the second through handleResponse followed by
 * explicit parsing. getFollowers builds a list of UserItem from the response's list array. Each
 * method returns null on any failure rather than a partial result.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseCleaner
{
    private static UserManager instance;

    public synchronized static UserManager getInstance()
    {
        if (instance == null)
            instance = new UserManager();
        return instance;
    }

    public UserManager()
    {
    }

    @Override
    public void clean()
    {
    }

    public SimpleProfile getUserInfo(long userId)
    {
        String url = ServerApi.getSimpleProfile(userId);
        SimpleProfile result = ApiClient.parseResult(SimpleProfile.class, url, true);

        // A parsed result that does not report success is also returned as null.
        if (result != null && result.isSuccess())
            return result;

        return null;
    }

    public ListDataResult<UserItem> getFollowers(long userId)
    {
        String url = ServerApi.getFollowList(userId, 2, 0);

        ListDataResult<UserItem> dataResult = new ListDataResult<UserItem>();
        if (ApiClient.handleResponse(dataResult, url, true))
        {
            // A missing list array returns null even when the response succeeded, while an empty
            // array gives an empty result.
            JSONArray jlist = dataResult.getData().optJSONArray("list");
            if (jlist != null)
            {
                int len = jlist.length();
                for (int i = 0; i < len; i++)
                {
                    try
                    {
                        JSONObject jobj = jlist.getJSONObject(i);
                        UserItem userItem = new UserItem();
                        userItem.parseData(jobj);
                        dataResult.add(userItem);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // One malformed entry discards the whole list, unlike HomeManager, which
                        // skips bad entries.
                        return null;
                    }
                }
                return dataResult;
            }
        }

        return null;
    }

    public SimpleProfile loadUserInfo(long userId)
    {
        String response = ServerApi.getSimpleProfile(userId);
        SimpleProfile result = new SimpleProfile();
        if (ApiClient.handleResponse(result, response, true))
        {
            try
            {
                // Parses the data that handleResponse kept. A JSONException falls through to the
                // null return.
                result.parseCurrentData();
                return result;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

}

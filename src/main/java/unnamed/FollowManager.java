/*
 * Keeps four contact lists for the current user, each fetched through ServerApi.getFollowList with
 * a kind number: 1 for followList, 2 for myFollowList, 3 for followMeList, 4 for extraList. A
 * fetch method loads the first page with cursor 0 and replaces its list; a loadMore method
 * requests the next page by the tms of the last entry and appends, so it returns null until a
 * fetch or cache load leaves a non-empty list. The first three lists and the counts are saved to
 * and restored from UserSettings as JSON strings, while clean resets only the in-memory state.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowManager extends BaseCleaner {
	private static FollowManager instance;
	
	/**
	 * followList and the counts below mirror what is saved in UserSettings; the counts change only
	 * through saveCounts, loadCounts or clean.
	 */
	public List<ContactInfo> followList;
	public int followNum;
	public List<ContactInfo> myFollowList;
	public int myFollowNum;
	public List<ContactInfo> followMeList;
	public int followMeNum;
	
	/**
	 * Kind 4 list, held only in memory: it is not saved to UserSettings here and has no count.
	 */
	public List<ContactInfo> extraList;

	public synchronized static FollowManager getInstance() {
		if (instance == null) {
			instance = new FollowManager();
		}

		return instance;
	}
	
	/**
	 * isSchema true stores all three counts; false stores only follow_num and passes -1 so the
	 * other two keep their values.
	 */
	public List<ContactInfo> fetchFollowList(boolean isSchema)
	{
		String res = ServerApi.getFollowList(UserSession.getUserId(), 1, 0);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			try
			{
				// All three counts use getInt whatever isSchema is, so a response missing any of
				// them returns null and changes nothing.
				int follow_num = jsonData.getInt("follow_num");
				int my_follow_num = jsonData.getInt("my_follow_num");
				int follow_me_num = jsonData.getInt("follow_me_num");
				
				if(isSchema)
					saveCounts(follow_num, my_follow_num, follow_me_num);
				else
					saveCounts(follow_num, -1, -1);
				
				JSONArray array = jsonData.getJSONArray("list");
				List<ContactInfo> list = new ArrayList<ContactInfo>();
				int count = array.length();
				for(int i = 0; i < count; i++)
				{
					JSONObject item = array.getJSONObject(i);
					ContactInfo ci = new ContactInfo();
					// Entries that parseFromJson rejects are left out of the list.
					if(ci.parseFromJson(item))
						list.add(ci);
				}
				followList = list;
				// The raw array, rejected entries included, is saved; loadFollowListCache filters
				// it again with the same parse.
				UserSettings.setContactList1(array.toString());
				return list;
			} catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	@Override
	public void clean()
	{
		followList=null;
		myFollowList=null;
		followMeList=null;
		extraList = null;
		followNum=0;
		myFollowNum=0;
		followMeNum=0;
	}
	
	/**
	 * A negative argument keeps the current count, and all three current values are then saved:
	 * with 10, 3 and 7 held, saveCounts(-1, 5, -1) saves 10, 5 and 7. Synchronized so updates from
	 * different fetches do not interleave.
	 */
	public synchronized void saveCounts(int follow_num,int my_follow_num,int follow_me_num)
	{
		if (follow_num >= 0)
			followNum = follow_num;
		if (my_follow_num >= 0)
			myFollowNum = my_follow_num;
		if (follow_me_num >= 0)
			followMeNum = follow_me_num;
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("follow_num", followNum);
			jsonData.put("my_follow_num", myFollowNum);
			jsonData.put("follow_me_num", followMeNum);
			UserSettings.setContactNum(jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean loadCounts()
	{
		// Returns false when nothing is saved or the string does not parse; a key missing from the
		// saved JSON sets its count to 0.
		String str=UserSettings.getContactNum();
		if(!TextUtils.isEmpty(str)){
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(str);
				followNum=jsonData.optInt("follow_num");
				myFollowNum=jsonData.optInt("my_follow_num");
				followMeNum=jsonData.optInt("follow_me_num");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return false;
	}
	
	public boolean loadFollowListCache()
	{
		boolean result = false;
		// The list is replaced with an empty one before reading, so an empty or unreadable cache
		// still leaves a non-null empty list, for which loadMoreFollow returns null. A parse error
		// part-way keeps the entries read so far and returns false.
		followList=new ArrayList<ContactInfo>();
		String value=UserSettings.getContactList1();
		if(!TextUtils.isEmpty(value)){
			JSONArray array;
			try {
				array = new JSONArray(value);
				int count = array.length();
				for (int j = 0; j < count; j++) {
					JSONObject item = array.getJSONObject(j);
					ContactInfo ci = new ContactInfo();
					if(ci.parseFromJson(item))
						followList.add(ci);
				}
				result=true;
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	
	public List<ContactInfo> loadMoreFollow()
	{
		// Without a non-empty list there is no last tms to page from, so null is returned before
		// any request.
		if(followList != null){
			if(followList.size() == 0) return null;
		}else return null;
		List<ContactInfo> result = null;
		String res = ServerApi.getFollowList(UserSession.getUserId(), 1, 
				followList.get(followList.size()-1).tms);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			JSONArray array;
			try
			{
				array = jsonData.getJSONArray("list");
				int count = array.length();
				if(count > 0){
					// A new list of the old entries plus the new page is built and then swapped
					// in, so callers get the whole list, not just the page; an empty page, failed
					// request or parse error returns null and leaves followList as it was. Pages
					// appended here are not written to the cache.
					result = new ArrayList<ContactInfo>();
					result.addAll(followList);
					
					for(int i = 0; i < count; i++)
					{
						JSONObject item = array.getJSONObject(i);
						ContactInfo ci = new ContactInfo();
						if(ci.parseFromJson(item))
							result.add(ci);
					}
					followList = result;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return result ;
	}
	
	public boolean loadMyFollowListCache()
	{
		boolean result = false;
		// Same reset-then-read as loadFollowListCache, for myFollowList from the second saved
		// list.
		myFollowList=new ArrayList<ContactInfo>();
		String value=UserSettings.getContactList2();
		if(!TextUtils.isEmpty(value)){
			JSONArray array;
			try {
				array = new JSONArray(value);
				int count = array.length();
				for (int j = 0; j < count; j++) {
					JSONObject item = array.getJSONObject(j);
					ContactInfo ci = new ContactInfo();
					if(ci.parseFromJson(item))
						myFollowList.add(ci);
				}
				result=true;
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	
	public List<ContactInfo> fetchMyFollowList()
	{
		String res = ServerApi.getFollowList(UserSession.getUserId(), 2, 0);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			try
			{
				// Only my_follow_num is read and saved here; the other two counts keep their
				// values.
				int my_follow_num = jsonData.getInt("my_follow_num");
				saveCounts(-1, my_follow_num, -1);
				
				JSONArray array = jsonData.getJSONArray("list");
				List<ContactInfo> list = new ArrayList<ContactInfo>();
				int count = array.length();
				for(int i = 0; i < count; i++)
				{
					JSONObject item = array.getJSONObject(i);
					ContactInfo ci = new ContactInfo();
					if(ci.parseFromJson(item))
						list.add(ci);
				}
				myFollowList = list;
				UserSettings.setContactList2(array.toString());
				return list;
			} catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public List<ContactInfo> loadMoreMyFollow()
	{
		if(myFollowList != null){
			if(myFollowList.size() == 0) return null;
		}else return null;
		List<ContactInfo> result = null;
		String res = ServerApi.getFollowList(UserSession.getUserId(), 2, 
				myFollowList.get(myFollowList.size()-1).tms);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			JSONArray array;
			try
			{
				array = jsonData.getJSONArray("list");
				int count = array.length();
				if(count > 0){
					result = new ArrayList<ContactInfo>();
					// Same whole-list copy and swap as loadMoreFollow, on myFollowList; the
					// returned list includes earlier entries.
					result.addAll(myFollowList);
					
					for(int i = 0; i < count; i++)
					{
						JSONObject item = array.getJSONObject(i);
						ContactInfo ci = new ContactInfo();
						if(ci.parseFromJson(item))
							result.add(ci);
					}
					myFollowList = result;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return result ;
	}
	
	public boolean loadFollowMeListCache()
	{
		boolean result = false;
		// Same reset-then-read as loadFollowListCache, for followMeList from the third saved list.
		followMeList=new ArrayList<ContactInfo>();
		String value=UserSettings.getContactList3();
		if(!TextUtils.isEmpty(value)){
			JSONArray array;
			try {
				array = new JSONArray(value);
				int count = array.length();
				for (int j = 0; j < count; j++) {
					JSONObject item = array.getJSONObject(j);
					ContactInfo ci = new ContactInfo();
					if(ci.parseFromJson(item))
						followMeList.add(ci);
				}
				result=true;
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
		}
		
		return result;
	}
	
	public List<ContactInfo> fetchFollowMeList()
	{
		String res = ServerApi.getFollowList(UserSession.getUserId(), 3, 0);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			try
			{
				// Only follow_me_num is read and saved here; the other two counts keep their
				// values.
				int follow_me_num = jsonData.getInt("follow_me_num");
				saveCounts(-1, -1, follow_me_num);
				
				JSONArray array = jsonData.getJSONArray("list");
				List<ContactInfo> list = new ArrayList<ContactInfo>();
				int count = array.length();
				for(int i = 0; i < count; i++)
				{
					JSONObject item = array.getJSONObject(i);
					ContactInfo ci = new ContactInfo();
					if(ci.parseFromJson(item))
						list.add(ci);
				}
				followMeList = list;
				UserSettings.setContactList3(array.toString());
				return list;
			} catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public List<ContactInfo> loadMoreFollowMe()
	{
		if(followMeList != null){
			if(followMeList.size() == 0) return null;
		}else return null;
		List<ContactInfo> result = null;
		String res = ServerApi.getFollowList(UserSession.getUserId(), 3, 
				followMeList.get(followMeList.size()-1).tms);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			JSONArray array;
			try
			{
				array = jsonData.getJSONArray("list");
				int count = array.length();
				if(count > 0){
					result = new ArrayList<ContactInfo>();
					// Same whole-list copy and swap as loadMoreFollow, on followMeList.
					result.addAll(followMeList);
					
					for(int i = 0; i < count; i++)
					{
						JSONObject item = array.getJSONObject(i);
						ContactInfo ci = new ContactInfo();
						if(ci.parseFromJson(item))
							result.add(ci);
					}
					followMeList = result;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return result ;
	}

	/**
	 * Kind 4 fetch: no counts are read and nothing is saved, but the result still replaces
	 * extraList.
	 */
	public List<ContactInfo> fetchExtraList() {
		String res = ServerApi.getFollowList(UserSession.getUserId(), 4, 0);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			try
			{
				JSONArray array = jsonData.getJSONArray("list");
				List<ContactInfo> list = new ArrayList<ContactInfo>();
				int count = array.length();
				for(int i = 0; i < count; i++)
				{
					JSONObject item = array.getJSONObject(i);
					ContactInfo ci = new ContactInfo();
					if(ci.parseFromJson(item))
						list.add(ci);
				}
				extraList = list;
				return list;
			} catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public List<ContactInfo> loadMoreExtra() {
		if(extraList != null){
			if(extraList.size() == 0) return null;
		}else return null;
		List<ContactInfo> result = null;
		String res = ServerApi.getFollowList(UserSession.getUserId(), 4, 
				extraList.get(extraList.size()-1).tms);
		if (ApiClient.checkResponse(res, true))
		{
			JSONObject jsonData = ApiClient.parseDataObject(res);
			JSONArray array;
			try
			{
				array = jsonData.getJSONArray("list");
				int count = array.length();
				if(count > 0){
					result = new ArrayList<ContactInfo>();
					result.addAll(extraList);
					
					for(int i = 0; i < count; i++)
					{
						JSONObject item = array.getJSONObject(i);
						ContactInfo ci = new ContactInfo();
						if(ci.parseFromJson(item))
							result.add(ci);
					}
					extraList = result;
				}
				// Unlike the other loadMore methods, a successful response with an empty page
				// returns the unchanged extraList instead of null.
				return extraList ;
			} catch (JSONException e)
			{
				e.printStackTrace();
				return null;
			}
		}

		return null;
	}
}

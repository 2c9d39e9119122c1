/*
 * Fetches course lists, course details and program lists for the current user through ServerApi,
 * checks each response with ApiClient and builds CourseInfo and ProgramInfo objects, returning
 * null when a request or parse fails. A CourseListPage from loadCourseListByType or
 * loadRecommendCourses keeps pageIndex or pageSize, which loadMoreCourses reads to choose how to
 * get the next page: from a queue of ids, or by the updateTime of the last course held. Each next
 * page is filtered against the courses the page already holds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表的数据加载管理器
 */
public class CourseLoader extends BaseCleaner {
	private static CourseLoader instance;
	
	public long cursor;

	public synchronized static CourseLoader getInstance() {
		if (instance == null) {
			instance = new CourseLoader();
		}

		return instance;
	}
	
	//加载指定类型的课程列表
	public CourseListPage loadCourseListByType(int typeIndex)
	{
		CourseListPage result = null;
		String resp = ServerApi.getSpecialCourseList(typeIndex,
				UserSession.getUserId(), 0);
		result = new CourseListPage();
		if (ApiClient.handleResponse(result, resp, true)) {
			// pageIndex keeps the type so loadMoreCourses can route the next request; type 2 pages
			// through the id queue instead of by time.
			result.pageIndex=typeIndex;
			result.courses = new ArrayList<CourseInfo>();
			JSONObject jsonData = result.getData();
			try {

				JSONArray list = jsonData.optJSONArray("list");
				if (null != list) {
					int count = list.length();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							result.courses.add(new CourseInfo(list
									.getJSONObject(i)));
						}
						
						// id_list is read only when list has courses, and it comes from a fresh
						// parse of the raw response; ids stays null when id_list is absent or
						// empty, and loadMoreCourses then loads nothing more.
						if(jsonData.has("id_list")){
							jsonData=ApiClient.parseDataObject(resp);
							JSONArray idJsonArray=jsonData.getJSONArray("id_list");
							count = idJsonArray.length();
							if (count > 0) {
								result.ids = new ArrayList<Long>();
								for (int i = 0; i < count; i++) {
									result.ids.add(idJsonArray.getLong(i));
								}
							}
						}
					}
				}
				// A missing or empty list gives a page marked empty rather than null.
				result.setEmpty(result.courses.size() == 0);
			} catch (JSONException e) {
				e.printStackTrace();
				// One malformed entry discards the whole page, so callers get the same null as for
				// a failed request.
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}

	//加载指定主播的课程列表
	public CourseListPage loadCoursesByAnchor(long anchorUid)
	{
		CourseListPage result = null;
		String resp = ServerApi.getAnchorCourseList(
				UserSession.getUserId(), anchorUid);
		result = new CourseListPage();
		if (ApiClient.handleResponse(result, resp, true)) {
			// The anchor uid is kept as the page's cursor, and a response without list gives an
			// empty page, not null.
			result.cursor=anchorUid;
			JSONObject jsonData = result.getData();
			try {
				result.courses = new ArrayList<CourseInfo>();
				if (jsonData.has("list")) {
					JSONArray list = jsonData.getJSONArray("list");
					int count = list.length();
					for (int i = 0; i < count; i++) {
						result.courses.add(new CourseInfo(list.getJSONObject(i)));
					}
				}
				result.setEmpty(result.courses.size() == 0);

			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		} else {
			result = null;
		}

		return result;
	}
	
	//根据课程获取课程每期详情列表
	public List<ProgramInfo> loadProgramList(long cid, int salon) {
		List<ProgramInfo> result=null;
		String resp=ServerApi.getCourseProgramList(cid, salon);
		// Returns null when the response check fails, and an empty list when list is absent.
		if(ApiClient.checkResponse(resp, true)){
			try
			{
				result = new ArrayList<ProgramInfo>();
				
				JSONObject json=ApiClient.parseDataObject(resp);
				JSONArray array = json.optJSONArray("list");
				if(null != array){
					int count = array.length();
					for(int i=0;i<count ;i++){
						JSONObject item=array.getJSONObject(i);
						ProgramInfo ti=new ProgramInfo();
						// Every key but dur uses a throwing getter, so one item lacking, say,
						// cover_url makes the whole call return null; rewardCount is filled from
						// index.
						ti.programId=item.getLong("id");
						ti.programType=item.getInt("type");
						ti.url=item.getString("audio_url");
						ti.title=item.getString("name");
						ti.picUrl=item.getString("cover_url");
						ti.releaseTime=item.getLong("tms");
						ti.duration=item.optInt("dur");
						ti.rewardCount=item.getInt("index");
						
						result.add(ti);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				result=null;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns null when the request fails or list is missing, and an empty list when list is
	 * present but empty; loadMoreCourses calls it with at most 20 ids at a time.
	 */
	public List<CourseInfo> loadCoursesByIds(JSONArray ids)
	{
		List<CourseInfo> result = null;
		String resp = ServerApi.getCourseListByIds(
				UserSession.getUserId(), ids);
		if (ApiClient.checkResponse(resp, true)) {
			result = new ArrayList<CourseInfo>();
			JSONObject jsonData = ApiClient.parseDataObject(resp);
			try {
				JSONArray list = jsonData.optJSONArray("list");
				if (null != list) {
					int count = list.length();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							result.add(new CourseInfo(list.getJSONObject(i)));
						}
					}
				} else {
					result = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	@Override
	public void clean() {
	}
	
	public CourseInfo loadCourse(long cid)
	{
		CourseInfo result=null;
		String resp=ServerApi.getCourse(UserSession.getUserId(), cid);
		// result is created inside the call so handleResponse can fill its data before getData
		// reads it; a failed check returns null.
		if(ApiClient.handleResponse(result=new CourseInfo(), resp, true)){
			JSONObject json=result.getData();
			try {
				// Here name and head describe the anchor; the course's own name comes from
				// course_name.
				result.anchorUid=json.getLong("uid");
				result.anchorName=json.getString("name");
				result.anchorHead=json.getString("head");
				result.followState=json.optInt("follow_state");
				result.introText=json.optString("intro");
				
				// The id comes from the argument rather than the response, the cover is converted
				// to its medium-size URL, and programNum, count and summary are left unset.
				result.id=cid;
				result.coverUrl=AppNavigator.toMediumImageUrl(json.getString("course_cover"));
				result.name=json.optString("course_name");
				result.programName=json.optString("update_name");
				result.updateTime=json.optLong("update_tms");
				result.isFinished=json.optBoolean("is_finish");
				result.oldPrice=json.optInt("old_price");
				result.price=json.optInt("price");
				result.isPaid=json.optBoolean("ispay");
				result.courseIntro=json.optString("course_intro");
				result.payIntro=json.optString("pay_intro");
				result.sharePrice=json.optInt("share_price");
				
				// programs stays null when program_list is absent; unlike loadProgramList,
				// cover_url is optional here and tms is not read, so releaseTime keeps its
				// default.
				if (json.has("program_list")) {
					result.programs=new ArrayList<ProgramInfo>();
					JSONArray programJsonArray = json.getJSONArray("program_list");
					int count = programJsonArray.length();
					for (int i = 0; i < count; i++) {
						JSONObject item = programJsonArray.getJSONObject(i);
						ProgramInfo cs = new ProgramInfo();
						cs.programId = item.getLong("id");
						cs.programType = item.getInt("type");
						cs.url = item.getString("audio_url");
						cs.title = item.getString("name");
						cs.picUrl = item.optString("cover_url");
						cs.duration = item.optInt("dur");
						cs.rewardCount = item.getInt("index");
						result.programs.add(cs);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result=null;
			}
		} else {
			result=null;
		}
		
		return result;
	}
	
	//推荐课程
	public CourseListPage loadRecommendCourses(int pageSize)
	{
		CourseListPage result=null;
		String resp=ServerApi.getTypeCourseList(pageSize, UserSession.getUserId(), 0);
		result=new CourseListPage();
		if(ApiClient.handleResponse(result,resp, true)){
			// pageSize is stored so that loadMoreCourses, when pageIndex is not positive, pages
			// this list through the same endpoint.
			result.pageSize=pageSize;
			result.courses=new ArrayList<CourseInfo>();
			JSONObject json=result.getData();
			try {
				// Featured recommend_list entries come first and list entries follow, in one
				// combined list; either key may be absent.
				if(json.has("recommend_list")){
					//精品推荐
					JSONArray jsonArray=json.getJSONArray("recommend_list");
					int count= jsonArray.length();
					for(int i=0; i<count; i++)
					{
						result.courses.add(new CourseInfo(jsonArray.getJSONObject(i)));
					}
				}
				
				if(json.has("list")){
					//推荐列表
					JSONArray jsonArray=json.getJSONArray("list");
					int count= jsonArray.length();
					for(int i=0; i<count; i++)
					{
						result.courses.add(new CourseInfo(jsonArray.getJSONObject(i)));
					}
				}
				
				result.setEmpty(result.courses.size() == 0);
			} catch (JSONException e) {
				e.printStackTrace();
				result=null;
			}
		} else {
			result=null;
		}
		return result;
	}
	
	//加载更多
	public List<CourseInfo> loadMoreCourses(CourseListPage listPage)
	{
		List<CourseInfo> result=new ArrayList<CourseInfo>();
		// A positive pageIndex marks a page from loadCourseListByType; otherwise the page is
		// handled as a recommend page and needs pageSize above 0, or null is returned.
		if(listPage.pageIndex>0)
		{
			if(listPage.pageIndex==2){
				//从id列表请求数据，每次最多20个
				if(null!=listPage.ids&&listPage.ids.size() >0)
				{
					JSONArray taskArray = new JSONArray();
					// Sends at most the first 20 queued ids: with 45 queued, 20 go out and 25
					// remain for the next call.
					for(int i = 0; i < 20 && i< listPage.ids.size(); i++)
					{
						taskArray.put(listPage.ids.get(i));
					}
					
					result = loadCoursesByIds(taskArray);
					// On failure the ids stay queued, so the next call asks for the same batch.
					if(result == null)
						return result;
					
					// Drops from the head exactly as many ids as were sent, keeping the queue in
					// step with what was fetched.
					for(int i = 0; i < taskArray.length(); i++)
					{
						listPage.ids.remove(0);
					}
					
					//过滤重复
					if(listPage.courses!=null)
					{
						// Walks backwards so remove(i) only shifts entries already checked; a new
						// course is dropped if its id matches any held course, e.g. held ids 5 and
						// 7 and fetched 7 and 9 leave only 9.
						for (int i = result.size() - 1; i >= 0; i--) {
							long id=result.get(i).id;
							for(CourseInfo item:listPage.courses){
								if(id==item.id)
								{
									result.remove(i);
									break;
								}
							}
						}
					}
				}
			}else{
				//其他类型从课程列表请求
				String resp = ServerApi.getSpecialCourseList(listPage.pageIndex,
						UserSession.getUserId(), listPage.courses.get(listPage.courses.size()-1).updateTime);
				// The request above uses the last held course's updateTime as its cursor, so
				// listPage.courses must be non-empty here; a failed check or a missing list
				// returns the empty list, not null.
				if (ApiClient.checkResponse(resp, true)) {
					try {
						JSONObject jsonData=ApiClient.parseDataObject(resp);
						JSONArray list = jsonData.optJSONArray("list");
						if (null != list) {
							int count = list.length();
							for (int i = 0; i < count; i++) {
								result.add(new CourseInfo(list.getJSONObject(i)));
							}
							
							//过滤重复
							if(listPage.courses!=null)
							{
								for (int i = result.size() - 1; i >= 0; i--) {
									long id=result.get(i).id;
									for(CourseInfo item:listPage.courses){
										if(id==item.id)
										{
											result.remove(i);
											break;
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			//按分类分页请求
			if(listPage.pageSize>0){
				// Same time cursor as the type branch, but on the recommend endpoint with the
				// stored pageSize; unlike that branch, a failed check or parse error returns null.
				String resp = ServerApi.getTypeCourseList(listPage.pageSize,
						UserSession.getUserId(), listPage.courses.get(listPage.courses.size()-1).updateTime);
				if (ApiClient.checkResponse(resp, true)) {
					try {
						JSONObject jsonData=ApiClient.parseDataObject(resp);
						JSONArray list = jsonData.optJSONArray("list");
						if (null != list) {
							int count = list.length();
							for (int i = 0; i < count; i++) {
								result.add(new CourseInfo(list.getJSONObject(i)));
							}
							
							//过滤重复
							if(listPage.courses!=null)
							{
								for (int i = result.size() - 1; i >= 0; i--) {
									long id=result.get(i).id;
									for(CourseInfo item:listPage.courses){
										if(id==item.id)
										{
											result.remove(i);
											break;
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result=null;
					}
				}else
					result=null;
			}else
				result=null;
		}

		return result;
	}
}

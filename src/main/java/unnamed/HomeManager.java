/*
 * Fetches the discover page and parses it into a HomeData, either from the server or from the copy
 * last saved in AppSettings. loadHome calls the server, saves the data object on success, then
 * parses it against the previous snapshot. loadCachedHome parses the saved copy without a previous
 * snapshot. parseHome treats its six sections alike: a non-empty array whose text equals the
 * previous raw text reuses the previous list and is marked unchanged, any other non-empty array is
 * parsed afresh and marked updated, and a missing or empty array leaves the list null.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeManager extends BaseCleaner
{
    /**
     * Created lazily by getInstance. The constructor is public, so other instances can still be
     * made.
     */
    private static HomeManager instance;

    public HomeManager()
    {
    }

    /**
     * Synchronized so two threads cannot both create the instance.
     */
    public synchronized static HomeManager getInstance()
    {
        if (instance == null)
            instance = new HomeManager();

        return instance;
    }

    @Override
    public void clean()
    {
    }

    /**
     * 拉取发现页数据
     * @param prevData 先前数据，为null时课程分类始终视为已更新
     */
    protected HomeData loadHome(HomeData prevData)
    {
        // A failed response check returns null and leaves the saved copy as it was.
        long userId = UserSession.getUserId();
        String response = ServerApi.getDiscoverInfo(userId);
        if (ApiClient.checkResponse(response, true))
        {
            JSONObject dataObj = ApiClient.parseDataObject(response);
            // The saved copy is replaced before parsing, so a response whose sections are all
            // empty also overwrites it.
            AppSettings.setDiscoverInfo(dataObj.toString());

            return parseHome(dataObj, prevData);
        }
        return null;
    }

    protected HomeData loadCachedHome()
    {
        try
        {
            // Cached text that is not a valid JSON object throws JSONException, and the method
            // returns null.
            JSONObject obj = new JSONObject(AppSettings.getDiscoverInfo());
            // With no previous snapshot, every non-empty section counts as updated.
            return parseHome(obj, null);
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    private HomeData parseHome(JSONObject json, HomeData lastHome)
    {
        HomeData result = new HomeData();

        // Course types behave differently from the other sections when empty: they count as
        // updated only when there is no previous snapshot.
        JSONArray jtypes = json.optJSONArray("course_type_list");
        if (jtypes != null && jtypes.length() != 0)
        {
            String raw = jtypes.toString();
            // Equal raw text keeps the same list object. For example, two loads that return the
            // same array string share one list, and the flag stays false.
            if (lastHome != null && lastHome.courseTypesRaw != null && lastHome.courseTypesRaw.equals(raw))
            {
                result.courseTypes = lastHome.courseTypes;
                result.courseTypesRaw = lastHome.courseTypesRaw;
                result.courseTypesUpdated = false;
            }
            else
            {
                result.courseTypes = new ArrayList<CourseType>();
                int len = jtypes.length();
                for (int i = 0; i < len; i++)
                {
                    try
                    {
                        // A bad entry is logged and skipped, so one malformed element does not
                        // drop the whole section. The raw text still records the full array.
                        result.courseTypes.add(new CourseType(jtypes.getJSONObject(i)));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                result.courseTypesRaw = raw;
                result.courseTypesUpdated = true;
            }
        }
        else
        {
            if (lastHome == null)
                result.courseTypesUpdated = true;
            else
                result.courseTypesUpdated = false;
        }

        JSONArray jbanners = json.optJSONArray("banner_list");
        if (jbanners != null && jbanners.length() != 0)
        {
            String raw = jbanners.toString();
            if (lastHome != null && lastHome.bannersRaw != null && lastHome.bannersRaw.equals(raw))
            {
                result.banners = lastHome.banners;
                result.bannersRaw = lastHome.bannersRaw;
                result.bannersUpdated = false;
            }
            else
            {
                result.banners = new ArrayList<JumpTarget>();
                int len = jbanners.length();
                for (int i = 0; i < len; i++)
                {
                    try
                    {
                        result.banners.add(new JumpTarget(jbanners.getJSONObject(i)));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                result.bannersRaw = raw;
                result.bannersUpdated = true;
            }
        }
        else
            result.bannersUpdated = lastHome != null && lastHome.banners != null && lastHome.banners.size() > 0;

        JSONArray jlives = json.optJSONArray("live_list");
        if (jlives != null && jlives.length() != 0)
        {
            String raw = jlives.toString();
            if (lastHome != null && lastHome.livesRaw != null && lastHome.livesRaw.equals(raw))
            {
                result.lives = lastHome.lives;
                result.livesRaw = lastHome.livesRaw;
                result.livesUpdated = false;
            }
            else
            {
                result.lives = new ArrayList<LiveItem>();
                int len = jlives.length();
                for (int i = 0; i < len; i++)
                {
                    try
                    {
                        result.lives.add(new LiveItem(jlives.getJSONObject(i)));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                result.livesRaw = raw;
                result.livesUpdated = true;
            }
        }
        else
            result.livesUpdated = lastHome != null && lastHome.lives != null && lastHome.lives.size() > 0;

        // Check-in entries are read from the daka_list key.
        JSONArray jdakas = json.optJSONArray("daka_list");
        if (jdakas != null && jdakas.length() != 0)
        {
            String raw = jdakas.toString();
            if (lastHome != null && lastHome.checkInsRaw != null && lastHome.checkInsRaw.equals(raw))
            {
                result.checkIns = lastHome.checkIns;
                result.checkInsRaw = lastHome.checkInsRaw;
                result.checkInsUpdated = false;
            }
            else
            {
                result.checkIns = new ArrayList<CheckInItem>();
                int len = jdakas.length();
                for (int i = 0; i < len; i++)
                {
                    try
                    {
                        result.checkIns.add(new CheckInItem(jdakas.getJSONObject(i)));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                result.checkInsRaw = raw;
                result.checkInsUpdated = true;
            }
        }
        else
            result.checkInsUpdated = lastHome != null && lastHome.checkIns != null && lastHome.checkIns.size() > 0;

        JSONArray jcourses = json.optJSONArray("course_list");
        if (jcourses != null && jcourses.length() != 0)
        {
            String raw = jcourses.toString();
            if (lastHome != null && lastHome.coursesRaw != null && lastHome.coursesRaw.equals(raw))
            {
                result.courses = lastHome.courses;
                result.coursesRaw = lastHome.coursesRaw;
                result.coursesUpdated = false;
            }
            else
            {
                result.courses = new ArrayList<CourseInfo>();
                int len = jcourses.length();
                for (int i = 0; i < len; i++)
                {
                    try
                    {
                        result.courses.add(new CourseInfo(jcourses.getJSONObject(i)));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                result.coursesRaw = raw;
                result.coursesUpdated = true;
            }
        }
        else
            result.coursesUpdated = lastHome != null && lastHome.courses != null && lastHome.courses.size() > 0;

        // Programs are built field by field here. The keys uid, name, head, program_id, audio_url,
        // program_name and program_url are required; program type and duration default to 0.
        JSONArray shows = json.optJSONArray("program_list");
        if (shows != null && shows.length() != 0)
        {
            String raw = shows.toString();
            if (lastHome != null && lastHome.programsRaw != null && lastHome.programsRaw.equals(raw))
            {
                result.programs = lastHome.programs;
                result.programsRaw = lastHome.programsRaw;
                result.programsUpdated = false;
            }
            else
            {
                result.programs = new ArrayList<ProgramInfo>();
                int len = shows.length();
                for (int i = 0; i < len; i++)
                {
                    try
                    {
                        JSONObject jshow = shows.getJSONObject(i);

                        ProgramInfo info = new ProgramInfo();
                        info.userId = jshow.getLong("uid");
                        info.programName = jshow.getString("name");
                        info.headUrl = jshow.getString("head");
                        info.programType = jshow.optInt("program_type");
                        info.programId = jshow.getLong("program_id");
                        info.url = jshow.getString("audio_url");
                        info.title = jshow.getString("program_name");
                        // The picture URL passes through AppNavigator.toMediumImageUrl before it
                        // is stored.
                        info.picUrl = AppNavigator.toMediumImageUrl(jshow.getString("program_url"));
                        info.duration = jshow.optInt("program_dur");

                        result.programs.add(info);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                result.programsRaw = raw;
                result.programsUpdated = true;
            }
        }
        else
            result.programsUpdated = lastHome != null && lastHome.programs != null && lastHome.programs.size() > 0;

        return result;
    }
}

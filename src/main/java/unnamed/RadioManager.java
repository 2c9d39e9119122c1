/*
 * Fetches the current user's radio data in one request and builds a MyRadioInfo from it. The
 * collect count is always read. Then either the radio object is parsed with its specials and
 * program list, or, when there is no radio, the recommend list is read. Program lists go through
 * ProgramManager.parsePrograms and specials through SpecialInfo.parseJson.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的电台数据
 */
public class RadioManager extends BaseCleaner {

    private static RadioManager instance;

    public static synchronized RadioManager getInstance() {
        if (instance == null) {
            instance = new RadioManager();
        }
        return instance;
    }

    @Override
    public void clean() {
    }

    /**
     * A rejected response or a missing required key gives null.
     */
    public MyRadioInfo getMyRadio() {
        String json = ServerApi.getMyRadio(UserSession.getUserId());
        if (ApiClient.checkResponse(json, true)) {
            try {
                JSONObject data = ApiClient.parseDataObject(json);
                MyRadioInfo info = new MyRadioInfo();
                info.collectCount = data.optInt("collect");
                JSONObject radioObj = data.optJSONObject("radio");
                if (radioObj != null) {
                    MyRadioInfo.Radio radio = new MyRadioInfo.Radio();
                    // id and uid are required. Without either, the JSONException ends the parse
                    // and getMyRadio returns null; the other radio keys fall back to 0 or an empty
                    // string.
                    radio.radioId = radioObj.getLong("id");
                    radio.uid = radioObj.getLong("uid");
                    radio.name = radioObj.optString("name");
                    radio.head = radioObj.optString("head");
                    radio.title = radioObj.optString("title");
                    radio.cover = radioObj.optString("cover");
                    radio.anchorType = radioObj.optInt("anchor_type");
                    radio.fansName = radioObj.optString("fans_name");
                    radio.fansCount = radioObj.optInt("fans");
                    radio.authInfo = radioObj.optString("auth_info");
                    radio.intro = radioObj.optString("intro");
                    JSONArray specials = radioObj.optJSONArray("special_list");
                    // Without special_list the list stays null, not empty. The same holds for a
                    // missing program_list or recommend_list, which parsePrograms returns as null.
                    if (specials != null) {
                        radio.specialList = new ArrayList<SpecialInfo>();
                        for (int i = 0; i < specials.length(); i++) {
                            SpecialInfo special = new SpecialInfo();
                            special.parseJson(specials.getJSONObject(i));
                            radio.specialList.add(special);
                        }
                    }
                    radio.programList = ProgramManager.parsePrograms(radioObj.optJSONArray("program_list"));
                    info.radio = radio;
                } else {
                    // Recommendations are read only when no radio exists, so radio and
                    // recommendList are never both set.
                    info.recommendList = ProgramManager.parsePrograms(data.optJSONArray("recommend_list"));
                }
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

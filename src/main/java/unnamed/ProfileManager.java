/*
 * A process-wide singleton wrapping profile-related server calls. Each request method calls
 * ServerApi, gates the reply with ApiClient.checkResponse, reads the data object, and then returns
 * a value or fills a ProfileDetail. On failure it falls back to null, false, 0 or an empty string.
 * The request methods return the parsed reply directly. bindProfileLongClick shows the intended
 * threading: it runs buildDeviceInfo inside TimedExecutor and posts the dialog back with
 * runOnUiThread. syncRecentUsers also sends its work to TimedExecutor. The only instance state is
 * cachedNames, which loadHotHobbies refills.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.profile.ProfileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager extends BaseCleaner {
    private static ProfileManager instance;

    /**
     * Set only by loadHotHobbies. It stays null until the first successful parse, then the same
     * list is cleared and refilled in place.
     */
    public List<String> cachedNames;

    /**
     * Creates the instance lazily. synchronized stops two first callers from creating two
     * instances.
     */
    public static synchronized ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /**
     * 同步用户资料
     */
    public long updateProfile(JSONObject data) {
        // Defaults noLevel to false, so the -1001 check below applies.
        return updateProfile(data, false);
    }

    /**
     * With noLevel false, an rc of -1001 is returned as -1001 before the general check runs.
     * Otherwise the result is the reply's tms on success, or 0 on failure. With noLevel true the
     * rc is not checked on its own, so only tms or 0 can come back.
     */
    public long updateProfile(JSONObject data, boolean noLevel) {
        String response = ServerApi.updateProfile(UserSession.getUserId(), data, noLevel);
        if (!noLevel) {
            int rc = ApiClient.parseRc(response);
            if (rc == -1001) {
                return -1001L;
            }
        }
        // 解析结果集
        if (ApiClient.checkResponse(response, true)) {
            JSONObject obj = ApiClient.parseDataObject(response);
            // optLong yields 0 when tms is absent, which looks the same as a failure to the
            // caller.
            return obj.optLong("tms");
        }
        return 0;
    }

    /**
     * 加载直播间用户资料
     */
    public RankUserInfo fetchRoomDetail(long uid, long roomId) {
        // 发送请求
        String response = ServerApi.getLiveProfile(uid, UserSession.getUserId(), roomId);
        // 解析结果集
        if (ApiClient.checkResponse(response, true)) {
            // 解析用户资料
            JSONObject obj = ApiClient.parseDataObject(response);
            // Returns null when the reply fails the check or parseJson throws. A partly filled
            // info is never handed out.
            try {
                RankUserInfo info = new RankUserInfo();
                info.parseJson(obj);
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取本地缓存的用户简要资料，包括昵称、头像。
     */
    public ProfileDetail getUserInfo(long uid) {
        // Reads only the local ChatDatabase copy and sends no request. The result can be null, as
        // refreshUserInfo also expects.
        return ChatDatabase.getProfile(uid);
    }

    /**
     * 加载用户简要资料，包括昵称、头像。
     */
    public ProfileDetail loadUserInfo(long uid, boolean verify) {
        // 发送请求
        String response = ServerApi.getSimpleProfile(uid);
        // 解析结果集
        if (ApiClient.checkResponse(response, verify)) {
            // 解析用户资料
            JSONObject obj = ApiClient.parseDataObject(response);
            // Every field uses a strict getter, so one missing key makes the method return null
            // instead of a half-filled profile. verify is passed straight to checkResponse; getAge
            // passes false.
            ProfileDetail userProfile = new ProfileDetail();
            try {
                userProfile.uid = obj.getLong("uid");
                userProfile.nickname = obj.getString("name");
                userProfile.avatarUrl = obj.getString("head");
                userProfile.gender = obj.getInt("gender");
                userProfile.birthday = obj.getString("birthday");
                return userProfile;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Installs the long-press only in login mode or when UpdateManager.isAbcChannel is set;
     * otherwise headView is left alone. A press shows an alert and fetches buildDeviceInfo on
     * TimedExecutor. It then calls ProfileViewHelper.resetActivity and builds the dialog on the UI
     * thread.
     */
    public void bindProfileLongClick(final MyActivity activity, final View headView, final long uid, final String title) {
        if (UserSession.isLoginMode() || UpdateManager.isAbcChannel) {
            headView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ProfileViewHelper.showAlert(activity, null, "\u6b63\u5728\u67e5\u8be2...");
                    TimedExecutor.executeTimed(new Runnable() {
                        public void run() {
                            try {
                                final String info = buildDeviceInfo(uid);
                                ProfileViewHelper.resetActivity(activity);
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            // A null info, from a failed device-info request,
                                            // shows no dialog.
                                            if (info != null) {
                                                // An empty or null title falls back to a fixed
                                                // caption.
                                                String dialogTitle = TextUtils.isEmpty(title) ? "\u7528\u6237\u8be6\u60c5" : title;
                                                // Inside ProfileActivity the button gets a null
                                                // listener. Everywhere else it opens the profile for
                                                // uid.
                                                boolean isProfile = activity instanceof ProfileActivity;
                                                String buttonText = isProfile ? "\u77e5\u9053\u4e86" : "\u67e5\u770b\u8d44\u6599";
                                                OnClickListener listener = isProfile ? null : new OnClickListener() {
                                                    public void onClick(View v) {
                                                        AppNavigator.openProfile(activity, uid);
                                                    }
                                                };
                                                PromptDialog dialog = new PromptDialog(activity, true,
                                                        dialogTitle, info, buttonText, listener, true);
                                                // Only a caller-given title becomes copyable by
                                                // tapping the dialog's title view; the fallback
                                                // caption does not.
                                                if (!TextUtils.isEmpty(title)) {
                                                    dialog.findViewById(R.id.tv_title).setOnClickListener(new OnClickListener() {
                                                        public void onClick(View v) {
                                                            SystemUtils.copyToClipboard(activity, title, true);
                                                        }
                                                    });
                                                }
                                                // Left-aligned because the body is the multi-line
                                                // label:value text from buildDeviceInfo.
                                                dialog.setContentGravity(Gravity.LEFT);
                                                dialog.show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Returning true consumes the long press, so the view does not also deliver its
                    // normal click.
                    return true;
                }
            });
        }
    }

    /**
     * Updates info in place and then calls uploadExtra. Returns false for a null info, a rejected
     * reply or any missing member field. Fields written before a missing one keep their new
     * values.
     */
    public boolean refreshMembership(ProfileDetail info) {
        if (info == null) {
            return false;
        }
        // 发送请求
        String response = ServerApi.getMember(info.uid);
        if (ApiClient.checkResponse(response, true)) {
            // 解析结果集
            JSONObject obj = ApiClient.parseDataObject(response);
            try {
                JSONObject member = obj.getJSONObject("member");
                info.memType = member.getInt("mem_type");
                info.memLevel = member.getInt("mem_level");
                info.memExpire = member.getLong("mem_expire");
                info.uploadExtra();
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 加载用户详细资料
     */
    public boolean refreshUserInfo(long uid, ProfileDetail profile) {
        // The tms of the given or cached profile. It stays 0 only when neither exists and a fresh
        // ProfileDetail is filled.
        long updated = 0;
        // Without a caller profile, the cached one is loaded and filled in place. When nothing is
        // cached, a new object is filled but never returned, so the caller only gets the boolean,
        // and the filled data is kept only through calls made on it such as uploadExtra.
        if (profile == null) {
            profile = ChatDatabase.getProfile(uid);
            if (profile == null) {
                profile = new ProfileDetail();
            } else {
                updated = profile.tms;
            }
        } else {
            updated = profile.tms;
        }
        // 发送请求
        String response = ServerApi.getUserProfile(UserSession.getUserId(), uid, updated);
        // 解析结果集
        if (ApiClient.checkResponse(response, true)) {
            // 解析用户资料
            JSONObject object = ApiClient.parseDataObject(response);
            try {
                // These fields are read only when viewing someone else; for the own uid they keep
                // their earlier values. Keys map to fields as written, such as flw_state into age
                // and like_state into distance, so callers must read these fields with the same
                // mapping.
                if (uid != UserSession.getUserId()) {
                    // 加载关注状态
                    profile.age = object.optInt("flw_state"); // 关注状态
                    profile.distance = object.optInt("like_state"); // 喜欢状态
                    profile.score = object.optInt("online_state"); // 在线状态
                    profile.visitCount = object.optInt("black_state"); // 拉黑状态
                    profile.online = object.optBoolean("can_chat"); // 是否能聊
                }
                // A missing level becomes 0. For the own uid that value is also copied into
                // UserSession.loginType.
                profile.level = object.optInt("level"); // 等级
                if (uid == UserSession.getUserId()) {
                    UserSession.loginType = profile.level;
                }
                profile.lastSeen = object.optInt("live_uid"); // 直播UID

                // 认证信息
                profile.fans = object.optInt("auth_state"); // 认证状态
                profile.bio = object.optString("auth_info"); // 认证详情
                profile.verified = object.optBoolean("is_sole");

                profile.ranking = object.optInt("anchor_type");
                profile.nickname2 = object.optString("fans_name");
                profile.rank = object.optInt("fans_num");
                profile.hasVoice = object.optBoolean("open_dhfan");
                profile.hidden = object.optBoolean("is_dhfan");
                profile.loveUid = object.optLong("love_uid");

                // Each section below is parsed only when its key exists. Inside a present section
                // the strict getters throw on a missing field. The method then returns false, but
                // the fields written before the missing one stay changed.
                if (object.has("profile")) {
                    // 加载个人资料
                    JSONObject obj = object.getJSONObject("profile");
                    profile.parseDetail(false, obj);
                    profile.uploadExtra();
                }

                if (object.has("live_preview")) {
                    // 直播预告信息
                    JSONObject liveObj = object.getJSONObject("live_preview");
                    profile.lastLogin = liveObj.getLong("id"); // 直播ID
                    profile.address = liveObj.getString("cover"); // 直播封面
                    profile.signature = liveObj.getString("title"); // 直播标题
                    profile.lastUpdate = liveObj.getLong("tms"); // 直播时间
                }

                if (object.has("course")) {
                    // 课程
                    JSONObject courseObj = object.getJSONObject("course");
                    // course_num is read from the outer object, not from courseObj.
                    CourseInfo courseInfo = new CourseInfo(courseObj);
                    profile.location = courseInfo; // 课程信息
                    profile.courseCount = object.optInt("course_num"); // 课程个数
                }

                if (object.has("radio")) {
                    // 加载电台信息
                    JSONObject radioObj = object.getJSONObject("radio");
                    profile.loveTime = radioObj.optLong("id"); // 电台ID
                    // The icon URL passes through toMediumImageUrl before it is stored. Missing
                    // radio fields become 0 or an empty string through opt.
                    profile.background = AppNavigator.toMediumImageUrl(radioObj.optString("icon")); // 电台图标URL
                    profile.remark = radioObj.optString("name"); // 电台名称
                    profile.intro = radioObj.optString("program_name"); // 节目名称
                }

                if (object.has("medal")) {
                    // 勋章
                    JSONArray array = object.getJSONArray("medal");
                    int length = array.length();
                    // An empty medal array leaves profile.gifts as it was; only a non-empty array
                    // replaces it with a new list.
                    if (length > 0) {
                        profile.gifts = new ArrayList<Tag>();
                        for (int i = 0; i < length; i++) {
                            JSONObject data = array.getJSONObject(i);
                            Tag tag = new Tag();
                            tag.id = data.getLong("anchor_uid");
                            tag.name = data.getString("fans_name");
                            profile.gifts.add(tag);
                        }
                    }
                }

                if (object.has("achv")) {
                    // 成就
                    JSONArray array = object.getJSONArray("achv");
                    int length = array.length();
                    // As with medals, an empty achv array leaves profile.badges unchanged.
                    if (length > 0) {
                        profile.badges = new ArrayList<ServiceItem>();
                        for (int i = 0; i < length; i++) {
                            JSONObject data = array.getJSONObject(i);
                            ServiceItem item = new ServiceItem();
                            item.fromJson(data);
                            profile.badges.add(item);
                        }
                    }
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Age from the user's simple profile (birthday), 0 when it cannot be loaded.
     */
    public int getAge(long uid) {
        // Uses the network lookup with verify false, not the local cache that getUserInfo reads.
        ProfileDetail profile = loadUserInfo(uid, false);
        return profile == null ? 0 : AppNavigator.getAge(profile.birthday);
    }

    /**
     * 获取与目标用户的状态
     */
    public int fetchFollowState(long targetUid) {
        // 0 is also returned for a failed request or a missing state, so callers cannot tell it
        // apart from a real state 0.
        int state = 0;
        // 发送请求
        String response = ServerApi.getFollowState(UserSession.getUserId(), targetUid);
        // 解析结果集
        if (ApiClient.checkResponse(response, true)) {
            JSONObject object = ApiClient.parseDataObject(response);
            try {
                state = object.getInt("state");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * 上传相册照片
     */
    public String uploadAlbum(File file) {
        // 上传网络相册
        String response = ServerApi.uploadFile(3, file, "album.jpg");
        // 解析结果集
        if (ApiClient.checkResponse(response, false)) {
            JSONObject obj = ApiClient.parseDataObject(response);
            String url = obj.optString("url");
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // Reached on any failure, including a passing reply with no url. The toast is shown and an
        // empty string, not null, is returned.
        ToastUtils.show("图片上传失败，请重新提交");
        return "";
    }

    /**
     * 上传介绍语音
     */
    public String uploadIntro(File file) {
        // 上传签名语音
        String response = ServerApi.uploadFile(7, file, "intro.amr");
        // 解析结果集
        if (ApiClient.checkResponse(response, false)) {
            JSONObject obj = ApiClient.parseDataObject(response);
            String url = obj.optString("url");
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // Same failure path as uploadAlbum: a toast, then an empty string.
        ToastUtils.show("语音上传失败，请重新提交");
        return "";
    }

    /**
     * 获取用户手机信息
     */
    public String buildDeviceInfo(long uid) {
        // 发送请求
        String response = ServerApi.getMobileInfo(UserSession.getUserId(), uid);
        // 解析结果集
        if (ApiClient.checkResponse(response, true)) {
            JSONObject obj = ApiClient.parseDataObject(response);
            // Builds one label:value line per field, separated by newlines, with no newline after
            // the final network line.
            StringBuffer sb = new StringBuffer();
            sb.append("用户类型：" + obj.optString("user") + "\n");
            sb.append("操作系统：");
            int os = obj.optInt("ct");
            // ct 1 appends nothing, ct 2 and 3 append a platform name, and any other value appends
            // the raw number, so ct 5 gives 5. The os value follows after a space; opt returns
            // null for an absent key, so the text null is appended.
            switch (os) {
                case 1:
                    break;
                case 2:
                    sb.append("Android");
                    break;
                case 3:
                    sb.append("WinPhone");
                    break;
                default:
                    sb.append(os);
                    break;
            }
            sb.append(" " + obj.opt("os") + "\n");
            sb.append("应用版本：" + obj.optString("version") + "\n");
            sb.append("来源渠道：" + obj.optString("channel") + "\n");
            sb.append("当前渠道：" + obj.optString("cur_channel") + "\n");

            int live_ct = obj.optInt("live_ct");
            // live_ct 1 reports PC together with its pccv value. 0, a missing value or any other
            // value reports a phone.
            if (live_ct == 1) {
                sb.append("直播设备：PC " + obj.optString("pccv") + "\n");
            } else {
                sb.append("直播设备：手机" + "\n");
            }

            sb.append("手机型号：" + obj.optString("device") + "\n");
            sb.append("屏幕宽高：" + obj.optString("screen") + "\n");
            sb.append("运营商名：" + obj.optString("operator") + "\n");
            sb.append("网络模式：" + obj.optString("net"));
            return sb.toString();
        }
        return null;
    }

    /**
     * 同步云端资料
     */
    public void syncRecentUsers() {
        // Read on the calling thread. The worker only uses this snapshot of the list.
        final List<SysInfo> list = ChatDatabase.getSystemAccounts();
        TimedExecutor.executeTimed(new Runnable() {
            public void run() {
                if (list.size() > 0) {
                    JSONObject obj = null;
                    JSONArray array = new JSONArray();
                    int length = list.size();
                    // Up to 3 attempts. Each attempt rebuilds the uid/tms array and sends it. A
                    // passing reply saves every returned account and breaks out before the sleep.
                    // A rejected reply or a JSONException leads to a 1-second pause and another
                    // try. After the third failure the sync stops without reporting.
                    for (int i = 0; i < 3; i++) {
                        try {
                            array = new JSONArray();
                            length = list.size();
                            for (int j = 0; j < length; j++) {
                                obj = new JSONObject();
                                obj.put("uid", list.get(j).uid);
                                obj.put("tms", list.get(j).tms);
                                array.put(obj);
                            }
                            // 发送请求
                            String response = ServerApi.syncProfileList(1, array);
                            // 解析结果集
                            if (ApiClient.checkResponse(response, false)) {
                                obj = ApiClient.parseDataObject(response);
                                // obj and array are reused for the reply, which is why the request
                                // array and length are rebuilt at the top of each attempt.
                                array = obj.getJSONArray("list");
                                length = array.length();
                                for (int k = 0; k < length; k++) {
                                    obj = array.getJSONObject(k);
                                    SysInfo account = new SysInfo();
                                    account.uid = obj.getLong("uid");
                                    account.name = obj.getString("name");
                                    account.iconUrl = obj.getString("head");
                                    account.tms = obj.getLong("tms");
                                    // Accounts are saved one at a time. A JSONException partway
                                    // keeps the earlier saves and retries the whole batch.
                                    ChatDatabase.saveSystemAccount(account);
                                }
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Also runs after the third failed attempt, just before the loop ends.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载列表
     */
    public boolean loadHotHobbies() {
        // 发送请求
        String response = ServerApi.getHotHobbies();
        // 解析结果集
        if (ApiClient.checkResponse(response, true)) {
            JSONObject obj = ApiClient.parseDataObject(response);
            try {
                JSONArray array = obj.getJSONArray("list");
                if (cachedNames == null) {
                    cachedNames = new ArrayList<String>();
                } else {
                    cachedNames.clear();
                }
                // A JSONException on a later element leaves the list cleared and only partly
                // filled, and the method returns false.
                for (int i = 0, len = array.length(); i < len; i++) {
                    cachedNames.add(array.getString(i));
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Releases nothing; cachedNames stays as it is.
     */
    @Override
    public void clean() {
    }
}

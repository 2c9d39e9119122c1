/*
 * Routes the user to the screen that a JumpTarget's type names, and keeps the launch-advert jump
 * cached in app settings. syncOpenAd downloads the advert and stores its JSON. loadPendingJump
 * later reads that JSON back, records its display seconds and timestamp on this single instance,
 * and rebuilds the JumpTarget that handleJump then opens.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.radio.RadioChannelActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpManager extends BaseCleaner {

    private static JumpManager instance;

    /**
     * Seconds value from the last stored launch advert; it is set by loadPendingJump.
     */
    public int second;
    /**
     * Timestamp from the stored advert's "tms" key; it is set by loadPendingJump.
     */
    public long timestamp;

    public static synchronized JumpManager getInstance() {
        if (instance == null) {
            instance = new JumpManager();
        }
        return instance;
    }

    @Override
    public void clean() {

    }

    /**
     * Types outside 1 to 7 do nothing. Any exception raised while opening a screen is printed and
     * swallowed, so a bad target never reaches the caller.
     */
    public void handleJump(final MyActivity activity, JumpTarget jump) {
        try {
            final long uid = jump.uid;
            switch (jump.type) {
                case 1: { // 单节目
                    AppNavigator.openProgram(activity, jump.uid, jump.userName, jump.headUrl,
                            jump.programId, jump.programType, jump.audioUrl, jump.programName,
                            jump.picUrl, jump.programDuration);
                    break;
                }
                case 2: { // 广播电台
                    // The radio screen is opened with the owner's uid, not radioId.
                    Intent intent = new Intent(activity, RadioInfoActivity.class)
                            .putExtra("uid", jump.uid)
                            .putExtra("name", jump.radioName);
                    activity.startActivity(intent);
                    break;
                }
                case 3: { // 网页
                    // The openInBrowser flag chooses between the system browser via ACTION_VIEW
                    // and the in-app web page that carries the share fields.
                    if (jump.openInBrowser) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jump.webUrl));
                        activity.startActivity(intent);
                    } else {
                        WebLauncher.getInstance()
                                .openWebWithShareInfo(activity, jump.webUrl, jump.webTitle, jump.shareTitle, jump.shareDesc, jump.sharePicUrl, jump.shareUrl);
                    }
                    break;
                }
                case 4: { // 频道
                    Intent intent = new Intent(activity, RadioChannelActivity.class)
                            .putExtra("id", jump.channelId)
                            .putExtra("name", jump.channelName);
                    activity.startActivity(intent);
                    break;
                }
                case 5: { // 用户
                    AppNavigator.openProfileWithName(activity, jump.uid, jump.userName);
                    break;
                }
                case 6: {
                    // The name and uid are copied into finals because the callback runs later, and
                    // a failed entry falls back to that user's profile.
                    final String userName = jump.userName;
                    AppNavigator.enterLiveRoom(activity, uid, new SuccessCallback() {
                        @Override
                        public void onResult(boolean isEnter) {
                            if (!isEnter) {
                                AppNavigator.openProfileWithName(activity, uid, userName);
                            }
                        }
                    });
                    break;
                }
                case 7: {
                    AppNavigator.openCourseInfo(activity, jump.courseId, null);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void syncOpenAd() {
        String json;
        String url = ServerApi.getOpenAd();
        // Result code -1001 stores an empty string, which makes loadPendingJump return null and so
        // clears the cached advert. Any other failure returns early and keeps the previously
        // stored advert.
        if (ApiClient.parseRc(url) == -1001) {
            json = "";
        } else if (ApiClient.checkResponse(url, false)) {
            json = ApiClient.parseDataObject(url).toString();
        } else {
            return;
        }
        AppSettings.setLauncherInfo(json);
    }

    public JumpTarget loadPendingJump() {
        String json = AppSettings.getLauncherInfo();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                // These fields are set before the target is built, so they keep these values even
                // if building the JumpTarget then throws and null is returned.
                second = obj.getInt("second");
                timestamp = obj.getLong("tms");
                return new JumpTarget(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

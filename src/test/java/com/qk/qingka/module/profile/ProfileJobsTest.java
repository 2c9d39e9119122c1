/*
 * Robolectric tests that drive the profile screens end to end: each test opens a user's
 * ProfileActivity from the main screen through AppNavigator, clicks its views, and checks both the
 * shown text and the records held in ApiServer's state. A screen started by a click is taken from
 * the starting activity's shadow (started for plain starts, startedForResult for result-bearing
 * ones) and built with Robolectric; once it finishes, returnTo feeds its result back, so an edit
 * step must run startedForResult, act, then returnTo, in that order. Before every test the Gallery
 * provider is registered under MediaStore's authority and serves the one picture a test puts in
 * its static field. The Microphone shadow writes a fixed 3-second recording when stopped.
 */
package com.qk.qingka.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.image.crop.CropImageActivity;
import com.qk.qingka.image.select.ImageSelectActivity;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.MainScreenTest;
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.module.course.CourseInfoActivity;
import com.qk.qingka.module.gift.GiftShopActivity;
import com.qk.qingka.module.gift.ReceiveGiftActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.pay.VipCenterActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.qk.qingka.stub.ApiServer;

import java.io.File;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;
import unnamed.AppNavigator;
import unnamed.UserSession;
import unnamed.UserSettings;
import unnamed.AudioRecorder;
import unnamed.ImageHelper;
import unnamed.LocationStore;

/** Profiles (ProfileActivity, ProfileManager.refreshUserInfo) and their editing, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends MainScreenTest {

    /**
     * Runs before each test, so every test starts with an empty gallery and a freshly registered
     * provider.
     */
    @Before
    public void phoneGallery() {
        // The field is static and so outlives a test; clearing it keeps one test's photo from
        // showing up in the next test's gallery.
        Gallery.picture = null;
        // Registering under MediaStore's authority makes image pickers that query MediaStore read
        // Gallery's cursor.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** The screen a click started (other screens started on the way are passed over). */
    private static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
        // A one-element array lets the polling lambda keep the matching intent, since a lambda can
        // only capture effectively final locals.
        final Intent[] next = new Intent[1];
        // Each poll pops one intent from the shadow's queue, and intents of other classes are
        // dropped, so a screen started before the wanted one can no longer be fetched afterwards.
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        // The activity is built from the captured intent so its extras reach onCreate, and setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Opens a user's profile from the main screen the way avatars and lists do (AppNavigator.openProfile). */
    private ProfileActivity openProfile(long uid) throws Exception {
        // The main screen is the activity the navigator starts from, and its shadow is where
        // started() looks for the profile intent.
        MainActivity main = launch(new Intent());
        AppNavigator.openProfile(main, uid);
        return started(main, ProfileActivity.class);
    }

    /**
     * Reads a TextView's current text by id so it can be compared exactly.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheSeededUser() throws Exception {
        // 20002 is the seeded user whose name, city, tags, fan club, album and role are checked
        // below.
        ProfileActivity profile = openProfile(20002);
        View page = profile.getWindow().getDecorView();
        // waitForTexts polls until every string is on the page; the city line carries its leading
        // separator, and the album label carries the photo count.
        waitForTexts(page, "小夜主播", "  |  上海", "情感夜话", "恋爱心事", "粉丝: 小夜的铁粉团 ", "相册(3)", "主持人");
        // The expected age counts whole years from the seeded birth date to today, so it changes
        // on the birthday and not at the start of the year.
        int age = Period.between(LocalDate.of(1993, 3, 3), LocalDate.now()).getYears();
        assertEquals(Integer.toString(age), text(profile, R.id.tv_age));
        assertEquals("1", text(profile, R.id.tv_fans_num));
        assertEquals("8888", text(profile, R.id.tv_uid));
        // isShown needs the view and every ancestor visible, so this confirms that the voice intro
        // icon is displayed.
        assertTrue(profile.findViewById(R.id.iv_voice).isShown());
    }

    @Test
    public void followAndUnfollowAFanClubAnchorAfterConfirming() throws Exception {
        // 20004 follows the test user, who does not follow back
        ProfileActivity profile = openProfile(20004);
        // Waits for the name and the button's label before clicking, so the click reaches a bound
        // profile.
        waitForTexts(profile.getWindow().getDecorView(), "星座小姐", "关注");
        profile.findViewById(R.id.tv_follow).performClick();
        // The label changes only after the server answers, so it is polled instead of being read
        // right after the click.
        waitFor("followed", () -> "取消关注".equals(text(profile, R.id.tv_follow)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The follow is checked in the server's follow table, not just on screen.
        assertTrue(follows(20001, 20004));

        // the test user is in 晚安电台's fan club: unfollowing asks first (-90101)
        ProfileActivity anchor = openProfile(20003);
        waitForTexts(anchor.getWindow().getDecorView(), "晚安电台", "取消关注");
        anchor.findViewById(R.id.tv_follow).performClick();
        // The confirmation dialog comes only after the server refuses the plain unfollow, so the
        // test waits for a dialog that holds the confirm button's text.
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仍要取消关注") != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仍要取消关注");
        waitFor("unfollowed", () -> "关注".equals(text(anchor, R.id.tv_follow)));
        // After confirming, the follow row must be gone from the server.
        assertFalse(follows(20001, 20003));
    }

    @Test
    public void remindsAUserWithoutTagsToSetThem() throws Exception {
        ProfileActivity profile = openProfile(20004);
        // The invite view is shown only after the profile has loaded, hence the wait before the
        // click.
        waitFor("the invite", () -> profile.findViewById(R.id.v_emotion_invite).isShown());
        profile.findViewById(R.id.v_emotion_invite).performClick();
        waitFor("the toast", () -> "已发送邀请".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one invite row for 20004 is expected, so a double send would fail here; the
        // state is read under its own lock, as in every read in these tests.
        synchronized (ApiServer.state()) {
            assertEquals(1, ApiServer.state().findAll("tag_invites", "tuid", 20004).size());
        }
    }

    @Test
    public void playsTheVoiceIntro() throws Exception {
        // Every media source is reported as 2000 ms long with no preparation delay, so the shadow
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ProfileActivity profile = openProfile(20002);
        waitFor("the voice icon", () -> profile.findViewById(R.id.iv_voice).isShown());
        profile.findViewById(R.id.iv_voice).performClick();
        // After the toast, the intro must be saved on disk: 6 header bytes plus 100 frames of 32
        // bytes makes 3206 bytes, in a file named from the uid and the 2000 ms length.
        waitFor("playing", () -> "正在播放".equals(ShadowToast.getTextOfLatestToast()));
        // the intro as the stand-in serves it, kept for the next play
        assertEquals(6 + 100 * 32, new File(AudioRecorder.getRecordDir(), "20002_2000.amr").length());
    }

    @Test
    public void browsesTheAlbum() throws Exception {
        ProfileActivity profile = openProfile(20002);
        waitForTexts(profile.getWindow().getDecorView(), "相册(3)");
        // Taps the album thumbnail with index 2; the browser should then show album_20002_2.png.
        profile.findViewById(R.id.iv_album_2).performClick();
        // Idles 50 ms so that the click's posted work shows the dialog before the newest dialog is
        // fetched.
        idle(50);
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        // The photo is the first child of the dialog's content frame; the controller's string form
        // names the image it loads, and it is printed when the check fails.
        SimpleDraweeView photo = (SimpleDraweeView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(String.valueOf(photo.getController()), String.valueOf(photo.getController()).contains("album_20002_2.png"));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        ProfileActivity profile = openProfile(20002);
        // Waits until the radio, course and medal entries are bound before tapping them.
        waitForTexts(profile.getWindow().getDecorView(), "小夜主播", "小夜情感电台", "走出失恋", "领取专属勋章");
        assertEntry(profile, R.id.btn_h_chat, ChatActivity.class);
        assertEntry(profile, R.id.btn_h_give, GiftShopActivity.class);
        assertEntry(profile, R.id.btn_h_gift, ReceiveGiftActivity.class);
        // The radio entry passes id 2 and the course entry id 202; the fan-buy entry passes the
        // profile's own uid.
        assertEquals(2L, assertEntry(profile, R.id.v_radio, RadioInfoActivity.class).getLongExtra("id", 0));
        assertEquals(202L, assertEntry(profile, R.id.v_course, CourseInfoActivity.class).getLongExtra("id", 0));
        assertEntry(profile, R.id.btn_h_vip, VipCenterActivity.class);
        assertEquals(20002L, assertEntry(profile, R.id.tv_dhfan_buy, DHFanBuyActivity.class).getLongExtra("uid", 0));
        // a call first asks the server about this user (call/start; its screen is the call area's)
        profile.findViewById(R.id.v_call).performClick();
        // The call flow opens no screen that is checked here, so the test polls the request log
        // for a call/start body holding tuid 20002; (?s) lets .* run across line breaks in the
        // log.
        waitFor("the call request", () -> {
            synchronized (ApiServer.state()) {
                return ApiServer.requestLog.toString().matches("(?s).*call/start \\{[^}]*\"tuid\":20002.*");
            }
        });
    }

    @Test
    public void superUserMutesFromTheModerationMenu() throws Exception {
        // Logs in as the account that is used as super user, and requires login to return 1 before
        // going on.
        assertEquals(1, AccountManager.getInstance().login(0, "13800000005", "123456", null));
        ProfileActivity profile = openProfile(20002);
        waitForTexts(profile.getWindow().getDecorView(), "小夜主播");
        // A long press on the name opens the moderation menu, and choosing 禁言 opens the reason
        // dialog that is fetched next as the newest dialog.
        profile.findViewById(R.id.tv_name).performLongClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "禁言");
        Dialog reason = ShadowDialog.getLatestDialog();
        ((TextView) reason.findViewById(R.id.et_reason)).setText("刷屏");
        // Confirming sends the mute; success shows as a toast and as the gag flag on the server's
        // user record.
        reason.findViewById(R.id.v_ok).performClick();
        waitFor("muted", () -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (ApiServer.state()) {
            assertTrue(ApiServer.state().user(20002).optBoolean("gag"));
        }
    }

    /** Taps the entry and returns the screen it started (checked to be of the class). */
    private static Intent assertEntry(Activity profile, int id, Class<?> cls) {
        // Each call pops only the next started intent, so an entry that started two screens would
        // leave the second one queued for the next call.
        profile.findViewById(id).performClick();
        idle(50);
        Intent next = shadowOf(profile).getNextStartedActivity();
        // Comparing against null when nothing started makes the assertion fail with a message
        // rather than a NullPointerException; the intent is returned so that callers can check its
        // extras.
        assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * Scans the uid's follow rows and returns true on the first one with a matching tuid; no rows
     * gives false, and duplicate rows make no difference.
     */
    private static boolean follows(long uid, long tuid) {
        synchronized (ApiServer.state()) {
            for (JSONObject f : ApiServer.state().findAll("follows", "uid", uid)) {
                if (f.optLong("tuid") == tuid) {
                    return true;
                }
            }
            return false;
        }
    }


    @Test
    public void editsShowOnTheProfileOpenedAgain() throws Exception {
        // The edit screen collects each sub-screen's result as it is handed back and saves
        // everything in one request at the end, so every sub-screen is opened, changed and
        // returned before the next one is opened.
        ProfileActivity mine = openProfile(20001);
        waitForTexts(mine.getWindow().getDecorView(), "测试用户");
        mine.findViewById(R.id.tv_top_right).performClick();
        ProfileEditActivity edit = startedForResult(mine, ProfileEditActivity.class);

        edit.findViewById(R.id.tv_job).performClick();
        ProfileJobActivity job = startedForResult(edit, ProfileJobActivity.class);
        ListView jobs = (ListView) job.findViewById(R.id.lv_list);
        // Two item clicks, on rows 0 and then 1, make the job choice; the profile opened
        // afterwards is expected to show both IT and 程序猿.
        jobs.performItemClick(null, 0, 0);
        jobs.performItemClick(null, 1, 1);
        returnTo(edit, job);

        edit.findViewById(R.id.tv_hobbies).performClick();
        ProfileHobbiesActivity hobbies = startedForResult(edit, ProfileHobbiesActivity.class);
        // The hot hobby views are filled only after loading, so the test waits for 摄影 before
        // tapping the first one.
        waitForTexts(hobbies.getWindow().getDecorView(), "摄影");
        hobbies.findViewById(R.id.tv_hot_1).performClick();
        // Leaving with back still hands the chosen hobbies to the edit screen, which shows 摄影
        // afterwards.
        hobbies.findViewById(R.id.v_back).performClick();
        returnTo(edit, hobbies);

        edit.findViewById(R.id.btn_h_emotion).performClick();
        ProfileEmotionActivity tags = startedForResult(edit, ProfileEmotionActivity.class);
        clickText(tags.getWindow().getDecorView(), "听你讲故事");
        tags.findViewById(R.id.v_back).performClick();
        returnTo(edit, tags);

        edit.findViewById(R.id.tv_emotion_state).performClick();
        ProfileEmotionStateActivity state = startedForResult(edit, ProfileEmotionStateActivity.class);
        // the row 单身 holds its word, and a tap on it chooses it
        waitForTexts(state.findViewById(R.id.v_state_2), "单身");
        // The state is picked by a touch on the row (tap), not by performClick.
        tap(state.findViewById(R.id.v_state_2));
        state.findViewById(R.id.v_back).performClick();
        returnTo(edit, state);

        edit.findViewById(R.id.tv_note).performClick();
        ProfileNoteActivity note = startedForResult(edit, ProfileNoteActivity.class);
        ((TextView) note.findViewById(R.id.et_note)).setText("周末去爬山");
        // The top-right button confirms the typed note and finishes the screen.
        note.findViewById(R.id.tv_top_right).performClick();
        returnTo(edit, note);

        // All five edits must be shown on the edit screen before it is saved.
        waitForTexts(edit.getWindow().getDecorView(), "程序猿", "摄影", "听你讲故事", "单身", "周末去爬山");
        edit.findViewById(R.id.tv_top_right).performClick();
        waitFor("saved", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        returnTo(mine, edit);

        // The profile is opened again, so these texts must come back from the server's stored
        // record.
        ProfileActivity again = openProfile(20001);
        waitForTexts(again.getWindow().getDecorView(), "IT", "程序猿", "摄影", "听你讲故事", "周末去爬山");
        synchronized (ApiServer.state()) {
            // The chosen 单身 row is stored on the server as emo_state 1.
            assertEquals(1, ApiServer.state().user(20001).optInt("emo_state"));
        }
    }

    @Test
    public void changesTheCoverButKeepsTheBlackCardOne() throws Exception {
        ProfileActivity mine = openProfile(20001);
        waitForTexts(mine.getWindow().getDecorView(), "测试用户");
        // Tapping the cover opens the cover picker for a result.
        mine.findViewById(R.id.v_cover).performClick();
        ProfileCoverActivity covers = startedForResult(mine, ProfileCoverActivity.class);
        ViewGroup list = (ViewGroup) covers.findViewById(R.id.v_cover);
        // the black-card cover (10, shown first) is refused without a black card
        list.getChildAt(0).findViewById(R.id.iv_cover).performClick();
        // The refusal appears as a dialog; it is dismissed so that a later lookup of the newest
        // dialog does not find it again.
        waitForTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "此封面仅可黑卡会员使用哦~");
        ShadowDialog.getLatestDialog().dismiss();
        // cover 2
        list.getChildAt(3).findViewById(R.id.iv_cover).performClick();
        // Choosing a cover opens a preview screen, and its submit button confirms the choice.
        ProfileCoverShowActivity show = startedForResult(covers, ProfileCoverShowActivity.class);
        show.findViewById(R.id.btn_h_submit).performClick();
        // Results are handed back in reverse order of opening: preview to picker, then picker to
        // profile.
        returnTo(covers, show);
        returnTo(mine, covers);
        // The profile's cover must now be drawn from the bg_cover_2 resource, and the server must
        // store cover 2.
        assertEquals(R.drawable.bg_cover_2, shadowOf(((ImageView) mine.findViewById(R.id.iv_cover)).getDrawable()).getCreatedFromResId());
        synchronized (ApiServer.state()) {
            assertEquals(2, ApiServer.state().user(20001).optInt("cover"));
        }
    }

    /**
     * The Microphone shadow replaces MediaRecorder only for this test, so stopping a recording
     * leaves a 3-second file.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void recordsAndUploadsAVoiceIntro() throws Exception {
        ProfileEditActivity edit = openEdit();
        edit.findViewById(R.id.btn_h_voice).performClick();
        ProfileVoiceIntroActivity voice = startedForResult(edit, ProfileVoiceIntroActivity.class);
        // The first click starts recording and the second stops it; the file written on stop makes
        // the edit screen show 3” and gives the stored voice name its _3000.amr ending.
        voice.findViewById(R.id.btn_record).performClick();
        voice.findViewById(R.id.btn_record).performClick();
        voice.findViewById(R.id.btn_submit).performClick();
        returnTo(edit, voice);
        waitForTexts(edit.getWindow().getDecorView(), "3”");
        edit.findViewById(R.id.tv_top_right).performClick();
        waitFor("saved", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reopens the profile to check that the saved intro shows its icon.
        ProfileActivity mine = openProfile(20001);
        waitFor("the voice icon", () -> mine.findViewById(R.id.iv_voice).isShown());
        synchronized (ApiServer.state()) {
            assertTrue(ApiServer.state().user(20001).optString("voice").endsWith("_3000.amr"));
        }
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which the picker and the upload encode and
     * decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsAnAlbumPhoto() throws Exception {
        // A 400 x 300 photo becomes the gallery's one picture.
        Gallery.picture = picture(400, 300);
        ProfileEditActivity edit = openEdit();
        ViewGroup album = (ViewGroup) edit.findViewById(R.id.v_album);
        // Clicks every album child that is not a photo view, which opens the photo menu that
        // pickFromGallery uses.
        for (int i = 0; i < album.getChildCount(); i++) {
            if (!(album.getChildAt(i) instanceof SimpleDraweeView)) {
                album.getChildAt(i).performClick();
            }
        }
        pickFromGallery(edit);
        // The edit screen's album count goes to 1 before saving.
        waitForTexts(edit.getWindow().getDecorView(), "相册(1)");
        edit.findViewById(R.id.tv_top_right).performClick();
        waitFor("saved", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

        ProfileActivity mine = openProfile(20001);
        waitForTexts(mine.getWindow().getDecorView(), "相册(1)");
        synchronized (ApiServer.state()) {
            // The server's album array must hold exactly one photo after the save.
            assertEquals(1, ApiServer.state().user(20001).getJSONArray("album").length());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesTheAvatarThroughTheSquareCrop() throws Exception {
        Gallery.picture = picture(400, 300);
        ProfileEditActivity edit = openEdit();
        // Tapping the avatar opens the same photo menu; after the pick, the edit screen starts the
        // crop screen for a result.
        edit.findViewById(R.id.iv_head).performClick();
        pickFromGallery(edit);
        CropImageActivity crop = startedForResult(edit, CropImageActivity.class);
        // The crop screen hides its loading view once the image is ready, and only then is OK
        // pressed.
        waitFor("the crop", () -> !crop.findViewById(R.id.in_loading).isShown());
        crop.findViewById(R.id.btn_ok).performClick();
        returnTo(edit, crop);
        // The avatar is saved on return from the crop screen, without the edit screen's own save.
        waitFor("the avatar", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (ApiServer.state()) {
            String head = ApiServer.state().user(20001).optString("head");
            // The session's profile must carry the same avatar URL that the server stored.
            assertEquals(head, UserSession.getProfile().avatarUrl);
            // The uploaded file is found by the last path segment of the URL, and its base64 data
            // is decoded back into a bitmap.
            JSONObject file = ApiServer.state().find("files", "name", head.substring(head.lastIndexOf('/') + 1));
            byte[] bytes = java.util.Base64.getDecoder().decode(file.getString("data"));
            Bitmap served = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // A 400 x 300 picture cropped to a square gives 300 x 300, the length of its shorter
            // side.
            assertEquals(300, served.getWidth());
            assertEquals(300, served.getHeight());
        }
    }

    @Test
    public void superUserPicksACityThatIsReported() throws Exception {
        assertEquals(1, AccountManager.getInstance().login(0, "13800000005", "123456", null));
        ProfileActivity mine = openProfile(20005);
        // 20005's stored city 杭州 is shown first.
        waitForTexts(mine.getWindow().getDecorView(), "  |  杭州");
        // The picker is offered once the full profile is bound (a cached copy may show the city first).
        waitFor("the city picker offered", () -> mine.findViewById(R.id.tv_city).hasOnClickListeners());
        // Opens the city picker dialog, which is then the newest dialog.
        mine.findViewById(R.id.tv_city).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.et_city)).setText("宁波");
        ListView cities = (ListView) picker.findViewById(R.id.lv_list);
        // Once the typed 宁波 has been idled over, exactly one suggestion is listed, and choosing it
        // fills in the full name 宁波市.
        idle(50);
        assertEquals(1, cities.getCount());
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        assertEquals("宁波市", ((TextView) picker.findViewById(R.id.et_city)).getText().toString());
        // Confirming reports the city: the toast, the profile line, LocationStore and the server
        // record, with its province, must all show it.
        picker.findViewById(R.id.v_ok).performClick();
        waitFor("reported", () -> "已提交定位: 宁波市".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("  |  宁波市", text(mine, R.id.tv_city));
        assertEquals("宁波市", LocationStore.getInstance().city);
        synchronized (ApiServer.state()) {
            assertEquals("宁波市", ApiServer.state().user(20005).optString("city"));
            assertEquals("浙江省", ApiServer.state().user(20005).optString("province"));
        }
    }

    @Test
    public void locationFixShowsAsTheCityElseTheStoredOne() throws Exception {
        // no fix (the SDK's failed one): the profile's own city
        ProfileActivity mine = openProfile(20001);
        // With no location fix, the profile's own city 北京 is shown.
        waitForTexts(mine.getWindow().getDecorView(), "  |  北京");
        // The comma-separated fix set in this property is reported by LocationClient on the next
        // profile, so the city becomes 杭州市 and its district becomes LocationStore's address.
        System.setProperty(LocationClient.SETTING, "120.219,30.259,浙江省,杭州市,西湖区");
        try {
            ProfileActivity again = openProfile(20001);
            waitForTexts(again.getWindow().getDecorView(), "  |  杭州市");
            assertEquals("西湖区", LocationStore.getInstance().address);
        } finally {
            // The property is cleared in finally so that later tests see no fix again, even when
            // an assertion fails.
            System.clearProperty(LocationClient.SETTING);
            // the phone's stored fix outlives the test (the app's database stays open in this JVM)
            UserSettings.setLocationInfo("");
        }
    }

    @Test
    public void renamingSpendsARenameCardOnceConfirmed() throws Exception {
        ProfileEditActivity edit = openEdit();
        ((TextView) edit.findViewById(R.id.et_name)).setText("新名字");
        // the server asks for a card (-1001): cancelled, nothing changes
        edit.findViewById(R.id.tv_top_right).performClick();
        // renamePrompt waits for the card prompt; cancelling leaves the server's name unchanged.
        clickText(renamePrompt(), "取消");
        synchronized (ApiServer.state()) {
            assertEquals("测试用户", ApiServer.state().user(20001).optString("name"));
        }
        // confirmed, the same edit goes again and spends the card
        edit.findViewById(R.id.tv_top_right).performClick();
        // Confirming sends the same edit again; the server renames and rename_cards drops to 0.
        clickText(renamePrompt(), "确定");
        waitFor("saved", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (ApiServer.state()) {
            assertEquals("新名字", ApiServer.state().user(20001).optString("name"));
            assertEquals(0, ApiServer.state().user(20001).optInt("rename_cards"));
        }
        // with no card left the server refuses the next rename
        ProfileEditActivity again = openEdit();
        // A freshly opened edit screen shows the new name, which proves that it was saved.
        assertEquals("新名字", text(again, R.id.et_name));
        ((TextView) again.findViewById(R.id.et_name)).setText("又一个名字");
        again.findViewById(R.id.tv_top_right).performClick();
        clickText(renamePrompt(), "确定");
        // With no card left the server refuses the rename; the toast shows it and the edit screen
        // stays open.
        waitFor("refused", () -> "改名卡不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropWritesTheMiddleSquareToTheOutput() throws Exception {
        ProfileEditActivity edit = openEdit();
        // 300 x 200: red thirds at the sides, green in the middle 200 x 200
        Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Red everywhere, then green over columns 50 to 249, so the green band is the middle 200 x
        // 200 square of the 300-wide image.
        source.eraseColor(Color.RED);
        for (int x = 50; x < 250; x++) {
            for (int y = 0; y < 200; y++) {
                source.setPixel(x, y, Color.GREEN);
            }
        }
        // The source is written as a PNG in the cache directory so it can be passed as a file Uri.
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(in)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        // ImageHelper.cropImage starts the crop screen for a result from the edit activity, with
        // the input and output Uris.
        ImageHelper.cropImage(edit, 3, Uri.fromFile(in), Uri.fromFile(out));
        CropImageActivity crop = startedForResult(edit, CropImageActivity.class);
        waitFor("the crop", () -> !crop.findViewById(R.id.in_loading).isShown());
        crop.findViewById(R.id.btn_ok).performClick();
        // OK finishes with RESULT_OK, and the result data is the output Uri.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(crop).getResultIntent().getData());
        Bitmap written = BitmapFactory.decodeFile(out.getPath());
        // The written image is 200 x 200, the source's shorter side, so the crop keeps the middle
        // square.
        assertEquals(200, written.getWidth());
        assertEquals(200, written.getHeight());
        // Samples the corners and centre of the crop; because the output is JPEG the colours are
        // checked with a tolerance, and a failure prints the pixel in hex.
        for (int[] p : new int[][] {{0, 0}, {199, 0}, {100, 100}, {0, 199}, {199, 199}}) {
            int c = written.getPixel(p[0], p[1]);
            assertTrue(Integer.toHexString(c), Color.green(c) > 200 && Color.red(c) < 60);
        }
        // without an output Uri the screen closes with nothing
        CropImageActivity none = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(edit, CropImageActivity.class).setData(Uri.fromFile(in))).setup().get();
        // Built with only the input Uri, the crop screen finishes at once with RESULT_CANCELED.
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    /**
     * isShowing matters on the second and third renames: the previous prompt is still the newest
     * dialog until it is replaced, but once dismissed it is no longer showing.
     */
    private static View renamePrompt() throws Exception {
        waitFor("the rename card prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您在本次编辑中修改了昵称，这将消耗一张改名卡，是否确定修改？") != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Waiting for the city separator makes sure the profile is bound before its top-right button
     * opens the edit screen.
     */
    private ProfileEditActivity openEdit() throws Exception {
        ProfileActivity mine = openProfile(20001);
        waitForTexts(mine.getWindow().getDecorView(), "  |  ");
        mine.findViewById(R.id.tv_top_right).performClick();
        return startedForResult(mine, ProfileEditActivity.class);
    }

    /** From the photo menu: the phone's gallery, its one picture. */
    private static void pickFromGallery(Activity edit) throws Exception {
        // The photo menu is the newest dialog; its album button opens the image selector for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        ImageSelectActivity select = startedForResult(edit, ImageSelectActivity.class);
        ListView grid = (ListView) select.findViewById(R.id.lv_list);
        // The selector's rows load asynchronously, so the test waits for a first row before
        // tapping its first image.
        waitFor("the gallery", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.iv_1).performClick();
        returnTo(edit, select);
    }

    /** A photo of the given size (noise, so it keeps its size when compressed). */
    private static File picture(int width, int height) throws Exception {
        // Noise from a Random seeded with 1 gives the same pixels every run; OR-ing 0xff000000
        // makes each pixel opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        // The file name carries the size, so pictures of different sizes do not overwrite each
        // other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM_" + width + "x" + height + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The phone's gallery (MediaStore): the one picture a test put there. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so tests can set it without a provider instance; null means an empty gallery.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, projection, selection and sort are ignored; the cursor holds the picture's
            // path and its DATE_ADDED in seconds (lastModified in ms divided by 1000), or no row
            // at all.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            if (picture != null) {
                cursor.addRow(new Object[] {picture.getPath(), picture.lastModified() / 1000});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's microphone: a recording stopped after 3 s of sound (AMR-NB, 150 frames of 20 ms). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            // The base recorder is stopped first, then the output file is overwritten with a
            // 6-byte header and 150 frames of 32 bytes (0x3c plus 31 zero bytes); at 20 ms each,
            // the 150 frames give 3000 ms.
            super.stop();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
                for (int i = 0; i < 150; i++) {
                    out.write(0x3c);
                    out.write(new byte[31]);
                }
            } catch (java.io.IOException e) {
                // stop cannot declare IOException, so a write failure is rethrown unchecked and
                // fails the test.
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen the activity started for a result, built. */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> cls) throws Exception {
        // Polls in the same way as started, but through the for-result queue; intents without a
        // component are skipped instead of being dereferenced.
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(cls.getName())) {
                next[0] = r.intent;
            }
            return next[0] != null;
        });
        // Built from the captured intent, so the child sees the extras that the parent put in.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) throws Exception {
        // The child must have finished, so its result code and data are final before they are
        // delivered.
        waitFor(child.getClass().getSimpleName() + " finished", child::isFinishing);
        // Passing the child's own intent lets the shadow find the request code that the parent
        // started it with.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(50);
    }
}

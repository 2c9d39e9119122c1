/*
 * Shows one user's profile page, chosen by the uid intent extra and defaulting to the signed-in
 * user, and lets the viewer follow, chat, call, send gifts, play a voice intro, browse photos and,
 * in login mode on someone else's page, run moderation actions from a long press on the name.
 * initViews looks up every view and hides each optional section. initData binds any cached
 * ProfileDetail with bindProfile(false, false), refreshes it on a TimedExecutor worker, then posts
 * bindProfile(true, false) through the handler. The profile field is read by most click handlers
 * and is replaced or patched by onActivityResult and onResume. Voice playback keeps a
 * RemoteAudioPlayer and a voicePlaying flag, which onPause, onCleanup and the onResult playback
 * callback reset.
 */
package com.qk.qingka.module.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.module.gift.GiftShopActivity;
import com.qk.qingka.module.gift.ReceiveGiftActivity;
import com.qk.qingka.module.live.LivePreviewCommentActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.pay.VipBuyActivity;
import com.qk.qingka.module.pay.VipCenterActivity;
import com.qk.qingka.module.radio.RadioInfoActivity;
import com.qk.qingka.view.CustomScrollView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigator;
import unnamed.AppSettings;
import unnamed.AppLog;
import unnamed.LocationSwitch;
import unnamed.DateUtils;
import unnamed.DialogHelper;
import unnamed.ImageUtils;
import unnamed.LiveRoomManager;
import unnamed.LocationStore;
import unnamed.OnResultListener;
import unnamed.OnValueChangedListener;
import unnamed.ProfileManager;
import unnamed.ProfileTagConstants;
import unnamed.ProfileViewHelper;
import unnamed.ProgramPlayer;
import unnamed.PromptDialog;
import unnamed.PromptPopup;
import unnamed.RelationRepository;
import unnamed.RemoteAudioPlayer;
import unnamed.ResultCallback;
import unnamed.ServiceItem;
import unnamed.ScreenInfo;
import unnamed.SystemUtils;
import unnamed.Tag;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.ProfileDetail;
import unnamed.UserSession;

/**
 * Besides being the page, the activity is the PlaybackListener handed to voicePlayer.play, so the
 * playback outcome comes back through onResult at the bottom of the class.
 */
public class ProfileActivity extends MyActivity implements RemoteAudioPlayer.PlaybackListener {

    /**
     * Background of the top bar. It stays hidden until the body scrolls past 90dp, is faded in and
     * out by the scroll listener set in initViews, and has its animation cleared in onCleanup.
     */
    private View topBgView;
    private View topRightView;
    private ImageView coverView;
    private View levelView;
    private TextView nameView;
    private SimpleDraweeView headView;
    private View liveView;
    private ImageView voiceIcon;
    private View authOkView;
    private TextView authInfoView;
    private View sexView;
    private TextView ageView;
    private TextView starSignView;
    private TextView cityView;
    private ImageView anchorTypeView;
    private View fansView;
    private TextView fansNameView;
    private TextView fansNumView;
    private TextView dhfanBuyView;
    private View albumView;
    private TextView albumTitle;
    private View albumLine2View;
    /**
     * Eight thumbnail slots in two rows of four. bindProfile fills the first albumCount slots by
     * album position and turns the rest INVISIBLE.
     */
    private SimpleDraweeView[] albumImages;
    private RelativeLayout dhfanLayout;
    private View achvView;
    private LinearLayout achvListLayout;
    private View livePreviewView;
    private SimpleDraweeView livePreviewImage;
    private TextView livePreviewTitle;
    private TextView livePreviewTime;
    private View courseView;
    private View courseMoreView;
    private SimpleDraweeView courseImage;
    private TextView courseName;
    private TextView courseInfo;
    private View radioView;
    private SimpleDraweeView radioImage;
    private TextView radioName;
    private TextView radioInfo;
    private View emotionView;
    private View emotionInviteView;
    /**
     * Three tag labels. Only the first min(3, tag count) are shown, and the rest are cleared and
     * hidden.
     */
    private TextView[] emotionTags;
    /**
     * Chosen once per activity instance as a random row index of orderPermutations. Every rebind
     * then reuses the same row, so the tag backgrounds stay fixed while the page is open.
     */
    private int emotionPaletteIndex = SystemUtils.randomInRange(0, ProfileTagConstants.orderPermutations.length - 1);
    private View callView;
    private View vipNoView;
    private TextView vipLevelView;
    private View vipYearView;
    private TextView uidView;
    private TextView suidView;
    /**
     * Tap counter for the uid row. It returns to zero after every third tap, whether or not the
     * dialog opened.
     */
    private int tapCount;
    /**
     * Time of the first tap in the current group of three, in milliseconds from
     * System.currentTimeMillis.
     */
    private long lastTapTime;
    private View loveUidView;
    private View heightView;
    private TextView heightText;
    private View jobView;
    private TextView tradeView;
    private TextView jobText;
    private View emotionStateView;
    private TextView emotionStateText;
    private View hobbiesView;
    private TextView hobbiesText;
    private View noteView;
    private TextView noteText;
    private View bottomView;
    private TextView followButton;
    /**
     * Shared ProfileManager singleton. It serves cached ProfileDetail objects by uid, refreshes
     * them in initData, fetches follow state in onResume and binds the long press on the avatar.
     */
    private ProfileManager profileCache = ProfileManager.getInstance();
    /**
     * User whose page this is. It falls back to the signed-in user's id when the intent has no uid
     * extra.
     */
    private long targetUid;
    /**
     * uid of the page that opened this one through the partner link, 0 otherwise. The partner link
     * handler compares it with profile.loveUid, so that going back to that partner finishes this
     * page instead of stacking another.
     */
    private long fromUid;
    /**
     * 0 when the extra is absent. The preview card's click handler compares it with the preview id
     * bound from profile.lastLogin.
     */
    private long fromLivePreviewId; // 避免循环打开直播消息
    /**
     * True when targetUid equals the signed-in user. It enables the edit action, the cover change
     * and the location picker, and it keeps the call view and the follow bottom bar hidden.
     */
    private boolean isSelf;
    /**
     * Once initData has run this is the cached object or a new empty ProfileDetail handed to
     * refreshUserInfo. onActivityResult replaces it with the session profile after an own-profile
     * edit.
     */
    private ProfileDetail profile;
    /**
     * Set only after a full bind has finished on the main thread without throwing. onResume uses
     * it so that VIP badges are not rebound from an unloaded profile.
     */
    private boolean profileLoaded;
    /**
     * Created on the first upward crossing of the threshold and reused after that.
     * fadeOutAnimation below works the same way for downward crossings.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private String targetName;
    /**
     * When non-empty, taps that would leave for live, course, radio or chat show this text as a
     * toast instead.
     */
    private String livePrompt;
    // 语音
    private RemoteAudioPlayer voicePlayer;
    /**
     * True while a clip is playing, so the next tap on the voice icon stops it instead of starting
     * another.
     */
    private boolean voicePlaying;

    /**
     * Reads the launch extras before any view exists. It returns true for every intent. The name
     * falls back to an empty string, so nameView never gets null text.
     */
    @Override
    protected boolean checkIntent(Intent intent) {
        targetUid = intent.getLongExtra("uid", UserSession.getUserId());
        fromUid = intent.getLongExtra("from_uid", 0);
        fromLivePreviewId = intent.getLongExtra("from_live_preview_id", 0);
        isSelf = targetUid == UserSession.getUserId();
        // On one's own page the name comes from the session profile, and any name extra is
        // ignored.
        targetName = isSelf ? UserSession.getProfile().nickname : intent.getStringExtra("name");
        if (targetName == null)
            targetName = "";
        livePrompt = intent.getStringExtra("live_prompt");
        return true;
    }

    /**
     * Stops any running top bar fade and releases the audio player if a voice tap ever created it.
     */
    @Override
    protected void onCleanup() {
        topBgView.clearAnimation();
        if(voicePlayer != null)
            voicePlayer.release();
    }

    /**
     * Looks up every view and hides each optional section, so nothing shows until bindProfile
     * decides. Only the name and uid are filled here, both from intent data, and the scroll,
     * touch, moderation and copy listeners are attached.
     */
    @Override
    protected void initViews() {
        // Only one's own page gets the top-right edit action, which onClickTopRight turns into
        // ProfileEditActivity.
        showTitle(null, isSelf ? "编辑" : null);

        topBgView = findViewById(R.id.v_top_bg);
        topRightView = findViewById(R.id.tv_top_right);
        final View coverLayout = findViewById(R.id.v_cover);
        final CustomScrollView scrollView = findViewById(R.id.sv_body);
        scrollView.setScrollViewListener(new CustomScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
                // The bar changes only when a scroll crosses this line, not on every scroll event.
                // For example, if 90dp is 270px, moving from y=200 to y=300 fades the bar in, and
                // moving from 300 to 320 does nothing.
                int switchY = ScreenInfo.dpToPx(90);

                if (oldY < switchY && y >= switchY) {
                    if (fadeInAnimation == null) {
                        fadeInAnimation = new AlphaAnimation(0f, 1f);
                        fadeInAnimation.setDuration(300);
                    }
                    topBgView.setVisibility(View.VISIBLE);
                    topBgView.startAnimation(fadeInAnimation);
                } else if (oldY >= switchY && y < switchY) {
                    if (fadeOutAnimation == null) {
                        fadeOutAnimation = new AlphaAnimation(1f, 0f);
                        fadeOutAnimation.setDuration(300);
                    }
                    topBgView.startAnimation(fadeOutAnimation);
                    topBgView.setVisibility(View.GONE);
                }
            }
        });
        // Pull-to-stretch on the cover. While the body is scrolled to the top, a downward drag
        // grows the cover, and release restores the base height. Every path returns false, so the
        // scroll view still handles each event itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            boolean dragging;
            float startY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // There is no break here, so a press falls through into the move branch and
                    // records the start point at once when the body is at the top.
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                    case MotionEvent.ACTION_MOVE:
                        // The start point is taken only when scrollY is 0. A drag that begins
                        // lower is ignored until the content reaches the top, and the start is
                        // then measured from that moment.
                        if (!dragging && scrollView.getScrollY() == 0) {
                            startY = event.getRawY();
                            dragging = true;
                        }
                        if (!dragging)
                            return false;
                        float offset = event.getRawY() - startY;
                        // The base height is 400 scaled to the screen width. A 100px pull adds 100
                        // / 2.5 = 40px, and an upward drag (negative offset) adds nothing.
                        coverLayout.getLayoutParams().height = ScreenInfo.scaleWidth(400) + (offset > 0 ? (int) (offset / 2.5) : 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        coverLayout.getLayoutParams().height = ScreenInfo.scaleWidth(400);
                        break;
                    default:
                        return false;
                }
                // Changing the height in the layout params does not relayout the view by itself,
                // so every handled event asks for a new layout.
                coverLayout.requestLayout();
                return false;
            }
        });

        coverView = findViewById(R.id.iv_cover);
        // The cover-change hint shows only on one's own page. onClickCover checks isSelf again
        // before opening the cover picker.
        findViewById(R.id.v_cover_change).setVisibility(isSelf ? View.VISIBLE : View.GONE);

        nameView = findViewById(R.id.tv_name);
        nameView.setText(targetName);
        // The moderation menu is attached only in login mode and never on one's own page. The
        // value passed back is the item's index in itemList.
        if (UserSession.isLoginMode() && !isSelf) {
            nameView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    List<String> itemList = new ArrayList<>();
                    itemList.add("禁言");
                    itemList.add("解除禁言");
                    itemList.add("永久封号");
                    itemList.add("禁用账号");
                    itemList.add("禁止直播");
                    itemList.add("昵称违规");
                    itemList.add("一键还原资料");
                    // The switch below matches the list index, so its cases must keep the same
                    // order as the add calls above.
                    DialogHelper.showListDialog(activity, true, 0, itemList, new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(int listViewId, int value) {
                            switch (value) {
                                case 0:
                                    // Each server action runs on a TimedExecutor worker behind a
                                    // loading message. The toast shows only when submitComplaint
                                    // returns true, and cancelLoading runs either way.
                                    OnResultListener listener = new OnResultListener() {
                                        @Override
                                        public void onResult(final String reason, int value) {
                                            showLoadingMessage("正在禁言...");
                                            TimedExecutor.executeTimed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelationRepository repo = RelationRepository.getInstance();
                                                    // The third argument to submitComplaint selects the
                                                    // action. The cases here pass 1, 2, 3, 6 and 7, and
                                                    // only the two report-dialog cases send a reason;
                                                    // the others send null.
                                                    if (repo.submitComplaint(targetUid, 4, 1, reason, 0, 0))
                                                        ToastUtils.show("禁言成功");
                                                    cancelLoading();
                                                }
                                            });
                                        }
                                    };
                                    // showReportDialog returns the dialog without showing it. Its
                                    // listener receives the entered reason.
                                    DialogHelper.showReportDialog(activity, "禁言", listener).show();
                                    break;
                                case 1:
                                    new PromptDialog(activity, true, null, "确定解除禁言？", "取消", "确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showLoadingMessage("正在解除禁言...");
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            RelationRepository repo = RelationRepository.getInstance();
                                                            if (repo.submitComplaint(targetUid, 4, 2, null, 0, 0))
                                                                ToastUtils.show("已解除禁言");
                                                            cancelLoading();
                                                        }
                                                    });
                                                }
                                            }, true).show();
                                    break;
                                case 2:
                                    // This reuses the listener variable declared in case 0, since
                                    // all cases of a switch share one scope.
                                    listener = new OnResultListener() {
                                        @Override
                                        public void onResult(final String reason, int value) {
                                            showLoadingMessage("正在封号...");
                                            TimedExecutor.executeTimed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelationRepository repo = RelationRepository.getInstance();
                                                    if (repo.submitComplaint(targetUid, 4, 3, reason, 0, 0))
                                                        ToastUtils.show("封号成功");
                                                    cancelLoading();
                                                }
                                            });
                                        }
                                    };
                                    DialogHelper.showReportDialog(activity, "永久封号", listener).show();
                                    break;
                                // The disable-account and ban-live flows run entirely inside
                                // DialogHelper for the same target uid.
                                case 3:
                                    DialogHelper.showDisableAccountDialog(activity, targetUid, 4, 0, null);
                                    break;
                                case 4:
                                    DialogHelper.showBanLiveDialog(activity, targetUid, 4);
                                    break;
                                case 5:
                                    new PromptDialog(activity, true, null, "执行此操作后，该用户昵称将被自动置为其情咖号，是否确认操作？", "取消", "确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showLoadingMessage("正在处理...");
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            RelationRepository repo = RelationRepository.getInstance();
                                                            if (repo.submitComplaint(targetUid, 4, 6, null, 0, 0))
                                                                ToastUtils.show("已处理");
                                                            cancelLoading();
                                                        }
                                                    });
                                                }
                                            }, true).show();
                                    break;
                                case 6:
                                    // The reset prompt spans several lines, so its content is
                                    // left-aligned before it is shown.
                                    PromptDialog resetDialog = new PromptDialog(activity, true, null, "执行此操作将会有以下更改：\n1. 昵称还原成情咖号\n2. 头像还原成灰色蜗牛图\n3. 相册内容清空\n4. 个性签名清空", "取消", "确定",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showLoadingMessage("正在处理...");
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            RelationRepository repo = RelationRepository.getInstance();
                                                            if (repo.submitComplaint(targetUid, 4, 7, null, 0, 0))
                                                                ToastUtils.show("已处理");
                                                            cancelLoading();
                                                        }
                                                    });
                                                }
                                            }, true);
                                    resetDialog.setContentGravity(Gravity.LEFT);
                                    resetDialog.show();
                                    break;
                            }
                        }
                    }).show();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }

        headView = findViewById(R.id.iv_head);
        // The avatar long press is bound here with the intent name and bound again in bindProfile
        // with the loaded nickname.
        profileCache.bindProfileLongClick(this, headView, targetUid, targetName);

        liveView = findViewById(R.id.v_live);
        // Every optional section below starts GONE. bindProfile turns on only those that have
        // data.
        liveView.setVisibility(View.GONE);
        levelView = findViewById(R.id.v_level);
        levelView.setVisibility(View.GONE);

        voiceIcon = findViewById(R.id.iv_voice);
        voiceIcon.setImageResource(R.drawable.ic_profile_voice_3);
        voiceIcon.setVisibility(View.GONE);
        authOkView = findViewById(R.id.v_auth_ok);
        authOkView.setVisibility(View.GONE);
        authInfoView = findViewById(R.id.tv_auth_info);
        authInfoView.setVisibility(View.GONE);
        sexView = findViewById(R.id.v_sex);
        sexView.setVisibility(View.GONE);
        ageView = findViewById(R.id.tv_age);
        ageView.setVisibility(View.GONE);
        starSignView = findViewById(R.id.tv_star_sign);
        cityView = findViewById(R.id.tv_city);
        anchorTypeView = findViewById(R.id.iv_anchor_type);
        fansView = findViewById(R.id.v_fans);
        fansView.setVisibility(View.GONE);
        fansNameView = findViewById(R.id.tv_fans_name);
        fansNumView = findViewById(R.id.tv_fans_num);
        dhfanBuyView = findViewById(R.id.tv_dhfan_buy);

        albumView = findViewById(R.id.v_album);
        albumView.setVisibility(View.GONE);
        albumTitle = findViewById(R.id.tv_album);
        albumLine2View = findViewById(R.id.v_album_line_2);
        // The layout holds exactly eight slots, and bindProfile indexes them by album position.
        albumImages = new SimpleDraweeView[8];
        albumImages[0] = findViewById(R.id.iv_album_1);
        albumImages[1] = findViewById(R.id.iv_album_2);
        albumImages[2] = findViewById(R.id.iv_album_3);
        albumImages[3] = findViewById(R.id.iv_album_4);
        albumImages[4] = findViewById(R.id.iv_album_5);
        albumImages[5] = findViewById(R.id.iv_album_6);
        albumImages[6] = findViewById(R.id.iv_album_7);
        albumImages[7] = findViewById(R.id.iv_album_8);
        dhfanLayout = findViewById(R.id.v_dhfan);
        dhfanLayout.setVisibility(View.GONE);
        achvView = findViewById(R.id.v_achv);
        achvView.setVisibility(View.GONE);
        achvListLayout = findViewById(R.id.v_achv_list);

        livePreviewView = findViewById(R.id.v_live_preview);
        livePreviewView.setVisibility(View.GONE);
        livePreviewImage = findViewById(R.id.iv_live_preview);
        livePreviewTitle = findViewById(R.id.tv_live_preview_title);
        livePreviewTime = findViewById(R.id.tv_live_preview_time);

        courseView = findViewById(R.id.v_course);
        courseView.setVisibility(View.GONE);
        courseMoreView = findViewById(R.id.v_course_more);
        courseImage = findViewById(R.id.iv_course);
        courseName = findViewById(R.id.tv_course_name);
        courseInfo = findViewById(R.id.tv_course_info);

        radioView = findViewById(R.id.v_radio);
        radioView.setVisibility(View.GONE);
        radioImage = findViewById(R.id.iv_radio);
        radioName = findViewById(R.id.tv_radio_name);
        radioInfo = findViewById(R.id.tv_radio_info);

        emotionView = findViewById(R.id.v_emotion);
        emotionView.setVisibility(View.GONE);
        // Other users' pages show a different heading for the emotion section.
        if (!isSelf) {
            ((TextView) findViewById(R.id.tv_emotion_name)).setText("情感热线");
        }
        emotionTags = new TextView[3];
        emotionTags[0] = findViewById(R.id.tv_emotion_1);
        emotionTags[0].setVisibility(View.GONE);
        emotionTags[1] = findViewById(R.id.tv_emotion_2);
        emotionTags[1].setVisibility(View.GONE);
        emotionTags[2] = findViewById(R.id.tv_emotion_3);
        emotionTags[2].setVisibility(View.GONE);
        emotionInviteView = findViewById(R.id.v_emotion_invite);
        emotionInviteView.setVisibility(View.GONE);

        callView = findViewById(R.id.v_call);
        callView.setVisibility(View.GONE);

        vipNoView = findViewById(R.id.v_vip_no);
        vipNoView.setVisibility(View.GONE);
        vipLevelView = findViewById(R.id.tv_vip_level);
        vipLevelView.setVisibility(View.GONE);
        vipYearView = findViewById(R.id.v_vip_year);
        vipYearView.setVisibility(View.GONE);

        uidView = findViewById(R.id.tv_uid);
        // Shows the raw uid until bindProfile replaces it with a positive suid. The tap copies
        // whatever the label shows at that moment.
        uidView.setText(Long.toString(targetUid));
        uidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemUtils.copyToClipboard(activity, uidView.getText().toString(), true);
            }
        });
        suidView = findViewById(R.id.tv_suid);
        suidView.setVisibility(View.GONE);
        loveUidView = findViewById(R.id.v_love_uid);
        loveUidView.setVisibility(View.GONE);

        heightView = findViewById(R.id.v_height);
        heightView.setVisibility(View.GONE);
        heightText = findViewById(R.id.tv_height);

        jobView = findViewById(R.id.v_job);
        jobView.setVisibility(View.GONE);
        tradeView = findViewById(R.id.tv_trade);
        jobText = findViewById(R.id.tv_job);
        emotionStateView = findViewById(R.id.v_emotion_state);
        emotionStateView.setVisibility(View.GONE);
        emotionStateText = findViewById(R.id.tv_emotion_state);
        hobbiesView = findViewById(R.id.v_hobbies);
        hobbiesView.setVisibility(View.GONE);
        hobbiesText = findViewById(R.id.tv_hobbies);
        noteView = findViewById(R.id.v_note);
        noteView.setVisibility(View.GONE);
        noteText = findViewById(R.id.tv_note);
        bottomView = findViewById(R.id.v_bottom);
        bottomView.setVisibility(View.GONE);
        followButton = findViewById(R.id.tv_follow);
    }

    /**
     * Copies profile into the views. The fields above the full check refresh on every call. full
     * adds sections that use refreshed data, and it appends views without clearing them, so each
     * extra full call adds another set of gift tags and badges. full or refreshAlbum rebuilds the
     * album and the emotion tags.
     */
    @SuppressLint("SetTextI18n")
    private void bindProfile(boolean full, boolean refreshAlbum) {
        final int cover;
        int voiceId;

        nameView.setText(profile.nickname);
        profileCache.bindProfileLongClick(this, headView, targetUid, profile.nickname);
        ImageUtils.loadPlaceholderDraweeImage(headView, profile.avatarUrl);

        // 封面
        cover = profile.cover < ProfileTagConstants.coverBackgrounds.length ? profile.cover : 0;
        coverView.setImageResource(ProfileTagConstants.coverBackgrounds[cover]);
        // Only one's own cover is clickable.
        coverView.setEnabled(isSelf);

        // The voice icon shows only when the id parsed from profile.voice before its dot is
        // positive.
        voiceId = AppNavigator.parseIdBeforeDot(profile.voice);
        voiceIcon.setVisibility(voiceId > 0 ? View.VISIBLE : View.GONE);
        ProfileViewHelper.setSexBackground(profile.gender, sexView);
        sexView.setVisibility(View.VISIBLE);

        int age = profile.getAge(true);
        ageView.setText(Integer.toString(age));
        // Blue for gender 1 and pink otherwise, the same colours the suid label uses below.
        ageView.setTextColor(profile.gender == 1 ? 0xff78bceb : 0xffffa3b6);
        // An age of 0 or less hides the label, though its text is still set.
        ageView.setVisibility(age > 0 ? View.VISIBLE : View.GONE);

        starSignView.setText(profile.getConstellation());
        // On one's own page a stored location overrides the server city and is written back into
        // profile.
        if (isSelf) {
            if (LocationStore.getInstance().loadLocation()) {
                profile.city = LocationStore.getInstance().city;
            }
        }
        // The city is shown as a suffix after a separator, so an empty city leaves no stray bar.
        cityView.setText(TextUtils.isEmpty(profile.city) ? "" : "  |  " + profile.city);

        // Binds the VIP badges from profile.memType. onResume calls it again on return.
        cleanup();

        // A positive suid replaces the numeric uid in the label. The original uid can still be
        // reached with the triple tap below.
        if (profile.suid > 0) {
            uidView.setText(Long.toString(profile.suid));
            uidView.setTextColor(profile.gender == 1 ? 0xff78bceb : 0xffffa3b6);
            suidView.setBackgroundResource(profile.gender == 1 ? R.drawable.shape_age_m : R.drawable.shape_age_f);
            suidView.setVisibility(View.VISIBLE);
            // 一秒内连点三次显示原情咖号
            findViewById(R.id.v_uid).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Pre-increment: the first tap stamps the time, the second does nothing, and
                    // the third opens the dialog only if it came within 1000ms of the first. For
                    // example, taps at 0, 400 and 900ms open it, while taps at 0, 600 and 1200ms
                    // only reset the count.
                    switch (++tapCount) {
                        case 1:
                            lastTapTime = System.currentTimeMillis();
                            break;
                        case 3:
                            if (System.currentTimeMillis() - lastTapTime < 1000)
                                new PromptDialog(activity, true, "原情咖号", Long.toString(targetUid), null).show();
                            tapCount = 0;
                            break;
                    }
                }
            });
        }
        // tradeId is 1-based, and both tables are read at code - 1 (code 1 reads index 0).
        // Only industryInitials is bounds-checked, so tradeIcons must be at least as long. A job
        // title is also required.
        if (profile.tradeId > 0 && profile.tradeId <= ProfileTagConstants.industryInitials.length && !TextUtils.isEmpty(profile.job)) {
            tradeView.setText(ProfileTagConstants.industryInitials[profile.tradeId - 1]);
            tradeView.setBackgroundResource(ProfileTagConstants.tradeIcons[profile.tradeId - 1]);
            jobText.setText(profile.job);
            jobView.setVisibility(View.VISIBLE);
        } else {
            jobView.setVisibility(View.GONE);
        }
        // Hobbies are wrapped to the screen width minus 118dp before display.
        if (TextUtils.isEmpty(profile.hobbies)) {
            hobbiesView.setVisibility(View.GONE);
        } else {
            hobbiesText.setText(SystemUtils.wrapText(hobbiesText, profile.hobbies, ScreenInfo.screenWidth - ScreenInfo.dpToPx(118)));
            hobbiesView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(profile.note)) {
            noteText.setText(profile.note);
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(View.GONE);
        }
        // The sections below use data only a refresh provides, so they run on a full bind.
        if (full) {
            // The city picker is offered only on one's own page when LocationSwitch reports it
            // available. After a non-empty result the label is redrawn from profile.city, not from
            // the returned string.
            if (isSelf && LocationSwitch.isAvailable()) {
                cityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationSwitch.show(activity, new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                if (!TextUtils.isEmpty(result))
                                    cityView.setText("  |  " + profile.city);
                            }
                        });
                    }
                });
            }
            // profile.lastSeen serves as a live room id here. A positive value shows the live
            // badge on others' pages, and a long press opens that room with openLiveRoom's extra
            // flag set to true.
            if (profile.lastSeen > 0 && !isSelf) {
                liveView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AppNavigator.openLiveRoom(activity, profile.lastSeen, true);
                        return true;
                    }
                });
                liveView.setVisibility(View.VISIBLE);
            } else {
                liveView.setVisibility(View.GONE);
            }
            ProfileViewHelper.setLevelBadge(profile.level, levelView);
            // The partner link passes targetUid as from_uid. If this page was itself opened from
            // that partner, the tap finishes instead, so two linked pages never stack on each
            // other.
            if (profile.loveUid > 0) {
                loveUidView.setVisibility(View.VISIBLE);
                loveUidView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fromUid == profile.loveUid) {
                            finish();
                        } else {
                            startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", profile.loveUid).putExtra("from_uid", targetUid));
                        }
                    }
                });
            }
            // fans equal to 1 shows the auth badge and the bio line. verified only chooses which
            // badge drawable is used.
            if (profile.fans == 1) {
                authOkView.setBackgroundResource(profile.verified ? R.drawable.ic_auth_solo : R.drawable.ic_auth);
                authOkView.setVisibility(View.VISIBLE);
                authInfoView.setText("情咖认证: " + profile.bio);
                authInfoView.setVisibility(View.VISIBLE);
            }
            // ranking indexes the anchor type icons. Zero, negative and out-of-range values leave
            // the image as the layout set it.
            if (profile.ranking > 0 && profile.ranking < ProfileTagConstants.anchorTypeIcons.length) {
                anchorTypeView.setImageResource(ProfileTagConstants.anchorTypeIcons[profile.ranking]);
            }
            // The fans row shows when there is a fans name, a positive rank or hasVoice. The
            // name-and-count part needs one of the first two.
            if (!TextUtils.isEmpty(profile.nickname2) || profile.rank > 0 || profile.hasVoice) {
                fansView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(profile.nickname2) || profile.rank > 0) {
                    fansNameView.setText(TextUtils.isEmpty(profile.nickname2) ? "粉丝: " : ("粉丝: " + profile.nickname2 + " "));
                    // Counts above 10000 are shown in units of 万 with two decimals. For example,
                    // 12345 gives 1.23万, while exactly 10000 stays as 10000.
                    if (profile.rank > 10000)
                        fansNumView.setText(String.format("%.2f", profile.rank / 10000d) + "万");
                    else if (profile.rank > 0)
                        fansNumView.setText(Integer.toString(profile.rank));
                }
                // hasVoice shows the buy button, and hidden switches it to the renewal label.
                // Request code 3 lets onActivityResult relabel the button after a purchase.
                if (profile.hasVoice) {
                    dhfanBuyView.setText(profile.hidden ? "续费铁杆粉丝" : "领取专属勋章");
                    dhfanBuyView.setVisibility(View.VISIBLE);
                    dhfanBuyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppLog.logMessage("click_profile_buybigfans");
                            startActivityForResult(new Intent(activity, DHFanBuyActivity.class)
                                    .putExtra("uid", profile.uid)
                                    .putExtra("name", profile.nickname)
                                    .putExtra("head", profile.avatarUrl)
                                    .putExtra("stats", "ok_bigfans_sucess_from_profile"), 3);
                        }
                    });
                } else {
                    dhfanBuyView.setVisibility(View.GONE);
                }
            }
            // profile.lastLogin serves as a live preview id here. A positive value shows the
            // preview card, with address as its image, signature as its title and lastUpdate as
            // its start time.
            if (profile.lastLogin > 0) {
                ImageUtils.loadAvatarImage(livePreviewImage, profile.address);
                livePreviewTitle.setText(profile.signature);
                livePreviewTime.setText("开播时间: " + DateUtils.formatDateWithTime(profile.lastUpdate));
                livePreviewView.setVisibility(View.VISIBLE);
                // Captured at bind time so the click compares against the preview id that was
                // shown.
                final long previewId = profile.lastLogin;
                livePreviewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // livePrompt takes priority. Next, a page opened from this same preview
                        // returns to it by finishing. Otherwise a new comment page opens.
                        if (!TextUtils.isEmpty(livePrompt)) {
                            ToastUtils.show(livePrompt);
                        } else if (fromLivePreviewId == previewId) {
                            finish();
                        } else {
                            startActivity(new Intent(activity, LivePreviewCommentActivity.class).putExtra("id", profile.lastLogin));
                        }
                    }
                });
            }
            // Gift tags are laid out three per row from the right edge. For example, i = 4 goes to
            // row 1, column 1, with rightMargin 1 × (65 + 9) = 74dp and topMargin 1 × (19 + 9) + 2
            // = 30dp.
            if (profile.gifts != null && profile.gifts.size() > 0) {
                dhfanLayout.setVisibility(View.VISIBLE);
                int itemWidth = ScreenInfo.dpToPx(65);
                int itemHeight = ScreenInfo.dpToPx(19);
                int offset = ScreenInfo.dpToPx(9);
                for (int i = 0; i < profile.gifts.size(); i++) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                    layoutParams.rightMargin = i % 3 * (itemWidth + offset);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.topMargin = i / 3 * (itemHeight + offset) + ScreenInfo.dpToPx(2);
                    final TextView dhfanTag = (TextView) View.inflate(activity, R.layout.item_dhfan_tag_small, null);
                    dhfanLayout.addView(dhfanTag, layoutParams);
                    final Tag tag = profile.gifts.get(i);
                    dhfanTag.setText(tag.name);
                    dhfanTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each tag opens the buy page for tag.id, passed as the uid extra.
                            startActivity(new Intent(activity, DHFanBuyActivity.class)
                                    .putExtra("uid", tag.id)
                                    .putExtra("stats", "ok_bigfans_sucess_from_profile"));
                        }
                    });
                }
            }
            // Each badge becomes a 25×44dp image appended to the row. A tap opens a dialog with
            // its picture, name and description, and tapping the dialog body cancels it.
            if (profile.badges != null && profile.badges.size() > 0) {
                for (int i = 0; i < profile.badges.size(); i++) {
                    SimpleDraweeView achvImage = (SimpleDraweeView) View.inflate(activity, R.layout.item_profile_achv, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenInfo.dpToPx(25), ScreenInfo.dpToPx(44));
                    layoutParams.rightMargin = ScreenInfo.dpToPx(10);
                    final ServiceItem service = profile.badges.get(i);
                    ImageUtils.loadDraweeImage(achvImage, service.icon);
                    achvImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                            dialog.getWindow().setContentView(R.layout.dialog_profile_achv);
                            dialog.setCancelable(true);
                            ImageUtils.loadDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_pic), service.pic);
                            ((TextView) dialog.findViewById(R.id.tv_name)).setText(service.name);
                            ((TextView) dialog.findViewById(R.id.tv_des)).setText(service.desc);
                            dialog.findViewById(R.id.v_body).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    });
                    achvListLayout.addView(achvImage, layoutParams);
                }
                achvView.setVisibility(View.VISIBLE);
            }
            // profile.location carries the course shown on this card.
            if (profile.location != null) {
                // The "more" link appears only when profile.courseCount is greater than 1.
                courseMoreView.setVisibility(profile.courseCount > 1 ? View.VISIBLE : View.GONE);
                ImageUtils.loadDraweeImage(courseImage, profile.location.coverUrl);
                courseName.setText(profile.location.name);
                // A finished course shows its lesson count, and any other shows the latest
                // programName.
                courseInfo.setText(profile.location.isFinished ? ("已完结 | 共" + profile.location.programNum + "节课") : ("更新至: " + profile.location.programName));
                courseView.setVisibility(View.VISIBLE);
            }
            // profile.loveTime serves as the radio id, the same id onClickRadio sends. A positive
            // value shows the card, with background, remark and intro as its image, name and
            // latest item.
            if (profile.loveTime > 0) {
                ImageUtils.loadDraweeImage(radioImage, profile.background);
                radioName.setText(profile.remark);
                // An empty intro hides only the info line. The card itself still shows.
                if (TextUtils.isEmpty(profile.intro))
                    radioInfo.setVisibility(View.GONE);
                else
                    radioInfo.setText("更新至: " + profile.intro);
                radioView.setVisibility(View.VISIBLE);
            }
            if (!isSelf) {
                callView.setVisibility(View.VISIBLE);
            }
            if (!isSelf) {
                // Uses the same follow-state threshold as onClickFollow and onResume, so all three
                // places agree on the label.
                followButton.setText(profile.age <= 1 ? "关注" : "取消关注");
                bottomView.setVisibility(View.VISIBLE);
            }
        }
        // Album and tags are rebuilt on a full bind and after an own-profile edit, when
        // refreshAlbum is true.
        if (full || refreshAlbum) {
            try {
                // A null album leaves the section as it was, and an empty album hides it.
                if (profile.album != null) {
                    int albumCount = profile.album.size();
                    if (albumCount == 0) {
                        albumView.setVisibility(View.GONE);
                    } else {
                        albumTitle.setText("相册(" + albumCount + ")");
                        // The second row of four shows only for more than four photos. Unused
                        // slots turn INVISIBLE, not GONE, so the grid keeps its spacing.
                        albumLine2View.setVisibility(albumCount > 4 ? View.VISIBLE : View.GONE);
                        albumView.setVisibility(View.VISIBLE);
                        for (int j = albumCount; j < 8; j++) {
                            albumImages[j].setVisibility(View.INVISIBLE);
                        }
                        // The avatar comes first in the browse list, so album photo j sits at
                        // index j + 1. With three photos there are four URLs, and tapping the
                        // second photo opens index 2.
                        final String[] browseUrls = new String[albumCount + 1];
                        browseUrls[0] = AppNavigator.toOriginalImageUrl(profile.avatarUrl);
                        for (int j = 0; j < albumCount; j++) {
                            String albumUrl = profile.album.get(j);
                            browseUrls[j + 1] = AppNavigator.toOriginalImageUrl(albumUrl);
                            ImageUtils.loadDraweeImage(albumImages[j], albumUrl);
                            albumImages[j].setVisibility(View.VISIBLE);
                            final int position = j;
                            albumImages[j].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImageUtils.startImageBrowse(activity, position + 1, browseUrls);
                                }
                            });
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception anywhere in the album block is printed and dropped, so the tag
                // section below still binds.
                ex.printStackTrace();
            }
            // At most three tags are shown. Each tag's text comes from tagPhrases, and its
            // background comes from the palette row chosen when the activity was created.
            List<Integer> tagList = profile.getTagIds();
            if (tagList != null) {
                int counter = tagList.size() > 3 ? 3 : tagList.size();
                for (int j = 0; j < counter; j++) {
                    final int tagId = tagList.get(j);
                    emotionTags[j].setText(ProfileTagConstants.tagPhrases[tagId]);
                    // Slot j takes icon orderPermutations[row][j]. If the row were {2, 0, 1}, slot
                    // 0 would get icon 2, slot 1 icon 0 and slot 2 icon 1.
                    int resId = ProfileTagConstants.emotionTagIcons[ProfileTagConstants.orderPermutations[emotionPaletteIndex][j]];
                    emotionTags[j].setBackgroundResource(resId);
                    emotionTags[j].setVisibility(View.VISIBLE);
                }
                for (int j = counter; j < emotionTags.length; j++) {
                    emotionTags[j].setText("");
                    emotionTags[j].setVisibility(View.GONE);
                }
            } else {
                // With no tags, one's own page hides the section and returns early, skipping the
                // final visibility change.
                if (isSelf) {
                    emotionView.setVisibility(View.GONE);
                    return;
                }
                // On someone else's profile with no tags, an invite button is shown instead. It
                // sends remindUser off the main thread.
                emotionInviteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoadingMessage("请稍候...");
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                // The toast shows only when remindUser returns true, and the
                                // loading hint hides either way.
                                if (RelationRepository.getInstance().remindUser(1, targetUid))
                                    ToastUtils.show("已发送邀请");
                                hideLoading();
                            }
                        });
                    }
                });
                emotionInviteView.setVisibility(View.VISIBLE);
            }
            // Reached both when tags were bound and when the invite button replaced them.
            emotionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the VIP badges from profile.memType. 0 shows the non-member view, 1 a level badge on
     * shape_vip_expired, 2 a level badge on shape_vip, 3 the same plus the year badge, and any
     * other value hides both. Case 3 returns early; every other path hides vipYearView at the end.
     */
    private void cleanup() {
        switch (profile.memType) {
            case 0:
                vipNoView.setVisibility(View.VISIBLE);
                vipLevelView.setVisibility(View.GONE);
                break;
            case 1:
                vipNoView.setVisibility(View.GONE);
                vipLevelView.setText("VIP" + profile.memLevel);
                vipLevelView.setBackgroundResource(R.drawable.shape_vip_expired);
                vipLevelView.setVisibility(View.VISIBLE);
                break;
            case 2:
                vipNoView.setVisibility(View.GONE);
                vipLevelView.setText("VIP" + profile.memLevel);
                vipLevelView.setBackgroundResource(R.drawable.shape_vip);
                vipLevelView.setVisibility(View.VISIBLE);
                break;
            case 3:
                vipNoView.setVisibility(View.GONE);
                vipLevelView.setText("VIP" + profile.memLevel);
                vipLevelView.setBackgroundResource(R.drawable.shape_vip);
                vipLevelView.setVisibility(View.VISIBLE);
                vipYearView.setVisibility(View.VISIBLE);
                return;
            default:
                vipNoView.setVisibility(View.GONE);
                vipLevelView.setVisibility(View.GONE);
                break;
        }
        vipYearView.setVisibility(View.GONE);
    }

    public void onClickCover(View view) {
        if (isSelf) {
            // Request code 1 brings the chosen cover back to onActivityResult.
            startActivityForResult(new Intent(activity, ProfileCoverActivity.class), 1);
        }
    }

    @Override
    public void onClickTopRight(View view) {
        // Request code 2 makes onActivityResult rebind from the session profile on return.
        startActivityForResult(new Intent(activity, ProfileEditActivity.class), 2);
    }

    public void onClickHead(View view) {
        // Nothing happens while album is null. Otherwise the browser opens at index 0, the avatar,
        // followed by any album photos.
        if (profile == null || profile.album == null)
            return;
        try {
            int albumCount = profile.album.size();
            String[] browseUrls = null;
            if (albumCount > 0) {
                browseUrls = new String[albumCount + 1];
                browseUrls[0] = AppNavigator.toOriginalImageUrl(profile.avatarUrl);
                for (int j = 0; j < albumCount; j++)
                    browseUrls[j + 1] = AppNavigator.toOriginalImageUrl(profile.album.get(j));
            } else {
                browseUrls = new String[1];
                browseUrls[0] = AppNavigator.toOriginalImageUrl(profile.avatarUrl);
            }
            if (browseUrls != null && browseUrls.length > 0) {
                ImageUtils.startImageBrowse(activity, 0, browseUrls);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the live badge tap. livePrompt blocks it, and a room opens only for a positive
     * lastSeen.
     */
    public void onClickLive(View view) {
        if (!TextUtils.isEmpty(livePrompt)) {
            ToastUtils.show(livePrompt);
            return;
        }
        if (profile.lastSeen > 0)
            AppNavigator.openLiveRoom((Activity) activity, profile.lastSeen);
    }

    /**
     * A tap while playing stops playback. Otherwise a cached copy plays at once, and a failed
     * cached play deletes the file and falls through to a download on a worker. ProgramPlayer is
     * paused before every play attempt.
     */
    public void onClickVoice(View view) {
        if (voicePlayer == null) {
            voicePlayer = new RemoteAudioPlayer();
        }
        if (voicePlaying) {
            voicePlayer.release();
            voiceIcon.setImageResource(R.drawable.ic_profile_voice_3);
            voicePlaying = false;
            return;
        }
        boolean success = false;
        if (voicePlayer.getCachedFile(profile.voice) != null) {
            ProgramPlayer.getInstance().pause();
            success = voicePlayer.play(voicePlayer.cachedFile.getAbsolutePath(), this);
            if (success) {
                voiceIcon.setImageResource(R.drawable.anim_profile_voice);
                ((AnimationDrawable) voiceIcon.getDrawable()).start();
                voicePlaying = true;
                ToastUtils.show("正在播放");
            } else {
                // Deleting the cached copy after a failed play means the download below fetches a
                // new one.
                voicePlayer.cachedFile.delete();
            }
        }
        if (!success) {
            ToastUtils.show("正在加载");
            // The download and the play call both run on the worker. Only the icon animation is
            // moved to the UI thread.
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    if (voicePlayer.downloadFile(profile.voice, null) != null) {
                        ProgramPlayer.getInstance().pause();
                        boolean success = voicePlayer.play(voicePlayer.cachedFile.getAbsolutePath(), ProfileActivity.this);
                        String title;
                        if (success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    voiceIcon.setImageResource(R.drawable.anim_profile_voice);
                                    ((AnimationDrawable) voiceIcon.getDrawable()).start();
                                }
                            });
                            voicePlaying = true;
                            title = "正在播放";
                        } else {
                            title = "播放失败";
                        }
                        ToastUtils.show(title);
                    } else {
                        // A null download result ends with the load-failure toast, and
                        // voicePlaying stays false.
                        ToastUtils.show("加载语音失败，请稍候重试");
                    }
                }
            });
        }
    }

    public void onClickCall(View view) {
        AppLog.logMessage("click_profile_callapply");
        // Calls are refused while the current user is live. visitCount equal to 1 is the value
        // every action on this page treats as being blocked by the target.
        if (LiveRoomManager.getInstance().isLive()) {
            ToastUtils.show("直播中不可通话");
            return;
        }
        if (profile.visitCount == 1) {
            ToastUtils.show("你已被对方拉黑");
            return;
        }
        AppNavigator.requestCall(activity, targetUid);
    }

    public void onClickChat(View view) {
        AppLog.logMessage("click_profile_chat");
        String prompt;
        // Checks run in this order: livePrompt, then running outside the main task, then the block
        // check. After those, chat opens only if the user is online, both users follow each other
        // (follow state 3, kept in profile.age), or the current user's memType is 2 or higher.
        if (!TextUtils.isEmpty(livePrompt)) {
            prompt = livePrompt;
        } else if (!AppNavigator.isInMainTask(activity)) {
            prompt = "在直播间里不支持私聊";
        } else {
            // visitCount 1 skips to the blocked toast at the end of the method.
            if (profile.visitCount != 1) {
                if (profile.online || profile.age == 3 || UserSession.getProfile().memType >= 2) {
                    startActivity(new Intent(this, ChatActivity.class).putExtra("uid", targetUid).putExtra("name", profile.nickname).putExtra("head", profile.avatarUrl));
                    return;
                }
                // Without any of the three conditions, a prompt offers the VIP purchase page.
                new PromptDialog(this, true, null, "互相关注或成为会员才可发起聊天", "取消", "成为会员", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLog.logMessage("click_ctchat_bevip");
                        startActivity(new Intent(activity, VipBuyActivity.class).putExtra("stats", "ok_vip_sucess_from_ctchat"));
                    }
                }, true).show();
                return;
            }
            prompt = "你已被对方拉黑";
        }
        ToastUtils.show(prompt);
    }

    public void onClickGive(View view) {
        AppLog.logMessage("click_profile_gift");
        // Passes the target's uid, name, avatar and gender to GiftShopActivity.
        startActivity(new Intent(activity, GiftShopActivity.class).putExtra("uid", targetUid).putExtra("name", profile.nickname).putExtra("head", profile.avatarUrl).putExtra("sex", profile.gender));
    }

    public void onClickGift(View view) {
        // Opens the received-gifts list for targetUid.
        startActivity(new Intent(activity, ReceiveGiftActivity.class).putExtra("uid", targetUid));
    }

    public void onClickFollow(View view) {
        if (profile.visitCount == 1) {
            ToastUtils.show("你已被对方拉黑");
            return;
        }
        // A follow state (profile.age) of 1 or less means not followed yet, so the tap follows. Otherwise it
        // unfollows.
        final boolean follow = profile.age <= 1;
        AppLog.logMessage(follow ? "click_profile_follow" : "click_profile_unfollow");
        // setFollow gets two callbacks. The first stores 3 when RelationRepository reports
        // bothFollowed and 2 otherwise, and the second stores 1. Both relabel the button, which
        // keeps profile.age in step for onClickChat's mutual-follow check.
        AppNavigator.setFollow(activity, profile.uid, follow, new Runnable() {
            @Override
            public void run() {
                profile.age = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                followButton.setText("取消关注");
            }
        }, new Runnable() {
            @Override
            public void run() {
                profile.age = 1;
                followButton.setText("关注");
            }
        });
    }

    public void onClickCourse(View view) {
        // livePrompt blocks this exit like the others. Otherwise it opens the course bound on the
        // card.
        if (!TextUtils.isEmpty(livePrompt)) {
            ToastUtils.show(livePrompt);
            return;
        }
        AppNavigator.openCourseInfo(activity, profile.location.id, profile.location.name);
    }

    public void onClickCourseMore(View view) {
        if (!TextUtils.isEmpty(livePrompt)) {
            ToastUtils.show(livePrompt);
            return;
        }
        // Lists every course by this user under a title built from the nickname.
        AppNavigator.openCourseListByAnchor(activity, profile.nickname + "的专栏", targetUid);
    }

    public void onClickVip(View view) {
        // The tap needs a loaded profile with a positive uid and a non-empty name; otherwise it
        // does nothing.
        if (profile == null)
            return;
        long uid = profile.uid;
        String name = profile.nickname;
        if (uid <= 0 || TextUtils.isEmpty(name))
            return;
        AppLog.logMessage("click_profile_member");
        Intent intent = new Intent(activity, VipCenterActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("head", profile.avatarUrl);
        startActivity(intent);
    }

    public void onClickRadio(View view) {
        if (!TextUtils.isEmpty(livePrompt)) {
            ToastUtils.show(livePrompt);
            return;
        }
        Intent intent = new Intent(activity, RadioInfoActivity.class);
        // The radio id comes from profile.loveTime, the same field that decided whether the card
        // shows.
        intent.putExtra("id", profile.loveTime);
        intent.putExtra("uid", profile.uid);
        intent.putExtra("name", profile.remark);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled. Request codes 1, 2 and 3 come from onClickCover,
        // onClickTopRight and the fans buy button.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1: // 封面修改
                long timestamp = data.getLongExtra("tms", 0);
                int coverIndex = data.getIntExtra("cover_id", -1);
                // Both a positive tms and a non-negative cover_id are needed. The values are
                // stored in profile and uploaded with uploadExtra before the image changes.
                if (timestamp > 0 && coverIndex >= 0) {
                    profile.tms = timestamp;
                    profile.cover = coverIndex;
                    profile.uploadExtra();
                    coverView.setImageResource(ProfileTagConstants.coverBackgrounds[coverIndex]);
                }
                break;
            case 2: // 个人信息修改
                // After an edit the session profile becomes the source. refreshAlbum redraws the
                // album and tags without running the full-only sections again.
                profile = UserSession.getProfile();
                bindProfile(false, true);
                break;
            case 3: // 铁杆粉丝购买
                // Only a purchase for this page's user relabels the button.
                if (data.getLongExtra("uid", 0) == targetUid) {
                    dhfanBuyView.setText("续费铁杆粉丝");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_profile);
    }

    @Override
    protected void onPause() {
        // Leaving the page stops playback and resets the icon, so returning never shows a stale
        // animation.
        if (voicePlayer != null) {
            voicePlayer.release();
            voiceIcon.setImageResource(R.drawable.ic_profile_voice_3);
            voicePlaying = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds VIP badges on return, but only after a full bind, and only for one's own page or
        // while the cache still holds this user.
        if (profileLoaded && (isSelf || profileCache.getUserInfo(targetUid) != null)) {
            cleanup();
        }
        // The bottom bar becomes visible only after a full bind on others' pages. The follow state
        // is then fetched again on a worker and applied on the UI thread.
        if (!isSelf && targetUid > 0 && bottomView.getVisibility() == View.VISIBLE) {
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    final int state = ProfileManager.getInstance().fetchFollowState(targetUid);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (profile != null) {
                                try {
                                    profile.age = state;
                                    followButton.setText(profile.age <= 1 ? "关注" : "取消关注");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initData() {
        // 先根据ID加载缓存
        profile = profileCache.getUserInfo(targetUid);
        if (profile == null) {
            profile = new ProfileDetail();
        } else {
            bindProfile(false, false);
        }
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                if (profileCache.refreshUserInfo(targetUid, profile)) {
                    if (isFinishing())
                        return;
                    try {
                        // On one's own page the city again prefers the stored location and falls
                        // back to the session city. The refreshed profile then becomes the session
                        // profile and is uploaded.
                        if (isSelf) {
                            profile.city = LocationStore.getInstance().loadLocation() ? LocationStore.getInstance().city : UserSession.getProfile().city;
                            UserSession.setProfile(profile);
                            profile.uploadExtra();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    bindProfile(true, false);
                                    // Runs after bindProfile, so it stays false if the bind threw.
                                    profileLoaded = true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // 浮层提示
                if (isSelf && !AppSettings.isGuideProfileEdit()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PromptPopup.showPrompt(activity, Gravity.BOTTOM | Gravity.LEFT, "点此修改个人资料", topRightView, -ScreenInfo.dpToPx(80), -ScreenInfo.dpToPx(15));
                            AppSettings.setGuideProfileEdit();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    protected void onInitViews() {
        // The cover is sized to 400 scaled by screen width. Each album row and the radio image get
        // a quarter of the width minus 25dp; with a 1080px width and 25dp = 75px, that is (1080 -
        // 75) / 4 = 251px.
        ScreenInfo.scaleLayoutByWidth(findViewById(R.id.v_cover).getLayoutParams(), 0, 400);
        int albumSize = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(25)) / 4;
        findViewById(R.id.v_album_line_1).getLayoutParams().height = albumSize;
        findViewById(R.id.v_album_line_2).getLayoutParams().height = albumSize;
        findViewById(R.id.iv_radio).getLayoutParams().height = albumSize;
    }

    @Override
    public void onResult(boolean ok, int code, int position) {
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceIcon.setImageResource(R.drawable.ic_profile_voice_3);
            }
        });
        voicePlaying = false;
    }
}

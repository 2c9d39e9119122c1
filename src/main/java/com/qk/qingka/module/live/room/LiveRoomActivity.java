package com.qk.qingka.module.live.room;

import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qinggan.wxapi.WXEntryActivity;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.R;
import com.qk.qingka.module.pay.ChargeActivity;
import com.qk.qingka.module.live.LiveChatNoticeActivity;
import com.qk.qingka.module.live.LiveHotlineActivity;
import com.qk.qingka.module.live.LivePreviewCommentActivity;
import com.qk.qingka.module.live.LiveRankActivity;
import com.qk.qingka.module.live.LiveRedPacketActivity;
import com.qk.qingka.module.live.LiveSignActivity;
import com.qk.qingka.module.live.LiveSkinChangeActivity;
import com.qk.qingka.module.pay.DHFanBuyActivity;
import com.qk.qingka.module.profile.ProfileActivity;
import com.qk.qingka.module.rank.RankAnchorActivity;
import com.qk.qingka.view.StrokeTextView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.DialogHelper;
import unnamed.OnValueChangedListener;
import unnamed.ActionTracker;
import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.ProfileManager;
import unnamed.BitmapLoader;
import unnamed.Status;
import unnamed.UpdateManager;
import unnamed.ChatMessage;
import unnamed.PromptDialog;
import unnamed.RoomSeatInfo;
import unnamed.DateUtils;
import unnamed.EmojiPanel;
import unnamed.LiveOverInfo;
import unnamed.ViewPagerAdapter;
import unnamed.ImageUtils;
import unnamed.SystemUtils;
import unnamed.ScreenInfo;
import unnamed.ProfileViewHelper;
import unnamed.JumpManager;
import unnamed.LiveListCallback;
import unnamed.LiveManager;
import unnamed.RankUserInfo;
import unnamed.LiveMessage;
import unnamed.RelationRepository;
import unnamed.LogUtils;
import unnamed.LiveMessageAdapter;
import unnamed.LiveRoomController;
import unnamed.OrderInfo;
import unnamed.PermissionUtil;
import unnamed.PkConstants;
import unnamed.PkInfo;
import unnamed.LivePkUserAdapter;
import unnamed.LiveInfo;
import unnamed.QqShare;
import unnamed.LiveRoomInfo;
import unnamed.LiveRoomManager;
import unnamed.BadgeInfo;
import unnamed.CountedText;
import unnamed.IconPromptDialog;
import unnamed.WebLauncher;
import unnamed.SignResult;
import unnamed.StatsReporter;
import unnamed.LiveMessageHandler;
import unnamed.TcpManager;
import unnamed.TextInputListener;
import unnamed.TimedExecutor;
import unnamed.PromptPopup;
import unnamed.ToastUtils;
import unnamed.ServerApi;
import unnamed.UrlBuilder;
import unnamed.UserSession;
import unnamed.WechatShareHelper;
import unnamed.WeiboShare;

/**
 * 直播
 */
public class LiveRoomActivity extends MyActivity implements LiveListCallback {
    private TextView roomIdText;
    private View noticeLayout;
    private TextView noticeText;
    private View chatLayout;
    private View inputLayout;
    private View bottomBar;
    private View chatButton;
    private View giftButton;
    private View micButton;
    private View moreButton;
    private View giftComboLayout;
    private View giftComboView;
    private View bigGiftLayout;
    private View pkLayout;
    private View pkProgressLayout;
    private View pkLeftView;
    private View pkRightView;
    private SimpleDraweeView pkLeftAvatar;
    private SimpleDraweeView pkRightAvatar;
    private View pkResultLayout;
    private View pkWinView;
    private View pkLoseView;
    private TextView pkLeftScoreText;
    private TextView pkRightScoreText;
    private SeekBar volumeSeekBar;
    private Dialog shareDialog;
    private Dialog profileDialog;
    private View bigGiftView;
    private View bigGiftContent;
    private ImageView bigGiftImage;
    private ImageView bigGiftFrameImage;
    private SimpleDraweeView bigGiftAvatar;
    private TextView bigGiftNameText;
    private StrokeTextView bigGiftNumText;
    private View enterEffect1Layout;
    private ImageView enterEffect1Image;
    private SimpleDraweeView enterEffect1Avatar;
    private TextView enterEffect1NameText;
    private View enterEffect2Layout;
    private ImageView enterEffect2Image;
    private SimpleDraweeView enterEffect2Avatar;
    private TextView pkCountdownText;
    private TextView pkStatusText;
    private View pkClockView;
    private TextView durationText;
    private TextView popularityText;
    private View rankLayout;
    private View audienceLayout;
    private SimpleDraweeView[] audienceAvatars;
    private View audienceMoreView;
    private TextView audienceCountText;
    private ImageView giftAnimImage;
    private ImageView dragonImage;
    private ListView messageListView;

    /**
     * 聊天消息列表适配器
     */
    private LiveMessageAdapter messageAdapter;
    private View[] giftEffectLayouts;
    private View[] giftEffectContents;
    private SimpleDraweeView[] giftEffectAvatars;
    private SimpleDraweeView[] giftEffectImages;
    private TextView[] giftEffectNameTexts;
    private TextView[] giftEffectGiftTexts;
    private StrokeTextView[] giftEffectNumTexts;
    private TextView[] giftEffectTotalTexts;
    private StrokeTextView[] giftEffectHitTexts;
    private Dialog exitDialog;

    //////////////////////礼物窗口////////////////////////////
    private Dialog giftDialog;
    private Dialog giftNumDialog;
    private View adminPanel;
    private View adminMuteView;
    private TextView adminMuteText;
    private View adminKickView;
    private View userCardLayout;
    private SimpleDraweeView userCardAvatar;
    private TextView userCardNameText;
    private TextView userCardIdText;
    private View userCardFollowView;
    private View userCardReportView;
    private Dialog userCardDialog;
    private Dialog reportDialog;
    private TextView[] giftNumTexts;
    private View[] giftNumViews;
    private TextView giftNumText;
    private Dialog rechargeDialog;
    private Dialog muteDialog;
    private Dialog kickDialog;
    private View emoticonButton;
    private View sendButton;
    private EmojiPanel emoticonKeyboard;
    private boolean emoticonShown;
    private boolean keyboardShown;
    private Dialog inviteDialog;
    private Dialog pkDialog;
    private TextView enterEffect2NameText;
    private View enterEffect3Layout;
    private ImageView enterEffect3Image;
    private SimpleDraweeView enterEffect3Avatar;
    private TextView enterEffect3NameText;
    private View enterEffect4Background;
    private View enterEffect4Layout;
    private ImageView enterEffect4Image;
    private SimpleDraweeView enterEffect4Avatar;
    private TextView enterEffect4NameText;
    private View enterEffect5Layout;
    private ImageView enterEffect5Image;
    private SimpleDraweeView enterEffect5Avatar;
    private TextView enterEffect5NameText;
    private View callLayout;
    private View callApplyView;
    private View callerLayout;
    private SimpleDraweeView callerAvatar;
    private View callHangupView;
    private ImageView callMicImage;
    private Dialog callDialog;
    private TextView callApplyCountText;
    private TextView callStatusText;
    private Dialog callListDialog;

    /**
     * 最近一次请求操作面板的用户 ID，加载完成后只显示该用户的面板
     */
    private long lastHeartbeatTime;

    // 观众pk邀请
    private List<LiveMessage> audienceList;
    private long lastMessageTime;
    private boolean chatAllowed;
    private long lastCallActionTime;
    private boolean isRecording;

    /**
     * Level above 1 first, in arrival order; lower levels are capped at 300 entries.
     */
    private List<LiveMessage> pendingCallers;
    private List<LiveMessage> callerList;
    private int reconnectAttempts;
    private int heartbeatCount;
    private LiveMessage currentSpeaker;
    private LiveMessage pendingSpeaker;

    /**
     * isAdmin unlocks blacklist, the manager toggle and the admin liveManager codes. canInvite
     * gates the mute controls and invites. Listeners read both when they fire, not only when the
     * panel is built.
     */
    private boolean canInvite;

    /**
     * Used by sendGift as the in-flight flag for a gift send.
     */
    private boolean isCameraOn;
    private List<LiveMessage> chatMessages;
    private List<ChatMessage> systemMessages;
    private String currentNotice;
    private int currentNoticeType;
    private int currentNoticeRepeat;
    private List<LiveMessage> giftQueue;
    private boolean hintShown;
    private boolean introPlaying;
    private Dialog pkInviteDialog;
    private TextView[] pkDurationTexts;
    private Dialog pkResultDialog;

    /**
     * The reused member action panel, created on first use in showUserActions and kept across
     * calls.
     */
    private Dialog loginDialog;

    /**
     * Passed to the member load and to every room-level liveManager call.
     */
    private long roomId;
    private LiveRoomInfo roomInfo;
    private String closeReason;
    private boolean isHost;
    private boolean isAdmin;
    private boolean isConnected;
    private boolean isReconnecting;

    /**
     * get returns null for a key that is not present. Unboxing that result straight into an int
     * throws NullPointerException, so treat a missing key as a count of 0 before doing arithmetic
     * on it.
     */
    private Map<String, Integer> giftCountMap;
    private boolean isMuted;
    private long muteEndTime;
    private boolean isAutoPlay;
    private boolean autoScrollEnabled = true;
    private boolean isLoading;

    /**
     * Declared as LinkedHashMap rather than Map, so iteration follows the order in which keys were
     * first inserted. Putting an existing key again replaces its value but keeps its original
     * position. Changing the type to HashMap would lose this ordering.
     */
    private LinkedHashMap<Integer, BadgeInfo> giftMap;

    /**
     * Ids of red packets already shown here.
     */
    private List<Integer> pendingGiftIds;
    private boolean isRefreshing;

    // 热线开麦
    private boolean hotlineMicOn;

    /**
     * Cleared by joinMic once the user is on the mic.
     */
    private boolean callApplying;
    private PkInfo pkInfo;
    private boolean giftLimited;

// 进场动画正在执行
    private RoomSeatInfo countdownTask;

    /**
     * Pending enter messages in arrival order. playNextEnterEffect takes them from the front.
     */
    private List<LiveMessage> enterQueue;
    private int currentGiftOrigin;
    private long elapsedTime;
    private ImageView backImage;
    private View topBar;
    private View roomInfoLayout;
    private View followButton;
    private View shareButton;
    private View closeButton;
    private View hostLayout;
    private View hostInfoLayout;
    private ImageView hostLevelImage;
    private SimpleDraweeView hostAvatar;
    private View hostFollowView;
    private TextView hostNameText;
    private View[] seatLayouts;
    private SimpleDraweeView[] seatAvatars;
    private List<View> seatViewList;
    private View[] seatMuteViews;
    private TextView[] seatNameTexts;
    private View onlineLayout;
    private ImageView onlineIcon;
    private TextView onlineCountText;

    /**
     * Obtained from LiveManager.getInstance() during construction, before any lifecycle callback such as
     * onCreate runs. The field is not final, so it can be reassigned later.
     */
    private LiveManager liveManager = LiveManager.getInstance();

    /**
     * The index equals the digit: numberIconIds[0] is ic_live_num_0 and numberIconIds[9] is
     * ic_live_num_9. Keep all ten in this order so that an index from 0 to 9 picks the matching
     * icon. The array is final, but its elements can still be overwritten.
     */
    private final int[] numberIconIds = {
            R.drawable.ic_live_num_0,
            R.drawable.ic_live_num_1,
            R.drawable.ic_live_num_2,
            R.drawable.ic_live_num_3,
            R.drawable.ic_live_num_4,
            R.drawable.ic_live_num_5,
            R.drawable.ic_live_num_6,
            R.drawable.ic_live_num_7,
            R.drawable.ic_live_num_8,
            R.drawable.ic_live_num_9
    };

    /**
     * 26 entries with suffixes 1 to 26, so index i holds suffix i + 1. For example, index 0 is
     * ic_live_big_gift_31_1 and the last index, 25, is ic_live_big_gift_31_26. Reordering or
     * removing entries shifts every later index.
     */
    private final int[] bigGift31IconIds = {
            R.drawable.ic_live_big_gift_31_1,
            R.drawable.ic_live_big_gift_31_2,
            R.drawable.ic_live_big_gift_31_3,
            R.drawable.ic_live_big_gift_31_4,
            R.drawable.ic_live_big_gift_31_5,
            R.drawable.ic_live_big_gift_31_6,
            R.drawable.ic_live_big_gift_31_7,
            R.drawable.ic_live_big_gift_31_8,
            R.drawable.ic_live_big_gift_31_9,
            R.drawable.ic_live_big_gift_31_10,
            R.drawable.ic_live_big_gift_31_11,
            R.drawable.ic_live_big_gift_31_12,
            R.drawable.ic_live_big_gift_31_13,
            R.drawable.ic_live_big_gift_31_14,
            R.drawable.ic_live_big_gift_31_15,
            R.drawable.ic_live_big_gift_31_16,
            R.drawable.ic_live_big_gift_31_17,
            R.drawable.ic_live_big_gift_31_18,
            R.drawable.ic_live_big_gift_31_19,
            R.drawable.ic_live_big_gift_31_20,
            R.drawable.ic_live_big_gift_31_21,
            R.drawable.ic_live_big_gift_31_22,
            R.drawable.ic_live_big_gift_31_23,
            R.drawable.ic_live_big_gift_31_24,
            R.drawable.ic_live_big_gift_31_25,
            R.drawable.ic_live_big_gift_31_26
    };

    /**
     * 15 entries starting at suffix 0, so here the index equals the suffix: index 14 is
     * ic_live_big_gift_45_14. The 31, 57 and 61 arrays start at suffix 1 instead, so code written
     * for those is off by one against this array.
     */
    private final int[] bigGift45IconIds = {
            R.drawable.ic_live_big_gift_45_0,
            R.drawable.ic_live_big_gift_45_1,
            R.drawable.ic_live_big_gift_45_2,
            R.drawable.ic_live_big_gift_45_3,
            R.drawable.ic_live_big_gift_45_4,
            R.drawable.ic_live_big_gift_45_5,
            R.drawable.ic_live_big_gift_45_6,
            R.drawable.ic_live_big_gift_45_7,
            R.drawable.ic_live_big_gift_45_8,
            R.drawable.ic_live_big_gift_45_9,
            R.drawable.ic_live_big_gift_45_10,
            R.drawable.ic_live_big_gift_45_11,
            R.drawable.ic_live_big_gift_45_12,
            R.drawable.ic_live_big_gift_45_13,
            R.drawable.ic_live_big_gift_45_14
    };

    /**
     * 94 entries with suffixes 1 to 94, so index i holds suffix i + 1. For example, index 93 is
     * ic_live_big_gift_57_94. Any index must stay in 0..93 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] bigGift57IconIds = {
            R.drawable.ic_live_big_gift_57_1,
            R.drawable.ic_live_big_gift_57_2,
            R.drawable.ic_live_big_gift_57_3,
            R.drawable.ic_live_big_gift_57_4,
            R.drawable.ic_live_big_gift_57_5,
            R.drawable.ic_live_big_gift_57_6,
            R.drawable.ic_live_big_gift_57_7,
            R.drawable.ic_live_big_gift_57_8,
            R.drawable.ic_live_big_gift_57_9,
            R.drawable.ic_live_big_gift_57_10,
            R.drawable.ic_live_big_gift_57_11,
            R.drawable.ic_live_big_gift_57_12,
            R.drawable.ic_live_big_gift_57_13,
            R.drawable.ic_live_big_gift_57_14,
            R.drawable.ic_live_big_gift_57_15,
            R.drawable.ic_live_big_gift_57_16,
            R.drawable.ic_live_big_gift_57_17,
            R.drawable.ic_live_big_gift_57_18,
            R.drawable.ic_live_big_gift_57_19,
            R.drawable.ic_live_big_gift_57_20,
            R.drawable.ic_live_big_gift_57_21,
            R.drawable.ic_live_big_gift_57_22,
            R.drawable.ic_live_big_gift_57_23,
            R.drawable.ic_live_big_gift_57_24,
            R.drawable.ic_live_big_gift_57_25,
            R.drawable.ic_live_big_gift_57_26,
            R.drawable.ic_live_big_gift_57_27,
            R.drawable.ic_live_big_gift_57_28,
            R.drawable.ic_live_big_gift_57_29,
            R.drawable.ic_live_big_gift_57_30,
            R.drawable.ic_live_big_gift_57_31,
            R.drawable.ic_live_big_gift_57_32,
            R.drawable.ic_live_big_gift_57_33,
            R.drawable.ic_live_big_gift_57_34,
            R.drawable.ic_live_big_gift_57_35,
            R.drawable.ic_live_big_gift_57_36,
            R.drawable.ic_live_big_gift_57_37,
            R.drawable.ic_live_big_gift_57_38,
            R.drawable.ic_live_big_gift_57_39,
            R.drawable.ic_live_big_gift_57_40,
            R.drawable.ic_live_big_gift_57_41,
            R.drawable.ic_live_big_gift_57_42,
            R.drawable.ic_live_big_gift_57_43,
            R.drawable.ic_live_big_gift_57_44,
            R.drawable.ic_live_big_gift_57_45,
            R.drawable.ic_live_big_gift_57_46,
            R.drawable.ic_live_big_gift_57_47,
            R.drawable.ic_live_big_gift_57_48,
            R.drawable.ic_live_big_gift_57_49,
            R.drawable.ic_live_big_gift_57_50,
            R.drawable.ic_live_big_gift_57_51,
            R.drawable.ic_live_big_gift_57_52,
            R.drawable.ic_live_big_gift_57_53,
            R.drawable.ic_live_big_gift_57_54,
            R.drawable.ic_live_big_gift_57_55,
            R.drawable.ic_live_big_gift_57_56,
            R.drawable.ic_live_big_gift_57_57,
            R.drawable.ic_live_big_gift_57_58,
            R.drawable.ic_live_big_gift_57_59,
            R.drawable.ic_live_big_gift_57_60,
            R.drawable.ic_live_big_gift_57_61,
            R.drawable.ic_live_big_gift_57_62,
            R.drawable.ic_live_big_gift_57_63,
            R.drawable.ic_live_big_gift_57_64,
            R.drawable.ic_live_big_gift_57_65,
            R.drawable.ic_live_big_gift_57_66,
            R.drawable.ic_live_big_gift_57_67,
            R.drawable.ic_live_big_gift_57_68,
            R.drawable.ic_live_big_gift_57_69,
            R.drawable.ic_live_big_gift_57_70,
            R.drawable.ic_live_big_gift_57_71,
            R.drawable.ic_live_big_gift_57_72,
            R.drawable.ic_live_big_gift_57_73,
            R.drawable.ic_live_big_gift_57_74,
            R.drawable.ic_live_big_gift_57_75,
            R.drawable.ic_live_big_gift_57_76,
            R.drawable.ic_live_big_gift_57_77,
            R.drawable.ic_live_big_gift_57_78,
            R.drawable.ic_live_big_gift_57_79,
            R.drawable.ic_live_big_gift_57_80,
            R.drawable.ic_live_big_gift_57_81,
            R.drawable.ic_live_big_gift_57_82,
            R.drawable.ic_live_big_gift_57_83,
            R.drawable.ic_live_big_gift_57_84,
            R.drawable.ic_live_big_gift_57_85,
            R.drawable.ic_live_big_gift_57_86,
            R.drawable.ic_live_big_gift_57_87,
            R.drawable.ic_live_big_gift_57_88,
            R.drawable.ic_live_big_gift_57_89,
            R.drawable.ic_live_big_gift_57_90,
            R.drawable.ic_live_big_gift_57_91,
            R.drawable.ic_live_big_gift_57_92,
            R.drawable.ic_live_big_gift_57_93,
            R.drawable.ic_live_big_gift_57_94
    };

    /**
     * 63 entries with suffixes 1 to 63, so index i holds suffix i + 1. For example, index 62 is
     * ic_live_big_gift_61_63.
     */
    private final int[] bigGift61IconIds = {
            R.drawable.ic_live_big_gift_61_1,
            R.drawable.ic_live_big_gift_61_2,
            R.drawable.ic_live_big_gift_61_3,
            R.drawable.ic_live_big_gift_61_4,
            R.drawable.ic_live_big_gift_61_5,
            R.drawable.ic_live_big_gift_61_6,
            R.drawable.ic_live_big_gift_61_7,
            R.drawable.ic_live_big_gift_61_8,
            R.drawable.ic_live_big_gift_61_9,
            R.drawable.ic_live_big_gift_61_10,
            R.drawable.ic_live_big_gift_61_11,
            R.drawable.ic_live_big_gift_61_12,
            R.drawable.ic_live_big_gift_61_13,
            R.drawable.ic_live_big_gift_61_14,
            R.drawable.ic_live_big_gift_61_15,
            R.drawable.ic_live_big_gift_61_16,
            R.drawable.ic_live_big_gift_61_17,
            R.drawable.ic_live_big_gift_61_18,
            R.drawable.ic_live_big_gift_61_19,
            R.drawable.ic_live_big_gift_61_20,
            R.drawable.ic_live_big_gift_61_21,
            R.drawable.ic_live_big_gift_61_22,
            R.drawable.ic_live_big_gift_61_23,
            R.drawable.ic_live_big_gift_61_24,
            R.drawable.ic_live_big_gift_61_25,
            R.drawable.ic_live_big_gift_61_26,
            R.drawable.ic_live_big_gift_61_27,
            R.drawable.ic_live_big_gift_61_28,
            R.drawable.ic_live_big_gift_61_29,
            R.drawable.ic_live_big_gift_61_30,
            R.drawable.ic_live_big_gift_61_31,
            R.drawable.ic_live_big_gift_61_32,
            R.drawable.ic_live_big_gift_61_33,
            R.drawable.ic_live_big_gift_61_34,
            R.drawable.ic_live_big_gift_61_35,
            R.drawable.ic_live_big_gift_61_36,
            R.drawable.ic_live_big_gift_61_37,
            R.drawable.ic_live_big_gift_61_38,
            R.drawable.ic_live_big_gift_61_39,
            R.drawable.ic_live_big_gift_61_40,
            R.drawable.ic_live_big_gift_61_41,
            R.drawable.ic_live_big_gift_61_42,
            R.drawable.ic_live_big_gift_61_43,
            R.drawable.ic_live_big_gift_61_44,
            R.drawable.ic_live_big_gift_61_45,
            R.drawable.ic_live_big_gift_61_46,
            R.drawable.ic_live_big_gift_61_47,
            R.drawable.ic_live_big_gift_61_48,
            R.drawable.ic_live_big_gift_61_49,
            R.drawable.ic_live_big_gift_61_50,
            R.drawable.ic_live_big_gift_61_51,
            R.drawable.ic_live_big_gift_61_52,
            R.drawable.ic_live_big_gift_61_53,
            R.drawable.ic_live_big_gift_61_54,
            R.drawable.ic_live_big_gift_61_55,
            R.drawable.ic_live_big_gift_61_56,
            R.drawable.ic_live_big_gift_61_57,
            R.drawable.ic_live_big_gift_61_58,
            R.drawable.ic_live_big_gift_61_59,
            R.drawable.ic_live_big_gift_61_60,
            R.drawable.ic_live_big_gift_61_61,
            R.drawable.ic_live_big_gift_61_62,
            R.drawable.ic_live_big_gift_61_63
    };

    /**
     * 8 entries, ic_live_dragon_1_1 through ic_live_dragon_1_8, held at indices 0 to 7.
     */
    private final int[] dragonIconIds = {
            R.drawable.ic_live_dragon_1_1,
            R.drawable.ic_live_dragon_1_2,
            R.drawable.ic_live_dragon_1_3,
            R.drawable.ic_live_dragon_1_4,
            R.drawable.ic_live_dragon_1_5,
            R.drawable.ic_live_dragon_1_6,
            R.drawable.ic_live_dragon_1_7,
            R.drawable.ic_live_dragon_1_8
    };

    /**
     * From here to callTimeout nothing assigns these fields, so they keep their default 0 / null.
     */
    private int animFrameDuration;

    private int[] enterFrameIds;
    private int enterFrameDuration;
    private int[] levelUpFrameIds;
    private int levelUpFrameDuration;
    private String[] levelNames;
    private int[] levelIconIds;
    private int maxChatCount;
    private final int reconnectLimit = 3;

    /**
     * In milliseconds; joinMic sets it to 10000 when it is zero or below.
     */
    private int heartbeatInterval;
    private int noticeInterval;
    private int giftComboDuration;
    private int giftShowDuration;
    private int enterShowDuration;
    private int bigGiftDuration;
    private int pkResultDuration;
    private int callTimeout;

    // 是否上麦
    private boolean isBlocked;

    // 占麦
    private boolean callBusy;

    /**
     * AtomicBoolean lets a flag be tested and set in one step with compareAndSet. The reference
     * itself is not final and is null until assigned, so every use depends on it being assigned
     * first.
     */
    private AtomicBoolean dialogShowing;
    private AtomicBoolean giftAnimating;
    private AtomicBoolean enterAnimating;
    private final int bigGiftFrameCount = 200;

    /**
     * Seven names, the same count as the seven frames in enterEffectFrameIds below.
     */
    private final String[] characterNames = new String[]{
            "唐长老", "大湿兄", "二湿兄", "沙湿弟", "紫霞仙子", "牛魔王", "巡山小妖"
    };

    /**
     * Indexed the same way as characterNames, so it also needs at least 7 entries. Each entry must
     * be an animation-list drawable, because the start callback casts the ImageView's drawable to
     * AnimationDrawable.
     */
    private final int[] enterEffectFrameIds = new int[]{
            R.drawable.anim_live_enter_effect_1001,
            R.drawable.anim_live_enter_effect_1002,
            R.drawable.anim_live_enter_effect_1003,
            R.drawable.anim_live_enter_effect_1004,
            R.drawable.anim_live_enter_effect_1005,
            R.drawable.anim_live_enter_effect_1006,
            R.drawable.anim_live_enter_effect_1007
    };
    private final int seatCountLimit = 4;
    private final int stageOne = 1;
    private final int giftAnimDurationMs = 2;
    private final int seatWidth = 3;
    private final int seatHeight = 4;
    private final int maxChatLines = 5;
    private final int maxGiftCombo = 1;
    private final int heartbeatIntervalSec = 2;
    private final int bannerIntervalSec = 4;

    /**
     * When false, the next playNextEnterEffect call throws away everything queued instead of
     * playing it.
     */
    private boolean animationEnabled = true;
    private View rootView;

    /**
     * An AtomicBoolean can be tested and set in one step, so two threads cannot both claim the
     * same flag.
     */
    private AtomicBoolean busyFlag = new AtomicBoolean(false);

    /**
     * True while an effect chain is running. Each chain sets it back to false in its final
     * callback and then asks for the next message.
     */
    private AtomicBoolean animating = new AtomicBoolean(false);

    /**
     * Fourteen frames, listed in order from _1 to _14.
     */
    private final int[] animationFrames = new int[]{
            R.drawable.ic_live_dragon_2_1, R.drawable.ic_live_dragon_2_2,
            R.drawable.ic_live_dragon_2_3, R.drawable.ic_live_dragon_2_4,
            R.drawable.ic_live_dragon_2_5, R.drawable.ic_live_dragon_2_6,
            R.drawable.ic_live_dragon_2_7, R.drawable.ic_live_dragon_2_8,
            R.drawable.ic_live_dragon_2_9, R.drawable.ic_live_dragon_2_10,
            R.drawable.ic_live_dragon_2_11, R.drawable.ic_live_dragon_2_12,
            R.drawable.ic_live_dragon_2_13, R.drawable.ic_live_dragon_2_14
    };
    private final int dragonSmallIntervalMs = 70;
    private final int dragonLargeIntervalMs = 150;

    /**
     * Seven drawable frames followed by a 0 entry; 0 is never a valid Android resource id, so the
     * array length is one more than its drawable count.
     */
    private final int[] dragonLargeFrameIds = new int[]{
            R.drawable.ic_live_dragon_4_1, R.drawable.ic_live_dragon_4_2,
            R.drawable.ic_live_dragon_4_3, R.drawable.ic_live_dragon_4_4,
            R.drawable.ic_live_dragon_4_5, R.drawable.ic_live_dragon_4_6,
            R.drawable.ic_live_dragon_4_7, 0
    };

    /**
     * Set while an invite dialog is pending or being built; see showNextInvite.
     */
    private AtomicBoolean inviteBusy = new AtomicBoolean(false);
    private TextView hintTextView;
    private View topView;
    private View bottomView;

	/**
	 * The 44, 54 and 77 dialogs are rebuilt for every show and set to null by their own cancel
	 * listener. bigGiftDialog is built once and reused.
	 */
    private Dialog bigGift77Dialog;
    private View giftView;
    private View bg;
    private ImageView iv1;
    private ImageView iv2;
    private SimpleDraweeView headView;
    private TextView tv1;
    private StrokeTextView tv2;
    private Dialog bigGiftDialog;
    private Dialog bigGift44Dialog;
    private Dialog bigGift54Dialog;
    private View headerView;
    private View bodyView;
    private View[] itemViews;
    private SimpleDraweeView[] itemHeadViews;
    private View[] itemMarkViews;
    private TextView[] itemTextViews;
    private View moreView;
    private View anchorPanel;
    private TextView coinText;
    private ImageView avatarImage;
    private View comboView;
    private ImageView comboImageView;
    private SimpleDraweeView comboDraweeView;
    private TextView comboText;
    private View enterEffect2View;
    private SimpleDraweeView enterEffect2Head;
    private View enterEffect3View;
    private SimpleDraweeView enterEffect3Head;
    private View enterEffect100ArrowView;
    private View enterEffect100View;
    private ImageView enterEffect100Image;
    private SimpleDraweeView enterEffect100Head;
    private TextView enterEffect100NameText;
    private View enterEffect1001View;
    private ImageView enterEffect1001Image;
    private SimpleDraweeView enterEffect1001Head;
    private TextView enterEffect1001NameText;
    private View enterEffectSeaView;
    private View enterEffectFruitView;
    private View enterEffectHouseView;
    private View bannerView;
    private TextView titleView;
    private TextView titleText;
    private View noticeView;
    private View priceView;
    private View floatLayout;
    private View closeView;
    private View chatPanel;
    private View inputPanel;
    private View rankPanel;
    private View flashView;
    private View glowView;
    private SimpleDraweeView avatarDraweeS;
    private SimpleDraweeView guestAvatar;
    private View extraView;
    private View footerPanel;
    private ImageView msgEffectView;

    /**
     * These arrays are indexed in parallel by effect slot.
     */
    private View[] effectViews;
    private View[] effectBgViews;
    private SimpleDraweeView[] effectHeadViews;
    private SimpleDraweeView[] effectGiftViews;
    private TextView[] effectNameTexts;
    private TextView[] effectGiftTexts;
    private StrokeTextView[] effectTotalTexts;
    private TextView[] effectNumTexts;
    private StrokeTextView[] effectHitTexts;
    private Dialog priceDialog;

    /**
     * Filled once when priceDialog is first created.
     */
    private TextView[] levelViews;
    private ImageView bgImage;
    private View backView;
    private View shareView;
    private View exitView;
    private View contentView;
    private SimpleDraweeView anchorAvatar;
    private View anchorMuteView;
    private View[] seatViews;
    private View[] seatPositionViews;
    private TextView[] seatNames;
    private View addMicView;
    private TextView roomNameText;
    private View actionView;
    private View chatView;
    private View[] seatViews2;
    private ImageView arrowImageView;
    private View pkPanel;
    private TextView diamondText;

    /**
     * 礼物
     */
    private TextView[] freeTexts;
    private View[] luckyViews;
    private TextView goldText;
    private ImageView animImageView;
    private List<View> viewList;
    private View topBarView;
    private View[] seatFrames;
    private View bottomBarView;
    private ImageView micImageView;
    private TextView eavesdropCountText;
    private View liveGiftEntryView;
    private ImageView signImage;
    private SimpleDraweeView activeWebImage;
    private TextView labelText;
    private View overlayView;
    private View footerView;
    private View layerView;
    private View coverView;
    private View panelView;
    private TextView leftButton;
    private TextView matchRetryText;
    private View callPanel;
    private View sharePanel;
    private TextView leftScoreText;
    private View followView;
    private View guestListView;
    private SimpleDraweeView[] guestAvatars;
    private View lockView;
    private TextView giftButtonText;
    private View giftAreaView;
    private SimpleDraweeView giftTargetAvatar;
    private TextView giftTargetName;
    private TextView giftTargetDesc;
    private View giftIconView;
    private View menuPkRedPointView;
    private Dialog bigGiftDialog2;
    private List<ChatMessage> chatMessages2;
    private View contentLayout;
    private View topLayout;
    private View infoLayout;
    private View middleLayout;
    private View bottomLayout;

    /**
     * msg.what codes for the periodic loops handled in onMessage.
     */
    private static final int MESSAGE_SLIP = 1;
    private static final int MESSAGE_TIME = 2;
    private static final int MESSAGE_LINE = 3;
    private static final int MESSAGE_VOLUM = 4;
    private static final int MESSAGE_GAME = 5;
    private int firstSlotStage;
    private int maxSeatCount;
    private View liveSlipLayout;
    private View seatPanel;
    private View giftPanel1;
    private View bannerLayout2;
    private boolean isTimerRunning;
    private View secondOneView;
    private View charmRankView;
    private View rankSelfView;
    private View sportImageView;
    private View pkVsView;
    private View pkRootView;
    private View pkBackgroundView;
    private View pkTimeView;
    private View leftAvatar;
    private View rightAvatar;
    private View bottomMenuView;
    private View chatTextView;
    private View lastGiftView;
    private View activeView;
    private Dialog dialogChat;
    private View viewNoticeChat;
    private EditText etChat;
    private View viewEmoticon;
    private boolean isKeyboardShown;
    private boolean isEmoticonShown;
    private Dialog dialogGift;
    private TextView callApplyText;
    private View popularityLayout;
    private View redPacketLayout;
    private View activityLayout;
    private View musicLayout;
    private View musicPanel;
    private TextView musicTitleText;
    private SeekBar musicSeekBar;
    private TextView musicTimeText;
    private TextView musicDurationText;
    private ImageView backgroundImage;
    private ImageView micIcon;
    private List<View> guestViews;
    private View[] seatMicViews;
    private View callApplyButton;
    private ImageView callApplyIcon;
    private TextView statusText;
    private View micPanel;
    private ImageView coverImage;
    private View loadingView;
    private View emptyView;
    private View menuView;
    private SimpleDraweeView hostHead;
    private TextView nameText;
    private SimpleDraweeView[] seatHeads;
    private List<View> extraViews;
    private android.app.Dialog imageDialog;


	// Shows the next queued big gift; busyFlag keeps only one gift dialog on screen at a time.
	private void playNextGift() {
		try {
			// If a show already holds the flag, this call does nothing. The message stays in
			// giftQueue and is picked up when the running show's cancel listener calls back in.
			if (busyFlag.compareAndSet(false, true)) {
				int count=giftQueue.size();
				if (count == 0) {
					busyFlag.set(false);
				} else {
					// The message leaves the queue before anything is built, so a failure during
					// setup drops this gift instead of retrying it.
					final LiveMessage m=giftQueue.remove(0);
					// A positive createTime (the dragon id) takes precedence over the gift id and
					// is shown even when animationEnabled is false.
					if (m.createTime > 0L) {
						// The flag is still true here, so whatever ends this dialog has to release
						// it and call playNextGift.
						showDragonDialog(m);
					} else if(!animationEnabled){
						busyFlag.set(false);
						playNextGift();
					} else {
						switch (m.order) {
							case 44:
								// The window fills the screen. Window
								// animations are off because the show animates its own views. The
								// dialog cannot be cancelled by back or an outside touch, so only
								// the timed cancel() ends the show.
								bigGift44Dialog=new Dialog(activity, R.style.DialogTheme);
								Window sw=bigGift44Dialog.getWindow();
								sw.setContentView(R.layout.dialog_live_big_gift_44);
								sw.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								sw.setWindowAnimations(0);
								bigGift44Dialog.setCancelable(false);
								final ImageView siv44=(ImageView) bigGift44Dialog.findViewById(R.id.iv_gift_match);
								// Every part starts hidden, and the show listener reveals them in
								// order.
								siv44.setVisibility(View.GONE);
								final ImageView siv45=(ImageView) bigGift44Dialog.findViewById(R.id.iv_gift_up);
								siv45.setVisibility(View.GONE);
								final ImageView siv46=(ImageView) bigGift44Dialog.findViewById(R.id.iv_gift);
								siv46.setVisibility(View.GONE);
								final View sv47=bigGift44Dialog.findViewById(R.id.v_gift);
								sv47.setVisibility(View.GONE);
								SimpleDraweeView sdv=(SimpleDraweeView) bigGift44Dialog.findViewById(R.id.iv_head);
								ImageUtils.loadDraweeImage(sdv, m.lastWord);
								((TextView) bigGift44Dialog.findViewById(R.id.tv_gift)).setText(m.nickname + "送了一个" + m.avatar);
								((TextView) bigGift44Dialog.findViewById(R.id.tv_count)).setText("x" + m.giftCount);
								bigGift44Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Runs once per show. The images are cleared to drop their
										// frame drawables, the field is nulled, and the flag is
										// released before playNextGift so the next call finds it
										// free.
										siv44.setImageResource(0);
										siv45.setImageResource(0);
										siv46.setImageResource(0);
										bigGift44Dialog=null;
										busyFlag.set(false);
										playNextGift();
									}
								});
								bigGift44Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// Entry: over 1000 ms the gift grows from 25% to full size
										// while flying in from one parent width to the right and
										// one own height above.
										AnimationSet as=new AnimationSet(true);
										ScaleAnimation sa=new ScaleAnimation(0.25f, 1, 0.25f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
										TranslateAnimation ta2=new TranslateAnimation(
												Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0,
												Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
										as.addAnimation(sa);
										as.addAnimation(ta2);
										as.setDuration(1000);
										as.setInterpolator(new DecelerateInterpolator());
										as.setFillAfter(false);
										as.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {

											}

											@Override
											public void onAnimationEnd(Animation animation) {
												sv47.setVisibility(View.VISIBLE);
												// After entry, the frame animation runs 1000 ms,
												// still frame 1 shows for 500 ms, then still frame 2
												// while the animation restarts 500 ms later. At the
												// same time sv47 drifts down 2000 ms, then 4000 ms
												// more, and siv45 plays 6500 ms. In all:
												// 1000+1000+500+2000+4000+6500 = 15000 ms.
												siv46.setImageResource(R.drawable.anim_live_big_gift_44);
												((AnimationDrawable) siv46.getDrawable()).start();
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														((AnimationDrawable) siv46.getDrawable()).stop();
														siv46.setImageResource(R.drawable.ic_live_big_gift_44_1);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv46.setImageResource(R.drawable.ic_live_big_gift_44_2);
																handler.postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		siv46.setImageResource(R.drawable.anim_live_big_gift_44);
																		((AnimationDrawable) siv46.getDrawable()).start();
																	}
																}, 500);
																// Moves sv47 from one own height above its place to
																// one own height below.
																TranslateAnimation ta=new TranslateAnimation(
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
																		Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 1);
																ta.setDuration(2000);
																ta.setInterpolator(new LinearInterpolator());
																ta.setFillAfter(true);
																ta.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		TranslateAnimation ta=new TranslateAnimation(
																				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
																				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 1);
																		ta.setDuration(2000);
																		ta.setInterpolator(new LinearInterpolator());
																		ta.setFillAfter(true);
																		// repeatCount 1 means two passes, 4000 ms in all,
																		// before onAnimationEnd fires.
																		ta.setRepeatCount(1);
																		ta.setAnimationListener(new Animation.AnimationListener() {
																			@Override
																			public void onAnimationStart(Animation animation) {

																			}

																			@Override
																			public void onAnimationEnd(Animation animation) {
																				siv45.setVisibility(View.VISIBLE);
																				((AnimationDrawable) siv45.getDrawable()).start();
																				handler.postDelayed(new Runnable() {
																					@Override
																					public void run() {
																						((AnimationDrawable) siv46.getDrawable()).stop();
																						((AnimationDrawable) siv45.getDrawable()).stop();
																						// This is the only place the 44 show ends. cancel()
																						// runs the listener that frees busyFlag.
																						bigGift44Dialog.cancel();
																					}
																				}, 6500);
																			}

																			@Override
																			public void onAnimationRepeat(Animation animation) {

																			}
																		});
																		sv47.startAnimation(ta);
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																sv47.setVisibility(View.VISIBLE);
																sv47.startAnimation(ta);
															}
														}, 500);
													}
												}, 1000);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});
										siv46.setVisibility(View.VISIBLE);
										siv46.startAnimation(as);
									}
								});
								bigGift44Dialog.show();
								break;
							case 45:
								// 45, 57 and 61 are handed off with busyFlag still true. The show
								// they start has to release it and call playNextGift.
								showGiftAnimation(m, bigGift45IconIds, 150, 0, 0, true);
								break;
							case 54:
								bigGift54Dialog=new Dialog(activity, R.style.DialogTheme);
								Window sw54=bigGift54Dialog.getWindow();
								sw54.setContentView(R.layout.dialog_live_big_gift_54);
								sw54.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								sw54.setWindowAnimations(0);
								bigGift54Dialog.setCancelable(false);
								final View siv54=bigGift54Dialog.findViewById(R.id.v_bg);
								siv54.setVisibility(View.GONE);
								final ImageView siv541=(ImageView) bigGift54Dialog.findViewById(R.id.iv_gift);
								siv541.setImageResource(0);
								final ImageView siv542=(ImageView) bigGift54Dialog.findViewById(R.id.iv_gift_bg);
								final View sv543=bigGift54Dialog.findViewById(R.id.v_gift);
								sv543.setVisibility(View.GONE);
								sdv=(SimpleDraweeView) bigGift54Dialog.findViewById(R.id.iv_head);
								ImageUtils.loadDraweeImage(sdv, m.lastWord);
								((TextView) bigGift54Dialog.findViewById(R.id.tv_gift)).setText(m.nickname + "送了一个" + m.avatar);
								((TextView) bigGift54Dialog.findViewById(R.id.tv_count)).setText("x" + m.giftCount);
								bigGift54Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Same order as the other cancel listeners: clear images,
										// null the field, release the flag, then start the next
										// gift.
										siv541.setImageResource(0);
										siv542.setImageResource(0);
										bigGift54Dialog=null;
										busyFlag.set(false);
										playNextGift();
									}
								});
								bigGift54Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// The background fades in over 200 ms while the gift panel
										// rises from one parent height below over 1500 ms. The
										// gift image fades in with a 1000 ms offset, so it fades
										// during the last 500 ms of the rise, and starts its
										// frames. 3500 ms after that fade the dialog cancels,
										// about 1500+3500 = 5000 ms in all.
										final AlphaAnimation al=new AlphaAnimation(0, 1);
										al.setDuration(200);
										siv54.setVisibility(View.VISIBLE);
										siv54.startAnimation(al);
										TranslateAnimation ta2=new TranslateAnimation(
												Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
												Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0);
										ta2.setDuration(1500L);
										ta2.setInterpolator(new LinearInterpolator());
										ta2.setFillAfter(false);
										sv543.setVisibility(View.VISIBLE);
										sv543.startAnimation(ta2);
										final AlphaAnimation al2=new AlphaAnimation(0, 1);
										al2.setDuration(500L);
										al2.setStartOffset(1000);
										al2.setInterpolator(new LinearInterpolator());
										al2.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {
												siv541.setImageResource(R.drawable.anim_live_big_gift_54);
												((AnimationDrawable) siv541.getDrawable()).start();
											}

											@Override
											public void onAnimationEnd(Animation animation) {
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														((AnimationDrawable) siv541.getDrawable()).stop();
														bigGift54Dialog.cancel();
													}
												}, 3500);
											}

											@Override
											public void onAnimationRepeat(Animation animation) {

											}
										});
										siv541.startAnimation(al2);
									}
								});
								bigGift54Dialog.show();
								break;
							case 57:
								showGiftAnimation(m, bigGift57IconIds, 100, 720, 645, false);
								break;
							case 61:
								showGiftAnimation(m, bigGift61IconIds, 100, 720, 645, false);
								break;
							case 77:
								bigGift77Dialog=new Dialog(activity, R.style.DialogTheme);
								Window sw77=bigGift77Dialog.getWindow();
								sw77.setContentView(R.layout.dialog_live_big_gift_77);
								sw77.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								sw77.setWindowAnimations(0);
								bigGift77Dialog.setCancelable(false);
								final View sv77=bigGift77Dialog.findViewById(R.id.v_bg);
								sv77.setVisibility(View.GONE);
								final View sv771=bigGift77Dialog.findViewById(R.id.v_body);
								sv771.setVisibility(View.GONE);
								final ImageView siv771=(ImageView) bigGift77Dialog.findViewById(R.id.iv_sky);
								final ImageView siv772=(ImageView) bigGift77Dialog.findViewById(R.id.iv_rain);
								final ImageView siv773=(ImageView) bigGift77Dialog.findViewById(R.id.iv_star);
								final ImageView siv774=(ImageView) bigGift77Dialog.findViewById(R.id.iv_boy);
								final ImageView siv775=(ImageView) bigGift77Dialog.findViewById(R.id.iv_girl);
								final View sv778=bigGift77Dialog.findViewById(R.id.v_gift);
								sv778.setVisibility(View.GONE);
								sdv=(SimpleDraweeView) bigGift77Dialog.findViewById(R.id.iv_head);
								ImageUtils.loadDraweeImage(sdv, m.lastWord);
								((TextView) bigGift77Dialog.findViewById(R.id.tv_gift)).setText(m.nickname + "送了一个" + m.avatar);
								((TextView) bigGift77Dialog.findViewById(R.id.tv_count)).setText("x" + m.giftCount);
								bigGift77Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// The background views are cleared through bigGift77Dialog
										// before the field is set to null. Moving the null
										// assignment above them would throw.
										siv771.setImageResource(0);
										siv772.setImageResource(0);
										siv775.setImageResource(0);
										siv774.setImageResource(0);
										siv775.setImageResource(0);
										bigGift77Dialog.findViewById(R.id.v_castle).setBackgroundResource(0);
										bigGift77Dialog.findViewById(R.id.v_bridge).setBackgroundResource(0);
										bigGift77Dialog.findViewById(R.id.v_lake).setBackgroundResource(0);
										bigGift77Dialog=null;
										busyFlag.set(false);
										playNextGift();
									}
								});
								bigGift77Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
									@Override
									public void onShow(DialogInterface dialog) {
										// There is a 200 ms background fade, then after 200 ms the
										// body fades in over 1000 ms. All later steps are timed
										// from the end of that body fade, and the dialog closes
										// 13000 ms after it, about 14200 ms after showing.
										final AlphaAnimation al77=new AlphaAnimation(0, 1);
										al77.setDuration(200);
										sv77.setVisibility(View.VISIBLE);
										sv77.startAnimation(al77);
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												sv778.setVisibility(View.VISIBLE);
												final AlphaAnimation al771=new AlphaAnimation(0, 1);
												al771.setDuration(1000);
												al771.setInterpolator(new LinearInterpolator());
												al771.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {

													}

													@Override
													public void onAnimationEnd(Animation animation) {
														((AnimationDrawable) siv775.getDrawable()).start();
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv775.setImageResource(R.drawable.anim_live_big_gift_77_girl_2);
																((AnimationDrawable) siv775.getDrawable()).start();
															}
														}, 1200);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv775.setImageResource(R.drawable.anim_live_big_gift_77_girl_3);
																((AnimationDrawable) siv775.getDrawable()).start();
															}
														}, 3100);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv775.setImageResource(R.drawable.anim_live_big_gift_77_girl_2);
																((AnimationDrawable) siv775.getDrawable()).start();
															}
														}, 10300);
														int[] siv771bitmap={R.drawable.ic_live_big_gift_77_sky_1, R.drawable.ic_live_big_gift_77_sky_2, R.drawable.ic_live_big_gift_77_sky_3,
																R.drawable.ic_live_big_gift_77_sky_4, R.drawable.ic_live_big_gift_77_sky_5,
																R.drawable.ic_live_big_gift_77_sky_6};
														int[] siv772bitmap={R.drawable.ic_live_big_gift_77_rain_1, R.drawable.ic_live_big_gift_77_rain_2, R.drawable.ic_live_big_gift_77_rain_3,
																R.drawable.ic_live_big_gift_77_rain_4, R.drawable.ic_live_big_gift_77_rain_5,
																R.drawable.ic_live_big_gift_77_rain_6, R.drawable.ic_live_big_gift_77_rain_7,
																R.drawable.ic_live_big_gift_77_rain_8, R.drawable.ic_live_big_gift_77_rain_9, R.drawable.ic_live_big_gift_77_rain_10,
																R.drawable.ic_live_big_gift_77_rain_11, R.drawable.ic_live_big_gift_77_rain_12, R.drawable.ic_live_big_gift_77_rain_13,
																R.drawable.ic_live_big_gift_77_rain_14, R.drawable.ic_live_big_gift_77_rain_15, R.drawable.ic_live_big_gift_77_rain_16,
																R.drawable.ic_live_big_gift_77_rain_17, R.drawable.ic_live_big_gift_77_rain_18, 0};
														// Sky frames run for the whole show; rain frames only between frame 36 and 92.
														for (int k=0; k < 126; k++) {
															// Frame k runs at k*100 ms, so the 126 frames cover
															// 0 to 12500 ms. At k = 40 the sky uses entry 40 % 6
															// = 4 and the rain uses entry (40 - 36) % 19 = 4.
															// The rain range 36..92 is 57 frames, three full
															// passes of its 19 entries. An id of -1 leaves that
															// image unchanged.
															final int id1=siv771bitmap[k % siv771bitmap.length];
															final int id2=(k < 36 || k >= 93) ? -1 : siv772bitmap[(k - 36) % siv772bitmap.length];
															handler.postDelayed(new Runnable() {
																@Override
																public void run() {
																	// Each tick decodes its own bitmaps. A failed decode
																	// skips only that frame, and the rest of the
																	// schedule still runs.
																	try {
																		if (id1 >= 0) siv771.setImageBitmap(ImageUtils.decodeResource(id1));
																		if (id2 >= 0) siv772.setImageBitmap(ImageUtils.decodeResource(id2));
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}, k * 100);
														}
														final int[] sB={R.drawable.ic_live_big_gift_77_star_1, R.drawable.ic_live_big_gift_77_star_2,
																R.drawable.ic_live_big_gift_77_star_3, R.drawable.ic_live_big_gift_77_star_4,
																R.drawable.ic_live_big_gift_77_star_5, R.drawable.ic_live_big_gift_77_star_6,
																R.drawable.ic_live_big_gift_77_star_7, 0};
														showFrameAnimation(siv773, sB, 100, 0, 1, 0);
														showFrameAnimation(siv773, sB, 100, 11500, 1, 1);
														final int[] sv774bitmap={0,
																R.drawable.ic_live_big_gift_77_boy_1_1, R.drawable.ic_live_big_gift_77_boy_1_2, R.drawable.ic_live_big_gift_77_boy_1_3,
																R.drawable.ic_live_big_gift_77_boy_1_4, R.drawable.ic_live_big_gift_77_boy_1_5, R.drawable.ic_live_big_gift_77_boy_1_6,
																R.drawable.ic_live_big_gift_77_boy_1_7, R.drawable.ic_live_big_gift_77_boy_1_8, R.drawable.ic_live_big_gift_77_boy_1_9,
																R.drawable.ic_live_big_gift_77_boy_1_10, R.drawable.ic_live_big_gift_77_boy_1_11, R.drawable.ic_live_big_gift_77_boy_1_12,
																R.drawable.ic_live_big_gift_77_boy_1_13, R.drawable.ic_live_big_gift_77_boy_1_14, R.drawable.ic_live_big_gift_77_boy_1_15,
																R.drawable.ic_live_big_gift_77_boy_1_16, R.drawable.ic_live_big_gift_77_boy_1_17, R.drawable.ic_live_big_gift_77_boy_1_18,
																R.drawable.ic_live_big_gift_77_boy_1_19, R.drawable.ic_live_big_gift_77_boy_1_20, R.drawable.ic_live_big_gift_77_boy_2};
														showFrameAnimation(siv774, sv774bitmap, 75, 800, 1, 0);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																// Boy timeline: the frame strip starts at 800 ms,
																// boy_3 shows at 2600 ms, boy_4_1 at 3300 ms and
																// boy_4_2 100 ms later. The frame animation starts
																// 100 ms after that, boy_3 returns 3000 ms later,
																// and the strip plays once more 2500 ms later, at
																// 9000 ms.
																siv774.setImageBitmap(ImageUtils.decodeResource(R.drawable.ic_live_big_gift_77_boy_3));
															}
														}, 2600);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																siv774.setImageBitmap(ImageUtils.decodeResource(R.drawable.ic_live_big_gift_77_boy_4_1));
																handler.postDelayed(new Runnable() {
																	@Override
																	public void run() {
																		siv774.setImageBitmap(ImageUtils.decodeResource(R.drawable.ic_live_big_gift_77_boy_4_2));
																		handler.postDelayed(new Runnable() {
																			@Override
																			public void run() {
																				siv774.setImageResource(R.drawable.anim_live_big_gift_77_boy);
																				((AnimationDrawable) siv774.getDrawable()).start();
																				handler.postDelayed(new Runnable() {
																					@Override
																					public void run() {
																						siv774.setImageResource(R.drawable.ic_live_big_gift_77_boy_3);
																						handler.postDelayed(new Runnable() {
																							@Override
																							public void run() {
																								showFrameAnimation(siv774, sv774bitmap, 100, 75, 1, 1);
																							}
																						}, 2500);
																					}
																				}, 3000);
																			}
																		}, 100);
																	}
																}, 100);
															}
														}, 3300);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																// The only end of the 77 show. It comes 13000 ms
																// after the body fade, just after the last sky frame
																// at 12500 ms.
																bigGift77Dialog.cancel();
															}
														}, 13000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												sv771.setVisibility(View.VISIBLE);
												sv771.startAnimation(al771);
											}
										}, 200);
									}
								});
								bigGift77Dialog.show();
								break;
							default:
								// Built once and reused for every other gift id. Its views are
								// cached in fields and its cancel listener is set only here. The
								// show listener is replaced per gift below.
								if (bigGiftDialog == null) {
									bigGiftDialog=new Dialog(activity, R.style.DialogTheme);

									Window w=bigGiftDialog.getWindow();
									w.setContentView(R.layout.dialog_live_big_gift);
									w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
									w.setWindowAnimations(0);
									bigGiftDialog.setCancelable(false);
									bigGiftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											// bigGiftDialog is kept, so only its images are
											// cleared. This keeps the next gift from showing the
											// previous one's frames.
											iv1.setImageResource(0);
											iv2.setImageResource(0);
											busyFlag.set(false);
											playNextGift();
										}
									});
									bg=bigGiftDialog.findViewById(R.id.v_bg);
									giftView=bigGiftDialog.findViewById(R.id.v_gift);
									iv1=(ImageView) bigGiftDialog.findViewById(R.id.iv_gift_bg);
									iv1.setImageResource(0);
									iv2=(ImageView) bigGiftDialog.findViewById(R.id.iv_gift);
									headView=(SimpleDraweeView) bigGiftDialog.findViewById(R.id.iv_head);
									tv1=(TextView) bigGiftDialog.findViewById(R.id.tv_gift);
									tv2=(StrokeTextView) bigGiftDialog.findViewById(R.id.tv_count);
									tv2.setStroke(2, 0xffb26000);
								}
								ImageUtils.loadDraweeImage(headView, m.lastWord);
								// A combo shows how many were sent in a row and the running
								// total (exp). A single gift shows giftCount.
								if (m.fansLevel > 1) {
									tv1.setText(m.nickname + "连送了" + m.fansLevel + "个" + m.avatar);
									tv2.setText("x" + m.exp);
								} else {
									tv1.setText(m.nickname + "送了一个" + m.avatar);
									tv2.setText("x" + m.giftCount);
								}
								// Reset to MATCH_PARENT on every show because case 32 resizes the
								// shared iv2 and the dialog is reused.
								iv2.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
								iv2.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
								// Both start hidden, and each case's show listener reveals what it
								// needs.
								giftView.setVisibility(View.GONE);
								iv1.setVisibility(View.GONE);
								switch (m.order) {
									case 31:
										// 31 starts on a still frame. The timeline is a 1000 ms
										// fly-in from one parent width left, then the frame
										// sequence for bigGift31IconIds.length * 100 ms (20 frames
										// give 2000 ms). Last comes a 1000 ms exit to the lower
										// right while growing to 125%, with the frame animation
										// running.
										iv2.setImageResource(R.drawable.ic_live_big_gift_31_0);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												final AnimationSet as=new AnimationSet(true);
												ScaleAnimation sa=new ScaleAnimation(0.75f, 1, 0.75f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
												TranslateAnimation ta2=new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0,
														Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
												as.addAnimation(sa);
												as.addAnimation(ta2);
												as.setDuration(1000);
												as.setInterpolator(new DecelerateInterpolator());
												as.setFillAfter(false);
												as.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														showFrameAnimation(iv2, bigGift31IconIds, 100, 0, 1, 0);
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																AnimationSet al=new AnimationSet(true);
																ScaleAnimation sa=new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
																TranslateAnimation ta2=new TranslateAnimation(
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
																al.addAnimation(sa);
																al.addAnimation(ta2);
																al.setDuration(1000);
																al.setInterpolator(new AccelerateInterpolator());
																al.setFillAfter(false);
																al.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {
																		iv2.setImageResource(R.drawable.anim_live_big_gift_31);
																		((AnimationDrawable) iv2.getDrawable()).start();
																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		// Posting makes cancel() run after this animation
																		// callback has returned.
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(al);
															}
														}, bigGift31IconIds.length * 100);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(as);
											}
										});
										break;
									case 32:
										iv2.setImageResource(R.drawable.anim_live_big_gift_32);
										// The gift slides in from one parent width left over 2500
										// ms with both frame animations running, holds 2000 ms,
										// then slides out right over 2000 ms, about 6500 ms.
										// fillAfter keeps it in place during the hold.
										ScreenInfo.scaleLayoutByWidth(iv2.getLayoutParams(), 374, 184);
										iv1.setImageResource(R.drawable.anim_live_big_gift_32_bg);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												TranslateAnimation ta1=new TranslateAnimation(
														Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0,
														Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
												ta1.setDuration(2500);
												ta1.setInterpolator(new DecelerateInterpolator());
												ta1.setFillAfter(true);
												ta1.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
														((AnimationDrawable) iv2.getDrawable()).start();
														((AnimationDrawable) iv1.getDrawable()).start();
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																TranslateAnimation ta2=new TranslateAnimation(
																		Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
																ta2.setDuration(2000);
																ta2.setInterpolator(new AccelerateInterpolator());
																ta2.setFillAfter(false);
																ta2.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				((AnimationDrawable) iv2.getDrawable()).stop();
																				((AnimationDrawable) iv1.getDrawable()).stop();
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(ta2);
															}
														}, 2000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												iv1.setVisibility(View.VISIBLE);
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(ta1);
											}
										});
										break;
									case 33:
										// The gift rises from one parent height below over 1000
										// ms, holds 5000 ms, then leaves upward over 1000 ms,
										// about 7000 ms in all.
										iv2.setImageResource(R.drawable.anim_live_big_gift_33);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												TranslateAnimation ta1=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
														Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
												ta1.setDuration(1000);
												ta1.setInterpolator(new DecelerateInterpolator());
												ta1.setFillAfter(false);
												ta1.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
														((AnimationDrawable) iv2.getDrawable()).start();
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																TranslateAnimation ta2=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
																		Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
																ta2.setDuration(1000);
																ta2.setInterpolator(new AccelerateInterpolator());
																ta2.setFillAfter(false);
																ta2.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				((AnimationDrawable) iv2.getDrawable()).stop();
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(ta2);
															}
														}, 5000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(ta1);
											}
										});
										break;
									case 40:
										// Same entry as 31, with the frame animation running from
										// the start. It holds 2000 ms and waits 500 ms more before
										// a 1000 ms exit, about 4500 ms.
										iv2.setImageResource(R.drawable.anim_live_big_gift_40);
										bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
											@Override
											public void onShow(DialogInterface dialog) {
												AlphaAnimation al=new AlphaAnimation(0, 1);
												al.setDuration(200);
												bg.setVisibility(View.VISIBLE);
												bg.startAnimation(al);
												final AnimationSet as=new AnimationSet(true);
												ScaleAnimation sa=new ScaleAnimation(0.75f, 1, 0.75f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
												TranslateAnimation ta2=new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0,
														Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
												as.addAnimation(sa);
												as.addAnimation(ta2);
												as.setDuration(1000);
												as.setInterpolator(new DecelerateInterpolator());
												as.setFillAfter(false);
												as.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {
														((AnimationDrawable) iv2.getDrawable()).start();
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																AnimationSet al=new AnimationSet(true);
																ScaleAnimation sa=new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
																TranslateAnimation ta2=new TranslateAnimation(
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1,
																		Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
																al.addAnimation(sa);
																al.addAnimation(ta2);
																al.setDuration(1000);
																al.setStartOffset(500);
																al.setInterpolator(new AccelerateInterpolator());
																al.setFillAfter(false);
																al.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(Animation animation) {

																	}

																	@Override
																	public void onAnimationEnd(Animation animation) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				((AnimationDrawable) iv2.getDrawable()).stop();
																				bigGiftDialog.cancel();
																			}
																		});
																	}

																	@Override
																	public void onAnimationRepeat(Animation animation) {

																	}
																});
																giftView.startAnimation(al);
															}
														}, 2000);
													}

													@Override
													public void onAnimationRepeat(Animation animation) {

													}
												});
												giftView.setVisibility(View.VISIBLE);
												giftView.startAnimation(as);
											}
										});
										break;
									default:
										// An id with no show releases the flag and moves on.
										// Returning skips the show() below, so the reused dialog
										// is not opened empty.
										busyFlag.set(false);
										playNextGift();
										return;
								}
								// bg is hidden before show() so the fade-in in the show listener
								// starts from nothing.
								bg.setVisibility(View.GONE);
								bigGiftDialog.show();
								break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Only failures while setting up a show land here. They release the flag but do not
			// call playNextGift, so the rest of the queue waits for the next outside call. Errors
			// thrown later inside listeners or posted runnables are not caught here.
			e.printStackTrace();
			busyFlag.set(false);
		}
	}


    // Plays the queued enter effects one after another; each effect calls this again when it ends.
    private void playNextEnterEffect() {
        // Only one chain may run at a time. A call made while one is running returns here and
        // leaves its message queued; the running chain picks it up when it finishes.
        if (!animating.compareAndSet(false, true)) {
            return;
        }
        if (!animationEnabled) {
            // Messages that arrive while animation is off are discarded, not saved for later.
            enterQueue.clear();
            animating.set(false);
            return;
        }
        // Releasing the flag on an empty queue lets the next enqueue start a new run.
        if (enterQueue.size() == 0) {
            animating.set(false);
            return;
        }
        // Takes the oldest message first, so effects play in arrival order.
        LiveMessage liveMessage = enterQueue.remove(0);
        if (liveMessage.rank == 1) {
            ImageUtils.loadPlaceholderDraweeImage(comboDraweeView, liveMessage.lastWord);
            comboText.setText(liveMessage.nickname);
            // Effect 1: the combo bar slides in from one parent width to the right to its layout
            // position over 3500 ms, pauses 1000 ms, then leaves one parent width to the left over
            // 3500 ms. That is 8000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(3500);
            translateAnimation.setInterpolator(new LinearInterpolator());
            // The view ends at its layout position (offset 0), which is where the exit animation
            // starts, so dropping the fill causes no jump.
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The frame animation is attached only when the motion starts. It must be an
                    // animation-list, or the cast below fails.
                    comboImageView.setImageResource(R.drawable.anim_live_enter_effect_1);
                    AnimationDrawable animationDrawable = (AnimationDrawable) comboImageView.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(3500);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setFillAfter(false);
                    // The bar holds at its layout position for 1 s before it leaves.
                    translateAnimation.setStartOffset(1000);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            comboView.setVisibility(View.GONE);
                            // The drawable is read back from the ImageView, so it must still be
                            // the AnimationDrawable set at start.
                            AnimationDrawable animationDrawable = (AnimationDrawable) comboImageView.getDrawable();
                            animationDrawable.stop();
                            comboImageView.setImageResource(0);
                            // This must come before the recursive call. Otherwise the guard at the
                            // top rejects the call and the queue stops.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    comboView.startAnimation(translateAnimation);
                }
            });
            // The view is shown just before it moves and hidden again in the last callback.
            comboView.setVisibility(View.VISIBLE);
            comboView.startAnimation(translateAnimation);
        } else if (liveMessage.rank == 2) {
            ImageUtils.loadPlaceholderDraweeImage(enterEffect2Head, liveMessage.lastWord);
            enterEffect2NameText.setText(liveMessage.nickname);
            // Effect 2: the view enters from the right and from half its height above,
            // decelerating over 2000 ms. It shows image 2_2 for 1000 ms, then switches back to 2_1
            // and leaves left and half its height down over 2000 ms. That is 5000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            -0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(2000);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    enterEffect2Image.setImageResource(R.drawable.ic_live_enter_effect_2_1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This frame is held for the 1000 ms delay posted below.
                    enterEffect2Image.setImageResource(R.drawable.ic_live_enter_effect_2_2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterEffect2Image.setImageResource(R.drawable.ic_live_enter_effect_2_1);
                            TranslateAnimation translateAnimation =
                                    new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_PARENT,
                                            -1.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.5f);
                    translateAnimation.setDuration(2000);
                    translateAnimation.setInterpolator(new AccelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect2View.setVisibility(View.GONE);
                            enterEffect2Image.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    enterEffect2View.startAnimation(translateAnimation);
                        }
                    }, 1000);
                }
            });
            enterEffect2View.setVisibility(View.VISIBLE);
            enterEffect2View.startAnimation(translateAnimation);
        } else if (liveMessage.rank == 3) {
            ImageUtils.loadPlaceholderDraweeImage(enterEffect3Head, liveMessage.lastWord);
            enterEffect3NameText.setText(liveMessage.nickname);
            // Effect 3: the view enters from the right and from 1.5 of its heights above,
            // decelerating over 5000 ms. After a 1000 ms pause it leaves left and one height up
            // over 1500 ms. That is 7500 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(5000);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    enterEffect3Image.setImageResource(R.drawable.anim_live_enter_effect_3);
                    // The drawable must be the animation-list set on the line above, or this cast
                    // fails.
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect3Image.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    -1.0f);
                    translateAnimation.setDuration(1500);
                    translateAnimation.setInterpolator(new AccelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    // The view holds still, with frames still running, for 1 s before it leaves.
                    translateAnimation.setStartOffset(1000);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect3View.setVisibility(View.GONE);
                            AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect3Image.getDrawable();
                            animationDrawable.stop();
                            enterEffect3Image.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    enterEffect3View.startAnimation(translateAnimation);
                }
            });
            enterEffect3View.setVisibility(View.VISIBLE);
            enterEffect3View.startAnimation(translateAnimation);
        }else if (liveMessage.rank == 100) {
            ImageUtils.loadPlaceholderDraweeImage(enterEffect100Head, liveMessage.lastWord);
            enterEffect100NameText.setText(liveMessage.nickname);
            // Effect 100: the view moves from one parent width right and 1.5 heights up to one own
            // width left and half a height up, over 2000 ms. After that come: an 800 ms settle,
            // 150 ms on image 4, 850 ms on image 5, a 1000 ms arrow sweep, a 1200 ms hold and a
            // 1000 ms fade. That is 7000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.0f,
                            Animation.RELATIVE_TO_SELF,
                            -1.5f,
                            Animation.RELATIVE_TO_SELF,
                            -0.5f);
            translateAnimation.setDuration(2000);
            translateAnimation.setInterpolator(new LinearInterpolator());
            // The fill holds the view at (-1, -0.5) of its own size. The next animation starts
            // from exactly those values, so the hand-off shows no jump.
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    enterEffect100Image.setImageResource(R.drawable.anim_live_enter_effect_100_1);
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The entry frames are stopped before the static image replaces them.
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                    animationDrawable.stop();
                    enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_3);
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    -0.5f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    // The view settles from (-1, -0.5) of its size back to its layout position.
                    translateAnimation.setDuration(800);
                    translateAnimation.setInterpolator(new DecelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_4);
                            // The view shows image 4 for 150 ms, then image 5 for 850 ms, before
                            // the arrow appears.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_5);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The arrow background is set only while the arrow is
                                            // shown and is cleared again when its sweep ends.
                                            enterEffect100ArrowView.setBackgroundResource(R.drawable.ic_live_enter_effect_100_8);
                                            enterEffect100ArrowView.setVisibility(View.VISIBLE);
                                            enterEffect100Image.setImageResource(R.drawable.ic_live_enter_effect_100_6);
                                            // The arrow moves one parent width right and 0.75 of
                                            // its height up over 1000 ms.
                                            TranslateAnimation translateAnimation =
                                                    new TranslateAnimation(
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            1.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            -0.75f);
                                            translateAnimation.setDuration(1000);
                                            translateAnimation.setInterpolator(new LinearInterpolator());
                                            translateAnimation.setFillAfter(true);
                                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    enterEffect100ArrowView.setVisibility(View.GONE);
                                                    // Dropping the background releases the drawable
                                                    // between runs.
                                                    enterEffect100ArrowView.setBackgroundResource(0);
                                                    enterEffect100Image.setImageResource(R.drawable.anim_live_enter_effect_100_2);
                                                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                                                    animationDrawable.start();
                                                    // The second frame set plays for 1200 ms before the
                                                    // 1000 ms fade starts.
                                                    AlphaAnimation alphaAnimation =
                                                            new AlphaAnimation(1.0f, 0.0f);
                                                    alphaAnimation.setDuration(1000);
                                                    alphaAnimation.setStartOffset(1200);
                                                    alphaAnimation.setInterpolator(new AccelerateInterpolator());
                                                    // The fill keeps the container transparent until it
                                                    // is set to GONE below.
                                                    alphaAnimation.setFillAfter(true);
                                                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            enterEffect100View.setVisibility(View.GONE);
                                                            AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect100Image.getDrawable();
                                                            animationDrawable.stop();
                                                            enterEffect100Image.setImageResource(0);
                                                            // Clearing the flag first lets the next call get
                                                            // past the guard.
                                                            animating.set(false);
                                                            playNextEnterEffect();
                                                        }
                                                    });
                                                    enterEffect100View.startAnimation(alphaAnimation);
                                                }
                                            });
                                            enterEffect100ArrowView.startAnimation(translateAnimation);
                                        }
                                    }, 850);
                                }
                            }, 150);
                        }
                    });
                    enterEffect100View.startAnimation(translateAnimation);
                }
            });
            enterEffect100View.setVisibility(View.VISIBLE);
            enterEffect100View.startAnimation(translateAnimation);
        }else if (liveMessage.rank == 101) {
            // The stub is inflated only on the first use of effect 101. The view is cached because
            // the stub leaves the hierarchy once inflated, and a second inflate would fail.
            if (enterEffectSeaView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.v_enter_effect_101);
                enterEffectSeaView = viewStub.inflate();
                // It stays hidden until the effect actually starts.
                enterEffectSeaView.setVisibility(View.GONE);
            }
            final View seaView = enterEffectSeaView.findViewById(R.id.v_sea);
            // Backgrounds are cleared up front, so each drawable appears only when its own step
            // begins.
            seaView.setBackgroundResource(0);
            // The right margin is screenWidth minus seaWidth. For example, with a 1080 px screen
            // and seaWidth 1650, the margin is -570. The slide below moves left by this same
            // amount.
            int seaWidth = ScreenInfo.scaleWidth(1100);
            RelativeLayout.LayoutParams seaLayoutParams = (RelativeLayout.LayoutParams) seaView.getLayoutParams();
            seaLayoutParams.width = seaWidth;
            seaLayoutParams.rightMargin = ScreenInfo.screenWidth - seaWidth;

            final View islandView = enterEffectSeaView.findViewById(R.id.v_island);
            islandView.setBackgroundResource(0);
            final View effect0View = enterEffectSeaView.findViewById(R.id.v_effect_0);
            effect0View.setBackgroundResource(0);
            final View effect1View = enterEffectSeaView.findViewById(R.id.v_effect_1);
            effect1View.setVisibility(View.GONE);
            final View fruitView = enterEffectSeaView.findViewById(R.id.v_effect_fruit);
            fruitView.setBackgroundResource(0);
            final View seaEffectView = enterEffectSeaView.findViewById(R.id.v_effect_sea);
            final ImageView effectImageView = (ImageView) enterEffectSeaView.findViewById(R.id.iv_effect_1);

            SimpleDraweeView headView = (SimpleDraweeView) enterEffectSeaView.findViewById(R.id.iv_head);
            ImageUtils.loadPlaceholderDraweeImage(headView, liveMessage.lastWord);
            TextView nameText = (TextView) enterEffectSeaView.findViewById(R.id.tv_name);
            nameText.setText(liveMessage.nickname);
            // Effect 101 rises from one own height below over 500 ms. Two chains then run side by
            // side. The sea chain takes 4000 + 1500 + 1000 ms. The island/effect chain takes 2000
            // + 2000 + 1000 + 2000 ms. The fruit step ends last, at 7500 ms, after the sea at 7000
            // ms.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(500);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The sea slides left by screenWidth minus seaWidth. In the example above,
                    // that is 0 to -570 px over 4000 ms.
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.ABSOLUTE,
                                    ScreenInfo.screenWidth -seaWidth,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(4000);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The sea eases back to (screenWidth - seaWidth) / 2.5. For example,
                            // -570 / 2.5 = -228, so it moves 342 px right over 1500 ms.
                            TranslateAnimation translateAnimation =
                                    new TranslateAnimation(
                                            Animation.ABSOLUTE,
                                            ScreenInfo.screenWidth -seaWidth,
                                            Animation.ABSOLUTE,
                                            (ScreenInfo.screenWidth -seaWidth) / 2.5f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f);
                            translateAnimation.setDuration(1500);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setInterpolator(new LinearInterpolator());
                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // X stays at the last value, so the sea drops by its own
                                    // height without sliding sideways.
                                    TranslateAnimation translateAnimation =
                                            new TranslateAnimation(
                                                    Animation.ABSOLUTE,
                                                    (ScreenInfo.screenWidth -seaWidth) / 2.5f,
                                                    Animation.ABSOLUTE,
                                                    (ScreenInfo.screenWidth -seaWidth) / 2.5f,
                                                    Animation.RELATIVE_TO_SELF,
                                                    0.0f,
                                                    Animation.RELATIVE_TO_SELF,
                                                    1.0f);
                                    translateAnimation.setDuration(1000);
                                    translateAnimation.setFillAfter(true);
                                    translateAnimation.setInterpolator(new LinearInterpolator());
                                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // This only clears the sea. The queue advances from
                                            // the fruit step, which ends 500 ms later.
                                            seaView.setBackgroundResource(0);
                                        }
                                    });
                                    seaView.startAnimation(translateAnimation);
                                }
                            });
                            seaView.startAnimation(translateAnimation);
                        }
                    });
                    seaView.startAnimation(translateAnimation);

                    // The island fades in while the sea slides, not after it.
                    AlphaAnimation alphaAnimation =
                            new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setInterpolator(new LinearInterpolator());
                    islandView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_island);
                    islandView.startAnimation(alphaAnimation);

                    // The distance is the view's width plus the screen width. This takes it fully
                    // off the left edge from any starting x within the screen.
                    TranslateAnimation translateAnimation2 =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.ABSOLUTE,
                                    -effect0View.getWidth() - ScreenInfo.screenWidth,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation2.setDuration(2000);
                    translateAnimation2.setInterpolator(new LinearInterpolator());
                    translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            effect0View.setBackgroundResource(0);

                            // effect1 enters from one parent width to the left and decelerates
                            // into its layout position.
                            TranslateAnimation translateAnimation2 =
                                    new TranslateAnimation(
                                            Animation.RELATIVE_TO_PARENT,
                                            -1.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f,
                                            Animation.RELATIVE_TO_SELF,
                                            0.0f);
                            translateAnimation2.setDuration(2000);
                            translateAnimation2.setInterpolator(new DecelerateInterpolator());
                            translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // These drawables are set when effect1 starts moving and
                                    // cleared when it leaves.
                                    seaEffectView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_1_sea);
                                    effectImageView.setImageResource(R.drawable.anim_live_enter_effect_101_1);
                                    AnimationDrawable animationDrawable = (AnimationDrawable) effectImageView.getDrawable();
                                    animationDrawable.start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The scene holds for 1000 ms before the island fades and
                                    // effect1 leaves.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlphaAnimation alphaAnimation =
                                                    new AlphaAnimation(1.0f, 0.0f);
                                            alphaAnimation.setDuration(1000);
                                            alphaAnimation.setInterpolator(new LinearInterpolator());
                                            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    islandView.setBackgroundResource(0);
                                                }
                                            });
                                            islandView.startAnimation(alphaAnimation);

                                            // effect1 leaves one parent width to the right over
                                            // 1000 ms.
                                            TranslateAnimation translateAnimation =
                                                    new TranslateAnimation(
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            1.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f);
                                            translateAnimation.setDuration(1000);
                                            translateAnimation.setInterpolator(new LinearInterpolator());
                                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    effect1View.setVisibility(View.GONE);
                                                    seaEffectView.setBackgroundResource(0);
                                                    effectImageView.setImageResource(0);
                                                }
                                            });
                                            effect1View.startAnimation(translateAnimation);

                                            // The fruit runs from one own width left of its layout
                                            // spot to 1.2 parent widths right over 2000 ms. Its
                                            // end is what finishes effect 101.
                                            TranslateAnimation translateAnimation2 =
                                                    new TranslateAnimation(
                                                            Animation.RELATIVE_TO_SELF,
                                                            -1.0f,
                                                            Animation.RELATIVE_TO_PARENT,
                                                            1.2f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f,
                                                            Animation.RELATIVE_TO_SELF,
                                                            0.0f);
                                            translateAnimation2.setDuration(2000);
                                            translateAnimation2.setInterpolator(new LinearInterpolator());
                                            translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                    fruitView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_1_0);
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // The whole container is hidden here, after the sea
                                                    // drop has already ended.
                                                    enterEffectSeaView.setVisibility(View.GONE);
                                                    fruitView.setBackgroundResource(0);
                                                    // Clearing the flag first lets the next call get
                                                    // past the guard.
                                                    animating.set(false);
                                                    playNextEnterEffect();
                                                }
                                            });
                                            fruitView.startAnimation(translateAnimation2);
                                        }
                                    }, 1000);
                                }
                            });
                            // The view is made visible only now, after effect0 has crossed.
                            effect1View.setVisibility(View.VISIBLE);
                            effect1View.startAnimation(translateAnimation2);

                        }
                    });
                    // The background was cleared at setup and is restored just before the slide.
                    effect0View.setBackgroundResource(R.drawable.ic_live_enter_effect_101_0);
                    effect0View.startAnimation(translateAnimation2);
                }
            });
            enterEffectSeaView.setVisibility(View.VISIBLE);
            seaView.setBackgroundResource(R.drawable.ic_live_enter_effect_101_sea);
            seaView.startAnimation(translateAnimation);
        } else if (liveMessage.rank == 200) {
            // The stub is inflated once and cached, for the same reason as the sea stub.
            if (enterEffectFruitView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.v_enter_effect_200);
                enterEffectFruitView = viewStub.inflate();
                enterEffectFruitView.setVisibility(View.GONE);
            }
            final View effectView = enterEffectFruitView.findViewById(R.id.v_effect);
            SimpleDraweeView headView = (SimpleDraweeView) enterEffectFruitView.findViewById(R.id.iv_head);
            ImageUtils.loadPlaceholderDraweeImage(headView, liveMessage.lastWord);
            TextView nameText = (TextView) enterEffectFruitView.findViewById(R.id.tv_name);
            nameText.setText(liveMessage.nickname);
            final ImageView effectImageView = (ImageView) enterEffectFruitView.findViewById(R.id.iv_effect);
            // Images left from an earlier run are cleared before this one starts.
            effectImageView.setImageResource(0);
            final ImageView effectImageView2 = (ImageView) enterEffectFruitView.findViewById(R.id.iv_effect_2);
            effectImageView2.setImageResource(0);
            // Effect 200: the view enters from the right over 3000 ms and holds for 2000 ms. It
            // then leaves left over 2000 ms, ending at 7000 ms.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(3000);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    effectImageView.setImageResource(R.drawable.anim_live_enter_effect_200_1);
                    AnimationDrawable animationDrawable = (AnimationDrawable) effectImageView.getDrawable();
                    animationDrawable.start();
                    final int[] frameArr = {
                            R.drawable.ic_live_enter_effect_200_2_1,
                            R.drawable.ic_live_enter_effect_200_2_2,
                            R.drawable.ic_live_enter_effect_200_2_3,
                            R.drawable.ic_live_enter_effect_200_2_4,
                            R.drawable.ic_live_enter_effect_200_2_5,
                            R.drawable.ic_live_enter_effect_200_2_6,
                            R.drawable.ic_live_enter_effect_200_2_7,
                            R.drawable.ic_live_enter_effect_200_2_8,
                            R.drawable.ic_live_enter_effect_200_2_9,
                            R.drawable.ic_live_enter_effect_200_2_10,
                            R.drawable.ic_live_enter_effect_200_2_11,
                            R.drawable.ic_live_enter_effect_200_2_12,
                            R.drawable.ic_live_enter_effect_200_2_13,
                            R.drawable.ic_live_enter_effect_200_2_14,
                            R.drawable.ic_live_enter_effect_200_2_15,
                            R.drawable.ic_live_enter_effect_200_2_16,
                            R.drawable.ic_live_enter_effect_200_2_17,
                            0
                    };
                    // One frame every 100 ms, starting 3 s in; the trailing 0 clears the image
                    for (int i = 0; i < frameArr.length; i ++) {
                        // For example, j = 17 posts at 4700 ms. The frame sequence ends before the
                        // exit starts at 5000 ms.
                        final int j = i;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                effectImageView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), frameArr[j], null));
                            }
                        }, 3000 + 100 * j);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(2000);
                    translateAnimation.setInterpolator(new AccelerateInterpolator());
                    translateAnimation.setFillAfter(false);
                    // The pause lets the frame sequence finish, since it runs until 4700 ms after
                    // the entry began.
                    translateAnimation.setStartOffset(2000);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffectFruitView.setVisibility(View.GONE);
                            effectImageView.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    effectView.startAnimation(translateAnimation);
                }
            });
            enterEffectFruitView.setVisibility(View.VISIBLE);
            effectView.startAnimation(translateAnimation);
        }else if (liveMessage.rank >= 1001 && liveMessage.rank <= 1007) {
            ImageUtils.loadPlaceholderDraweeImage(enterEffect1001Head, liveMessage.lastWord);
            int pos = liveMessage.rank % 1000 - 1;
            // The label is built from the character name at pos, the user name and the fixed text
            // 来了.
            enterEffect1001NameText.setText(highlightSegment(characterNames[pos], liveMessage.nickname, "来了"));
            float y = 0f;
            // Indexes 1, 4 and 5, which are effects 1002, 1005 and 1006, enter from 1.25 of the
            // view's heights higher.
            if (pos == 1 || pos == 4 || pos == 5) {
                y = -1.25f;
            }
            // The view enters over 3000 ms, holds for 1500 ms, then leaves left over 2500 ms. That
            // is 7000 ms in all.
            TranslateAnimation translateAnimation =
                    new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT,
                            1.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            y,
                            Animation.RELATIVE_TO_SELF,
                            0.0f);
            translateAnimation.setDuration(3000);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setFillAfter(false);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // This reads the drawable set from enterEffectFrameIds just before the
                    // animation starts.
                    AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect1001Image.getDrawable();
                    animationDrawable.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT,
                                    -1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(2500);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setFillAfter(false);
                    translateAnimation.setStartOffset(1500);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enterEffect1001View.setVisibility(View.GONE);
                            AnimationDrawable animationDrawable = (AnimationDrawable) enterEffect1001Image.getDrawable();
                            animationDrawable.stop();
                            enterEffect1001Image.setImageResource(0);
                            // Clearing the flag first lets the next call get past the guard.
                            animating.set(false);
                            playNextEnterEffect();
                        }
                    });
                    enterEffect1001View.startAnimation(translateAnimation);
                }
            });
            // This must run before startAnimation, because the start callback casts this drawable.
            enterEffect1001Image.setImageResource(enterEffectFrameIds[pos]);
            enterEffect1001View.setVisibility(View.VISIBLE);
            enterEffect1001View.startAnimation(translateAnimation);
        } else if (liveMessage.skinEffect == 1) {
            // The stub is inflated once and cached, for the same reason as the other stubs.
            if (enterEffectHouseView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.v_enter_effect_skin_4);
                enterEffectHouseView = viewStub.inflate();
                enterEffectHouseView.setVisibility(View.GONE);
            }
            // The order of this list matches houseArr, so the house at index i gets drawable i and
            // start offset i × 600.
            final List<View> houseViewList = new ArrayList<>();
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_1));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_2));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_3));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_4));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_5));
            houseViewList.add(enterEffectHouseView.findViewById(R.id.v_house_6));
            // Every drawable is cleared at setup, so nothing shows until its own step.
            for (View houseView : houseViewList) {
                houseView.setBackgroundResource(0);
            }
            final View roadView = enterEffectHouseView.findViewById(R.id.v_road);
            roadView.setBackgroundResource(0);
            final ImageView fruitView = (ImageView) enterEffectHouseView.findViewById(R.id.iv_fruit);
            fruitView.setImageResource(0);
            final View bananaView = enterEffectHouseView.findViewById(R.id.v_banana);
            bananaView.setBackgroundResource(0);
            final ImageView heroImageView = (ImageView) enterEffectHouseView.findViewById(R.id.iv_hero);
            heroImageView.setVisibility(View.GONE);
            // Effect skin 1: the road fades in over 500 ms. The fruit crosses for 8000 ms, and the
            // hero walks in from 4000 to 8000 ms. Three 85 ms steps, a 1000 ms run-off and a 500
            // ms fade follow. That is 10255 ms in all.
            AlphaAnimation alphaAnimation =
                    new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    roadView.setBackgroundResource(R.drawable.ic_live_skin_4_hour_road);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    int[] houseArr = {
                            R.drawable.ic_live_skin_4_house_1,
                            R.drawable.ic_live_skin_4_house_2,
                            R.drawable.ic_live_skin_4_house_3,
                            R.drawable.ic_live_skin_4_house_4,
                            R.drawable.ic_live_skin_4_house_5,
                            R.drawable.ic_live_skin_4_house_6
                    };

                    // Houses pop up one after another
                    for (int i = 0; i < houseArr.length; i ++) {
                        // The houses grow upward from the bottom edge, scaling Y from 0 to 1 with
                        // a bounce.
                        ScaleAnimation scaleAnimation =
                                new ScaleAnimation(
                                        1.0f,
                                        1.0f,
                                        0.0f,
                                        1.0f,
                                        Animation.RELATIVE_TO_SELF,
                                        0.0f,
                                        Animation.RELATIVE_TO_SELF,
                                        1.0f);
                        scaleAnimation.setDuration(600);
                        scaleAnimation.setInterpolator(new BounceInterpolator());
                        // House 1 starts at 0 ms and house 6 at 3000 ms, so the last house
                        // finishes at 3600 ms.
                        scaleAnimation.setStartOffset(i *600);
                        houseViewList.get(i).setBackgroundResource(houseArr[i]);
                        houseViewList.get(i).startAnimation(scaleAnimation);
                    }

                    // The distance is the view's width plus the screen width. This takes the fruit
                    // fully off the left edge from any starting x within the screen.
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.ABSOLUTE,
                                    -fruitView.getWidth() - ScreenInfo.screenWidth,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation.setDuration(8000);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            fruitView.setImageResource(R.drawable.anim_live_skin_4_fruit);
                            AnimationDrawable animationDrawable = (AnimationDrawable) fruitView.getDrawable();
                            animationDrawable.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fruitView.setImageResource(0);
                        }
                    });
                    fruitView.startAnimation(translateAnimation);

                    // The banana appears 5300 ms after the road and is cleared when the hero
                    // reaches its last step.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bananaView.setBackgroundResource(R.drawable.ic_live_skin_4_fruit_banana);
                        }
                    }, 5300);

                    TranslateAnimation translateAnimation2 =
                            new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT,
                                    1.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_SELF,
                                    0.0f);
                    translateAnimation2.setDuration(4000);
                    // The hero waits 4000 ms and then runs for 4000 ms, so it ends together with
                    // the fruit at 8000 ms.
                    translateAnimation2.setStartOffset(4000);
                    translateAnimation2.setInterpolator(new LinearInterpolator());
                    translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                            // The hero starts at 88 dp. The steps below take it to 84, 80, 76 and
                            // 72 dp, 4 dp every 85 ms.
                            heroLayoutParams.leftMargin = ScreenInfo.dpToPx(88);
                            heroImageView.setImageResource(R.drawable.anim_live_skin_4_hero);
                            AnimationDrawable animationDrawable = (AnimationDrawable) heroImageView.getDrawable();
                            animationDrawable.start();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Step the hero left frame by frame before it runs off
                            RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                            heroLayoutParams.leftMargin = ScreenInfo.dpToPx(84);
                            heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_8);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                                    heroLayoutParams.leftMargin = ScreenInfo.dpToPx(80);
                                    heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_9);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                                            heroLayoutParams.leftMargin = ScreenInfo.dpToPx(76);
                                            heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_10);
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RelativeLayout.LayoutParams heroLayoutParams = (RelativeLayout.LayoutParams) heroImageView.getLayoutParams();
                                                    heroLayoutParams.leftMargin = ScreenInfo.dpToPx(72);
                                                    heroImageView.setImageResource(R.drawable.ic_live_skin_4_hero_11);
                                                    bananaView.setBackgroundResource(0);
                                                    TranslateAnimation translateAnimation =
                                                            new TranslateAnimation(
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0.0f,
                                                                    Animation.ABSOLUTE,
                                                                    -heroImageView.getWidth() - ScreenInfo.dpToPx(72),
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0.0f,
                                                                    Animation.RELATIVE_TO_SELF,
                                                                    0.0f);
                                                    translateAnimation.setDuration(1000);
                                                    translateAnimation.setInterpolator(new LinearInterpolator());
                                                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            heroImageView.setImageResource(0);
                                                            AlphaAnimation alphaAnimation =
                                                                    new AlphaAnimation(1.0f, 0.0f);
                                                            alphaAnimation.setDuration(500);
                                                            alphaAnimation.setInterpolator(new LinearInterpolator());
                                                            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {

                                                                }

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {
                                                                    // The container is hidden and its backgrounds
                                                                    // cleared so the next run starts blank.
                                                                    enterEffectHouseView.setVisibility(View.GONE);
                                                                    for (View houseView : houseViewList) {
                                                                        houseView.setBackgroundResource(0);
                                                                    }
                                                                    roadView.setBackgroundResource(0);
                                                                    // Clearing the flag first lets the next call get
                                                                    // past the guard.
                                                                    animating.set(false);
                                                                    playNextEnterEffect();
                                                                }
                                                            });
                                                            enterEffectHouseView.startAnimation(alphaAnimation);
                                                        }
                                                    });
                                                    heroImageView.startAnimation(translateAnimation);
                                                }
                                            }, 85);
                                        }
                                    }, 85);
                                }
                            }, 85);
                        }
                    });
                    // The hero is shown only when its delayed run is scheduled.
                    heroImageView.setVisibility(View.VISIBLE);
                    heroImageView.startAnimation(translateAnimation2);
                }
            });
            // The container is shown before the road fade that drives the rest of the chain.
            enterEffectHouseView.setVisibility(View.VISIBLE);
            roadView.startAnimation(alphaAnimation);
        } else {
            animating.set(false);
            playNextEnterEffect();
        }
    }


    /**
     * Entry sequence timeline. At 0 ms chat and input slide in. At 1000 ms the flash fades and at
     * 1250 ms the rank pops. At 2000 ms the avatars slide and at 3200 ms they settle. At 2800 ms
     * extra and glow fade in, and at 3800 ms the footer fades in. At 4000 ms the intro ends.
     */
    private void playIntroAnimation() {
        // Cleared in the last step, 4000 ms after the start.
        introPlaying = true;

        pkPanel.setVisibility(View.GONE);
        inputPanel.setVisibility(View.GONE);
        rankPanel.setVisibility(View.GONE);

        flashView.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        glowView.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
        avatarDraweeS.setVisibility(View.GONE);
        guestAvatar.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        floatLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);

        // The top animation is stopped for the intro and restarted at the end only when no PK is
        // active.
        stopTopAnimation();

        int X = ScreenInfo.scaleWidth(400);
        // Chat starts X px to the right and one own height above, so it enters diagonally. Input
        // mirrors this from the left and below.
        TranslateAnimation chatAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, X, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        chatAnimation.setDuration(1000L);
        chatAnimation.setInterpolator(new OvershootInterpolator());

        TranslateAnimation inputAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, -X, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        inputAnimation.setDuration(1000L);
        inputAnimation.setInterpolator(new OvershootInterpolator());

        pkPanel.setVisibility(View.VISIBLE);
        pkPanel.startAnimation(chatAnimation);

        inputPanel.setVisibility(View.VISIBLE);
        inputPanel.startAnimation(inputAnimation);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation flashAlphaAnimation = new AlphaAnimation(1.0f, 0f);
                flashAlphaAnimation.setDuration(500L);
                // Keeps the flash view transparent after the fade, even though it stays VISIBLE.
                flashAlphaAnimation.setFillAfter(true);

                flashView.setVisibility(View.VISIBLE);
                flashView.startAnimation(flashAlphaAnimation);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScaleAnimation rankAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rankAnimation.setDuration(750L);
                        rankAnimation.setInterpolator(new OvershootInterpolator());

                        rankPanel.setVisibility(View.VISIBLE);
                        rankPanel.startAnimation(rankAnimation);
                    }
                }, 250L);
            }
        }, 1000L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int x = ScreenInfo.dpToPx(116);
                AnimationSet avatarAnimation = new AnimationSet(true);
                // The from and to values are equal, so the avatar is held at 1.25x for the whole
                // slide. The default pivot is the top-left corner.
                ScaleAnimation avatarScale = new ScaleAnimation(1.25f, 1.25f, 1.25f, 1.25f);
                TranslateAnimation avatarTranslate = new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, -x,
                        TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, 0);
                avatarAnimation.addAnimation(avatarScale);
                avatarAnimation.addAnimation(avatarTranslate);
                avatarAnimation.setDuration(1000L);
                avatarAnimation.setFillAfter(true);
                avatarAnimation.setInterpolator(new OvershootInterpolator());

                int y = ScreenInfo.dpToPx(20);
                AnimationSet guestAnimation = new AnimationSet(true);
                // Scales 1.25x around a point 80 dp from the left edge at the top. y stays
                // constant during this phase, so the guest slides in 20 dp lower.
                ScaleAnimation guestScale = new ScaleAnimation(1.25f, 1.25f, 1.25f, 1.25f, ScreenInfo.dpToPx(80), 0f);
                TranslateAnimation guestTranslate = new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, x,
                        TranslateAnimation.ABSOLUTE, 0,
                        TranslateAnimation.ABSOLUTE, y,
                        TranslateAnimation.ABSOLUTE, y);
                guestAnimation.addAnimation(guestScale);
                guestAnimation.addAnimation(guestTranslate);
                guestAnimation.setDuration(1000L);
                guestAnimation.setFillAfter(true);
                guestAnimation.setInterpolator(new OvershootInterpolator());

                avatarDraweeS.setVisibility(View.VISIBLE);
                avatarDraweeS.startAnimation(avatarAnimation);
                guestAvatar.setVisibility(View.VISIBLE);
                guestAvatar.startAnimation(guestAnimation);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These run 1200 ms after the slide-in and have no fillAfter. Their end
                        // values (1.0x scale, offset 0) match the view's resting state, so nothing
                        // jumps when they finish.
                        ScaleAnimation s1 = new ScaleAnimation(1.25f, 1.0f, 1.25f, 1.0f);
                        s1.setDuration(500L);
                        s1.setInterpolator(new LinearInterpolator());

                        AnimationSet guestAnimation = new AnimationSet(true);
                        // Same pivot as the slide-in. It shrinks from 1.25x while rising the 20 dp
                        // back to 0.
                        ScaleAnimation guestScale = new ScaleAnimation(1.25f, 1.0f, 1.25f, 1.0f, ScreenInfo.dpToPx(80), 0);
                        TranslateAnimation guestTranslate = new TranslateAnimation(
                                TranslateAnimation.ABSOLUTE, 0,
                                TranslateAnimation.ABSOLUTE, 0,
                                TranslateAnimation.ABSOLUTE, y,
                                TranslateAnimation.ABSOLUTE, 0);
                        guestAnimation.addAnimation(guestScale);
                        guestAnimation.addAnimation(guestTranslate);
                        guestAnimation.setDuration(500L);
                        guestAnimation.setInterpolator(new LinearInterpolator());

                        avatarDraweeS.startAnimation(s1);
                        guestAvatar.startAnimation(guestAnimation);
                    }
                }, 1200L);
            }
        }, 2000L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(500L);
                animationSet.setInterpolator(new LinearInterpolator());

                extraView.setVisibility(View.VISIBLE);
                extraView.startAnimation(animationSet);

                AlphaAnimation glowAnimation = new AlphaAnimation(0, 1f);
                glowAnimation.setDuration(500L);

                glowView.setVisibility(View.VISIBLE);
                glowView.startAnimation(glowAnimation);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation a1 = new AlphaAnimation(0, 1.0f);
                        a1.setDuration(200L);
                        a1.setInterpolator(new LinearInterpolator());

                        footerPanel.setVisibility(View.VISIBLE);
                        footerPanel.startAnimation(a1);

                        closeView.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                introPlaying = false;
                                // With a PK active, floatLayout stays up and contentView stays
                                // hidden.
                                if(pkInfo == null) {
                                    startTopAnimation();
                                    contentView.setVisibility(View.VISIBLE);
                                    floatLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 200L);
                    }
                }, 1000L);
            }
        }, 2800L);
    }


    // 依次弹出观众的pk邀请，过期的邀请直接跳过
    private void showNextInvite() {
        // Stop when compareAndSetLoadState(false, false) reports true. The same check is repeated
        // after each background call below.
        if (compareAndSetLoadState(false, false)) {
            return;
        }
        try {
            // Only one invite dialog at a time. Every path that does not show a dialog must reset
            // inviteBusy to false, or later invites are never shown.
            if (inviteBusy.compareAndSet(false, true)) {
                if ((audienceList == null) || (audienceList.size() == 0)) {
                    inviteBusy.set(false);
                } else {
                    // Once a PK exists, all queued audience invites are dropped, not just this
                    // one.
                    if (pkInfo != null) {
                        audienceList.clear();
                        inviteBusy.set(false);
                    } else {
                        LiveMessage message = audienceList.remove(0);
                        // Skip an invite that expires within the next 500 ms and try the next one.
                        // This recurses once per expired entry.
                        if (getAdjustedTime() > message.targetId - 500L) {
                            inviteBusy.set(false);
                            showNextInvite();
                        } else {
                            inviteDialog = new Dialog(activity, R.style.DialogTheme);
                            inviteDialog.getWindow().setContentView(R.layout.dialog_live_pk_invite);
                            // The back key cannot close the dialog. Only the cancel() calls below
                            // close it, and cancel() fires the listener that frees inviteBusy and
                            // shows the next invite.
                            inviteDialog.setCancelable(false);
                            inviteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    inviteBusy.set(false);
                                    showNextInvite();
                                }
                            });

                            inviteDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TimedExecutor.executeTimed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LiveRoomManager.getInstance().loadPkInfo(8, message.fansId, 0, 0, 0, message.sendTime);
                                        }
                                    });
                                    // Declining closes the dialog right away without waiting for
                                    // the server reply.
                                    inviteDialog.cancel();
                                }
                            });
                            inviteDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showProgress(null, "请稍后...", false);
                                    TimedExecutor.executeTimed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                RoomSeatInfo countdownTask = LiveRoomManager.getInstance().loadPkInfo(7, message.fansId, 0, 0, 0, message.sendTime);
                                                if (compareAndSetLoadState(false, false)) {
                                                    return;
                                                }
                                                cancelLoading();
                                                // Code 0 leaves the dialog open with inviteBusy
                                                // still set. Any other code closes it. Code 1 also
                                                // ends the countdown, clears the queue and closes
                                                // the PK dialog.
                                                if (countdownTask.getResultCode() != 0) {
                                                    if (countdownTask.getResultCode() == 1) {
                                                        if (LiveRoomActivity.this.countdownTask != null) {
                                                            LiveRoomActivity.this.countdownTask.endTime = 0L;
                                                        }
                                                        audienceList.clear();
                                                        if (pkDialog != null && pkDialog.isShowing()) {
                                                            pkDialog.cancel();
                                                        }
                                                    }
                                                    inviteDialog.cancel();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });

                            ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) inviteDialog.findViewById(R.id.iv_head), message.lastWord);
                            ((TextView) inviteDialog.findViewById(R.id.tv_name)).setText(message.nickname);
                            ProfileViewHelper.setLevelBadge(message.level, inviteDialog.findViewById(R.id.v_level));
                            ((TextView) inviteDialog.findViewById(R.id.tv_content)).setText(message.content);

                            inviteDialog.show();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so a failure while building the dialog does not block the queue.
            inviteBusy.set(false);
        }
    }


    /**
     * Colors only s2 inside s1 + s2 + s3. For s1 = "ab" and s2 = "cd", the span covers [2, 4).
     * Text inserted at the span's start takes the color; text inserted at its end does not.
     */
    private SpannableString highlightSegment(String s1, String s2, String s3) {
        SpannableString result = new SpannableString(s1 + s2 + s3);
        result.setSpan(new ForegroundColorSpan(0xff3596ff), s1.length(), s1.length() + s2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }


    /**
     * index selects a slot in the parallel effect arrays. Type 1 enters, 2 bumps the count, 6
     * exits, and any other type is ignored.
     */
    private void playGiftAnimation(int index, int type, LiveMessage message) {
        switch (type) {
            case 1:// 进场
                ImageUtils.loadPlaceholderDraweeImage(effectHeadViews[index], message.lastWord);
                effectNameTexts[index].setText(message.nickname);
                effectGiftTexts[index].setText("送出 " + message.avatar);
                ImageUtils.loadDraweeImageResized(effectGiftViews[index], message.giftImage, 0, 0);

                effectTotalTexts[index].setVisibility(View.GONE);
                effectHitTexts[index].setVisibility(View.GONE);

                // A combo uses the hit text and the combo background. Otherwise the total text and
                // the plain background are used. Case 2 makes the same choice.
                if (message.fansLevel > 0) {
                    effectNumTexts[index].setText("x" + message.fansLevel + "\n连送");
                    effectNumTexts[index].setVisibility(View.VISIBLE);
                    effectBgViews[index].setBackgroundResource(R.drawable.bg_live_gift_effect);
                } else {
                    effectNumTexts[index].setVisibility(View.GONE);
                    effectBgViews[index].setBackgroundResource(R.drawable.shape_live_gift_effect_bg);
                }

                // Slides in from one own width to the left over 400 ms.
                TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                t.setDuration(400);
                t.setInterpolator(new DecelerateInterpolator());
                effectViews[index].startAnimation(t);
                effectViews[index].setVisibility(View.VISIBLE);
                break;
            case 2:// 数量跳动
                // The bump has two steps: 2.25x down to 0.25x in 100 ms, then 0.25x up to 1x with
                // overshoot in 300 ms. The number is set before the first step.
                ScaleAnimation s = new ScaleAnimation(2.25f, 0.25f, 2.25f, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                s.setDuration(100);
                s.setInterpolator(new AccelerateDecelerateInterpolator());
                s.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The second step runs on the same text view that the first step chose.
                        ScaleAnimation s = new ScaleAnimation(0.25f, 1f, 0.25f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        s.setDuration(300);
                        s.setInterpolator(new OvershootInterpolator());
                        if (message.fansLevel > 0) {
                            effectHitTexts[index].startAnimation(s);
                        } else {
                            effectTotalTexts[index].startAnimation(s);
                        }
                    }
                });
                if (message.fansLevel > 0) {
                    effectHitTexts[index].setText("x" + message.exp);
                    effectHitTexts[index].startAnimation(s);
                    effectHitTexts[index].setVisibility(View.VISIBLE);
                } else {
                    effectTotalTexts[index].setText("x" + message.giftCount);
                    effectTotalTexts[index].startAnimation(s);
                    effectTotalTexts[index].setVisibility(View.VISIBLE);
                }
                break;
            case 6:// 退场
                // Rises 10 dp while fading out over 400 ms. The slot is only hidden once the
                // animation ends.
                AnimationSet set = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, -ScreenInfo.dpToPx(10));
                AlphaAnimation alpha = new AlphaAnimation(1, 0);

                set.addAnimation(translateAnimation);
                set.addAnimation(alpha);
                set.setDuration(400);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        effectViews[index].setVisibility(View.GONE);
                    }
                });
                effectViews[index].startAnimation(set);
                break;
            default:
                break;
        }
    }


    /**
     * Loads prompt suggestions in the background, then shows the shared edit dialog. The chosen
     * text and level are sent with submitSuperEdit.
     */
    private void showSuperEditDialog(int type, long id, String hint, boolean hasLevel, String action, int arg1) {
        showProgress(null, null, false);
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                List<String> list = liveManager.getPromptList(type);
                // The progress is cancelled before the ready check, so it also goes away when the
                // method returns early.
                cancelLoading();
                if (compareAndSetLoadState(false, false)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog and its level buttons are built only once and reused. The
                        // listeners set below are replaced on every call because they capture this
                        // call's editText, hint, action and arguments.
                        if (priceDialog == null) {
                            priceDialog = new Dialog(activity, R.style.DialogTheme);
                            priceDialog.getWindow().setContentView(R.layout.dialog_live_super_edit);

                            priceDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    priceDialog.cancel();
                                }
                            });

                            // The level picked last time stays selected when the dialog is reused.
                            levelViews = new TextView[3];
                            levelViews[0] = (TextView) priceDialog.findViewById(R.id.tv_level_0);
                            levelViews[1] = (TextView) priceDialog.findViewById(R.id.tv_level_1);
                            levelViews[2] = (TextView) priceDialog.findViewById(R.id.tv_level_2);
                            for (int i = 0; i < 3; i++) {
                                final int x = i;
                                levelViews[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Single choice: selects the tapped level and greys out
                                        // the other two.
                                        for (int i = 0; i < 3; i++) {
                                            levelViews[i].setSelected(i == x);
                                            levelViews[i].setTextColor(i == x ? 0xff000000 : 0xff999999);
                                        }
                                    }
                                });
                            }
                        }
                        final EditText editText = (EditText) priceDialog.findViewById(R.id.et_content);
                        editText.setText("");
                        editText.setHint(hint);
                        priceDialog.findViewById(R.id.v_level).setVisibility(hasLevel ? View.VISIBLE : View.GONE);

                        LinearLayout promptLayout = (LinearLayout) priceDialog.findViewById(R.id.v_prompt);
                        promptLayout.removeAllViews();
                        // A null or empty list leaves the prompt area empty. Tapping a prompt
                        // copies its text into the input.
                        if (list != null) {
                            int size = list.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    TextView s = new TextView(activity);
                                    s.setTextColor(0xff000000);
                                    s.setTextSize(16.0f);
                                    s.setText(list.get(i));
                                    s.setMaxLines(2);
                                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    linearLayoutParams.bottomMargin = ScreenInfo.dpToPx(10);
                                    promptLayout.addView(s, linearLayoutParams);
                                    final String ss = list.get(i);
                                    s.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            editText.setText(ss);
                                        }
                                    });
                                }
                            }
                        }
                        priceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                SystemUtils.hideKeyboardFor(editText);
                            }
                        });
                        priceDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                SystemUtils.showKeyboard(editText);
                            }
                        });
                        TextView ok = (TextView) priceDialog.findViewById(R.id.tv_ok);
                        ok.setText(action);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input does nothing and the dialog stays open.
                                if (editText.length() > 0) {
                                    final String s = editText.getText().toString();
                                    // This local shadows the method's type parameter. What gets
                                    // submitted is the index of the selected level (0 to 2), not
                                    // the prompt-list type. It stays 0 when the dialog has no
                                    // levels or none is selected.
                                    int type = 0;
                                    if (hasLevel) {
                                        for (int i = 0; i < levelViews.length; i++) {
                                            if (levelViews[i].isSelected()) {
                                                type = i;
                                                break;
                                            }
                                        }
                                    }
                                    final int type2 = type;
                                    priceDialog.cancel();
                                    showProgress(null, "正在" + action + "...", false);
                                    TimedExecutor.executeTimed(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean success = liveManager.submitSuperEdit(roomId, id, arg1, 0L, s, type2, 0, 0, 0);
                                            // A toast appears only on success. The progress is
                                            // dismissed either way.
                                            if (success) {
                                                ToastUtils.show(action + "成功");
                                            }
                                            hideLoading();
                                        }
                                    });
                                }
                            }
                        });
                        priceDialog.show();
                    }
                });
            }
        });
    }


    // 77类消息：播放消息列表特效，并在特效结束前显示横幅
    private synchronized void handlePkEvent(int messageType, LiveMessage message) {
        boolean showBanner = true;
        if (messageType == 77) {
            if (message != null) {
                // Keep whichever effect ends later. If the stored effect ends at or after the
                // incoming one, the incoming one is dropped and no banner is raised for it.
                if (roomInfo.giftEffect != null && roomInfo.giftEffect.timestamp >= message.userInfo.timestamp) {
                    showBanner = false;
                } else {
                    roomInfo.giftEffect = message.userInfo;
                }
                if (message.userInfo.count > 0) {
                    // The streak is timed to start 3000 ms before remainTime runs out, whether or
                    // not the banner is shown. If remainTime is under 3000 ms the delay is
                    // negative, and the handler runs it at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The image moves from one parent width to the right to one parent
                            // width to the left. It also drops by screenWidth / 2.8 on each side
                            // of its start, so on a 1080 px screen y runs from about -386 to +386
                            // px.
                            TranslateAnimation animation = new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 1.0f,
                                    Animation.RELATIVE_TO_PARENT, -1.0f,
                                    Animation.ABSOLUTE, -ScreenInfo.screenWidth / 2.8f,
                                    Animation.ABSOLUTE, ScreenInfo.screenWidth / 2.8f);
                            animation.setDuration(1500L);
                            // The image holds its end position until onAnimationEnd hides it and
                            // clears the drawable.
                            animation.setFillAfter(true);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    msgEffectView.setImageResource(R.drawable.ic_live_msg_list_effect_77);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    msgEffectView.setImageResource(0);
                                    msgEffectView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            msgEffectView.setVisibility(View.VISIBLE);
                            msgEffectView.startAnimation(animation);
                        }
                    }, message.userInfo.count - 3000);
                }
            } else if (roomInfo.giftEffect == null) {
                // With no message, the banner is only re-raised when an effect is already stored.
                showBanner = false;
            }
            if (showBanner) {
                setBannerState(77);
                // Check again 5000 ms after the stored end time. For example, an effect ending 10
                // 000 ms from now is checked 15 000 ms from now. The delay is endTime minus
                // getAdjustedTime(), so both must use milliseconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // roomInfo.giftEffect may have been replaced by a later-ending effect since
                        // this was posted. Only clear the banner if the current effect has
                        // actually ended; otherwise the later post handles it.
                        if (getAdjustedTime() >= roomInfo.giftEffect.timestamp) {
                            setBannerState(0);
                        }
                    }
                }, roomInfo.giftEffect.timestamp - getAdjustedTime() + 5000L);
            }
        }
    }


    /**
     * Opens the action panel for member uid. The member is loaded on TimedExecutor and the panel is
     * built on the UI thread, so synchronized covers only the checks and the scheduling, not the
     * build. As used in this file, the four-argument liveManager.execute(uid, code, null, 0) calls
     * match these success toasts: 1 hotline invite, 2 remove from hotline, 3 mute, 4 unmute, 5 set
     * manager, 6 unset manager, 7 kick, 8 blacklist, 10 gag, 11 un-gag.
     */
    private synchronized void showUserActions(long uid, int role) {
        if (!compareAndSetLoadState(false, false)) {
            // Zero and the viewer's own ID open nothing.
            if (uid != 0 && uid != UserSession.getUserId()) {
                // Members with role 1 or 5 get no panel except in rooms of type 1 or 5.
                if ((role == 1 || role == 5) && roomInfo.level != 1 && roomInfo.level != 5)
                    return;
                // Set before the load is scheduled so that, after several quick taps, only the
                // load for the latest tap can show the panel. Slower loads for earlier taps fail
                // the userId check on the worker thread.
                lastHeartbeatTime = uid;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Loaded off the UI thread. A null result shows nothing.
                        final RankUserInfo member = ProfileManager.getInstance().fetchRoomDetail(uid, roomId);
                        // Drops any result that is not for the latest tap. The entry guard is
                        // checked again because it can change while the load runs.
                        if (!compareAndSetLoadState(false, false) && member != null && member.uid == lastHeartbeatTime) {
                            // Computed once on the worker thread and captured by every listener
                            // below.
                            final boolean isOwner = member.uid == roomInfo.anchorUid;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The panel is built once and then reused for every
                                        // member. Every step below must set each view's
                                        // visibility, text and listener on every path. A branch
                                        // that skips a view leaves the previous member's state and
                                        // click handler on it.
                                        if (loginDialog == null) {
                                            loginDialog = new Dialog(activity, R.style.DialogTheme);
                                            Window window = loginDialog.getWindow();
                                            window.setContentView(R.layout.dialog_live_action);
                                            // The window fills the screen.
                                            // Tapping v_out cancels the panel.
                                            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                            loginDialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loginDialog.cancel();
                                                }
                                            });
                                        }
                                        // This local hides the avatarImage field. The image and
                                        // click handler are set again on each build because the
                                        // view is reused.
                                        SimpleDraweeView avatarImage = (SimpleDraweeView) loginDialog.findViewById(R.id.iv_head);
                                        ImageUtils.loadDraweeImage(avatarImage, member.headUrl);
                                        avatarImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppNavigator.openProfileWithName(activity, member.uid, member.name);
                                            }
                                        });
                                        ProfileManager.getInstance().bindProfileLongClick(LiveRoomActivity.this, avatarImage, member.uid, member.name);
                                        ((TextView) loginDialog.findViewById(R.id.tv_name)).setText(member.name);
                                        // Gender 1 gets the male icon; every other value,
                                        // including 0, gets the female one.
                                        loginDialog.findViewById(R.id.v_sex).setBackgroundResource(member.gender == 1 ? R.drawable.ic_discover_sex_m : R.drawable.ic_discover_sex_f);
                                        ProfileViewHelper.setLevelBadge(member.level, loginDialog.findViewById(R.id.v_level));
                                        // A null micList counts as nobody on the mic.
                                        boolean isOnMic = false;
                                        if (roomInfo.guests != null) {
                                            for (RankUserInfo mvo : roomInfo.guests) {
                                                if (mvo.uid == uid) {
                                                    isOnMic = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // Because the || is wrapped in parentheses, !isOnMic
                                        // applies to both alternatives. The gag button shows for
                                        // off-mic members who either are not the owner, have a
                                        // role other than 1 or 5 and are seen by an admin or in a
                                        // type 1 room, or have role 4 in a type 3 room.
                                        if (!isOnMic && ((isAdmin || roomInfo.level == 1) && !isOwner && member.role != 1 && member.role != 5
                                                || roomInfo.level == 3 && member.role == 4)) {
                                            TextView gag = (TextView) loginDialog.findViewById(R.id.tv_gag);
                                            gag.setVisibility(View.VISIBLE);
                                            // For a viewer who is neither admin nor in a type 1
                                            // room, gagNow is always true, so the button never
                                            // offers un-gag there. Example: isAdmin false,
                                            // roomType 3, member.gagged true gives gagNow true and
                                            // the label "禁言". It follows that the un-gag path runs
                                            // only in type 1 rooms or for admins.
                                            final boolean gagNow = !member.gag || (!isAdmin && roomInfo.level != 1);
                                            gag.setText(gagNow ? "禁言" : "解除禁言");
                                            gag.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (gagNow) {
                                                        new PromptDialog(activity, true, null, highlightSegment("确定将", member.name, "禁言？"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Type 1 rooms ask for text first and send it with
                                                                // the gag through RelationRepository. Other rooms call
                                                                // liveManager directly: code 10 for admins, the
                                                                // two-argument execute otherwise.
                                                                if (roomInfo.level == 1) {
                                                                    DialogHelper.showInputDialog(activity, "禁言", new TextInputListener() {
                                                                        @Override
                                                                        public void onInput(String text) {
                                                                            showProgress(null, "正在禁言...", false);
                                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // This pattern holds for every action here. On
                                                                                    // success, progress, the panel and a toast are
                                                                                    // handled on the UI thread. On failure only
                                                                                    // hideLoading runs, and the panel stays open.
                                                                                    if (RelationRepository.getInstance().submitComplaint(member.uid, 1, 1, text, 0, roomId)) {
                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                cancelLoading();
                                                                                                loginDialog.cancel();
                                                                                                ToastUtils.show("禁言成功");
                                                                                            }
                                                                                        });
                                                                                    } else
                                                                                        hideLoading();
                                                                                }
                                                                            });
                                                                        }
                                                                    }).show();
                                                                } else {
                                                                    // The admin path uses code 10. Non-admins outside
                                                                    // type 1 rooms use the two-argument execute with 1.
                                                                    if (isAdmin) {
                                                                        TimedExecutor.executeTimed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (liveManager.execute(uid, 10, null, 0)) {
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    cancelLoading();
                                                                                                    loginDialog.cancel();
                                                                                                    ToastUtils.show("禁言成功");
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    });
                                                                                } else
                                                                                    hideLoading();
                                                                            }
                                                                        });
                                                                    } else {
                                                                        TimedExecutor.executeTimed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (liveManager.execute(uid, 1)) {
                                                                                    runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            cancelLoading();
                                                                                            loginDialog.cancel();
                                                                                            ToastUtils.show("禁言成功");
                                                                                        }
                                                                                    });
                                                                                } else
                                                                                    hideLoading();
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            }
                                                        }, true).show();
                                                    } else {
                                                        new PromptDialog(activity, true, null, highlightSegment("确定将", member.name, "解除禁言？"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在解除禁言...", false);
                                                                TimedExecutor.executeTimed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Reached only when roomType is 1 or isAdmin is true
                                                                        // (see gagNow), so the liveManager branch below
                                                                        // always runs for an admin. In type 1 rooms this
                                                                        // differs from the gag call only in the third
                                                                        // operate argument: 2 here, 1 there.
                                                                        if (roomInfo.level == 1) {
                                                                            if (RelationRepository.getInstance().submitComplaint(member.uid, 1, 2, null, 0, roomId))
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        cancelLoading();
                                                                                        loginDialog.cancel();
                                                                                        ToastUtils.show("已解除禁言");
                                                                                    }
                                                                                });
                                                                            else
                                                                                hideLoading();
                                                                        } else if (liveManager.execute(uid, 11, null, 0)) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    cancelLoading();
                                                                                    loginDialog.cancel();
                                                                                    ToastUtils.show("已解除禁言");
                                                                                }
                                                                            });
                                                                        } else
                                                                            hideLoading();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                }
                                            });
                                        } else
                                            loginDialog.findViewById(R.id.tv_gag).setVisibility(View.GONE);
                                        // Same rule as the first alternative of the gag check,
                                        // without the type 3 exception.
                                        if (!isOnMic && (isAdmin || roomInfo.level == 1) && !isOwner && member.role != 1 && member.role != 5) {
                                            View exit = loginDialog.findViewById(R.id.v_exit);
                                            exit.setVisibility(View.VISIBLE);
                                            exit.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    new PromptDialog(activity, true, null, highlightSegment("确定将", member.name, "踢出？踢出后此用户本场将无法加入到直播"), "取消", "确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在踢出...", false);
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // isAdmin is read when the confirm is tapped, not
                                                                    // when the panel was built. Admins use code 7 of the
                                                                    // four-argument execute. Others use the
                                                                    // nine-argument form with the room ID and code 13.
                                                                    if (isAdmin) {
                                                                        if (liveManager.execute(uid, 7, null, 0)) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    cancelLoading();
                                                                                    loginDialog.cancel();
                                                                                    ToastUtils.show("已踢出");
                                                                                }
                                                                            });
                                                                        } else
                                                                            hideLoading();
                                                                    } else if (liveManager.execute(roomId, uid, 13, 0, null, 0, 0, 0, 0)) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelLoading();
                                                                                loginDialog.cancel();
                                                                                ToastUtils.show("已踢出");
                                                                            }
                                                                        });
                                                                    } else
                                                                        hideLoading();
                                                                }
                                                            });
                                                        }
                                                    }, true).show();
                                                }
                                            });
                                        } else
                                            loginDialog.findViewById(R.id.v_exit).setVisibility(View.GONE);
                                        if (isAdmin) {
                                            // Unlike kick, blacklisting is still offered for role
                                            // 5 members. Only role 1 and the owner are excluded.
                                            if (!isOnMic && !isOwner && member.role != 1) {
                                                View black = loginDialog.findViewById(R.id.v_black);
                                                black.setVisibility(View.VISIBLE);
                                                black.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new PromptDialog(activity, true, null, highlightSegment("确定将", member.name, "拉黑并踢出？操作成功后此用户无法再加入你的直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在踢出...", false);
                                                                TimedExecutor.executeTimed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (liveManager.execute(uid, 8, null, 0)) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    cancelLoading();
                                                                                    loginDialog.cancel();
                                                                                    ToastUtils.show("已拉黑");
                                                                                }
                                                                            });
                                                                        } else
                                                                            hideLoading();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                });
                                            } else
                                                loginDialog.findViewById(R.id.v_black).setVisibility(View.GONE);
                                            final TextView manager = (TextView) loginDialog.findViewById(R.id.tv_manager);
                                            // In this file, role 3 is the value that code 5 sets
                                            // and code 6 clears. On success, 3 or 4 is written
                                            // back to member so the label and the next tap agree
                                            // without reloading.
                                            manager.setText(member.role == 3 ? "取消管理员" : "设置管理员");
                                            manager.setVisibility(View.VISIBLE);
                                            manager.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Read at tap time, so consecutive successful taps
                                                    // alternate between set and unset.
                                                    final boolean m = member.role != 3;
                                                    showProgress(null, "正在操作...", false);
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // On success the panel stays open and only the label
                                                            // and member.role change.
                                                            if (liveManager.execute(uid, m ? 5 : 6, null, 0)) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        cancelLoading();
                                                                        if (m) {
                                                                            member.role = 3;
                                                                            manager.setText("取消管理员");
                                                                        } else {
                                                                            member.role = 4;
                                                                            manager.setText("设置管理员");
                                                                        }
                                                                        ToastUtils.show("操作成功");
                                                                    }
                                                                });
                                                            } else
                                                                hideLoading();
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // Must run before the canInvite block, which can show
                                            // tv_manager again as the invite button.
                                            loginDialog.findViewById(R.id.v_black).setVisibility(View.GONE);
                                            loginDialog.findViewById(R.id.tv_manager).setVisibility(View.GONE);
                                        }
                                        if (canInvite) {
                                            // For non-admin viewers with inviteEnabled, tv_manager
                                            // doubles as the mic invite button. Admins keep it as
                                            // the manager toggle set above. A non-admin without
                                            // inviteEnabled keeps it hidden from the step above.
                                            if ((roomInfo.inviteEnabled && !isAdmin)) {
                                                final TextView call = (TextView) loginDialog.findViewById(R.id.tv_manager);
                                                call.setText("邀请接档");
                                                call.setVisibility(View.VISIBLE);
                                                call.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new PromptDialog(activity, true, null, highlightSegment("是否邀请", member.name, "上麦直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在邀请...", false);
                                                                TimedExecutor.executeTimed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The panel stays open here. Progress is cleared
                                                                        // whether or not the invite succeeds, and there is
                                                                        // no failure message.
                                                                        if (liveManager.execute(roomId, member.uid, 1))
                                                                            ToastUtils.show("已邀请");
                                                                        cancelLoading();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                });
                                            }

                                            // Mute controls need canInvite, the member on the mic,
                                            // and a role other than 1 or 5. Every other case hides
                                            // both buttons.
                                            if (!isOnMic) {
                                                loginDialog.findViewById(R.id.v_mute_on).setVisibility(View.GONE);
                                                loginDialog.findViewById(R.id.v_mute_off).setVisibility(View.GONE);
                                            } else {
                                                if (member.role == 1 || member.role == 5) {
                                                    loginDialog.findViewById(R.id.v_mute_on).setVisibility(View.GONE);
                                                    loginDialog.findViewById(R.id.v_mute_off).setVisibility(View.GONE);
                                                } else {
                                                    final View muteOpen = loginDialog.findViewById(R.id.v_mute_on);
                                                    final View muteClose = loginDialog.findViewById(R.id.v_mute_off);
                                                    // The mute flag from the matching micList entry
                                                    // overrides the one in the loaded member. isOnMic
                                                    // being true means micList was non-null just above.
                                                    if (roomInfo.guests != null) {
                                                        for (RankUserInfo mvo : roomInfo.guests) {
                                                            if (member.uid == mvo.uid) {
                                                                member.mute = mvo.mute;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Exactly one of the two buttons is visible.
                                                    // v_mute_on shows while the member is muted and
                                                    // unmutes (code 4). v_mute_off shows while the
                                                    // member is audible and mutes (code 3).
                                                    muteOpen.setVisibility(member.mute ? View.VISIBLE : View.GONE);
                                                    muteClose.setVisibility(member.mute ? View.GONE : View.VISIBLE);
                                                    muteOpen.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在操作...", false);
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (liveManager.execute(uid, 4, null, 0)) {
                                                                        member.mute = false;
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelLoading();
                                                                                muteOpen.setVisibility(View.GONE);
                                                                                muteClose.setVisibility(View.VISIBLE);
                                                                                ToastUtils.show("已开启此嘉宾声音");
                                                                            }
                                                                        });
                                                                    } else
                                                                        hideLoading();
                                                                }
                                                            });
                                                        }
                                                    });
                                                    muteClose.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在操作...", false);
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (liveManager.execute(uid, 3, null, 0)) {
                                                                        member.mute = true;
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelLoading();
                                                                                muteClose.setVisibility(View.GONE);
                                                                                muteOpen.setVisibility(View.VISIBLE);
                                                                                ToastUtils.show("已关闭此嘉宾声音");
                                                                            }
                                                                        });
                                                                    } else
                                                                        hideLoading();
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            loginDialog.findViewById(R.id.v_mute_on).setVisibility(View.GONE);
                                            loginDialog.findViewById(R.id.v_mute_off).setVisibility(View.GONE);
                                        }
                                        final TextView tv_follow = (TextView) loginDialog.findViewById(R.id.tv_follow);
                                        // In type 5 rooms the follow button becomes a room invite.
                                        // Its third argument is 2, against 1 for the mic invites.
                                        if (roomInfo.level == 5) {
                                            tv_follow.setText("邀请进房间");
                                            tv_follow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showProgress(null, "正在发送邀请...", false);
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (liveManager.execute(roomId, member.uid, 2))
                                                                ToastUtils.show("已邀请");
                                                            cancelLoading();
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            // followState 0 or 1 counts as not followed. After a
                                            // follow it becomes 3 when RelationRepository reports
                                            // bothFollowed, otherwise 2. Any value above 1 shows "已关注"
                                            // with the button disabled.
                                            if (member.flwState <= 1) {
                                                tv_follow.setText("关注TA");
                                                tv_follow.setTextColor(0xFF000000);
                                                tv_follow.setBackgroundResource(R.drawable.btn_white_bottom);
                                                tv_follow.setEnabled(true);
                                                tv_follow.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AppNavigator.setFollow(activity, member.uid, true, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Runs once the follow request has completed, so the
                                                                // entry guard is checked again before any view is
                                                                // touched.
                                                                if (!compareAndSetLoadState(false, false)) {
                                                                    try {
                                                                        member.flwState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
                                                                        tv_follow.setText("已关注");
                                                                        tv_follow.setTextColor(0xFF999999);
                                                                        tv_follow.setBackgroundColor(0xFFFFFFFF);
                                                                        tv_follow.setEnabled(false);
                                                                        // Following the room owner from this panel also
                                                                        // copies the state into roomInfo.followState
                                                                        // and disables bannerView.
                                                                        if (member.uid == roomInfo.anchorUid) {
                                                                            roomInfo.followState = member.flwState;
                                                                            bannerView.setEnabled(false);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }, null);
                                                    }
                                                });
                                            } else {
                                                tv_follow.setText("已关注");
                                                tv_follow.setTextColor(0xFF999999);
                                                tv_follow.setBackgroundColor(0xFFFFFFFF);
                                                tv_follow.setEnabled(false);
                                            }
                                        }
                                        loginDialog.findViewById(R.id.v_at).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loginDialog.cancel();
                                                // Example: nickname "Ann" gives "@Ann " (5
                                                // characters) with the cursor at 5, so typing
                                                // continues after the mention. dialogChat and
                                                // etChat must already exist when this is tapped.
                                                etChat.setText("@" + member.name + " ");
                                                etChat.setSelection(etChat.length());
                                                dialogChat.show();
                                            }
                                        });
                                        loginDialog.findViewById(R.id.v_profile).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(activity, ProfileActivity.class).putExtra("uid", member.uid).putExtra("name", member.name));
                                            }
                                        });
                                        if (roomInfo.level == 5) {
                                            TextView call = (TextView) loginDialog.findViewById(R.id.tv_call);
                                            call.setVisibility(View.VISIBLE);
                                            // isOwner refers to the target, not the viewer. When
                                            // the target is the owner, the button asks them to
                                            // leave and puts the current user on instead.
                                            call.setText(isOwner ? "请离直播" : "邀请直播");
                                            call.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (isOwner) {
                                                        new PromptDialog(activity, true, null, highlightSegment("是否请离", member.name, "并由自己直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在请离...", false);
                                                                TimedExecutor.executeTimed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Invites the current user, not the target, with
                                                                        // third argument 1. The panel closes only on
                                                                        // success, but progress is cleared either way.
                                                                        if (liveManager.execute(roomId, UserSession.getUserId(), 1))
                                                                            loginDialog.cancel();
                                                                        cancelLoading();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    } else {
                                                        new PromptDialog(activity, true, null, highlightSegment("是否邀请", member.name, "上麦直播"), "取消", "确定", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                showProgress(null, "正在邀请...", false);
                                                                TimedExecutor.executeTimed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (liveManager.execute(roomId, member.uid, 1))
                                                                            ToastUtils.show("已邀请");
                                                                        cancelLoading();
                                                                    }
                                                                });
                                                            }
                                                        }, true).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            // In type 1 rooms the call button appears even without
                                            // canInvite, but only to remove an on-mic member.
                                            // Inviting someone off the mic always needs canInvite.
                                            // Members with role 1 or 5 never get this button.
                                            if ((!canInvite && roomInfo.level != 1) || member.role == 1 || member.role == 5) {
                                                loginDialog.findViewById(R.id.v_call_line).setVisibility(View.GONE);
                                                loginDialog.findViewById(R.id.tv_call).setVisibility(View.GONE);
                                            } else if (isOnMic) {
                                                loginDialog.findViewById(R.id.v_call_line).setVisibility(View.VISIBLE);
                                                final TextView call = (TextView) loginDialog.findViewById(R.id.tv_call);
                                                call.setVisibility(View.VISIBLE);
                                                call.setText("请离热线");
                                                call.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Type 1 rooms confirm first and use the
                                                        // nine-argument execute with code 12. Other rooms
                                                        // remove the member at once through code 2, with no
                                                        // confirm.
                                                        if (roomInfo.level == 1) {
                                                            new PromptDialog(activity, true, null, highlightSegment("确定将", member.name, "请离热线"), "取消", "确定", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    showProgress(null, "正在请离...", false);
                                                                    TimedExecutor.executeTimed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (liveManager.execute(roomId, uid, 12, 0, null, 0, 0, 0, 0)) {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        cancelLoading();
                                                                                        loginDialog.cancel();
                                                                                        ToastUtils.show("已请离");
                                                                                    }
                                                                                });
                                                                            } else
                                                                                hideLoading();
                                                                        }
                                                                    });
                                                                }
                                                            }, true).show();
                                                        } else {
                                                            showProgress(null, "正在请离...", false);
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (liveManager.execute(uid, 2, null, 0)) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelLoading();
                                                                                loginDialog.cancel();
                                                                                ToastUtils.show("已请离");
                                                                            }
                                                                        });
                                                                    } else
                                                                        hideLoading();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            } else {
                                                if (canInvite) {
                                                    loginDialog.findViewById(R.id.v_call_line).setVisibility(View.VISIBLE);
                                                    final TextView call = (TextView) loginDialog.findViewById(R.id.tv_call);
                                                    call.setVisibility(View.VISIBLE);
                                                    call.setText("邀请热线");
                                                    call.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            showProgress(null, "正在发送邀请...", false);
                                                            TimedExecutor.executeTimed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Hotline invite uses code 1 of the four-argument
                                                                    // execute.
                                                                    if (liveManager.execute(uid, 1, null, 0)) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cancelLoading();
                                                                                loginDialog.cancel();
                                                                                ToastUtils.show("已发送邀请");
                                                                            }
                                                                        });
                                                                    } else
                                                                        hideLoading();
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    loginDialog.findViewById(R.id.v_call_line).setVisibility(View.GONE);
                                                    loginDialog.findViewById(R.id.tv_call).setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        // Shown only after every view is configured. Any exception
                                        // above is caught below, and the panel is then not shown.
                                        loginDialog.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /**
     * Posts reses.length * loops frame changes on handler, with frame i at startTime + i *
     * duration. direction 0 plays forward and any other value plays backward. A decode failure is
     * printed, and that frame is skipped.
     */
    private void showFrameAnimation(final ImageView imageView,final int[] reses, int duration, int startTime, int loops, int direction) {
        for (int i = 0; i < reses.length * loops; i++) {
            // With 4 resources, i = 5 gives k = 1 forward and 4 - 1 - 1 = 2 backward.
            final int k = direction == 0 ? i % reses.length : reses.length - i % reses.length - 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        imageView.setImageBitmap(ImageUtils.decodeResource(reses[k]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, i * duration + startTime);
        }
    }


    /**
     * 进入房间
     *
     * @param enterType 进入方式
     */
    private void reportEnter(String enterType) {
        // Same guard as in sendGift and onPkUpdate.
        if (compareAndSetLoadState(false, false)) return;
        try {
            StatsReporter.getInstance().report(2, roomInfo.anchorUid, enterType, UrlBuilder.extra);

            // The text is built on the calling thread; only the send to the room runs on the pool.
            final String url = UrlBuilder.build(enterType, UrlBuilder.extra, false);
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    LiveMessageHandler.getInstance().sendLiveChat(roomId, url);
                }
            });
            // Appends a type 3 message for the current user, carrying the room's theme, badge,
            // medal and guard fields, with the enter type as source. Any exception, such as a null
            // roomInfo, is printed and skips the rest.
            LiveMessage message = new LiveMessage();
            message.type = 3;
            message.userId = UserSession.getUserId();
            message.roomType = roomInfo.level;
            message.nickname = UserSession.getProfile().nickname;
            message.userLevel = UserSession.getProfile().memLevel;
            message.roomMode = roomInfo.level;
            message.themeId = roomInfo.themeId;
            message.themeName = roomInfo.themeName;
            message.badge = roomInfo.profile;
            message.content = enterType;
            message.medalType = (int) roomInfo.roomId;
            message.guardLevel = roomInfo.guardLevel;
            addMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public synchronized void closeRoom(final String toast, final boolean openDialog) {
        // The whole teardown is gated by compareAndSetLoadState(true, false); a caller that fails it
        // returns with no effect. Synchronized because it is also called from pool threads, as at
        // the room switch.
        if (!compareAndSetLoadState(true, false)) return;
        animationEnabled = false;
        sendBroadcast(new Intent("com.qk.qingka.LIVE_EXIT"));
        // Cleared on the calling thread, before the UI work below runs.
        LiveMessageHandler.getInstance().anchorUid = 0L;
        LiveMessageHandler.getInstance().liveRoomListener = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops every pending post on handler: frame animations, the delayed mic
                // reconnect, PK dialog auto-cancels and layout restores.
                handler.removeCallbacksAndMessages(null);
                LiveRoomController.exitRoom();
                if (openDialog) {
                    // Fields are copied because roomInfo is set to null at the end of this
                    // runnable, before the background cover load and the dialog build finish.
                    final LiveOverInfo info = new LiveOverInfo();
                    info.isOwner = (roomInfo.anchorUid == UserSession.getUserId());
                    info.roomTitle = roomInfo.nickname;
                    info.coverUrl = roomInfo.avatar;
                    info.startTime = roomInfo.userId;
                    info.roomId = roomInfo.anchorUid;
                    info.hostName = roomInfo.roomDesc;
                    info.hostHead = roomInfo.roomImage;
                    // A relation of 2 or more counts as followed, which hides the follow button.
                    info.followed = roomInfo.followState >= 2;
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            // Loading and blurring run off the UI thread. A failed load leaves the
                            // cover view as laid out.
                            Bitmap bitmap = BitmapLoader.getBitmap(activity, AppNavigator.toOriginalImageUrl(info.coverUrl), false);
                            bitmap = bitmap == null ? null : ImageUtils.blur(bitmap, 10);
                            if (isAdmin) LiveRoomManager.getInstance().loadFollowAndHot(info);
                            final Bitmap bitmap2 = bitmap;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                                    final Window window = dialog.getWindow();
                                    window.setContentView(R.layout.dialog_live_over);
                                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                    dialog.setCancelable(true);
                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Back and the close button both cancel, and
                                            // cancelling finishes the activity. When openDialog is
                                            // true, this dialog is the only exit path.
                                            finish();
                                        }
                                    });
                                    dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });

                                    if (bitmap2 != null) {
                                        ((ImageView) dialog.findViewById(R.id.iv_cover)).setImageBitmap(bitmap2);
                                    }
                                    ((TextView) dialog.findViewById(R.id.tv_title)).setText(info.roomTitle);
                                    ((TextView) dialog.findViewById(R.id.tv_time)).setText(DateUtils.formatDateWithTime(info.startTime));
                                    ((TextView) dialog.findViewById(R.id.tv_reason)).setText(closeReason != null ? closeReason : "");

                                    if (isAdmin) {
                                        dialog.findViewById(R.id.v_user).setVisibility(View.GONE);
                                        // The anchor summary shows only when info.endTime is
                                        // positive; otherwise only v_user is hidden.
                                        if (info.endTime > 0) {
                                            dialog.findViewById(R.id.v_anchor).setVisibility(View.VISIBLE);
                                            ((TextView) dialog.findViewById(R.id.tv_duration)).setText(Long.toString((info.endTime - info.startTime) / 1000 / 60 + 1));
                                            ((TextView) dialog.findViewById(R.id.tv_count)).setText(Integer.toString(info.listenerCount));
                                            ((TextView) dialog.findViewById(R.id.tv_points)).setText(Integer.toString(info.livePoint));
                                        }
                                    } else {
                                        dialog.findViewById(R.id.v_anchor).setVisibility(View.GONE);
                                        dialog.findViewById(R.id.v_user).setVisibility(View.VISIBLE);

                                        ImageUtils.loadDraweeImage(((SimpleDraweeView) dialog.findViewById(R.id.iv_head)), info.hostHead);
                                        ((TextView) dialog.findViewById(R.id.tv_name)).setText(info.hostName);
                                        if (info.isOwner) {
                                            dialog.findViewById(R.id.tv_prompt).setVisibility(View.GONE);
                                            dialog.findViewById(R.id.v_follow).setVisibility(View.GONE);
                                        } else if (info.followed) {
                                            ((TextView) dialog.findViewById(R.id.tv_prompt)).setText("谢谢你的收听，记得下次再来~");
                                            dialog.findViewById(R.id.v_follow).setVisibility(View.GONE);
                                        } else {
                                            ((TextView) dialog.findViewById(R.id.tv_prompt)).setText("关注主播，不错过下次直播。");
                                            final View view = dialog.findViewById(R.id.v_follow);
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppNavigator.setFollow(activity, info.roomId, true,
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        view.setEnabled(false);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }, null);
                                                }
                                            });
                                        }

                                    }
                                    dialog.show();
                                }
                            });
                        }
                    });
                } else {
                    // finish() is skipped if the activity is already finishing. The toast shows
                    // only on this no-dialog path and only when it is non-empty.
                    if (!isFinishing()) {
                        finish();
                        LogUtils.info(className, "exit : 已关闭");
                    } else {
                        LogUtils.info(className, "exit : 已强制关闭");
                    }
                    if (!TextUtils.isEmpty(toast)) {
                        ToastUtils.showLong(toast);
                    }
                }

                // roomInfo is cleared here while the exit dialog job may still be running. That
                // job reads only the LiveOverInfo copy made above, so any new dialog field must be
                // copied into info first, not read from roomInfo.
                roomInfo = null;
                liveManager.currentRoomId = 0;
                // isHost is set by a tap on the PK rival avatar, and the rival's room opens only
                // after this teardown. pkInfo is read here, at teardown time.
                if (isHost) {
                    AppNavigator.openLiveRoom(activity, pkInfo.uid);
                }
                // Closes the "切换房间..." progress started by the rival avatar tap.
                cancelLoading();
            }
        });
    }


    /**
     * 送礼物
     *
     * @param type  礼物面板中的位置，小于 0 时不刷新面板
     * @param count 数量
     */
    private synchronized void sendGift(final BadgeInfo gift, final int type, final int count) {
        if (compareAndSetLoadState(false, false)) return;
        // isCameraOn is the in-flight flag for a gift send. It is set before the pool job and
        // reset after it, whether or not the send succeeds, so taps during a send are dropped. A
        // null gift or a count of 0 is ignored.
        if (isCameraOn || gift == null || count == 0) return;
        if (canInvite) {
            ToastUtils.show("不能给自己送礼呦~");
        } else if ((count == 1 && UserSession.gold < gift.price && gift.freeNum == 0) || (count > 1 && UserSession.gold < gift.price * count)) {
            openActivity(ChargeActivity.class);
            isAutoPlay = false;
        } else if (giftLimited && gift.price * count >= 500) {
            ToastUtils.show("已限制超管赠送500金币以上的礼物\n长按送礼弹框中的余额数可解除限制");
        } else {
            // Captured on the UI thread so the pool job never reads roomInfo, which closeRoom
            // clears.
            final long anchorId = roomInfo.anchorUid;
            // A gift soleUid of 0 or less means the gift is not tied to one anchor.
            if (gift.soleUid <= 0 || gift.soleUid == anchorId) {
                isCameraOn = true;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        if (liveManager.sendGift(anchorId, gift.id, count)) {
                            AppLog.logMessage("ok_gift_sucess_from_livehouse");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only a single send uses a free count, and it is
                                        // decremented locally after the server call succeeds. A
                                        // type below 0 skips the panel refresh; otherwise type
                                        // indexes freeTexts and luckyViews.
                                        if (count == 1 && gift.freeNum > 0) gift.freeNum--;
                                        if (type >= 0) {
                                            if (gift.freeNum > 0) {
                                                freeTexts[type].setText("免费" + gift.freeNum + "次");
                                                freeTexts[type].setVisibility(View.VISIBLE);
                                                luckyViews[type].setVisibility(View.VISIBLE);
                                            } else if (gift.priceUndiscount > 0) {
                                                freeTexts[type].setText(Integer.toString(gift.priceUndiscount));
                                                freeTexts[type].setVisibility(View.VISIBLE);
                                                luckyViews[type].setVisibility(View.VISIBLE);
                                            } else {
                                                freeTexts[type].setVisibility(View.GONE);
                                                luckyViews[type].setVisibility(View.GONE);
                                            }
                                            // Shows UserSession.gold as it stands; this method
                                            // does not deduct the price.
                                            goldText.setText(Integer.toString(UserSession.gold));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        isCameraOn = false;
                    }
                });
            } else {
                ToastUtils.show("该礼物不属于当前主播哦~");
            }
        }
    }


    /**
     * Plays res as frames in a full-screen dialog. The background fades in over 200 ms, frames
     * start at 200 ms spaced by duration, and a 500 ms fade-out starts after the last slot; then
     * the dialog cancels. Example: 10 frames at 80 ms fade out at 1000 ms and cancel at about 1500
     * ms. match picks the *_match views, otherwise the plain ones.
     */
    private void showGiftAnimation(final LiveMessage message, final int[] res, final int duration, final int delay, final int loop, final boolean match) {
        bigGiftDialog = new Dialog(activity, R.style.DialogTheme);
        final Window window = bigGiftDialog.getWindow();
        window.setContentView(R.layout.dialog_live_big_gift_fram_anim);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(0);
        // Not cancelable by the user, so only the timed cancel ends it and starts the next gift.
        bigGiftDialog.setCancelable(false);

        final View bgView = bigGiftDialog.findViewById(R.id.v_bg);
        bgView.setVisibility(View.GONE);

        final ImageView imageView = ((ImageView) bigGiftDialog.findViewById(R.id.iv_gift_match));
        // Both image views are cleared so frames from an earlier dialog never show.
        imageView.setImageResource(0);
        ImageView imageView2 = ((ImageView) bigGiftDialog.findViewById(R.id.iv_gift));
        imageView2.setImageResource(0);
        final ImageView target = match ? imageView : imageView2;
        // When both are positive, delay and loop are passed to ScreenInfo.scaleLayoutByWidth with the
        // target's layout params.
        if (delay > 0 && loop > 0) {
            ScreenInfo.scaleLayoutByWidth(target.getLayoutParams(), delay, loop);
        }

        View mathcView = bigGiftDialog.findViewById(R.id.v_gift_match);
        mathcView.setVisibility(View.GONE);
        View giftView = bigGiftDialog.findViewById(R.id.v_gift);
        giftView.setVisibility(View.GONE);
        final View animTarget = match ? mathcView : giftView;

        ImageUtils.loadDraweeImage(((SimpleDraweeView) bigGiftDialog.findViewById(match ? R.id.iv_head_match : R.id.iv_head)), message.lastWord);
        ((TextView) bigGiftDialog.findViewById(match ? R.id.tv_gift_match : R.id.tv_gift)).setText(message.nickname + "送了一个" + message.avatar);
        ((TextView) bigGiftDialog.findViewById(match ? R.id.tv_count_match : R.id.tv_count)).setText("x" + message.giftCount);

        bigGiftDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                // Clears the last frame and the dialog reference, then resets busyFlag before
                // playNextGift, so the next gift waits on this chain.
                target.setImageResource(0);
                bigGiftDialog = null;
                busyFlag.set(false);
                playNextGift();
            }
        });
        bigGiftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dlg) {
                AlphaAnimation bgIn = new AlphaAnimation(0, 1);
                bgIn.setDuration(200);
                bgView.setVisibility(View.VISIBLE);
                bgView.startAnimation(bgIn);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animTarget.setVisibility(View.VISIBLE);
                        for (int i = 0; i < res.length; i++) {
                            final int j = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    target.setImageBitmap(ImageUtils.decodeResource(res[j]));
                                }
                            }, i * duration);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation out = new AlphaAnimation(1, 0);
                                out.setDuration(500);
                                out.setFillAfter(true);
                                out.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Cancels on a later handler turn rather than inside the
                                        // animation callback.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dlg.cancel();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                animTarget.startAnimation(out);
                            }
                        }, res.length * duration);

                    }
                }, 200);

            }
        });
        bigGiftDialog.show();
    }


    /**
     * 更新PK数据
     */
    private synchronized void onPkUpdate(final PkInfo info) {
        // There are three cases. A new or different rival starts a PK and builds both sides. Null
        // info ends the current PK quietly. An update for the same rival refreshes the scores and,
        // at state 3, shows the result.
        if (compareAndSetLoadState(false, false)) return;
        // A different rival uid counts as a new PK. The old countdown stops by zeroing its
        // endTime, and any open pkDialog is cancelled.
        if (info != null && (pkInfo == null || pkInfo.uid != info.uid)) {
            if (countdownTask != null) countdownTask.endTime = 0;
            if (pkDialog != null && pkDialog.isShowing()) pkDialog.cancel();
            pkInfo = info;
            // Only admins link the two rooms' voice (the rival's room, qid and link signature), and
            // only with a link signature. A failed link is retried once after 3 s; the retry
            // result is ignored.
            if (isAdmin && !TextUtils.isEmpty(info.linkSign)) {
                if (!LiveRoomController.linkRoom((int) info.uid, info.qid, info.linkSign)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveRoomController.linkRoom((int) info.uid, info.qid, info.linkSign);
                        }
                    }, 3000);
                }
            }

            // The left side is this room's anchor and the right side is the rival; coinText and
            // diamondText carry their names here.
            ImageUtils.loadDraweeImage(avatarDraweeS, roomInfo.roomImage);
            avatarDraweeS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAnchor(null);
                }
            });
            ProfileManager.getInstance().bindProfileLongClick(activity, avatarDraweeS, roomInfo.anchorUid, roomInfo.roomDesc);
            coinText.setText(roomInfo.roomDesc);
            ImageUtils.loadDraweeImage(guestAvatar, info.head);
            guestAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at tap time. After the PK ends it is null, and the tap does
                    // nothing.
                    final PkInfo pkInfo = LiveRoomActivity.this.pkInfo;
                    if (pkInfo == null) return;
                    if (canInvite) {
                        AppNavigator.openProfileWithName(activity, pkInfo.uid, pkInfo.name);
                    } else {
                        // Room switch: isHost makes closeRoom open the rival's room once exitRoom
                        // succeeds. On failure only the progress closes.
                        isHost = true;
                        showProgress(null, "切换房间...", false);
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                if (liveManager.exitRoom(roomId, true)) {
                                    closeRoom("", false);
                                } else {
                                    hideLoading();
                                }
                            }
                        });

                    }
                }
            });
            ProfileManager.getInstance().bindProfileLongClick(activity, guestAvatar, info.uid, info.name);
            diamondText.setText(info.name);
            updateScoreBar();

            pkClockView.setBackgroundResource(R.drawable.ic_live_pk_clock);
            pkCountdownText.setTextColor(0xffffffff);
            pkCountdownText.setText("即将开始");

            // State 1 plays the intro unless one is already playing; every other state shows the
            // PK layout directly.
            if (info.state == 1 && !introPlaying) {
                playIntroAnimation();
            } else {
                closeView.setVisibility(View.GONE);

                pkPanel.setVisibility(View.VISIBLE);
                extraView.setVisibility(View.VISIBLE);

                avatarDraweeS.setVisibility(View.VISIBLE);
                guestAvatar.setVisibility(View.VISIBLE);
                footerPanel.setVisibility(View.VISIBLE);

                floatLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                stopTopAnimation();
            }
        } else if (pkInfo != null) {
            // Null info ends the PK with no result dialog. The normal layout returns now unless
            // the intro is playing.
            if (info == null) {
                pkInfo = null;
                if (!introPlaying) {
                    startTopAnimation();
                    contentView.setVisibility(View.VISIBLE);
                    floatLayout.setVisibility(View.GONE);
                }
            } else if (pkInfo.uid == info.uid) {
                pkInfo.num1 = info.num1;
                pkInfo.num2 = info.num2;
                updateScoreBar();
                // pkInfo is cleared before the result dialog, so any later non-null update counts
                // as a new PK.
                if (info.state == 3) {
                    pkInfo = null;
                    if (!introPlaying) {
                        pkCountdownText.setText("已结束");
                        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                        dialog.getWindow().setContentView(R.layout.dialog_live_pk_result);
                        dialog.setCancelable(false);
                        final ImageView resultView = (ImageView) dialog.findViewById(R.id.iv_result);
                        // Equal scores show a draw; otherwise the higher own score shows a win.
                        if (info.num1 == info.num2) {
                            resultView.setImageResource(R.drawable.ic_live_pk_result_draw);
                        } else if (info.num1 > info.num2) {
                            resultView.setImageResource(R.drawable.ic_live_pk_result_win);
                        } else {
                            resultView.setImageResource(R.drawable.ic_live_pk_result_fail);
                        }
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // Scrolls the chat to the newest message when autoScrollEnabled.
                                if (autoScrollEnabled) {
                                    messageListView.setSelection(messageAdapter.getCount() - 1);
                                }
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                resultView.setImageResource(0);
                            }
                        });
                        final View closeButton = dialog.findViewById(R.id.v_close);
                        // With canInvite the user closes the result; otherwise it closes itself
                        // after 5 s.
                        if (canInvite) {
                            closeButton.setVisibility(View.VISIBLE);
                            dialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            });
                        } else {
                            closeButton.setVisibility(View.GONE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.cancel();
                                }
                            }, 5000);
                        }
                        dialog.show();


                        // After 5 s the normal layout returns only if no new PK has started since.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pkInfo == null) {
                                    startTopAnimation();
                                    contentView.setVisibility(View.VISIBLE);
                                    floatLayout.setVisibility(View.GONE);
                                }
                            }
                        }, 5000);
                    }
                }
            }
            // Runs only when a PK was active on entry; admins drop the mic once the PK has been
            // cleared here.
            if (isAdmin && pkInfo == null) {
                LiveRoomController.unlinkRoom(true);
            }
        }
    }


    /**
     * Shows a red packet dialog only while compareAndSetLoadState(false, false) returns false. The
     * grab request runs on TimedExecutor, and every view change happens on the UI thread.
     */
    private synchronized void showRedPacket(final OrderInfo orderInfo)
    {
        if (!compareAndSetLoadState(false, false))
        {
            // Ids are added here and never removed in this class, so each red packet id opens at
            // most one dialog.
            if (!pendingGiftIds.contains(orderInfo.id))
            {
                pendingGiftIds.add(orderInfo.id);

                final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                dialog.getWindow().setContentView(R.layout.dialog_live_red_packet);
                dialog.setCancelable(false);

                final View closeButton1 = dialog.findViewById(R.id.v_close_1);
                closeButton1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickView)
                    {
                        dialog.cancel();
                    }
                });
                dialog.findViewById(R.id.v_close_2).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickView)
                    {
                        dialog.cancel();
                    }
                });

                ((TextView) dialog.findViewById(R.id.tv_title)).setText(orderInfo.title);
                ImageUtils.loadPlaceholderDraweeImage((SimpleDraweeView) dialog.findViewById(R.id.iv_head), orderInfo.senderAvatar);
                ((TextView) dialog.findViewById(R.id.tv_name)).setText(orderInfo.senderName);

                final View resultView = dialog.findViewById(R.id.v_result);
                resultView.setVisibility(View.GONE);
                final View grapLayout = dialog.findViewById(R.id.v_grap);
                grapLayout.setVisibility(View.VISIBLE);

                final ImageView grapImage = (ImageView) dialog.findViewById(R.id.iv_grap);
                grapImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickView)
                    {
                        // Both views are disabled before the request starts, so one dialog can
                        // send only one grab at a time. On failure only the grab image is enabled
                        // again.
                        closeButton1.setEnabled(false);
                        grapImage.setEnabled(false);

                        // This scales X from 1 to 0 around the centre and leaves Y fixed. With
                        // CycleInterpolator(0.5) each 375 ms run goes 1 to 0 and back to 1, so the
                        // image appears to spin. It repeats until clearAnimation.
                        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        animation.setDuration(375);
                        animation.setRepeatCount(Animation.INFINITE);
                        animation.setInterpolator(new CycleInterpolator(0.5F));

                        grapImage.setImageResource(R.drawable.ic_live_red_packet_gold);
                        grapImage.startAnimation(animation);

                        TimedExecutor.executeTimed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final long currentTimeMillis = System.currentTimeMillis();
                                final int gold = liveManager.grabRedPacket(orderInfo.id);

                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The result arrives later on the UI thread, so the
                                            // same check runs again before the dialog is touched.
                                            if (!compareAndSetLoadState(false, false))
                                            {
                                                // A negative result puts the grab image back and
                                                // enables it again, so the user can retry. Zero
                                                // means the packet ran out, and a positive value is
                                                // the gold won.
                                                if (gold < 0)
                                                {
                                                    grapImage.clearAnimation();
                                                    grapImage.setImageResource(R.drawable.ic_live_red_packet_grap);
                                                    grapImage.setEnabled(true);
                                                }
                                                else
                                                {
                                                    // 动画至少播放 750 毫秒
                                                    long delay = System.currentTimeMillis() - currentTimeMillis;
                                                    // Example: the grab took 200 ms, so the result waits
                                                    // 550 more. If it took 900 ms, the result shows at
                                                    // once. The 750 ms minimum is two full 375 ms spins.
                                                    if (delay < 750)
                                                    {
                                                        delay = 750 - delay;
                                                    }
                                                    else
                                                    {
                                                        delay = 0;
                                                    }

                                                    handler.postDelayed(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            try
                                                            {
                                                                grapImage.clearAnimation();

                                                                TextView goldView = (TextView) dialog.findViewById(R.id.tv_gold);
                                                                TextView infoView = (TextView) dialog.findViewById(R.id.tv_info);

                                                                if (gold > 0)
                                                                {
                                                                    // The local balance is raised by the won amount, and
                                                                    // the top bar text is set only if that view exists.
                                                                    UserSession.gold += gold;
                                                                    if (goldText != null)
                                                                    {
                                                                        goldText.setText(Integer.toString(UserSession.gold));
                                                                    }
                                                                    goldView.setText(Integer.toString(gold));
                                                                    infoView.setText("金币");
                                                                }
                                                                else
                                                                {
                                                                    infoView.setText("手慢了，红包派完了");
                                                                    goldView.setVisibility(View.GONE);
                                                                }

                                                                ((TextView) dialog.findViewById(R.id.tv_total)).setText("总额： " + orderInfo.total + "金币");

                                                                resultView.setVisibility(View.VISIBLE);
                                                                grapLayout.setVisibility(View.GONE);
                                                            }
                                                            catch (Exception e2)
                                                            {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    }, delay);
                                                }
                                            }
                                        }
                                        catch (Exception e1)
                                        {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                dialog.show();
            }
        }
    }


    private synchronized void setBannerState(int state)
    {
        // Only states 0 and 77 change the mic image; over the 77 image the chat list uses its
        // alternate palette (mode 1).
        switch (state)
        {
            case 0:
            {
                micImageView.setImageResource(0);
                micImageView.setVisibility(View.GONE);
            }
            break;

            case 77:
            {
                micImageView.setImageResource(R.drawable.bg_live_msg_list_77);
                micImageView.setVisibility(View.VISIBLE);
            }
            break;
        }
        messageAdapter.setMode(state == 77 ? 1 : 0);
    }


    private void loadRoomState(boolean isInit)
    {
        try
        {
            // On init, only an anchor refreshes the header, and all the role-based panel setup
            // below is skipped.
            if (!isInit || (roomInfo.anchorUid == UserSession.getUserId()))
            {
                refreshRoomHeader();
            }

            if (!isInit)
            {
                if (!(roomInfo.anchorUid == UserSession.getUserId()) && isAdmin)
                {
                    anchorPanel.setVisibility(View.VISIBLE);
                }

                if (!(roomInfo.anchorUid == UserSession.getUserId()) && !isAdmin && roomInfo.rank != 1)
                {
                    actionView.setVisibility(View.VISIBLE);
                }

                if (roomInfo.rank == 1 || roomInfo.rank == 5)
                {
                    adminPanel.setVisibility(View.VISIBLE);
                }

                if (roomInfo.pageSize > 0 && !(roomInfo.anchorUid == UserSession.getUserId()) && !isAdmin)
                {
                    signImage.setImageResource(roomInfo.pageSize == 2 ? R.drawable.btn_live_sign_s : R.drawable.btn_live_sign_n);
                    signImage.setVisibility(View.VISIBLE);
                }

                if ((roomInfo.anchorUid == UserSession.getUserId()))
                {
                    chatView.setVisibility(View.VISIBLE);

                    if (!isAdmin && roomInfo.rank != 1)
                    {
                        ((RelativeLayout.LayoutParams) chatView.getLayoutParams()).rightMargin = 0;
                    }

                    if (roomInfo.rank == 5)
                    {
                        bottomBar.setVisibility(View.VISIBLE);
                        bottomBar.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if (LiveRoomController.closeMic())
                                {
                                    ToastUtils.show("已关闭麦克风");
                                }
                            }
                        });
                    }
                }

                // Only the first entry matching our uid sets callBusy; with no match it keeps its
                // old value.
                if (roomInfo.guests != null)
                {
                    // 读取自己在麦上的状态
                    for (RankUserInfo member : roomInfo.guests)
                    {
                        if (member.uid == UserSession.getUserId())
                        {
                            callBusy = member.busy;
                            break;
                        }
                    }
                }

                // An admin with no stream key gets the mic enabled here.
                if (isAdmin && roomInfo.streamKey == null)
                {
                    LiveRoomController.audioEnabled = true;
                }
            }

            updateTopIcon();
            refreshMicSeats();
            updateCallButton();
            reportEnter(roomInfo.streamKey);
            refreshGuestAvatars();
            eavesdropCountText.setText("旁听  " + roomInfo.giftCount);

            if (roomInfo.minLevel > 0)
            {
                // Ranks below 10 are zero-padded: 7 shows as "07", and 12 stays "12".
                popularityText.setText("人气榜: " + (roomInfo.minLevel < 10 ? ("0" + roomInfo.minLevel) : roomInfo.minLevel));
                popularityText.setVisibility(View.VISIBLE);
            }
            else
            {
                popularityText.setVisibility(View.GONE);
            }

            // 每天最多提示一次分享
            if (!(roomInfo.anchorUid == UserSession.getUserId()) && !isAdmin && DateUtils.getDayOfMonth(System.currentTimeMillis()) != DateUtils.getDayOfMonth(ActionTracker.getLastShareTime()))
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Both checks run again after the 3-minute (180000 ms) delay, because the
                        // room state or the last share time may have changed meanwhile.
                        if (!compareAndSetLoadState(false, false) && DateUtils.getDayOfMonth(System.currentTimeMillis()) != DateUtils.getDayOfMonth(ActionTracker.getLastShareTime()))
                        {
                            if (shareDialog == null || !shareDialog.isShowing())
                            {
                                new IconPromptDialog(activity, false, true, R.drawable.ic_live_share_dialog, null, "这个主播真会玩，\n快召唤朋友一起来聊吧！", "分享成功 即可加速升级（+30点等级经验）", "分享", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        onClickShare(null);
                                    }
                                }, true).show();

                                // The time is recorded when the dialog is shown, not when a share
                                // succeeds. This limits the prompt to once per day whether or not
                                // the user shares.
                                ActionTracker.setLastShareTime(System.currentTimeMillis());
                            }
                        }
                    }
                }, 180000);
            }

            if (!TextUtils.isEmpty(roomInfo.roomTitle))
            {
                showNoticeView();
            }

            if (roomInfo.giftEffect != null)
            {
                handlePkEvent(77, null);
            }

            if (!TextUtils.isEmpty(roomInfo.streamUrl))
            {
                showActivityEntry(null);
            }

            if (roomInfo.eventOpen)
            {
                handleNotice(null);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }


    /**
     * Converts seconds to milliseconds for the delay. The next delay comes from the value
     * sendHeartbeat returns, so a result of 0 reschedules with no delay. The chain stops once
     * compareAndSetLoadState(false, false) returns true.
     */
    private void scheduleHeartbeat(final int seconds)
    {
        final int interval = seconds * 1000;
        try
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TimedExecutor.executeTimed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                int result = liveManager.sendHeartbeat();
                                if (!compareAndSetLoadState(false, false))
                                {
                                    scheduleHeartbeat(result);
                                }
                            }
                            catch (Exception e2)
                            {
                                e2.printStackTrace();
                                // A failed heartbeat is retried with the same interval, and this
                                // retry skips the ready check.
                                scheduleHeartbeat(seconds);
                            }
                        }
                    });
                }
            }, interval);

            LogUtils.info(className, "heartbeat " + seconds);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }


    private synchronized void showActivityEntry(LiveMessage message)
    {
        // A message is applied only when the room already has an activity image. A null message
        // redraws from roomInfo as it stands.
        if (message == null || !TextUtils.isEmpty(roomInfo.streamUrl))
        {
            if (message != null)
            {
                // If the image and position are unchanged, the method returns, so a repeated
                // message never rebuilds the view.
                if (roomInfo.streamUrl == null || !roomInfo.streamUrl.equals(message.pendingText) || roomInfo.width != message.priority)
                {
                    roomInfo.width = message.priority;
                    roomInfo.streamUrl = message.pendingText;
                    roomInfo.duration = message.width;
                    roomInfo.sortOrder = message.tagColor;
                    roomInfo.activityLink = message.activityLink;
                    roomInfo.playUrl = message.roomName;
                    roomInfo.pushUrl = message.remark;
                    roomInfo.activityIcon = message.activityIcon;
                    roomInfo.activityDesc = message.activityDesc;
                }
                else
                {
                    return;
                }
            }

            // Width and height are halved before the dp conversion. Example: 200 by 120 becomes
            // 100dp by 60dp.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenInfo.dpToPx(roomInfo.duration / 2), ScreenInfo.dpToPx(roomInfo.sortOrder / 2));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Position 2 pins the entry bottom-right, 145dp above the bottom. Any other value
            // leaves it top-right.
            if (roomInfo.width == 2)
            {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = ScreenInfo.dpToPx(145);
            }

            activeWebImage.setLayoutParams(params);

            ImageUtils.loadDraweeImageResized(activeWebImage, roomInfo.streamUrl, 0, 0);

            activeWebImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    WebLauncher.getInstance().openWebWithShare(activity, -1, roomInfo.playUrl, roomInfo.pushUrl, 0, 0, 0, roomInfo.pushUrl, roomInfo.activityDesc, roomInfo.activityIcon, roomInfo.activityLink);
                }
            });

            activeWebImage.setVisibility(View.VISIBLE);
        }
    }


    private synchronized void setMicLocked(boolean locked)
    {
        // Calling with the current value does nothing. Unlocking only clears the flag.
        if (roomInfo.micLocked != locked)
        {
            roomInfo.micLocked = locked;
            if (roomInfo.micLocked)
            {
                // Locking moves a callState of 1 or less to 2 and disables the bottom bar. A
                // signState of 3 falls back to 1.
                if (roomInfo.callState <= 1)
                {
                    roomInfo.callState = 2;
                    bottomBarView.setEnabled(false);
                }

                if (roomInfo.pageSize == 3)
                {
                    roomInfo.pageSize = 1;
                }
            }
        }
    }


    private void setHotlineMic(boolean on, boolean update)
    {
        LogUtils.info(className, "setHotlineMic : " + hotlineMicOn + " to " + on + (update ? " must" : ""));
        // Passing update true reapplies the mic state even when hotlineMicOn already matches. The
        // flag changes only when LiveRoomController reports success.
        if (hotlineMicOn != on || update)
        {
            if (on)
            {
                if (LiveRoomController.openMic())
                {
                    hotlineMicOn = true;
                    if (!LiveRoomController.isSilent())
                    {
                        ToastUtils.show("已打开麦克风");
                    }
                }
                else
                {
                    ToastUtils.show("打开麦克风失败，请重新进入房间");
                }
            }
            else
            {
                if (LiveRoomController.closeMic())
                {
                    hotlineMicOn = false;
                    if (!LiveRoomController.isSilent())
                    {
                        ToastUtils.show("已关闭麦克风");
                    }
                }
                else
                {
                    ToastUtils.show("关闭麦克风失败，请重新进入房间");
                }
            }
        }
    }


    private synchronized void handleNotice(LiveMessage message)
    {
    }


    private synchronized void setHotlineMicUi(boolean on)
    {
        // This variant does not compare against the current state. On success it also hides or
        // shows the float layout and input panel; on failure, neither the flag nor the views
        // change.
        if (on)
        {
            if (LiveRoomController.openMic())
            {
                hotlineMicOn = true;
                floatLayout.setVisibility(View.GONE);
                inputPanel.setVisibility(View.GONE);

                if (!LiveRoomController.isSilent())
                {
                    ToastUtils.show("已打开麦克风");
                }
            }
            else
            {
                ToastUtils.show("打开麦克风失败");
            }
        }
        else
        {
            if (LiveRoomController.closeMic())
            {
                hotlineMicOn = false;
                floatLayout.setVisibility(View.VISIBLE);
                inputPanel.setVisibility(View.VISIBLE);

                if (!LiveRoomController.isSilent())
                {
                    ToastUtils.show("已关闭麦克风");
                }
            }
            else
            {
                ToastUtils.show("关闭麦克风失败");
            }
        }
    }


    private synchronized void leaveMic(boolean action, boolean leaveEvent)
    {
        // Runs only while isBlocked is set. The flag is cleared first, so a second call does
        // nothing until the server call fails and sets it back.
        if (isBlocked)
        {
            isBlocked = false;

            if (action)
            {
                showProgress(null, "正在下麦...", false);
                TimedExecutor.executeTimed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The server request runs on a worker thread; the local mic, call and seat
                        // state change only after it succeeds.
                        if (liveManager.updateMicState(roomInfo.anchorUid, 4, 0))
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        callBusy = false;
                                        setHotlineMic(false, true);
                                        LiveRoomController.callOut();

                                        ToastUtils.show("已下麦");
                                        if (roomInfo.guests != null)
                                        {
                                            // 移除自己的麦
                                            for (RankUserInfo member : roomInfo.guests)
                                            {
                                                if (member.uid == UserSession.getUserId())
                                                {
                                                    // Remove and then break at once. Going on with the
                                                    // for-each after removing from the list being
                                                    // iterated risks a ConcurrentModificationException.
                                                    roomInfo.guests.remove(member);
                                                    refreshMicSeats();
                                                    break;
                                                }
                                            }
                                        }

                                        updateCallButton();
                                    }
                                    catch (Exception e1)
                                    {
                                        e1.printStackTrace();
                                    }
                                }
                            });

                            hideLoading();
                        }
                        else
                        {
                            isBlocked = true;
                            hideLoading();
                            ToastUtils.show("下麦失败");
                        }
                    }
                });
            }
            else
            {
                callBusy = false;
                setHotlineMic(false, true);
                LiveRoomController.callOut();

                ToastUtils.show("已下麦");
                // With no server call, leaveEvent alone decides whether our own seat is removed
                // and the call button refreshed.
                if (leaveEvent)
                {
                    if (roomInfo.guests != null)
                    {
                        // 移除自己的麦
                        for (RankUserInfo member : roomInfo.guests)
                        {
                            if (member.uid == UserSession.getUserId())
                            {
                                // As in the action branch, the loop has to stop right after the
                                // remove so the for-each never steps past a changed list.
                                roomInfo.guests.remove(member);
                                refreshMicSeats();
                                break;
                            }
                        }
                    }
                    updateCallButton();
                }
            }
        }
    }


    private synchronized void addMessage(LiveMessage message)
    {
        boolean isAnim = false;
        // Type 1 messages go to a queue only while animationEnabled is set; otherwise they reach
        // the chat list alone.
        if (message.type == 1 && animationEnabled)
        {
            switch (message.order)
            {
                // 礼物动画
                case 31:
                case 32:
                case 33:
                case 40:
                case 44:
                case 45:
                case 54:
                case 57:
                case 61:
                case 77:
                {
                    // Gift subtypes are queued for the gift animation and flagged so the list
                    // jumps to the bottom instead of scrolling smoothly.
                    giftQueue.add(message);
                    playNextGift();
                    isAnim = true;
                }
                break;

                default:
                {
                    // 队列满 300 时只接收大神消息
                    if (pendingCallers.size() < 300 || message.level > 1)
                    {
                        if (message.level > 1)
                        {
                            // 将消息插入队列
                            boolean result = false;
                            try
                            {
                                // Level above 1 goes just before the first entry of level 1 or
                                // less, behind earlier high-level ones. Example: queue [A(3),
                                // B(1), C(1)] plus D(2) gives [A, D, B, C].
                                for (int i = 0; i < pendingCallers.size(); i++)
                                {
                                    // 大神后第一个非大神
                                    if (pendingCallers.get(i).level <= 1)
                                    {
                                        pendingCallers.add(i, message);
                                        result = true;
                                        break;
                                    }
                                }
                            }
                            catch (Exception e1)
                            {
                                e1.printStackTrace();
                            }

                            // No entry of level 1 or less was found (all high level, or the queue
                            // is empty), so the message goes to the end.
                            if (!result)
                            {
                                pendingCallers.add(message);
                            }
                        }
                        else
                        {
                            // 直接插入队列
                            pendingCallers.add(message);
                        }
                    }
                }
                break;
            }
        }

        if (message.type == 5 && message.rank > 0)
        {
            // 进场动画
            enterQueue.add(message);
            playNextEnterEffect();
        }

        // Any type 5 message with a positive listener count replaces the room count and the
        // on-screen text.
        if (message.type == 5 && message.totalFans > 0)
        {
            //更新旁听消息
            roomInfo.giftCount = message.totalFans;
            eavesdropCountText.setText("旁听  " + roomInfo.giftCount);
        }

        // For the anchor's own view, messages sent by the anchor id get role 2 (the anchor tag).
        if ((roomInfo.anchorUid == UserSession.getUserId()) && message.userId == roomInfo.anchorUid)
        {
            message.status = 2;
        }

        // 处理消息文本
        message.content = SystemUtils.toHalfWidth(message.content);
        if (message.type == 4)
        {
            // Type 4 content gets a space after every colon: "a:b" becomes "a: b". Other types are
            // trimmed and lose all newlines.
            message.content = message.content.replace(":", ": ");
        }
        else
        {
            message.content = message.content.trim().replace("\n", "");
        }

        // 添加文字
        chatMessages.add(message);

        // 决定刷新内容
        if (autoScrollEnabled || message.userId == UserSession.getUserId() || chatMessages.size() > 500 || lastMessageTime + 10000 <= System.currentTimeMillis())
        {
            // 控制消息数量
            if (chatMessages.size() > 300)
            {
                // Trimming happens only in this branch. Example: 301 messages drop the oldest 21
                // to leave 280; a list of 300 or fewer is left alone.
                while (chatMessages.size() > 280)
                {
                    chatMessages.remove(0);
                }
            }

            messageAdapter.notifyDataSetChanged();
            // 自动刷新
            if (autoScrollEnabled)
            {
                // 滚动到底部
                if (isAnim)
                {
                    messageListView.setSelection(messageAdapter.getCount() - 1);
                }
                else
                {
                    messageListView.smoothScrollToPosition(messageAdapter.getCount() - 1);
                }
            }
            else
            {
                // Reaching this branch turns auto-scroll back on and jumps straight to the last
                // item.
                autoScrollEnabled = true;
                messageListView.setSelection(messageAdapter.getCount() - 1);
            }
        }
        else
        {
            messageAdapter.notifyDataSetChanged();
        }
    }


    private void joinMic(boolean local)
    {
        // Marks the user as on the mic and ends any pending apply, so leaveMic will act
        // afterwards.
        isBlocked = true;
        callApplying = false;

        // The mic is force-opened only when not busy and not local; the call itself starts in
        // every case.
        if (!callBusy && !local)
        {
            setHotlineMic(true, true);
        }

        LiveRoomController.callIn();

        showMicHint();
        ToastUtils.show("正在上麦");

        // A zero or negative interval falls back to 10000 ms before handler message 3 is
        // scheduled.
        if (heartbeatInterval <= 0)
        {
            heartbeatInterval = 10000;
        }

        handler.sendEmptyMessageDelayed(3, heartbeatInterval);
        LogUtils.info(className, "启动我的热线状态更新");
    }


    /**
     * Full-screen dragon gift effect. The ball cycles through icons, then through frames, shakes
     * and bursts. Light frames, clouds and the dragon follow, and the sequence ends with a
     * tappable box. The dialog closes on a tap or after 60 s.
     */
    private void showDragonDialog(final LiveMessage message) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        Window window = dialog.getWindow();// 获取Dialog的窗体对象
        window.setContentView(R.layout.dialog_live_dragon);
        // The dialog fills the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // No window animation; the fade-in is done on the background view in onShow.
        window.setWindowAnimations(0);
        // The back key does not close the dialog. It closes only through the cancel() calls below,
        // and each of them runs the cancel listener.
        dialog.setCancelable(false);

        final View boxBg = dialog.findViewById(R.id.v_bg);

        final ImageView ballView = (ImageView) dialog.findViewById(R.id.iv_effect_ball);

        final View lightView = dialog.findViewById(R.id.v_effect_light);

        final ImageView cloudView0 = (ImageView) dialog.findViewById(R.id.iv_effect_cloud_0);
        cloudView0.setVisibility(View.GONE);
        final ImageView cloudView = (ImageView) dialog.findViewById(R.id.iv_effect_cloud);
        cloudView.setVisibility(View.GONE);
        final ImageView dragonView = (ImageView) dialog.findViewById(R.id.iv_effect_dragon);
        dragonView.setVisibility(View.GONE);
        final ImageView boxView = (ImageView) dialog.findViewById(R.id.iv_effect_box);
        boxView.setVisibility(View.GONE);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Clears every image the effect used, so the views stop holding the frame bitmaps
                // once the dialog is gone.
                ballView.setImageResource(0);
                lightView.setBackgroundResource(0);
                cloudView0.setImageResource(0);
                cloudView.setImageResource(0);
                dragonView.setImageResource(0);
                boxView.setImageResource(0);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                boxBg.setVisibility(View.VISIBLE);
                boxBg.startAnimation(animation);
                // Starts the sequence once the 200 ms background fade has finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // All offsets below are measured from this run, since every postDelayed is
                        // issued at the same moment. With 5 icons and 10 frames: icons at 0–800,
                        // frames from 1200 to 1830, shake at 1900, large frames from 2100, clouds
                        // and dragon at 3100, box at 4100.
                        int delayMillis = 0;
                        for (int i = 0; i < dragonIconIds.length; i++) {
                            final int index = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ballView.setImageBitmap(ImageUtils.decodeResource(dragonIconIds[index]));
                                }
                            }, i * 200);
                        }
                        // The extra 200 ms holds the last icon for a full step before the frames
                        // begin.
                        delayMillis = delayMillis + dragonIconIds.length * 200 + 200;
                        for (int i = 0; i < animationFrames.length; i++) {
                            final int index = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ballView.setImageBitmap(ImageUtils.decodeResource(animationFrames[index]));
                                }
                            }, i * 70 + delayMillis);
                        }
                        // The shake starts right after the last frame's slot, e.g. 10 frames × 70
                        // = 700 ms.
                        delayMillis = delayMillis + animationFrames.length * 70;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Shakes sideways by 5% of the ball's width. CycleInterpolator(5)
                                // makes 5 full swings in 500 ms, 100 ms each.
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.05f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                translateAnimation.setDuration(500);
                                translateAnimation.setInterpolator(new CycleInterpolator(5));
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        AnimationSet animationSet = new AnimationSet(true);
                                        // Doubles the ball around its centre while fading it out,
                                        // then hides it so it stays gone once the animation ends.
                                        ScaleAnimation scaleAnimation = new ScaleAnimation(
                                                1.0f, 2.0f, 1.0f, 2.0f,
                                                TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                                                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                        animationSet.addAnimation(scaleAnimation);
                                        animationSet.addAnimation(alphaAnimation);
                                        animationSet.setDuration(500);
                                        animationSet.setInterpolator(new AccelerateInterpolator());
                                        animationSet.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                ballView.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        ballView.startAnimation(animationSet);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                ballView.startAnimation(translateAnimation);
                            }
                        }, delayMillis);
                        // The large frames start 200 ms into the 1000 ms shake-and-burst, so the
                        // two overlap.
                        delayMillis = delayMillis + 200;
                        for (int i = 0; i < dragonLargeFrameIds.length; i++) {
                            final int index = i;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lightView.setBackgroundResource(dragonLargeFrameIds[index]);
                                }
                            }, i * 150 + delayMillis);
                        }
                        // Clouds and dragon appear 1000 ms after the first large frame. With 150
                        // ms steps, any frame from index 7 on (1050 ms) shows after they appear.
                        delayMillis = delayMillis + 1000;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnimationSet animationSet = new AnimationSet(true);
                                // The first cloud slides in from 15% of its width to the right,
                                // the second from 15% to the left, and both fade in over 800 ms.
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.15f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.addAnimation(new AlphaAnimation(0, 1));
                                animationSet.setDuration(800);
                                animationSet.setInterpolator(new LinearInterpolator());
                                cloudView0.setVisibility(View.VISIBLE);
                                cloudView0.startAnimation(animationSet);

                                animationSet = new AnimationSet(true);
                                translateAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, -0.15f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.addAnimation(new AlphaAnimation(0, 1));
                                animationSet.setDuration(800);
                                animationSet.setInterpolator(new LinearInterpolator());
                                cloudView.setVisibility(View.VISIBLE);
                                ((AnimationDrawable) cloudView.getDrawable()).start();
                                cloudView.startAnimation(animationSet);

                                animationSet = new AnimationSet(true);
                                // The dragon grows from nothing around its centre while fading in.
                                ScaleAnimation scaleAnimation = new ScaleAnimation(
                                        0.0f, 1.0f, 0.0f, 1.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
                                animationSet.addAnimation(scaleAnimation);
                                animationSet.addAnimation(new AlphaAnimation(0, 1));
                                animationSet.setDuration(1000);
                                animationSet.setInterpolator(new AccelerateInterpolator());
                                animationSet.setInterpolator(new LinearInterpolator());
                                dragonView.setVisibility(View.VISIBLE);
                                ((AnimationDrawable) dragonView.getDrawable()).start();
                                dragonView.startAnimation(animationSet);
                            }
                        }, delayMillis);
                        // The box follows the dragon by 1000 ms, the same length as the dragon's
                        // scale-in.
                        delayMillis = delayMillis + 1000;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AnimationSet animationSet = new AnimationSet(true);
                                ScaleAnimation scaleAnimation = new ScaleAnimation(
                                        0.0f, 1.0f, 0.0f, 1.0f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                                        TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                                animationSet.addAnimation(scaleAnimation);
                                animationSet.addAnimation(alphaAnimation);
                                animationSet.setDuration(1000);
                                animationSet.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        ((AnimationDrawable) boxView.getDrawable()).start();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The click handler is attached only after the box has
                                        // finished growing, so taps during the animation do
                                        // nothing.
                                        boxView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // If the message's uid matches the current user, the
                                                // prize comes from the message itself and no server
                                                // call is made. Every other user opens the box with
                                                // the dragon id.
                                                if (message.userId == UserSession.getUserId()) {
                                                    dialog.cancel();
                                                    // Uses the same value 4 that is passed to openBox.
                                                    if (message.prize != null) {
                                                        message.prize.show(activity, 4, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                busyFlag.set(false);
                                                                playNextGift();
                                                            }
                                                        });
                                                    } else {
                                                        busyFlag.set(false);
                                                        playNextGift();
                                                    }
                                                } else {
                                                    AppLog.logMessage("click_livehouse_shenlongbox");
                                                    showProgress(null, "正在获取祝福...", false);
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Runs on a pool thread; the UI is only touched
                                                            // inside runOnUiThread below.
                                                            final SignResult signResult = liveManager.openBox(roomId, 4, message.createTime);
                                                            // When this check is true, the result is dropped and
                                                            // no UI callback runs.
                                                            if (compareAndSetLoadState(false, false)) return;
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    cancelLoading();
                                                                    // When openBox returns null, only the progress is
                                                                    // removed. The dialog stays open and the box can be
                                                                    // tapped again, and the 60 s timer still closes it.
                                                                    if (signResult != null) {
                                                                        dialog.cancel();
                                                                        switch (signResult.code) {
                                                                            case 1:
                                                                                AppLog.logMessage("ok_bigfans_sucess_from_shenlong");
                                                                                if (signResult.prize != null) {
                                                                                    signResult.prize.show(activity, 4, new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View view) {
                                                                                            busyFlag.set(false);
                                                                                            playNextGift();
                                                                                        }
                                                                                    });
                                                                                } else {
                                                                                    busyFlag.set(false);
                                                                                    playNextGift();
                                                                                }
                                                                                break;
                                                                            case -1001:
                                                                                setMicLocked(false);
                                                                                // This local shadows the dragon dialog, which was
                                                                                // already cancelled above. Here busyFlag is cleared
                                                                                // only when the fans dialog is cancelled.
                                                                                Dialog dialog = DialogHelper.showNotHostFanDialog(activity, roomInfo.fansInfo, new View.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(View view) {
                                                                                        buyFan();
                                                                                    }
                                                                                });
                                                                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                                    @Override
                                                                                    public void onCancel(DialogInterface dialogInterface) {
                                                                                        busyFlag.set(false);
                                                                                        playNextGift();
                                                                                    }
                                                                                });
                                                                                dialog.show();
                                                                                break;
                                                                            default:
                                                                                busyFlag.set(false);
                                                                                playNextGift();
                                                                                break;
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Only acts if no tap has already closed the dialog,
                                                    // so playNextGift is not called twice. The runnable
                                                    // is never removed, so it still fires 60 s after the
                                                    // box appears.
                                                    if (dialog.isShowing()) {
                                                        dialog.cancel();
                                                        busyFlag.set(false);
                                                        playNextGift();
                                                    }
                                                } catch (Exception e) {
                                                    // Any exception from closing the dialog is printed
                                                    // and swallowed. When that happens, busyFlag and
                                                    // playNextGift are reached only if cancel() itself
                                                    // did not throw.
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 60000);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                boxView.setVisibility(View.VISIBLE);
                                boxView.startAnimation(animationSet);
                            }
                        }, delayMillis);
                    }
                }, 200);
            }
        });

        // Hidden before show so the fade in onShow starts from an invisible background.
        boxBg.setVisibility(View.GONE);
        dialog.show();
    }


    // Loads the PK state and shows the PK setup dialog; with openDirect it also offers to switch PK on.
    private synchronized void showPkDialog(final boolean openDirect) {
        // Runs only when the guard reports false; every background result below repeats the same
        // check before it touches views or pkState.
        if (!compareAndSetLoadState(false, false)) {
            showProgress(null, null, false);
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // The PK state request blocks, so it runs on TimedExecutor and never on the UI
                    // thread.
                    final RoomSeatInfo pkState = LiveRoomManager.getInstance().loadPkInfo(1, 0L, 0, 0, 0, 0L);
                    if (!compareAndSetLoadState(false, false)) {
                        // A status of 1 is the only value treated as success anywhere in this
                        // method; on any other status the progress is cancelled and no dialog is
                        // built.
                        if (pkState.getResultCode() != 1) {
                            cancelLoading();
                            return;
                        }
                        // Kept in the field so the loaded PK state outlives this method; the
                        // dialog's handlers capture it as pkState.
                        countdownTask = pkState;
                        // Every view in the dialog is built and wired here on the UI thread, after
                        // the request has returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pkDialog = new Dialog(activity, R.style.DialogTheme);
                                Window window = pkDialog.getWindow();
                                window.setContentView(R.layout.dialog_live_pk);
                                // No dim and a full-screen layout, so the dialog's own outside
                                // area (v_out) covers the screen and catches taps that cancel it.
                                window.setDimAmount(0);
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older
                                // devices skip it.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                }
                                window.setWindowAnimations(R.style.DialogBottomAnim);
                                pkDialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pkDialog.cancel();
                                    }
                                });
                                pkDialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pkDialog.cancel();
                                    }
                                });
                                pkDialog.findViewById(R.id.v_rule).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WebLauncher.getInstance().openWebWithTitle(activity, ServerApi.buildLiveUrl("wap/live/pk_rule.htm"), "PK规则");
                                    }
                                });
                                leftButton = (TextView) pkDialog.findViewById(R.id.tv_left);
                                matchRetryText = (TextView) pkDialog.findViewById(R.id.tv_right);
                                final View configView = pkDialog.findViewById(R.id.v_config);
                                final View pkSwitch = pkDialog.findViewById(R.id.v_pk_switch);
                                pkSwitch.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The progress text is picked from the state before the
                                        // request, because pkEnabled is flipped only after the
                                        // server confirms.
                                        showProgress(null, pkState.enabled ? "正在关闭..." : "正在开启...", false);
                                        TimedExecutor.executeTimed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The request code depends on the current switch
                                                // state: 3 while PK is on, 2 while it is off.
                                                RoomSeatInfo task = LiveRoomManager.getInstance().loadPkInfo(pkState.enabled ? 3 : 2, 0L, 0, 0, 0, 0L);
                                                boolean success = task.getResultCode() == 1;
                                                if (!compareAndSetLoadState(false, false)) {
                                                    if (success) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Flipped only on the UI thread and only after
                                                                // success, so the switch and pkEnabled never
                                                                // disagree with what the server accepted.
                                                                pkState.enabled = !pkState.enabled;
                                                                pkSwitch.setSelected(pkState.enabled);
                                                                ToastUtils.show(pkState.enabled ? "PK已开启" : "PK已关闭");
                                                            }
                                                        });
                                                    }
                                                    // Progress is dismissed whether or not the toggle
                                                    // succeeded, but only when the guard still passes.
                                                    hideLoading();
                                                }
                                            }
                                        });
                                    }
                                });
                                pkSwitch.setSelected(pkState.enabled);
                                // Indexed by a single decimal digit, so each lookup needs a value
                                // from 0 to 9.
                                final int[] numImages = new int[]{R.drawable.ic_live_pk_num_0, R.drawable.ic_live_pk_num_1, R.drawable.ic_live_pk_num_2,
                                        R.drawable.ic_live_pk_num_3, R.drawable.ic_live_pk_num_4, R.drawable.ic_live_pk_num_5, R.drawable.ic_live_pk_num_6,
                                        R.drawable.ic_live_pk_num_7, R.drawable.ic_live_pk_num_8, R.drawable.ic_live_pk_num_9};
                                // Mode view 0 is always shown and its label is fixed in the
                                // layout; only modes 1 to 3 get digit images from modeList.
                                final int modeSize = pkState.rewardList.size();
                                final List<View> modeViews = new ArrayList<>();
                                modeViews.add(pkDialog.findViewById(R.id.v_pk_mode_0));
                                // Each mode number is drawn as two digit images. For example, 25
                                // shows "2" in the tens slot and "5" in the ones slot, while 5
                                // shows "5" and hides the tens slot. Mode numbers must therefore
                                // be between 0 and 99.
                                if (modeSize > 1) {
                                    int modeNum = pkState.rewardList.get(1);
                                    ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_1_one)).setImageResource(numImages[modeNum % 10]);
                                    if (modeNum >= 10) {
                                        ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_1_ten)).setImageResource(numImages[modeNum / 10]);
                                        pkDialog.findViewById(R.id.iv_pk_mode_1_ten).setVisibility(View.VISIBLE);
                                    } else {
                                        pkDialog.findViewById(R.id.iv_pk_mode_1_ten).setVisibility(View.GONE);
                                    }
                                    View view = pkDialog.findViewById(R.id.v_pk_mode_1);
                                    view.setVisibility(View.VISIBLE);
                                    modeViews.add(view);
                                    // The blank spacer is shown and hidden together with its mode
                                    // view, so the spacing stays even for one to four modes.
                                    pkDialog.findViewById(R.id.v_pk_mode_1_blank).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_mode_1).setVisibility(View.GONE);
                                    pkDialog.findViewById(R.id.v_pk_mode_1_blank).setVisibility(View.GONE);
                                }
                                if (modeSize > 2) {
                                    int modeNum = pkState.rewardList.get(2);
                                    ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_2_one)).setImageResource(numImages[modeNum % 10]);
                                    if (modeNum >= 10) {
                                        ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_2_ten)).setImageResource(numImages[modeNum / 10]);
                                        pkDialog.findViewById(R.id.iv_pk_mode_2_ten).setVisibility(View.VISIBLE);
                                    } else {
                                        pkDialog.findViewById(R.id.iv_pk_mode_2_ten).setVisibility(View.GONE);
                                    }
                                    View view = pkDialog.findViewById(R.id.v_pk_mode_2);
                                    view.setVisibility(View.VISIBLE);
                                    modeViews.add(view);
                                    pkDialog.findViewById(R.id.v_pk_mode_2_blank).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_mode_2).setVisibility(View.GONE);
                                    pkDialog.findViewById(R.id.v_pk_mode_2_blank).setVisibility(View.GONE);
                                }
                                if (modeSize > 3) {
                                    int modeNum = pkState.rewardList.get(3);
                                    ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_3_one)).setImageResource(numImages[modeNum % 10]);
                                    if (modeNum >= 10) {
                                        ((ImageView) pkDialog.findViewById(R.id.iv_pk_mode_3_ten)).setImageResource(numImages[modeNum / 10]);
                                        pkDialog.findViewById(R.id.iv_pk_mode_3_ten).setVisibility(View.VISIBLE);
                                    } else {
                                        pkDialog.findViewById(R.id.iv_pk_mode_3_ten).setVisibility(View.GONE);
                                    }
                                    View view = pkDialog.findViewById(R.id.v_pk_mode_3);
                                    view.setVisibility(View.VISIBLE);
                                    modeViews.add(view);
                                    pkDialog.findViewById(R.id.v_pk_mode_3_blank).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_mode_3).setVisibility(View.GONE);
                                    pkDialog.findViewById(R.id.v_pk_mode_3_blank).setVisibility(View.GONE);
                                }
                                // The loop index reads modeViews, so modeList may hold at most the
                                // four modes that have views. Position i in modeViews matches
                                // modeList.get(i), because views are added in list order.
                                for (int i = 0; i < modeSize; i++) {
                                    modeViews.get(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Single choice: tapping an already selected item does
                                            // nothing, so once something is selected it can never
                                            // be cleared.
                                            if (!v.isSelected()) {
                                                for (View view : modeViews) {
                                                    view.setSelected(false);
                                                }
                                                v.setSelected(true);
                                            }
                                        }
                                    });
                                }
                                // The first duration is read without a size check, so durationList
                                // must hold at least one entry.
                                final int durationSize = pkState.timeList.size();
                                final List<View> durationViews = new ArrayList<>();
                                durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_0));
                                ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_0)).setText(pkState.timeList.get(0) + "分钟");
                                if (durationSize > 1) {
                                    durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_1));
                                    ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_1)).setText(pkState.timeList.get(1) + "分钟");
                                    pkDialog.findViewById(R.id.v_pk_dur_1).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_dur_1).setVisibility(View.GONE);
                                }
                                if (durationSize > 2) {
                                    durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_2));
                                    ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_2)).setText(pkState.timeList.get(2) + "分钟");
                                    pkDialog.findViewById(R.id.v_pk_dur_2).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_dur_2).setVisibility(View.GONE);
                                }
                                if (durationSize > 3) {
                                    durationViews.add(pkDialog.findViewById(R.id.v_pk_dur_3));
                                    ((TextView) pkDialog.findViewById(R.id.tv_pk_dur_3)).setText(pkState.timeList.get(3) + "分钟");
                                    pkDialog.findViewById(R.id.v_pk_dur_3).setVisibility(View.VISIBLE);
                                } else {
                                    pkDialog.findViewById(R.id.v_pk_dur_3).setVisibility(View.GONE);
                                }
                                // As with modes, durationViews position i matches
                                // durationList.get(i).
                                for (int i = 0; i < durationViews.size(); i++) {
                                    durationViews.get(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!v.isSelected()) {
                                                for (View view : durationViews) {
                                                    view.setSelected(false);
                                                }
                                                v.setSelected(true);
                                            }
                                        }
                                    });
                                }
                                final View matchSelect = pkDialog.findViewById(R.id.v_pk_match_select);
                                final View matchRandom = pkDialog.findViewById(R.id.v_pk_match_random);
                                pkDialog.findViewById(R.id.v_pk_match_random_help).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ToastUtils.show("在允许接受PK的主播当中随机匹配");
                                    }
                                });
                                // Select and random work as a radio pair; each click handler only
                                // ever selects its own view and clears the other.
                                matchSelect.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!v.isSelected()) {
                                            v.setSelected(true);
                                            matchRandom.setSelected(false);
                                        }
                                    }
                                });
                                matchRandom.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!v.isSelected()) {
                                            v.setSelected(true);
                                            matchSelect.setSelected(false);
                                        }
                                    }
                                });
                                final View matchPanel = pkDialog.findViewById(R.id.v_match);
                                final TextView matchModeText = (TextView) pkDialog.findViewById(R.id.tv_match_mode);
                                final View matchNone = pkDialog.findViewById(R.id.v_match_no);
                                // All match result views start hidden; each request result shows
                                // the one that fits it: none found, a list to pick from, or a
                                // single opponent.
                                matchNone.setVisibility(View.GONE);
                                final View matchList = pkDialog.findViewById(R.id.v_match_list);
                                matchList.setVisibility(View.GONE);
                                final ListView userList = (ListView) pkDialog.findViewById(R.id.lv_list);
                                final View matchUser = pkDialog.findViewById(R.id.v_match_user);
                                matchUser.setVisibility(View.GONE);
                                final SimpleDraweeView userHead = (SimpleDraweeView) pkDialog.findViewById(R.id.iv_match_user_head);
                                final TextView userName = (TextView) pkDialog.findViewById(R.id.tv_match_user_name);
                                final View userLevel = pkDialog.findViewById(R.id.v_match_user_level);
                                final View matchWait = pkDialog.findViewById(R.id.v_match_wait);
                                final View matchChange = pkDialog.findViewById(R.id.v_match_change);
                                // Asks for a new random candidate using the same request code as
                                // random matching. Only the first candidate returned is shown.
                                matchChange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showProgress(null, "正在匹配...", false);
                                        TimedExecutor.executeTimed(new Runnable() {
                                            @Override
                                            public void run() {
                                                final RoomSeatInfo task = LiveRoomManager.getInstance().loadPkInfo(5, 0L, 0, 0, 0, 0L);
                                                // Progress is dismissed before the status check, so
                                                // it also goes away when the request fails.
                                                hideLoading();
                                                if (!compareAndSetLoadState(false, false) && task.getResultCode() == 1) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // When nothing comes back, the previous opponent is
                                                            // hidden but pkState.owner keeps its old value.
                                                            if (task.members == null || task.members.size() == 0) {
                                                                matchNone.setVisibility(View.VISIBLE);
                                                                matchUser.setVisibility(View.GONE);
                                                            } else {
                                                                pkState.owner = task.members.get(0);
                                                                ImageUtils.loadDraweeImage(userHead, pkState.owner.headUrl);
                                                                userName.setText(pkState.owner.name);
                                                                ProfileViewHelper.setLevelBadge(pkState.owner.level, userLevel);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                                // On the config page the left button cancels the dialog; on the
                                // match page it acts as "上一步" and restores the config page with
                                // its captions.
                                leftButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (configView.getVisibility() == View.VISIBLE) {
                                            pkDialog.cancel();
                                        } else {
                                            matchNone.setVisibility(View.GONE);
                                            matchList.setVisibility(View.GONE);
                                            matchUser.setVisibility(View.GONE);
                                            matchPanel.setVisibility(View.GONE);
                                            leftButton.setText("取消");
                                            matchRetryText.setText("下一步");
                                            configView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                matchRetryText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The right button drives a three-step flow: config, then
                                        // match, then send. Which step runs is taken from the
                                        // current view visibility, not from any stored step value.
                                        if (configView.getVisibility() == View.VISIBLE) {
                                            // Going past config needs PK switched on. The confirm
                                            // dialog turns it on but does not move on, so the user
                                            // has to press "下一步" again.
                                            if (!pkState.enabled) {
                                                new PromptDialog(activity, true, null,
                                                        "这位大侠，先把PK按钮打开再战吧！点击确定按钮，开启PK功能。",
                                                        "取消", "确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        showProgress(null, "正在开启...", false);
                                                        TimedExecutor.executeTimed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                RoomSeatInfo task = LiveRoomManager.getInstance().loadPkInfo(2, 0L, 0, 0, 0, 0L);
                                                                boolean success = task.getResultCode() == 1;
                                                                if (!compareAndSetLoadState(false, false)) {
                                                                    if (success) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                pkState.enabled = true;
                                                                                pkSwitch.setSelected(pkState.enabled);
                                                                                ToastUtils.show("PK已开启");
                                                                            }
                                                                        });
                                                                    }
                                                                    hideLoading();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, true).show();
                                                return;
                                            }
                                            // If no mode is selected, the toast fires on the last
                                            // index and the click ends. The same applies to
                                            // durations below.
                                            for (int i = 0; i < modeViews.size(); i++) {
                                                if (modeViews.get(i).isSelected()) {
                                                    pkState.reward = pkState.rewardList.get(i);
                                                    break;
                                                } else if (i == modeViews.size() - 1) {
                                                    ToastUtils.show("请选择PK模式");
                                                    return;
                                                }
                                            }
                                            for (int i = 0; i < durationViews.size(); i++) {
                                                if (durationViews.get(i).isSelected()) {
                                                    pkState.time = pkState.timeList.get(i);
                                                    break;
                                                } else if (i == durationViews.size() - 1) {
                                                    ToastUtils.show("请选择PK时长");
                                                    return;
                                                }
                                            }
                                            // 2 means random and 1 means choose an opponent. This
                                            // value picks the request code next (1 gives 4,
                                            // otherwise 5) and is sent as is with the PK request.
                                            pkState.matchRule = matchRandom.isSelected() ? 2 : 1;
                                            showProgress(null, "请稍后...", false);
                                            TimedExecutor.executeTimed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final RoomSeatInfo task = LiveRoomManager.getInstance()
                                                            .loadPkInfo(pkState.matchRule == 1 ? 4 : 5, 0L, 0, 0, 0, 0L);
                                                    cancelLoading();
                                                    if (!compareAndSetLoadState(false, false) &&
                                                            task.getResultCode() == 1) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                configView.setVisibility(View.GONE);
                                                                // Summary line. For example, mode 20, 5 minutes,
                                                                // random gives "您当前选择的是: 20%奖励/5分钟/随机对手". Mode 0 is
                                                                // shown as "无奖励".
                                                                StringBuffer config = new StringBuffer("您当前选择的是: ")
                                                                        .append(pkState.reward == 0 ?
                                                                                "无奖励/" : pkState.reward + "%奖励/")
                                                                        .append(pkState.time + "分钟/")
                                                                        .append(pkState.matchRule == 2 ?
                                                                                "随机对手" : "选择对手");
                                                                matchModeText.setText(config.toString());
                                                                // An empty result sets opponent to null, so a later
                                                                // press of "发起PK" stops at the matchNone check.
                                                                if (task.members == null || task.members.size() == 0) {
                                                                    pkState.owner = null;
                                                                    matchNone.setVisibility(View.VISIBLE);
                                                                } else if (pkState.matchRule == 1) {
                                                                    // For choose-opponent, opponent is reset to null, so
                                                                    // a new pick is needed before sending. The adapter
                                                                    // is created once per dialog and given pkState;
                                                                    // after that it is only refreshed.
                                                                    pkState.members = task.members;
                                                                    pkState.owner = null;
                                                                    if (userList.getAdapter() == null) {
                                                                        userList.setAdapter(new LivePkUserAdapter(activity, pkState));
                                                                    } else {
                                                                        ((LivePkUserAdapter) userList.getAdapter()).filterUsers("");
                                                                    }
                                                                    matchList.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    // For random matching, the first candidate becomes
                                                                    // the opponent right away and can be swapped with
                                                                    // matchChange.
                                                                    pkState.owner = task.members.get(0);
                                                                    ImageUtils.loadDraweeImage(userHead, pkState.owner.headUrl);
                                                                    userName.setText(pkState.owner.name);
                                                                    ProfileViewHelper.setLevelBadge(pkState.owner.level, userLevel);
                                                                    matchChange.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.VISIBLE);
                                                                }
                                                                matchPanel.setVisibility(View.VISIBLE);
                                                                leftButton.setText("上一步");
                                                                matchRetryText.setText("发起PK");
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        // The order matters: no candidates, then list mode, then a
                                        // single opponent. Each branch returns, so only one action
                                        // runs per click.
                                        if (matchNone.getVisibility() == View.VISIBLE) {
                                            ToastUtils.show("暂时没有参与PK的主播");
                                            return;
                                        }
                                        if (matchList.getVisibility() == View.VISIBLE) {
                                            if (pkState.owner == null) {
                                                ToastUtils.show("请选择PK对手");
                                            } else {
                                                showProgress(null, "正在发起PK..", false);
                                                TimedExecutor.executeTimed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Sends the opponent id together with the match
                                                        // type, mode and duration chosen on the config page.
                                                        RoomSeatInfo task = LiveRoomManager.getInstance().loadPkInfo(6, pkState.owner.uid,
                                                                pkState.matchRule, pkState.reward, pkState.time, 0L);
                                                        cancelLoading();
                                                        if (!compareAndSetLoadState(false, false) && task.getResultCode() == 1) {
                                                            // pkId and endTime are kept on pkState; a later
                                                            // opening of this dialog uses endTime to restore the
                                                            // waiting view.
                                                            pkState.pkId = task.pkId;
                                                            pkState.endTime = task.endTime;
                                                            // Copied to a local before the field is cleared,
                                                            // because the UI runnable still needs the opponent's
                                                            // details afterward.
                                                            final RankUserInfo opponent = pkState.owner;
                                                            pkState.owner = null;
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    matchList.setVisibility(View.GONE);
                                                                    matchWait.setVisibility(View.VISIBLE);
                                                                    matchChange.setVisibility(View.GONE);
                                                                    ImageUtils.loadDraweeImage(userHead, opponent.headUrl);
                                                                    userName.setText(opponent.name);
                                                                    ProfileViewHelper.setLevelBadge(opponent.level, userLevel);
                                                                    matchUser.setVisibility(View.VISIBLE);
                                                                    // While waiting, the left button is emptied and
                                                                    // disabled and the right button is hidden, so the
                                                                    // only way out is to cancel the dialog.
                                                                    leftButton.setText("");
                                                                    leftButton.setEnabled(false);
                                                                    matchRetryText.setVisibility(View.GONE);
                                                                    handler.sendEmptyMessage(5);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                            return;
                                        }
                                        // Random matching already has an opponent, so the PK is
                                        // sent directly. Otherwise candidates are requested again
                                        // and the match page is rebuilt.
                                        if (pkState.owner != null) {
                                            showProgress(null, "正在发起PK..", false);
                                            TimedExecutor.executeTimed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RoomSeatInfo task = LiveRoomManager.getInstance().loadPkInfo(6, pkState.owner.uid,
                                                            pkState.matchRule, pkState.reward,
                                                            pkState.time, 0L);
                                                    cancelLoading();
                                                    if (!compareAndSetLoadState(false, false) && task.getResultCode() == 1) {
                                                        pkState.pkId = task.pkId;
                                                        pkState.endTime = task.endTime;
                                                        // The opponent views are already showing this
                                                        // opponent from the random match, so only the
                                                        // waiting state is switched on here.
                                                        pkState.owner = null;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                matchWait.setVisibility(View.VISIBLE);
                                                                matchChange.setVisibility(View.GONE);
                                                                leftButton.setText("");
                                                                leftButton.setEnabled(false);
                                                                matchRetryText.setVisibility(View.GONE);
                                                                handler.sendEmptyMessage(5);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } else {
                                            showProgress(null, "请稍后...", false);
                                            TimedExecutor.executeTimed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final RoomSeatInfo task = LiveRoomManager.getInstance().loadPkInfo(pkState.matchRule == 1 ? 4 : 5, 0L, 0, 0, 0, 0L);
                                                    cancelLoading();
                                                    if (!compareAndSetLoadState(false, false) && task.getResultCode() == 1) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Same result handling as the first move to the
                                                                // match page, except that matchUser is also hidden
                                                                // here in the empty and list cases.
                                                                if (task.members == null || task.members.size() == 0) {
                                                                    pkState.owner = null;
                                                                    matchNone.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.GONE);
                                                                } else if (pkState.matchRule == 1) {
                                                                    pkState.members = task.members;
                                                                    pkState.owner = null;
                                                                    if (userList.getAdapter() == null) {
                                                                        userList.setAdapter(new LivePkUserAdapter(activity, pkState));
                                                                    } else {
                                                                        ((LivePkUserAdapter) userList.getAdapter()).filterUsers("");
                                                                    }
                                                                    matchList.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.GONE);
                                                                } else {
                                                                    pkState.owner = task.members.get(0);
                                                                    ImageUtils.loadDraweeImage(userHead, pkState.owner.headUrl);
                                                                    userName.setText(pkState.owner.name);
                                                                    ProfileViewHelper.setLevelBadge(pkState.owner.level, userLevel);
                                                                    matchChange.setVisibility(View.VISIBLE);
                                                                    matchUser.setVisibility(View.VISIBLE);
                                                                }
                                                                leftButton.setText("上一步");
                                                                // The left button is made visible again; a waiting
                                                                // state restored on an earlier opening could have
                                                                // left it disabled.
                                                                leftButton.setVisibility(View.VISIBLE);
                                                                matchRetryText.setText("发起PK");
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                // An endTime that is unset or already reached by server time means
                                // no PK is running. endTime is reset to 0 and the config page
                                // opens with defaults. A future endTime means a PK is still
                                // running, so the waiting view is restored instead.
                                if (pkState.endTime <= 0 || getAdjustedTime() >= pkState.endTime) {
                                    pkState.endTime = 0;
                                    // Defaults: the first mode, the second duration when there is
                                    // more than one, and choose-opponent matching.
                                    modeViews.get(0).setSelected(true);
                                    if (durationSize > 1) {
                                        durationViews.get(1).setSelected(true);
                                    } else {
                                        durationViews.get(0).setSelected(true);
                                    }
                                    matchSelect.setSelected(true);
                                    configView.setVisibility(View.VISIBLE);
                                    matchPanel.setVisibility(View.GONE);
                                    leftButton.setText("取消");
                                    leftButton.setVisibility(View.VISIBLE);
                                    matchRetryText.setText("下一步");
                                    matchRetryText.setVisibility(View.VISIBLE);
                                } else {
                                    // Restores the saved mode. If none matches, the first mode is
                                    // selected once the last index has been checked.
                                    for (int i = 0; i < modeViews.size(); i++) {
                                        if (pkState.reward == pkState.rewardList.get(i)) {
                                            modeViews.get(i).setSelected(true);
                                            break;
                                        } else if (i == modeSize - 1) {
                                            modeViews.get(0).setSelected(true);
                                        }
                                    }
                                    if (durationSize > 0) {
                                        for (int i = 0; i < durationSize; i++) {
                                            if (pkState.time == pkState.timeList.get(i)) {
                                                durationViews.get(i).setSelected(true);
                                                break;
                                            } else if (i == durationSize - 1) {
                                                durationViews.get(durationSize > 1 ? 1 : 0).setSelected(true);
                                            }
                                        }
                                    } else {
                                        durationViews.get(0).setSelected(true);
                                    }
                                    if (pkState.matchRule == 2) {
                                        matchRandom.setSelected(true);
                                    } else {
                                        matchSelect.setSelected(true);
                                    }
                                    configView.setVisibility(View.GONE);
                                    matchPanel.setVisibility(View.VISIBLE);
                                    StringBuffer config = new StringBuffer("您当前选择的是: ")
                                            .append(pkState.reward == 0 ? "无奖励/" : pkState.reward + "%奖励/")
                                            .append(pkState.time + "分钟/")
                                            .append(pkState.matchRule == 2 ? "随机对手" : "选择对手");
                                    matchModeText.setText(config.toString());
                                    // The opponent field was cleared when the PK was sent, so the
                                    // restored view shows the first stored candidate instead, when
                                    // there is one.
                                    if (pkState.members != null && pkState.members.size() > 0) {
                                        RankUserInfo member = pkState.members.get(0);
                                        ImageUtils.loadDraweeImage(userHead, member.headUrl);
                                        userName.setText(member.name);
                                        ProfileViewHelper.setLevelBadge(member.level, userLevel);
                                    }
                                    matchChange.setVisibility(View.GONE);
                                    matchWait.setVisibility(View.VISIBLE);
                                    matchUser.setVisibility(View.VISIBLE);
                                    leftButton.setText("");
                                    leftButton.setEnabled(false);
                                    leftButton.setVisibility(View.VISIBLE);
                                    matchRetryText.setVisibility(View.GONE);
                                    // The waiting state is entered in three places, and each one
                                    // sends message 5 to the handler.
                                    handler.sendEmptyMessage(5);
                                }
                                pkDialog.show();
                                // The progress from the initial load is cancelled only after the
                                // dialog is showing.
                                cancelLoading();
                                // openDirect only adds the enable prompt on top of the dialog, and
                                // only while PK is off. Declining leaves the dialog open with PK
                                // still off.
                                if (openDirect && !pkState.enabled) {
                                    new PromptDialog(activity, true, null,
                                            "是否开启直播间PK功能并接受他人PK邀请?",
                                            "取消", "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showProgress(null, "正在开启...", false);
                                            TimedExecutor.executeTimed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same enable request as the PK switch uses while PK
                                                    // is off. On success only pkEnabled and the switch
                                                    // are updated; the config page does not move on.
                                                    RoomSeatInfo task = LiveRoomManager.getInstance().loadPkInfo(2, 0L, 0, 0, 0, 0L);
                                                    boolean success = task.getResultCode() == 1;
                                                    if (!compareAndSetLoadState(false, false)) {
                                                        if (success) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pkState.enabled = true;
                                                                    pkSwitch.setSelected(pkState.enabled);
                                                                    ToastUtils.show("PK已开启");
                                                                }
                                                            });
                                                        }
                                                        hideLoading();
                                                    }
                                                }
                                            });
                                        }
                                    }, true).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    private void loadLiveInfo() {
        LogUtils.info(className, "getLiveInfo");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // roomInfo is assigned on the pool thread and read only in the posted UI runnable.
                roomInfo = LiveRoomManager.getInstance().loadRoomInfo(roomId, true, false, true);
                // the room's earlier messages, shown above the ones that come in from now on
                final List<LiveMessage> history = LiveRoomManager.getInstance().loadMessageHistory(roomId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No room info (an answer that could not be read) or an id of 0 means no
                        // usable room, which is handled the same way as a closed activity.
                        if (!compareAndSetLoadState(false, false) && roomInfo != null && roomInfo.startTime != 0) {
                            initLiveRoom(history);
                        } else
                            closeRoom("", false);
                    }
                });
            }
        });
    }


    private void initLiveRoom(List<LiveMessage> history) {
        giftCountMap = new HashMap<>();
        pendingGiftIds = new ArrayList<>();
        enterQueue = new ArrayList<>();
        chatMessages = new ArrayList<>();
        if (history != null) {
            chatMessages.addAll(history);
        }
        // The platform notices are shown at most once a day
        if (System.currentTimeMillis() - ActionTracker.getLiveNoticeTime() > 24 * 60 * 60 * 1000) {
            LiveMessage chat = new LiveMessage();
            chat.type =4;
            chat.content = "直播消息: 官方倡导绿色直播，对直播内容24小时在线巡查。任何传播违法、违规、低俗、暴力等不良信息将会封停账号";
            chatMessages.add(chat);
            chat = new LiveMessage();
            chat.type =4;
            chat.content = "直播消息: 安全提示，聊天中若有涉及财产操作，请一定要核实好友身份，谨防受骗！";
            chatMessages.add(chat);
            ActionTracker.setLiveNoticeTime(System.currentTimeMillis());
        }
        // The anchor and users with role 1 get no enter message. An empty enterText falls back to
        // the default greeting.
        if (roomInfo.anchorUid != UserSession.getUserId() && roomInfo.rank != 1) {
            LiveMessage chat = new LiveMessage();
            chat.type = 5;
            chat.userId  = UserSession.getUserId();
            chat.level  = UserSession.loginType;
            chat.nickname  = UserSession.getProfile().nickname;
            chat.lastWord  = UserSession.getProfile().avatarUrl;
            chat.status  = roomInfo.rank;
            chat.badge  = roomInfo.profile;
            chat.medalType  = (int) roomInfo.roomId;
            chat.vipLevel  = roomInfo.vipLevel;
            chat.fansLevel  = roomInfo.fansLevel;
            chat.content  = TextUtils.isEmpty(roomInfo.hostName) ? "来了" : roomInfo.hostName;
            chat.rank  = roomInfo.pageIndex;
            chat.enterExtra  = roomInfo.enterExtra;
            chatMessages.add(chat);
            // Only messages with a positive enter effect (rank) go through the enter-effect queue.
            if (chat.rank > 0) {
                enterQueue.add(chat);
                playNextEnterEffect();
            }
        }
        // The fans badge on a fan's line shows the room's fans name.
        messageAdapter.setMessages(chatMessages);
        messageAdapter.setReplyText(roomInfo.category);
        messageAdapter.notifyDataSetChanged();

        // These lists exist before loadRoomState runs and before this activity registers as the
        // room callback.
        pendingCallers = new ArrayList<>();
        giftQueue = new ArrayList<>();
        chatMessages2 = new ArrayList<>();
        systemMessages = new ArrayList<>();

        loadRoomState(false);
        // a PK already running when the room is entered (the room info's pk)
        onPkUpdate(roomInfo.pk);

        LiveMessageHandler.getInstance().anchorUid = roomId;
        LiveMessageHandler.getInstance().liveRoomListener = this;

        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);

        if (UpdateManager.isDebug && LiveRoomController.audioEnabled) {
            anchorAvatar.setBackgroundResource(R.drawable.shape_white_oval);
            handler.sendEmptyMessage(4);
        }

        if (isAdmin) {
            showMicHint();
        }
        // Each flag is true until its tip has been recorded as shown. The PK red point appears
        // only for admins.
        chatAllowed = !ActionTracker.isChatTipShown();
        hintShown = !ActionTracker.isGuideShown();
        isRefreshing = !ActionTracker.isPkMenuVisited();
        menuPkRedPointView.setVisibility(isRefreshing && isAdmin ? View.VISIBLE : View.GONE);

        if (isAdmin) {
            scheduleHeartbeat(10);

        }
        if (UserSession.isLoginMode()) {
            // Super users get no practical input length limit.
            etChat.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
            giftLimited = true;
        }
        if (UpdateManager.isDebug && LiveRoomController.audioEnabled) {
            PkConstants.init();

            roomNameText.setOnLongClickListener(new View.OnLongClickListener() {
                                                    @Override
                                                    public boolean onLongClick(View v) {
                                                        // The dialog is built once and reused. The selected
                                                        // index goes straight to setVoiceEffect, so the list
                                                        // order has to match the effect indices.
                                                        if (bigGiftDialog2 == null) {
                                                            List<String> b = new ArrayList<String>();
                                                            b.add("原声");
                                                            b.add("萝莉");
                                                            b.add("大叔");
                                                            b.add("空灵");
                                                            b.add("幼稚园");
                                                            b.add("重机器");
                                                            b.add("擎天柱");
                                                            b.add("困兽");
                                                            b.add("方言");
                                                            b.add("金属机器人");
                                                            b.add("死肥仔");

                                                            bigGiftDialog2 = DialogHelper.showListDialog(activity, true, 0, b, new OnValueChangedListener() {
                                                                @Override
                                                                public void onValueChanged(int sel, int which) {
                                                                    PkConstants.setVoiceEffect(which);
                                                                }
                                                            });
                                                        }
                                                        bigGiftDialog2.show();
                                                        // Returning false leaves the long click unconsumed.
                                                        return false;
                                                    }
                                                }

            );
        }
        cancelLoading();
        AlphaAnimation av = new AlphaAnimation(1, 0);
        av.setDuration(300);
        av.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avatarImage.setImageResource(0);
                avatarImage.setVisibility(View.GONE);
            }
        });
        avatarImage.startAnimation(av);
    }


    private void updateTopIcon() {
        // Only types 1, 3 and 4 have their own animation. Any other type is reset to 0 and gets
        // the default. Every resource used here must be an animation-list, because of the cast
        // below.
        switch (roomInfo.status) {
            case 1:
                animImageView.setImageResource(R.drawable.anim_live_top_1);
                break;
            case 3:
                animImageView.setImageResource(R.drawable.anim_live_top_3);
                break;
            case 4:
                animImageView.setImageResource(R.drawable.anim_live_top_4);
                break;
            default:
                roomInfo.status = 0;
                animImageView.setImageResource(R.drawable.anim_live_top);
                break;
        }
        ((AnimationDrawable) animImageView.getDrawable()).start();
    }


    private void startTopAnimation() {
        // Failures are swallowed, so a drawable that is missing or not animated does not crash the
        // caller.
        try {
            ((AnimationDrawable) animImageView.getDrawable()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopTopAnimation() {
        try {
            ((AnimationDrawable) animImageView.getDrawable()).stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void refreshRoomHeader() {
        if (!canInvite) {
            ProfileManager.getInstance().bindProfileLongClick(activity, anchorAvatar, roomInfo.anchorUid, roomInfo.roomDesc);
        }
        if (!TextUtils.isEmpty(roomInfo.nickname)) {
            ((TextView) findViewById(R.id.tv_title)).setText(roomInfo.nickname);
        }
        ImageUtils.loadDraweeImage(anchorAvatar, roomInfo.roomImage);
        if (!TextUtils.isEmpty(roomInfo.roomDesc))
            roomNameText.setText(roomInfo.roomDesc);
        // Tag falls back to the uid as a string when the anchor has no account.
        viewList.get(0).setTag(TextUtils.isEmpty(roomInfo.roomName) ? Long.toString(roomInfo.anchorUid) : roomInfo.roomName);
        // canInvite follows whether the current user is the anchor. These branches switch modes
        // only when that changes, so repeated refreshes do not restart or stop the anchor again.
        // Admins never start or stop the anchor here.
        if (canInvite && roomInfo.anchorUid != UserSession.getUserId()) {
            canInvite = false;

            setAnchorMode(false);
            if (!isAdmin) LiveRoomController.setAnchor(false);


            adminPanel.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            animationEnabled = true;
        } else if (!canInvite && roomInfo.anchorUid == UserSession.getUserId()) {
            canInvite = true;
            isBlocked = false;
            callBusy = false;
            callApplying = false;

            setAnchorMode(true);
            if (!isAdmin)
                LiveRoomController.setAnchor(true);
        }
        if (!canInvite) {
            // Back is enabled only while status is 1 or less.
            backView.setEnabled(roomInfo.liveStatus <= 1);
            backView.setVisibility(View.VISIBLE);
            if (roomInfo.targetId > 0) {
                ImageUtils.loadDraweeImageResized(giftTargetAvatar, roomInfo.targets.get(roomInfo.targetId).headUrl, 0, 0);
                giftTargetName.setText(roomInfo.targets.get(roomInfo.targetId).name);
                giftTargetDesc.setText("");
            }
        } else {
            backView.setVisibility(View.GONE);
        }

        updateBottomButtons();
    }


    private synchronized void refreshMicSeats() {
        if (compareAndSetLoadState(false, false)) return;
        List<RankUserInfo> ms = roomInfo.guests;
        // No members means every seat is cleared. A user still marked isBlocked is taken off the
        // mic.
        if (ms == null || ms.size() == 0) {
            if (isBlocked) {
                leaveMic(false, false);
            }
            for (int i = 0; i < 4; i++) {
                seatViews[i].setVisibility(View.GONE);
                viewList.get(i + 1).setTag(null);
                giftCountMap.clear();
            }
            addMicView.setVisibility(View.VISIBLE);
        } else {
            boolean inCall = false, mute = false;
            // Find the current user among the seated members
            for (RankUserInfo m : ms) {
                if (m.uid != UserSession.getUserId()) {
                    continue;
                }
                mute = m.mute;
                inCall = true;
                LiveRoomController.updatePcState(m.uid, m.qid);
                if (isBlocked) {
                    // Reports a changed busy state for this user. callBusy sends action 6 and
                    // otherwise action 7. m.busy is set first so the next refresh does not send
                    // the same action again.
                    if (m.busy != callBusy) {
                        m.busy = callBusy;
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                liveManager.sendAction(roomId, callBusy ? 6 : 7, 0);
                            }
                        });
                    }
                    // A muted seat always forces the mic off. An unmuted seat turns it back on
                    // only when not busy. Busy and unmuted leaves the mic as it is.
                    if (m.mute) {
                        setHotlineMic(false, false);
                    } else if (!callBusy) {
                        setHotlineMic(true, false);
                    }
                }
                break;
            }
            // Joins or leaves the mic only when seat membership and isBlocked disagree. joinMic
            // keeps the muted state from the seat.
            if (isBlocked != inCall) {
                if (inCall) {
                    joinMic(mute);
                } else {
                    leaveMic(false, false);
                }
            }
            int size = ms.size();
            // Only the first four members get a seat; any further members are not shown. viewList
            // index i + 1 matches seat i because index 0 holds the anchor's tag.
            for (int i = 0; i < 4; i++) {
                if (i < size) {
                    RankUserInfo m = ms.get(i);
                    ImageUtils.loadDraweeImage(seatAvatars[i], m.headUrl);
                    if (m.busy) {
                        seatViews2[i].setBackgroundResource(R.drawable.ic_live_call_busy);
                    } else if (m.mute) {
                        seatViews2[i].setBackgroundResource(R.drawable.ic_live_call_mute);
                    } else {
                        seatViews2[i].setBackgroundResource(0);
                    }
                    seatNames[i].setText(m.name);
                    seatViews[i].setVisibility(View.VISIBLE);
                    viewList.get(i + 1).setTag(TextUtils.isEmpty(m.qid) ? Long.toString(m.uid) : m.qid);
                } else {
                    seatAvatars[i].setController(null);
                    seatViews2[i].setBackgroundResource(0);
                    seatNames[i].setText("");
                    seatViews[i].setVisibility(View.GONE);
                    viewList.get(i + 1).setTag(null);
                }
            }
            // The add button is hidden only when all four seats are filled.
            addMicView.setVisibility(size == 4 ? View.GONE : View.VISIBLE);
        }
        // Only while canInvite is set is the guest presence passed to LiveRoomController.
        if (canInvite) {
            LiveRoomController.setHasGuests(ms!=null && ms.size() > 0);
        }
    }


    private void updateCallButton() {
        // Priority: the anchor sees the picker, then a user on the mic, then a pending
        // application, otherwise the apply button.
        if (canInvite) {
            arrowImageView.setImageResource(R.drawable.ic_live_call_select);
            callApplyCountText.setText(roomInfo.applyCount + "人");
            titleView.setText("选人");
        } else if (isBlocked) {
            arrowImageView.setImageResource(R.drawable.ic_live_call_close);
            callApplyCountText.setText("");
            titleView.setText("离开热线");
        } else if (callApplying) {
            arrowImageView.setImageResource(R.drawable.ic_live_call_cancel);
            callApplyCountText.setText("");
            titleView.setText("取消");
        } else {
            arrowImageView.setImageResource(R.drawable.ic_live_call_apply);
            callApplyCountText.setText("");
            titleView.setText("参与热线");
        }
    }


    private void updateScoreBar() {
        // With both scores at zero the bar sits at the midpoint instead of dividing by an empty
        // total.
        if (pkInfo.num1 == 0 && pkInfo.num2 == 0) {
            volumeSeekBar.setMax(100);
            volumeSeekBar.setProgress(50);
        } else {
            // Scaling by 100 makes the clamp bounds whole numbers: 3 * max / 100 equals 3 * (left
            // + right). For left 1 and right 99, max is 10000 and progress 100, which is raised to
            // 300, or 3%. This assumes left + right stays below Integer.MAX_VALUE / 100.
            int max = 100 * (pkInfo.num1 + pkInfo.num2);
            int pro = 100 * pkInfo.num1;
            // Keep both sides visible by clamping to 3%..97%
            if (pro < 3 * max / 100) {
                pro = 3 * max / 100;
            } else if (pro > 97 * max / 100) {
                pro = 97 * max / 100;
            }
            volumeSeekBar.setMax(max);
            volumeSeekBar.setProgress(pro);
        }
        leftScoreText.setText(Integer.toString(pkInfo.num1));
        durationText.setText(Integer.toString(pkInfo.num2));
    }


    private void refreshGuestAvatars() {
        if (compareAndSetLoadState(false, false)) {
            return;
        }
        if (roomInfo.admins == null || roomInfo.admins.size() == 0) {
            // With no guests, the follow view is shown only to non-admins.
            if(!isAdmin)
            followView.setVisibility(View.VISIBLE);
        } else {
            followView.setVisibility(View.GONE);
            int size = roomInfo.admins.size();
            // At most three guest avatars are shown. Unused slots drop their image controller.
            for (int i = 0; i < 3; i++) {
                if (i < size) {
                    ImageUtils.loadDraweeImage(guestAvatars[i], roomInfo.admins.get(i).headUrl);
                    guestAvatars[i].setVisibility(View.VISIBLE);
                } else {
                    guestAvatars[i].setController(null);
                    guestAvatars[i].setVisibility(View.GONE);
                }
            }
            guestListView.setVisibility(View.VISIBLE);
        }
    }


    private void showNextNotice() {
        if (compareAndSetLoadState(false, false))
            return;
        try {
            String txt;
            int type = 0;
            // Source priority: currentNotice until its repeat count runs out, then systemMessages,
            // then chatMessages2, then the room notice. Queued items are removed once their count
            // drops to zero. The room notice is never consumed, so it repeats for as long as the
            // queues stay empty.
            if (!TextUtils.isEmpty(currentNotice)) {
                txt = currentNotice;
                type = currentNoticeType;
                if (--currentNoticeRepeat <= 0) {
                    currentNotice = null;
                }
            } else if (systemMessages.size() > 0) {
                ChatMessage msg = systemMessages.get(0);
                txt = msg.content;
                type = msg.type;
                if (--systemMessages.get(0).count <= 0) {
                    systemMessages.remove(0);
                }
            } else if (chatMessages2.size() > 0) {
                ChatMessage msg = chatMessages2.get(0);
                txt = msg.content;
                type = msg.type;
                if (--chatMessages2.get(0).count <= 0) {
                    chatMessages2.remove(0);
                }
            } else {
                // With nothing left to show, the loop stops and lockView is hidden. showNoticeView
                // restarts the loop the next time it is called.
                if (TextUtils.isEmpty(roomInfo.roomTitle)) {
                    noticeText.setVisibility(View.GONE);
                    lockView.setVisibility(View.GONE);
                    return;
                } else {
                    txt = roomInfo.roomTitle;
                }
            }
            noticeText.clearAnimation();
            noticeText.setText(txt);
            Drawable left;
            // Types 1 and 2 have their own icon and color. Every other type, including 0 and the
            // room notice, uses the default.
            switch (type) {
                default:
                    left = getResources().getDrawable(R.drawable.ic_live_notice);
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    noticeText.setCompoundDrawables(left, null, null, null);
                    noticeText.setTextColor(0xff67400d);
                    break;
                case 1:
                    left = getResources().getDrawable(R.drawable.ic_live_notice_1);
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    noticeText.setCompoundDrawables(left, null, null, null);
                    noticeText.setTextColor(0xfff06000);
                    break;
                case 2:
                    left = getResources().getDrawable(R.drawable.ic_live_notice_2);
                    left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                    noticeText.setCompoundDrawables(left, null, null, null);
                    noticeText.setTextColor(0xfff00000);
                    break;
            }
            // Scroll from the right edge of the parent across the text's own width
            TranslateAnimation av = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            // Duration grows with text width: 5000 ms per screen width of text plus a fixed 5000
            // ms. Text exactly one screen wide scrolls for 10000 ms; half a screen wide takes 7500
            // ms.
            av.setDuration((int) (noticeText.getPaint().measureText(txt) * 5000 / ScreenInfo.screenWidth) + 5000);
            av.setInterpolator(new LinearInterpolator());
            av.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    noticeText.setVisibility(View.GONE);
                    // Each finished scroll schedules the next one 800 ms later, so the loop keeps
                    // running until a source runs dry or the room closes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextNotice();
                        }
                    }, 800);
                }
            });
            noticeText.setVisibility(View.VISIBLE);
            noticeText.startAnimation(av);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the room screen between anchor and listener: the bottom buttons follow canInvite,
     * and the hotline mic is on exactly while this user is the anchor (as checkIntent starts it).
     */
    private void setAnchorMode(boolean anchor) {
        updateBottomButtons();
        setHotlineMic(anchor, false);
    }


    private void updateBottomButtons() {
        if (canInvite) {
            chatTextView.setVisibility(View.GONE);
            giftButtonText.setText("礼物");
            giftAreaView.setVisibility(View.GONE);
            giftIconView.setVisibility(View.VISIBLE);
        } else {
            chatTextView.setVisibility(View.VISIBLE);
            giftButtonText.setText("送礼");
            giftAreaView.setVisibility(View.VISIBLE);
            giftIconView.setVisibility(View.GONE);
        }

    }


    private void showMicHint() {
        if (!ActionTracker.isMicHintShown()) {
            ActionTracker.setMicHintShown();
            new PromptDialog(activity, false, null, "点击自己头像，可开/关麦克风。", "好的").show();
        }
    }


    private synchronized void showNoticeView() {
        // lockView being GONE marks the notice loop as stopped. Checking it avoids starting a
        // second loop alongside a running one.
        if (lockView.getVisibility() == View.GONE) {
            lockView.setVisibility(View.VISIBLE);
            showNextNotice();
        }
    }


    @Override
    public void onEvent(int what, long obj) {
        // Events 2, 3 and 4 close the room, each with its own message. Other event codes are
        // ignored.
        switch (what) {
            case 1:
                // The mute end time is stored even when it is already past. The toast appears only
                // while the mute is still running.
                muteEndTime = obj;
                if (AppNavigator.getServerTime() < obj)
                    ToastUtils.show("禁言中，别人看不到你的消息");
                break;
            case 2:
                closeRoom("房间已关闭", false);
                LogUtils.info(className, "exit : onMsgFailed " + what);
                break;
            case 3:
                closeRoom("你已离开房间", false);
                LogUtils.info(className, "exit : onMsgFailed " + what);
                break;
            case 4:
                closeRoom("直播己结束", false);
                LogUtils.info(className, "exit : onMsgFailed " + what);
                break;
        }
    }



    @Override
    protected void onMessage(Message msg) {
        // Skips every tick when compareAndSetLoadState(false, false) returns true. A loop that returns
        // here is not reposted.
        if (compareAndSetLoadState(false, false)) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_SLIP:// 礼物特效
                if (animationEnabled) {
                    try {
                        if (pendingCallers.size() > 0) {
                            if (currentSpeaker == null) {
                                for (LiveMessage caller : pendingCallers) {
                                    // A new entry for slot 0 must differ in sender, gift or combo
                                    // from what slot 1 shows, so one combo never plays in both
                                    // slots at once.
                                    if (pendingSpeaker == null || caller.userId != pendingSpeaker.userId || caller.order != pendingSpeaker.order
                                            || caller.fansLevel != pendingSpeaker.fansLevel) {
                                        currentSpeaker = caller;
                                        firstSlotStage = 1;
                                        // The list is changed inside a for-each, so the break
                                        // right after each remove is needed to avoid a
                                        // ConcurrentModificationException.
                                        pendingCallers.remove(caller);
                                        break;
                                    }
                                }
                            } else {
                                // Only while the shown entry is in stages 3 to 6 can a queued
                                // entry with the same sender, gift and combo replace it. It
                                // restarts at stage 2, so a continuing combo stays on screen
                                // without replaying stage 1.
                                if (firstSlotStage > 2 && firstSlotStage <= 6) {
                                    for (LiveMessage caller : pendingCallers) {
                                        if ((currentSpeaker.userId != caller.userId || currentSpeaker.order != caller.order || currentSpeaker.fansLevel != caller.fansLevel)
                                                && (pendingSpeaker == null || caller.userId != pendingSpeaker.userId || caller.order != pendingSpeaker.order || caller.fansLevel != pendingSpeaker.fansLevel)) {
                                            // The scan stops at the first entry that matches
                                            // neither slot, so only entries at the head of the
                                            // queue can renew a combo. Entries matching the other
                                            // slot are skipped over.
                                            break;
                                        }
                                        if (currentSpeaker.userId == caller.userId && currentSpeaker.order == caller.order && currentSpeaker.fansLevel == caller.fansLevel) {
                                            currentSpeaker = caller;
                                            firstSlotStage = 2;
                                            pendingCallers.remove(caller);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (pendingCallers.size() > 0) {
                                if (pendingSpeaker == null) {
                                    for (LiveMessage caller : pendingCallers) {
                                        if (currentSpeaker == null || caller.userId != currentSpeaker.userId || caller.order != currentSpeaker.order
                                                || caller.fansLevel != currentSpeaker.fansLevel) {
                                            pendingSpeaker = caller;
                                            maxSeatCount = 1;
                                            pendingCallers.remove(caller);
                                            break;
                                        }
                                    }
                                } else {
                                    // Same renewal rule as slot 0, with maxSeatCount as the stage
                                    // counter of slot 1.
                                    if (maxSeatCount > 2 && maxSeatCount <= 6) {
                                        for (LiveMessage caller : pendingCallers) {
                                            if ((pendingSpeaker.userId != caller.userId || pendingSpeaker.order != caller.order || pendingSpeaker.fansLevel != caller.fansLevel)
                                                    && (currentSpeaker == null || caller.userId != currentSpeaker.userId || caller.order != currentSpeaker.order || caller.fansLevel != currentSpeaker.fansLevel)) {
                                                break;
                                            }
                                            if (pendingSpeaker.userId == caller.userId && pendingSpeaker.order == caller.order && pendingSpeaker.fansLevel == caller.fansLevel) {
                                                pendingSpeaker = caller;
                                                maxSeatCount = 2;
                                                pendingCallers.remove(caller);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        playGiftAnimation(0, firstSlotStage, currentSpeaker);
                        playGiftAnimation(1, maxSeatCount, pendingSpeaker);

                        // Stages advance after drawing, so a slot draws stages 1 through 6, one
                        // per 500 ms tick (3 s in all). It then returns to 0 and frees its entry.
                        if (firstSlotStage > 0) {
                            firstSlotStage++;
                            if (firstSlotStage > 6) {
                                firstSlotStage = 0;
                                currentSpeaker = null;
                            }
                        }

                        if (maxSeatCount > 0) {
                            maxSeatCount++;
                            if (maxSeatCount > 6) {
                                maxSeatCount = 0;
                                pendingSpeaker = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With animations off, both slots are reset and their views hidden at once.
                    if (currentSpeaker != null) {
                        currentSpeaker = null;
                        firstSlotStage = 0;
                        effectViews[0].setVisibility(View.GONE);
                        effectGiftViews[0].clearAnimation();
                        effectViews[0].clearAnimation();
                    }

                    if (pendingSpeaker != null) {
                        pendingSpeaker = null;
                        maxSeatCount = 0;
                        effectViews[1].setVisibility(View.GONE);
                        effectGiftViews[1].clearAnimation();
                        effectViews[1].clearAnimation();
                    }

                    // With animations off the queue is drained: all at once when canInvite is set,
                    // otherwise one entry per tick.
                    if (pendingCallers.size() > 0) {
                        if (canInvite) {
                            pendingCallers.clear();
                        } else {
                            pendingCallers.remove(0);
                        }
                    }
                }

                // Reposted every 500 ms whether or not animations are on, so this loop never stops
                // on its own.
                handler.sendEmptyMessageDelayed(MESSAGE_SLIP, 500L);
                break;
            case MESSAGE_TIME:// 已开播时间
                if (roomInfo.userId > 0L) {// 已经开始直播
                    try {
                        // Whole seconds since the start. For example 3725 gives 1 h, 2 min, 5 s.
                        int h = (int) ((getAdjustedTime() - roomInfo.userId) / 1000L);
                        if (h > 0) {
                            int hours = h / 3600;
                            int m = h / 60 % 60;
                            int s = h % 60;

                            // Capped so hours stay two digits. numberIconIds is indexed by a
                            // single digit, 0 to 9.
                            if (hours > 99) {
                                hours = 99;
                                m = 59;
                                s = 59;
                            }

                            // The hour digits appear only from 1 h on, and the tens digit only
                            // from 10 h. Minutes and seconds are always drawn.
                            if (hours > 0) {
                                if (hours > 9) {
                                    charmRankView.setBackgroundResource(numberIconIds[hours / 10]);
                                    charmRankView.setVisibility(View.VISIBLE);
                                }
                                rankSelfView.setBackgroundResource(numberIconIds[hours % 10]);
                                rankSelfView.setVisibility(View.VISIBLE);
                                sportImageView.setVisibility(View.VISIBLE);
                            }

                            leftAvatar.setBackgroundResource(numberIconIds[m / 10]);
                            rightAvatar.setBackgroundResource(numberIconIds[m % 10]);
                            liveGiftEntryView.setBackgroundResource(numberIconIds[s / 10]);
                            secondOneView.setBackgroundResource(numberIconIds[s % 10]);
                        }

                        if (pkInfo != null) {
                            int pkSeconds = (int) ((pkInfo.startTms - getAdjustedTime()) / 1000);
                            // From 1 to 9 s before the start a fixed text is shown. Otherwise the
                            // time left until the end is shown as m:ss, floored at 0. For example
                            // 125 gives "2:05".
                            if (pkSeconds > 0 && pkSeconds < 10) {
                                pkCountdownText.setText("即将开始");
                            } else {
                                pkSeconds = (int) ((pkInfo.endTms - getAdjustedTime()) / 1000);
                                if (pkSeconds < 0) {
                                    pkSeconds = 0;
                                }
                                int r = pkSeconds % 60;
                                pkCountdownText.setText(pkSeconds / 60 + ":" + (r < 10 ? "0" + r : r));

                                if (pkSeconds >= 1 && pkSeconds <= 5) {
                                    // In the last 5 s, four posts 250 ms apart alternate red (even
                                    // i) and white (odd i). Each pass ends white before the next 1
                                    // s tick.
                                    for (int i = 0; i < 4; i++) {
                                        final int color = i % 2 == 1 ? Color.WHITE : 0xfff90000;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                pkClockView.setBackgroundResource(color == Color.WHITE ? R.drawable.ic_live_pk_clock : R.drawable.ic_live_pk_clock_red);
                                                pkCountdownText.setTextColor(color);
                                            }
                                        }, i * 250);
                                    }
                                }
                            }
                        }

                        // Fires once per 20 minutes on air. h % 1200 <= 1 accepts second 0 or 1 of
                        // each mark, and h - elapsedTime > 1 keeps the second of those from firing
                        // again. For example h = 2400 fires and stores 2400, then h = 2401 is
                        // skipped. At h = 0 or 1 the difference is at most 1, so nothing fires at
                        // the start.
                        if (roomInfo.type == 4 && (h % 1200) <= 1 && h - elapsedTime > 1L) {
                            elapsedTime = h;
                            LiveMessage liveMessage = new LiveMessage();
                            liveMessage.skinEffect = 1;
                            enterQueue.add(liveMessage);
                            playNextEnterEffect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rescheduled only while startTime > 0. If the broadcast has not started, the
                    // timer stops here.
                    handler.sendEmptyMessageDelayed(MESSAGE_TIME, 1000L);
                }
                break;
            case MESSAGE_LINE:// 热线状态更新
                if (isBlocked) {
                    LogUtils.info(className, "我的热线状态更新");

                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Status result = LiveRoomManager.getInstance().updateHotlineState(roomInfo.startTime, callBusy);
                                // The status call runs off the UI thread and can take time, so the
                                // ready and blocked state are checked again before the result is
                                // used. Returning here ends the polling loop because no next
                                // message is posted.
                                if (compareAndSetLoadState(false, false) || !isBlocked) {
                                    LogUtils.info(className, "我的热线状态更新 : 停止");
                                    return;
                                } else {
                                    if (result != null) {
                                        // The interval arrives in seconds and is kept in
                                        // milliseconds. When result is null, the previous interval
                                        // is reused for the next poll.
                                        heartbeatInterval = result.count * 1000;
                                        if (result.status == 0) {
                                            LogUtils.info(className, "我的热线状态更新 : 纠正为离线");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        leaveMic(false, true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            if (roomInfo.guests != null) {
                                                try {
                                                    int size = roomInfo.guests.size();
                                                    for (int i = 0; i < size; i++) {
                                                        final RankUserInfo member = roomInfo.guests.get(i);
                                                        // Only the current user's entry is corrected, and
                                                        // the loop stops once it is found.
                                                        if (member.uid == UserSession.getUserId()) {
                                                            if (member.mute != result.enabled) {
                                                                member.mute = result.enabled;
                                                                LogUtils.info(className, "我的热线状态更新 : 纠正为" + (member.mute ? "被禁音" : "未禁音"));
                                                                final int slot = i;
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            // Busy takes precedence over mute for the seat icon.
                                                                            // The mic is enabled only when the user is neither
                                                                            // busy nor muted.
                                                                            if (callBusy) {
                                                                                seatViews2[slot].setBackgroundResource(R.drawable.ic_live_call_busy);
                                                                            } else if (member.mute) {
                                                                                seatViews2[slot].setBackgroundResource(R.drawable.ic_live_call_mute);
                                                                            } else {
                                                                                seatViews2[slot].setBackgroundResource(0);
                                                                            }
                                                                            if (callBusy || member.mute) {
                                                                                setHotlineMic(false, false);
                                                                            } else {
                                                                                setHotlineMic(true, false);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                LogUtils.info(className, "我的热线状态更新 : 无需纠正");
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        LogUtils.info(className, "我的热线状态更新 : 失败");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted after success, a null result or an exception. Only the stop
                            // path above skips it.
                            handler.sendEmptyMessageDelayed(MESSAGE_LINE, heartbeatInterval);
                        }
                    });
                } else {
                    LogUtils.info(className, "我的热线状态更新 : 停止");
                }
                break;
            case MESSAGE_VOLUM:// 连麦音量图标
                for (View view : viewList) {
                    int volumeLevel = 0;
                    Object tag = view.getTag();
                    if (tag != null) {
                        String userId = String.valueOf(tag);
                        boolean isHost = userId.equals(PkConstants.selfKey);
                        if (userId.length() > 0) {
                            int level;
                            // While the hotline mic is off, the own tile stays dark whatever level
                            // is reported.
                            if (isHost && !hotlineMicOn) {
                                level = 0;
                            } else {
                                level = PkConstants.getVolume(userId);
                                // A negative level means none under the plain key, so the "_4" key
                                // is tried next.
                                if (level < 0) {
                                    level = PkConstants.getVolume(userId + "_4");
                                }
                            }

                            // Other users count as speaking above 200, the own stream above 5. The
                            // map keeps the last level so that after a drop the icon stays on for
                            // one more tick with -2 stored. On the tick after that, 0 is stored
                            // and the icon goes off.
                            if (level > 200 || (isHost && level > 5)) {
                                giftCountMap.put(userId, level);
                                volumeLevel = level;
                            } else if (giftCountMap.containsKey(userId)) {
                                // 音量回落后再保持一次亮起，之后熄灭
                                try {
                                    int lastLevel = giftCountMap.get(userId);
                                    if (lastLevel > 0) {
                                        volumeLevel = lastLevel;
                                        giftCountMap.put(userId, -2);
                                    } else {
                                        giftCountMap.put(userId, 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // The background is only replaced when the on/off state changes, so a running
                    // AnimationDrawable is not restarted every 500 ms.
                    if (volumeLevel > 0) {
                        if (view.getBackground() == null) {
                            // The cast on the next line requires this resource to inflate to an
                            // AnimationDrawable.
                            view.setBackgroundResource(R.drawable.anim_live_call_volum);
                            ((AnimationDrawable) view.getBackground()).start();
                            LogUtils.info(className, "onLiveVolumChange " + tag + " on");
                        }
                    } else {
                        if (view.getBackground() != null) {
                            view.setBackground(null);
                            LogUtils.info(className, "onLiveVolumChange " + tag + " off");
                        }
                    }
                }

                handler.sendEmptyMessageDelayed(MESSAGE_VOLUM, 500);
                break;
            case MESSAGE_GAME:// pk匹配倒计时
                if (countdownTask != null) {
                    // Whole seconds until endTime. At 0 or below the countdown stops reposting
                    // itself.
                    int i = (int) ((countdownTask.endTime - getAdjustedTime()) / 1000L);
                    if (i > 0) {
                        leftButton.setText(i + "s");
                        handler.sendEmptyMessageDelayed(MESSAGE_GAME, 1000);
                    } else {
                        // The retry option is shown only if the match dialog is still open.
                        if (pkDialog != null && pkDialog.isShowing()) {
                            pkDialog.findViewById(R.id.v_match_wait).setVisibility(View.GONE);
                            leftButton.setEnabled(true);
                            leftButton.setVisibility(View.GONE);
                            matchRetryText.setText("重选对手");
                            matchRetryText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onUserChanged(LiveMessage msg) {
        showUserActions(msg.userId, msg.status);
    }


    @Override
    public void onBack(boolean showDialog) {
        // Same early return as in onMessage, so no dialog opens in that state.
        if (compareAndSetLoadState(false, false)) {
            return;
        }

        // A host who is on air cannot leave while status is not 5. Only a notice is shown.
        if (roomInfo.living && canInvite && roomInfo.liveStatus != 5) {
            new PromptDialog(activity, true, null, "您还在直播中，无法关闭直播间", "知道了").show();
        } else {
            if (isAdmin || isBlocked) {
                new PromptDialog(activity, true, null, isAdmin ? "确认结束本次直播?" : "确认离开此直播间?", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(null, "请稍候...", false);
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                // The screen closes only after exitRoom returns true. On failure
                                // the progress is hidden and the user stays.
                                if (liveManager.exitRoom(roomId, true)) {
                                    closeRoom("", isAdmin);
                                    LogUtils.info(className, "exit : 4");
                                } else {
                                    hideLoading();
                                }
                            }
                        });
                    }
                }, true).show();
            } else {
                if (showDialog) {
                    new PromptDialog(activity, true, null, "确认离开此直播间?", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgress(null, "请稍候...", false);
                            TimedExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!liveManager.exitRoom(roomId, false)) {
                                        liveManager.exitRoom(roomId, false);// 退出
                                    }
                                }
                            });

                            // A viewer leaves at once. The exit request runs in the background and
                            // is retried once if the first call returns false.
                            closeRoom("", false);
                        }
                    }, true).show();
                } else {
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            if (!liveManager.exitRoom(roomId, false)) {
                                liveManager.exitRoom(roomId, false);// 退出
                            }
                        }
                    });

                    closeRoom("", false);
                }
            }
        }
    }


    @Override
    public void onRoomConnectResult(final boolean success, final String msg) {
        // Returns early when compareAndSetLoadState(false, false) is true or
        // compareAndSetRefreshState(false, true) is false.
        if (compareAndSetLoadState(false, false) || !compareAndSetRefreshState(false, true)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    LiveRoomController.enterRoom(2);
                } else {
                    // A null or empty msg falls back to a default text.
                    closeRoom(TextUtils.isEmpty(msg) ? "连接房间失败，请稍后重试" : msg, false);
                }
            }
        });
    }


    @Override
    protected boolean checkIntent(Intent intent) {
        // The "uid" extra carries the room id. 0 means it is absent, and the activity closes.
        roomId = intent.getLongExtra("uid", 0L);
        if (roomId == 0L) {
            ToastUtils.show("主播id错误");
            finish();
            return false;
        }

        // The room id is the host's uid, so the user is admin only when opening their own room.
        // canInvite and hotlineMicOn start from the same value.
        isAdmin = roomId == UserSession.getUserId();
        canInvite = isAdmin;
        hotlineMicOn = canInvite;

        roomInfo = new LiveRoomInfo();
        roomInfo.nickname = intent.getStringExtra("title");
        return true;
    }


	@Override
	protected void initViews() {
		avatarImage = (ImageView) findViewById(R.id.iv_loading);
		avatarImage.setVisibility(View.VISIBLE);
		// roomInfo must already be set before this method runs, because its title and anchorUid
		// are read here and in the click handlers.
		bindTitle(null, roomInfo.nickname, null);

		backView = findViewById(R.id.v_title);
		backView.setVisibility(View.VISIBLE);

		anchorPanel = findViewById(R.id.v_more);
		anchorPanel.setVisibility(View.GONE);

		actionView = findViewById(R.id.tv_action);
		actionView.setVisibility(View.GONE);

		adminPanel = findViewById(R.id.v_super);
		adminPanel.setVisibility(View.GONE);

		chatView = findViewById(R.id.v_program_list);
		chatView.setVisibility(View.GONE);

		bottomBar = findViewById(R.id.v_gf_mute);
		bottomBar.setVisibility(View.GONE);

		findViewById(R.id.tv_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// only the anchor may rename the live room
				if (compareAndSetLoadState(false, false) || roomInfo.anchorUid != UserSession.getUserId()) {
					return;
				}
				// The rename dialog is built once and reused. The text, hint and listeners are
				// rebound on every open so the field starts from the current title.
				if (dialogGift == null) {
					dialogGift = new Dialog(activity, R.style.DialogTheme);
					dialogGift.getWindow().setContentView(R.layout.dialog_live_title);
					dialogGift.findViewById(R.id.v_cancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogGift.cancel();
						}
					});
				}
				final EditText editText = (EditText) dialogGift.findViewById(R.id.et_content);
				editText.setText(roomInfo.nickname);
				editText.setSelection(editText.length());
				editText.setHint("请输入新的直播标题");
				dialogGift.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						SystemUtils.hideKeyboardFor(editText);
					}
				});
				dialogGift.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						SystemUtils.showKeyboard(editText);
					}
				});
				dialogGift.findViewById(R.id.v_ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only empty input is rejected at this point.
						if (editText.length() > 0) {
							final String content = editText.getText().toString();
							// Cancelling here also fires the OnCancelListener, which hides the
							// keyboard before the progress dialog shows.
							dialogGift.cancel();
							showProgress(null, "正在提交...", false);
							TimedExecutor.executeTimed(new Runnable() {
								@Override
								public void run() {
									// The rename runs on a pool thread. roomInfo.nickname changes
									// only if updateRoom returns true, and the progress is
									// dismissed either way.
									if (liveManager.updateRoom(0, 9, content, 0)) {
										roomInfo.nickname = content;
										ToastUtils.show("更改成功");
									}
									hideLoading();
								}
							});
						} else {
							ToastUtils.show("请输入新标题");
						}
					}
				});
				dialogGift.show();
			}
		});

		contentView = findViewById(R.id.v_top);
		contentView.setVisibility(View.VISIBLE);

		animImageView = (ImageView) findViewById(R.id.iv_skin_top);

		anchorAvatar = (SimpleDraweeView) findViewById(R.id.iv_anchor_head);

		anchorMuteView = findViewById(R.id.v_anchor_mute);
		anchorMuteView.setVisibility(View.GONE);

		roomNameText = (TextView) findViewById(R.id.tv_anchor_name);

		seatViews = new View[4];
		seatViews[0] = findViewById(R.id.v_call_1);
		seatViews[1] = findViewById(R.id.v_call_2);
		seatViews[2] = findViewById(R.id.v_call_3);
		seatViews[3] = findViewById(R.id.v_call_4);
		for (int i = 0; i < seatViews.length; i++) {
			final int index = i;
			seatViews[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A seat index at or past callMembers.size() is an empty seat, and clicks on
					// it are ignored.
					if (compareAndSetLoadState(false, false) || roomInfo.guests == null || roomInfo.guests.size() <= index) {
						return;
					}
					final RankUserInfo member = roomInfo.guests.get(index);
					if (member.uid == UserSession.getUserId()) {
						long now = System.currentTimeMillis();
						// Toggling your own seat is limited to once per 5000ms. lastCallActionTime
						// changes only when a toggle goes through.
						if (now - lastCallActionTime < 5000) {
							ToastUtils.show("操作过快，请稍后重试");
							return;
						}
						lastCallActionTime = now;

						// callBusy is one activity-wide flag, not one per seat. It is flipped only
						// from the seat whose member is the current user.
						callBusy = !callBusy;

						member.busy = callBusy;

						// The busy icon wins over the mute icon. Resource 0 clears the background
						// when neither applies.
						if (callBusy) {
							seatViews2[index].setBackgroundResource(R.drawable.ic_live_call_busy);
						} else if (member.mute) {
							seatViews2[index].setBackgroundResource(R.drawable.ic_live_call_mute);
						} else {
							seatViews2[index].setBackgroundResource(0);
						}

						// The call mic is enabled only when the user is neither busy nor muted.
						if (callBusy || member.mute) {
							setHotlineMic(false, false);
						} else {
							setHotlineMic(true, false);
						}

						TimedExecutor.executeTimed(new Runnable() {
							@Override
							public void run() {
								// The call state goes to the server off the main thread, with 6
								// for busy and 7 for not busy. The seat icon and mic are already
								// switched, whatever the result.
								liveManager.updateCallState(roomInfo.anchorUid, callBusy ? 6 : 7, 0);
							}
						});
					} else {
						// Clicking someone else's seat opens the actions for that member.
						showUserActions(member.uid, member.role);
					}
				}
			});
			seatViews[i].setVisibility(View.GONE);
		}

		seatAvatars = new SimpleDraweeView[4];
		seatAvatars[0] = (SimpleDraweeView) findViewById(R.id.iv_call_head_1);
		seatAvatars[1] = (SimpleDraweeView) findViewById(R.id.iv_call_head_2);
		seatAvatars[2] = (SimpleDraweeView) findViewById(R.id.iv_call_head_3);
		seatAvatars[3] = (SimpleDraweeView) findViewById(R.id.iv_call_head_4);

		// There are five entries: index 0 is the anchor and indexes 1 to 4 are seats 0 to 3. Seat
		// i therefore maps to viewList.get(i + 1), while seatViews, seatAvatars, seatViews2
		// and seatNames use i.
		viewList = new ArrayList<>();
		viewList.add(findViewById(R.id.v_call_volum_anchor));
		viewList.add(findViewById(R.id.v_call_volum_1));
		viewList.add(findViewById(R.id.v_call_volum_2));
		viewList.add(findViewById(R.id.v_call_volum_3));
		viewList.add(findViewById(R.id.v_call_volum_4));

		seatViews2 = new View[4];
		seatViews2[0] = findViewById(R.id.v_call_state_1);
		seatViews2[1] = findViewById(R.id.v_call_state_2);
		seatViews2[2] = findViewById(R.id.v_call_state_3);
		seatViews2[3] = findViewById(R.id.v_call_state_4);

		seatNames = new TextView[4];
		seatNames[0] = (TextView) findViewById(R.id.tv_call_name_1);
		seatNames[1] = (TextView) findViewById(R.id.tv_call_name_2);
		seatNames[2] = (TextView) findViewById(R.id.tv_call_name_3);
		seatNames[3] = (TextView) findViewById(R.id.tv_call_name_4);

		addMicView = findViewById(R.id.v_call_top);
		addMicView.setVisibility(View.VISIBLE);

		arrowImageView = (ImageView) findViewById(R.id.iv_call);

		callApplyCountText = (TextView) findViewById(R.id.tv_call_apply_count);

		titleView = (TextView) findViewById(R.id.tv_call);

		updateCallButton();

		bannerView = findViewById(R.id.v_follow_anchor);
		bannerView.setVisibility(View.GONE);

		popularityText = (TextView) findViewById(R.id.tv_anchor_rank);
		popularityText.setVisibility(View.GONE);

		charmRankView = findViewById(R.id.v_hour_ten);
		charmRankView.setVisibility(View.GONE);

		rankSelfView = findViewById(R.id.v_hour_one);
		rankSelfView.setVisibility(View.GONE);

		sportImageView = findViewById(R.id.v_hour_colon);
		sportImageView.setVisibility(View.GONE);

		leftAvatar = findViewById(R.id.v_minute_ten);

		rightAvatar = findViewById(R.id.v_minute_one);

		liveGiftEntryView = findViewById(R.id.v_second_ten);

		secondOneView = findViewById(R.id.v_second_one);

		floatLayout = findViewById(R.id.v_pk);
		floatLayout.setVisibility(View.GONE);

		closeView = findViewById(R.id.v_pk_start);

		inputPanel = findViewById(R.id.v_pk_start_left);
		ScreenInfo.scaleLayoutByWidth(inputPanel.getLayoutParams(), 580, 0);

		pkPanel = findViewById(R.id.v_pk_start_right);
		ScreenInfo.scaleLayoutByWidth(pkPanel.getLayoutParams(), 580, 0);

		flashView = findViewById(R.id.v_pk_start_flash);

		glowView = findViewById(R.id.v_pk_start_light);

		pkClockView = findViewById(R.id.v_pk_bg);

		avatarDraweeS = (SimpleDraweeView) findViewById(R.id.iv_pk_head_left);

		guestAvatar = (SimpleDraweeView) findViewById(R.id.iv_pk_head_right);

		bottomBarView = findViewById(R.id.v_pk_anchor_mute);
		bottomBarView.setVisibility(View.GONE);

		extraView = findViewById(R.id.v_pk_vs);

		footerPanel = findViewById(R.id.v_pk_info);

		coinText = (TextView) findViewById(R.id.tv_pk_name_left);

		diamondText = (TextView) findViewById(R.id.tv_pk_name_right);

		volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_pk);
		// the PK progress bar only displays the score, so touches are swallowed
		volumeSeekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		leftScoreText = (TextView) findViewById(R.id.tv_pk_gold_left);

		durationText = (TextView) findViewById(R.id.tv_pk_gold_right);

		rankPanel = findViewById(R.id.v_pk_time);

		pkCountdownText = (TextView) findViewById(R.id.tv_pk_time);

		eavesdropCountText = (TextView) findViewById(R.id.tv_user_count);

		followView = findViewById(R.id.v_rank_no);
		followView.setVisibility(View.GONE);

		guestListView = findViewById(R.id.v_rank);
		guestListView.setVisibility(View.GONE);

		guestAvatars = new SimpleDraweeView[3];
		guestAvatars[0] = (SimpleDraweeView) findViewById(R.id.iv_rank_1);

		guestAvatars[1] = (SimpleDraweeView) findViewById(R.id.iv_rank_2);

		guestAvatars[2] = (SimpleDraweeView) findViewById(R.id.iv_rank_3);

		lockView = findViewById(R.id.v_notice);
		// While visible, lockView consumes every touch so nothing underneath it reacts.
		lockView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		lockView.setVisibility(View.GONE);

		noticeText = (TextView) findViewById(R.id.tv_notice);
		noticeText.setVisibility(View.GONE);

		micImageView = (ImageView) findViewById(R.id.iv_msg_list_bg);

		msgEffectView = (ImageView) findViewById(R.id.iv_msg_list_effect);

		messageListView = (ListView) findViewById(R.id.lv_list);
		messageAdapter = new LiveMessageAdapter(this, this, 0);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// On press, signImage slides right by its own width (X from 0 to 1 of
						// self). If a slide-back from an earlier release is still pending, it is
						// cancelled instead, so the image stays out.
						if (signImage.getVisibility() == View.VISIBLE) {
							// This marks that this press was handled, so the matching ACTION_UP
							// schedules exactly one slide-back.
							isTimerRunning = true;
							if (isLoading) {
								isLoading = false;
								signImage.removeCallbacks(hideRunnable);
							} else {
								TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation
										.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
										0, Animation.RELATIVE_TO_SELF, 0);
								animation.setInterpolator(new LinearInterpolator());
								animation.setDuration(200);
								animation.setFillAfter(true);
								signImage.startAnimation(animation);
							}
						}
						// A touch counts as manual browsing only when the list is away from the
						// bottom. It stamps lastMessageTime and turns off auto-scroll until
						// onScroll reaches the end again.
						if (!isConnected) {
							lastMessageTime = System.currentTimeMillis();
							autoScrollEnabled = false;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (!isConnected) {
							lastMessageTime = System.currentTimeMillis();
							autoScrollEnabled = false;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (signImage.getVisibility() == View.VISIBLE) {
							if (isTimerRunning) {
								isTimerRunning = false;
								isLoading = true;
								// signImage slides back 1000ms after the finger lifts. isLoading
								// stays true until hideRunnable runs or a new press cancels it.
								signImage.postDelayed(hideRunnable, 1000);
							}
						}
						break;
				}
				return false;
			}

			// This slides signImage from 1 back to 0 of its width. setFillAfter keeps it at the
			// end position of each slide.
			final Runnable hideRunnable = new Runnable() {
				@Override
				public void run() {
					if (isLoading) {
						isLoading = false;
						TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation
								.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(200);
						animation.setFillAfter(true);
						signImage.startAnimation(animation);
					}
				}
			};
		});
		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This is true only when the last item is visible, so isConnected here means the
				// list sits at its bottom.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isConnected = true;
					autoScrollEnabled = true;
				} else {
					isConnected = false;
				}
			}
		});

		effectViews = new View[2];
		effectViews[0] = findViewById(R.id.v_effect_1);
		effectViews[0].setVisibility(View.GONE);
		effectViews[1] = findViewById(R.id.v_effect_2);
		effectViews[1].setVisibility(View.GONE);

		effectBgViews = new View[2];
		effectBgViews[0] = findViewById(R.id.v_effect_1_bg);
		effectBgViews[1] = findViewById(R.id.v_effect_2_bg);

		effectHeadViews = new SimpleDraweeView[2];
		effectHeadViews[0] = (SimpleDraweeView) findViewById(R.id.iv_effect_head_1);
		effectHeadViews[1] = (SimpleDraweeView) findViewById(R.id.iv_effect_head_2);

		effectGiftViews = new SimpleDraweeView[2];
		effectGiftViews[0] = (SimpleDraweeView) findViewById(R.id.iv_effect_gift_1);
		effectGiftViews[1] = (SimpleDraweeView) findViewById(R.id.iv_effect_gift_2);

		effectNameTexts = new TextView[2];
		effectNameTexts[0] = (TextView) findViewById(R.id.tv_effect_name_1);
		effectNameTexts[1] = (TextView) findViewById(R.id.tv_effect_name_2);

		effectGiftTexts = new TextView[2];
		effectGiftTexts[0] = (TextView) findViewById(R.id.tv_effect_gift_1);
		effectGiftTexts[1] = (TextView) findViewById(R.id.tv_effect_gift_2);

		effectTotalTexts = new StrokeTextView[2];
		effectTotalTexts[0] = (StrokeTextView) findViewById(R.id.tv_effect_total_1);
		effectTotalTexts[0].setStroke(ScreenInfo.dpToPx(1), 0xFFB26000);
		effectTotalTexts[1] = (StrokeTextView) findViewById(R.id.tv_effect_total_2);
		effectTotalTexts[1].setStroke(ScreenInfo.dpToPx(1), 0xFFB26000);

		effectNumTexts = new TextView[2];
		effectNumTexts[0] = (TextView) findViewById(R.id.tv_effect_num_1);
		effectNumTexts[0].getPaint().setFakeBoldText(true);
		effectNumTexts[1] = (TextView) findViewById(R.id.tv_effect_num_2);
		effectNumTexts[1].getPaint().setFakeBoldText(true);

		effectHitTexts = new StrokeTextView[2];
		effectHitTexts[0] = (StrokeTextView) findViewById(R.id.tv_effect_hit_1);
		effectHitTexts[0].setStroke(ScreenInfo.dpToPx(1), 0xFFC44D19);
		effectHitTexts[1] = (StrokeTextView) findViewById(R.id.tv_effect_hit_2);
		effectHitTexts[1].setStroke(ScreenInfo.dpToPx(1), 0xFFC44D19);

		comboView = findViewById(R.id.v_enter_effect_1);
		comboView.setVisibility(View.GONE);

		comboImageView = (ImageView) findViewById(R.id.iv_enter_effect_1);

		comboDraweeView = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_1_head);

		comboText = (TextView) findViewById(R.id.tv_enter_effect_1_name);

		enterEffect2View = findViewById(R.id.v_enter_effect_2);
		enterEffect2View.setVisibility(View.GONE);

		enterEffect2Image = (ImageView) findViewById(R.id.iv_enter_effect_2);
		enterEffect2Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_2_head);
		enterEffect2NameText = (TextView) findViewById(R.id.tv_enter_effect_2_name);

		enterEffect3View = findViewById(R.id.v_enter_effect_3);
		enterEffect3View.setVisibility(View.GONE);

		enterEffect3Image = (ImageView) findViewById(R.id.iv_enter_effect_3);
		enterEffect3Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_3_head);
		enterEffect3NameText = (TextView) findViewById(R.id.tv_enter_effect_3_name);

		enterEffect100ArrowView = findViewById(R.id.v_enter_effect_100_arrow);
		enterEffect100ArrowView.setVisibility(View.GONE);

		enterEffect100View = findViewById(R.id.v_enter_effect_100);
		enterEffect100View.setVisibility(View.GONE);

		enterEffect100Image = (ImageView) findViewById(R.id.iv_enter_effect_100);
		enterEffect100Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_100_head);
		enterEffect100NameText = (TextView) findViewById(R.id.tv_enter_effect_100_name);

		enterEffect1001View = findViewById(R.id.v_enter_effect_1001);
		enterEffect1001View.setVisibility(View.GONE);

		enterEffect1001Image = (ImageView) findViewById(R.id.iv_enter_effect_1001);
		enterEffect1001Head = (SimpleDraweeView) findViewById(R.id.iv_enter_effect_1001_head);
		enterEffect1001NameText = (TextView) findViewById(R.id.tv_enter_effect_1001);

		activeWebImage = (SimpleDraweeView) findViewById(R.id.iv_active_web);
		activeWebImage.setVisibility(View.GONE);

		activeView = findViewById(R.id.v_active);
		activeView.setVisibility(View.GONE);

		signImage = (ImageView) findViewById(R.id.iv_sign);
		signImage.setVisibility(View.GONE);

		bottomMenuView = findViewById(R.id.v_menu);

		chatTextView = findViewById(R.id.v_chat_text);

		giftButtonText = (TextView) findViewById(R.id.tv_give);

		giftAreaView = findViewById(R.id.v_last_gift_body);

		lastGiftView = findViewById(R.id.v_last_gift);
		lastGiftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap sends once. chatAllowed gates a single hint telling the user that a long
				// press keeps sending, and ActionTracker records that the hint was shown.
				playCurrentFrame();
				if (chatAllowed) {
					chatAllowed = false;
					ActionTracker.setLastGiftTipShown();
					PromptPopup.showPrompt(activity, Gravity.LEFT | Gravity.TOP, "长按即可连续送礼", lastGiftView, -ScreenInfo.dpToPx(72), -ScreenInfo.dpToPx
							(97));
				}
			}
		});
		lastGiftView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Holding the button starts a pool-thread loop that calls playCurrentFrame every
				// 300ms until isAutoPlay is cleared. An interrupt only logs and the loop
				// continues.
				isAutoPlay = true;
				// keep sending while the button is held down
				TimedExecutor.executeTimed(new Runnable() {
					@Override
					public void run() {
						while (isAutoPlay) {
							playCurrentFrame();
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Returning true consumes the long press, so the release does not also fire the
				// click.
				return true;
			}
		});
		lastGiftView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// Both press and release clear isAutoPlay, which ends any running loop.
						// This listener returns false so click and long click still reach the
						// view.
						isAutoPlay = false;
						break;
				}
				return false;
			}
		});

		giftTargetAvatar = (SimpleDraweeView) findViewById(R.id.iv_last_gift);

		giftTargetName = (TextView) findViewById(R.id.tv_last_gift);

		giftTargetDesc = (TextView) findViewById(R.id.tv_last_gift_num);

		giftIconView = findViewById(R.id.v_menu_pk_body);

		menuPkRedPointView = findViewById(R.id.v_menu_pk_red_point);

		updateBottomButtons();

		dialogChat = new Dialog(activity, R.style.DialogTheme);
		Window window = dialogChat.getWindow();
		window.setContentView(R.layout.dialog_live_edit);
		// No dim, a full-screen size and no window animation keep the chat dialog as a transparent
		// overlay on the room. v_out is the area around the chat bar.
		window.setDimAmount(0);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(0);
		dialogChat.findViewById(R.id.v_out).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogChat.dismiss();
				SystemUtils.hideKeyboardFor(etChat);
				// The bottom menu comes back 100ms after the keyboard is asked to hide, not at
				// once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomMenuView.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
		});
		// a large downward shift of the chat bar means the soft keyboard was closed
		dialogChat.findViewById(R.id.v_chat).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
					oldRight, int oldBottom) {
				// The chat bar moving down by more than 24dp is taken as the keyboard closing, but
				// only while the emoticon panel is hidden. When isKeyboardShown is false the first
				// such shift only sets it; only a later shift while it is already true closes the
				// dialog. The emoticon toggle and the etChat click clear it, so the jump from
				// swapping panels is not taken as the keyboard closing.
				if (top > ScreenInfo.dpToPx(24) + oldTop && !isEmoticonShown) {
					if (!isKeyboardShown) {
						isKeyboardShown = true;
					} else {
						dialogChat.dismiss();
						bottomMenuView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		viewNoticeChat = dialogChat.findViewById(R.id.v_chat_notice);
		viewNoticeChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isEmoticonShown = false;
				viewEmoticon.setVisibility(View.GONE);
				dialogChat.dismiss();
				SystemUtils.hideKeyboardFor(etChat);
				bottomMenuView.setVisibility(View.VISIBLE);
				// roomId goes out under the "uid" extra with request code 4. The dialog and
				// keyboard are closed first.
				startActivityForResult(new Intent(activity, LiveChatNoticeActivity.class).putExtra("uid", roomId), 4);
			}
		});
		viewNoticeChat.setVisibility(View.GONE);
		etChat = (EditText) dialogChat.findViewById(R.id.et_chat);
		etChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Enter key is consumed so it adds no line break. Newlines are also stripped
				// before sending.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		etChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coming back from the emoticon panel clears the flag for the same reason.
				if (isEmoticonShown) {
					isKeyboardShown = false;
				}
				isEmoticonShown = false;
				viewEmoticon.setVisibility(View.GONE);
				SystemUtils.showKeyboard(etChat);
			}
		});
		viewEmoticon = dialogChat.findViewById(R.id.v_emoticon);
		viewEmoticon.setVisibility(View.GONE);
		// Below KITKAT the emoticon switch is hidden and the panel can never open.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialogChat.findViewById(R.id.v_emoticon_switch).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isEmoticonShown = !isEmoticonShown;
					if (isEmoticonShown) {
						SystemUtils.hideKeyboardFor(etChat);
						// The emoticon panel appears 100ms after the keyboard is asked to hide, so
						// the two do not overlap.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								viewEmoticon.setVisibility(View.VISIBLE);
							}
						}, 100);
					} else {
						// Clearing the flag makes the layout shift caused by hiding the panel arm
						// the detector instead of closing the dialog.
						isKeyboardShown = false;
						viewEmoticon.setVisibility(View.GONE);
						SystemUtils.showKeyboard(etChat);
					}
				}
			});
		} else {
			dialogChat.findViewById(R.id.v_emoticon_switch).setVisibility(View.GONE);
		}
		dialogChat.findViewById(R.id.v_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mute check comes first. While AppNavigator.getServerTime() is before muteEndTime,
				// nothing else happens and the typed text is kept.
				if (AppNavigator.getServerTime() < muteEndTime) {
					ToastUtils.show("你被禁言中");
				} else if (SystemUtils.checkNetwork(activity, true) && !compareAndSetLoadState(false, false) && etChat.length() > 0) {
					String content = etChat.getText().toString().trim().replace("\n", "");
					// Text that is only whitespace or newlines is refused, but the field is still
					// cleared and the dialog closed.
					if (content.length() == 0) {
						ToastUtils.show("不能发送空白消息");
					} else {
						reportEnter(content);
					}
					etChat.setText("");
					isEmoticonShown = false;
					viewEmoticon.setVisibility(View.GONE);
					dialogChat.dismiss();
					SystemUtils.hideKeyboardFor(etChat);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomMenuView.setVisibility(View.VISIBLE);
						}
					}, 100);
				}
			}
		});
		dialogChat.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				LogUtils.info(className, "dialogChat onShow");
				// This sets the flag up front, so the first large downward shift after the dialog
				// opens closes it.
				isKeyboardShown = true;
				bottomMenuView.setVisibility(View.GONE);
				SystemUtils.showKeyboard(etChat);
				// The keyboard is requested again 100ms later, after the dialog window has
				// settled.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SystemUtils.showKeyboard(etChat);
					}
				}, 100);
				autoScrollEnabled = true;
				// This waits 300ms for the keyboard to resize the layout before jumping to the
				// newest message.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						messageListView.setSelection(messageAdapter.getCount() - 1);
					}
				}, 300);
			}
		});
		dialogChat.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LogUtils.info(className, "dialogChat onCancel");
				autoScrollEnabled = true;
				// A cancel (back key) jumps to the newest message at once, with no delay.
				messageListView.setSelection(messageAdapter.getCount() - 1);
				SystemUtils.hideKeyboardFor(etChat);
				bottomMenuView.setVisibility(View.VISIBLE);
			}
		});
		dialogChat.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtils.info(className, "dialogChat onDismiss");
				// This runs after every close, including cancel, so the next open starts with the
				// keyboard and panel flags reset.
				isEmoticonShown = false;
				viewEmoticon.setVisibility(View.GONE);
				isKeyboardShown = false;
			}
		});
		emoticonKeyboard = new EmojiPanel(this, dialogChat, new EmojiPanel.OnEmojiSelectedListener() {
			@Override
			public void onEmojiSelected(String emoticon) {
				if (!TextUtils.isEmpty(emoticon)) {
					int start = etChat.getSelectionStart();
					// The delete key arrives as this label. Nothing is removed when the cursor is
					// at position 0.
					if (emoticon.equals("删除")) {
						if (start > 0) {
							// an emoticon takes two chars, so remove both at once
							if (start > 1 && emoticonKeyboard.isEmojiCharacter(etChat.getText().charAt(start - 1))) {
								// For example, with the cursor at 4 after a two-char emoticon,
								// chars 2 to 4 are removed.
								etChat.getText().delete(start - 2, start);
							} else {
								etChat.getText().delete(start - 1, start);
							}
						}
					} else {
						// Emoticons are inserted at the cursor, not appended at the end.
						etChat.getText().insert(start, emoticon);
					}
				}
			}
		});
		emoticonKeyboard.init();
	}


    @Override
    public void onLiveMessage(final LiveMessage message) {
        // This readiness guard is repeated in every callback and again inside the type 29
        // background task. When it trips, the message is dropped without touching roomInfo or any
        // view.
        if (compareAndSetLoadState(false, false)) {
            return;
        }
        try {
            // Messages are dispatched by type range. Types 1 to 5 are handled entirely on the UI
            // thread. Types 21 to 30 and 2001 to 3000 share one switch, and 31 to 1000 use
            // another. Types outside these ranges are dropped, and within 2001 to 3000 only 2001
            // to 2003 do anything.
            if (message.type >= 1 && message.type <= 5) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only types 1 to 3 about the current user update session and room
                            // state. Other users' messages, and types 4 and 5, only feed the PK,
                            // notice and message-list handling below.
                            if (message.userId == UserSession.getUserId() && message.type <= 3) {
                                // Once set, role 5 is kept, and type 1 to 3 messages never replace
                                // it. Type 35 below writes the role without this check.
                                if (roomInfo.rank != 5) {
                                    roomInfo.rank = message.status;
                                }
                                UserSession.gold = message.balance;
                                roomInfo.micVolume = message.micVolume;
                                roomInfo.playVolume = message.playVolume;
                                // A negative levelIcon means no change, while 0 and above replace
                                // the stored icon. Type 40 follows the same rule.
                                if (message.levelIcon >= 0) {
                                    roomInfo.levelIcon = message.levelIcon;
                                }
                                scheduleHeartbeat(message.heartbeatInterval);
                            }
                            if (message.userInfo != null) {
                                handlePkEvent(message.userInfo.index, message);
                            }
                            handleNotice(message);
                            // Hidden messages (isMuted: the user's own) still go through the PK and
                            // notice handling above. They are only kept out of the visible list.
                            if (!message.isMuted) {
                                addMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (message.type >= 21 && message.type <= 30 || message.type >= 2001 && message.type <= 3000) {
                switch (message.type) {
                    case 21:
                        switch (message.highlight) {
                            case 1:
                            case 5:
                                // Subtypes 1 and 5 build the same ChatMessage. Subtype 1 goes to
                                // chatMessages2 and subtype 5 goes to systemMessages.
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.content = message.content;
                                chatMessage.count = message.index;
                                chatMessage.type = message.joinCount;
                                if (message.highlight == 1) {
                                    chatMessages2.add(chatMessage);
                                } else {
                                    systemMessages.add(chatMessage);
                                }
                                break;
                            case 2:
                                currentNotice = message.content;
                                currentNoticeType = message.joinCount;
                                currentNoticeRepeat = message.index;
                                break;
                            case 3:
                            case 4:
                                roomInfo.roomTitle = message.content;
                                break;
                            // Unknown subtypes return before the refresh, so showNoticeView runs
                            // only after one of the fields above has changed.
                            default:
                                return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showNoticeView();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 22:
                        roomInfo.guests = message.fans;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshMicSeats();
                                    updateCallButton();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 23:// 关闭房间
                        // Only debug builds, admins and role 1 keep the server's reason text. For
                        // everyone else closeReason stays as it was.
                        if (UpdateManager.isDebug || isAdmin || roomInfo.rank == 1) {
                            closeReason = message.content;
                        }
                        closeRoom("房间已关闭", true);
                        LogUtils.info(className, "exit : 8");
                        return;
                    case 24:// 旁听
                        roomInfo.giftCount = message.totalFans;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    eavesdropCountText.setText("旁听  " + roomInfo.giftCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 25:
                        roomInfo.admins = message.admins;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshGuestAvatars();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 26:// 房间名
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((TextView) findViewById(R.id.tv_title)).setText(message.content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 27:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showRedPacket(new OrderInfo(message.levelStart, message.levelEnd,
                                            message.extra, message.userId, message.nickname, message.lastWord));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 28:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showActivityEntry(message);
                                    handleNotice(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 29:// 切换主播
                        TimedExecutor.executeTimed(new Runnable() {
                            @Override
                            public void run() {
                                // The age lookup runs on the pool thread before the guard, and the
                                // guard is checked again after it. Room fields are written only if
                                // the guard still passes at that point.
                                int age = ProfileManager.getInstance().getAge(message.userId);
                                if (compareAndSetLoadState(false, false)) {
                                    return;
                                }
                                try {
                                    roomInfo.anchorAge = age;
                                    roomInfo.nickname = message.content;
                                    roomInfo.anchorUid = message.userId;
                                    roomInfo.channelId = message.channelId;
                                    // Users who can invite skip the switch. Only the others
                                    // point LiveRoomController at the new anchor and channel.
                                    if (!canInvite) {
                                        LiveRoomController.updatePcState(message.userId, message.channelId);
                                    }
                                    roomInfo.roomDesc = message.nickname;
                                    roomInfo.roomImage = message.lastWord;
                                    roomInfo.avatar = message.cover;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                refreshRoomHeader();

                                                // A new anchor starts with an empty mic list and no
                                                // pending applications. Seats, apply state and apply
                                                // count are therefore reset together before
                                                // updateCallButton runs.
                                                roomInfo.guests = new ArrayList<>();
                                                refreshMicSeats();

                                                callApplying = false;
                                                roomInfo.applyCount = 0;
                                                updateCallButton();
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
                        // This case breaks instead of returning, so an anchor switch also updates
                        // the popularity rank from message.rank while the background task is still
                        // running.
                        break;
                    case 30:
                        break;
                    case 2001:
                        // The current user's own gift events are ignored here, and only other
                        // users' gifts are queued.
                        if (message.userId == UserSession.getUserId()) {
                            return;
                        }
                        giftQueue.add(message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playNextGift();
                            }
                        });
                        return;
                    case 2002:
                        roomInfo.liveStatus = message.status;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshRoomHeader();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    case 2003:
                        // PK updates that carry no pk block are dropped.
                        if (message.pk != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onPkUpdate(message.pk);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        return;
                    default:
                        return;
                }
                // 人气榜
                roomInfo.minLevel = message.rank;
                // Only types 29 and 30 reach this point, because every other case in the switch
                // above returns. The rank is stored before posting, so the runnable reads the
                // value from this message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A rank of 0 or below hides the label. Ranks 1 to 9 get a leading
                            // zero: rank 7 shows "人气榜: 07" and rank 12 shows "人气榜: 12".
                            if (roomInfo.minLevel > 0) {
                                popularityText.setText("人气榜: " +
                                        (roomInfo.minLevel < 10 ? ("0" + roomInfo.minLevel)
                                                : roomInfo.minLevel));
                                popularityText.setVisibility(View.VISIBLE);
                            } else {
                                popularityText.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (message.type >= 31 && message.type <= 1000) {
                switch (message.type) {
                    case 31:
                        // The mute end time is only stored here. No UI refresh is posted for a
                        // mute change.
                        muteEndTime = message.expireTime;
                        break;
                    case 32:// 踢出房间
                        closeRoom("你已被踢出房间", false);
                        LogUtils.info(className, "exit : 8");
                        break;
                    case 33:// 邀请参与热线
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new PromptDialog(activity, true, null, "主播邀请你参与热线", "拒绝", "同意",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    TimedExecutor.executeTimed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Operation 3 is sent with the anchor's user id, not
                                                                // the room id.
                                                                liveManager.sendOperation(roomInfo.anchorUid, 3, 0);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }, true).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 34:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new PromptDialog(activity, false, "通知", message.content, "确定").show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 35:
                        // This overwrites the role unconditionally, including a role of 5 that the
                        // type 1 to 3 handling keeps.
                        roomInfo.rank = message.status;
                        break;
                    case 36:
                        UserSession.gold = message.balance;
                        break;
                    case 37: {
                        // The count is stored for every user, but the label is updated only for
                        // users who can invite.
                        roomInfo.applyCount = message.totalFans;
                        if (canInvite) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callApplyCountText.setText(roomInfo.applyCount + "人");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    break;
                    case 38://pc登录
                        // The prompt appears only while the hotline mic is on, and its button
                        // turns the mic UI off.
                        if (hotlineMicOn) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        new PromptDialog(activity, false, null, "已打开PC端直播，请关闭麦克风",
                                                "关闭麦克风", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setHotlineMicUi(false);
                                            }
                                        }, true).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 39:
                        roomInfo.micVolume = message.micVolume;
                        roomInfo.playVolume = message.playVolume;
                        break;
                    case 40:
                        if (message.levelIcon >= 0) {
                            roomInfo.levelIcon = message.levelIcon;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handleNotice(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 41:// 邀请上麦
                        // Users who can invite never see the invite prompt.
                        if (canInvite) {
                            return;
                        }
                        // Admins accept automatically with operation 8 on their own roomId. The
                        // dialog path below answers with message.roomId instead, using 9 to refuse
                        // and 8 to accept.
                        if (isAdmin) {// 自动同意
                            TimedExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        liveManager.sendOperation(roomId, 8, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The inviter name falls back to a fixed text when the
                                        // message carries no nickname.
                                        String s = "官方直播间管理员";
                                        if (!TextUtils.isEmpty(message.nickname)) {
                                            s = message.nickname;
                                        }
                                        PromptDialog confirmDialog = new PromptDialog(activity, false, null,
                                                s + "诚邀您上麦直播", "拒绝", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                TimedExecutor.executeTimed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        liveManager.sendOperation(message.roomId, 9, 0);
                                                    }
                                                });
                                            }
                                        }, "同意", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                TimedExecutor.executeTimed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        liveManager.sendOperation(message.roomId, 8, 0);
                                                    }
                                                });
                                            }
                                        }, true);
                                        confirmDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    case 43:
                        // Invites are queued only while no PK is running. The list is created on
                        // first use.
                        if (pkInfo == null) {
                            if (audienceList == null) {
                                audienceList = new ArrayList<>();
                            }
                            audienceList.add(message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNextInvite();
                                }
                            });
                        }
                        break;
                    case 44:
                    case 45: {
                        // Only a refusal for the countdown currently running reaches the dialog,
                        // and only while no PK is active. Refusals for an older pkId are ignored.
                        if (pkInfo == null && countdownTask != null && countdownTask.pkId == message.sendTime) {
                            // Zeroing endTime ends the wait and marks the invite as answered. If
                            // both 44 and 45 arrive for the same pkId, the dialog is shown only once.
                            if (countdownTask.endTime > 0) {
                                countdownTask.endTime = 0;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PromptDialog confirmDialog = new PromptDialog(activity, true, null,
                                                "对方未接受你发起的PK", "确定");
                                        confirmDialog.show();
                                    }
                                });
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception during dispatch is printed and only this message is lost. Later
            // messages are still handled.
            e.printStackTrace();
        }
    }


    @Override
    public void onJoinResult(final boolean success, final String message) {
        if (compareAndSetLoadState(false, false)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the room info is loaded. On failure an empty message is replaced with
                // a create-room text for admins and an enter-room text for everyone else.
                if (success) {
                    loadLiveInfo();
                } else {
                    closeRoom(TextUtils.isEmpty(message) ? (isAdmin ? "创建房间失败，请稍后重试"
                            : "进入房间失败，请稍后重试") : message, false);
                }
            }
        });
    }


    @Override
    protected void initData() {
        showProgress(null, "连接中...", false);
        // Room entry runs on the pool thread while the connecting progress stays on screen.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                if (liveManager.enterRoom(roomId)) {
                    if (LiveRoomController.engineType != 0) {
                        // The server may place the user in a room other than the one requested. In
                        // that case the local id is replaced and the flags are recomputed: admin
                        // means the room id equals the user's id, and canInvite and hotlineMicOn
                        // start equal to isAdmin. When the ids match, these flags keep their
                        // earlier values.
                        if (liveManager.roomId != roomId) {
                            roomId = liveManager.roomId;
                            isAdmin = roomId == UserSession.getUserId();
                            canInvite = isAdmin;
                            hotlineMicOn = canInvite;
                        }
                        // The audio room is joined only after the permission check passes.
                        // Otherwise this task ends without joining and without finishing.
                        if (LiveRoomController.checkPermission(activity)) {
                            LiveRoomController.init(activity, LiveRoomActivity.this, roomId);
                        }
                    } else {
                        // Without mic support the screen closes with an upgrade notice. A failed
                        // room entry closes with an empty message.
                        closeRoom("请升级新版本", false);
                    }
                } else {
                    closeRoom("", false);
                    LogUtils.info(className, "exit : 3");
                }
            }
        });
    }


    @Override
    public void onNetworkError(final boolean fatal, final String message) {
        if (compareAndSetLoadState(false, false)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fatal error only offers to leave. Otherwise a reconnect starts, and its
                // progress is shown only when a voice engine is chosen, though reconnect is
                // called either way.
                if (fatal) {
                    new PromptDialog(activity, false, null,
                            TextUtils.isEmpty(message) ? "网络不稳定，请重进直播间" : message, "知道了",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeRoom(null, false);
                                }
                            }, true).show();
                } else {
                    if (LiveRoomController.engineType != 0) {
                        showProgress(null, "正在断线重连，请稍后...", false);
                    }
                    LiveRoomController.reconnect();
                }
            }
        });
    }


    @Override
    public void onReconnectResult(final boolean success, final String message) {
        if (compareAndSetLoadState(false, false)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    // Mic and playback are restored only for non-admins who can invite or are
                    // blocked, and the mic only if the hotline mic was on. The progress shown by
                    // onNetworkError is dismissed afterwards.
                    if (!isAdmin && (canInvite || isBlocked)) {
                        if (hotlineMicOn) {
                            LiveRoomController.restoreMic();
                        }
                        LiveRoomController.restorePlay();
                    }
                    ToastUtils.show(TextUtils.isEmpty(message) ? "断线重连成功" : message);
                    cancelLoading();
                } else {
                    new PromptDialog(activity, false, null,
                            TextUtils.isEmpty(message) ? "断线重连失败，请稍后重进" : message, "知道了",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeRoom(null, false);
                                }
                            }, true).show();
                }
            }
        });
    }


    @Override
    public void onMicUpResult(boolean success, String message) {
        if (success) {
            LiveRoomController.startPush(0L);
            ToastUtils.show("上麦成功");
        } else {
            ToastUtils.show("上麦失败 " + message);
        }
    }


    @Override
    public void onMicDownResult(boolean success, String message) {
        // Publishing is stopped whether or not the server confirmed leaving the mic.
        LiveRoomController.stopPush();
        if (success) {
            ToastUtils.show("已下麦");
        } else {
            ToastUtils.show("下麦失败 " + message);
        }
    }


    public void playCurrentFrame() {
        // Sends the last chosen gift again. A selected gift id of 0 or below means none was sent
        // yet. A count of 0 or below sends one: selectedCount 0 gives 1, and 3 gives 3.
        if (compareAndSetLoadState(false, false) || roomInfo.seats == null || roomInfo.selectedGiftId <= 0) {
            return;
        }
        sendGift(roomInfo.seats.get(roomInfo.selectedGiftId), -1,
                roomInfo.selectedCount > 0 ? roomInfo.selectedCount : 1);
    }


	@Override
	public void recoverLive() {
		if (compareAndSetLoadState(false, false)) {
			return;
		}
		//直播恢复 获取直播间信息
		LogUtils.info(className, "onRecoverLive start");
		TimedExecutor.executeTimed(new Runnable() {
			@Override
			public void run() {
				LiveRoomInfo roomInfo1 = LiveRoomManager.getInstance().loadRoomInfo(roomId, false, false, false);
				if (compareAndSetLoadState(false, false)) {
					return;
				}

				// zd marks whether a fetched room info should replace the current one; it is set
				// false whenever the result is null or has an id (startTime) <= 0.
				boolean zd = true;
				if (roomInfo1 != null && roomInfo1.startTime <= 0) {
					zd = false;
					// Only the code -180901 ends the live; other non-positive results leave the
					// screen unchanged.
					if (roomInfo1.getResultCode() == -180901) {
						//直播结束
						closeRoom("\u76f4\u64ad\u5df1\u7ed3\u675f", false);
						LogUtils.info(className, "exit : onRecoverLive");
					}
				} else if (roomInfo1 == null) {
					zd = false;
					// A null result is fetched once more before giving up.
					roomInfo1 = LiveRoomManager.getInstance().loadRoomInfo(roomId, false, false, false);
					if (compareAndSetLoadState(false, false)) {
						return;
					}
					if (roomInfo1 != null && roomInfo1.startTime <= 0) {
						if (roomInfo1.getResultCode() == -180901) {
							//直播结束
							closeRoom("\u76f4\u64ad\u5df1\u7ed3\u675f", false);
							LogUtils.info(className, "exit : onRecoverLive");
						}
					} else if (roomInfo1 != null) {
						zd = true;
					}
				}
				if (zd) {
					try {
						scheduleHeartbeat(roomInfo1.heartbeat);

						// The field is replaced before the UI runnable is posted, because that
						// runnable reads roomInfo.seats.
						roomInfo = roomInfo1;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//重新刷新界面
								loadRoomState(true);
								giftMap = roomInfo.seats;
								// If the dialog is open, it is closed and opened again through
								// onClickGive so it is rebuilt after giftMap is replaced.
								if (giftDialog != null){
									if (giftDialog.isShowing()){
										giftDialog.cancel();
										onClickGive(null);
									}
								}
								LogUtils.info(className, "onRecoverLive sucess");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					cancelLoading();
				}
			}
		});
	}


	@Override
	public void buyFan() {
		if (compareAndSetLoadState(false, false)){
			return;
		}
		if (roomInfo.isLocked){
			return;
		}
		// Request code 1 is handled in onActivityResult.
		startActivityForResult(new Intent(activity, DHFanBuyActivity.class).putExtra("uid", roomInfo.anchorUid).putExtra("name", roomInfo.roomDesc).putExtra("head", roomInfo.roomImage), 1);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled screens change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10103:
					// Request code 10103 is passed to the Tencent SDK with a listener that ignores
					// every outcome.
					Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {

						@Override
						public void onComplete(Object o) {
						}

						@Override
						public void onError(UiError uiError) {
						}

						@Override
						public void onCancel() {
						}
					});
					break;
				case 3: {
					if (goldText != null) {
						goldText.setText(Integer.toString(UserSession.gold));
					}

					int id = data.getIntExtra("id", 0);
					int gold = data.getIntExtra("gold", 0);
					String title = data.getStringExtra("title");
					// Both extras default to 0, so a red packet is shown only when both id and
					// gold are positive.
					if (id > 0 && gold > 0) {
						showRedPacket(new OrderInfo(id, gold, title, UserSession.getUserId(), UserSession.getProfile().nickname, UserSession.getProfile().avatarUrl));
					}
					break;
				}
				case 4:
					reportEnter(data.getStringExtra("content"));
					break;
				case 1:
					long fanId = data.getLongExtra("uid", 0L);
					if (fanId == roomId){
						setMicLocked(true);
					}
					break;
				case 2:
					int newId = data.getIntExtra("id", -1);
					// The default is -1, so an id of 0 is still accepted.
					if (newId >= 0){
						roomInfo.status = newId;
						updateTopIcon();
					}
					break;
			}
		}
	}


	public void onClickAnchor(View v) {
		if (compareAndSetLoadState(false, false)) {
			return;
		}
		if (canInvite) {
			if (hotlineMicOn){
				setHotlineMicUi(false);
			} else {
				setHotlineMicUi(true);
			}
		} else{
			showUserActions(roomInfo.anchorUid, 2);
		}
	}


	public void onClickAnchorRank(View v) {
		if (compareAndSetLoadState(false, false)) {
			return;
		}
		startActivity(new Intent(activity, RankAnchorActivity.class).putExtra("live", true));
	}


	public void onClickCall(View v) {
		if (compareAndSetLoadState(false, false)) {
			return;
		}
		if (canInvite) {
			openActivity(LiveHotlineActivity.class);
		} else {
			if (isBlocked){
				leaveMic(true, true);
			} else {
				AppLog.logMessage(callApplying ? "click_livehouse_cancel" : "click_livehouse_apply");

				showProgress(null, callApplying ? "正在取消申请..." : "正在申请热线...", false);

				TimedExecutor.executeTimed(new Runnable() {
					@Override
					public void run() {
						// Mode 2 cancels a pending application and mode 1 applies; the flag is
						// flipped only when the call returns true.
						if (liveManager.sendAction(roomInfo.anchorUid, callApplying ? 2 : 1, 0)) {
							if (compareAndSetLoadState(false, false)) {
								return;
							}
							callApplying = !callApplying;

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateCallButton();
									ToastUtils.show(callApplying ? "已申请热线" : "已取消申请");
								}
							});
						}
						// The progress is dismissed whether or not the request succeeded.
						hideLoading();
					}
				});
			}
		}
	}


	public void onClickChat(View v) {
		if (compareAndSetLoadState(false, false)) {
			return;
		}
		// The notice is shown to admins, or when noticeMode is 3 or 1.
		viewNoticeChat.setVisibility(!isAdmin && roomInfo.noticeMode != 3 && roomInfo.noticeMode != 1 ? View.GONE : View.VISIBLE);
		dialogChat.show();
	}


	public void onClickClose(View v) {
		onBack(false);
	}


	public void onClickFollowAnchor(View v) {
		if (compareAndSetLoadState(false, false)) {
			return;
		}
		AppLog.logMessage("click_livehouse_attention");

		AppNavigator.setFollow(activity, roomInfo.anchorUid, true, new Runnable() {
			@Override
			public void run() {
				if (compareAndSetLoadState(false, false)) {
					return;
				}
				try {
					// v becomes 3 when the follow found both following each other, otherwise 2.
					roomInfo.followState = RelationRepository.getInstance().bothFollowed ? 3 : 2;
					bannerView.setEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}


    public void onClickGive(View v) {
        if (compareAndSetLoadState(false, false)) {
            return;
        }

        boolean loadGold;
        // A list fetched by an earlier call replaces the room's gifts here, and dropping
        // giftDialog forces a rebuild from it. When the selected gift is missing from the new
        // list, the rebuild resets the selection from a page's first slot.
        if (giftMap == null) {
            loadGold = false;
        } else {
            roomInfo.seats = giftMap;
            loadGold = !giftMap.containsKey(roomInfo.selectedGiftId);
            giftMap = null;
            giftDialog = null;
        }

        // The fetch runs on every open, so the dialog shown by this call uses the list already in
        // roomInfo. The fresh list only takes effect on the next call.
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                giftMap = LiveRoomManager.getInstance().loadGiftMap(roomInfo.anchorUid);
                if(compareAndSetLoadState(false,false)){
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (goldText != null) {
                                goldText.setText(Integer.toString(UserSession.gold));
                            }
                            // If the fetch ends while the dialog is still open, closing and
                            // reopening it runs the swap above and rebuilds the dialog with the
                            // new list.
                            if (giftMap != null && giftDialog != null && giftDialog.isShowing()) {
                                giftDialog.cancel();
                                onClickGive(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Checked after the fetch is started, so a room with no gifts still gets a list for the
        // next tap.
        if (roomInfo.seats == null || roomInfo.seats.size() == 0) {
            ToastUtils.show("暂无可选礼物");
            return;
        }

        try {
            final int size = roomInfo.seats.size();
            // The dialog is built once and reused. Everything in this block runs only on the first
            // open or after a list swap.
            if (giftDialog == null) {
                giftDialog = new Dialog(activity, R.style.DialogTheme);
                Window window = giftDialog.getWindow();
                window.setContentView(R.layout.dialog_live_gift);

                // Nothing behind the dialog is dimmed, and the dialog covers the whole window. On
                // API 19 and up the status bar is translucent so the layout can extend under it.
                window.setDimAmount(0f);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

                window.setWindowAnimations(R.style.DialogBottomAnim);
                View v_out = giftDialog.findViewById(R.id.v_out);

                v_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        giftDialog.cancel();
                    }
                });

                // Without red packet ids the red packet entry is hidden. Otherwise it opens the
                // red packet screen with request code 3.
                if (roomInfo.tagIds != null) {
                    giftDialog.findViewById(R.id.v_red_packet).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (compareAndSetLoadState(false, false)) {
                                return;
                            }

                            startActivityForResult(new Intent(activity, LiveRedPacketActivity.class)
                                    .putExtra("max_num", roomInfo.songCount)
                                    .putIntegerArrayListExtra("list_red",roomInfo.tagIds),3);
                        }
                    });
                } else {
                    giftDialog.findViewById(R.id.v_red_packet).setVisibility(View.GONE);
                }

                // In all three arrays, index 0 is the regular gift tab and index 1 is the
                // exclusive tab.
                final View[] tagViews = new View[2];
                tagViews[0] = giftDialog.findViewById(R.id.v_gift_tag);
                tagViews[1] = giftDialog.findViewById(R.id.v_sole_tag);

                final TextView[] tagTexts = new TextView[2];
                tagTexts[0] = (TextView) giftDialog.findViewById(R.id.tv_gift_tag);
                tagTexts[1] = (TextView) giftDialog.findViewById(R.id.tv_sole_tag);

                final View[] tagLines = new View[2];
                tagLines[0] = giftDialog.findViewById(R.id.v_gift_line);
                tagLines[1] = giftDialog.findViewById(R.id.v_sole_line);

                final View[] giftViews = new View[size];

                freeTexts = new TextView[size];
                luckyViews = new View[size];

                final int[] giftIds = new int[]{R.id.v_1, R.id.v_2, R.id.v_3, R.id.v_4, R.id.v_5, R.id.v_6, R.id.v_7, R.id.v_8};
                final int[] iconIds = new int[]{R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8};
                final int[] hitIds = new int[]{R.id.v_hit_1, R.id.v_hit_2, R.id.v_hit_3, R.id.v_hit_4,
                        R.id.v_hit_5, R.id.v_hit_6, R.id.v_hit_7, R.id.v_hit_8};
                final int[] nameIds = new int[]{R.id.tv_name_1, R.id.tv_name_2, R.id.tv_name_3, R.id.tv_name_4,
                        R.id.tv_name_5, R.id.tv_name_6, R.id.tv_name_7, R.id.tv_name_8};
                final int[] freeIds = new int[]{R.id.tv_free_1, R.id.tv_free_2, R.id.tv_free_3, R.id.tv_free_4,
                        R.id.tv_free_5, R.id.tv_free_6, R.id.tv_free_7, R.id.tv_free_8};
                final int[] priceIds = new int[]{R.id.tv_price_1, R.id.tv_price_2, R.id.tv_price_3, R.id.tv_price_4,
                        R.id.tv_price_5, R.id.tv_price_6, R.id.tv_price_7, R.id.tv_price_8};
                final int[] lineIds = new int[]{R.id.v_price_line_1, R.id.v_price_line_2, R.id.v_price_line_3, R.id.v_price_line_4,
                        R.id.v_price_line_5, R.id.v_price_line_6, R.id.v_price_line_7, R.id.v_price_line_8};

                // Gifts from the first one offered only by this anchor (soleUid) onwards go to the
                // exclusive pages
                int pagerGiftCount = 0;
                // Counts the leading gifts whose soleUid is not positive. This relies on the
                // LinkedHashMap keeping regular gifts first, because every gift after the first
                // sole one counts as exclusive, whatever its own soleUid.
                for (Map.Entry<Integer, BadgeInfo> entry : roomInfo.seats.entrySet()) {
                    if (entry.getValue().soleUid > 0) {
                        break;
                    }
                    ++pagerGiftCount;
                }
                // If the very first gift is a sole one, the count is 0 and every gift is
                // treated as regular. If no gift has one, the count equals size. Either way there
                // are no exclusive pages.
                final int soleCount = pagerGiftCount > 0 ? size - pagerGiftCount : 0;

                pagerGiftCount = pagerGiftCount > 0 ? pagerGiftCount : size;

                // Must match the eight slot ids in each array above.
                final int giftPager = 8;

                // Ceiling division: 10 regular gifts give 10/8 + 1 = 2 pages, and 16 give exactly
                // 2.
                final int giftPageCount = pagerGiftCount / giftPager + (pagerGiftCount % giftPager > 0 ? 1 : 0);
                final int soleGiftPageCount = soleCount / giftPager + (soleCount % giftPager > 0 ? 1 : 0);
                final int totalGiftPageCount = giftPageCount + soleGiftPageCount;

                final List<View> pointList = new ArrayList<>();
                // Page dots appear only when there is more than one page, and the first starts
                // selected. Otherwise pointList stays empty and page changes touch no dots.
                if (totalGiftPageCount > 1) {
                    LinearLayout v_point = (LinearLayout) giftDialog.findViewById(R.id.v_point);
                    for (int i = 0; i < totalGiftPageCount; ++i) {
                        View child = new View(activity);

                        // Dots are 6dp squares spaced 7dp apart.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenInfo.dpToPx(6),
                                ScreenInfo.dpToPx(6));

                        if (i == 0) {
                            child.setBackgroundResource(R.drawable.shape_live_gift_point_s);
                        } else {
                            params.leftMargin = ScreenInfo.dpToPx(7);
                            child.setBackgroundResource(R.drawable.shape_live_gift_point_n);
                        }

                        v_point.addView(child, params);
                        pointList.add(child);
                    }
                }

                final ViewPager viewPager = (ViewPager) giftDialog.findViewById(R.id.viewpager);
                final List<View> pagerList = new ArrayList<>();

                int giftIndex = 0;
                Iterator<Map.Entry<Integer, BadgeInfo>> iterator = roomInfo.seats.entrySet().iterator();
                for (int i = 0; i < totalGiftPageCount; ++i) {
                    final View pagerView = View.inflate(activity, R.layout.page_live_gift, null);

                    int countIndex = 0;
                    int giftPos = i * giftPager;
                    while (countIndex < giftPager) {
                        // Slot positions run across all pages as page*8+slot. On a regular page,
                        // slots past the last regular gift stay invisible. Exclusive gifts start
                        // at the first slot of page giftPageCount, and their slots past
                        // giftPageCount*8+soleCount are hidden. With 10 regular and 3 exclusive
                        // gifts, page 0 holds gifts 0-7, page 1 holds 8-9 with six blank slots,
                        // and page 2 holds 10-12 with five blank slots.
                        if (giftPos >= pagerGiftCount) {
                            if (soleGiftPageCount <= 0 || i < giftPageCount
                                    || giftPos >= giftPageCount * giftPager + soleCount) {
                                pagerView.findViewById(giftIds[countIndex]).setVisibility(View.INVISIBLE);
                                ++countIndex;
                                ++giftPos;
                                continue;
                            }
                        }

                        // Gifts are taken in map order, and the filled slots add up to exactly
                        // size. So next() is never called past the end, and giftIndex follows the
                        // same order as the label refresh below.
                        final BadgeInfo gift = iterator.next().getValue();

                        final int index = giftIndex;

                        giftViews[giftIndex] = pagerView.findViewById(giftIds[countIndex]);
                        giftViews[giftIndex].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A plain tap closes the dialog, records the gift as the selection
                                // with count 1, and sends it once.
                                giftDialog.cancel();
                                roomInfo.selectedGiftId = gift.id;
                                roomInfo.selectedCount = 1;
                                giftTargetName.setText(gift.name);
                                giftTargetDesc.setText("");
                                ImageUtils.loadDraweeImageResized(giftTargetAvatar, gift.icon, 0, 0);
                                sendGift(gift, index, 1);
                            }
                        });

                        // Gifts with combos get the combo marker and a long-press quantity picker.
                        // A new quantity dialog is built on each long press.
                        if (gift.items != null) {
                            pagerView.findViewById(hitIds[countIndex]).setVisibility(View.VISIBLE);
                            final int finalGiftIndex = giftIndex;
                            giftViews[finalGiftIndex].setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    giftNumDialog = new Dialog(activity, R.style.DialogTheme);
                                    giftNumDialog.getWindow().setContentView(R.layout.dialog_live_gift_num);
                                    giftNumDialog.setCancelable(true);
                                    giftNumDialog.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            giftNumDialog.cancel();
                                        }
                                    });

                                    ImageUtils.loadDraweeImageResized((SimpleDraweeView) giftNumDialog.findViewById(R.id.iv_gift), gift.icon, 0, 0);
                                    ((TextView) giftNumDialog.findViewById(R.id.tv_name)).setText(gift.name);

                                    LinearLayout v_num_list = (LinearLayout) giftNumDialog.findViewById(R.id.v_num_list);

                                    for (final CountedText combo : gift.items) {
                                        View child = View.inflate(activity, R.layout.item_live_gift_num, null);
                                        ((TextView) child.findViewById(R.id.tv_count)).setText("连送" + combo.count);
                                        ((TextView) child.findViewById(R.id.tv_des)).setText(combo.text);
                                        child.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Picking a quantity closes both dialogs and records
                                                // the gift with that count before sending.
                                                giftNumDialog.cancel();
                                                giftDialog.cancel();
                                                roomInfo.selectedGiftId = gift.id;
                                                roomInfo.selectedCount = combo.count;
                                                giftTargetName.setText(gift.name);
                                                giftTargetDesc.setText("x" + combo.count);
                                                ImageUtils.loadDraweeImageResized(giftTargetAvatar, gift.icon, 0, 0);
                                                sendGift(gift, finalGiftIndex, combo.count);
                                            }
                                        });

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.bottomMargin = ScreenInfo.dpToPx(15);
                                        v_num_list.addView(child, params);
                                    }

                                    giftNumDialog.show();
                                    return true;
                                }
                            });
                        } else {
                            pagerView.findViewById(hitIds[countIndex]).setVisibility(View.GONE);
                        }

                        ImageUtils.loadDraweeImageResized((SimpleDraweeView) pagerView.findViewById(iconIds[countIndex]), gift.icon, 0, 0);
                        ((TextView) pagerView.findViewById(nameIds[countIndex])).setText(gift.name);
                        ((TextView) pagerView.findViewById(priceIds[countIndex])).setText(
                                Integer.toString(gift.price));

                        freeTexts[giftIndex] = (TextView) pagerView.findViewById(freeIds[countIndex]);
                        luckyViews[giftIndex] = pagerView.findViewById(lineIds[countIndex]);

                        if (countIndex == 0 && loadGold) {
                            roomInfo.selectedGiftId = gift.id;
                            roomInfo.selectedCount = 1;
                            ImageUtils.loadDraweeImageResized(giftTargetAvatar, gift.icon, 0, 0);
                            giftTargetName.setText(gift.name);
                            giftTargetDesc.setText("");
                        }

                        // The combo hint is tied to the first gift on the first page, and only
                        // when that gift has combos. hintShown is cleared on the first show, so
                        // the hint appears at most once until the flag is set again.
                        if (i == 0 && countIndex == 0 && hintShown && gift.items != null) {
                            giftDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    if (hintShown) {
                                        hintShown = false;
                                        ActionTracker.onComboHintShown();
                                        PromptPopup.showPrompt(activity, Gravity.TOP | Gravity.RIGHT,
                                                "带“连”的礼物长按可发起连送", giftViews[0], ScreenInfo.scaleWidth(125), -ScreenInfo.dpToPx(145));
                                    }
                                }
                            });
                        }
                        ++countIndex;
                        ++giftPos;
                        ++giftIndex;
                    }
                    pagerList.add(pagerView);
                }

                viewPager.setAdapter(new ViewPagerAdapter(pagerList));

                final int finalSoleCount = soleCount;
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {
                        if (pointList != null) {
                            int size = pointList.size();
                            for (int p = 0; p < size; ++p) {
                                pointList.get(p).setBackgroundResource(p == i ?
                                        R.drawable.shape_live_gift_point_s : R.drawable.shape_live_gift_point_n);
                            }

                            // Tab highlighting only applies when there are exclusive gifts. Any
                            // page from giftPageCount on belongs to the exclusive tab.
                            if (finalSoleCount > 0) {
                                if (viewPager.getCurrentItem() < giftPageCount) {
                                    tagViews[0].setBackgroundResource(R.drawable.ic_live_gift_tag_s);
                                    tagTexts[0].setTextColor(0xff444444);
                                    tagLines[0].setVisibility(View.VISIBLE);
                                    tagViews[1].setBackgroundResource(R.drawable.ic_live_gift_solo_n);
                                    tagTexts[1].setTextColor(0xffBBBBBB);
                                    tagLines[1].setVisibility(View.GONE);
                                } else {
                                    tagViews[0].setBackgroundResource(R.drawable.ic_live_gift_tag_n);
                                    tagTexts[0].setTextColor(0xffBBBBBB);
                                    tagLines[0].setVisibility(View.GONE);
                                    tagViews[1].setBackgroundResource(R.drawable.ic_live_gift_solo_s);
                                    tagTexts[1].setTextColor(0xff444444);
                                    tagLines[1].setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                // The tabs jump without animation to page 0 or to the first exclusive page. They
                // only act when the pager is on the other tab's pages.
                if (soleCount > 0) {
                    giftDialog.findViewById(R.id.v_menu_gift).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewPager.getCurrentItem() >= giftPageCount) {
                                viewPager.setCurrentItem(0, false);
                            }
                        }
                    });

                    View v_menu_sole = giftDialog.findViewById(R.id.v_menu_sole);
                    v_menu_sole.setVisibility(View.VISIBLE);
                    v_menu_sole.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewPager.getCurrentItem() < giftPageCount) {
                                viewPager.setCurrentItem(giftPageCount, false);
                            }
                        }
                    });
                } else {
                    // Without exclusive gifts, the exclusive tab is hidden along with the regular
                    // tab's underline.
                    tagLines[0].setVisibility(View.GONE);
                    giftDialog.findViewById(R.id.v_menu_sole).setVisibility(View.GONE);
                }

                // goldText is bound only when the dialog is built. Its text is refreshed on every
                // open and when the background fetch ends.
                goldText = (TextView) giftDialog.findViewById(R.id.tv_my_gold);

                // Only when isAdmin is 1 does a long press on the balance toggle giftLimited.
                if (roomInfo.isAdmin == 1) {
                    goldText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            new PromptDialog(activity, true, "超管送礼设置",
                                    "是否允许赠送500金币以上的礼物",
                                    "限制", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    giftLimited = true;
                                    ToastUtils.show("已限制");
                                }
                            }, "允许", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    giftLimited = false;
                                    ToastUtils.show("已允许");
                                }
                            }, true).show();
                            return false;
                        }
                    });
                }

                giftDialog.findViewById(R.id.v_charge).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivity(ChargeActivity.class);
                    }
                });
            }

            // Runs on every open, including with a reused dialog, so free counts and discounts
            // come from the current gift values. A free count takes precedence over a discount.
            // With a discount, the full price goes here and the line view beside it is shown.
            Iterator<Map.Entry<Integer, BadgeInfo>> iterator = roomInfo.seats.entrySet().iterator();

            for (int i = 0; i < size; ++i) {
                if (iterator.hasNext()) {
                    BadgeInfo gift = iterator.next().getValue();
                    if (gift.freeNum > 0) {
                        freeTexts[i].setText("免费" + gift.freeNum + "次");
                        freeTexts[i].setVisibility(View.VISIBLE);
                        luckyViews[i].setVisibility(View.VISIBLE);
                    } else if (gift.priceUndiscount > 0) {
                        freeTexts[i].setText(Integer.toString(gift.priceUndiscount));
                        freeTexts[i].setVisibility(View.VISIBLE);
                        luckyViews[i].setVisibility(View.VISIBLE);
                    } else {
                        freeTexts[i].setVisibility(View.GONE);
                        luckyViews[i].setVisibility(View.GONE);
                    }
                }
            }

            goldText.setText(Integer.toString(UserSession.gold));
            giftDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onClickMore(View v) {
        if (compareAndSetLoadState(false, false)) {
            return;
        }

        List<String> list = new ArrayList<>();
        list.add("查看预告留言");
        list.add("更换直播间皮肤");
        DialogHelper.showListDialog(activity, true, 0, list, new OnValueChangedListener() {
            @Override
            public void onValueChanged(int requestId, int position) {
                switch (position) {
                    case 0: {
                        // Preview comments open only when the preview id is positive.
                        if (roomInfo.endTime > 0) {
                            startActivity(new Intent(activity, LivePreviewCommentActivity.class)
                                    .putExtra("id", roomInfo.endTime));
                        } else {
                            ToastUtils.show("今日未发布预告");
                        }
                    }
                    break;
                    case 1: {
                        // Skin change uses request code 2, separate from the 3 used by the red
                        // packet screen.
                        startActivityForResult(new Intent(activity, LiveSkinChangeActivity.class)
                                .putExtra("id", (long) roomInfo.status), 2);
                    }
                    break;
                }
            }
        }).show();
    }


    public void onClickPk(View v) {
        if (compareAndSetLoadState(false, false)) {
            return;
        }

        if (roomInfo.pkDisabled) {
            ToastUtils.show("官方直播间暂不开放PK功能");
        } else {
            showPkDialog(isRefreshing);
        }

        // The red point is cleared on the first tap after isRefreshing is set, even when PK is
        // disabled. showPkDialog receives the flag's value before it is cleared.
        if (isRefreshing) {
            isRefreshing = false;
            ActionTracker.onPkEntryClicked();
            menuPkRedPointView.setVisibility(View.GONE);
        }
    }


   public void onClickProgramList(View view) {
      // Progress is shown before the background fetch; loadProgramList runs off the UI thread.
      this.showProgress(null, null, false);
      TimedExecutor.executeTimed(new Runnable() {
         public void run() {
            final List programs = LiveRoomManager.getInstance().loadProgramList();
            // The ready check is repeated after the network call, and the dialog is built only
            // when it returns false. Progress is cancelled only inside this branch.
            if(!LiveRoomActivity.this.compareAndSetLoadState(false, false)) {
               LiveRoomActivity.this.cancelLoading();
               if(programs != null) {
                  try {
                     // count is captured as final so the UI runnable can read it; an empty list
                     // only shows a toast.
                     final int count = programs.size();
                     if(count == 0) {
                        ToastUtils.show("暂无节目单");
                     } else {
                        // Views and the dialog must be created on the UI thread.
                        LiveRoomActivity.this.runOnUiThread(new Runnable() {
                           public void run() {
                              try {
                                 Dialog dialog = new Dialog(LiveRoomActivity.this.activity, R.style.DialogTheme);
                                 Window window = dialog.getWindow();
                                 window.setContentView(R.layout.dialog_live_qk_program);
                                 dialog.setCancelable(true);
                                 LinearLayout v_list = (LinearLayout)dialog.findViewById(R.id.v_list);

                                 for(int i = 0; i < count; ++i) {
                                    final LiveInfo programItem = (LiveInfo)programs.get(i);
                                    View itemView = View.inflate(LiveRoomActivity.this.activity, R.layout.item_live_qk_program, null);
                                    ImageUtils.loadRoundedDraweeImage((SimpleDraweeView)itemView.findViewById(R.id.iv_head), programItem.head, ScreenInfo.dpToPx(4));
                                    ((TextView)itemView.findViewById(R.id.tv_title)).setText(programItem.title);
                                    // The first program is the current one, so it shows no time or
                                    // state. Only later entries get a start time and, for roles 5
                                    // and 1, an in-room label.
                                    if(i > 0) {
                                       TextView stateText = (TextView)itemView.findViewById(R.id.tv_state);
                                       if(LiveRoomActivity.this.roomInfo.rank != 5 && LiveRoomActivity.this.roomInfo.rank != 1) {
                                          // The state label takes no space for other roles.
                                          stateText.setVisibility(View.GONE);
                                       } else {
                                          stateText.setText(programItem.enabled?"在直播间":"不在直播间");
                                          // Clearing the background leaves only the in-room text
                                          // for roles 5 and 1.
                                          stateText.setBackgroundResource(0);
                                       }

                                       Date d = new Date(programItem.startTime);
                                       Calendar calendar = Calendar.getInstance();
                                       calendar.setTime(d);
                                       // startTime is used as epoch milliseconds.
                                       int day = calendar.get(Calendar.DAY_OF_MONTH);
                                       int h1 = calendar.get(Calendar.HOUR_OF_DAY);
                                       int m1 = calendar.get(Calendar.MINUTE);
                                       // Any start day that differs from the value
                                       // DateUtils.getDayOfMonth returns for AppNavigator time is labelled
                                       // 明天. For example, a start at 9:05 on the current day shows
                                       // "今天09:05".
                                       int today = DateUtils.getDayOfMonth(AppNavigator.getServerTime());
                                       ((TextView)itemView.findViewById(R.id.tv_time)).setText((new StringBuilder()).append(today == day?"今天":"明天").append((h1 < 10?"0" + h1:Integer.valueOf(h1))).append(":").append((m1 < 10?"0" + m1:Integer.valueOf(m1))).toString());
                                    } else {
                                       itemView.findViewById(R.id.tv_time).setVisibility(View.GONE);
                                    }

                                    ((TextView)itemView.findViewById(R.id.tv_name)).setText(programItem.nickname);
                                    // Only role 5 can invite, and never the current user's own
                                    // entry. Other rows get no click handler.
                                    if(LiveRoomActivity.this.roomInfo.rank == 5 && programItem.roomId != UserSession.getUserId()) {
                                       itemView.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                             (new PromptDialog(LiveRoomActivity.this.activity, true, null, LiveRoomActivity.this.highlightSegment("是否邀请", programItem.nickname, "进入直播间？"), "取消", "确定", new View.OnClickListener() {
                                                public void onClick(View v) {
                                                   LiveRoomActivity.this.showProgress(null, "正在发送邀请...", false);
                                                   TimedExecutor.executeTimed(new Runnable() {
                                                      public void run() {
                                                         if(LiveRoomActivity.this.liveManager.invite(LiveRoomActivity.this.roomId, programItem.roomId, 2)) {
                                                            ToastUtils.show("已邀请");
                                                         }

                                                         // Progress is cancelled whether or not the invite
                                                         // succeeded; only success shows a toast.
                                                         LiveRoomActivity.this.cancelLoading();
                                                      }
                                                   });
                                                }
                                             }, true)).show();
                                          }
                                       });
                                    }

                                    // Each row gets a 10dp gap above it.
                                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    p.topMargin = ScreenInfo.dpToPx(10);
                                    v_list.addView(itemView, p);
                                 }

                                 dialog.show();
                              } catch (Exception e2) {
                                 e2.printStackTrace();
                              }

                           }
                        });
                     }
                  } catch (Exception e1) {
                     e1.printStackTrace();
                  }
               }
            }

         }
      });
   }


   public void onClickRank(View view) {
      if(!this.compareAndSetLoadState(false, false)) {
         // An empty or missing week rank never opens the rank screen. Users with canInvite get a
         // toast; everyone else is sent to the give flow.
         if(this.roomInfo.admins != null && this.roomInfo.admins.size() != 0) {
            AppLog.logMessage("click_livehouse_rank");
            this.openActivity(LiveRankActivity.class);
         } else if(this.canInvite) {
            ToastUtils.show("周榜还没有人");
         } else {
            this.onClickGive(null);
         }
      }

   }


   public void onClickReport(View view) {
      if(!this.compareAndSetLoadState(false, false)) {
         ArrayList items = new ArrayList();
         items.add("色情内容");
         items.add("政治敏感");
         items.add("节目质量差");
         items.add("广告");
         DialogHelper.showListDialog(this.activity, true, 0, items, new OnValueChangedListener() {
            @Override
            public void onValueChanged(int index, final int which) {
               LiveRoomActivity.this.showProgress(null, "正在举报...", false);
               TimedExecutor.executeTimed(new Runnable() {
                  public void run() {
                     // The report reason is sent as the 1-based position in the list above, so
                     // choosing 广告 (index 3) sends 4. Reordering or inserting items changes the
                     // codes sent.
                     if(LiveRoomActivity.this.liveManager.report(LiveRoomActivity.this.roomInfo.anchorUid, 5, which + 1)) {
                        ToastUtils.show("举报成功");
                     }

                     // Progress is dismissed whether or not the report succeeded.
                     LiveRoomActivity.this.hideLoading();
                  }
               });
            }
         }).show();
      }

   }


   public void onClickShare(View view) {
      if(!this.compareAndSetLoadState(false, false)) {
         AppLog.logMessage("click_livehouse_share");
         // The dialog is built once and reused, so url and content keep the room id, host name and
         // title from the first open. The cover, however, is read again on every share tap.
         if(this.shareDialog == null) {
            this.shareDialog = new Dialog(this.activity, R.style.DialogTheme);
            Window window = this.shareDialog.getWindow();
            window.setContentView(R.layout.dialog_share);
            // Full-screen layout, so taps outside the sheet land on v_out and
            // cancel it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.shareDialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveRoomActivity.this.shareDialog.cancel();
               }
            });
            this.shareDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveRoomActivity.this.shareDialog.cancel();
               }
            });
            final String url = ServerApi.buildLiveUrl("wap/live/share_live.htm") + "?id=" + this.roomInfo.startTime;
            final String content = this.roomInfo.roomDesc + "正在悦声FM直播《" + this.roomInfo.nickname + "》";
            this.shareDialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveRoomActivity.this.shareDialog.cancel();
                  LiveRoomActivity.this.showProgress(null, "请稍候...", false);
                  TimedExecutor.executeTimed(new Runnable() {
                     public void run() {
                        // The friend share passes false as the third argument, while the moments
                        // and Weibo shares pass true.
                        final Bitmap bitmap = BitmapLoader.getBitmap(LiveRoomActivity.this.activity, LiveRoomActivity.this.roomInfo.avatar, false);
                        if(!LiveRoomActivity.this.compareAndSetLoadState(false, false)) {
                           LiveRoomActivity.this.runOnUiThread(new Runnable() {
                              public void run() {
                                 LiveRoomActivity.this.cancelLoading();
                                 LiveRoomActivity.this.liveManager.shareLiveId = LiveRoomActivity.this.roomInfo.startTime;
                                 // shareType 1 marks a friend share and 2 a moments share. Both
                                 // are set before WechatShareHelper.share so they are in place
                                 // when the share returns.
                                 LiveRoomActivity.this.liveManager.shareType = 1;
                                 // This is a static field on WXEntryActivity, so each WeChat share
                                 // path sets it again before sharing.
                                 WXEntryActivity.requestType = 5;
                                 WechatShareHelper.share(LiveRoomActivity.this.activity, url, bitmap, content, "别见外，过来一起聊！", false);
                              }
                           });
                        }

                     }
                  });
               }
            });
            this.shareDialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveRoomActivity.this.shareDialog.cancel();
                  LiveRoomActivity.this.showProgress(null, "请稍候...", false);
                  TimedExecutor.executeTimed(new Runnable() {
                     public void run() {
                        final Bitmap bitmap = BitmapLoader.getBitmap(LiveRoomActivity.this.activity, LiveRoomActivity.this.roomInfo.avatar, false);
                        if(!LiveRoomActivity.this.compareAndSetLoadState(false, false)) {
                           LiveRoomActivity.this.runOnUiThread(new Runnable() {
                              public void run() {
                                 LiveRoomActivity.this.cancelLoading();
                                 LiveRoomActivity.this.liveManager.shareLiveId = LiveRoomActivity.this.roomInfo.startTime;
                                 LiveRoomActivity.this.liveManager.shareType = 2;
                                 WXEntryActivity.requestType = 5;
                                 WechatShareHelper.share(LiveRoomActivity.this.activity, url, bitmap, content + "，过来一起聊呀！", "", true);
                              }
                           });
                        }

                     }
                  });
               }
            });
            this.shareDialog.findViewById(R.id.v_sina).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveRoomActivity.this.shareDialog.cancel();
                  LiveRoomActivity.this.showProgress(null, "请稍候...", false);
                  TimedExecutor.executeTimed(new Runnable() {
                     public void run() {
                        final Bitmap bitmap = BitmapLoader.getBitmap(LiveRoomActivity.this.activity, LiveRoomActivity.this.roomInfo.avatar, false);
                        if(!LiveRoomActivity.this.compareAndSetLoadState(false, false)) {
                           LiveRoomActivity.this.runOnUiThread(new Runnable() {
                              public void run() {
                                 LiveRoomActivity.this.cancelLoading();
                                 LiveRoomActivity.this.liveManager.shareLiveId = LiveRoomActivity.this.roomInfo.startTime;
                                 // Weibo sets only shareLiveId; shareType and requestType are left
                                 // as the last WeChat share set them.
                                 WeiboShare.shareToWeibo(LiveRoomActivity.this.activity, 4, null, url, bitmap, content + "，过来一起聊呀！#悦声FM#");
                              }
                           });
                        }

                     }
                  });
               }
            });
            this.shareDialog.findViewById(R.id.v_qq_friend).setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                  LiveRoomActivity.this.shareDialog.cancel();
                  // QQ receives the cover URL directly, so no bitmap is loaded and no progress is
                  // shown.
                  LiveRoomActivity.this.liveManager.shareLiveId = LiveRoomActivity.this.roomInfo.startTime;
                  QqShare.shareToQq(4, null, LiveRoomActivity.this.activity, url, content, "别见外，过来一起聊！", LiveRoomActivity.this.roomInfo.avatar, null);
               }
            });
         }

         this.shareDialog.show();
      }

   }


   /**
    * Every click handler here does nothing unless compareAndSetLoadState(false, false) returns false.
    */
   public void onClickSign(final View view1) {
      if(!this.compareAndSetLoadState(false, false)) {
         if(this.roomInfo.pageSize == 1) {
            AppLog.logMessage("ok_bigfans_sucess_from_sign");
            // The button stays disabled until the posted block below reaches setEnabled(true).
            // That block runs only when the second ready check returns false and no exception
            // occurs before it.
            view1.setEnabled(false);
            TimedExecutor.executeTimed(new Runnable() {
               public void run() {
                  final SignResult signResult = LiveRoomActivity.this.liveManager.sign(LiveRoomActivity.this.roomInfo.anchorUid, 1, 0L);
                  if(!LiveRoomActivity.this.compareAndSetLoadState(false, false)) {
                     LiveRoomActivity.this.handler.post(new Runnable() {
                        public void run() {
                           try {
                              if(signResult != null) {
                                 switch(signResult.code) {
                                 // Code -1003 is handled like success for the sign state: the
                                 // button switches to the signed image, but no gift is queued.
                                 case -1003:
                                    LiveRoomActivity.this.roomInfo.pageSize = 2;
                                    LiveRoomActivity.this.signImage.setImageResource(R.drawable.btn_live_sign_s);
                                    break;
                                 // Code -1001 unlocks the mic and offers the fans dialog, whose
                                 // button calls buyFan. signState is left unchanged, so a later
                                 // tap signs again.
                                 case -1001:
                                    LiveRoomActivity.this.setMicLocked(false);
                                    DialogHelper.showNotHostFanDialog(LiveRoomActivity.this.activity, LiveRoomActivity.this.roomInfo.category, new View.OnClickListener() {
                                       public void onClick(View v) {
                                          LiveRoomActivity.this.buyFan();
                                       }
                                    }).show();
                                    break;
                                 case 1:
                                    AppLog.logMessage("ok_sign_sucess_from_livehouse");
                                    LiveRoomActivity.this.roomInfo.pageSize = 2;
                                    LiveRoomActivity.this.signImage.setImageResource(R.drawable.btn_live_sign_s);
                                    // A gift reward is queued as if the current user had sent it
                                    // and played through the normal gift queue. A server action
                                    // runs only when there is no gift.
                                    if(signResult.giftId > 0L) {
                                       LiveMessage message = new LiveMessage();
                                       message.order = signResult.giftId;
                                       message.giftCount = signResult.giftNum;
                                       message.userId = UserSession.getUserId();
                                       message.nickname = UserSession.getProfile().nickname;
                                       message.lastWord = UserSession.getProfile().avatarUrl;
                                       LiveRoomActivity.this.giftQueue.add(message);
                                       LiveRoomActivity.this.playNextGift();
                                    } else if(signResult.action != null) {
                                       JumpManager.getInstance().handleJump(LiveRoomActivity.this.activity, signResult.action);
                                    }
                                 }
                              }

                              view1.setEnabled(true);
                           } catch (Exception e1) {
                              e1.printStackTrace();
                           }

                        }
                     });
                  }

               }
            });
         } else {
            // Any signState other than 1 opens the sign screen instead, with request code 1.
            this.startActivityForResult((new Intent(this, LiveSignActivity.class)).putExtra("uid", this.roomInfo.anchorUid).putExtra("name", this.roomInfo.roomDesc).putExtra("head", this.roomInfo.roomImage).putExtra("fans_name", this.roomInfo.category).putExtra("is_dhfan", this.roomInfo.isLocked), 1);
         }
      }

   }


    public void onClickSuper(View v) {
        if (!compareAndSetLoadState(false, false)) {
            List<String> items = new ArrayList<>();
            items.add("警告主播");
            items.add("房间置顶");
            items.add("召唤机器人");
            items.add("全房间通告");
            items.add("发红包");
            items.add("锁定房间");
            items.add("解锁房间");
            if (!roomInfo.isOfficial) {
                items.add("关闭房间");
                items.add("封禁房间");
            }
            // Menu positions must stay in step with the switch cases below. Official rooms drop
            // the last two entries, so cases 7 and 8 are only reachable in non-official rooms.
            Dialog dialog = DialogHelper.showListDialog(activity, true, 0, items, new OnValueChangedListener() {
                @Override
                public void onValueChanged(int which, int position) {
                    switch (position) {
                        case 0:
                            showSuperEditDialog(0, roomInfo.anchorUid, "请输入警告主播的内容", false, "发送", 1);
                            break;
                        case 1: {
                            // The menu still offers pinning in official rooms, so this guard shows
                            // a toast instead of opening the duration submenu.
                            if(roomInfo.isOfficial){
                                ToastUtils.show("官方直播间无需置顶");
                                return;
                            }
                            List<String> items = new ArrayList<>();
                            items.add("置顶30分钟");
                            items.add("置顶60分钟");
                            Dialog dialog = DialogHelper.showListDialog(activity, true, 0, items, new OnValueChangedListener() {
                                @Override
                                public void onValueChanged(int which, final int position) {
                                    showProgress(null, "正在置顶...", false);
                                    TimedExecutor.executeTimed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Action code 6 pins the room. Position 0 sends 30
                                            // minutes and any other position sends 60, passed as
                                            // the last argument.
                                            if (liveManager.sendAction(roomId, roomId, 6, 0, null, 0, 0, 0, position == 0 ? 30 : 60)) {
                                                ToastUtils.show("已置顶");
                                            }
                                            // The progress dialog is dismissed whether or not the
                                            // action succeeded. Only success shows a toast.
                                            hideLoading();
                                        }
                                    });
                                }
                            });
                            dialog.show();
                            break;
                        }
                        case 2: { // 召唤机器人
                            // The dialog is built once and reused on later openings. Only the
                            // cancel button is wired here, because its behaviour never changes.
                            if (imageDialog == null) {
                                imageDialog = new android.app.Dialog(activity, R.style.DialogTheme);
                                imageDialog.getWindow().setContentView(R.layout.dialog_live_super_robot);
                                imageDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        imageDialog.cancel();
                                    }
                                });
                            }

                            final EditText countEdit = (EditText) imageDialog.findViewById(R.id.et_count);
                            // Both inputs are cleared on every opening so values from a previous
                            // summon don't carry over.
                            countEdit.setText("");
                            final EditText goldEdit = (EditText) imageDialog.findViewById(R.id.et_gold);
                            goldEdit.setText("");
                            imageDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(android.content.DialogInterface dialog) {
                                    SystemUtils.hideKeyboard(activity);
                                }
                            });
                            // Re-binding on each opening replaces the previous click listener
                            // rather than adding another one.
                            imageDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With an empty count nothing happens and the dialog stays
                                    // open. An empty gold field is sent as 0.
                                    if (countEdit.length() > 0) {
                                        final int count = Integer.parseInt(countEdit.getText().toString());
                                        final int gold;
                                        if (goldEdit.length() > 0) gold = Integer.parseInt(goldEdit.getText().toString());
                                        else gold = 0;

                                        // The dialog closes before the background call starts, so
                                        // the progress dialog is the only thing shown while
                                        // waiting.
                                        imageDialog.cancel();
                                        showProgress(null, "正在召唤...", false);
                                        TimedExecutor.executeTimed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (liveManager.sendAction(roomId, roomId, 3, 0, null, 0, count, gold, 0)) {
                                                    ToastUtils.show("召唤成功");
                                                }
                                                hideLoading();
                                            }
                                        });
                                    }
                                }
                            });
                            imageDialog.show();
                            break;
                        }
                        case 3:
                            showSuperEditDialog(1, roomId, "请输入全房间通告的内容", true, "发送", 2);
                            break;
                        case 4: {
                            // Same build-once pattern as the robot dialog, using the red packet
                            // layout.
                            if (profileDialog == null) {
                                profileDialog = new android.app.Dialog(activity, R.style.DialogTheme);
                                profileDialog.getWindow().setContentView(R.layout.dialog_live_super_send_red_packet);
                                profileDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        profileDialog.cancel();
                                    }
                                });
                            }

                            final EditText goldEdit = (EditText) profileDialog.findViewById(R.id.et_gold);
                            goldEdit.setText("");
                            final EditText countEdit = (EditText) profileDialog.findViewById(R.id.et_count);
                            countEdit.setText("");
                            final EditText titleEdit = (EditText) profileDialog.findViewById(R.id.et_title);
                            titleEdit.setText("");
                            profileDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(android.content.DialogInterface dialog) {
                                    SystemUtils.hideKeyboard(activity);
                                }
                            });
                            profileDialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both amount and count are required. Otherwise the click is
                                    // ignored and the dialog stays open.
                                    if (goldEdit.length() > 0 && countEdit.length() > 0) {
                                        int count = Integer.parseInt(countEdit.getText().toString());
                                        if(count == 0){
                                            ToastUtils.show("请输入红包个数");
                                            return;
                                        }
                                        final int gold = Integer.parseInt(goldEdit.getText().toString());
                                        // Each packet must be able to hold at least one gold. For
                                        // example, 10 gold in 3 packets passes, but 3 gold in 10
                                        // packets is rejected. A gold of 0 with any positive count
                                        // is rejected here too.
                                        if(count > gold){
                                            ToastUtils.show("红包个数不能大于总金币");
                                            return;
                                        }
                                        profileDialog.cancel();

                                        final String title = titleEdit.getText().toString();
                                        // count is not declared final, so a final copy is captured
                                        // by the Runnable.
                                        final int finalCount = count;
                                        showProgress(null, "正在发红包...", false);
                                        TimedExecutor.executeTimed(new Runnable() {
                                            @Override
                                            public void run() {
                                                int orderId = liveManager.sendRedPacket(gold, finalCount, title);
                                                // A positive order id means the packet was created.
                                                // Any other value leaves the local balance
                                                // untouched.
                                                if (orderId > 0) {
                                                    // The balance label and the packet display are
                                                    // views, so this work is posted back to the UI
                                                    // thread.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The local balance is reduced by the full amount
                                                            // sent, not by a per-packet share.
                                                            UserSession.gold -= gold;
                                                            if (goldText != null)
                                                                goldText.setText(Integer.toString(UserSession.gold));
                                                            showRedPacket(new OrderInfo(orderId, gold, title, UserSession.getUserId(), UserSession.getProfile().nickname, UserSession.getProfile().avatarUrl));
                                                        }
                                                    });
                                                }
                                                hideLoading();
                                            }
                                        });
                                    }
                                }
                            });
                            profileDialog.show();
                            break;
                        }
                        case 5: {
                            showProgress(null, "正在锁定房间...", false);
                            TimedExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    if (liveManager.sendAction(roomId, roomId, 9, 0, null, 0, 0, 0, 0)) {
                                        ToastUtils.show("锁定成功");
                                    }
                                    hideLoading();
                                }
                            });
                            break;
                        }
                        case 6: {
                            showProgress(null, "正在解锁房间...", false);
                            TimedExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    if (liveManager.sendAction(roomId, roomId, 10, 0, null, 0, 0, 0, 0)) {
                                        ToastUtils.show("解锁成功");
                                    }
                                    hideLoading();
                                }
                            });
                            break;
                        }
                        case 7:
                            showSuperEditDialog(3, roomId, "请输入关闭房间的原因", false, "关闭房间", 5);
                            break;
                        case 8:
                            showSuperEditDialog(2, roomId, "请输入封禁房间的原因", false, "封禁房间", 4);
                            break;
                    }
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // FLAG_TRANSLUCENT_STATUS only exists from KitKat, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Keeps the screen awake for the whole time this activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The TCP service is started before the layout is set up through initView.
        TcpManager.init(this);

        initView(R.layout.activity_live);
    }


    @Override
    protected void onDestroy() {
        // Live teardown runs before the base class's onDestroy, while the activity's state is
        // still intact.
        closeRoom(null, false);

        LogUtils.info(className, "exit : onDestroy");

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.info(className, "onNewIntent");
    }


    @Override
    protected void onPause() {
        // getDrawable can return null when the image view has no drawable set. In that case there
        // is nothing to stop.
        AnimationDrawable animationDrawable = (AnimationDrawable) animImageView.getDrawable();
        if(animationDrawable != null){
            try {
                animationDrawable.stop();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // remember the enabled state so onResume can restore it
        if(animationEnabled) {
            // isRecording holds the enabled state across the pause. It is set only when animation
            // was on.
            isRecording = true;
            animationEnabled = false;
        }
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, so any permission result either joins the mic or ends the
        // live session.
        if (PermissionUtil.isGranted(grantResults)) {
            LiveRoomController.init(activity, this, roomId);
        } else {
            // Without the permissions the session is finished with a message instead of joining.
            closeRoom("获取权限失败", false);
            LogUtils.info(className, "exit : 9");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnimationDrawable animationDrawable = (AnimationDrawable) animImageView.getDrawable();
        if(animationDrawable != null){
            try {
                animationDrawable.start();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Only a state that onPause turned off is turned back on. If animation was already off
        // before pausing, it stays off.
        if(isRecording){
            isRecording = false;
            animationEnabled = true;
        }
        // show the sign left pending by LiveSignActivity, then clear it
        if (giftQueue != null && LiveSignActivity.pendingSignId > 0) {
            LiveMessage m = new LiveMessage();
            m.signId = LiveSignActivity.pendingSignId;
            m.signName = LiveSignActivity.pendingSignName;

            m.userId = UserSession.getUserId();
            m.nickName = UserSession.getProfile().nickname;
            m.avatar = UserSession.getProfile().avatarUrl;

            giftQueue.add(m);
            playNextGift();

            // Clearing happens after the sign is queued, so it is shown exactly once.
            LiveSignActivity.pendingSignId = 0;
            LiveSignActivity.pendingSignName = null;
        }
        // The balance is refreshed on every resume so changes made in other screens are reflected.
        if (goldText != null)
            goldText.setText(Integer.toString(UserSession.gold));
    }
}

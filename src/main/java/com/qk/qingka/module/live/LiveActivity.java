package com.qk.qingka.module.live;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import com.qk.qingka.view.StrokeTextView;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.Gift;
import unnamed.EmoticonKeyboard;
import unnamed.RoomInfo;
import unnamed.LiveManager;
import unnamed.LiveCallback;
import unnamed.LiveMessage;
import unnamed.MessageAdapter;
import unnamed.ChatMessage;
import unnamed.CountdownTask;
import unnamed.PkInfo;

/**
 * 直播
 */
public class LiveActivity extends MyBaseActivity implements LiveCallback {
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
    private MessageAdapter messageAdapter;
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
    private EditText chatInput;
    private View sendButton;
    private EmoticonKeyboard emoticonKeyboard;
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
    private long lastHeartbeatTime;
    private List<LiveMessage> audienceList;
    private long lastMessageTime;
    private boolean chatAllowed;
    private long lastCallActionTime;
    private boolean isRecording;
    private List<LiveMessage> pendingCallers;
    private List<LiveMessage> callerList;
    private int reconnectAttempts;
    private int heartbeatCount;
    private LiveMessage currentSpeaker;
    private LiveMessage pendingSpeaker;
    private boolean canInvite;
    private boolean isCameraOn;
    private List<ChatMessage> chatMessages;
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
    private Dialog loginDialog;
    private long roomId;
    private RoomInfo roomInfo;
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
    private boolean autoScrollEnabled;
    private boolean isLoading;
    /**
     * Declared as LinkedHashMap rather than Map, so iteration follows the order in which keys were
     * first inserted. Putting an existing key again replaces its value but keeps its original
     * position. Changing the type to HashMap would lose this ordering.
     */
    private LinkedHashMap<Integer, Gift> giftMap;
    private List<Integer> pendingGiftIds;
    private boolean isRefreshing;
    private boolean hotlineMicOn;
    private boolean callApplying;
    private PkInfo pkInfo;
    private boolean giftLimited;
    private CountdownTask countdownTask;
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
     * Obtained from LiveManager.b() during construction, before any lifecycle callback such as
     * onCreate runs. The field is not final, so it can be reassigned later.
     */
    private LiveManager liveManager = LiveManager.b();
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
     * Blank finals from here to callTimeout. Java requires each one to be assigned exactly once on
     * every constructor path before construction finishes; otherwise the class does not compile.
     * After that none of them can change.
     */
    private final int animFrameDuration;
    /**
     * Also a blank final. The reference is fixed once it is assigned, but the elements of the
     * array can still be written.
     */
    private final int[] enterFrameIds;
    private final int enterFrameDuration;
    private final int[] levelUpFrameIds;
    private final int levelUpFrameDuration;
    private final String[] levelNames;
    private final int[] levelIconIds;
    private final int maxChatCount;
    private final int reconnectLimit;
    private final int heartbeatInterval;
    private final int noticeInterval;
    private final int giftComboDuration;
    private final int giftShowDuration;
    private final int enterShowDuration;
    private final int bigGiftDuration;
    private final int pkResultDuration;
    private final int callTimeout;
    private boolean isBlocked;
    private boolean callBusy;
    /**
     * AtomicBoolean lets a flag be tested and set in one step with compareAndSet. The reference
     * itself is not final and is null until assigned, so every use depends on it being assigned
     * first.
     */
    private AtomicBoolean dialogShowing;
    private AtomicBoolean giftAnimating;
    private AtomicBoolean enterAnimating;
}

/*
 * Carries one live-room message as public fields with no parsing of its own; whoever fills it sets
 * type, status, content and the rest, and LiveMessageAdapter reads them to draw a row. type drives
 * most behaviour. isCommonType groups the types that get level badges, reply buttons and status
 * tags. formatContent rewrites content in place according to type.
 */
package unnamed;

import java.util.List;

public class LiveMessage {
    public long roomId2;
    public int type;
    public int status;
    public String content;
    public String nickname;
    public long userId;
    public int level;
    public int honorLevel;
    public int vipLevel;
    public int subType;
    public int index;
    public String mark;
    public String remark;
    /**
     * Defaults to -1 rather than 0 when nothing assigns it.
     */
    public int giftId = -1;
    public String giftImage;
    public int exp;
    public int count;
    public int giftCount;
    public int seatNo;
    public String title;
    public String subTitle;
    public String jumpUrl;
    public long expireTime;
    public String tagText;
    public int tagTextColor;
    public String roomName;
    public EventProgress eventProgress;
    public int joinCount;
    public int highlight;
    public TimestampedCount userInfo;
    public String extra;
    public StyleInfo badge;
    public String avatar;
    public int rank;
    /**
     * Defaults to -1, which the adapter treats like any medal type other than 1 or 100, so the
     * medal is hidden.
     */
    public int medalType = -1;
    public PkInfo pk;
    public int fansLevel;
    public String roomId;
    public String lastWord;
    public int position;
    public int coin;
    public int gold;
    public int order;
    public boolean isMuted;
    public String roomTitle;
    public String coverUrl;
    public boolean canReply;
    public String pendingText;
    public OrderResult game;
    public int tagColor;
    public int pendingCount;
    public long createTime;
    public int weight;
    public List<RankUserInfo> admins;
    public List<RankUserInfo> fans;
    public MicSeat fansInfo;
    public int totalFans;
    public long sendTime;
    public long startTime;
    public long fansId;
    public int priority;
    public int role;
    public int displayType;
    public int score;

    public long targetId;

    public SignReward gift;

    // Fields of the live room's messages (chat, gifts, enter effects, mic, PK, red packets).
    public String nickName;
    public int userLevel;
    public int roomType;
    public int roomMode;
    public long themeId;
    public String themeName;
    public int guardLevel;
    public int levelIcon;
    public String enterExtra;
    public int skinEffect;
    public SignReward prize;
    public long signId;
    public String signName;
    public long boxId;
    public int balance;
    public int micVolume;
    public int playVolume;
    public List<RankUserInfo> micList;
    public List<RankUserInfo> guestList;
    public String channelId;
    public int heartbeatInterval;
    public int packetId;
    public int packetType;
    public String packetText;
    public String activityIcon;
    public String activityDesc;
    public String activityLink;

    // set by LiveMessageHandler.parseLiveMessage
    public String sendName;
    public String sendHead;
    public String qid;
    public String cover;
    public int levelStart;
    public int levelEnd;
    public int width;

    /**
     * True for types 3 and below, including 0 and negatives, and for 6, so 4 and 5 are never
     * common; e.g. type 2 is common and type 5 is not.
     */
    public boolean isCommonType() {
        return type <= 3 || type == 6;
    }

    /**
     * Replaces content with toHalfWidth's result first, so both later replacements act on that
     * output. Type 4 keeps its line breaks and widens each colon to colon plus space. Every other
     * type is trimmed and has its newlines removed, e.g. " hi\nthere " becomes "hithere".
     */
    public void formatContent() {
        content = SystemUtils.toHalfWidth(content);
        if (type == 4) {
            content = content.replace(":", ": ");
        } else {
            content = content.trim().replace("\n", "");
        }
    }
}

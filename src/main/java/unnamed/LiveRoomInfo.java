/*
 * Holds one live room's state as public fields on top of BaseModel, with no methods of its own.
 * Readers and writers fill and read the fields directly, so every field starts at its Java default
 * until something sets it. Collection and object fields such as targets, seats, admins, guests,
 * boxList, tagIds, pk and badges stay null until assigned, so code that reads them must handle
 * null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiveRoomInfo extends BaseModel {

    public String nickname;
    public long anchorUid;
    /** The room's running gift effect (id 77): index is the effect id, timestamp its time. */
    public TimestampedCount giftEffect;
    /**
     * Like every field here, this has no range check and keeps whatever value it is given.
     */
    public int applyCount;
    // Kept by the live room screen (LiveRoomActivity): set from live messages and the room's own
    // actions, or read as 0/false/null; the room detail parsed by LiveRoomManager.loadRoomInfo
    // carries none of them.
    public int liveStatus;
    public boolean living;
    public int type;
    public int heartbeat;
    public int noticeMode;
    public String streamKey;
    public String channelId;
    public int anchorAge;
    public int isAdmin;
    public boolean isOfficial;
    public boolean pkDisabled;
    public int vipLevel;
    public int guardLevel;
    public int fansLevel;
    public String fansInfo;
    public int levelIcon;
    public long themeId;
    public String themeName;
    public String enterExtra;
    public int callState;
    public boolean micLocked;
    public boolean inviteEnabled;
    public boolean eventOpen;
    public int micVolume;
    public int playVolume;
    /**
     * A null map until assigned; writers must create it before putting entries into it.
     */
    public Map<Long, RankUserInfo> targets;
    public long targetId;
    public int selectedGiftId;
    public int selectedCount;
    public String activityDesc;
    public String activityIcon;
    public String activityLink;
    public int roomType;
    public long roomId;
    public long userId;
    public String roomName;
    public String roomDesc;
    public String hostName;
    public String avatar;
    public String roomTitle;
    public String roomNotice;
    public String roomCover;
    public String roomImage;
    public int rankLevel;
    public String streamUrl;
    public String playUrl;
    public String liveUrl;
    public String pushUrl;
    public int status;
    public boolean isMuted;
    public int minLevel;
    public int pageSize;
    public int pageIndex;
    public int seatCount;
    public int total;
    public String shareUrl;
    public ArrayList<Integer> tagIds;
    public String tagName;
    public EventProgress eventProgress;
    public PkInfo pk;
    public List<BoxItem> boxList;
    /**
     * A LinkedHashMap keeps entries in insertion order, so readers see seats in the order they
     * were added.
     */
    public LinkedHashMap<Integer, BadgeInfo> seats;
    public List<RankUserInfo> admins;
    public List<RankUserInfo> guests;
    public int guestLimit;

    public MicSeat[] badges;
    public int bitrate;
    public String category;
    public String chatServer;
    public String bgImage;
    public String extra;
    public int weight;
    public int onlineCount;
    public int followState;
    public int level;
    public int duration;
    public long startTime;
    public long endTime;
    public int giftCount;
    public boolean isLocked;
    public boolean isRecording;
    public int rank;
    public int score;
    public StyleInfo profile;
    public TimestampedCount timestamped;
    public int flag;
    public int sortOrder;
    public int width;
    public int songCount;
    public RedPacketInfo lottery;

    /**
     * No field is initialised here, so ints start at 0, booleans at false, and strings and
     * references at null.
     */
    public LiveRoomInfo() {
    }
}

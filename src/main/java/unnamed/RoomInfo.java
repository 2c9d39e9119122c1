package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State of one live room as the room screen keeps it: the room and its anchor, the viewer's role,
 * mic and call members, gifts, the running effect and the activity entry. Filled by
 * LiveManager.getRoomInfo from the server's room detail and updated from live messages.
 * The one-letter fields are the names the recover and fan-buy paths of the room screen use:
 * a result code, b the room id of a fetched result, B the gift map, C/D values carried over
 * a refresh, F the heartbeat interval in seconds, d the chosen top icon id, e whether the viewer
 * is already a fan, i the chat notice mode, r/t/u the anchor's uid, name and head, v the relation.
 */
public class RoomInfo {

    public int a;
    public long b;
    public LinkedHashMap<Integer, Gift> B;
    public int C;
    public int D;
    public int F;
    public int d;
    public boolean e;
    public int i;
    public long r;
    public String t;
    public String u;
    public int v;

    public long id;
    public long roomId;
    public int type;
    public int roomType;
    public int roomMode;
    public int status;
    public boolean living;
    public String title;
    public String cover;
    public String notice;
    public String announcement;
    public long startTime;
    public long previewId;
    public String streamKey;
    public String channelId;

    public long anchorId;
    public long anchorUid;
    public long hostUid;
    public long ownerId;
    public String anchorAccount;
    public int anchorAge;
    public String anchorAvatar;
    public String anchorHead;
    public String hostHead;
    public String anchorName;
    public String anchorNickname;
    public String hostName;
    public int ownerFollowState;
    public int relation;

    public boolean isAnchor;
    /** 1 when the viewer may manage the room (long press on the balance toggles the gift limit). */
    public int isAdmin;
    public boolean isOwner;
    public boolean isOfficial;
    public boolean isDhFan;
    public int role;
    public int userRole;
    public int userLevel;
    public int vipLevel;
    public int guardLevel;
    public int fansLevel;
    public String fansName;
    public String fansInfo;
    public StyleInfo badge;
    public MedalInfo medal;
    public int levelIcon;
    public long themeId;
    public String themeName;
    public String enterText;
    public int enterEffect;
    public String enterExtra;
    public long skinId;
    public int topType;
    public int signState;

    public int listenerCount;
    public int eavesdropCount;
    public int popularityRank;
    /** Week rank of the room's contributors. */
    public List<RankUserInfo> weekRank;
    public int applyCount;
    public int callApplyCount;
    public int callState;
    public boolean micLocked;
    public boolean inviteEnabled;
    public boolean pkDisabled;
    public boolean eventOpen;
    public String specialEvent;
    public int micVolume;
    public int playVolume;

    public List<RankUserInfo> members;
    public List<RankUserInfo> micList;
    public List<RankUserInfo> micMembers;
    public List<RankUserInfo> callMembers;
    public List<RankUserInfo> guests;
    public List<RankUserInfo> guestList;
    public Map<Long, RankUserInfo> targets;
    public long targetId;

    public LinkedHashMap<Integer, Gift> gifts;
    public int selectedGiftId;
    public int selectedCount;
    public Gift effect;
    public ArrayList<Integer> redPacketIds;
    public int redPacketMax;

    public String activityImage;
    public String activityIcon;
    public String activityTitle;
    public String activityDesc;
    public String activityLink;
    public String activityAction;
    public int activityPosition;
    public int activityWidth;
    public int activityHeight;
}

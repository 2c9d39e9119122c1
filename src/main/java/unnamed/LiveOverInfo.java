package unnamed;

import java.util.List;

/**
 * Plain room data holder. Nothing in this class fills or checks its fields.
 */
public class LiveOverInfo extends BaseModel {

    public int livePoint;
    public String listTitle;
    public List<LiveListItem> items;
    // Copied in by the live room's end-of-live dialog (LiveRoomActivity.closeRoom), but for
    // listenerCount, which loadFollowAndHot reads from the live-over answer.
    public boolean isOwner;
    public String hostHead;
    public boolean followed;
    public int listenerCount;
    public long roomId;
    public String roomTitle;
    public boolean isLive;
    public String hostName;
    public String coverUrl;
    public long startTime;
    public long endTime;
    public long fansCount;
    public int status;
    public boolean isPrivate;
    public String password;
    public List<LiveListItem> micMembers;
}

package unnamed;

import java.util.List;

/**
 * Plain room data holder. Nothing in this class fills or checks its fields.
 */
public class LiveRoomInfo2 extends BaseModel {

    public long liveId;
    public int livePoint;
    public String listTitle;
    public List<LiveItem2> items;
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
    public List<LiveItem2> micMembers;
}

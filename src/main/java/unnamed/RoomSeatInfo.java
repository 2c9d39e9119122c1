/*
 * Plain field holder extending BaseModel with no parsing or logic of its own, so every field keeps
 * its Java default until something assigns it.
 */
package unnamed;

import java.util.List;

public class RoomSeatInfo extends BaseModel {

    public List<Integer> rewardList;
    public List<Integer> timeList;
    public int matchRule;
    public int reward;
    public int time;
    public long pkId;
    public int seatStatus, maxCount, memberCount;
    public List<RankUserInfo> members;
    public List<Integer> allIds, selectedIds;
    public boolean enabled;
    public RankUserInfo owner;
    public long startTime, endTime;
}

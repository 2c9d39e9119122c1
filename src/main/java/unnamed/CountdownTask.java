package unnamed;

import java.util.List;

/**
 * PK state of the room as the server reports it for a PK request (LiveManager.requestPk and
 * replyPkInvite): whether PK is on, the match in progress, its opponent or candidates, the offered
 * durations and modes, and the countdown's end time.
 */
public class CountdownTask {

    public int code;
    public int status;
    public boolean pkEnabled;
    public long pkId;
    public int matchType;
    public RankUserInfo opponent;
    public List<RankUserInfo> candidates;
    public List<Integer> durationList;
    public List<Integer> modeList;
    public int selectedDuration;
    public int selectedMode;
    public long inviteTime;
    public long endTime;
    public long deadline;
}

package unnamed;

/**
 * What the end-of-live dialog shows, copied from the room when it closes. listenerCount, points and
 * endTime are filled by LiveManager.loadStats for the anchor.
 */
public class ExitInfo {

    public long roomId;
    public boolean isOwner;
    public String title;
    public String cover;
    public long startTime;
    public long endTime;
    public long anchorId;
    public String anchorName;
    public String anchorAvatar;
    public boolean followed;
    public int listenerCount;
    public int points;
}

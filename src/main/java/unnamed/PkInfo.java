package unnamed;

/**
 * One PK between two anchors: the rival anchor, the link key/channel/mode used to connect the two
 * rooms, the times and both scores (own/rival, and left/right as the score bar shows them).
 */
public class PkInfo {

    public int state;
    public long anchorId;
    public String anchorName;
    public String anchorAvatar;
    public String key;
    public String channel;
    public String mode;
    public long startTime;
    public long endTime;
    public int ownScore;
    public int rivalScore;
    public int leftScore;
    public int rightScore;
}

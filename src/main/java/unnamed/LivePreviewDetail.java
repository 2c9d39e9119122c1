package unnamed;

import java.util.List;

/**
 * One live preview with its anchor (LiveRoomManager.loadPreviewDetail): the anchor, the viewer's
 * follow and fan state, the preview's title, cover, time, count and price, whether the viewer
 * paid, the live state, and the comments.
 */
public class LivePreviewDetail extends BaseModel {

    public long liveId;
    public long anchorUid;
    public String name;
    public String head;
    public int followState;
    /** The anchor's fan-club name, shown on comments by fans. */
    public String fanTag;
    public boolean isDhfan;
    public String title;
    public String cover;
    public long tms;
    public int commentCount;
    public int price;
    public boolean isPay;
    public int liveState;
    public List<LivePreviewComment> comments;
}

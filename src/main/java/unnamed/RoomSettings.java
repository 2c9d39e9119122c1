package unnamed;

import java.util.List;

/**
 * What the anchor's live-prepare screen offers (LiveRoomManager.refreshRoomInfo): the room already
 * live (liveUid above 0), or the last title, notice, covers and mode, the topic tags with the chosen
 * one, and the pay-live prices.
 */
public class RoomSettings extends BaseModel {

    public long liveUid;
    public boolean isQk;
    public int mode;
    public String cover1;
    public String cover2;
    public String title;
    public String notice;
    /** Index 0 is the fixed no-tag choice. */
    public List<String> tags;
    public String tag;
    public List<Integer> prices;
    public int oldPrice;
    public long payLiveTms;
}

package unnamed;

import java.util.List;

/**
 * One gift of a live room's gift panel, or a timed gift effect of the room. remainTime is the time
 * left (ms) for a timed gift, endTime its end (server time). freeCount gifts are sent without gold.
 */
public class Gift {

    public int id;
    public String name;
    public String icon;
    public int price;
    public int discountPrice;
    public int freeCount;
    public int chargeType;
    public long anchorId;
    public long remainTime;
    public long endTime;
    public List<GiftCombo> combos;
}

/*
 * Mutable record of a queued entry: a type, a BadgeInfo with a price, an amount, a time, a flag
 * and a note.
 */
package unnamed;

public class QueueItem {
    public long time;
    public int type;
    public BadgeInfo room;
    public int amount;
    public boolean flag;
    public String note;

    /**
     * Leaves time at 0, flag false and note null.
     */
    public QueueItem(int kind, BadgeInfo giftInfo, int count) {
        type = kind; room = giftInfo; amount = count;
    }

    public QueueItem(long giftTime, int kind, BadgeInfo giftInfo, int giftCount, boolean isFavorite) {
        time = giftTime; type = kind; room = giftInfo; amount = giftCount; flag = isFavorite;
    }

    /**
     * Price times amount: price 10 and amount 3 give 30.
     */
    public int totalCost() {
        return room.price * amount;
    }

    public void updateTimeAndNote(long when, String desc) {
        time = when;
        note = desc;
    }
}

package unnamed;

/**
 * A red packet sent in a live room: its id, total gold, title and who sent it.
 */
public class OrderInfo {

    public int id;
    public int total;
    public String title;
    public long senderId;
    public String senderName;
    public String senderAvatar;

    public OrderInfo(int id, int total, String title, long senderId, String senderName, String senderAvatar) {
        this.id = id;
        this.total = total;
        this.title = title;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderAvatar = senderAvatar;
    }
}

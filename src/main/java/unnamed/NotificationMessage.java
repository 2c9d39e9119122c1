package unnamed;

/**
 * 我的钱袋（系统账号 10003）的通知，link 为超链接 JSON
 */
public class NotificationMessage {
    public long sid;
    public long timestamp;
    public String iconUrl;
    public String content;
    public int type;
    public String link;
    public String editTime;

    public NotificationMessage() {
    }

    /**
     * editTime is formatted once from timestamp here. The no-arg constructor leaves it null.
     */
    public NotificationMessage(long sid, long timestamp, String iconUrl, String content, int type, String link) {
        this.sid = sid;
        this.timestamp = timestamp;
        this.iconUrl = iconUrl;
        this.content = content;
        this.type = type;
        this.link = link;
        this.editTime = DateUtils.formatDateOrRelative(timestamp);
    }

    @Override
    public String toString() {
        return "NotificationMessage{" +
                "sid=" + sid +
                ", tms=" + timestamp +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", link='" + link + '\'' +
                '}';
    }
}

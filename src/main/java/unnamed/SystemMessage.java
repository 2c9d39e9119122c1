package unnamed;

/**
 * 消息中心（系统账号 10005）的消息
 */
public class SystemMessage {
    public long sid;
    public long timestamp;
    public int type;
    public String iconUrl;
    public String content;
    public String tail;
    public String link;
    public String extra;
    public String editTime;

    public SystemMessage() {
    }

    /**
     * editTime is formatted once from timestamp here. The no-arg constructor leaves it null.
     */
    public SystemMessage(long sid, long timestamp, int type, String iconUrl, String content, String tail, String link, String extra) {
        this.sid = sid;
        this.timestamp = timestamp;
        this.type = type;
        this.iconUrl = iconUrl;
        this.content = content;
        this.tail = tail;
        this.link = link;
        this.extra = extra;
        this.editTime = DateUtils.formatDateOrRelative(timestamp);
    }

    @Override
    public String toString() {
        return "SystemMessage{" +
                "sid=" + sid +
                ", tms=" + timestamp +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", tail='" + tail + '\'' +
                ", link='" + link + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}

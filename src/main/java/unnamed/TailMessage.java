package unnamed;

/**
 * 黑卡先生（系统账号 10012）的消息；type 1 表示带 tail
 */
public class TailMessage {
    public long sid;
    public long timestamp;
    public int type;
    public String iconUrl;
    public String content;
    public String tail;
    public String info;
    public String editTime;

    public TailMessage() {
    }

    /**
     * editTime is formatted once from timestamp here. The no-arg constructor leaves it null.
     */
    public TailMessage(long sid, long timestamp, int type, String iconUrl, String content, String tail, String info) {
        this.sid = sid;
        this.timestamp = timestamp;
        this.type = type;
        this.iconUrl = iconUrl;
        this.content = content;
        this.tail = tail;
        this.info = info;
        this.editTime = DateUtils.formatDateOrRelative(timestamp);
    }

    @Override
    public String toString() {
        return "TailMessage{" +
                "sid=" + sid +
                ", tms=" + timestamp +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", tail='" + tail + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}

package unnamed;

/**
 * 铁杆粉丝（系统账号 10010）的消息，value 为按 type 跳转的值
 */
public class TypeValueMessage {
    public long sid;
    public long timestamp;
    public int type;
    public String iconUrl;
    public String content;
    public String tail;
    public String value;
    public String info;
    public String editTime;

    public TypeValueMessage() {
    }

    /**
     * editTime is formatted once from timestamp here. The no-arg constructor leaves it null.
     */
    public TypeValueMessage(long sid, long timestamp, int type, String iconUrl, String content, String tail, String value, String info) {
        this.sid = sid;
        this.timestamp = timestamp;
        this.type = type;
        this.iconUrl = iconUrl;
        this.content = content;
        this.tail = tail;
        this.value = value;
        this.info = info;
        this.editTime = DateUtils.formatDateOrRelative(timestamp);
    }

    @Override
    public String toString() {
        return "TypeValueMessage{" +
                "sid=" + sid +
                ", tms=" + timestamp +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", tail='" + tail + '\'' +
                ", value='" + value + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}

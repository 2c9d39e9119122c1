package unnamed;

/**
 * 黑卡会通知消息
 */
public class BlackcardMsg {
    public long sid;
    public long timestamp;
    public int type;
    public String iconUrl;
    public String content;
    public String tail;
    public long uid;
    public String editTime;

    public BlackcardMsg() {
    }

    /**
     * editTime is formatted once from timestamp here, so a relative label does not change later.
     * The no-arg constructor leaves it null.
     */
    public BlackcardMsg(long sid, long timestamp, int type, String iconUrl, String content, String tail, long uid) {
        this.sid = sid;
        this.timestamp = timestamp;
        this.type = type;
        this.iconUrl = iconUrl;
        this.content = content;
        this.tail = tail;
        this.uid = uid;
        this.editTime = DateUtils.formatDateOrRelative(timestamp);
    }

    @Override
    public String toString() {
        // timestamp is printed under the key "tms".
        return "BlackcardMsg{" +
                "sid=" + sid +
                ", tms=" + timestamp +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", tail='" + tail + '\'' +
                ", uid='" + uid + '\'' +
                ", editTime='" + editTime + '\'' +
                '}';
    }
}

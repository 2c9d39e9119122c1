/*
 * Data holder for one system message row, read by the Blackcard, Center, Dhfan and Football list
 * adapters, where type picks the tap action and whether the tail is shown. The seven-argument
 * constructor derives editTime once from timestamp, so a later change to timestamp leaves editTime
 * as it was.
 */
package unnamed;

/**
 * 黑卡会通知消息；消息中心（10005）、铁杆粉丝（10010）、足球（10013）的系统消息也用它
 */
public class BlackcardMsg {
    public long sid;
    public long timestamp;
    public int type;
    public String iconUrl;
    public String content;
    public String tail;
    public long uid;
    /** 按 type 跳转的值（消息中心的链接、铁杆粉丝的 jump_value） */
    public String value;
    public String info;
    public String editTime;

    /**
     * Leaves editTime null, and the adapters display editTime as the row's time header, so a
     * caller using this constructor has to fill it in.
     */
    public BlackcardMsg() {
    }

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

    /** 带跳转值与 info 的系统消息（黑卡先生、消息中心、铁杆粉丝），uid 不用 */
    public BlackcardMsg(long sid, long timestamp, int type, String iconUrl, String content, String tail, String value, String info) {
        // Chains to the seven-argument constructor so editTime is still derived from timestamp,
        // then adds value and info on top.
        this(sid, timestamp, type, iconUrl, content, tail, 0L);
        this.value = value;
        this.info = info;
    }

    @Override
    public String toString() {
        // Labels timestamp as tms and prints uid in quotes even though it is a number.
        return "BlackcardMsg{" +
                "sid=" + sid +
                ", tms=" + timestamp +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", tail='" + tail + '\'' +
                ", uid='" + uid + '\'' +
                ", value='" + value + '\'' +
                ", info='" + info + '\'' +
                ", editTime='" + editTime + '\'' +
                '}';
    }
}

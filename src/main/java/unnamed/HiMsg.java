/*
 * Data holder for one greeting row shown by HiMsgAdapter. The seven-argument constructor derives
 * formattedTime once from timestamp; the no-argument constructor leaves it null.
 */
package unnamed;

/**
 * 打招呼消息
 */
public class HiMsg {
    public long uid;
    public long timestamp;
    public String name;
    public int sex;
    public String head;
    public String content;
    public String info;
    public String formattedTime;

    public HiMsg() {
    }

    public HiMsg(long uid, long timestamp, String name, int sex, String head, String content, String info) {
        this.uid = uid;
        this.timestamp = timestamp;
        this.name = name;
        this.sex = sex;
        this.head = head;
        this.content = content;
        this.info = info;
        this.formattedTime = DateUtils.formatDateOrRelative(timestamp);
    }

    @Override
    public String toString() {
        // Leaves formattedTime out and labels timestamp as tms.
        return "HiMsg{" +
                "uid=" + uid +
                ", tms=" + timestamp +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", head='" + head + '\'' +
                ", content='" + content + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}

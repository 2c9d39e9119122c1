/*
 * Mutable row for one chat-list conversation: peer uid, idType, timestamp tms, counter num
 * (cleared by RecordRepository.clearNum), pinned flag top, and display text. RecordRepository
 * orders these rows by top and tms, and fills in names and icons for idType 1.
 */
package unnamed;

public class ConversationRecord {

    public long uid;
    public int idType;
    public long tms;
    public int num;
    public boolean top;
    public String name;
    public String iconUrl;
    public String content;
    public String info;

    public String editTime;

    public ConversationRecord() {
    }

    public ConversationRecord(long uid, int idType, long tms, String name, String iconUrl, String content, String info) {
        this.uid = uid;
        this.idType = idType;
        this.tms = tms;
        this.name = name;
        this.iconUrl = iconUrl;
        this.content = content;
        this.info = info;
        // editTime is derived from tms only here, so the no-argument constructor leaves it null
        // and later changes to tms do not update it.
        editTime = DateUtils.formatDateOrRelative(tms);
    }

    @Override
    public String toString() {
        return "RecordInfo{" +
                "uid=" + uid +
                ", idType=" + idType +
                ", tms=" + tms +
                ", num=" + num +
                ", isTop=" + top +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", info='" + info + '\'' +
                ", editTime='" + editTime + '\'' +
                '}';
    }
}

/*
 * Data holder for a notification row used by WalletMsgAdapter and RadioMsgAdapter. The
 * five-argument constructor derives formattedTime once from timestamp; no constructor sets type,
 * so it stays 0 unless assigned.
 */
package unnamed;

public class WalletMsg {
    public long sid;
    public long timestamp;
    public String iconUrl;
    public String content;
    public int type;
    public String info;
    public String formattedTime;

    public WalletMsg() {
    }

    public WalletMsg(long sid, long timestamp, String iconUrl, String content, String info) {
        this.sid = sid;
        this.timestamp = timestamp;
        this.iconUrl = iconUrl;
        this.content = content;
        this.info = info;
        this.formattedTime = DateUtils.formatDateOrRelative(timestamp);
    }

    @Override
    public String toString() {
        // Leaves out type and formattedTime, and prints iconUrl without quotes.
        return "WalletMsg{" +
                "sid=" + sid +
                ", tms=" + timestamp +
                ", iconUrl=" + iconUrl +
                ", content='" + content + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}

/*
 * Plain data holder. The full constructor sets the ten persisted values together, and the four
 * interface-only values keep their Java defaults.
 */
package unnamed;

/**
 * 下载记录，持久化字段与 download 表的列对应（见 DownloadDao），其余为下载管理页的界面状态。
 * state: 0 排队或重新开始 1 下载中 2 暂停或失败 3 已完成。
 */
public class DownloadInfo {
    public long tms;
    /** 下载类型，见 DownloadTypes */
    public int type;
    public long id;
    public String url;
    public String icon;
    public String name;
    public String suffix;
    public long totalSize;
    public int state;
    public String info;

    // 界面状态，不入库
    public long downloadedSize;
    public long speed;
    public boolean editable;
    public boolean selected;

    public DownloadInfo() {
    }

    /**
     * Sets only the persisted fields. downloadedSize, speed, editable and selected start at 0 or
     * false, so a record built here shows no progress or selection until those fields are
     * assigned.
     */
    public DownloadInfo(long tms, int type, long id, String url, String icon, String name, String suffix,
                        long totalSize, int state, String info) {
        this.tms = tms;
        this.type = type;
        this.id = id;
        this.url = url;
        this.icon = icon;
        this.name = name;
        this.suffix = suffix;
        this.totalSize = totalSize;
        this.state = state;
        this.info = info;
    }

    /**
     * Quotes every string field and leaves out the four interface-state fields, so two records
     * that differ only in progress or selection print the same.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "tms=" + tms +
                ", type=" + type +
                ", id=" + id +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", suffix='" + suffix + '\'' +
                ", totalSize=" + totalSize +
                ", state=" + state +
                ", info='" + info + '\'' +
                '}';
    }
}

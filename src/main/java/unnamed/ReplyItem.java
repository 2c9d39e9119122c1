/*
 * A plain mutable record with public fields and no behavior; every field keeps its Java default
 * (0, false or null) until a caller sets it.
 */
package unnamed;

/**
 * 评论记录的一项：别人对我的评论或回复。reference 为被回复的内容，带节目时有节目字段。
 */
public class ReplyItem {
    public long id;
    public String content;
    public long tms;
    public String reference;
    public boolean praised;
    public long uid;
    public String name;
    public String head;
    public int authState;
    public int memType;
    public int memLevel;
    public String fansName;

    public long programId;
    public String audioUrl;
    public String programName;
    public String programUrl;
    public int programDur;
    public String timeText;
}

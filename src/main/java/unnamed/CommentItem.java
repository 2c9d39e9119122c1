/*
 * Plain record with public fields and no logic; nothing here checks that the fields match type.
 */
package unnamed;

/**
 * 赞记录的一项。type 0 为赞了节目（带节目字段），1 为赞了评论（commentTxt）。
 */
public class CommentItem {
    public long uid;
    public String name;
    public String head;
    public int authState;
    public long tms;
    public String des;
    public int type;

    public long programId;
    public int programType;
    public String audioUrl;
    public String programName;
    public String programUrl;
    public int programDur;

    public String commentTxt;
    public String timeText;
}

/*
 * Plain field holder for one comment, its author and the comment it replies to. It has no methods
 * and no defaults beyond Java's zero, false and null.
 */
package unnamed;

/**
 * 节目评论。vipState 为会员类型（0 非会员 1 过期 2 普通 3 年费），refName/refContent 为被回复的评论。
 */
public class FansComment {
    public long id;
    public String content;
    public long time;
    public boolean isPraised;
    public int praiseCount;
    public boolean isFan;
    public long uid;
    public String name;
    public String head;
    public int authType;
    public int vipState;
    public int vipLevel;
    public String refName;
    public String refContent;
}

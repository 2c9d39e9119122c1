/*
 * Holds public fields only; no value is checked against the kinds listed below.
 */
package unnamed;

/**
 * 节目播放时弹出的消息。type：1 评论 2 打赏 3 赞；time 为其在节目中的播放位置，timestamp 为发出时间。
 */
public class PopMessage {
    public int type;
    public long messageId;
    public int popType;
    public String head;
    public String uname;
    public int time;
    public String content;
    public int reward;
    public long timestamp;
}

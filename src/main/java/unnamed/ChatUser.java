package unnamed;

/**
 * 节目的收听用户，或可分享节目的最近联系人。
 */
public class ChatUser {
    public long userId;
    public String name;
    public String head;
    public String intro;
    public int sex;
    public int vipType;
    public int vipExpire;
    /** 列表游标 tms */
    public long time;
}

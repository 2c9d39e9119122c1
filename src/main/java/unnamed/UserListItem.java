/*
 * Plain data holder for one user row, read by both list adapters.
 */
package unnamed;

public class UserListItem {

    public long userId;
    public String name;
    public String head;
    public String intro;
    public int sex;
    public long time;
    public int vipType;
    public int vipExpire;
}

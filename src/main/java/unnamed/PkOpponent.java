/*
 * One opponent entry read from a month-rank user's pk_list.
 */
package unnamed;

public class PkOpponent extends UserInfo {
    // PK 对象
    public long uid2;
    public String name;
    public String head;
    public String honor;
}

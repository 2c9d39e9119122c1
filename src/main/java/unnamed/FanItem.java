/*
 * Plain data holder for one fan row shown by FansListAdapter.
 */
package unnamed;

public class FanItem {
    public long uid;
    public String name;
    public String head;
    public int followState;
    public long tms;

}

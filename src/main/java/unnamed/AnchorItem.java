/*
 * Plain data holder for one anchor row. expanded is set true by AnchorListAdapter when the row's
 * intro is tapped.
 */
package unnamed;

public class AnchorItem {
    public long uid;
    public String name;
    public String head;
    public int authState;
    public int followState;
    public long tms;
    public String title;
    public String intro;
    public String coverUrl;
    public long lastTms;

    public boolean expanded;
}

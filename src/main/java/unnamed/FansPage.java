/*
 * Holder for a batch of FanItem rows with cursor, count and hasMore fields.
 */
package unnamed;

import java.util.List;

public class FansPage {
    public long cursor;
    public int count;
    public boolean hasMore;
    public List<FanItem> fans;
}

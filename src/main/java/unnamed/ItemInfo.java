/*
 * Plain holder for an item's id, name, icon URL and count.
 */
package unnamed;

public class ItemInfo {

    public long id;
    public String name;
    public String iconUrl;
    public int count;

    public ItemInfo() {

    }
}

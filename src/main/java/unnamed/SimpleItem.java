/*
 * Plain holder of a title, a description and an integer kind.
 */
package unnamed;

public class SimpleItem {
    public String title;
    public String desc;
    public int kind;
}

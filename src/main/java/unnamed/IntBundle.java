/*
 * Plain mutable holder grouping four int fields, with no behaviour.
 */
package unnamed;

public class IntBundle {

    public int first;

    public int second;

    public int third;

    public int fourth;
}

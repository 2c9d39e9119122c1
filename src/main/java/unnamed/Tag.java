/*
 * Plain holder pairing a numeric id with a name.
 */
package unnamed;

public class Tag {

    public long id;
    public String name;

}

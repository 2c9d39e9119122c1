/*
 * Plain holder filled by PayManager.getSignPackage from required JSON keys.
 */
package unnamed;

public class SignPackage {

    public int signPr;
    public long id;
    public String name;
    public int price;

}

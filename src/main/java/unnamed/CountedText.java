/*
 * Plain holder pairing a text with a count, with no behaviour.
 */
package unnamed;

public class CountedText {
    public int count;
    public String text;
}

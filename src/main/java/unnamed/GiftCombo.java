package unnamed;

/**
 * A preset count offered for a gift ("count" gifts at once) with its short description.
 */
public class GiftCombo {

    public int count;
    public String desc;
}

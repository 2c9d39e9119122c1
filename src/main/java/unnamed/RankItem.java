/*
 * Plain field holder for a named item's id, type and amount.
 */
package unnamed;

public class RankItem {
    public String itemName;
    public long itemId;
    public int amount;
    public int itemType;
}

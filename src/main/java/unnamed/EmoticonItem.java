/*
 * Holds the label and drawable resource id of one emoticon grid cell.
 */
package unnamed;

public class EmoticonItem {
	public String label;
	public int iconRes;
}

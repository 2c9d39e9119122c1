/*
 * Plain data holder for a list entry's id, texts, image URL and count.
 */
package unnamed;

public class ListItemInfo {

	public long recordId;
	public String title;
	public String imageUrl;
	public String subtitle;
	public int count;

}

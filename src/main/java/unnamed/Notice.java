/*
 * Model for a notice with a title, a subtitle, an image and a level.
 */
package unnamed;

public class Notice extends BaseModel {
    public String title;
    public String subtitle;
    public String imageUrl;
    public int level;
}

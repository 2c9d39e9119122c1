/*
 * Holds an image's url, returned on selection, and a timestamp.
 */
package unnamed;

public class ImageItem {
  public String url;
  public long timestamp;
}

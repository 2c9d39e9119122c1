/*
 * Plain holder read by LivePreviewAdapter for each row, its share link and its deletion.
 */
package unnamed;

public class SharePreview {
    public long previewId;
    public String title;
    public long createTime;
    public String coverUrl;
}

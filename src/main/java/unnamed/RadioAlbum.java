/*
 * Plain data holder for an album, with its anchor, follow and share fields plus its tag, anchor
 * and program lists; it has no behavior.
 */
package unnamed;

import java.util.List;

public class RadioAlbum {

    public long id;
    public String name;
    public String picUrl;
    public int anchorType;
    public String shareUrl;
    public int fansNum;
    public boolean isAnchor;
    public boolean isFollowed;
    public String shareTitle;
    public int followState;
    public long timestamp;
    public String fansName;
    public String anchorName;
    public String intro;
    public List<RadioTag> tags;
    public List<RadioAnchor> anchors;
    public List<ProgramInfo> programs;

}

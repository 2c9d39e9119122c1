/*
 * Plain holder for one page's counters, title, description and two program lists.
 */
package unnamed;

import java.util.List;

public class AnchorPageData {

    public int page;
    public long lastId;
    public String title;
    public String description;
    public List<ProgramInfo> hotList;
    public List<ProgramInfo> newList;
}

/*
 * Groups a channel's id and name with the programs RecommendChannelAdapter shows for it.
 */
package unnamed;

import java.util.List;

public class RecommendChannel {

    public long channelId;
    public String channelName;
    public List<ProgramInfo> programs;
}

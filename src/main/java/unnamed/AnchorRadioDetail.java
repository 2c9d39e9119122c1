/*
 * Plain data holder that groups an anchor's profile, follow and fan-club state, radio info and
 * three content lists for one detail page.
 */
package unnamed;

import java.util.List;

/**
 * 主播电台详情：主播资料、电台信息以及直播回放、专辑、节目三个列表（为空时不赋值）。
 */
public class AnchorRadioDetail {
    public long uid;
    public String name;
    public String head;
    public int anchorType;
    public String fansName;
    public boolean openDhFan;
    public boolean isDhFan;
    public int fans;
    public String authInfo;
    public int followState;

    public long radioId;
    public String radioName;
    public String radioUrl;
    public String radioIntro;

    /**
     * These three lists may be null rather than empty.
     */
    public List<LiveReplayItem> liveList;
    public List<SpecialItem> specialList;
    public List<ProgramInfo> programList;
}

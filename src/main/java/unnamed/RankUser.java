package unnamed;

import java.util.List;

/**
 * A ranking entry. rank is the one-based position assigned while parsing.
 */
public class RankUser extends UserInfo {

    public int rank;
    public long popularity;
    public String radioName;
    public List<PkOpponent> pkList;

    // 增减
    public int rankChange;
}

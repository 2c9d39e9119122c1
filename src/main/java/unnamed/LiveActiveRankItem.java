package unnamed;

/**
 * One row of a live activity's rank list: place, user and score.
 */
public class LiveActiveRankItem {

    public int rank;
    public long uid;
    public String name;
    public String head;
    public int score;
}

package unnamed;

import java.util.List;

/**
 * Field holder with no logic of its own.
 */
public class ActiveInfo extends BaseModel {

    /** Length of the sign list as the server sent it. */
    public int position;

    public int id;

    public String title;

    public long startTime;

    public int rewardDays;

    public int stage;

    public int points;

    public int[] levels;

    public List<ActiveItem> tasks;

    public List<Integer> rewardIds;

    public int type;
}

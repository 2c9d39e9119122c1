/*
 * Model of a sign-in detail: time, today's and total rewards, tasks.
 */
package unnamed;

import java.util.List;

public class ActiveDetail extends BaseModel {

    public long time;

    public SignReward todayReward;

    public SignReward totalReward;

    public List<ActiveItem> tasks;
}

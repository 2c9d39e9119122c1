package unnamed;

/**
 * 节目打赏榜的一项：id 用户id，title 昵称，cover 头像，count 打赏数；
 * 列表首项为自己时 duration 为自己的名次。
 */
public class RewardUser {
    public long id;
    public String title;
    public String cover;
    public int count;
    public int duration;
}

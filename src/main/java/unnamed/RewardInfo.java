/*
 * Plain holder for a reward's URL and display name.
 */
package unnamed;

public class RewardInfo {

    public String rewardUrl;
    public String rewardName;

    public RewardInfo() {
    }
}

/*
 * Share reply carrying the created share id and whether the share earned a reward.
 */
package unnamed;

public class ShareResult extends BaseModel {
    public int shareId;
    public boolean reward;
}

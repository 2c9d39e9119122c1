/*
 * Response model for the membership card screen, filled field by field by
 * VipRepository.getVipDetail. privileges stays null when the server list is absent or empty.
 */
package unnamed;

import java.util.List;

public class VipDetail extends BaseModel {

    public String name;
    public String avatarUrl;
    public int state;
    public long endTms;
    public List<PrivilegeItem> privileges;
    public String goldIntro;
    public int goldNum;
    public int goldState;
    public long goldTms;
    public boolean switchInvisible;
    public boolean switchChat;
    public boolean switchBan;
    public boolean switchEffect;
    public String buyPrompt;

    public VipDetail() {

    }
}

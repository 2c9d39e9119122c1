/*
 * Plain holder for one member plan, filled field by field by PayManager.loadMemberPlans.
 */
package unnamed;

public class MemberPlan {

    public long id; //会员方案id
    public String name;
    public int price;
    public int day;

}

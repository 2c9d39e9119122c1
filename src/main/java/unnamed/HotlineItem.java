/*
 * Plain data for one hotline host row. HotlineAdapter shows it and updates status, pricePerMin and
 * remindSet in place after a lookup.
 */
package unnamed;

public class HotlineItem {

    public long uid;
    public String name;
    public String avatarUrl;
    public int auth;
    public int status;
    public String intro;
    public float score;
    public int pricePerMin;
    public int chargeMode;
    public String startTime;
    public String endTime;
    public boolean remindSet;

    public HotlineItem() {

    }

}

package unnamed;

/**
 * Hotline call state from the server. status is compared with HotlineItem.status, and price with
 * the user's gold.
 */
public class CallStatus {

    public String title;
    public String subtitle;
    public UserProfile route;
    public boolean callable;
    public int status;
    public int price;
    public long endTms;

    public CallStatus() {

    }
}

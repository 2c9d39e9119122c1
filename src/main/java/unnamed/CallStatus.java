package unnamed;

/**
 * Hotline call state from the server. status is compared with HotlineItem.status, and price with
 * the user's gold.
 */
public class CallStatus {

    /** Caller's id and profile (JSON) when the call was accepted. */
    public String sourceId;
    public String sourceProfile;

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

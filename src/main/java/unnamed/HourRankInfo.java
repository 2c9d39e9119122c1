/*
 * Holds the hour rank's name, honor, head and gift strings.
 */
package unnamed;

public class HourRankInfo {
    public String name;
    public String honor;
    public String head;
    public String gift;
}

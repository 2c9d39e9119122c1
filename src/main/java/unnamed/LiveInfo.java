/*
 * A data holder for a live room's host, title, room id and start time.
 */
package unnamed;

public class LiveInfo {

    public String head;

    public boolean enabled;

    public long roomId;

    public String title;

    public String ownerId;

    public String nickname;

    public long startTime;
}

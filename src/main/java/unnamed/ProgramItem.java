package unnamed;

/**
 * One anchor of the room's program list: who, the program title, its start time and whether the
 * anchor is in the room now.
 */
public class ProgramItem {

    public long uid;
    public String name;
    public String head;
    public String title;
    public long startTime;
    public boolean inRoom;
}

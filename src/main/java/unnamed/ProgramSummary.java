/*
 * Plain data holder for a program's id, title, duration, count and cover.
 */
package unnamed;

public class ProgramSummary {
    public long id;
    public String title;
    public int duration;
    public int count;
    public String cover;
}

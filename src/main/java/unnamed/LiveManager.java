package unnamed;

/**
 * Plain data holder for one manager row; the fields are unvalidated.
 */
public class LiveManager {

    public long userId;
    public String avatar;
    public String name;
}

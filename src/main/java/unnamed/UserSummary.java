/*
 * Plain data holder pairing a user id with a name.
 */
package unnamed;

public class UserSummary {

    public long uid;
    public String name;

}

/*
 * User search entry with an authorization flag and a note.
 */
package unnamed;

public class RecommendUserInfo extends UserInfo {
    public boolean authorized;
    public String note;
}

package unnamed;

/**
 * A search-result user. authorized is true only when auth_state was 1.
 */
public class RecommendUserInfo extends BaseModel {
    public boolean authorized;
    public String note;
}

/*
 * parseVisitor fills the inherited user fields first, then turns tms into relative-time text.
 */
package unnamed;

import org.json.JSONObject;

public class Visitor extends UserInfo {

    public String visitTime;

    public void parseVisitor(JSONObject json) {
        parseFrom(json);
        visitTime = DateUtils.formatRelativeAgo(tms);
    }

}

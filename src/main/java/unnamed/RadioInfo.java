/*
 * Plain data holder for a radio's id, name, intro, link, type and flags.
 */
package unnamed;

public class RadioInfo{

    public int type;
    public long radioId;
    public String radioIntro;
    public String radioName;
    public String radioUrl;
    public boolean isLive;
    public boolean isFollowed;

}

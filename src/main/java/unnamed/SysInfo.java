/*
 * Holds a system sender's uid, name, icon and timestamp. isSystemUid classifies uid 10000 and the
 * range 12000 to 12999 as system accounts.
 */
package unnamed;

public class SysInfo {

    public long uid;
    public String name;
    public String iconUrl;
    public long tms;

    public SysInfo() {

    }

    public SysInfo(long uid, String name, String iconUrl, long tms) {
        this.uid = uid;
        this.name = name;
        this.iconUrl = iconUrl;
        this.tms = tms;
    }

    /**
     * The lower bound is inclusive and the upper exclusive: 12000 and 12999 match, 13000 does not.
     */
    public static boolean isSystemUid(long uid) {
        return uid == 10000L || (uid >= 12000 && uid < 13000);
    }

    @Override
    public String toString() {
        return "SysInfo{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", tms=" + tms +
                '}';
    }
}

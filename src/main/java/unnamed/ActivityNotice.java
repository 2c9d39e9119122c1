/*
 * Plain popup record; which fields matter depends on type, and nothing here checks them.
 */
package unnamed;

/**
 * 电台首页弹窗：type 1、3 为推荐主播（uid/name/image），2 为活动（name/image/url）。
 */
public class ActivityNotice {
    public int type;
    public long uid;
    public String name;
    public String image;
    public String url;
    public boolean isDirect;
    public boolean isHongbao316;
}

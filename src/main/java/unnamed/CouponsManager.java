package unnamed;

/**
 * 分享得券：couponsId 为当前分享的券，微信分享成功后按此 id 上报分享（WXEntryActivity 请求类型 10）。
 */
public class CouponsManager {

    private static CouponsManager instance;

    public long couponsId;

    public static synchronized CouponsManager getInstance() {
        if (instance == null) {
            instance = new CouponsManager();
        }
        return instance;
    }
}

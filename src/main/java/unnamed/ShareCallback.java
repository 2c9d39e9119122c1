package unnamed;

/**
 * 分享结果回调。platform：1 微信好友 2 朋友圈 3 微博 4 QQ；status：1 成功 2 取消 0 失败。
 */
public interface ShareCallback {

    void onShareResult(int platform, int status);
}

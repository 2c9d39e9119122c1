/*
 * One-method callback that hands a single success flag back.
 */
package unnamed;

/**
 * 返回操作是否成功(如是否进入了直播间)
 */
public interface SuccessCallback {
    void onResult(boolean result);
}

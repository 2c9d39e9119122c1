/*
 * A single-method callback through which a caller receives one string result.
 */
package unnamed;

/**
 * 返回一个字符串结果(如选中的城市名)
 */
public interface ResultCallback {
    void onResult(String result);
}

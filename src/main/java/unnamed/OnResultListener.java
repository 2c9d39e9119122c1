/*
 * Callback that receives a result title string and an integer extra code.
 */
package unnamed;

public interface OnResultListener {

    void onResult(String title, int extcode);
}

/*
 * Callback with no arguments, invoked to signal that an operation finished.
 */
package unnamed;

public interface OnFinishListener {

    void onFinish();
}

/*
 * Callback that reports a new integer value together with an error code.
 */
package unnamed;

public interface OnValueChangedListener {

    void onValueChanged(int value, int errorCode);
}

/*
 * Callback told the new expanded state as a boolean.
 */
package unnamed;

public interface OnExpandListener {
    void onExpandChanged(boolean value);
}

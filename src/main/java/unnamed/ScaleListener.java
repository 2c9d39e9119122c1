/*
 * Receives a scale factor and the focus point it applies around.
 */
package unnamed;

public interface ScaleListener {
    void onScale(float scaleFactor, float focusX, float focusY);
}

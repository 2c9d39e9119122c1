/*
 * Callbacks for drag deltas, pinch scale around a focus point, flings, and gesture end.
 */
package unnamed;

public interface GestureCallbacks {
    void onDrag(float dx, float dy);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onGestureEnd();
}

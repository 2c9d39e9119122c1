/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a GestureCallbacks. Each
 * onTouch call first feeds the event to a ScaleGestureDetector, which calls back into this class's
 * onScale methods. It then updates the active pointer and runs the drag and fling logic. A drag
 * starts only once movement passes the touch slop, and a fling is reported on release when fast
 * enough.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {

    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector scaleDetector;

    private final GestureCallbacks listener;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the active pointer within the current event. It is recomputed on every event
     * because indexes shift as fingers go down and up.
     */
    private int activePointerIndex = 0;

    private VelocityTracker velocityTracker;
    private boolean dragging;

    /**
     * Position of the active pointer at the down event or the last reported drag step; deltas are
     * measured from here.
     */
    float lastX;
    float lastY;

    private final float touchSlop;
    private final float minVelocity;

    public TouchGestureDetector(Context context, GestureCallbacks listener) {
        scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;

        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Runs before the drag logic of each event so the coordinates read there belong to the tracked
     * finger.
     */
    private void updateActivePointer(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Lifting index 0 switches to index 1, and lifting any other index switches to
                    // 0. Moving lastX and lastY to the new finger keeps the next delta from
                    // jumping by the distance between fingers.
                    activePointerId = MotionEventCompat
                            .getPointerId(event, newPointerIndex);
                    lastX = MotionEventCompat.getX(event,
                            newPointerIndex);
                    lastY = MotionEventCompat.getY(event, newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;
        }

        // With no active pointer, the first pointer id is looked up.
        activePointerIndex = MotionEventCompat.findPointerIndex(event,
                activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
    }

    /**
     * Uses the first pointer's x if reading by the stored index throws.
     */
    private float getActiveX(MotionEvent event) {
        try {
            return MotionEventCompat.getX(event, activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getActiveY(MotionEvent event) {
        try {
            return MotionEventCompat.getY(event, activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean onTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);
        updateActivePointer(action, event);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }

                lastX = getActiveX(event);
                lastY = getActiveY(event);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                // lastX and lastY stay at the down point until dragging starts, so small moves add
                // up. With a slop of 8 px, a move of (3, 4) is 5 px and ignored, while a later (6,
                // 8) is 10 px, starts the drag, and gives a first onDrag of (6, 8).
                final float dx = x - lastX, dy = y - lastY;

                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than touch
                    // slop
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }

                if (dragging) {
                    // Once set, dragging stays true until the next down event. The velocity
                    // tracker only sees moves made while dragging.
                    listener.onDrag(dx, dy);

                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }
            // A cancel drops the tracker without a fling, and dragging keeps its value until the
            // next down.
            case MotionEvent.ACTION_CANCEL: {
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(event);
                        lastY = getActiveY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);

                        // Passes negated velocities. For vX = -1200 and vY = 300 px/s the larger
                        // magnitude is 1200, which flings if minVelocity is at most 1200.
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is greater than minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScale
     * (android.view.ScaleGestureDetector)
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float scaleFactor = detector.getScaleFactor();

        // Drops a NaN or infinite factor. Returning false tells ScaleGestureDetector the event was
        // not handled, so it keeps measuring from the previous span.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;

        listener.onScale(scaleFactor, detector.getFocusX(),
                detector.getFocusY());
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#
     * onScaleBegin (android.view.ScaleGestureDetector)
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#
     * onScaleEnd (android.view.ScaleGestureDetector)
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The only place onGestureEnd is sent; drags and flings end without it.
        listener.onGestureEnd();
    }

}

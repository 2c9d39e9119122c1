package unnamed;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * Double tap steps the zoom through min, medium and max scale; a confirmed single tap goes to the
 * photo tap listener or the view tap listener.
 */
public class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {

    protected ZoomAttacher attacher;

    public DoubleTapZoomListener(ZoomAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(ZoomAttacher newAttacher) {
        attacher = newAttacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // With no attacher, the double tap is left unhandled.
        if (attacher == null) return false;

        try {
            float scale = attacher.getScale();
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            // Below min, the zoom snaps back to min. From min up to just below medium, it goes to
            // medium. From medium up to just below max, it goes to max. At max or above, it goes
            // back to min. The tap coordinates are passed along each time.
            if (scale < attacher.getMinScale()) {
                attacher.setScale(attacher.getMinScale(), x, y, true);
            } else if (scale >= attacher.getMinScale() && scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale < attacher.getMaxScale()) {
                attacher.setScale(attacher.getMaxScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinScale(), x, y, true);
            }
        } catch (Exception e) {
            // The tap is still consumed
        }

        // This returns true even when the block above threw, so a double tap is always consumed
        // once an attacher is set.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        if (attacher == null) return false;
        DraweeView<GenericDraweeHierarchy> ZoomableDraweeView = attacher.getDraweeView();
        if (null != ZoomableDraweeView) {

            if (null != attacher.getPhotoTapListener()) {
                final RectF displayRect = attacher.getDisplayRect();

                if (null != displayRect) {
                    final float x = motionEvent.getX(), y = motionEvent.getY();

                    // Check to see if the user tapped on the photo
                    if (displayRect.contains(x, y)) {

                        // The tap is given as a fraction of the displayed image. For example, left
                        // 100, width 400 and x 300 give 0.5.
                        float xResult = (x - displayRect.left)
                                / displayRect.width();
                        float yResult = (y - displayRect.top)
                                / displayRect.height();

                        attacher.getPhotoTapListener().onPhotoTap(
                                ZoomableDraweeView, xResult, yResult);
                        return true;
                    }
                }
            }
            // This is reached when there is no photo listener or display rect, or the tap missed
            // the image. Coordinates stay in view pixels.
            if (null != attacher.getViewTapListener()) {
                attacher.getViewTapListener().onViewTap(ZoomableDraweeView,
                        motionEvent.getX(), motionEvent.getY());
                return true;
            }

        }
        return false;
    }
}

/*
 * Wraps a GLSurfaceView with a VideoRenderer that scales with Scale_Aspect_Full and places the
 * surface in the media overlay layer. It also holds where the window goes in the mix, either as a
 * pixel rectangle or as fractions of the frame. Setting one form clears the other. After each
 * change the optional OverlayChangeListener receives this window.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import cn.tee3.avd.VideoRenderer;

/**
 * 视频窗口
 */
public class RTCVideoWindow {

    /**
     * Optional: it may be null, and setVisibility then changes only the surface view.
     */
    private View parentView;
    private GLSurfaceView glSurfaceView;

    private VideoRenderer renderer;

    private OverlayChangeListener overlayChangeListener;

    /**
     * At most one of these two rectangles is non-null; both stay null until a setter runs.
     */
    private Rect absoluteOverlayRect;
    private RectF relativeOverlayRect;

    /**
     * 混流位置变更事件接口
     */
    public interface OverlayChangeListener {
        void onOverlayChanged(RTCVideoWindow remoteWindow);
    }

    public RTCVideoWindow(GLSurfaceView surfaceRenderer) {
        // Builds the window without a parent view.
        this(null, surfaceRenderer);
    }

    public RTCVideoWindow(View mainView, GLSurfaceView surfaceRenderer) {
        parentView = mainView;

        glSurfaceView = surfaceRenderer;

        renderer = new VideoRenderer(surfaceRenderer);
        renderer.setScalingType(VideoRenderer.ScalingType.Scale_Aspect_Full);

        //放到顶层
        glSurfaceView.setZOrderMediaOverlay(true);
    }

    /**
     * Disposes the renderer but keeps the reference, so getRenderer still returns it afterwards.
     */
    public void release() {
        if (renderer != null) {
            renderer.dispose();
        }
    }

    public void setOverlayChangeListener(OverlayChangeListener overlayChangeListener) {
        this.overlayChangeListener = overlayChangeListener;
    }

    public VideoRenderer getRenderer() {
        return renderer;
    }

    public Rect getAbsoluteOverlayRect() {
        return absoluteOverlayRect;
    }

    public RectF getRelativeOverlayRect() {
        return relativeOverlayRect;
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    public View getParentView() {
        return parentView;
    }

    /**
     * 设置绝对位置
     *
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setAbsolutetMixOverlayRect(int x, int y, int w, int h) {

        // Zero values pass this check. Negative ones throw.
        if (x < 0 || y < 0 || w < 0 || h < 0) {
            throw new IllegalArgumentException("the param must > 0 !");
        }

        relativeOverlayRect = null;
        // Turns width and height into right and bottom edges; for example, 10, 20, 100, 50 gives
        // left 10, top 20, right 110, bottom 70.
        absoluteOverlayRect = new Rect(x, y, x + w, y + h);

        Log.d("RTCVideoWindow", "setAbsolutetMixOverlayRect "
                + absoluteOverlayRect.left + "," + absoluteOverlayRect.top + ","
                + absoluteOverlayRect.width() + "," + absoluteOverlayRect.height());

        if (overlayChangeListener != null) {
            overlayChangeListener.onOverlayChanged(this);
        }
    }

    /**
     * 设置相对位置
     *
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setRelativeMixOverlayRect(float x, float y, float w, float h) {

        // Each value is checked on its own, so x 0.8 with w 0.5 passes and gives a right edge of
        // 1.3.
        if (x < 0 || x > 1.0f || y < 0 || y > 1.0f || w < 0 || w > 1.0f || h < 0 || h > 1.0f) {
            throw new IllegalArgumentException("the param must between 0.0 ~ 1.0 !");
        }

        // Clears the absolute form so that only the relative one is reported.
        absoluteOverlayRect = null;
        relativeOverlayRect = new RectF(x, y, x + w, y + h);

        Log.d("RTCVideoWindow", "setRelativeMixOverlayRect "
                + relativeOverlayRect.left + "," + relativeOverlayRect.top + ","
                + relativeOverlayRect.width() + "," + relativeOverlayRect.height());

        if (overlayChangeListener != null) {
            overlayChangeListener.onOverlayChanged(this);
        }
    }

    public void setVisibility(int v) {
        if (parentView != null) {
            parentView.setVisibility(v);
        }

        glSurfaceView.setVisibility(v);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (glSurfaceView != null) {
            glSurfaceView.setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        if (glSurfaceView != null) {
            glSurfaceView.setZOrderOnTop(onTop);
        }
    }
}

/*
 * Plays frame animations by scheduling every frame change up front with View.postDelayed rather
 * than running a timer. The three public entry points choose the ImageView path, which sets image
 * resources, or the generic path, which sets the background. Unless told otherwise, they default
 * to one loop, forward order and -1 for no end frame. Frame k of the sequence shows at delay + k *
 * duration milliseconds, and an optional end frame follows the last one.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

public class ViewFrameAnimator {
    public static void animateFrames(View target, int[] frames, int duration, int delay) {
        if (target instanceof ImageView) {
            animateImageFrames((ImageView) target, frames, -1, duration, delay, 1, 0);
        } else {
            animateViewFrames(target, frames, -1, duration, delay, 1, 0);
        }
    }

    public static void animateFramesWithEnd(View target, int[] frames, int endResId, int duration, int delay) {
        if (target instanceof ImageView) {
            animateImageFrames((ImageView) target, frames, endResId, duration, delay, 1, 0);
        } else {
            animateViewFrames(target, frames, endResId, duration, delay, 1, 0);
        }
    }

    public static void animateFramesLooped(View target, int[] frames, int duration, int delay, int loopCount, int reverse) {
        if (target instanceof ImageView) {
            animateImageFrames((ImageView) target, frames, -1, duration, delay, loopCount, reverse);
        } else {
            animateViewFrames(target, frames, -1, duration, delay, loopCount, reverse);
        }
    }

    // reverse == 0 plays the frames in order, anything else plays them backwards
    public static void animateViewFrames(final View target, int[] frames, final int endResId, int duration, final int delay, int loopCount, int reverse) {
        try {
            // Each loop adds frames.length posts, so 3 frames with loopCount 2 gives 6 posts;
            // loopCount 0 or an empty array posts no frames at all.
            final int totalLength = frames.length * loopCount;
            for (int i = 0; i < totalLength; i++) {
                // Backwards with 4 frames, i = 0 picks index 3 and i = 5 picks (4 - 1) - 1 = 2.
                final int frame = frames[reverse == 0 ? i % frames.length : (frames.length - (i % frames.length)) - 1];
                final int index = i;
                target.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(target, frame);
                    }

                }, delay + (duration * index));
            }
            // A negative endResId means no end frame. Otherwise it is posted one duration after
            // the last frame starts: 3 frames, 2 loops, 100 ms duration and 50 ms delay put frames
            // at 50 through 550 and the end frame at 650.
            if (endResId >= 0) {
                target.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setViewBackgroundResource(target, endResId);
                    }
                }, delay + ((frames.length * loopCount) * duration));
            }
        } catch (Exception e) {
            // Failures such as a null array or target are printed, and any frames already posted
            // still run.
            e.printStackTrace();
        }
    }

    /**
     * Schedules exactly as animateViewFrames does but changes the ImageView's image through
     * ImageUtils.setImageResourceSafely instead of its background.
     */
    public static void animateImageFrames(final ImageView target, int[] frames, final int endResId, int duration, final int delay, int loopCount, int reverse) {
        try {
            final int length = frames.length;
            for (int i = 0; i < length * loopCount; i++) {
                final int id = frames[reverse == 0 ? i % length : (length - (i % length)) - 1];
                final int index = i;
                target.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setImageResourceSafely(target, id);
                    }
                }, (index * duration) + delay);
            }
            if (endResId >= 0) {
                target.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.setImageResourceSafely(target, endResId);
                    }
                }, ((length * loopCount) * duration) + delay);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}

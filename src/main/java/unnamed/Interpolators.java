/*
 * Shared single instances of common animation easing curves, plus helpers that interpolate
 * linearly between float or int values.
 */
package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class Interpolators {
    public static final Interpolator linearInterpolator=new LinearInterpolator();
    public static final Interpolator smoothInterpolator=new FastOutSlowInInterpolator();
    public static final Interpolator overshootInterpolator = new OvershootInterpolator();
    public static final Interpolator bounceInterpolator = new BounceInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * t of 0 gives a and t of 1 gives b. Values of t outside 0 to 1 extrapolate, as the output of
     * overshoot curves can be.
     */
    static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * The delta is rounded before it is added, so lerp(0, 10, 0.25f) is 0 + round(2.5) = 3.
     */
    public static int lerp(int a, int b, float t) {
        return a + Math.round((b - a) * t);
    }
}

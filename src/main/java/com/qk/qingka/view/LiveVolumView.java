/*
 * Draws a single ring that grows from `innerRadius` to `outerRadius` while fading out. A repeating
 * linear ValueAnimator moves `progress` from 0 to 1 and invalidates on every update, and `onDraw`
 * turns `progress` into radius and alpha. `setWaveStyle` sets colour, geometry and duration.
 * `start` builds the animator once per running period, `stop` cancels it and resets `progress`,
 * and detaching from the window calls `stop`.
 */
package com.qk.qingka.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 波纹(音量)效果: 从内半径向外半径扩散并渐隐的圆环, start 开始循环, stop 停止并清空
 */
public class LiveVolumView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;
    /**
     * Both radii start at 0, so nothing is drawn until `setWaveStyle` sets `outerRadius` above
     * `innerRadius`.
     */
    private int innerRadius;
    private int outerRadius;
    private int waveWidth;
    /**
     * The default sweep time in ms. `start` reads it only when it builds the animator, so a new
     * duration applies after the next stop and start.
     */
    private long duration = 1500;
    private float progress;
    private boolean running;
    private ValueAnimator animator;

    public LiveVolumView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public LiveVolumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param color       圆环颜色
     * @param innerRadius 起始半径
     * @param outerRadius 结束半径
     * @param waveWidth   圆环宽度
     * @param duration    一次扩散的时长(毫秒)
     */
    public void setWaveStyle(int color, int innerRadius, int outerRadius, int waveWidth, long duration) {
        this.color = color;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.waveWidth = waveWidth;
        this.duration = duration;
        paint.setStrokeWidth(waveWidth);
        invalidate();
    }

    public void start() {
        // The guard keeps repeated `start` calls from stacking animators that would all write
        // `progress`.
        if (running) return;
        running = true;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        running = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // `progress` is reset so a later `start` begins at the inner radius, not where the last
        // sweep stopped.
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while stopped or when the radii leave no room to grow, for example when
        // both are still 0.
        if (!running || outerRadius <= innerRadius) return;
        // Linear interpolation. With `innerRadius` 20, `outerRadius` 60 and `progress` 0.5, radius
        // is 40; an opaque colour then gets alpha (int)(255 × 0.5) = 127.
        float radius = innerRadius + (outerRadius - innerRadius) * progress;
        int alpha = (int) (Color.alpha(color) * (1f - progress));
        paint.setColor(color);
        paint.setAlpha(alpha);
        // A stroke is centred on its path, so drawing at radius minus half the width puts the
        // ring's outer edge at `radius`.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - waveWidth / 2f, paint);
    }
}

/*
 * Draws an outline behind a TextView's text. When a positive stroke width is set, `onDraw`
 * temporarily switches the view's own TextPaint to stroke style, width and colour. It draws the
 * text layout once at the same position TextView uses, restores the paint, and then lets TextView
 * draw the normal fill on top.
 */
package com.qk.qingka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 描边文字: setStroke 设置描边宽度和颜色, 先画描边再画文字
 */
public class StrokeTextView extends TextView {

    private int strokeWidth;
    private int strokeColor;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A width of 0 or less turns the outline off, because `onDraw` then skips the stroke pass.
     */
    public void setStroke(int width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // `getLayout` can be null before the first layout pass, so the outline is skipped until
        // the text has been laid out.
        if (strokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            // Colour, style and width are saved because the same paint is used by `super.onDraw`;
            // without restoring them, the normal text would also be drawn as an outline.
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            float oldWidth = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            // Reproduces TextView's placement of the layout: left compound padding, top extended
            // padding, plus the vertical-gravity offset from `verticalOffset`.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + verticalOffset(layout));
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldWidth);
            paint.setColor(oldColor);
        }
        super.onDraw(canvas);
    }

    /**
     * Computes where vertical gravity places the text inside the padded box. For a box of 100 px
     * and text of 40 px, BOTTOM gives 60, CENTER_VERTICAL gives 30, and other gravities give 0.
     * Text as tall as the box or taller always gives 0.
     */
    private int verticalOffset(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        if (textHeight >= boxHeight) {
            return 0;
        }
        if (gravity == Gravity.BOTTOM) {
            return boxHeight - textHeight;
        } else if (gravity == Gravity.CENTER_VERTICAL) {
            return (boxHeight - textHeight) / 2;
        }
        return 0;
    }
}

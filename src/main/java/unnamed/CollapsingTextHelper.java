/*
 * Animates one line of text between an expanded and a collapsed state inside a host view. It
 * interpolates position, size, color and shadow by a single fraction. Setters store configuration
 * and call recalculate, which runs only once the view has a positive size. recalculate first
 * computes draw origins for both states in calculateBaseOffsets, then derives the current values
 * for the stored fraction in calculateCurrent, and draw renders them. The bounds setters do not
 * recalculate, so callers must call recalculate after changing bounds. On API levels below 18,
 * scaled text is drawn from a cached bitmap rather than as scaled text.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.appcompat.R;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Draws a text interpolated between an expanded and a collapsed state.
 */
public final class CollapsingTextHelper {
    /**
     * Devices below API 18 take the bitmap path in applyTextSize whenever the text must be scaled.
     */
    private static final boolean isLegacyDevice = Build.VERSION.SDK_INT < 18;

    private static final Paint debugPaint;

    static {
        debugPaint = null;
        if (debugPaint != null) {
            debugPaint.setAntiAlias(true);
            debugPaint.setColor(Color.MAGENTA);
        }
    }

    private final View view;

    /**
     * True only when both bound rectangles have positive width and height; draw renders nothing
     * while it is false.
     */
    private boolean boundsValid;

    /**
     * Raised by the bounds setters and cleared by calculateTextLayout once it has a positive width
     * to use, forcing the text to be ellipsized again for the new bounds.
     */
    private boolean boundsChanged;

    /**
     * Last fraction accepted by setExpansion; recalculate reapplies it after the base offsets
     * change.
     */
    private float expansionFraction;

    // Color drawing
    private int[] stateIds;
    /**
     * Compared by reference in calculateCurrent; both must be non-null before calculateCurrent
     * runs, because the color getters dereference them.
     */
    private ColorStateList expandedTextColor;
    private ColorStateList collapsedTextColor;
    private int expandedShadowColor;
    private int collapsedShadowColor;
    private float expandedShadowDx;
    private float collapsedShadowDx;
    private float expandedShadowDy;
    private float collapsedShadowDy;
    private float expandedShadowRadius;
    private float collapsedShadowRadius;

    // Gravity
    private int expandedGravity;
    private int collapsedGravity;

    // Text size
    private float expandedTextSize;
    private float collapsedTextSize;
    /**
     * Paint size actually in use. During animation it stays at the expanded or collapsed size, and
     * intermediate sizes come from expansionScale.
     */
    private float currentTextSize;

    // Typefaces
    private Typeface collapsedTypeface;
    private Typeface expandedTypeface;
    private Typeface currentTypeface;

    /**
     * True only on legacy devices while expansionScale is not 1; draw then blits
     * expandedTextBitmap instead of drawing text.
     */
    private boolean drawTextAsBitmap;
    /**
     * Canvas scale used by draw: the interpolated size divided by expandedTextSize. For example,
     * expanded 30 and interpolated 20 give about 0.667, and 1 means no scaling.
     */
    private float expansionScale;

    private final TextPaint textPaint;

    /**
     * Rendered once in the fraction-0 state and reused until clearTextBitmap recycles it.
     */
    private Bitmap expandedTextBitmap;

    /**
     * Baseline origins per state, computed by calculateBaseOffsets; the current values are derived
     * from them for each fraction.
     */
    private float collapsedDrawX;
    private float collapsedDrawY;
    private float expandedDrawX;
    private float expandedDrawY;
    private float currentDrawX;
    private float currentDrawY;

    private final Rect collapsedBounds;
    private final Rect expandedBounds;

    private final RectF currentBounds;

    private boolean isRtl;
    private CharSequence text;
    /**
     * Possibly ellipsized copy of text that is measured and drawn; null forces calculateTextLayout
     * to rebuild it.
     */
    private CharSequence displayText;

    /**
     * When null, lerpFloat passes the raw fraction through unchanged.
     */
    private Interpolator positionInterpolator;

    private Interpolator textSizeInterpolator;

    private Paint bitmapPaint;

    /**
     * Metrics captured when the bitmap was rendered, so draw can scale them independently of the
     * paint's later size.
     */
    private float textAscent;
    private float textDescent;

    /**
     * Both states start vertically centered at size 15; colors, typefaces and interpolators stay
     * null until set.
     */
    public CollapsingTextHelper(View view) {
        expandedGravity = Gravity.CENTER_VERTICAL;
        collapsedGravity = Gravity.CENTER_VERTICAL;

        expandedTextSize = 15;
        collapsedTextSize = 15;

        this.view = view;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        collapsedBounds = new Rect();
        expandedBounds = new Rect();
        currentBounds = new RectF();
    }

    /**
     * Applies the optional interpolator to the fraction first, then hands the start, end and
     * adjusted fraction to aa.a. Shadow values pass a null interpolator.
     */
    private static float lerpFloat(float startValue, float endValue, float fraction,
                                   Interpolator interpolator) {
        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }
        return aa.a(startValue, endValue, fraction);
    }

    /**
     * Weights each ARGB channel separately and truncates the result. Ratio 0 yields color1 and
     * ratio 1 yields color2; black and white at 0.5 give 127.5 per color channel, truncated to
     * 127.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    private static boolean isNearlyEqual(float v1, float v2) {
        // Fixed tolerance to absorb floating point rounding errors.
        return Math.abs(v1 - v2) < .001f;
    }

    /**
     * Lets the bounds setters skip identical values, so boundsChanged is not raised needlessly.
     */
    private static boolean rectEquals(Rect r, int left, int top, int right, int bottom) {
        return r.left == left && r.top == top && r.right == right && r.bottom == bottom;
    }

    /**
     * Null-aware inequality: two nulls count as unchanged, while null against a typeface counts as
     * changed.
     */
    private boolean isTypefaceChanged(Typeface source, Typeface target) {
        return source != null && !source.equals(target)
                || source == null && target != null;
    }

    /**
     * Picks gb.d or gb.c by whether hk.e(view) equals LAYOUT_DIRECTION_RTL and applies it over the
     * whole text. The result feeds the gravity resolution in calculateBaseOffsets.
     */
    private boolean isRtlText(CharSequence text) {
        final boolean defaultIsRtl = hk.e(view) == View.LAYOUT_DIRECTION_RTL;
        return (defaultIsRtl ? gb.d : gb.c).a(text, 0, text.length());
    }

    /**
     * Derives every drawn value for fraction f: bounds, then origin through positionInterpolator,
     * then size through textSizeInterpolator via applyTextSize, then color and shadow, and finally
     * calls hk.c(view).
     */
    private void calculateCurrent(float f) {
        calculateCurrentBounds(f);

        currentDrawX = lerpFloat(expandedDrawX, collapsedDrawX, f, positionInterpolator);
        currentDrawY = lerpFloat(expandedDrawY, collapsedDrawY, f, positionInterpolator);

        applyTextSize(lerpFloat(expandedTextSize, collapsedTextSize, f, textSizeInterpolator));

        // With the same ColorStateList instance no blending happens; otherwise f = 0 gives the
        // expanded color and f = 1 the collapsed one.
        if (expandedTextColor != collapsedTextColor) {
            // If the collapsed and expanded text colors are different, blend them based on the
            // fraction
            textPaint.setColor(
                    blendColors(
                            getCurrentExpandedColor(), getCurrentCollapsedColor(), f));
        } else {
            textPaint.setColor(getCurrentExpandedColor());
        }

        // Shadow radius, offsets and color ignore both interpolators and follow f directly.
        textPaint.setShadowLayer(
                lerpFloat(expandedShadowRadius, collapsedShadowRadius, f, null),
                lerpFloat(expandedShadowDx, collapsedShadowDx, f, null),
                lerpFloat(expandedShadowDy, collapsedShadowDy, f, null),
                blendColors(expandedShadowColor, collapsedShadowColor, f));

        hk.c(view);
    }

    /**
     * Left, right and bottom come from the two bound rectangles, while top comes from the two draw
     * Y origins.
     */
    private void calculateCurrentBounds(float f) {
        currentBounds.left =
                lerpFloat(
                        expandedBounds.left,
                        collapsedBounds.left,
                        f,
                        positionInterpolator);
        currentBounds.top = lerpFloat(expandedDrawY, collapsedDrawY, f, positionInterpolator);
        currentBounds.right =
                lerpFloat(
                        expandedBounds.right,
                        collapsedBounds.right,
                        f,
                        positionInterpolator);
        currentBounds.bottom =
                lerpFloat(
                        expandedBounds.bottom,
                        collapsedBounds.bottom,
                        f,
                        positionInterpolator);
    }

    /**
     * Reads only android:fontFamily and returns null when it is unset; otherwise it creates that
     * family with style 0 (normal). The finally block recycles the TypedArray, including on the
     * early return.
     */
    private Typeface loadTypefaceFromAppearance(int appearance) {
        TypedArray a = view.getContext().obtainStyledAttributes(
                appearance,
                new int[]{
                        android.R.attr.fontFamily,
                });
        try {
            final String family = a.getString(0);
            if (family == null) {
                return null;
            }
            return Typeface.create(family, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Bitmap mode is re-decided on every call from the expansionScale that calculateTextLayout
     * just set.
     */
    private void applyTextSize(float scaledTextSize) {
        calculateTextLayout(scaledTextSize);

        // On Pre-JB-MR2 devices, we'll use a scale to emulate the large text
        drawTextAsBitmap = isLegacyDevice && expansionScale != 1f;
        if (drawTextAsBitmap) {
            ensureTextBitmap();
        }
        hk.c(view);
    }

    /**
     * Chooses the paint size, typeface and width budget for scaledTextSize, then ellipsizes the
     * text again only when something affecting the result changed. It does nothing until text is
     * set.
     */
    private void calculateTextLayout(float scaledTextSize) {
        if (text == null) {
            return;
        }

        final float collapsedWidth = collapsedBounds.width();
        final float expandedWidth = expandedBounds.width();
        boolean updateTypeface = false;

        final float availableWidth;
        float newTextSize;
        // Within 0.001 of the collapsed size, the collapsed size, typeface and width are used
        // unscaled. Otherwise the paint keeps the expanded size and the canvas is scaled instead.
        if (isNearlyEqual(scaledTextSize, collapsedTextSize)) {
            newTextSize = collapsedTextSize;
            expansionScale = 1f;
            if (isTypefaceChanged(currentTypeface, collapsedTypeface)) {
                currentTypeface = collapsedTypeface;
                updateTypeface = true;
            }
            availableWidth = collapsedWidth;
        } else {
            newTextSize = expandedTextSize;
            if (isTypefaceChanged(currentTypeface, expandedTypeface)) {
                currentTypeface = expandedTypeface;
                updateTypeface = true;
            }
            if (isNearlyEqual(scaledTextSize, expandedTextSize)) {
                // If we're close to the expanded text size, snap to it and use a scale of 1
                expansionScale = 1f;
            } else {
                // Else, we'll scale down from the expanded text size
                expansionScale = scaledTextSize / expandedTextSize;
            }

            // Example: expanded width 300, collapsed width 100, and sizes 30 and 15 give a ratio
            // of 0.5 and a scaled-down width of 150. That exceeds 100, so the budget becomes
            // min(100 / 0.5, 300) = 200, which at half scale fits the collapsed 100.
            final float textSizeRatio = collapsedTextSize / expandedTextSize;
            // This is the size of the expanded bounds when it is scaled to match the
            // collapsed text size
            final float scaledDownWidth = expandedWidth * textSizeRatio;

            if (scaledDownWidth > collapsedWidth) {
                // If the scaled down size is larger than the actual collapsed width, we need
                // to cap the available width so that when the expanded text scales down, it
                // matches the collapsed width
                availableWidth = Math.min(collapsedWidth / textSizeRatio, expandedWidth);
            } else {
                // Otherwise we'll just use the expanded width
                availableWidth = expandedWidth;
            }
        }

        // A zero or negative width keeps the previous size and leaves boundsChanged set, so the
        // pending update is retried on a later call.
        if (availableWidth > 0) {
            updateTypeface = currentTextSize != newTextSize || boundsChanged || updateTypeface;
            currentTextSize = newTextSize;
            boundsChanged = false;
        }

        // isRtl is recomputed only when the ellipsized result differs from the current
        // displayText.
        if (displayText == null || updateTypeface) {
            textPaint.setTextSize(currentTextSize);
            textPaint.setTypeface(currentTypeface);
            // Use linear text scaling if we're scaling the canvas
            textPaint.setLinearText(expansionScale != 1f);

            // If we don't currently have text to draw, or the text size has changed, ellipsize...
            final CharSequence title =
                    TextUtils.ellipsize(
                            text, textPaint, availableWidth, TextUtils.TruncateAt.END);
            if (!TextUtils.equals(title, displayText)) {
                displayText = title;
                isRtl = isRtlText(displayText);
            }
        }
    }

    private void updateCurrent() {
        calculateCurrent(expansionFraction);
    }

    /**
     * When setState has supplied states, it uses the state-specific color, falling back to 0 if no
     * state matches.
     */
    private int getCurrentExpandedColor() {
        if (stateIds != null) {
            return expandedTextColor.getColorForState(stateIds, 0);
        } else {
            return expandedTextColor.getDefaultColor();
        }
    }

    private int getCurrentCollapsedColor() {
        if (stateIds != null) {
            return collapsedTextColor.getColorForState(stateIds, 0);
        } else {
            return collapsedTextColor.getDefaultColor();
        }
    }

    /**
     * Lays the text out at the collapsed size and then at the expanded size, placing each by its
     * gravity and measured width, then restores the size that was current before. It must run
     * before updateCurrent, which interpolates between these origins.
     */
    private void calculateBaseOffsets() {
        final float currentSize = currentTextSize;

        // We then calculate the collapsed text size, using the same logic
        calculateTextLayout(collapsedTextSize);
        float width = displayText != null
                ? textPaint.measureText(displayText, 0, displayText.length()) : 0;

        // isRtl here reflects the collapsed layout that was just performed.
        final int collapsedAbsGravity = gu.a(collapsedGravity, isRtl ? 1 : 0);
        switch (collapsedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                collapsedDrawY = collapsedBounds.bottom;
                break;
            case Gravity.TOP:
                // Ascent is negative, so subtracting it pushes the baseline below the top edge by
                // the ascent height.
                collapsedDrawY = collapsedBounds.top - textPaint.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                // Centers the ascent-to-descent box. With ascent -20 and descent 5, the height is
                // 25 and the offset 7.5, so the baseline sits 7.5 below centerY and the box spans
                // centerY plus or minus 12.5.
                float textHeight = textPaint.descent() - textPaint.ascent();
                float textOffset = (textHeight / 2) - textPaint.descent();
                collapsedDrawY = collapsedBounds.centerY() + textOffset;
                break;
        }

        // Any value other than center or right, start included, aligns to the left edge.
        switch (collapsedAbsGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                collapsedDrawX = collapsedBounds.centerX() - (width / 2);
                break;
            case Gravity.RIGHT:
                collapsedDrawX = collapsedBounds.right - width;
                break;
            case Gravity.START:
            default:
                collapsedDrawX = collapsedBounds.left;
                break;
        }

        // Now we can calculate the Expanded text offset
        calculateTextLayout(expandedTextSize);
        width = displayText != null
                ? textPaint.measureText(displayText, 0, displayText.length()) : 0;

        final int expandedAbsGravity = gu.a(expandedGravity, isRtl ? 1 : 0);

        switch (expandedAbsGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                expandedDrawY = expandedBounds.bottom;
                break;
            case Gravity.TOP:
                expandedDrawY = expandedBounds.top - textPaint.ascent();
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                float textHeight = textPaint.descent() - textPaint.ascent();
                float textOffset = (textHeight / 2) - textPaint.descent();
                expandedDrawY = expandedBounds.centerY() + textOffset;
                break;
        }

        switch (expandedAbsGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                expandedDrawX = expandedBounds.centerX() - (width / 2);
                break;
            case Gravity.RIGHT:
                expandedDrawX = expandedBounds.right - width;
                break;
            case Gravity.START:
            default:
                expandedDrawX = expandedBounds.left;
                break;
        }

        // The bitmap is based on the expanded size rather than the collapsed size, since we then
        // scale down from it
        clearTextBitmap();

        // Now reset the text size back to the original
        applyTextSize(currentSize);
    }

    /**
     * Renders displayText once into an ARGB bitmap sized by the measured width and the
     * ascent-to-descent height. It skips when a bitmap already exists, the expanded bounds are
     * empty, the text is empty, or the rounded size is zero or less.
     */
    private void ensureTextBitmap() {
        if (expandedTextBitmap != null || expandedBounds.isEmpty()
                || TextUtils.isEmpty(displayText)) {
            return;
        }

        // Puts the paint into the fraction-0 state before its metrics are captured.
        calculateCurrent(0.0F);
        textAscent = textPaint.ascent();
        textDescent = textPaint.descent();
        final int w = Math.round(textPaint.measureText(displayText, 0, displayText.length()));
        final int h = Math.round(textDescent - textAscent);

        if (w <= 0 || h <= 0) {
            return; // If the width or height are 0, return
        }

        expandedTextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(expandedTextBitmap);
        // Drawing the baseline at h - descent keeps the descent area inside the bottom of the
        // bitmap.
        c.drawText(displayText, 0, displayText.length(), 0, h - textPaint.descent(), textPaint);

        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
    }

    /**
     * Recycling releases the pixels; nulling the field lets ensureTextBitmap rebuild it.
     */
    private void clearTextBitmap() {
        if (expandedTextBitmap != null) {
            expandedTextBitmap.recycle();
            expandedTextBitmap = null;
        }
    }

    void updateBoundsValid() {
        boundsValid = collapsedBounds.width() > 0
                && collapsedBounds.height() > 0
                && expandedBounds.width() > 0
                && expandedBounds.height() > 0;
    }

    /**
     * Set the text size used in the expanded state.
     */
    public void setExpandedTextSize(float textSize) {
        // Setters of this form recalculate only on an actual change, and recalculate itself waits
        // for a laid-out view.
        if (expandedTextSize != textSize) {
            expandedTextSize = textSize;
            recalculate();
        }
    }

    public void setExpandedGravity(int gravity) {
        if (expandedGravity != gravity) {
            expandedGravity = gravity;
            recalculate();
        }
    }

    /**
     * Set the bounds of the text in the expanded state.
     *
     * @see #setCollapsedBounds(int, int, int, int)
     */
    public void setExpandedBounds(int left, int top, int right, int bottom) {
        // New bounds take effect only at the next recalculate, which also sees boundsChanged and
        // ellipsizes the text again.
        if (!rectEquals(expandedBounds, left, top, right, bottom)) {
            expandedBounds.set(left, top, right, bottom);
            boundsChanged = true;
            updateBoundsValid();
        }
    }

    /**
     * Set the text color to be used when the CollapsingTextLayout is in the expanded state.
     *
     * @see #setExpandedTextColor(ColorStateList)
     */
    public void setExpandedTextColor(ColorStateList textColor) {
        if (expandedTextColor != textColor) {
            expandedTextColor = textColor;
            recalculate();
        }
    }

    /**
     * The save and restore confine the scale to this call. Nothing is drawn until text has been
     * laid out and both bounds are valid.
     */
    public void draw(Canvas canvas) {
        final int saveCount = canvas.save();

        if (displayText != null && boundsValid) {
            float ascent;
            float descent;

            final float x = currentDrawX;
            final float y = currentDrawY;

            // The bitmap is used only when bitmap mode is on and the bitmap exists; otherwise
            // plain text is drawn, even on legacy devices.
            final boolean drawTwice = drawTextAsBitmap && expandedTextBitmap != null;

            if (drawTwice) {
                ascent = textAscent * expansionScale;
                descent = textDescent * expansionScale;
            } else {
                ascent = textPaint.ascent() * expansionScale;
                descent = textPaint.descent() * expansionScale;
            }

            // The bitmap is drawn from its top, the text from its baseline
            final float drawY = drawTwice ? y + ascent : y;

            if (expansionScale != 1f) {
                // Scales around the draw origin, so the left edge and the reference line (baseline
                // for text, top for the bitmap) stay in place.
                canvas.scale(expansionScale, expansionScale, x, drawY);
            }

            if (drawTwice) {
                // If we should use a bitmap, we now draw the bitmap where the text would
                // have been
                canvas.drawBitmap(expandedTextBitmap, x, drawY, bitmapPaint);
            } else {
                canvas.drawText(displayText, 0, displayText.length(), x, drawY, textPaint);
            }
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * Set the typeface to use for the expanded state.
     *
     * @see #setCollapsedTypeface(Typeface)
     */
    public void setExpandedTypeface(Typeface typeface) {
        if (isTypefaceChanged(expandedTypeface, typeface)) {
            expandedTypeface = typeface;
            recalculate();
        }
    }

    /**
     * Interpolator setters recalculate every time, even for the same instance.
     */
    public void setTextSizeInterpolator(Interpolator interpolator) {
        textSizeInterpolator = interpolator;
        recalculate();
    }

    public void setText(CharSequence text) {
        // A null text always resets, even when the text was already null; new text discards the
        // ellipsized copy and the bitmap.
        if (text == null || !text.equals(this.text)) {
            this.text = text;
            displayText = null;
            clearTextBitmap();
            recalculate();
        }
    }

    /**
     * Set the state of the drawable
     *
     * @param stateIds int[] of the current state of the drawable used to draw this text
     * @return true if the new state changed the color of the text
     */
    public final boolean setState(final int[] stateIds) {
        // Returns true whenever either color is stateful, whether or not this particular state
        // changes the color.
        this.stateIds = stateIds;

        if (isStateful()) {
            recalculate();
            return true;
        }

        return false;
    }

    public int getExpandedGravity() {
        return expandedGravity;
    }

    public void setExpansion(float fraction) {
        // Only a value that differs after fg.a triggers updateCurrent; base offsets are not
        // recomputed here.
        fraction = fg.a(fraction, 0f, 1f);
        if (fraction != expansionFraction) {
            expansionFraction = fraction;
            updateCurrent();
        }
    }

    public void setCollapsedGravity(int gravity) {
        if (collapsedGravity != gravity) {
            collapsedGravity = gravity;
            recalculate();
        }
    }

    /**
     * Set the bounds of the text in the collapsed state.
     */
    public void setCollapsedBounds(int left, int top, int right, int bottom) {
        if (!rectEquals(collapsedBounds, left, top, right, bottom)) {
            collapsedBounds.set(left, top, right, bottom);
            boundsChanged = true;
            updateBoundsValid();
        }
    }

    /**
     * Set the text color to be used when the CollapsingTextLayout is in the collapsed state.
     *
     * @see #setCollapsedBounds(int, int, int, int)
     */
    public void setCollapsedTextColor(ColorStateList textColor) {
        if (collapsedTextColor != textColor) {
            collapsedTextColor = textColor;
            recalculate();
        }
    }

    public void setPositionInterpolator(Interpolator interpolator) {
        positionInterpolator = interpolator;
        recalculate();
    }

    /**
     * Set the typeface to use for the collapsed state.
     *
     * @see #setExpandedTypeface(Typeface)
     */
    public void setCollapsedTypeface(Typeface typeface) {
        if (isTypefaceChanged(collapsedTypeface, typeface)) {
            collapsedTypeface = typeface;
            recalculate();
        }
    }

    public int getCollapsedGravity() {
        return collapsedGravity;
    }

    /**
     * Set the typeface to use for both collapsed and expanded states.
     *
     * @see #setExpandedTypeface(Typeface)
     * @see #setCollapsedTypeface(Typeface)
     */
    public void setTypeface(Typeface typeface) {
        // Assigns both states and recalculates unconditionally, unlike the per-state typeface
        // setters.
        collapsedTypeface = expandedTypeface = typeface;
        recalculate();
    }

    public void setExpandedAppearance(int resId) {
        // Color and size are replaced only when a.g reports them. Shadow color, offsets and radius
        // are always reassigned. On API 16 and above the typeface is reloaded from fontFamily,
        // which sets it to null when the style has none.
        final mi a = mi.a(view.getContext(), resId, R.styleable.TextAppearance);
        if (a.g(R.styleable.TextAppearance_android_textColor)) {
            expandedTextColor = a.e(R.styleable.TextAppearance_android_textColor);
        }
        if (a.g(R.styleable.TextAppearance_android_textSize)) {
            expandedTextSize = a.e(R.styleable.TextAppearance_android_textSize,
                    (int) expandedTextSize);
        }

        expandedShadowColor = a.a(R.styleable.TextAppearance_android_shadowColor, 0);
        expandedShadowDx = a.a(R.styleable.TextAppearance_android_shadowDx, 0f);
        expandedShadowDy = a.a(R.styleable.TextAppearance_android_shadowDy, 0f);
        expandedShadowRadius = a.a(R.styleable.TextAppearance_android_shadowRadius, 0f);

        a.a();

        if (Build.VERSION.SDK_INT >= 16) {
            expandedTypeface = loadTypefaceFromAppearance(resId);
        }

        recalculate();
    }

    public void setCollapsedAppearance(int resId) {
        // Mirrors setExpandedAppearance for the collapsed state.
        final mi a = mi.a(view.getContext(), resId, R.styleable.TextAppearance);
        if (a.g(R.styleable.TextAppearance_android_textColor)) {
            collapsedTextColor = a.e(R.styleable.TextAppearance_android_textColor);
        }
        if (a.g(R.styleable.TextAppearance_android_textSize)) {
            collapsedTextSize = a.e(R.styleable.TextAppearance_android_textSize,
                    (int) collapsedTextSize);
        }

        collapsedShadowColor = a.a(R.styleable.TextAppearance_android_shadowColor, 0);
        collapsedShadowDx = a.a(R.styleable.TextAppearance_android_shadowDx, 0f);
        collapsedShadowDy = a.a(R.styleable.TextAppearance_android_shadowDy, 0f);
        collapsedShadowRadius = a.a(R.styleable.TextAppearance_android_shadowRadius, 0f);

        a.a();

        if (Build.VERSION.SDK_INT >= 16) {
            collapsedTypeface = loadTypefaceFromAppearance(resId);
        }

        recalculate();
    }

    public Typeface getExpandedTypeface() {
        // Falls back to Typeface.DEFAULT while leaving the field null.
        return expandedTypeface != null ? expandedTypeface : Typeface.DEFAULT;
    }

    public Typeface getCollapsedTypeface() {
        return collapsedTypeface != null ? collapsedTypeface : Typeface.DEFAULT;
    }

    /**
     * Returns true if either text color depends on the view state.
     */
    final boolean isStateful() {
        return (expandedTextColor != null && expandedTextColor.isStateful())
                || (collapsedTextColor != null && collapsedTextColor.isStateful());
    }

    public float getExpansion() {
        return expansionFraction;
    }

    public float getExpandedTextSize() {
        return expandedTextSize;
    }

    public void recalculate() {
        // Order matters here: updateCurrent interpolates between the origins that
        // calculateBaseOffsets has just produced.
        if (view.getHeight() > 0 && view.getWidth() > 0) {
            // If we've already been laid out, calculate everything now otherwise we'll wait
            // until a layout
            calculateBaseOffsets();
            updateCurrent();
        }
    }

    public CharSequence getText() {
        return text;
    }

    public ColorStateList getExpandedTextColor() {
        return expandedTextColor;
    }

}

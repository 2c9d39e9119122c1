/*
 * Controls the elevation, shadow padding and ripple background of a floating action button on API
 * 21 and later by overriding hooks of FabImpl. setElevation sets elevation and translationZ
 * directly on exactly API 21; on later levels it installs a StateListAnimator that animates them
 * for each view state. setBackgroundInternal builds a tinted shape, an optional border layer and a
 * RippleDrawable, and applyInsetDrawable later wraps that ripple in an InsetDrawable when compat
 * padding is on. getPadding derives the inset from the current elevation plus shadowSize, and
 * setElevation and updateElevations refresh it through updatePadding.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.VisibilityAwareImageButton;
import android.view.View;

import java.util.ArrayList;

public class FabLollipopImpl extends FabImpl {

    /**
     * Holds the wrapper built by the last applyInsetDrawable call made with compat padding
     * enabled; calls without compat padding leave it unchanged.
     */
    private InsetDrawable insetDrawable;

    public FabLollipopImpl(VisibilityAwareImageButton view, ShadowViewHost shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public float getElevation() {
        // Reads the view's live elevation, so getPadding sees whatever value the manual branch or
        // the state animator last applied.
        return button.getElevation();
    }

    @Override
    void setElevation(float elevation, float pressedTranslationZ) {
        // Only API 21 itself takes this branch; every later level goes to the StateListAnimator
        // branch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // If we're on 21 and enabled, manually set the elevation. This will draw a shadow,
            // but does not handle touch state changes
            if (button.isEnabled()) {
                button.setElevation(elevation);
                // Only the state at this moment counts, e.g. pressedTranslationZ 6 is applied
                // while pressed or focused and 0 otherwise.
                if (button.isFocused() || button.isPressed()) {
                    button.setTranslationZ(pressedTranslationZ);
                } else {
                    button.setTranslationZ(0f);
                }
            } else {
                // A disabled button gets zero elevation and zero translationZ, so it casts no
                // shadow.
                button.setElevation(0f);
                button.setTranslationZ(0f);
            }
        } else {
            // Else we'll use a StateListAnimator so that the elevation is handled properly
            final StateListAnimator stateListAnimator = new StateListAnimator();

            // Animate elevation and translationZ to our values when pressed
            AnimatorSet set = new AnimatorSet();
            // The zero-duration animator makes elevation jump at once, while "with" runs the 100
            // ms translationZ animation alongside it.
            set.play(ObjectAnimator.ofFloat(button, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, pressedTranslationZ).setDuration(100L));
            set.setInterpolator(interpolator);
            // StateListAnimator uses the first state spec that matches, so pressed comes before
            // focused, plain enabled comes next, and the empty catch-all is added last.
            stateListAnimator.addState(pressedEnabledState, set);

            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(button, "elevation", elevation).setDuration(0))
                    .with(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, pressedTranslationZ).setDuration(100L));
            set.setInterpolator(interpolator);
            stateListAnimator.addState(focusedEnabledState, set);

            set = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(button, "elevation", elevation).setDuration(0));
            // On API 22 to 24 an extra 100 ms step toward the translationZ read at this call sits
            // between the elevation jump and the final move to 0.
            if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, button.getTranslationZ()).setDuration(100L));
            }
            animators.add(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, 0f).setDuration(100L));
            // The list holds only ObjectAnimators, so the typed array fits the Animator varargs of
            // playSequentially.
            set.playSequentially(animators.toArray(new ObjectAnimator[0]));
            set.setInterpolator(interpolator);
            stateListAnimator.addState(enabledState, set);

            // Animate translationZ to 0 if not pressed
            set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(button, "elevation", 0f).setDuration(0))
                    .with(ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, 0f).setDuration(0));
            set.setInterpolator(interpolator);
            // An empty state spec matches any state, so a disabled button ends up here with
            // elevation and translationZ both zeroed at once.
            stateListAnimator.addState(emptyState, set);

            // Use the State List Animator
            button.setStateListAnimator(stateListAnimator);
        }
        // getPadding depends on elevation, so the inset is recomputed whenever compat padding is
        // on.
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            updatePadding();
        }
    }

    @Override
    void setRippleColor(int rippleColor) {
        // A RippleDrawable, which setBackgroundInternal builds, can take the new colour in place;
        // any other drawable goes through the base implementation.
        if (rippleDrawable instanceof RippleDrawable) {
            ((RippleDrawable) rippleDrawable).setColor(ColorStateList.valueOf(rippleColor));
        } else {
            super.setRippleColor(rippleColor);
        }
    }

    @Override
    void setBackgroundInternal(ColorStateList tint, PorterDuff.Mode mode, int rippleColor, int borderWidth) {
        // The shape is wrapped before tinting; a null mode leaves the drawable's default tint mode
        // in place.
        shapeDrawable = DrawableTintUtil.wrap(getShapeDrawable());
        DrawableTintUtil.setTintList(shapeDrawable, tint);
        if (mode != null) {
            DrawableTintUtil.setTintMode(shapeDrawable, mode);
        }

        final Drawable contentDrawable;
        // LayerDrawable draws its layers in array order, so the border sits under the shape; a
        // width of 0 or less drops the border and clears borderDrawable.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, tint);
            contentDrawable = new LayerDrawable(new Drawable[]{borderDrawable, shapeDrawable});
        } else {
            borderDrawable = null;
            contentDrawable = shapeDrawable;
        }

        rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor),
                contentDrawable, null);
        // rippleDrawable and backgroundDrawable refer to the same object after this.
        backgroundDrawable = rippleDrawable;

        // The bare ripple is installed first; applyInsetDrawable may later replace it with an
        // inset wrapper.
        shadowViewDelegate.setShadowBackground(rippleDrawable);
    }

    @Override
    void getPadding(Rect rect) {
        if (shadowViewDelegate.isCompatPaddingEnabled()) {
            final float maxShadowSize = shadowViewDelegate.getMaxShadowSize();
            // Rounding up with ceil means a computed padding of 4.2 becomes 5; left and right get
            // the same value, as do top and bottom.
            final float radius = getElevation() + shadowSize;
            final int hPadding = (int) Math.ceil(ShadowUtil.calculateHorizontalPadding(radius, maxShadowSize, false));
            final int vPadding = (int) Math.ceil(ShadowUtil.calculateVerticalPadding(radius, maxShadowSize, false));
            rect.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    void onStateChanged(int[] state) {
        // no-op
    }

    @Override
    void onCompatBorderChanged() {
        // no-op
    }

    @Override
    void applyInsetDrawable(Rect padding) {
        // Without compat padding the ripple is used with no inset.
        if (!shadowViewDelegate.isCompatPaddingEnabled()) {
            shadowViewDelegate.setShadowBackground(rippleDrawable);
        } else {
            // Now we wrap in an InsetDrawable so that other views see the correct size
            insetDrawable = new InsetDrawable(rippleDrawable,
                    padding.left, padding.top, padding.right, padding.bottom);
            shadowViewDelegate.setShadowBackground(insetDrawable);
        }
    }

    @Override
    void updateElevations() {
        // Only the padding is recomputed here; elevation values change only through setElevation.
        updatePadding();
    }

    @Override
    boolean usesCompatPadding() {
        // Always reports false, whatever isCompatPaddingEnabled returns.
        return false;
    }

    @Override
    ShadowDelegate createShadowDelegate() {
        return new ShadowDelegateImpl();
    }

    @Override
    GradientDrawable createShapeDrawable() {
        return new StatefulShapeDrawable();
    }

    /**
     * Always reports itself stateful, so state changes reach it even when its own colours would
     * not make it stateful.
     */
    static class StatefulShapeDrawable extends GradientDrawable {
        @Override
        public boolean isStateful() {
            return true;
        }
    }
}

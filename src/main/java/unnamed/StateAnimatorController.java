/*
 * Runs one ValueAnimator per view state. setState picks the first registered entry whose spec
 * matches the current state set and cancels the running animator when the entry changes. It then
 * starts the new entry's animator. A shared listener clears runningAnimator when that animator
 * ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.StateSet;

import java.util.ArrayList;

final class StateAnimatorController {
    /**
     * Checked in insertion order and the first match wins, so more specific specs belong earlier.
     */
    private final ArrayList<StateEntry> stateList = new ArrayList<>();

    private StateEntry currentState = null;
    ValueAnimator runningAnimator = null;

    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            // Clears the field only when the finishing animator is the running one, so an older
            // animator ending late does not clear a newer one.
            if (runningAnimator == animator) {
                runningAnimator = null;
            }
        }
    };

    private void startAnimator(StateEntry entry) {
        runningAnimator = entry.animator;
        runningAnimator.start();
    }

    private void cancelAnimator() {
        if (runningAnimator != null) {
            runningAnimator.cancel();
            runningAnimator = null;
        }
    }

    /**
     * Jumps the running animator to its end values instead of stopping it where it is.
     */
    public void endAnimator() {
        if (runningAnimator != null) {
            runningAnimator.end();
            runningAnimator = null;
        }
    }

    void setState(int[] stateSpec) {
        StateEntry entry = null;
        for (int i = 0, count = stateList.size(); i < count; ++i) {
            StateEntry state = stateList.get(i);
            if (StateSet.stateSetMatches(state.stateSpec, stateSpec)) {
                entry = state;
                break;
            }
        }

        // Same entry, or no match twice, means no restart, so repeated calls with an unchanged
        // state leave the animation running.
        if (entry == currentState) {
            return;
        }

        if (currentState != null) {
            cancelAnimator();
        }

        currentState = entry;
        // When no spec matches, currentState becomes null and nothing starts.
        if (entry != null) {
            startAnimator(entry);
        }
    }

    /**
     * The listener is attached here, so each registered animator reports its end to this
     * controller.
     */
    public void addState(int[] stateSpec, ValueAnimator animator) {
        StateEntry entry = new StateEntry(stateSpec, animator);
        animator.addListener(animatorListener);
        stateList.add(entry);
    }

    static class StateEntry {
        final int[] stateSpec;
        final ValueAnimator animator;

        StateEntry(int[] stateSpec, ValueAnimator animator) {
            this.stateSpec = stateSpec;
            this.animator = animator;
        }
    }
}

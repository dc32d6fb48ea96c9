/*
 * Fades one view per start/end pair by animating its transition alpha, leaving other pairs to
 * other transitions. A view counts as visible only when it was captured as VISIBLE with a parent.
 * IN animates pairs that become visible from 0 to 1, and OUT animates pairs that stop being
 * visible from 1 to 0. The end listener restores alpha and, for OUT, either the captured end
 * visibility or the removal from the overlay.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fades in views that appear (IN) or fades out views that disappear (OUT).
 */
public class Fade extends Transition {

    public static final int IN = 1;
    public static final int OUT = 2;

    private static final String VISIBILITY = "app:fade:visibility";
    private static final String PARENT = "app:fade:parent";

    public final int mode;

    public Fade(int mode) {
        this.mode = mode;
    }

    private static void capture(TransitionValues transitionValues) {
        transitionValues.values.put(VISIBILITY, transitionValues.view.getVisibility());
        transitionValues.values.put(PARENT, transitionValues.view.getParent());
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        capture(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        capture(transitionValues);
    }

    private static boolean visible(TransitionValues values) {
        // A null capture means the view was absent at that end, so it counts as not visible.
        return values != null && (Integer) values.values.get(VISIBILITY) == View.VISIBLE
                && values.values.get(PARENT) != null;
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot, TransitionValues startValues,
                                   final TransitionValues endValues) {
        final View view;
        float from = 1f;
        if (mode == IN && !visible(startValues) && visible(endValues)) {
            view = endValues.view;
            from = 0f;
        } else if (mode == OUT && visible(startValues) && !visible(endValues)) {
            view = startValues.view;
            // A non-null end capture always has a parent, so here the view stayed attached and
            // only its visibility changed.
            if (endValues != null) {
                // Still attached but hidden: shown for the run, hidden again at its end
                view.setVisibility(View.VISIBLE);
            } else {
                // Removed: drawn on the root's overlay for the run
                sceneRoot.getOverlay().add(view);
            }
        } else {
            return null;
        }
        // Set before the start delay, so an appearing view stays invisible while earlier children
        // of a sequence play.
        ViewUtils.translationAlphaProperty.set(view, from);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, ViewUtils.translationAlphaProperty, from, 1f - from);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset to 1 so the view is not left transparent when it is shown again later.
                ViewUtils.translationAlphaProperty.set(view, 1f);
                if (mode == OUT) {
                    if (endValues != null) {
                        view.setVisibility((Integer) endValues.values.get(VISIBILITY));
                    } else {
                        sceneRoot.getOverlay().remove(view);
                    }
                }
            }
        });
        return animator;
    }
}

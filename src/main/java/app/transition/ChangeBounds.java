/*
 * Animates a view from its start bounds to its end bounds when both captures saw it under the same
 * parent. Each capture records the view's layout rectangle and its parent. createAnimator gives up
 * on added, removed or reparented views and on unchanged bounds. Otherwise it pins the view at its
 * old bounds, holds the parent's layout, and drives one ValueAnimator whose fraction moves the
 * top-left corner along the path motion while the size is blended linearly.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves and resizes views whose bounds changed within the same parent.
 */
public class ChangeBounds extends Transition {

    private static final String BOUNDS = "app:changeBounds:bounds";
    private static final String PARENT = "app:changeBounds:parent";

    private static void capture(TransitionValues transitionValues) {
        View view = transitionValues.view;
        transitionValues.values.put(BOUNDS, new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        transitionValues.values.put(PARENT, view.getParent());
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        capture(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        capture(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {
        // Parents are compared by identity, so a view that moved to another parent, or was seen at
        // only one end, is left to other transitions such as Fade.
        if (startValues == null || endValues == null
                || startValues.values.get(PARENT) != endValues.values.get(PARENT)) {
            return null;
        }
        final Rect start = (Rect) startValues.values.get(BOUNDS);
        final Rect end = (Rect) endValues.values.get(BOUNDS);
        if (start.equals(end)) {
            return null;
        }
        final View view = endValues.view;
        // Never null here, because captureHierarchy only records views whose parent is a
        // ViewGroup.
        final ViewGroup parent = (ViewGroup) endValues.values.get(PARENT);
        // The old bounds show until the animator runs (earlier children of a sequence play first):
        // the parent's layout is held until then, so no layout pass moves the view to its end
        ViewUtils.setLeftTopRightBottom(view, start.left, start.top, start.right, start.bottom);
        ViewUtils.suppressLayout(parent, true);
        final PathMeasure path = new PathMeasure(pathMotion.getPath(start.left, start.top, end.left, end.top), false);
        final float[] point = new float[2];
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            path.getPosTan(path.getLength() * f, point, null);
            int left = Math.round(point[0]);
            int top = Math.round(point[1]);
            // Example: start (0,0,100,50), end (200,0,300,150), straight path, f 0.5. The top-left
            // is (100,0), the width stays 100 and the height is 50+100*0.5=100, so the bounds are
            // (100,0,200,100).
            ViewUtils.setLeftTopRightBottom(view, left, top,
                    left + Math.round(start.width() + (end.width() - start.width()) * f),
                    top + Math.round(start.height() + (end.height() - start.height()) * f));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Puts the view at its exact final bounds whether the run finished or was cut
                // short, so layout resumes from the end state.
                ViewUtils.setLeftTopRightBottom(view, end.left, end.top, end.right, end.bottom);
                // also reached on cancel
                ViewUtils.suppressLayout(parent, false);
            }
        });
        return animator;
    }
}

/*
 * A one-shot listener: on the scene root's next pre-draw it captures the end values and plays the
 * transition, and it keeps the root's entry in TransitionManager's running map. The transition
 * plays only if the root is still in TransitionManager.sceneRoots. Removing it from there claims
 * the root, so if the root detaches first or another listener claims it, this listener does
 * nothing. Transitions report their end back here so they leave the running list.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Waits for the next pre-draw of a scene root to capture the end values and play the
 * transition; keeps the root's list of running transitions.
 */
public class SceneAttachListener extends TransitionListenerAdapter
        implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

    public final ViewGroup sceneRoot;
    public final Transition transition;

    public SceneAttachListener(ViewGroup sceneRoot, Transition transition) {
        this.sceneRoot = sceneRoot;
        this.transition = transition;
    }

    private void removeListeners() {
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
    }

    private ArrayList<Transition> running() {
        ArrayList<Transition> list = TransitionManager.getRunningTransitions().get(sceneRoot);
        if (list == null) {
            list = new ArrayList<>();
            TransitionManager.getRunningTransitions().put(sceneRoot, list);
        }
        return list;
    }

    @Override
    public boolean onPreDraw() {
        removeListeners();
        // False means the root was already claimed or released, so drawing goes on without a
        // transition.
        if (!TransitionManager.sceneRoots.remove(sceneRoot)) {
            return true;
        }
        ArrayList<Transition> list = running();
        // Copied before the new transition is added, so only the earlier ones are resumed below.
        ArrayList<Transition> previous = new ArrayList<>(list);
        list.add(transition);
        transition.addListener(this);
        transition.captureValues(sceneRoot, false);
        for (Transition t : previous) {
            t.resume(sceneRoot);
        }
        transition.playTransition(sceneRoot);
        return true;
    }

    @Override
    public void onTransitionEnd(Transition t) {
        running().remove(t);
        t.removeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        removeListeners();
        TransitionManager.sceneRoots.remove(sceneRoot);
        for (Transition t : running()) {
            t.resume(sceneRoot);
        }
    }
}

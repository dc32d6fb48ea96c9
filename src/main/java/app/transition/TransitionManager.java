/*
 * Starts a transition on a scene root and tracks, per thread, which transitions run on each root.
 * playTransition works on a root only once it is laid out and only the first time it is seen,
 * since sceneRoots records it. It pauses transitions already running on that root, clones the
 * given or default transition, has the clone capture values, and registers a SceneAttachListener
 * for attach-state and pre-draw callbacks. The running map sits behind a weak reference, so it may
 * be collected and then recreated empty.
 */
package app.transition;

import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.wellavan.insight.sta.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import util.AbsentClass;

/**
 * Starts transitions on scene roots and keeps track of the transitions
 * running on each root.
 */
public abstract class TransitionManager {

    public static final DefaultTransition defaultTransition = new DefaultTransition();

    // Per thread, weakly held: scene root -> transitions running on it
    public static final ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions = new ThreadLocal<>();

    /**
     * Returns the map of running transitions of the current thread, creating it if needed.
     */
    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        // The map is held through a weak reference in a ThreadLocal, so each thread has its own
        // map and a collected map counts as absent.
        ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions = TransitionManager.runningTransitions;
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> reference = runningTransitions.get();
        if (reference != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> transitions = reference.get();
            if (transitions != null) {
                return transitions;
            }
        }
        // Creating the map here means a fresh, empty map replaces one that was collected.
        ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<>();
        runningTransitions.set(new WeakReference<>(transitions));
        return transitions;
    }

    public static void playTransition(ViewGroup sceneRoot, Transition transition) {

        // Nothing in this class removes a root from sceneRoots, so a second call for the same root
        // returns without effect; a root not yet laid out is skipped and not recorded.
        if (!TransitionManager.sceneRoots.contains(sceneRoot) && sceneRoot.isLaidOut()) {
            TransitionManager.sceneRoots.add(sceneRoot);
            Transition transitionClone;
            if (transition == null) {
                transitionClone = defaultTransition.clone();
            } else {
                transitionClone = transition.clone();
            }

            ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
            // Running transitions on the root are paused before the new one is set up.
            ArrayList<Transition> previousRunningTransitions = runningTransitions.getOrDefault(sceneRoot, null);

            if (previousRunningTransitions != null && previousRunningTransitions.size() > 0) {
                for (Transition runningTransition : previousRunningTransitions) {
                    runningTransition.pause(sceneRoot);
                }
            }

            if (transitionClone != null) {
                transitionClone.captureValues(sceneRoot, true);
            }

            AbsentClass.cast(sceneRoot.getTag(R.id.transition_current_scene));

            // Clears the scene stored on the root's tag before the listener is attached.
            sceneRoot.setTag(R.id.transition_current_scene, null);
            if (transitionClone != null) {
                // One listener serves both the attach-state and the pre-draw callbacks, so the
                // clone acts on the next draw of the root.
                SceneAttachListener listener = new SceneAttachListener(sceneRoot, transitionClone);
                sceneRoot.addOnAttachStateChangeListener(listener);
                sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
            }

        }
    }

    // Scene roots on which a transition has been started
    public static final ArrayList<ViewGroup> sceneRoots = new ArrayList<>();
}

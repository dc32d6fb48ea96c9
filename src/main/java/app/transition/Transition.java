/*
 * Base of the transitions. captureValues walks the view tree once before and once after a change,
 * asking the subclass to record values for each targeted view. playTransition then pairs the two
 * captures by view, asks createAnimator for one animator per pair, and starts them. Listeners hear
 * start, end, cancel, pause and resume, and the end event waits until every animator of the run
 * has ended, counted through numInstances. The capture maps and run lists live on the instance, so
 * clone() gives a copy with fresh run state.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.transition.PathMotion;

import app.sync.SyncState;

import java.util.ArrayList;

/**
 * Captures property values of the views under a scene root before and after a change and
 * animates the difference.
 */
public abstract class Transition implements Cloneable {

    public static final PathMotion STRAIGHT = new PathMotion() {
        @Override
        public Path getPath(float startX, float startY, float endX, float endY) {
            Path path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            return path;
        }
    };

    /**
     * -1 means unset: start() applies only values of 0 or more, and describeTree omits -1.
     */
    public long startDelay = -1;
    public long duration = -1;
    public TimeInterpolator interpolator;
    public PathMotion pathMotion = STRAIGHT;
    public EpicenterCallback epicenterCallback;
    /**
     * Empty means every view is a target; see isValidTarget.
     */
    public ArrayList<View> targets = new ArrayList<>();
    public TransitionSet parent;
    public boolean childrenUpdate;

    public ArrayList<TransitionListener> listeners;
    public SyncState startValues;
    public SyncState endValues;
    // Created and not yet started, and running
    public ArrayList<Animator> animators = new ArrayList<>();
    public ArrayList<Animator> currentAnimators = new ArrayList<>();
    /**
     * Open holds on the current run; the end event fires when this drops back to 0.
     */
    public int numInstances;
    public boolean ended;
    public boolean paused;

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setPathMotion(PathMotion pathMotion) {
        // This setter never stores null, so callers of pathMotion.getPath can skip a null check
        // after using it.
        this.pathMotion = pathMotion == null ? STRAIGHT : pathMotion;
    }

    public void setEpicenterCallback(EpicenterCallback epicenterCallback) {
        this.epicenterCallback = epicenterCallback;
    }

    public void enableChildrenUpdate() {
        childrenUpdate = true;
    }

    public void addListener(TransitionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(TransitionListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void addTarget(View target) {
        targets.add(target);
    }

    public void removeTarget(View target) {
        targets.remove(target);
    }

    public boolean isValidTarget(View view) {
        return targets.isEmpty() || targets.contains(view);
    }

    public abstract void captureStartValues(TransitionValues transitionValues);

    public abstract void captureEndValues(TransitionValues transitionValues);

    public void captureValuesForChildren(TransitionValues transitionValues) {
    }

    public void captureValues(ViewGroup sceneRoot, boolean start) {
        // The new map is installed before the walk and replaces any earlier capture for that side.
        SyncState map = new SyncState();
        if (start) {
            startValues = map;
        } else {
            endValues = map;
        }
        captureHierarchy(sceneRoot, start, map);
    }

    public void captureHierarchy(View view, boolean start, SyncState map) {
        // A scene root whose parent is not a ViewGroup is not recorded, but its children are still
        // walked.
        if (view.getParent() instanceof ViewGroup && isValidTarget(view)) {
            TransitionValues values = new TransitionValues(view);
            if (start) {
                captureStartValues(values);
            } else {
                captureEndValues(values);
            }
            // Tags the values as this transition's own, so createAnimators can drop values
            // captured by another transition.
            values.targetedTransitions.add(this);
            captureValuesForChildren(values);
            map.viewValues.put(view, values);
        }
        // Descent does not depend on whether this view was recorded, so targeted children of an
        // untargeted container are still captured.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                captureHierarchy(group.getChildAt(i), start, map);
            }
        }
    }

    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {
        return null;
    }

    public void createAnimators(ViewGroup sceneRoot, SyncState startValues, SyncState endValues,
                                ArrayList<TransitionValues> startValuesList,
                                ArrayList<TransitionValues> endValuesList) {
        for (int i = 0; i < startValuesList.size(); ++i) {
            TransitionValues start = startValuesList.get(i);
            TransitionValues end = endValuesList.get(i);
            // Values captured by another transition count as absent, and a pair left with neither
            // side gets no animator.
            if (start != null && !start.targetedTransitions.contains(this)) {
                start = null;
            }
            if (end != null && !end.targetedTransitions.contains(this)) {
                end = null;
            }
            if (start != null || end != null) {
                Animator animator = createAnimator(sceneRoot, start, end);
                if (animator != null) {
                    animators.add(animator);
                }
            }
        }
    }

    /**
     * Pairs the start and end values by view, creates the animators and starts them.
     */
    public void playTransition(ViewGroup sceneRoot) {
        ArrayList<TransitionValues> startValuesList = new ArrayList<>();
        ArrayList<TransitionValues> endValuesList = new ArrayList<>();
        // A copy, so removing matched views below leaves endValues intact.
        ArrayMap<View, TransitionValues> ends = new ArrayMap<>(endValues.viewValues);
        for (int i = 0; i < startValues.viewValues.size(); ++i) {
            startValuesList.add(startValues.viewValues.valueAt(i));
            // remove returns null when the view was not captured at the end, which gives a
            // disappearing pair (start, null).
            endValuesList.add(ends.remove(startValues.viewValues.keyAt(i)));
        }
        // What is left appeared only at the end. Example: start {A, B} and end {B, C} give the
        // pairs (A, null), (B, B), (null, C).
        for (int i = 0; i < ends.size(); ++i) {
            startValuesList.add(null);
            endValuesList.add(ends.valueAt(i));
        }
        createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        start();
    }

    public void start() {
        // Holds the run open across the loop, so an animator that ends early cannot bring the
        // count to 0 before all are started. With no animators, the start and end events fire back
        // to back.
        notifyStart();
        for (Animator animator : animators) {
            notifyStart();
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (startDelay >= 0) {
                // Adds to the delay the animator already has rather than replacing it.
                animator.setStartDelay(animator.getStartDelay() + startDelay);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                    currentAnimators.remove(animation);
                    notifyEnd();
                }
            });
            currentAnimators.add(animator);
            animator.start();
        }
        // Once started, animators are tracked only in currentAnimators, until their end callback
        // removes them.
        animators.clear();
        notifyEnd();
    }

    public void notifyStart() {
        // Only the first hold of a run sends the start event and clears ended.
        if (numInstances == 0) {
            notifyListeners(0);
            ended = false;
        }
        numInstances++;
    }

    /**
     * Example with two animators: start() counts 1, 2, 3, and its closing notifyEnd leaves 2. Each
     * animator end takes one away, and the second brings the count to 0 and fires the end event.
     */
    public void notifyEnd() {
        if (--numInstances == 0) {
            notifyListeners(1);
            ended = true;
        }
    }

    // 0 start, 1 end, 2 cancel, 3 pause, 4 resume; on a copy, as listeners remove themselves
    public void notifyListeners(int kind) {
        if (listeners == null) {
            return;
        }
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            switch (kind) {
                case 0:
                    listener.onTransitionStart(this);
                    break;
                case 1:
                    listener.onTransitionEnd(this);
                    break;
                case 2:
                    listener.onTransitionCancel(this);
                    break;
                case 3:
                    listener.onTransitionPause(this);
                    break;
                default:
                    listener.onTransitionResume(this);
            }
        }
    }

    public void cancel() {
        // Iterates a copy because each cancel runs the end callback added in start(), which
        // removes the animator and counts down numInstances. The end event may therefore reach
        // listeners before the cancel event.
        ArrayList<Animator> running = new ArrayList<>(currentAnimators);
        for (int i = running.size() - 1; i >= 0; --i) {
            running.get(i).cancel();
        }
        notifyListeners(2);
    }

    public void pause(View sceneRoot) {
        // A run that has already ended is not marked paused.
        if (!ended) {
            for (Animator animator : currentAnimators) {
                animator.pause();
            }
            notifyListeners(3);
            paused = true;
        }
    }

    public void resume(ViewGroup sceneRoot) {
        if (paused) {
            // If the run ended while paused, only the flag is cleared.
            if (!ended) {
                for (Animator animator : currentAnimators) {
                    animator.resume();
                }
                notifyListeners(4);
            }
            paused = false;
        }
    }

    @Override
    public Transition clone() {
        try {
            Transition clone = (Transition) super.clone();
            // Object.clone copies fields shallowly, so the run lists and the listener and target
            // lists are replaced here to keep the copy from sharing them. startValues, endValues,
            // parent, ended and paused are copied as they stand.
            clone.animators = new ArrayList<>();
            clone.currentAnimators = new ArrayList<>();
            clone.listeners = listeners == null ? null : new ArrayList<>(listeners);
            clone.targets = new ArrayList<>(targets);
            clone.numInstances = 0;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String describeTree(String indent) {
        // Lists only the settings that differ from their unset values; for example, a duration of
        // 300 adds "dur(300) ".
        String result = indent + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + ": ";
        if (duration != -1) {
            result += "dur(" + duration + ") ";
        }
        if (startDelay != -1) {
            result += "dly(" + startDelay + ") ";
        }
        if (interpolator != null) {
            result += "interp(" + interpolator + ") ";
        }
        if (!targets.isEmpty()) {
            result += "tgts(" + android.text.TextUtils.join(", ", targets) + ")";
        }
        return result;
    }

    @Override
    public String toString() {
        return describeTree("");
    }

    public abstract static class EpicenterCallback {
        public abstract Rect onGetEpicenter(Transition transition);
    }
}

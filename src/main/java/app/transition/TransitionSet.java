/*
 * A transition made of child transitions, played together or one after another. Settings made on
 * the set are pushed to the children it already has, and changeFlags records which of them must
 * also reach children added later. start adds a TransitionSetListener to every child, which uses
 * activeCount to report the set's own start and end. clone builds a new child list of cloned
 * children whose parent is the clone.
 */
package app.transition;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.PathMotion;
import app.sync.SyncState;

import java.util.ArrayList;

public class TransitionSet extends Transition {

    // Bits of changeFlags
    private static final int FLAG_INTERPOLATOR = 1;
    private static final int FLAG_CHILDREN_UPDATE = 2;
    private static final int FLAG_PATH_MOTION = 4;
    private static final int FLAG_EPICENTER_CALLBACK = 8;

    public ArrayList<Transition> transitions = new ArrayList<>();

    public boolean playTogether = true;

    public boolean started = false;

    // Number of child transitions that have not ended yet
    public int activeCount;

    /**
     * Bitmask of the settings made on this set that child transitions added later
     * receive as well.
     */
    public int changeFlags = 0;

    /**
     * Sets the play order of this set's child transitions.
     *
     * @param ordering 0 to play this set's child transitions together, 1 to play the
     *                 child transitions in the order that they were added.
     */
    public void setOrdering(int ordering) {
        // Only 0 and 1 are accepted; any other value throws, e.g. setOrdering(2).
        switch (ordering) {
            case 1:
                playTogether = false;
                break;
            case 0:
                playTogether = true;
                break;
            default:
                throw new AndroidRuntimeException("Invalid parameter for TransitionSet "
                        + "ordering: " + ordering);
        }
    }

    /**
     * The start delay of the set is added to its children when the animators are created.
     */
    @Override
    public void setStartDelay(long startDelay) {
        // The delay is only stored; createAnimators adds it to the children.
        this.startDelay = startDelay;
    }

    @Override
    public String describeTree(String indent) {
        String result = super.describeTree(indent);
        for (int i = 0; i < transitions.size(); ++i) {
            result += "\n" + transitions.get(i).describeTree(indent + "  ");
        }
        return result;
    }

    /**
     * Adds a child transition to this {@link TransitionSet} and passes on to it the
     * settings already made on the set.
     */
    public void addTransition(Transition transition) {
        transitions.add(transition);
        transition.parent = this;
        // Only a non-negative set duration is passed to a new child; the other settings follow
        // only if their flag in changeFlags is set.
        if (duration >= 0) {
            transition.setDuration(duration);
        }

        if ((changeFlags & FLAG_INTERPOLATOR) != 0) {
            transition.setInterpolator(interpolator);
        }
        if ((changeFlags & FLAG_CHILDREN_UPDATE) != 0) {
            transition.enableChildrenUpdate();
        }
        if ((changeFlags & FLAG_PATH_MOTION) != 0) {
            transition.setPathMotion(pathMotion);
        }
        if ((changeFlags & FLAG_EPICENTER_CALLBACK) != 0) {
            transition.setEpicenterCallback(epicenterCallback);
        }
    }

    /**
     * Sets the duration of this set and of all of the child Transitions.
     */
    public void setDurationInternal(long duration) {
        this.duration = duration;
        // The duration is stored even when negative, but only a non-negative value reaches the
        // children.
        if (duration >= 0) {
            if (transitions != null) {
                final int numTransitions = transitions.size();
                for (int i = 0; i < numTransitions; ++i) {
                    transitions.get(i).setDuration(duration);
                }
            }
        }
    }

    /**
     * Sets the interpolator of this set and of all of the child Transitions.
     */
    public void setInterpolatorInternal(TimeInterpolator interpolator) {
        // The flag is set first, so children added later receive the interpolator as well.
        changeFlags |= FLAG_INTERPOLATOR;
        if (transitions != null) {
            final int numTransitions = transitions.size();
            for (int i = 0; i < numTransitions; ++i) {
                transitions.get(i).setInterpolator(interpolator);
            }
        }
        this.interpolator = interpolator;
    }

    @Override
    public void setEpicenterCallback(EpicenterCallback epicenterCallback) {
        this.epicenterCallback = epicenterCallback;
        this.changeFlags |= FLAG_EPICENTER_CALLBACK;
        for (int i = 0; i < transitions.size(); i++) {
            transitions.get(i).setEpicenterCallback(epicenterCallback);
        }
    }

    @Override
    public void addListener(TransitionListener listener) {
        super.addListener(listener);
    }

    @Override
    public void addTarget(View target) {
        for (int i = 0; i < transitions.size(); i++) {
            transitions.get(i).addTarget(target);
        }
        // Targets go both to each current child and to the set's own list, which isValidTarget on
        // the set uses.
        targets.add(target);
    }

    @Override
    public void cancel() {
        super.cancel();
        final int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).cancel();
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        // The set must accept the view first; each child that also accepts it captures into the
        // same TransitionValues and is recorded in targetedTransitions.
        if (isValidTarget(view)) {
            for (Transition transition : transitions) {
                if (transition.isValidTarget(view)) {
                    transition.captureStartValues(transitionValues);
                    transitionValues.targetedTransitions.add(transition);
                }
            }
        }
    }

    @Override
    public void captureValuesForChildren(TransitionValues values) {
        for (int i = 0; i < transitions.size(); ++i) {
            transitions.get(i).captureValuesForChildren(values);
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (isValidTarget(view)) {
            for (Transition transition : transitions) {
                if (transition.isValidTarget(view)) {
                    transition.captureEndValues(transitionValues);
                    transitionValues.targetedTransitions.add(transition);
                }
            }
        }
    }

    @Override
    public void createAnimators(ViewGroup sceneRoot, SyncState startValues, SyncState endValues,
                         ArrayList<TransitionValues> transitionValues,
                         ArrayList<TransitionValues> endValuesList) {
        long startDelay = this.startDelay;
        final int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            Transition transition = transitions.get(i);
            // Add the set's start delay to the children that start with the set
            if (startDelay > 0 && (playTogether || i == 0)) {
                long delay = transition.startDelay;
                if (delay > 0) {
                    transition.setStartDelay(delay + startDelay);
                } else {
                    transition.setStartDelay(startDelay);
                }
            }
            transition.createAnimators(sceneRoot, startValues, endValues, transitionValues,
                    endValuesList);
        }
    }

    @Override
    public void pause(View sceneRoot) {
        super.pause(sceneRoot);
        final int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).pause(sceneRoot);
        }
    }

    @Override
    public void removeListener(TransitionListener listener) {
        super.removeListener(listener);
    }

    @Override
    public void removeTarget(View target) {
        for (int i = 0; i < transitions.size(); i++) {
            transitions.get(i).removeTarget(target);
        }
        targets.remove(target);
    }

    @Override
    public void resume(ViewGroup sceneRoot) {
        super.resume(sceneRoot);
        final int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).resume(sceneRoot);
        }
    }

    @Override
    public void start() {
        // An empty set reports start and end at once, so its listeners still see a full cycle.
        if (transitions.isEmpty()) {
            notifyStart();
            notifyEnd();
            return;
        }
        // One shared listener counts the ends of all children.
        TransitionSetListener listener = new TransitionSetListener(this);
        for (Transition transition : transitions) {
            transition.addListener(listener);
        }
        // The count is set before any child starts, so every end reported by the shared listener
        // decrements a correct total, e.g. 3 children count down to 0.
        activeCount = transitions.size();

        if (playTogether) {
            for (Transition transition : transitions) {
                transition.start();
            }
        } else {
            // In sequence each child gets a SequenceListener naming the next child, and only the
            // first child is started here.
            for (int i = 1; i < transitions.size(); ++i) {
                Transition previous = transitions.get(i - 1);
                Transition next = transitions.get(i);
                previous.addListener(new SequenceListener(this,2,next));
            }
            Transition firstTransition = transitions.get(0);
            if (firstTransition != null) {
                firstTransition.start();
            }
        }
    }

    @Override
    public void setDuration(long duration) {
        setDurationInternal(duration);
    }

    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        setInterpolatorInternal(interpolator);
    }

    @Override
    public void enableChildrenUpdate() {
        changeFlags |= FLAG_CHILDREN_UPDATE;
        final int numTransitions = transitions.size();
        for (int i = 0; i < numTransitions; ++i) {
            transitions.get(i).enableChildrenUpdate();
        }
    }

    @Override
    public void setPathMotion(PathMotion pathMotion) {
        super.setPathMotion(pathMotion);
        changeFlags |= FLAG_PATH_MOTION;
        if (transitions != null) {
            for (int i = 0; i < transitions.size(); i++) {
                transitions.get(i).setPathMotion(pathMotion);
            }
        }
    }

    @Override
    public Transition clone() {
        TransitionSet setClone = (TransitionSet) super.clone();
        // A new list keeps the clone's children apart from the original's list; each child clone
        // is re-parented to the set clone.
        setClone.transitions = new ArrayList<>();
        int size = this.transitions.size();

        for (int i = 0; i < size; ++i) {
            Transition childClone = this.transitions.get(i).clone();
            setClone.transitions.add(childClone);
            childClone.parent = setClone;
        }

        return setClone;
    }
}

package app.transition;

/**
 * Listener added to each child of a TransitionSet: notifies the set when the first
 * child starts and when all children have ended.
 */
public final class TransitionSetListener extends TransitionListenerAdapter {

    public final TransitionSet transitionSet;

    public TransitionSetListener(TransitionSet transitionSet) {
        this.transitionSet = transitionSet;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        // Every child reports its own start, and this flag keeps notifyStart to one call per run.
        if (!transitionSet.started) {
            transitionSet.notifyStart();
            transitionSet.started = true;
        }
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // activeCount is set by TransitionSet.start; when the last child ends, started is reset so
        // a later run can notify again.
        --transitionSet.activeCount;
        if (transitionSet.activeCount == 0) {
            transitionSet.started = false;
            transitionSet.notifyEnd();
        }
        // Removed so this child ending in a later run does not count down this set again.
        transition.removeListener(this);
    }
}

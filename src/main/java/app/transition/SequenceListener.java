package app.transition;

/**
 * Added to a child of a sequential TransitionSet: kind 2 starts the next child when this one ends.
 */
public final class SequenceListener extends TransitionListenerAdapter {

    public final TransitionSet owner;
    public final int kind;
    public final Transition next;

    public SequenceListener(TransitionSet owner, int kind, Transition next) {
        this.owner = owner;
        this.kind = kind;
        this.next = next;
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        if (kind == 2) {
            next.start();
            transition.removeListener(this);
        }
    }
}

package app.transition;

/**
 * Played when no transition is given: fades out disappearing views, moves and resizes
 * changed views, then fades in appearing views, one after another.
 */
public class DefaultTransition extends TransitionSet {

    public DefaultTransition() {
        setOrdering(1);
        addTransition(new Fade(Fade.OUT));
        addTransition(new ChangeBounds());
        addTransition(new Fade(Fade.IN));
    }
}

package app.transition;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class holds information about a scene's View hierarchy, used to determine
 * whether a transition needs to be run and, if so, what values to animate between.
 */
public final class TransitionValues {

    /**
     * The View with these values.
     */
    public final View view;

    /**
     * The set of values tracked by Transitions for this view, by key.
     */
    public final HashMap<String, Object> values = new HashMap<String, Object>();

    /**
     * The Transitions that target this view.
     */
    public final ArrayList<Transition> targetedTransitions = new ArrayList<Transition>();

    /**
     * Creates an empty set of values for the given view.
     */
    public TransitionValues(View view) {
        this.view = view;
    }

    /**
     * Two TransitionValues objects are equal if they are for the same view and contain the
     * same data in their values maps.
     *
     * @param o The TransitionValues object being compared to this object.
     * @return boolean Whether two TransitionValues objects are equal. They are equal if they are
     * for the same view and contain the same data in their values maps.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransitionValues)) {
            return false;
        }
        TransitionValues that = (TransitionValues) o;
        // Views are compared by identity, and targetedTransitions is left out: the same view with
        // an equal map is equal whichever transitions target it.
        return view == that.view &&
                values.equals(that.values);
    }

    /**
     * Returns a hash code value based on the View and values maps in this object.
     *
     * @return int A hash code value for this object.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals; a null view throws here.
        int result = view.hashCode();
        result = 31 * result + values.hashCode();
        return result;
    }

    /**
     * Creates a String version of this object.
     * The String includes all of the View values inside this
     * object.
     *
     * @return String A String version of this object.
     */
    @Override
    public String toString() {
        // The printed hex comes from hashCode, so it changes when the values map changes.
        String returnValue = "TransitionValues@" +
                Integer.toHexString(hashCode()) + ":\n";
        returnValue += "    view = " + view + "\n";
        returnValue += "    values:";
        for (String s : values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }
}

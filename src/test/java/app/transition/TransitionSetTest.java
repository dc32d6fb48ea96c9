/*
 * Tests TransitionSet ordering and the settings it passes to children. idle steps the main looper
 * in 10 ms slices, record logs start and end callbacks into a StringBuilder, and child adds a Fade
 * with a prepared animator, so a set can start without a scene. Ordering 0 plays children together
 * and 1 one after another. Duration, interpolator and start delay set on the set reach children
 * added later, and clone copies the children and parents them to the copy.
 */
package app.transition;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.animation.LinearInterpolator;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TransitionSetTest {

    // One frame at most per call when the choreographer is paused, so the time passes in steps
    static void idle(long ms) {
        // The bound is inclusive, so idle(0) still advances one 10 ms step and idle(150) runs 16
        // steps, 160 ms.
        for (long t = 0; t <= ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static StringBuilder record(Transition transition) {
        StringBuilder events = new StringBuilder();
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition t) {
                events.append("start ");
            }

            @Override
            public void onTransitionEnd(Transition t) {
                events.append("end ");
            }
        });
        return events;
    }

    static Fade child(TransitionSet set) {
        Fade fade = new Fade(Fade.IN);
        // An animator added directly gives the child something to play when the set starts without
        // createAnimators.
        fade.animators.add(ValueAnimator.ofFloat(0f, 1f));
        set.addTransition(fade);
        return fade;
    }

    @Test
    public void childrenPlayTogetherOrInSequenceWithOneStartAndEnd() {
        // Paused, the choreographer gives at most one frame per idle step, so time passes in
        // frames rather than one jump.
        ShadowChoreographer.setPaused(true);
        for (int ordering = 0; ordering < 2; ordering++) {
            TransitionSet set = new TransitionSet();
            set.setOrdering(ordering);
            set.setDuration(100);
            child(set);
            Fade second = child(set);
            StringBuilder events = record(set);
            set.start();
            // Right after start the second child has one running animator when playing together
            // and none in sequence, hence 1 - ordering.
            assertEquals(1 - ordering, second.currentAnimators.size());
            // With 100 ms children, 160 ms ends the together case but only the first child in
            // sequence; the next 160 ms, past 200, ends the sequence with a single end callback.
            idle(150);
            assertEquals(ordering == 0 ? "start end " : "start ", events.toString());
            idle(150);
            assertEquals("start end ", events.toString());
        }
        TransitionSet empty = new TransitionSet();
        StringBuilder events = record(empty);
        // A set with no children starts and ends at once.
        empty.start();
        assertEquals("start end ", events.toString());
        // Only orderings 0 and 1 are accepted.
        assertThrows(AndroidRuntimeException.class, () -> empty.setOrdering(5));
    }

    @Test
    public void settingsReachLaterChildrenAndDelayThoseStartingWithTheSet() {
        TimeInterpolator linear = new LinearInterpolator();
        for (int ordering = 0; ordering < 2; ordering++) {
            TransitionSet set = new TransitionSet();
            set.setOrdering(ordering);
            set.setDuration(200);
            set.setInterpolator(linear);
            set.setStartDelay(100);
            Fade first = new Fade(Fade.IN);
            Fade second = new Fade(Fade.IN);
            second.setStartDelay(50);
            set.addTransition(first);
            set.addTransition(second);
            // second was added after setDuration and setInterpolator yet carries both, so the set
            // applies them to each child it takes in.
            assertEquals(200, second.duration);
            assertSame(linear, second.interpolator);
            // Creating animators adds the set's 100 ms delay to the children that start with it:
            // together, second's 50 becomes 150; in sequence only the first starts with the set,
            // so second keeps 50.
            set.createAnimators(null, null, null, new ArrayList<>(), new ArrayList<>());
            assertEquals(100, first.startDelay);
            assertEquals(ordering == 0 ? 150 : 50, second.startDelay);
            // The clone holds copies of the children, each with the copy as its parent.
            TransitionSet copy = (TransitionSet) set.clone();
            assertNotSame(first, copy.transitions.get(0));
            assertSame(copy, copy.transitions.get(0).parent);
        }
    }
}

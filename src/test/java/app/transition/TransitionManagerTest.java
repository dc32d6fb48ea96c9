/*
 * Runs transitions on a vertical LinearLayout of three views with native graphics and the
 * choreographer paused, so TransitionSetTest.idle advances frames in 10 ms steps. The first test
 * arms the default transition, hides a and shows v, then follows w frame by frame to check the
 * fade-out, move and fade-in order. The second checks that a repeat call on a pending root and a
 * call on a root never laid out add no scene root, and that the one transition gets a single start
 * and end.
 */
package app.transition;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransitionManagerTest {
    Activity activity;
    LinearLayout root;
    View a, v, w;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        a = new View(activity);
        v = new View(activity);
        // v starts hidden, so w sits at top 100 below a until the change.
        v.setVisibility(View.GONE);
        w = new View(activity);
        // Heights 100, 100 and 10 place a at 0 and w at 100; once a is gone, w ends at 0.
        root.addView(a, new LinearLayout.LayoutParams(10, 100));
        root.addView(w, new LinearLayout.LayoutParams(10, 100));
        root.addView(v, new LinearLayout.LayoutParams(10, 10));
        activity.setContentView(root);
        // The first layout runs before the choreographer is paused; afterwards each idle step
        // draws at most one frame.
        TransitionSetTest.idle(0);
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void defaultTransitionFadesOutMovesThenFadesIn() {
        // The transition is armed before the visibility changes, which it then picks up on the
        // following frames.
        TransitionManager.playTransition(root, null);
        a.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        // top holds w's position from the previous step, starting from its laid-out 100.
        int top = 100;
        for (int t = 0; t < 1200; t += 10) {
            TransitionSetTest.idle(0);
            // w only moves up: it never stands at its end before its move starts, nor goes back
            assertTrue(t + " ms: " + w.getTop(), w.getTop() <= top && (w.getTop() > 0 || top < 100));
            // While w is between its start and end, a must already be gone and v still
            // transparent, so the move comes after the fade-out and before the fade-in.
            if (w.getTop() < 100 && w.getTop() > 0) {
                assertEquals(View.GONE, a.getVisibility());
                assertEquals(0f, v.getTransitionAlpha(), 0);
            }
            top = w.getTop();
        }
        // By 1200 ms every stage has finished: w is at 0, v is opaque and the root is no longer
        // tracked.
        assertEquals(0, w.getTop());
        assertEquals(1f, v.getTransitionAlpha(), 0);
        assertTrue(TransitionManager.sceneRoots.isEmpty());
        assertTrue(TransitionManager.getRunningTransitions().get(root).isEmpty());
    }

    @Test
    public void pendingOrUnlaidRootsAreSkipped() {
        Fade fade = new Fade(Fade.IN);
        StringBuilder events = TransitionSetTest.record(fade);
        TransitionManager.playTransition(root, fade);
        // The repeat call on a root already pending and the call on a detached FrameLayout both
        // leave one scene root.
        TransitionManager.playTransition(root, fade);
        TransitionManager.playTransition(new FrameLayout(activity), fade);
        assertEquals(1, TransitionManager.sceneRoots.size());
        v.setVisibility(View.VISIBLE);
        TransitionSetTest.idle(1000);
        // One start and one end show the fade ran once despite the repeated call.
        assertEquals("start end ", events.toString());
        assertTrue(TransitionManager.sceneRoots.isEmpty());
    }
}

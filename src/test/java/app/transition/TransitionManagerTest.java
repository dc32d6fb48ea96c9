package app.transition;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TransitionManagerTest {
    Activity activity;
    FrameLayout root;
    View v, w;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        v = new View(activity);
        v.setVisibility(View.GONE);
        w = new View(activity);
        root.addView(v, new FrameLayout.LayoutParams(10, 10));
        root.addView(w, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(root);
        TransitionSetTest.idle(0);
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void defaultTransitionMovesThenFadesIn() {
        TransitionManager.playTransition(root, null);
        v.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) w.getLayoutParams()).leftMargin = 40;
        w.requestLayout();
        TransitionSetTest.idle(20);
        assertEquals(0, w.getLeft());
        assertEquals(0f, v.getTransitionAlpha(), 0);
        TransitionSetTest.idle(200);
        assertTrue(w.getLeft() < 40);
        assertEquals(0f, v.getTransitionAlpha(), 0);
        TransitionSetTest.idle(1000);
        assertEquals(40, w.getLeft());
        assertEquals(1f, v.getTransitionAlpha(), 0);
        assertTrue(TransitionManager.sceneRoots.isEmpty());
        assertTrue(TransitionManager.getRunningTransitions().get(root).isEmpty());
    }

    @Test
    public void pendingOrUnlaidRootsAreSkipped() {
        Fade fade = new Fade(Fade.IN);
        StringBuilder events = TransitionSetTest.record(fade);
        TransitionManager.playTransition(root, fade);
        TransitionManager.playTransition(root, fade);
        TransitionManager.playTransition(new FrameLayout(activity), fade);
        assertEquals(1, TransitionManager.sceneRoots.size());
        v.setVisibility(View.VISIBLE);
        TransitionSetTest.idle(1000);
        assertEquals("start end ", events.toString());
        assertTrue(TransitionManager.sceneRoots.isEmpty());
    }
}

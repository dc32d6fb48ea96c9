/*
 * Covers three parts of app.text. The first is isRtlAt on the heuristics in
 * TextDirectionHeuristics, with its argument checks. The second is the listener registry of
 * TextDirectionCheck, which holds lasting and one-time listeners and returns itself from dispatch.
 * The third is value equality of TextLayoutParams, which follows the paint's current settings, the
 * direction heuristic and the two integer arguments.
 */
package app.text;

import static app.text.TextDirectionHeuristics.*;
import static org.junit.Assert.*;

import android.text.TextDirectionHeuristic;
import android.text.TextPaint;

import io.socket.emitter.Emitter;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDirectionTest {

    @Test
    public void isRtlAt() {
        // Fixed heuristics ignore the text: LTR is false even for a Hebrew letter, RTL true for
        // Latin.
        assertFalse(LTR.isRtlAt("\u05D0", 0));
        assertTrue(RTL.isRtlAt("abc", 0));
        // First-strong heuristics skip digits and spaces to the first strong letter; with none, as
        // in 123, FIRST_STRONG_RTL falls back to true.
        assertTrue(FIRST_STRONG_LTR.isRtlAt("123 \u05D0bc", 0));
        assertFalse(FIRST_STRONG_RTL.isRtlAt("1a\u05D0", 0));
        assertTrue(FIRST_STRONG_RTL.isRtlAt("123", 0));
        // The scan starts at the index given: from 3 the first strong letter is Hebrew, and at
        // index 2 of ab, its length, nothing is left so the default applies.
        assertTrue(FIRST_STRONG_LTR.isRtlAt("abc\u05D0", 3));
        assertTrue(FIRST_STRONG_RTL.isRtlAt("ab", 2));
        // Null text and an index below 0 or above the length throw; the length itself is allowed.
        assertThrows(IllegalArgumentException.class, () -> LTR.isRtlAt(null, 0));
        assertThrows(IllegalArgumentException.class, () -> LTR.isRtlAt("ab", -1));
        assertThrows(IllegalArgumentException.class, () -> LTR.isRtlAt("ab", 3));
    }

    @Test
    public void listenerRegistry() {
        // Only defaultDirection is overridden; the registry methods come from TextDirectionCheck
        // itself.
        TextDirectionCheck e = new TextDirectionCheck(0) {
            public boolean defaultDirection() {
                return false;
            }
        };
        List<Object> got = new ArrayList<>();
        Emitter.Listener l = args -> got.add(Arrays.asList(args));
        Emitter.Listener once = args -> got.add("once");
        // l stays registered through addListenerInternal, while once is dropped after its first
        // call.
        e.addListenerInternal("e", l);
        e.addListener("e", once);
        // dispatch returns the check itself so calls chain; an event with no listeners does
        // nothing.
        assertSame(e, e.dispatch("e", 1, "x").dispatch("e", 2).dispatch("other"));
        // Each args array becomes a list, so the first dispatch records [1, x] then once, and the
        // second only [2].
        assertEquals(Arrays.asList(Arrays.asList(1, "x"), "once", Arrays.asList(2)), got);
        e.addListener("e", once);
        e.removeListener("e", once);
        e.removeListener("e", l);
        e.dispatch("e");
        // The re-added once listener was removed before firing and l was removed too, so the count
        // stays at 3.
        assertEquals(3, got.size());
    }

    @Test
    public void layoutParamsEquality() {
        TextPaint p1 = new TextPaint();
        TextPaint p2 = new TextPaint();
        TextDirectionHeuristic ltr = android.text.TextDirectionHeuristics.LTR;
        TextLayoutParams a = new TextLayoutParams(p1, ltr, 1, 1);
        TextLayoutParams b = new TextLayoutParams(p2, ltr, 1, 1);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Differs in direction alone, and in the third argument alone.
        assertNotEquals(a, new TextLayoutParams(p2, android.text.TextDirectionHeuristics.RTL, 1, 1));
        assertNotEquals(a, new TextLayoutParams(p2, ltr, 0, 1));
        // Changing p2 after b was built makes a and b unequal, so equality reads the paint's
        // current state.
        p2.setTextSize(30);
        assertNotEquals(a, b);
        assertTrue(a.toString(), a.toString().matches("\\{textSize=.*, hyphenationFrequency=1}"));
    }
}

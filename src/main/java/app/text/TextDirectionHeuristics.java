package app.text;

import androidx.lifecycle.p0_2;

/**
 * Shared instances. LTR and RTL have a null algorithm, so they always return their flag. The
 * FIRST_STRONG ones pass p0_2.i and fall back to their flag only when it gives no answer.
 */
public abstract class TextDirectionHeuristics {
    public static final DefaultDirectionCheck LTR =
            new DefaultDirectionCheck((p0_2) null, false);
    public static final DefaultDirectionCheck RTL =
            new DefaultDirectionCheck((p0_2) null, true);
    public static final DefaultDirectionCheck FIRST_STRONG_LTR =
            new DefaultDirectionCheck(p0_2.i, false);
    public static final DefaultDirectionCheck FIRST_STRONG_RTL =
            new DefaultDirectionCheck(p0_2.i, true);
}

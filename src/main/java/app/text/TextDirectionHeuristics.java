package app.text;

/**
 * Shared instances. LTR and RTL have a null algorithm, so they always return their flag. The
 * FIRST_STRONG ones pass TextDirectionAlgorithm.FIRST_STRONG and fall back to their flag only
 * when it gives no answer.
 */
public abstract class TextDirectionHeuristics {
    public static final DefaultDirectionCheck LTR =
            new DefaultDirectionCheck((TextDirectionAlgorithm) null, false);
    public static final DefaultDirectionCheck RTL =
            new DefaultDirectionCheck((TextDirectionAlgorithm) null, true);
    public static final DefaultDirectionCheck FIRST_STRONG_LTR =
            new DefaultDirectionCheck(TextDirectionAlgorithm.FIRST_STRONG, false);
    public static final DefaultDirectionCheck FIRST_STRONG_RTL =
            new DefaultDirectionCheck(TextDirectionAlgorithm.FIRST_STRONG, true);
}

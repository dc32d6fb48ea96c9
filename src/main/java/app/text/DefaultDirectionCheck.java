/*
 * A direction check that falls back to a fixed RTL flag, chosen at construction, when it has no
 * algorithm or the algorithm gives no answer.
 */
package app.text;

public final class DefaultDirectionCheck extends TextDirectionCheck {
    public final boolean rtlFlag;

    public DefaultDirectionCheck(TextDirectionAlgorithm originType, boolean isRtl) {
        super(originType);
        this.rtlFlag = isRtl;
    }

    @Override
    public boolean defaultDirection() {
        return rtlFlag;
    }
}

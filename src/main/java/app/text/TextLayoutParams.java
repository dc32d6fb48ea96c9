/*
 * Holds the settings that shape text layout: a TextPaint, a direction heuristic, a break strategy
 * and a hyphenation frequency. It is built either from framework PrecomputedText.Params or from
 * the parts themselves. equals compares the paint attribute by attribute, not by object, so two
 * different paints with the same settings compare equal. equals, hashCode and toString each choose
 * which locale and feature fields to read from the device's API level.
 */
package app.text;

import android.os.Build;
import android.os.LocaleList;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {

    public final TextPaint textPaint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    /**
     * PrecomputedText.Params exists only from API 28, so this constructor can be called only on
     * such devices.
     */
    public TextLayoutParams(final PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextLayoutParams)) {
            return false;
        }
        final TextLayoutParams other = (TextLayoutParams) o;
        // Below API 23 the break strategy and hyphenation frequency are not compared; for example,
        // two params that differ only in break strategy are equal there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (breakStrategy != other.breakStrategy
                || hyphenationFrequency != other.hyphenationFrequency)) {
            return false;
        }
        // Float attributes use exact ==. Font feature settings use TextUtils.equals, which treats
        // two nulls as equal.
        final boolean paramEquals = textPaint.getTextSize() == other.textPaint.getTextSize()
                && textPaint.getTextScaleX() == other.textPaint.getTextScaleX()
                && textPaint.getTextSkewX() == other.textPaint.getTextSkewX()
                && textPaint.getLetterSpacing() == other.textPaint.getLetterSpacing()
                && TextUtils.equals(textPaint.getFontFeatureSettings(),
                other.textPaint.getFontFeatureSettings())
                && textPaint.isElegantTextHeight() == other.textPaint.isElegantTextHeight()
                && textPaint.getFlags() == other.textPaint.getFlags();
        if (!paramEquals) {
            return false;
        }
        // From API 24 the whole locale list is compared, null-safely; earlier versions compare the
        // single text locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList textLocales = textPaint.getTextLocales();
            if (!Objects.equals(other.textPaint.getTextLocales(), textLocales)) {
                return false;
            }
        } else if (!textPaint.getTextLocale().equals(other.textPaint.getTextLocale())) {
            return false;
        }
        // Two null typefaces count as equal; a null and a non-null one do not.
        if (textPaint.getTypeface() == null ? other.textPaint.getTypeface() != null
                : !textPaint.getTypeface().equals(other.textPaint.getTypeface())) {
            return false;
        }
        // The heuristic is compared by reference, so two distinct heuristic objects never match
        // even if they behave alike.
        return textDirection == other.textDirection;
    }

    @Override
    public int hashCode() {
        // Reads the locale list from API 24 and the single locale before that, matching the choice
        // made in equals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Objects.hash(textPaint.getTextSize(),
                    textPaint.getTextScaleX(),
                    textPaint.getTextSkewX(),
                    textPaint.getLetterSpacing(),
                    textPaint.getFlags(),
                    textPaint.getTextLocales(),
                    textPaint.getTypeface(),
                    textPaint.isElegantTextHeight(),
                    textDirection,
                    breakStrategy,
                    hyphenationFrequency);
        } else {
            return Objects.hash(textPaint.getTextSize(),
                    textPaint.getTextScaleX(),
                    textPaint.getTextSkewX(),
                    textPaint.getLetterSpacing(),
                    textPaint.getFlags(),
                    textPaint.getTextLocale(),
                    textPaint.getTypeface(),
                    textPaint.isElegantTextHeight(),
                    textDirection,
                    breakStrategy,
                    hyphenationFrequency);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + textPaint.getTextSize());
        builder.append(", textScaleX=" + textPaint.getTextScaleX());
        builder.append(", textSkewX=" + textPaint.getTextSkewX());
        builder.append(", letterSpacing=" + textPaint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.append(", textLocale=" + textPaint.getTextLocales());
        } else {
            builder.append(", textLocale=" + textPaint.getTextLocale());
        }
        builder.append(", typeface=" + textPaint.getTypeface());
        // Font variation settings exist only from API 26, so earlier versions omit that entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }
        builder.append(", textDir=" + textDirection);
        builder.append(", breakStrategy=" + breakStrategy);
        builder.append(", hyphenationFrequency=" + hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    /**
     * The paint is stored by reference, so later changes to that TextPaint change what equals,
     * hashCode and toString report.
     */
    public TextLayoutParams(final TextPaint textPaint,
                            final TextDirectionHeuristic textDirection,
                            final int breakStrategy,
                            final int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Builds the framework params on API 29+; the result is not kept.
            new PrecomputedText.Params.Builder(textPaint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDirection).build();
        }
        this.textPaint = textPaint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }
}

/*
 * Draws a filled shape. Each draw rebuilds the outline path from the shape model and the current
 * bounds through the Material path provider, picks the background tint's color for the current
 * state, scales its alpha by the state alpha, and applies either the tint filter or the plain
 * color filter. Alpha, tint list and tint mode are written into the state object, while the color
 * filter stays on this drawable.
 */
package app.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.shape.ShapeAppearancePathProvider;

/**
 * Fills the outline of the state's shape model with the state's background tint. It reads and
 * writes the state object it was given until mutate() copies it.
 */
public class ShapeDrawable extends Drawable {

    public ShapeDrawableState state;
    public boolean mutated;
    @Nullable
    public ColorFilter colorFilter;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public ShapeDrawable(ShapeDrawableState state) {
        this.state = state;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @NonNull
    @Override
    public Drawable mutate() {
        // The flag stops repeated calls from copying again, and the copy is made only when the
        // base class returns this drawable.
        if (!mutated && super.mutate() == this) {
            state = new ShapeDrawableState(state);
            mutated = true;
        }
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // rewind empties the path but keeps its storage, since the outline is rebuilt on every
        // draw.
        path.rewind();
        ShapeAppearancePathProvider.getInstance().calculatePath(state.shapeAppearanceModel, 1f, new RectF(getBounds()), path);
        paint.setStyle(state.paintStyle);
        int color = state.backgroundTint == null ? Color.TRANSPARENT
                : state.backgroundTint.getColorForState(getState(), Color.TRANSPARENT);
        paint.setColor(color);
        // Example: a tint color with alpha 128 and a state alpha of 128 give 128*128/255 = 64.
        paint.setAlpha(Color.alpha(color) * state.alpha / 255);
        // A tint list replaces the color filter set through setColorFilter; without a tint list,
        // that filter is used.
        paint.setColorFilter(state.tintList == null ? colorFilter : new PorterDuffColorFilter(
                state.tintList.getColorForState(getState(), Color.TRANSPARENT), state.tintMode));
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        state.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return state.alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        state.tintList = tint;
        invalidateSelf();
    }

    @Override
    public void setTintMode(@Nullable PorterDuff.Mode tintMode) {
        state.tintMode = tintMode;
        invalidateSelf();
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        if (state.padding != null) {
            padding.set(state.padding);
            return true;
        }
        return super.getPadding(padding);
    }

    @Override
    public boolean isStateful() {
        // Only the background tint counts here; a stateful tint list alone does not cause redraws
        // on state change.
        return state.backgroundTint != null && state.backgroundTint.isStateful();
    }

    @Override
    protected boolean onStateChange(@NonNull int[] stateSet) {
        // Returning true asks for a redraw, so a stateful background tint is resolved again for
        // the new state.
        return isStateful();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Holds the shared drawing state of a ShapeDrawable as a Drawable.ConstantState: the shape
 * appearance, tints, alpha, transform, insets and padding. newDrawable builds a fresh
 * ShapeDrawable from this state. The copy constructor produces a separate state that has its own
 * padding Rect.
 */
package app.widget;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.elevation.ElevationOverlayProvider;
import com.google.android.material.shape.ShapeAppearanceModel;

public class ShapeDrawableState  extends Drawable.ConstantState {

    @NonNull
    public ShapeAppearanceModel shapeAppearanceModel;
    @Nullable
    public ElevationOverlayProvider elevationOverlayProvider;

    public float cornerRadius;

    @Nullable
    public ColorStateList tintList = null;
    @Nullable
    public ColorStateList backgroundTint = null;
    @Nullable
    public ColorStateList strokeTint = null;
    @Nullable
    public ColorStateList iconTint = null;
    /**
     * SRC_IN is the default blend mode for the tint lists.
     */
    @NonNull
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    public int alpha;
    /**
     * Scale defaults to 1, meaning no scaling, and rotation and pivot default to 0.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    /**
     * Null means no explicit padding.
     */
    @Nullable
    public Rect padding = null;
    public int insetLeft = 0;
    public int insetTop = 0;
    public int insetRight = 0;
    public int insetBottom = 0;
    public float rotation = 0.0f;
    public float pivotX = 0f;
    public float pivotY = 0f;

    /**
     * The copy constructor carries this flag over. newDrawable separately marks the drawable it
     * returns as mutated.
     */
    public boolean mutated = false;
    public Paint.Style paintStyle = Paint.Style.FILL_AND_STROKE;

    /**
     * Starts fully opaque at alpha 255 with no elevation overlay; every other field keeps its
     * declared default.
     */
    public ShapeDrawableState(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        this.alpha = 255;
        this.shapeAppearanceModel = shapeAppearanceModel;
        this.elevationOverlayProvider = null;
    }

    /**
     * Copies every field. Tint lists, shapeAppearanceModel and elevationOverlayProvider are shared by reference, but
     * padding gets its own Rect, so changing the copy's padding does not affect the original. The
     * initial alpha of 255 is immediately replaced by orig.alpha.
     */
    public ShapeDrawableState(@NonNull ShapeDrawableState orig) {
        alpha = 255;
        shapeAppearanceModel = orig.shapeAppearanceModel;
        elevationOverlayProvider = orig.elevationOverlayProvider;
        cornerRadius = orig.cornerRadius;
        tintList = orig.tintList;
        backgroundTint = orig.backgroundTint;
        tintMode = orig.tintMode;
        iconTint = orig.iconTint;
        alpha = orig.alpha;
        scaleX = orig.scaleX;
        insetRight = orig.insetRight;
        insetLeft = orig.insetLeft;
        mutated = orig.mutated;
        scaleY = orig.scaleY;
        rotation = orig.rotation;
        pivotX = orig.pivotX;
        pivotY = orig.pivotY;
        insetTop = orig.insetTop;
        insetBottom = orig.insetBottom;
        strokeTint = orig.strokeTint;
        paintStyle = orig.paintStyle;
        if (orig.padding != null) {
            padding = new Rect(orig.padding);
        }
    }

    /**
     * Returning 0 reports that no configuration change invalidates this state.
     */
    @Override
    public final int getChangingConfigurations() {
        return 0;
    }

    /**
     * Each call returns a new ShapeDrawable built from this state and flagged as mutated before it
     * is returned.
     */
    @NonNull
    @Override
    public Drawable newDrawable() {
        ShapeDrawable drawable = new ShapeDrawable(this);
        drawable.mutated = true;
        return drawable;
    }
}

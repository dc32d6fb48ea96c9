/*
 * Static helpers that pass view layout calls to a ViewUtilsImpl chosen once, by SDK level, when
 * the class is loaded. It also creates the translationAlpha float property at that time.
 */
package app.transition;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * General View-related utilities.
 */
public abstract class ViewUtils {

    public static void setLeftTopRightBottom(View v, int left, int top, int right,
                                             int bottom) {
        impl.setLeftTopRightBottom(v, left, top, right, bottom);
    }

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        impl.suppressLayout(group, suppress);
    }

    public static final ViewUtilsImpl impl;

    /**
     * Float property named "translationAlpha".
     */
    public static final ViewProperty translationAlphaProperty;

    static {
        // Levels are checked from newest to oldest, so each device gets the most specific
        // implementation for its level: API 29+, 23+, 22+, or the base class.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.Q) {
            impl = new ViewUtilsImplApi29();
        } else if (version >= Build.VERSION_CODES.M) {
            impl = new ViewUtilsImplApi23();
        } else if (version >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            impl = new ViewUtilsImplApi22();
        } else {
            impl = new ViewUtilsImpl();
        }
        translationAlphaProperty = new ViewProperty(Float.class, "translationAlpha", 6);
        // The clip bounds property is created but not kept
        new ViewProperty(Rect.class, "clipBounds", 7);
    }

}

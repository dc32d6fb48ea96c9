/*
 * Exposes a view's transition alpha or its clip bounds as a Property chosen by kind, so one
 * animator type can drive either.
 */
package app.transition;

import android.graphics.Rect;
import android.util.Property;
import android.view.View;

/* A view property by kind: 6 is the view's transition alpha, 7 its clip bounds. */
public final class ViewProperty<T> extends Property<View, T> {
    public final int kind;

    public ViewProperty(Class<T> type, String name, int kind) {
        super(type, name);
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(View view) {
        return (T) (kind == 6 ? (Object) view.getTransitionAlpha() : view.getClipBounds());
    }

    @Override
    public void set(View view, T value) {
        // Any kind other than 6 is treated as clip bounds; for kind 6 a null value fails on
        // unboxing.
        if (kind == 6) {
            view.setTransitionAlpha((Float) value);
        } else {
            view.setClipBounds((Rect) value);
        }
    }
}

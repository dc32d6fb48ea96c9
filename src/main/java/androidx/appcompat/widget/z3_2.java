package androidx.appcompat.widget;

import android.graphics.Rect;
import android.util.Property;
import android.view.View;

/* R8-merged Property classes the decompiled files use: kind 6 is a view's transition alpha, kind 7 its clip bounds. */
public final class z3_2<T> extends Property<View, T> {
    public final int kind;

    public z3_2(Class<T> type, String name, int kind) {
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
        if (kind == 6) {
            view.setTransitionAlpha((Float) value);
        } else {
            view.setClipBounds((Rect) value);
        }
    }
}

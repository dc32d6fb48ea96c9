package app.widget;

import com.google.android.material.shape.AdjustedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.RelativeCornerSize;

public final class ShapeWrapper {
    public final float radius;

    public ShapeWrapper(float radius) {
        this.radius = radius;
    }

    /**
     * Shapes that are already RelativeCornerSize are returned unchanged. All others are wrapped with
     * this radius.
     */
    public final CornerSize wrapShape(CornerSize shape) {
        return shape instanceof RelativeCornerSize ? shape : new AdjustedCornerSize(radius, shape);
    }
}

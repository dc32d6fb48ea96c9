package app.widget;

public final class ShapeWrapper {
    public final float radius;

    public ShapeWrapper(float radius) {
        this.radius = radius;
    }

    /**
     * Shapes that are already RoundedShape are returned unchanged. All others are wrapped with
     * this radius.
     */
    public final ShapeEdge wrapShape(ShapeEdge shape) {
        return shape instanceof RoundedShape ? shape : new EdgeWrapper(radius, shape);
    }
}

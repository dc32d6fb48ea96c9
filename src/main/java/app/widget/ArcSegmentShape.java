package app.widget;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class ArcSegmentShape extends CornerTreatment {
    public ArcSegmentShape() {
    }

    @Override
    public void getCornerPath(ShapePath p, float angle, float interpolation, float radius) {
        drawSegment(radius, interpolation, p);
    }

    public final void drawSegment(float radius, float interpolation, ShapePath shapePath) {
        // Example: radius 20 and interpolation 0.5 give an arc radius of 10.
        float arcRadius = interpolation * radius;
        // Quarter arc starting at 180 degrees, then a line to its end point
        shapePath.reset(0f, arcRadius, 180.0f, 90.0f);
        // sin(90°) is 1 and sin(0°) is 0, so the line ends at (arcRadius, 0).
        double sin = Math.sin(Math.toRadians(90.0f));
        shapePath.lineTo((float) (sin * interpolation * radius), (float) (Math.sin(Math.toRadians(0.0f)) * interpolation * radius));
    }
}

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

    public final void drawSegment(float shapeAngle, float rotation, ShapePath dst) {
        // Example: shapeAngle 20 and rotation 0.5 give a radius of 10.
        float arcRadius = rotation * shapeAngle;
        // Quarter arc starting at 180 degrees, then a line to its end point
        dst.reset(0f, arcRadius, 180.0f, 90.0f);
        // sin(90°) is 1 and sin(0°) is 0, so the line ends at (arcRadius, 0).
        double sin = Math.sin(Math.toRadians(90.0f));
        dst.lineTo((float) (sin * rotation * shapeAngle), (float) (Math.sin(Math.toRadians(0.0f)) * rotation * shapeAngle));
    }
}

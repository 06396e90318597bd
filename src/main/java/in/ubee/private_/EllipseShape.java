/*
 * Builds a hit-testable circle or ellipse from an SVG element. It reads cx/cy and either r or
 * rx/ry, maps them through the accumulated transform, and stores the transformed center and radii.
 * From these it derives a bounding box in the inherited left/top/right/bottom fields.
 * containsPoint first checks that box and then the ellipse equation.
 */
package in.ubee.private_;

import android.graphics.Matrix;
import android.graphics.PointF;

public class EllipseShape extends Shape {

    private final PointF center;
    private final PointF radii;

    public EllipseShape(SvgElement element, Matrix matrix) {
        super(element);

        // Runs before any parsing, so a missing cx, cy or radius ends in an AdsRuntimeException
        // with a readable message.
        validateAttributes(element);

        center = new PointF(Float.parseFloat(element.getAttributes().get("cx")), Float.parseFloat(element.getAttributes().get("cy")));

        float radiusX;
        float radiusY;

        if (element.getName().equals("circle")) {
            radiusX = radiusY = Float.parseFloat(element.getAttributes().get("r"));
        } else if (element.getName().equals("ellipse")) {
            radiusX = Float.parseFloat(element.getAttributes().get("rx"));
            radiusY = Float.parseFloat(element.getAttributes().get("ry"));

        } else {
            // Reached only for names other than circle or ellipse; Shape.create sends only those
            // two here.
            throw new AdsRuntimeException("");
        }

        // The radii are lengths: the matrix scales them, its translation does not move them.
        float[] lengths = {radiusX, radiusY};
        matrix.mapVectors(lengths);
        // The absolute value keeps the radii positive when the matrix mirrors an axis: a scale of
        // -2 turns 3 into -6, which is stored as 6.
        this.radii = new PointF(Math.abs(lengths[0]), Math.abs(lengths[1]));

        // Unlike the radii, the center is a position, so it also receives the translation.
        transformPoint(center, matrix);

        // Example: center (10, 10) with radii (5, 2) gives the box left 5, right 15, top 8, bottom
        // 12.
        this.left = (center.x - radii.x);
        this.right = (radii.x + center.x);
        this.top = (center.y - radii.y);
        this.bottom = (radii.y + center.y);
    }

    private void validateAttributes(SvgElement element) {

        if (element.getAttributes().get("cx") == null ||
                element.getAttributes().get("cy") == null) {
            throw new AdsRuntimeException(element.getName() + " element should have cx and cy parameters.");
        }

        if (element.getName().equals("circle") && element.getAttributes().get("r") == null) {
            throw new AdsRuntimeException("a circle should have a 'r' parameter.");
        }

        if (element.getName().equals("ellipse") && (
                element.getAttributes().get("rx") == null &&
                element.getAttributes().get("ry") == null)) {
            throw new AdsRuntimeException("an ellipse should have rx or ry parameters.");
        }
    }

    @Override
    public boolean containsPoint(PointF point) {
        // A point is inside when (dx/rx)^2 + (dy/ry)^2 is at most 1. With center (10, 10) and
        // radii (5, 2), the point (13, 10) gives 9/25 = 0.36, so it is inside.
        return super.containsPoint(point) &&
                (point.x - center.x) * (point.x - center.x) / (radii.x * radii.x) +
                        (point.y - center.y) * (point.y - center.y) / (radii.y * radii.y) <= 1;
    }

}

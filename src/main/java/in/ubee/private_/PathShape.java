/*
 * Builds a hit-test shape from one SVG element. A rect is built from x, y, width and height, a
 * polygon from points, and anything else from path data d. The outline is transformed by the
 * matrix, its bounds fill the Shape edge fields, and a Region rasterised from it answers point
 * tests after the parent's bounds test passes.
 */
package in.ubee.private_;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Hit area of a rect, polygon or path element, its outline mapped through the given matrix.
 */
public class PathShape extends Shape {

    private final Region region = new Region();

    public PathShape(SvgElement element, Matrix matrix) {
        super(element);

        Path path;
        if (element.getName().equals("rect")) {
            path = new Path();
            float x = length(element, "x");
            // Missing attributes read as 0, so a rect with no width attribute has zero width.
            float y = length(element, "y");
            path.addRect(x, y, x + length(element, "width"), y + length(element, "height"), Path.Direction.CW);
        } else if (element.getName().equals("polygon")) {
            path = SvgParser.parsePoints(element.getAttributes().get("points"), true);
        } else {
            path = SvgParser.parsePath(element.getAttributes().get("d"));
        }
        path.transform(matrix);

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        this.left = bounds.left;
        this.top = bounds.top;
        this.right = bounds.right;
        this.bottom = bounds.bottom;

        // Region edges are exclusive, so the clip is the bounds rounded outward with one pixel
        // added on the right and bottom.
        region.setPath(path, new Region((int) Math.floor(left), (int) Math.floor(top),
                (int) Math.ceil(right) + 1, (int) Math.ceil(bottom) + 1));
    }

    private static float length(SvgElement element, String name) {
        String value = element.getAttributes().get(name);
        float[] numbers = SvgParser.parseNumbers(value == null ? "" : value);
        // Only the first number in the attribute value is used.
        return numbers.length > 0 ? numbers[0] : 0;
    }

    @Override
    public boolean containsPoint(PointF point) {
        // The point is floored to whole pixels to match the integer grid of the region.
        return super.containsPoint(point) && region.contains((int) Math.floor(point.x), (int) Math.floor(point.y));
    }
}

/*
 * Builds a tree of hit-testable shapes from an SVG element tree and finds which shape id lies
 * under a point. create walks the elements, combines each transform with its parent's matrix, and
 * picks PathShape, EllipseShape or a plain Shape by element name. hitTestId then searches the tree
 * depth-first. Subclasses fill the left/top/right/bottom box that containsPoint tests.
 */
package in.ubee.private_;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Shape {
    protected String id;

    protected float left;
    protected float top;
    protected float right;
    protected float bottom;

    protected List<Shape> children;

    public Shape(SvgElement element) {
        this.children = new ArrayList<>();
        this.id = element.getAttributes().get("id");

        this.left = this.top = 0;
        // right and bottom sit below left and top, which makes the box empty, so a plain Shape
        // never contains a point.
        this.right = this.bottom = -1;
    }

    public static Shape create(SvgElement element) {
        return create(element, new Matrix());
    }

    public static Shape create(SvgElement element, Matrix svgMatrix) {
        // A copy, so preConcat below does not change the parent's matrix that sibling elements
        // also receive.
        Matrix matrix = new Matrix(svgMatrix);

        if (element.getAttributes().get("transform") != null) {
            // preConcat applies the element's own transform before the inherited one, matching how
            // nested SVG transforms combine.
            matrix.preConcat(TransformParser.parse(element.getAttributes().get("transform")));
        }

        Shape shape = new Shape(element);

        if (element.getName().equals("rect") ||
                element.getName().equals("polygon") ||
                element.getName().equals("path")) {

            shape = new PathShape(element, matrix);

        } else if (element.getName().equals("circle") ||
                element.getName().equals("ellipse")) {

            shape = new EllipseShape(element, matrix);
        }

        for (SvgElement child : element.getChildren()) {
            // Children inherit this element's combined matrix.
            shape.children.add(Shape.create(child, matrix));
        }

        return shape;
    }

    public String hitTestId(PointF point, Pattern idPattern, Pattern exceptIdPattern) {

        String hitId = null;

        // An id matching exceptIdPattern hides the whole subtree, this shape included.
        if (this.id == null || !exceptIdPattern.matcher(this.id).matches()) {

            for (Shape child : children) {
                // The first child in order that reports a hit wins; once hitId is set, later
                // children are not tested.
                hitId = (hitId == null) ? child.hitTestId(point, idPattern, exceptIdPattern) : hitId;
            }

            // Children take priority. This shape's own id is returned only when no child hit, the
            // id fully matches idPattern and the point is inside.
            if (hitId == null && this.id != null && idPattern.matcher(this.id).matches() && containsPoint(point)) {
                hitId = this.id;
            }
        }

        return hitId;
    }

    public void transformPoint(PointF point, Matrix matrix) {

        final float[] values = {point.x, point.y};

        matrix.mapPoints(values);

        point.set(values[0], values[1]);
    }

    public boolean containsPoint(PointF point) {
        return this.left <= point.x && this.right >= point.x &&
                this.top <= point.y && this.bottom >= point.y;
    }

    public String toString() {
        return this.id + " (" + this.left + "," + this.top + ")-(" + this.right + "," + this.bottom + ")";
    }

}

/*
 * Euclidean distance between two points: (0,0) and (3,4) give 5.
 */
package in.ubee.private_;

import android.graphics.PointF;

/**
 * Geometry helpers for the map views.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * @return the straight-line distance between the two points
     */
    public static double pointDistance(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}

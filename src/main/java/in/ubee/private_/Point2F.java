package in.ubee.private_;

/**
 * A mutable point on a floor of a map.
 */
public class Point2F {

    /**
     * @param x X coordinate.
     * @param y Y coordinate.
     */
    public Point2F(final float x, final float y, final int floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    /**
     * Acquires the distance from this point to another point.
     *
     * @param comparePoint Another point.
     * @return A distance.
     */
    public double distanceTo(final Point2F comparePoint) {
        // Euclidean distance is computed in float and then widened; the floor is ignored.
        return Math.sqrt((x - comparePoint.getX()) * (x - comparePoint.getX()) + (y - comparePoint.getY()) * (y - comparePoint.getY()));
    }

    /**
     * @return X coordinate.
     */
    public float getX() {
        return x;
    }

    /**
     * Offset coordinates by vector
     */
    public Point2F offsetBy(final Vector2 v) {
        // Mutates this point and returns it for chaining; no new point is created.
        x += v.getX();
        y += v.getY();
        return this;
    }

    /**
     * @param x New X coordinate.
     */
    public void setX(final float x) {
        this.x = x;
    }

    /**
     * @param floor the floor of this point
     */
    public void setFloor(final int floor) {
        this.floor = floor;
    }

    /**
     * @return Y coordinate.
     */
    public float getY() {
        return y;
    }

    /**
     * @param y New Y coordinate.
     */
    public void setY(final float y) {
        this.y = y;
    }

    /**
     * @return the floor of this point
     */
    public int getFloor() {
        return this.floor;
    }

    /**
     * @return coordinates in String format
     */
    public String toString() {
        // The floor is not included.
        return x + " " + y;
    }

    private float x;
    private float y;
    private int floor;
}

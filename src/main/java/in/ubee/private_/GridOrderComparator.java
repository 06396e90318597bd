/*
 * Sorts particles by the square grid cell they fall in, measured from a reference point, so
 * particles that share a cell end up next to each other; the x cell is compared first, then the y
 * cell.
 */
package in.ubee.private_;

import java.io.Serializable;
import java.util.Comparator;

class GridOrderComparator implements Serializable, Comparator {

    private WeightedParticle referencePoint;
    private float cellSize;

    public GridOrderComparator(WeightedParticle referencePoint, float cellSize) {
        this.referencePoint = referencePoint;
        this.cellSize = cellSize;
    }

    /**
     * A cell index is the offset divided by cellSize, truncated to an int. Because resample puts
     * the reference at the minimum corner, the offsets are non-negative and truncation acts as
     * floor. Example: cellSize 2, reference x 0 and x 3.9 give cell 1.
     */
    public int compareCells(WeightedParticle a, WeightedParticle b) {
        int xa = (int)((a.getPosition().getX() - referencePoint.getPosition().getX()) / cellSize);
        int ya = (int)((a.getPosition().getY() - referencePoint.getPosition().getY()) / cellSize);
        int xb = (int)((b.getPosition().getX() - referencePoint.getPosition().getX()) / cellSize);
        int yb = (int)((b.getPosition().getY() - referencePoint.getPosition().getY()) / cellSize);

        return (xa == xb && ya == yb)? 0: (xa == xb ? (ya >= yb ? 1 : -1) : (xa >= xb ? 1 : -1));
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareCells((WeightedParticle) o, (WeightedParticle) o2);
    }
}

/*
 * Three flags a child reports so its parent view knows which gestures apply.
 */
package in.ubee.private_;

/**
 * How a child of an InteractiveView follows the map: a zoomable child is scaled with the map, the
 * others only move with it.
 */
public interface MapInteraction {

    boolean isTouchable();

    boolean isZoomable();

    boolean isRotatable();
}

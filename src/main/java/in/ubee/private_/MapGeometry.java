/*
 * Values an InteractiveView reads to place and frame a child. All are floats in map units, except
 * the offsets, which are in pixels.
 */
package in.ubee.private_;

/**
 * Where a child of an InteractiveView stands on the map, in map units: its anchor (getXOnMap,
 * getYOnMap) less an offset in pixels, and the area it covers (getReal...), which centralize shows.
 */
public interface MapGeometry {

    float getRealX();

    float getRealY();

    float getRealWidth();

    float getRealHeight();

    float getXOnMap();

    float getYOnMap();

    float getXOffset();

    float getYOffset();
}

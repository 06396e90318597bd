/*
 * Contract between a parsed map image and MapImageView. It gives sizes and the floor's offset for
 * layout, pictures for drawing, the stores and the hall as parts, and a point-to-name lookup for
 * touches.
 */
package in.ubee.private_;

import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;

import java.util.List;

/**
 * A map image as MapImageView draws it: its size, the floor's place in it, its pictures and its
 * parts (the hall and the stores), and which part lies under a point.
 */
public interface MapDrawable {

    float getWidth();

    float getHeight();

    float getTranslateX();

    float getTranslateY();

    float getFloorWidth();

    float getFloorHeight();

    PictureDrawable getDrawable(boolean redraw);

    PictureDrawable getFloorDrawable(String floorName);

    String getLocationName(PointF point);

    List getStores();

    SvgElement getHall();
}

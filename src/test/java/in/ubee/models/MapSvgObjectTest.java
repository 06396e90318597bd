/*
 * Parses a 200 by 100 SVG map with MapSvgObject and checks what it yields: the overall size, the
 * floor's offset and size taken from the m_ attributes, the stores inside the group with id
 * "stores", and which store lies under a map point. The floor group's translate(10,5) applies both
 * to hit-testing and to drawing. The rejection test removes one floor-size attribute at a time and
 * expects MapInvalidImageException to name the missing dimension.
 */
package in.ubee.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;

import in.ubee.api.exception.MapInvalidImageException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

/** The SVG parsing of a small map: size, floor, drawing and the store under a point. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSvgObjectTest {

    /**
     * The hall is drawn outside the stores group, so it is painted but never named as a store. The
     * stores group's red fill applies to store1 and store3, while store2 sets its own blue.
     */
    static final String MAP = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200px\" height=\"100px\">"
            + "<g id=\"floor.0\" m_x=\"10\" m_y=\"5\" m_w=\"180\" m_h=\"90\" transform=\"translate(10,5)\">"
            + "<rect id=\"hall\" x=\"0\" y=\"35\" width=\"180\" height=\"20\" fill=\"#eeeeee\"/>"
            + "<g id=\"stores\" fill=\"red\">"
            + "<rect id=\"store1\" x=\"0\" y=\"0\" width=\"80\" height=\"35\"/>"
            + "<path id=\"store2\" d=\"M100 0 h80 v35 h-80 z\" fill=\"blue\"/>"
            + "<polygon id=\"store3\" points=\"0,55 90,55 0,90\"/>"
            + "</g></g></svg>";

    /**
     * Parses the UTF-8 bytes of the given SVG text.
     */
    private static MapSvgObject parse(String svg) throws MapInvalidImageException {
        return new MapSvgObject(svg.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsSizeFloorPictureAndStoresOfASmallMap() throws Exception {
        MapSvgObject map = parse(MAP);

        assertEquals(200f, map.getWidth(), 0);
        assertEquals(100f, map.getHeight(), 0);
        assertEquals(10f, map.getTranslateX(), 0);
        assertEquals(5f, map.getTranslateY(), 0);
        assertEquals(180f, map.getFloorWidth(), 0);
        assertEquals(90f, map.getFloorHeight(), 0);
        assertEquals(3, map.getStores().size());

        // the floor's transform moves its parts: store1 spans 10..90 x 5..40 on the map
        assertEquals("store1", map.getLocationName(new PointF(15, 10)));
        // store2's path covers 100..180 by 0..35, which the translate moves to 110..190 by 5..40.
        assertEquals("store2", map.getLocationName(new PointF(150, 20)));
        // store3's triangle becomes (10, 60), (100, 60), (10, 95) once moved, and (15, 70) lies
        // inside it.
        assertEquals("store3", map.getLocationName(new PointF(15, 70)));
        assertNull("the hall is no store", map.getLocationName(new PointF(100, 50)));
        // At x 95 the moved triangle's long edge is at y of about 61.9, so (95, 90) lies below it
        // and outside.
        assertNull("outside the triangle", map.getLocationName(new PointF(95, 90)));

        // The drawable's intrinsic width matches the SVG's 200 px, and the checked pixels use the
        // same coordinates as the hit tests.
        PictureDrawable picture = map.getDrawable(false);
        assertEquals(200, picture.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, 200, 100);
        picture.draw(new Canvas(bitmap));
        assertEquals(0xFFFF0000, bitmap.getPixel(15, 10));
        assertEquals(0xFF0000FF, bitmap.getPixel(150, 20));
        // The hall's #eeeeee fill is drawn with full alpha.
        assertEquals(0xFFEEEEEE, bitmap.getPixel(100, 50));

        // one part alone keeps its place in the map
        Bitmap part = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        PictureDrawable store2 = map.getFloorDrawable("store2");
        store2.setBounds(0, 0, 200, 100);
        store2.draw(new Canvas(part));
        assertEquals(0xFF0000FF, part.getPixel(150, 20));
        // Only store2 is painted, so store1's place stays fully transparent.
        assertEquals(0, part.getPixel(15, 10));
    }

    @Test
    public void rejectsAMapWithoutTheFloorSize() throws Exception {
        // Each pass removes one attribute, leading space included, so the rest of the SVG stays
        // valid.
        for (String attribute : new String[] { " m_w=\"180\"", " m_h=\"90\"" }) {
            try {
                parse(MAP.replace(attribute, ""));
                fail("accepted a floor without" + attribute);
            } catch (MapInvalidImageException e) {
                // The message has to name the dimension whose attribute was removed.
                assertTrue(e.getMessage(), e.getMessage().contains(attribute.contains("m_w") ? "width" : "height"));
            }
        }
    }
}

/*
 * Checks RouteView's path-finding on a 400 by 400 SVG with two stores and a small navigation
 * graph. setUp gives the view the ground map and a Graph built from the GRAPH JSON through
 * MapNode's parse and convert steps. routeBetween takes two points, each with its map, and returns
 * the route's node count: 0 when the floors are not joined, and -1 from routeTo when no route has
 * been traced. Switching the view to another map with setMap redraws only the part of the route on
 * that map's floor.
 */
package in.ubee.api.maps.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;

import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;
import in.ubee.private_.Graph;
import in.ubee.private_.MapNode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Path-finding between stores through the navigation graph, as the map view traces routes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteViewTest {

    /**
     * Only the sizes and the stores group are used: store1 is the top-left 40 by 40 square and
     * store2 the top-right one.
     */
    private static final String MAP = "<svg width=\"400px\" height=\"400px\">"
            + "<g id=\"floor.0\" m_x=\"0\" m_y=\"0\" m_w=\"400\" m_h=\"400\"><g id=\"stores\">"
            + "<rect id=\"store1\" x=\"0\" y=\"0\" width=\"40\" height=\"40\"/>"
            + "<rect id=\"store2\" x=\"360\" y=\"0\" width=\"40\" height=\"40\"/>"
            + "</g></g></svg>";

    // From store1 to store2: three hops along the top (400 long) or two through d (about 670 long).
    // Node e, on floor 1, is joined to nothing; f is, through the escalator s0-s1 from b.
    private static final String GRAPH = "{\"nodes\":["
            + "{\"id\":\"a\",\"x\":20,\"y\":20,\"level\":0,\"svg_id\":\"store1\",\"edges\":[\"c1\",\"d\"]},"
            + "{\"id\":\"c1\",\"x\":150,\"y\":20,\"level\":0,\"edges\":[\"c2\"]},"
            + "{\"id\":\"c2\",\"x\":250,\"y\":20,\"level\":0,\"edges\":[\"b\"]},"
            + "{\"id\":\"d\",\"x\":200,\"y\":300,\"level\":0,\"edges\":[\"b\"]},"
            + "{\"id\":\"b\",\"x\":380,\"y\":20,\"level\":0,\"svg_id\":\"store2\",\"edges\":[\"s0\"]},"
            + "{\"id\":\"s0\",\"x\":380,\"y\":300,\"level\":0,\"edges\":[\"s1\"]},"
            + "{\"id\":\"s1\",\"x\":380,\"y\":300,\"level\":1,\"edges\":[\"f\"]},"
            + "{\"id\":\"f\",\"x\":200,\"y\":300,\"level\":1},"
            + "{\"id\":\"e\",\"x\":20,\"y\":20,\"level\":1,\"svg_id\":\"store9\"}]}";

    private RouteView view;
    private RetailMap ground;
    private RetailMap upper;

    /**
     * A RetailMap with only an id and a floor set, which is all the route code reads from it here.
     */
    private static RetailMap map(String id, int floor) {
        RetailMap map = new RetailMap();
        map.setId(id);
        map.setFloor(floor);
        return map;
    }

    @Before
    public void setUp() throws Exception {
        ground = map("m0", 0);
        upper = map("m1", 1);
        view = new RouteView(RuntimeEnvironment.getApplication());
        // The view is given the ground map first, so its routes are drawn on floor 0 until setMap
        // changes it.
        view.setMap(ground, new MapSvgObject(MAP.getBytes(StandardCharsets.UTF_8)));
        view.setGraph(new Graph(MapNode.toGraphNodes(MapNode.parseNodes(new JSONObject(GRAPH)))));
    }

    @Test
    public void takesTheShorterOfTwoWaysNotTheOneWithFewerNodes() {
        // a, c1, c2, b: the way through d has fewer nodes but is longer
        assertEquals(4, view.routeBetween(new PointF(10, 10), ground, new PointF(390, 10), ground));
        // the route's area covers its nodes, padded by 50
        assertEquals(-30f, view.getRealX(), 0.01);
        // The route's nodes span x 20 to 380. Padding that by 50 on each side gives x -30 and a
        // width of 380 - 20 + 100 = 460. The top route is 130 + 100 + 130 = 360 between nodes,
        // against about 333 + 333 through d.
        assertEquals(460f, view.getRealWidth(), 0.01);
    }

    @Test
    public void drawsTheRouteOnTheNextFloorFromTheEscalator() {
        // a, c1, c2, b, s0, then s1 and f upstairs
        assertEquals(7, view.routeBetween(new PointF(10, 10), ground, new PointF(200, 300), upper));
        // With the upper map set and no SVG, only the part of the route on floor 1, from s1 (380,
        // 300) to f (200, 300), is drawn.
        view.setMap(upper, null);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A pixel on the line from s1 toward f is drawn in red.
        assertEquals(Color.RED, bitmap.getPixel(370, 300));
        // The floor-0 nodes such as a (20, 20) are not drawn on the upper floor, so the corner
        // stays transparent.
        assertEquals("nothing drawn from the map's corner", 0, bitmap.getPixel(8, 6));
    }

    @Test
    public void clearsOrMovesNoRouteBeforeOneIsTraced() {
        view.clearRoute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past routeTo's throttle
        // routeTo moves an existing route's start, and here none has been traced since setUp, so
        // it gives -1. The clearRoute before it, with no route, changes nothing.
        assertEquals(-1, view.routeTo(new PointF(10, 10), ground));
    }

    @Test
    public void findsNoRouteToAFloorTheGraphDoesNotJoin() {
        // (20, 20) on the upper floor is node e, which has no edges, so no route reaches it and
        // the result is 0.
        assertEquals(0, view.routeBetween(new PointF(10, 10), ground, new PointF(20, 20), upper));
    }
}

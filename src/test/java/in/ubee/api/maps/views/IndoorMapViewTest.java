/*
 * Checks IndoorMapView against the maps service the SDK talks to after init with a maps key. setUp
 * fetches the retails and lays the view out in an activity, and showGroundFloor loads the first
 * retail and shows its first map. The MapViewLoadListener records every callback into fields (the
 * maps list, each map shown, any load error), and the tests wait on those fields while the map's
 * animations run. Stores reach the view after the retail, so tap keeps clicking a store's point
 * until the click listener reports it. The balloon (StoreLabelView), the user pin and the route
 * panel are found among the view's direct children.
 */
package in.ubee.api.maps.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdsTestSupport;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.models.Location;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;
import in.ubee.resources.ui.views.MapImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The indoor map of a retail from the stand-in maps service: floors, stores, balloons, routes, the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndoorMapViewTest {

    private Activity activity;
    private IndoorMapView view;
    private Retail retail;
    /**
     * Each map the view reports as shown, in order. Tests wait on its size to know that a floor
     * change has finished.
     */
    private final List<RetailMap> shown = new ArrayList<>();
    /**
     * The retail's maps as the listener received them. It stays null until a retail load finishes,
     * and tests reset it to wait for a new load.
     */
    private List maps;
    /**
     * Starts true and is ANDed with the thread check in each load callback, so it stays true only
     * if every callback ran on the main looper.
     */
    private boolean toldOnMain = true;
    private UbeeAPIException loadError;
    /**
     * The last store the view's click listener reported. tap clears it first, so a stale value
     * cannot pass its wait.
     */
    private Store clicked;

    private final MapViewLoadListener listener = new MapViewLoadListener() {
        @Override
        public void onRetailLoadFinished(Retail loaded, List retailMaps) {
            toldOnMain &= Looper.myLooper() == Looper.getMainLooper();
            maps = retailMaps;
        }

        @Override
        public void onRetailMapLoadFinished(RetailMap map) {
            toldOnMain &= Looper.myLooper() == Looper.getMainLooper();
            shown.add(map);
        }

        @Override
        public void onLoadError(UbeeAPIException error) {
            loadError = error;
        }
    };

    /** Waits with the map's animations running, 20 ms a turn. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        AdsTestSupport.await(Duration.ofMillis(20), condition);
    }

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through its lifecycle, so the view added below is attached
        // and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UbeeOptions options = UbeeOptions.newInstance(activity);
        options.setMapsKey("example-maps-key", "example-maps-secret");
        Ubee.init(activity, options);
        final List<Retail> retails = new ArrayList<>();
        Ubee.requestRetails(activity, new RetailsRequestListener() {
            @Override
            public void onRequestFinished(List list) {
                retails.addAll(list);
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                fail(error.getMessage());
            }
        });
        // Waits for the retails request to succeed. A failure calls fail inside the listener
        // instead.
        await(() -> !retails.isEmpty());
        retail = retails.get(0);
        view = new IndoorMapView(activity);
        view.setOnStoreClickListener(store -> clicked = store);
        // As the activity's content, the view takes its size from the screen set in @Config. The
        // centring checks in showsAndFollowsTheUser halve that width and height.
        activity.setContentView(view);
    }

    /** Loads the retail and shows its ground floor. */
    private void showGroundFloor() throws InterruptedException {
        view.setRetail(retail, listener);
        // Waits for either outcome, so a failed load shows up as the load error on the next line
        // instead of a timeout.
        await(() -> maps != null || loadError != null);
        assertNull(loadError);
        // The listener's map list is unchecked, so the cast is needed before the first map is
        // shown.
        view.setRetailMap((RetailMap) maps.get(0));
        await(() -> shown.size() == 1);
    }

    /**
     * Requests every store of the retail and keeps those whose retail map id matches the given
     * map's id. The result keeps the service's order, so get(0) is the same store on every call.
     */
    private List<Store> stores(RetailMap map) throws InterruptedException {
        final List<Store> stores = new ArrayList<>();
        final boolean[] done = new boolean[1];
        Ubee.requestStores(activity, retail.getId(), Locale.getDefault(), new StoresRequestListener() {
            @Override
            public void onRequestFinished(List result) {
                for (Object store : result) {
                    if (((Store) store).getRetailMapId().equals(map.getId())) {
                        stores.add((Store) store);
                    }
                }
                done[0] = true;
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                fail(error.getMessage());
            }
        });
        await(() -> done[0]);
        return stores;
    }

    /** Taps the store until the map view, which loads its stores after the retail, knows it. */
    private StoreLabelView tap(Store store) throws InterruptedException {
        clicked = null;
        await(() -> {
            // The click is repeated on every turn of the wait, because an early click on a store
            // the view does not know yet is lost.
            view.onPointClick(store.getPoint());
            return clicked != null;
        });
        assertEquals(store.getId(), clicked.getId());
        // The balloon is looked up as a direct child of the map view, so this returns null when no
        // balloon opened.
        return child(StoreLabelView.class);
    }

    /**
     * Returns the first direct child of the view that is an instance of type, or null. Only one
     * level is searched.
     */
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (type.isInstance(view.getChildAt(i))) {
                return type.cast(view.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void requestsAMapImageParsedIntoItsFloorAndStores() throws Exception {
        final MapSvgObject[] image = new MapSvgObject[1];
        showGroundFloor();
        RetailMap ground = (RetailMap) maps.get(0);
        Ubee.requestMapImage(activity, retail.getId(), ground.getId(), new RetailMapImageRequestListener() {
            @Override
            public void onRequestFinished(MapSvgObject svg) {
                image[0] = svg;
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                fail(error.getMessage());
            }
        });
        await(() -> image[0] != null);
        // The floor area fits inside the whole drawing: its width is positive and no wider than
        // the SVG itself.
        assertTrue(image[0].getFloorWidth() > 0 && image[0].getFloorWidth() <= image[0].getWidth());
        Store store = stores(ground).get(0);
        // A store's point, looked up in the parsed image, names the same SVG element that the
        // store's svg id gives.
        assertEquals(store.getSvgId(), image[0].getLocationName(store.getPoint()));
    }

    @Test
    public void showsTheFloorsAndABalloonOnATappedStore() throws Exception {
        showGroundFloor();
        assertTrue("listener told on the main thread", toldOnMain);
        // The retail has two maps, listed in ascending floor order, so the first shown map is the
        // lowest floor: it has a next floor but no previous one.
        assertEquals(2, maps.size());
        assertTrue(((RetailMap) maps.get(0)).getFloor() < ((RetailMap) maps.get(1)).getFloor());
        assertTrue(view.hasNextFloor());
        assertFalse(view.hasPreviousFloor());

        Store store = stores(shown.get(0)).get(0);
        StoreLabelView balloon = tap(store);
        // The balloon's text1 shows the tapped store's name.
        assertEquals(store.getName(), ((TextView) balloon.findViewById(android.R.id.text1)).getText().toString());

        view.setNextFloor();
        await(() -> shown.size() == 2);
        assertEquals(maps.get(1), shown.get(1));
        // Changing floor removes the balloon opened on the floor it left.
        assertNull("the balloon stays with its floor", child(StoreLabelView.class));
        assertTrue(view.hasPreviousFloor());
    }

    @Test
    public void tapsHitStoresWhereTheyAreDrawn() throws Exception {
        showGroundFloor();
        tap(stores(shown.get(0)).get(0));
        // store-102 is moved by its own transform; the kiosk store-103, a circle of radius 60 in a
        // moved and scaled group, is missed 70 from its centre and hit 50 from it
        view.onPointClick(new PointF(420, 80));
        assertEquals("102", clicked.getId());
        // Cleared so that the following miss can be seen as a null.
        clicked = null;
        view.onPointClick(new PointF(460, 310));
        assertNull(clicked);
        view.onPointClick(new PointF(440, 310));
        assertEquals("103", clicked.getId());
    }

    @Test
    public void tracesRoutesAndTellsWhyItCannot() throws Exception {
        showGroundFloor();
        RetailMap ground = shown.get(0);
        RetailMap upper = (RetailMap) maps.get(1);
        List<Store> stores = stores(ground);
        Store from = stores.get(0);
        Store to = stores.get(stores.size() - 1);
        // The route is traced again on each turn until it has more than one node, because the
        // navigation graph loads some time after the map.
        await(() -> view.traceRoute(from.getPoint(), ground, to.getPoint(), ground) > 1);
        assertEquals("the graph does not join the floors", 0,
                view.traceRoute(from.getPoint(), ground, stores(upper).get(0).getPoint(), upper));

        // the balloon's route button: without the user's place, then with the user upstairs, then at a store
        StoreLabelView balloon = tap(to);
        TextView message = balloon.findViewById(android.R.id.text2);
        // button1 is the balloon's route button, and its outcome is written to the balloon's
        // text2.
        balloon.findViewById(android.R.id.button1).performClick();
        assertEquals(activity.getString(R.string.ub_error_graph_not_found), message.getText().toString());

        PointF start = from.getPoint();
        view.setUserLocation(new Location(start.x, start.y, upper.getFloor(), null, 5, retail.getId(), null, null));
        balloon.findViewById(android.R.id.button1).performClick();
        // The message names the user's floor (upper) first and the store's floor (ground) second.
        assertEquals(activity.getString(R.string.ub_error_different_floors, upper.getName(), ground.getName()),
                message.getText().toString());

        // Moves the main looper's clock on 100 ms before the next user location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.setUserLocation(new Location(start.x, start.y, ground.getFloor(), null, 5, retail.getId(), null, null));
        balloon.findViewById(android.R.id.button1).performClick();
        // With the user on the store's floor, the route is traced: the balloon closes and a button
        // panel appears, and the panel's own button1 hides it again.
        assertNull("the balloon closes", child(StoreLabelView.class));
        ButtonPanelView panel = child(ButtonPanelView.class);
        assertNotNull(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(android.R.id.button1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void withRoutesOffTheBalloonTellsThereIsNoRoute() throws Exception {
        // the user's pin is set before any map or location, the route color with routing off
        view.setUserResources(R.drawable.ub_user_pin, R.drawable.ub_user_arrow, Color.GREEN);
        // Options are changed on a copy of the defaults and applied before any retail is set.
        IndoorMapView.Options options = IndoorMapView.Options.defaultOptions();
        options.setRouteEnabled(false);
        view.setOptions(options);
        showGroundFloor();
        StoreLabelView balloon = tap(stores(shown.get(0)).get(0));
        balloon.findViewById(android.R.id.button1).performClick();
        // With routing off, the route button shows the same "graph not found" message as a failed
        // trace.
        assertEquals(activity.getString(R.string.ub_error_graph_not_found),
                ((TextView) balloon.findViewById(android.R.id.text2)).getText().toString());
        // Runs setRouteColor with routing off after the balloon has shown its message. The test
        // makes no assertion about its effect.
        view.setRouteColor(Color.BLUE);
    }

    @Test
    public void aSecondRetailsFloorsWaitForItsLoad() throws Exception {
        showGroundFloor();
        // Reset so that the wait below can only end once the second retail's load has reported its
        // maps.
        maps = null;
        view.setRetailById("2", listener);
        assertFalse("the first retail's map is no floor of the second", view.hasNextFloor());
        view.setNextFloor();
        // setNextFloor runs before retail "2" has loaded, so the view reports a load error. The
        // wait needs both the error and the finished load before the view is used again.
        await(() -> maps != null && loadError != null);
        assertTrue(loadError.getMessage(), loadError.getMessage().contains("Wait the setRetail to finish"));
        // Once the load has finished, the same call shows a map of retail "2", the one whose id is
        // "20".
        view.setNextFloor();
        await(() -> shown.size() == 2);
        assertEquals("20", shown.get(1).getId());
    }

    @Test
    public void showsAndFollowsTheUser() throws Exception {
        showGroundFloor();
        Store store = stores(shown.get(0)).get(0);
        PointF at = store.getPoint();
        // The user is placed on a store's point on the shown floor.
        view.setUserLocation(new Location(at.x, at.y, shown.get(0).getFloor(), 0.5f, 10, retail.getId(), null, null));
        UserPositionView user = child(UserPositionView.class);
        assertNotNull(user);
        assertEquals(at.x, user.getUserPosition().getX(), 0);

        view.setTrackUserEnabled(true);
        MapImageView map = child(MapImageView.class);
        // With tracking on, the user's point is mapped through the map image's translation and
        // scale to the view's centre, within one pixel. The same is checked for y on the next
        // line.
        assertEquals(view.getWidth() / 2f, map.getTranslationX() + at.x * map.getScaleX(), 1);
        assertEquals(view.getHeight() / 2f, map.getTranslationY() + at.y * map.getScaleY(), 1);

        // the map follows the user, with no route traced
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The user moves 300 to the right, and the map is translated so the new point is back at
        // the centre.
        view.setUserLocation(new Location(at.x + 300, at.y, shown.get(0).getFloor(), 0.5f, 10, retail.getId(), null, null));
        assertEquals(view.getWidth() / 2f, map.getTranslationX() + (at.x + 300) * map.getScaleX(), 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.setUserLocation(new Location(at.x, at.y, ((RetailMap) maps.get(1)).getFloor(), 0.5f, 10, retail.getId(), null, null));
        // A location on another floor removes the user's pin from the view.
        assertNull("the user is on another floor", child(UserPositionView.class));
    }
}

package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.ubee.api.Ubee;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.maps.views.IndoorMapView;
import in.ubee.api.models.Location;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The example's maps part, as an app shows a retail's indoor map: the floors and a floor's map image, the map
 * view with its stores, the next floor, a store's balloon, a route between two stores, the user's place and a
 * route from it, and the message when the user is on a floor the route cannot start from.
 */
final class MapsExample {

    private final SdkExample driver;

    private MapsExample(SdkExample driver) {
        this.driver = driver;
    }

    private void say(String line) {
        driver.app.print(line);
    }

    private void shot(String name) throws Exception {
        driver.shot(name);
    }

    /** Runs the main looper until the condition holds (answers, loads and animations take their time). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    static void run(SdkExample driver) throws Exception {
        new MapsExample(driver).run();
    }

    private void run() throws Exception {
        final Activity activity = driver.app;
        final List<Retail> retails = new ArrayList<>();
        final List<RetailMap> maps = new ArrayList<>();
        final List<Store> stores = new ArrayList<>();
        final MapSvgObject[] image = new MapSvgObject[1];
        final String[] failure = new String[1];

        Ubee.requestRetails(activity, new RetailsRequestListener() {
            @Override
            public void onRequestFinished(List list) {
                retails.addAll(list);
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                failure[0] = error.getMessage();
            }
        });
        await(() -> !retails.isEmpty() || failure[0] != null);
        if (failure[0] != null) {
            say("maps: requestRetails failed: " + failure[0]);
            return;
        }
        final Retail retail = retails.get(0);

        Ubee.requestMaps(activity, retail.getId(), new RetailMapsRequestListener() {
            @Override
            public void onRequestFinished(List list) {
                maps.addAll(list);
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                failure[0] = error.getMessage();
            }
        });
        await(() -> !maps.isEmpty() || failure[0] != null);
        for (RetailMap map : maps) {
            say("maps: requestMaps(" + retail.getName() + ") -> floor " + map.getFloor() + " \"" + map.getName() + "\" (map " + map.getId() + ")");
        }

        Ubee.requestMapImage(activity, retail.getId(), maps.get(0).getId(), new RetailMapImageRequestListener() {
            @Override
            public void onRequestFinished(MapSvgObject svg) {
                image[0] = svg;
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                failure[0] = error.getMessage();
            }
        });
        await(() -> image[0] != null || failure[0] != null);
        say("maps: requestMapImage(" + maps.get(0).getId() + ") -> " + (image[0] == null ? failure[0]
                : image[0].getWidth() + "x" + image[0].getHeight() + " map, floor at (" + image[0].getTranslateX() + ", "
                + image[0].getTranslateY() + ") " + image[0].getFloorWidth() + "x" + image[0].getFloorHeight() + ", "
                + image[0].getStores().size() + " store shapes"));

        Ubee.requestStores(activity, retail.getId(), Locale.getDefault(), new StoresRequestListener() {
            @Override
            public void onRequestFinished(List list) {
                stores.addAll(list);
            }

            @Override
            public void onRequestFailed(UbeeAPIException error) {
                failure[0] = error.getMessage();
            }
        });
        await(() -> !stores.isEmpty() || failure[0] != null);
        for (Store store : stores) {
            say("maps: requestStores -> " + store.getName() + " (" + store.getSvgId() + " on map " + store.getRetailMapId() + ")");
        }

        // the map view, as an app lays it out, in place of the example's log for a while
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final View log = content.getChildAt(0);
        final IndoorMapView mapView = new IndoorMapView(activity);
        final List<RetailMap> shown = new ArrayList<>();
        final Store[] clicked = new Store[1];
        activity.setContentView(mapView);
        mapView.setOnStoreClickListener(store -> {
            clicked[0] = store;
            say("maps: store tapped: " + store.getName());
        });
        mapView.setRetail(retail, new MapViewLoadListener() {
            @Override
            public void onRetailLoadFinished(Retail loaded, List retailMaps) {
                say("maps: retail loaded on the map view: " + loaded.getName() + ", " + retailMaps.size() + " floors");
                mapView.setRetailMap((RetailMap) retailMaps.get(0));
            }

            @Override
            public void onRetailMapLoadFinished(RetailMap map) {
                say("maps: floor shown: " + map.getName());
                shown.add(map);
            }

            @Override
            public void onLoadError(UbeeAPIException error) {
                say("maps: map view error: " + error.getMessage());
            }
        });
        await(() -> shown.size() == 1);
        RetailMap ground = shown.get(0);
        final List<Store> groundStores = new ArrayList<>();
        for (Store store : stores) {
            if (store.getRetailMapId().equals(ground.getId())) {
                groundStores.add(store);
            }
        }
        final Store from = groundStores.get(0);
        final Store to = groundStores.get(groundStores.size() - 1);
        shot("maps-retail");

        if (mapView.hasNextFloor()) {
            mapView.setNextFloor();
            await(() -> shown.size() == 2);
            shot("maps-next-floor");
            mapView.setPreviousFloor();
            await(() -> shown.size() == 3);
        }

        // a tap on a store (its stores load after the floors)
        await(() -> {
            mapView.onPointClick(from.getPoint());
            return clicked[0] != null;
        });
        shot("maps-balloon");

        // a route between two stores (the graph loads after the floors)
        final int[] nodes = new int[1];
        await(() -> (nodes[0] = mapView.traceRoute(from.getPoint(), ground, to.getPoint(), ground)) > 0);
        say("maps: traceRoute(" + from.getName() + " -> " + to.getName() + ") -> " + nodes[0] + " route nodes");
        shot("maps-route");

        // the user at the other store asks the balloon for a route to this one
        PointF at = to.getPoint();
        mapView.setUserLocation(new Location(at.x, at.y, ground.getFloor(), 0.8f, 6, retail.getId(), null, null));
        balloon(mapView).findViewById(android.R.id.button1).performClick();
        await(() -> balloon(mapView) == null);
        say("maps: route from the user at " + to.getName() + " to " + from.getName());
        shot("maps-route-from-user");

        // the user goes upstairs, a floor the graph does not join to this one, and asks again
        if (maps.size() > 1) {
            await(() -> true);
            mapView.setUserLocation(new Location(at.x, at.y, maps.get(1).getFloor(), 0.8f, 6, retail.getId(), null, null));
            clicked[0] = null;
            await(() -> {
                mapView.onPointClick(from.getPoint());
                return clicked[0] != null;
            });
            balloon(mapView).findViewById(android.R.id.button1).performClick();
            say("maps: route from the user upstairs -> \"" + ((TextView) mapView.findViewById(android.R.id.text2)).getText() + "\"");
            shot("maps-different-floors");
        }
        mapView.clear();
        activity.setContentView(log);
    }

    /** The store balloon on the map view, or null. */
    private static View balloon(IndoorMapView mapView) {
        View message = mapView.findViewById(android.R.id.text2);
        return message == null ? null : (View) message.getParent();
    }
}

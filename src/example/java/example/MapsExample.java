/*
 * Shows a retail's indoor map and takes it through floors, store taps and routes. The load
 * listener adds each floor it shows to a list, and the test waits on that list's size after every
 * floor change. A store tap is stored in a one-element array, so the lambdas can write it. The
 * start and end stores come from CoreExample.stores, so the core part must already have answered.
 */
package example;

import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import in.ubee.api.Ubee;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.maps.MapViewLoadListener;
import in.ubee.api.maps.views.IndoorMapView;
import in.ubee.api.models.Location;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The example's maps part, as an app shows a retail's indoor map: the map view with its floors, a floor's map image,
 * the next floor, a store's balloon, a route between two stores (CoreExample's), the user's place and a route from
 * it, and the message when the user is on a floor the route cannot start from.
 */
final class MapsExample {

    private MapsExample() {
    }

    static void run(SdkExample s) throws Exception {
        final SdkExampleActivity app = s.app;
        final IndoorMapView mapView = new IndoorMapView(app);
        final List<RetailMap> shown = new ArrayList<>();
        // One-element arrays are used because the lambdas cannot assign to a local variable.
        final Store[] clicked = new Store[1];
        app.setContentView(mapView);
        mapView.setOnStoreClickListener(store -> {
            clicked[0] = store;
            app.print("maps: store tapped: " + store.getName());
        });
        mapView.setRetailById("1", new MapViewLoadListener() {
            @Override
            public void onRetailLoadFinished(Retail retail, List retailMaps) {
                app.print("maps: IndoorMapView.setRetailById(\"1\") -> floors " + retailMaps);
                // Showing the first floor at once is what fires onRetailMapLoadFinished for the
                // first entry in shown.
                mapView.setRetailMap((RetailMap) retailMaps.get(0));
            }

            @Override
            public void onRetailMapLoadFinished(RetailMap map) {
                app.print("maps: floor shown: " + map.getName());
                shown.add(map);
            }

            @Override
            public void onLoadError(UbeeAPIException error) {
                app.print("maps: map view error: " + error.getMessage());
            }
        });
        // The size of shown counts floors shown: 1 for the first floor, 2 after the next floor, 3
        // after the previous one.
        s.device.await(() -> shown.size() == 1);
        RetailMap ground = shown.get(0);
        // Ground is the first floor shown, and the map image is asked for by its id.
        s.part("maps-retail", () -> Ubee.requestMapImage(app, "1", ground.getId(), app.new Answer("maps: requestMapImage(" + ground.getId() + ")")));
        final List<Store> groundStores = new ArrayList<>();
        for (Object store : (List) CoreExample.stores.value) {
            // Keeps only the stores whose map id is the ground floor's, so both route ends lie on
            // the same floor.
            if (((Store) store).getRetailMapId().equals(ground.getId())) {
                groundStores.add((Store) store);
            }
        }
        // The first and last ground-floor stores; with a single store on that floor, both are the
        // same store.
        final Store from = groundStores.get(0);
        final Store to = groundStores.get(groundStores.size() - 1);

        mapView.setNextFloor();
        s.device.await(() -> shown.size() == 2);
        s.shot("maps-next-floor", app);
        mapView.setPreviousFloor();
        s.device.await(() -> shown.size() == 3);

        // a tap on a store (its stores load after the floors)
        s.device.await(() -> {
            // The tap sits inside the condition, so every check taps again until the store
            // listener fires.
            mapView.onPointClick(from.getPoint());
            return clicked[0] != null;
        });
        s.shot("maps-balloon", app);

        // a route between two stores (the graph loads after the floors)
        final int[] nodes = new int[1];
        // The node count is assigned inside the condition, so the last count is kept for printing;
        // the wait ends when it is above 0.
        s.device.await(() -> (nodes[0] = mapView.traceRoute(from.getPoint(), ground, to.getPoint(), ground)) > 0);
        app.print("maps: traceRoute(" + from.getName() + " -> " + to.getName() + ") -> " + nodes[0] + " route nodes");
        s.shot("maps-route", app);

        // the user at the other store asks the balloon for a route to this one
        PointF at = to.getPoint();
        // The user is placed at the end store on the ground floor. Only x, y, floor and retail "1"
        // are chosen for this step.
        mapView.setUserLocation(new Location(at.x, at.y, ground.getFloor(), 0.8f, 6, "1", null, null));
        // The balloon left open by the earlier tap on the start store is used; its button1 asks
        // for a route from the user, and the wait ends when the balloon has gone.
        balloon(mapView).findViewById(android.R.id.button1).performClick();
        s.device.await(() -> balloon(mapView) == null);
        app.print("maps: route from the user at " + to.getName() + " to " + from.getName());
        s.shot("maps-route-from-user", app);

        // the user goes upstairs, a floor the graph does not join to this one, and asks again
        mapView.setUserLocation(new Location(at.x, at.y, shown.get(1).getFloor(), 0.8f, 6, "1", null, null));
        // Cleared so the next wait sees a new tap, not the earlier one.
        clicked[0] = null;
        s.device.await(() -> {
            mapView.onPointClick(from.getPoint());
            return clicked[0] != null;
        });
        balloon(mapView).findViewById(android.R.id.button1).performClick();
        // The map view's text2 view now holds the message shown for a user on another floor.
        app.print("maps: route from the user upstairs -> \"" + ((TextView) mapView.findViewById(android.R.id.text2)).getText() + "\"");
        s.shot("maps-different-floors", app);
        // The map is cleared, and then the app's log screen is put back for the parts that follow.
        mapView.clear();
        app.showLog();
    }

    /** The store balloon on the map view, or null. */
    private static View balloon(IndoorMapView mapView) {
        // The balloon is the parent of the map view's text2 view; with no such view there is no
        // balloon and the result is null.
        View message = mapView.findViewById(android.R.id.text2);
        return message == null ? null : (View) message.getParent();
    }
}

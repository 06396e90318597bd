/*
 * Background thread started after the floor list loads. It fetches the retail's stores and, if the
 * map view's options enable routes, its route graph. Each comes from the controller's retailData
 * cache when present and is otherwise requested. StoresCallback and GraphCallback then apply the
 * result to the map view or report an error. The controller's active state is checked before
 * starting and again before the route step.
 */
package in.ubee.api.maps;

import android.content.Context;

import in.ubee.api.UbeeRequests;
import in.ubee.api.Ubee;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.maps.views.IndoorMapView;
import in.ubee.models.Retail;
import in.ubee.private_.Graph;
import in.ubee.private_.ResponseListener;

import java.util.List;
import java.util.Locale;

class ExtrasLoadThread extends Thread {

    final IndoorMapController controller;
    private final Retail retail;
    private final MapViewLoadListener listener;

    public ExtrasLoadThread(IndoorMapController controller, Retail retail,
            MapViewLoadListener mapViewLoadListener) {
        super("Ubee IndoorMapView Extras Thread");
        this.controller = controller;
        this.retail = retail;
        this.listener = mapViewLoadListener;
    }

    /**
     * On a cache hit, the callback runs at once on this thread. On a miss, stores are requested in
     * the device's default locale.
     */
    private void loadStores(final Context context, final Retail retail,
            final MapViewLoadListener listener) {
        final StoresRequestListener storesCallback = new StoresCallback(this, listener);
        final List cachedStores = controller.retailData.getStores();
        if (cachedStores == null) {
            Ubee.requestStores(context, retail.getId(),
                    Locale.getDefault(),
                    storesCallback);
        } else {
            storesCallback.onRequestFinished(cachedStores);
        }
    }

    /**
     * Same cache-or-request pattern as loadStores, for the route graph.
     */
    private void loadRoute(final Context ctx, Retail retail,
            final MapViewLoadListener listener) {
        ResponseListener routeRequestCallback = new GraphCallback(this, listener);
        Graph routeGraph = controller.retailData.getGraph();
        if (routeGraph == null) {
            UbeeRequests requests = UbeeRequests.getInstance(ctx);
            requests.requestRouteGraph(retail.getId(), routeRequestCallback);
        } else {
            routeRequestCallback.onSuccess(routeGraph);
        }
    }

    @Override
    public void run() {
        if (controller.isActive()) {
            final Context context = this.controller.mapView.getContext();
            // Without a context, neither stores nor route are loaded.
            if (context != null) {
                IndoorMapView.Options options = this.controller.mapView.getOptions();
                loadStores(context, this.retail, this.listener);
                // A controller deactivated while stores were loading skips the route.
                if (controller.isActive()) {
                    if (options.isRouteEnabled()) {
                        loadRoute(context, this.retail, this.listener);
                    }
                }
            }
        }

    }

}

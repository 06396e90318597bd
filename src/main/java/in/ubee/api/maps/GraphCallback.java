/*
 * Receives the route-graph response for ExtrasLoadThread. On success the graph is set on the
 * controller's map view. On failure the error is wrapped in a RouteUnavailableException and passed
 * to the controller's reportError with the listener. A UrlException gets its own message, and both
 * kinds otherwise take the same path.
 */
package in.ubee.api.maps;

import in.ubee.api.exception.RouteUnavailableException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.private_.Graph;
import in.ubee.private_.RequestException;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.UrlException;

class GraphCallback implements ResponseListener {

    final ExtrasLoadThread parent;
    final MapViewLoadListener listener;

    GraphCallback(ExtrasLoadThread extrasLoadThread, MapViewLoadListener listener) {
        this.parent = extrasLoadThread;
        this.listener = listener;
    }

    public void onGraphLoaded(Graph graph) {

        parent.controller.mapView.setGraph(graph);
    }

    @Override
    public void onError(RequestException error) {
        UbeeAPIException exception = null;
        if (error instanceof UrlException) {
            exception = new RouteUnavailableException(
                    "Route request has failed", error);
            parent.controller.reportError(listener, exception);
        } else {
            exception = new RouteUnavailableException(
                    "Route is unavaialble", error);
            parent.controller.reportError(listener, exception);
        }

    }

    @Override
    public void onSuccess(Object body) {
        // The body must be a Graph, or the cast throws.
        onGraphLoaded((Graph)body);

    }

}

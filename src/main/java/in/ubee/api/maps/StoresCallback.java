/*
 * Receives the store list for ExtrasLoadThread and hands it to the controller's map view. A
 * failure is wrapped in a StoresUnavailableException whose message ends with the original
 * localized message. It is then reported through the controller with the listener.
 */
package in.ubee.api.maps;

import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.StoresUnavailableException;
import in.ubee.api.exception.UbeeAPIException;

import java.util.List;

class StoresCallback implements StoresRequestListener {

    final ExtrasLoadThread parent;
    final MapViewLoadListener listener;

    StoresCallback(ExtrasLoadThread extrasLoadThread, MapViewLoadListener listener) {
        this.parent = extrasLoadThread;
        this.listener = listener;
    }

    @Override
    public void onRequestFailed(UbeeAPIException throwable) {
        StoresUnavailableException ex = new StoresUnavailableException(
                "Stores request has failed. " +
                        throwable.getLocalizedMessage(),
                throwable);
        parent.controller.reportError(listener, ex);
    }

    @Override
    public void onRequestFinished(List result) {
        parent.controller.mapView.setStores(result);
    }

}

/*
 * Runnable that hands a stored UbeeAPIException to the listener's onLoadError. This lets the error
 * be delivered on whichever thread runs it.
 */
package in.ubee.api.maps;

import in.ubee.api.exception.UbeeAPIException;

class ErrorNotifier implements Runnable {

    final IndoorMapController controller;
    final MapViewLoadListener listener;
    final UbeeAPIException error;

    ErrorNotifier(IndoorMapController controller, MapViewLoadListener listener, UbeeAPIException error) {
        super();
        this.controller = controller;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        listener.onLoadError(error);
    }

}

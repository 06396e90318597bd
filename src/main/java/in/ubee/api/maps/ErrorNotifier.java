package in.ubee.api.maps;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Wraps an onLoadError call as a Runnable so it can be posted to another thread.
 */
class ErrorNotifier implements Runnable {

    final IndoorMapController outer;
    final MapViewLoadListener listener;
    final UbeeAPIException error;

    ErrorNotifier(IndoorMapController localController, MapViewLoadListener localListener, UbeeAPIException localUbeeAPIException) {
        super();
        this.outer = localController;
        this.listener = localListener;
        this.error = localUbeeAPIException;
    }

    @Override
    public void run() {
        listener.onLoadError(error);
    }

}

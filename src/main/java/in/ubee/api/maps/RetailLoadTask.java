package in.ubee.api.maps;

import in.ubee.api.UbeeRequests;
import in.ubee.api.communication.Request;
import in.ubee.models.Retail;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.SdkLogger;

import java.util.List;

/**
 * Loads the floor list for a retail. A cache miss blocks this thread until the request terminates
 * or the thread is interrupted.
 */
class RetailLoadTask implements Runnable {

    final IndoorMapController controller;
    final Retail retail;
    final MapViewLoadListener listener;

    public RetailLoadTask(IndoorMapController controller, Retail retail, MapViewLoadListener listener) {
        this.controller = controller;
        this.retail = retail;
        this.listener = listener;
    }

    @Override
    public void run() {
        SdkLogger.info("IndoorMapView is loading the retail with id " + retail.getId());

        ResponseListener retailMapListCallback = new RetailListCallback(this);
        List cachedRetailMaps = controller.retailData.getRetailMaps();

        if (cachedRetailMaps == null) {
            UbeeRequests requests = UbeeRequests
                    .getInstance(controller.mapView.getContext());
            Request request = requests.requestRetailMaps(
                    retail.getId(), retailMapListCallback);
            // Blocks until the callback notifies this task
            synchronized (this) {
                // The loop exits once the request reports terminated, or on an interrupt (the
                // controller's destroy), whose status is kept.
                while (!request.isTerminated()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        } else {
            // A cached list goes through the same callback, synchronously on this thread.
            retailMapListCallback.onSuccess(cachedRetailMaps);
        }
    }

}

package in.ubee.api.maps;

import in.ubee.api.UbeeRequests;
import in.ubee.api.communication.Request;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.private_.ResponseListener;
import in.ubee.private_.SdkLogger;

import java.util.List;

/**
 * Loads the image for one floor by index. When the image is not cached, this thread blocks until
 * the request terminates or the thread is interrupted.
 */
class MapLoadTask implements Runnable {

    final IndoorMapController controller;
    final MapViewLoadListener listener;
    private final int mapIndex;
    private final Retail retail;

    public MapLoadTask(IndoorMapController controller, int position,
            MapViewLoadListener listener, Retail retail) {
        this.controller = controller;
        this.listener = listener;
        this.mapIndex = position;
        this.retail = retail;
    }

    @Override
    public void run() {
        SdkLogger.info("IndoorMapView is loading the retail map at position " + mapIndex);

        List<RetailMap> maps = controller.floors;
        if (controller.checkRetailLoaded("Load map at index " + mapIndex)) {
            // mapIndex must be a valid index into floors, otherwise get throws
            // IndexOutOfBoundsException.
            RetailMap map = maps.get(mapIndex);
            if (controller.isActive()
                    && (controller.checkRetailLoaded("Switch to map " + map))) {
                ResponseListener retailMapCallback = new RetailMapCallback(this,
                        map);
                MapSvgObject cachedSVG = controller.retailData.getMapImage(map.getId());
                if (cachedSVG == null) {
                    // Holding this monitor while starting the request means the callback's
                    // notifyAll, which also locks this task, cannot slip in before wait() releases
                    // it.
                    synchronized (this) {
                        UbeeRequests requests = UbeeRequests
                                .getInstance(controller.mapView.getContext());
                        Request request = requests.requestRetailMapImage(retail.getId(),
                                map.getId(), true, retailMapCallback);
                        // Blocks until the callback notifies this task
                        while (!request.isTerminated()) {
                            try {
                                // A terminated request ends the wait, or an interrupt (the
                                // controller's destroy), whose status is kept.
                                wait();
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    }
                } else {
                    // A cached image goes through the same callback, synchronously on this thread.
                    retailMapCallback.onSuccess(cachedSVG);
                }
            }
        }
    }

}

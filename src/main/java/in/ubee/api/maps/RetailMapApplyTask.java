/*
 * Runs on the main thread to make a floor current. It records the floor on the controller, loads
 * its SVG into the map view and tells the listener. If the image is rejected, the error goes to
 * reportError instead. currentMap is set before loading, so it stays set even when loading throws.
 */
package in.ubee.api.maps;

import in.ubee.api.exception.RetailMapImageInvalidException;
import in.ubee.models.MapSvgObject;

class RetailMapApplyTask implements Runnable {

    final RetailMapCallback parent;
    final MapSvgObject map;

    RetailMapApplyTask(RetailMapCallback callback, MapSvgObject mapSvgObject) {
        this.parent = callback;
        this.map = mapSvgObject;
    }

    @Override
    public void run() {
        try {
            parent.parent.controller.currentMap = parent.map;
            parent.parent.controller.mapView.loadRetailMap(parent.map, map);
            if (parent.parent.listener != null) {
                parent.parent.listener.onRetailMapLoadFinished(parent.map);
            }
        } catch (RetailMapImageInvalidException ex) {
            parent.parent.controller.reportError(parent.parent.listener, ex);
        }
    }

}

/*
 * Work posted to the filter handler when a position is reset. When loadImage is set, it looks up
 * the retail map for the position's floor among the zones of the particle system's map. It then
 * requests that map's image with a MapLoadCallback, which finishes the reset. The position,
 * accuracy and retail id are kept here for that callback.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.UbeeRequests;
import in.ubee.models.RetailMap;

class MapLoadRunnable implements Runnable {

    final ParticleFilterHandler owner;
    final boolean loadImage;
    final Point2F position;
    final double accuracy;
    final String retailId;

    MapLoadRunnable(ParticleFilterHandler owner, boolean loadImage, Point2F position, double accuracy, String retailId) {
        this.owner = owner;
        this.loadImage = loadImage;
        this.position = position;
        this.accuracy = accuracy;
        this.retailId = retailId;
    }

    @Override
    public void run() {
        try {
            if (loadImage) {
                // If no map exists for this floor, nothing is requested, so the particle system is
                // not reset.
                RetailMap map = RetailMap.getRetailMapByFloor(owner.particleSystem.getMap().getZones(), position.getFloor());
                if (map != null) {
                    MapLoadCallback callback = new MapLoadCallback(this);
                    UbeeRequests.getInstance(owner.context).requestRetailMapImage(retailId, map.getId(), true, callback);
                }
            }
        } catch (Exception ex) {
            if (Config.geofenceDebug) {
                Log.w(ParticleFilterHandler.LOG_TAG, "RetailMap image loading error");
            }
            owner.listener.uncaughtException(Thread.currentThread(), ex);
        }
    }
}

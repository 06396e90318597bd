/*
 * Handles the floor map image that a MapLoadRunnable requested. It loads the SVG into the
 * handler's rasterizer, restarts the particle system around the runnable's position and accuracy,
 * and gives the new centre to the location manager as its target. Any failure on either path goes
 * to the manager's uncaughtException.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.models.MapSvgObject;

class MapLoadCallback implements ResponseListener{

    final MapLoadRunnable owner;

    MapLoadCallback(MapLoadRunnable owner) {
        this.owner = owner;
    }

    public void onSuccess(MapSvgObject mapSvgObject) {
        try {
            if (Config.geofenceDebug) {
                Log.i(ParticleFilterHandler.LOG_TAG, "Initializing ParticlesSystem");
            }


            // The rasterizer has to hold the new floor before later moveParticles calls read pixel
            // regions from it.
            owner.owner.rasterizer.load(mapSvgObject.getRootNode());
            owner.owner.particleSystem.reset(owner.position, owner.accuracy);
            // Pushing the centre here gives the location thread a target right after the reset,
            // without waiting for the next wifi or step update.
            owner.owner.listener.setOffset(owner.owner.particleSystem.getCenter());
            if (Config.geofenceDebug) {
                Log.i(ParticleFilterHandler.LOG_TAG, "Initialized ParticlesSystem with " + owner.owner.particleSystem.getParticles().size() + " particles");
            }
        } catch (Exception ex) {
            if (Config.geofenceDebug) {
                Log.w(ParticleFilterHandler.LOG_TAG, "RetailMap image loading error");
            }
            owner.owner.listener.uncaughtException(Thread.currentThread(), ex);
        }
    }

    @Override
    public void onError(RequestException exception) {
        if (Config.geofenceDebug) {
            Log.w(ParticleFilterHandler.LOG_TAG, "RetailMap image loading error");
        }
        owner.owner.listener.uncaughtException(Thread.currentThread(), exception);
    }

    @Override
    public void onSuccess(Object result) {
        onSuccess((MapSvgObject) result);
    }
}

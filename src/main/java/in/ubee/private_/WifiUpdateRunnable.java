/*
 * Applies one wifi position to the particle system on the handler's thread, reweighting and
 * respawning the particles. It then gives the manager the new centre as its target; any exception
 * is passed to the manager instead of escaping the thread.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

class WifiUpdateRunnable implements Runnable {

    final ParticleFilterHandler owner;
    final Point2F position;

    WifiUpdateRunnable(ParticleFilterHandler owner, Point2F position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            if (Config.geofenceDebug) {
                Log.d(ParticleFilterHandler.LOG_TAG, "Updating With Wifi at Pos=" + position.getX() + " " + position.getY());
            }


            owner.particleSystem.updateWithPosition(position);
            owner.listener.setOffset(owner.particleSystem.getCenter());
        } catch (Exception ex) {
            if (Config.geofenceDebug) {
                Log.w(ParticleFilterHandler.LOG_TAG, "Error While Updating Particle Filter With Wifi");
            }
            owner.listener.uncaughtException(Thread.currentThread(), ex);
        }
    }
}

/*
 * Applies one step's motion, already in map units, to the particle system on the handler's thread.
 * It then gives the manager the moved centre as its new target; any exception goes to the manager.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;

class MoveRunnable implements Runnable {

    final ParticleFilterHandler owner;
    final Vector2 movement;

    MoveRunnable(ParticleFilterHandler owner, Vector2 movement) {
        this.owner = owner;
        this.movement = movement;
    }

    @Override
    public void run() {
        try {
            owner.particleSystem.moveParticles(movement);
            owner.listener.setOffset(owner.particleSystem.getCenter());
        } catch (Exception ex) {
            if (Config.geofenceDebug) {
                Log.w(ParticleFilterHandler.LOG_TAG, "Error while moving particle's system");
            }
            owner.listener.uncaughtException(Thread.currentThread(), ex);
        }
    }
}

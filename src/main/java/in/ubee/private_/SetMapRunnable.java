/*
 * Posted by the handler so the particle system's map properties are swapped on the handler's
 * thread.
 */
package in.ubee.private_;

class SetMapRunnable implements Runnable {

    final ParticleFilterHandler owner;
    final MapProperties map;

    SetMapRunnable(ParticleFilterHandler owner, MapProperties map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public void run() {
        owner.particleSystem.setMap(map);
    }
}

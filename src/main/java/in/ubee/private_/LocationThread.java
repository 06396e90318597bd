/*
 * Drives the owner's smoothed position. On each pass it steps toward the filter target at most
 * once per 700 ms, drops the last fix once it has gone stale, and publishes. It then sleeps for
 * the owner's update interval, and an interrupt from the owner cuts that sleep short.
 */
package in.ubee.private_;

import android.os.SystemClock;

class LocationThread extends Thread {

    final RealTimeLocationManager owner;

    LocationThread(RealTimeLocationManager owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        // Zero makes the first pass take a step at once.
        owner.lastUpdateTime = 0;
        while (!owner.stopRequested) {
            long delta;
            long elapsedRealtime = SystemClock.elapsedRealtime();

            delta = elapsedRealtime - owner.lastUpdateTime;
            if (delta >= 700) {
                owner.stepPosition();
                owner.lastUpdateTime = elapsedRealtime;
            }
            // Clearing lastFix means this branch runs once per fix, and publishPosition stays
            // silent until the next fix arrives.
            if (owner.isStale() && owner.lastFix != null) {
                owner.disableUpdates();
                owner.publisher.redeliverLast();
                owner.lastFix = null;
            }
            owner.publishPosition();

            // An interrupt only ends the sleep early; the loop then checks stopRequested again.
            try {
                sleep(owner.getUpdateInterval());
            } catch (InterruptedException e) {
            }
        }
        // Clearing started lets a later start call launch a new thread.
        owner.started = false;
        owner.publisher.stopIfIdle();
    }
}

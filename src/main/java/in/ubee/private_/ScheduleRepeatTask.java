/*
 * Requests a scan only while the listener reports enabled, asking for location when RequestTimer
 * allows it. It then reposts itself after the configured interval either way.
 */
package in.ubee.private_;

import java.util.concurrent.TimeUnit;

// This class is used to schedule repeated requests for scans.
class ScheduleRepeatTask implements Runnable {

    final ScanStartTask parent;

    ScheduleRepeatTask(ScanStartTask startTask) { this.parent = startTask; }

    @Override
    public void run() {
        if (parent.owner.callback.isEnabled())
            parent.owner.requestScan(RequestTimer.shouldRequestLocation(parent.owner.context));

        parent.owner.handler.postDelayed(this, LocationConfig.getInstance(parent.owner.context).getScanInterval(), TimeUnit.MILLISECONDS);
    }
}

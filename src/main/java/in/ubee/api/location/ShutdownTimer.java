/*
 * Task posted by LocationController.startShutdownTimer. When it fires, it logs in debug mode and
 * calls the controller's stop, which ends the service once every component is idle.
 */
package in.ubee.api.location;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.private_.DeferredTask;

class ShutdownTimer extends DeferredTask {

    final LocationController controller;
    
    ShutdownTimer(LocationController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        if(Config.geofenceDebug) {
            Log.i(LocationController.TAG, "The shutdown timer was fired ");
        }
        controller.stop();
    }

}

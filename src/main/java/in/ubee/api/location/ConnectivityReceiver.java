/*
 * Listens for connectivity changes for a LocationController. It stores whether the device is
 * online in the controller's internet flag. When the device goes from offline to online, it asks
 * the controller for a location without forcing an immediate scan.
 */
package in.ubee.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.private_.NetworkUtils;

class ConnectivityReceiver extends BroadcastReceiver {

    final LocationController controller;

    ConnectivityReceiver(LocationController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean connected = NetworkUtils.isConnected(context);
            if(Config.geofenceDebug && controller.internetConnected != connected) {
                Log.i(LocationController.TAG, "Internet connection changed: "+connected);
            }
            // Only the offline-to-online change triggers a request. The flag is written after this
            // check, so the comparison still sees the previous state.
            if(!controller.internetConnected && connected) {
                controller.requestLocation(false);
            }
            controller.internetConnected = connected;
        } catch (Throwable ex) {
            // Any failure goes to the controller's error handler, which reports it and stops the
            // location components.
            controller.uncaughtException(Thread.currentThread(), ex);
        }

    }
}

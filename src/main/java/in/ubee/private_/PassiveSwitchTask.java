/*
 * Timed end of a crowdsourcing active period, posted by CrowdSourcingListener on its handler for
 * the wake-lock timeout. It switches to passive only if the listener is still active. Failures are
 * reported through notifyErrorUpload instead of being thrown on the handler's thread.
 */
package in.ubee.private_;

import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;

class PassiveSwitchTask implements Runnable{

    final CrowdSourcingListener owner;

    PassiveSwitchTask(final CrowdSourcingListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.active) {
            try {
                this.owner.switchToPassive();
                if(Config.geofenceDebug) {
                    Log.d(CrowdSourcingListener.TAG, "CrowdSourcingListener is switching to passive state. The user crowdsourcing limit was reached");
                }
                LocationDispatcher.getInstance(this.owner.context).addListener(this.owner, ListenerMode.PASSIVE);
            } catch (final Throwable t) {
                CriticalErrorManager.notifyErrorUpload(CrowdSourcingListener.TAG, t, Module.LOCATION, true);
            }
        }
    }

}

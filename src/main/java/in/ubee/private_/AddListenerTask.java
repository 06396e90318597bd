/*
 * Adds a listener to the dispatcher's map or updates its mode, running as a task on the
 * dispatcher's handler so the map changes on its looper. A new listener may get the cached last
 * location at once. The service registration is refreshed whenever the ACTIVE listeners change the
 * merged priority.
 */
package in.ubee.private_;

import in.ubee.api.Module;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationProvider;

class AddListenerTask implements Runnable{

    final LocationDispatcher owner;
    final LocationProvider listener;
    final boolean notify;
    final ListenerMode mode;

    AddListenerTask(final LocationDispatcher owner, final LocationProvider listener, final ListenerMode mode, final boolean notify) {
        this.owner = owner;
        this.listener = listener;
        this.mode = mode;
        this.notify = notify;
    }

    @Override
    public void run() {
        try {
            // A new listener gets an immediate copy of the last broadcast location, if there is
            // one, instead of waiting for the next fix.
            if (!this.owner.listeners.containsKey(this.listener)) {
                this.owner.listeners.put(this.listener, this.mode);

                if (this.notify && this.owner.lastLocation != null && this.owner.lastLocation.isNotifiable()) {
                    this.listener.onLocationData(this.owner.lastLocation, this.owner.lastError);
                }
                this.owner.updateProvider();
            } else {
                // For a known listener only the mode changes and no location is replayed; a
                // PASSIVE to ACTIVE switch is caught by the check below.
                this.owner.listeners.put(this.listener, this.mode);
            }

            // If the priority is unchanged, the service is instead restarted with this listener's
            // extras, when it has any.
            if(this.owner.computeActiveType() != this.owner.currentType) {
                this.owner.updateProvider();
            } else if(this.listener.getExtras() != null) {
                LocationIntents.startWithExtras(this.owner.context, this.listener.getExtras());
            }

        } catch (final Throwable t) {
            CriticalErrorManager.notifyErrorType(LocationDispatcher.TAG, t, Module.LOCATION);
        }
    }
}

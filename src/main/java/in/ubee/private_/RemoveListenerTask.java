/*
 * Removes a listener from the dispatcher's map on its handler and recomputes the registered
 * priority, which may unregister the service once no ACTIVE listener remains; failures are
 * reported, not thrown.
 */
package in.ubee.private_;

import in.ubee.api.Module;
import in.ubee.api.location.LocationProvider;

class RemoveListenerTask implements Runnable{

    final LocationDispatcher owner;
    final LocationProvider listener;

    RemoveListenerTask(final LocationDispatcher owner, final LocationProvider listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            this.owner.listeners.remove(this.listener);
            this.owner.updateProvider();
        } catch (final Throwable t) {
            CriticalErrorManager.notifyErrorType(LocationDispatcher.TAG, t, Module.LOCATION);
        }
    }


}

/*
 * Base for location providers that keep a list of listeners and register themselves with the
 * shared LocationDispatcher. A provider is registered in ACTIVE mode each time a new listener is
 * added, and unregistered when its last listener is removed. Both changes run through
 * ThreadDispatcher on the main thread.
 */
package in.ubee.api.location;

import android.content.Context;

import in.ubee.private_.ListenerMode;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.ThreadDispatcher;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLocationProvider implements LocationProvider {

    final Context context;
    final List listeners = new ArrayList();

    public BaseLocationProvider(Context context) {
        this.context = context;
    }

    protected List getListeners() {
        return listeners;
    }

    public void addListener(Context context, final Object listener) {
        ThreadDispatcher.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Adding a listener that is already present does nothing, so it cannot be counted
                // twice.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                    LocationDispatcher.getInstance(BaseLocationProvider.this.context)
                            .addListener(BaseLocationProvider.this, ListenerMode.ACTIVE);
                }
            }
        });
    }

    public void removeListener(final Object listener) {
        ThreadDispatcher.postMain(new Runnable() {
            @Override
            public void run() {
                // The dispatcher registration is dropped only when this removal actually took a
                // listener out and left the list empty.
                if (listeners.remove(listener) && listeners.isEmpty()) {
                    LocationDispatcher.getInstance(BaseLocationProvider.this.context)
                            .removeListener(BaseLocationProvider.this);
                }
            }
        });
    }
}

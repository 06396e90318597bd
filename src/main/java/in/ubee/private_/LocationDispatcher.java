/*
 * Receives the location service's broadcasts and passes each fix to the registered
 * LocationProviders, keeping the last location and error for new listeners. The receiver is
 * registered with a main-looper handler, and listener adds and removals are posted to the same
 * handler, so the listener map is used on one thread. The provider types of ACTIVE listeners are
 * merged into one priority. The service is registered, re-registered or unregistered whenever that
 * priority changes.
 */
package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.Module;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationProvider;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationSnapshot;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationDispatcher extends BroadcastReceiver {

	static final String TAG = LogHelper.tagFor(LocationDispatcher.class);

	private static LocationDispatcher instance;

	/**
	 * Maps each LocationProvider to its ListenerMode.
	 */
	final HashMap listeners;
	private final Handler handler;
	/**
	 * Priority the service is currently registered with, or null when it is unregistered.
	 */
	LocationPriority currentType;
	AdTargeting lastLocation;
	LocationSnapshot lastError;
	final Context context;
	private AtomicBoolean registered;

	private LocationDispatcher(final Context context) {
		this.listeners = new HashMap<>();
		this.handler = new Handler(context.getMainLooper());
		this.currentType = null;
		this.context = context;
		this.registered = new AtomicBoolean(false);
	}

	public static void start(final Context context) {
		if (DependencyChecker.hasLocationService(context)) {
			// The receiver is registered only when the app declares the location service.
			LocationDispatcher.getInstance(context).registerReceiver();
		} else {
			SdkLogger.warn("Location Service not found. Did you declared the Location Service in your AndroidManifest file?");
		}
	}

	private void notifyListeners(final AdTargeting location, final LocationSnapshot error) {
		for (final Object o : this.listeners.keySet()) {
			final LocationProvider listener = (LocationProvider) o;

			listener.onLocationData(location, error);
		}
	}

	public static synchronized LocationDispatcher getInstance(final Context context) {
		if (instance == null) {
			instance = new LocationDispatcher(context);
		}
		return instance;
	}

	private IntentFilter createFilter(final Context context) {
		final IntentFilter filter = new IntentFilter();

		filter.addAction(LocationIntents.getNewLocationAction(context));
		filter.addAction("in.ubee.service.stopping");
		return filter;
	}

	private void registerReceiver() {
		// The compare-and-set means repeated start calls register the receiver only once.
		if (this.registered.compareAndSet(false, true)) {
			try {
				// From Android 13 a receiver must state whether other apps may send to it; this
				// one is registered as not exported.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					this.context.registerReceiver(this, this.createFilter(this.context), null, this.handler,
							Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.context.registerReceiver(this, this.createFilter(this.context), null, this.handler);
				}
			} catch (final Throwable t) {
				if(Config.geofenceDebug) {
					Log.e(LocationDispatcher.TAG, "Error while registering receiver or passive listener", t);
				}
			}
		}
	}

	/**
	 * Returns the first listener of the given type in the map's iteration order, or null.
	 */
	public LocationProvider findListenerByType(final LocationPriority type) {
		for (final Object o : this.listeners.keySet()) {
			final LocationProvider listener = (LocationProvider) o;

			if (listener.getProviderType() == type) {
				return listener;
			}
		}

		return null;
	}

	public synchronized void updateProvider() {
		final LocationPriority type = this.computeActiveType();

		// Nothing happens while the priority is unchanged, so repeated calls are cheap.
		if (this.currentType != type) {
			if (type == null) {
				LocationIntents.unregisterLocation(this.context);
				this.currentType = null;
			} else {
				this.currentType = type;
				final LocationProvider listener = this.findListenerByType(type);
				// Passes the service the extras of one listener whose type matches the merged
				// priority; if no listener matches, none are passed.
				final Bundle extras = listener != null ? listener.getExtras() : null;

				LocationIntents.registerLocation(this.context, type, extras);
			}
		}
	}

	public void removeListener(final LocationProvider listener) {
		// Posted at the front of the queue, so a removal runs before tasks already waiting, such
		// as an earlier add.
		this.handler.postAtFrontOfQueue(new RemoveListenerTask(this, listener));
	}

	public void addListener(final LocationProvider listener, final ListenerMode mode) {
		// Asks for the last location to be replayed to a new listener; registerListener lets
		// callers skip that.
		this.registerListener(listener, mode, true);
	}

	public void registerListener(final LocationProvider listener, final ListenerMode mode, final boolean notify) {
		this.handler.post(new AddListenerTask(this, listener, mode, notify));
	}

	/**
	 * PASSIVE entries do not affect the result; with only PASSIVE listeners, or none, it returns
	 * null.
	 */
	public LocationPriority computeActiveType() {
		LocationPriority type = null;

		for (final Object o : this.listeners.keySet()) {
			final LocationProvider listener = (LocationProvider) o;
			// Processing only active listeners
			type = listeners.get(listener) == ListenerMode.ACTIVE ? LocationPriority.merge(listener.getProviderType(), type) : type;
		}
		return type;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			final String action = intent.getAction();

			// Only the new-location action is handled; other actions are ignored.
			if (LocationIntents.getNewLocationAction(context).equals(action)) {
				// Either extra may be absent, and that value is then null.
				final AdTargeting location = intent.hasExtra("location_service.message_tag") ? (AdTargeting) intent
						.getSerializableExtra("location_service.message_tag") : null;
				final LocationSnapshot error = intent.hasExtra("location_service.error_message_tag") ? (LocationSnapshot) intent
						.getSerializableExtra("location_service.error_message_tag") : null;

				lastError = error;
				lastLocation = location;

				// The cache is updated before any listener runs.
				LocationCache.getInstance(context).onLocationChanged(location, error);

				this.notifyListeners(location, error);
			}
		} catch (final Throwable t) {
			// Failures are reported here instead of being thrown out of the receiver.
			CriticalErrorManager.notifyErrorType(LocationDispatcher.TAG, t, Module.LOCATION);
		}
	}
}

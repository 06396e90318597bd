/*
 * Collects one-shot location requests and answers all of them with the first fresh fix. The first
 * request records the time, joins the LocationDispatcher as ACTIVE and asks the location service
 * for a new fix; later requests only join the pending list. A fix is ignored unless its
 * UBEE_LOCATION source is newer than the request time, so a replayed cached location is skipped.
 * After delivery or cancel, the listener leaves the dispatcher and its state resets.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationProvider;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;
import in.ubee.api.models.PositioningSource.SourceType;

import java.util.ArrayList;
import java.util.List;

public class GeofencingLocationListener implements LocationProvider {

  private static final String TAG = LogHelper.tagFor(GeofencingLocationListener.class);

  protected final Context context;
  private boolean requesting;
  /**
   * Null while no request is waiting; requestLocation creates it, and delivery or cancel clears
   * it.
   */
  private List<PendingRequest> pendingRequests;
  /**
   * Wall-clock time of the first request in the current batch; 0 while idle.
   */
  private long lastRequestTime;

  public GeofencingLocationListener(final Context context) {
    this.context = context.getApplicationContext();
    this.lastRequestTime = 0L;
    this.requesting = false;
  }

  private boolean isFresh(LocationSnapshot result) {
    PositioningSource source = result.getSource(SourceType.UBEE_LOCATION);

    // A fix counts as fresh only if it has a UBEE_LOCATION source stamped after the request; for
    // example, a fix stamped at 1000 ms is skipped for a request made at 1500 ms.
    return source != null && source.getTimestamp() > this.lastRequestTime;
  }

  public synchronized void cancel() {
    if(Config.adsDebug) {
      Log.i(TAG, "GeofencingLocationListener: unregistering listener");
    }
    this.requesting = false;
    this.pendingRequests = null;
    LocationDispatcher.getInstance(this.context).removeListener(this);
  }

  @Override
  public synchronized void onLocationData(final AdTargeting location, final LocationSnapshot snapshot) {
    // Removal from the dispatcher is posted, so fixes can still arrive after cancel or delivery;
    // those are only logged.
    if(!requesting) {
      if(Config.adsDebug) {
        Log.w(TAG, "GeofencingLocationListener: onLocationReceived was called after being canceled!");
      }
    } else if(!isFresh(snapshot)) {
      if(Config.adsDebug) {
        Log.i(TAG, "GeofencingLocationListener received an outdated LocationResult. Waiting for a newer one\u2026");
      }
    } else {

      // Each queued callback gets the same location and snapshot, in the order the requests were
      // made.
      for(final PendingRequest pendingRequest: this.pendingRequests) {
        pendingRequest.callback.onLocation(pendingRequest.requestCode, location, snapshot, pendingRequest.extras);
      }

      this.pendingRequests = null;
      LocationDispatcher.getInstance(this.context).removeListener(this);
      if(Config.verbose) {
        LogEntryDatabase.addEntry(this.context, "Geofencing location released");
      }

      this.lastRequestTime = 0L;
      this.requesting = false;
    }
  }

  public synchronized void requestLocation(final LocationCallback callback, final int requestCode, final Bundle extras) {
    if(Config.verbose) {
      LogEntryDatabase.addEntry(this.context, "Geofencing location requested");
    }

    if(this.pendingRequests == null) {
      this.pendingRequests = new ArrayList<PendingRequest>();
    }
    final PendingRequest pendingRequest = new PendingRequest();
    pendingRequest.callback = callback;
    pendingRequest.requestCode = requestCode;
    pendingRequest.extras = extras;
    this.pendingRequests.add(pendingRequest);
    // The request time is not reset while a request is in flight, so a fix that is fresh for the
    // first caller also serves the later ones.
    if (!this.requesting) {
      if(Config.adsDebug) {
        Log.i(TAG, "GeofencingLocationListener: Requesting Location waiting for newer position");
      }
      this.requesting = true;
      this.lastRequestTime = System.currentTimeMillis();
      LocationDispatcher.getInstance(context).addListener(this, ListenerMode.ACTIVE);
      LocationIntents.sendRequest(context, true);
    } else if(Config.adsDebug) {
      Log.i(TAG,
          "GeofencingLocationListener: there is a location request in progress. The listener was added to the list and will be notified when the location fix arrives.");
    }
  }

  @Override
  public LocationPriority getProviderType() {
    return LocationPriority.COARSE;
  }

  @Override
  public Bundle getExtras() {
    return null;
  }

}

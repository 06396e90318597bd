/*
 * Static helpers that fill one scan report. Each add method appends a PositioningSource, marked
 * available or not, to the LocationSnapshot, and copies its data into LocationData only when there
 * is data to copy.
 */
package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.models.LocationData;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.api.models.PositioningSource;
import in.ubee.api.models.PositioningSource.SourceType;
import in.ubee.api.profile.AppInfo;

import java.util.List;
import java.util.Locale;

public final class ScanReports {
    private static final String TAG = LogHelper.tagFor(ScanReports.class);

    private ScanReports() {}

    public static void attachProfile(Context context, LocationData locationData) {
        // Only the advertising id is attached.
        locationData.setAdvertisingId(AppInfo.getAdvertisingId(context));
    }

    public static void logLocationData(LocationData locationData) {
        if (Config.geofenceDebug) {
            // Show results count on log message
            String wifiMessage = "false";
            // The WiFi part shows the number of scan results, or false when hasScanResults is
            // false.
            if (locationData.hasScanResults()) {
                wifiMessage = "" + locationData.getScanResults().size();
            }

            String message = String.format(Locale.US,
                "New LocationData received with GPS(%s) and WIFI(%s) ",
                "" + locationData.hasLocation(), wifiMessage);

            Log.i(TAG, message);
        }
    }

    // Creates a PositioningSource for the GPS report. If a location is present, stores it
    // also in LocationData
    public static void addGpsResult(LocationSnapshot snapshot, LocationData locationData, Location gpsReport) {
        PositioningSource source = new PositioningSource(SourceType.GPS);

        // A null location marks the GPS source unavailable and leaves LocationData without a
        // location.
        if (gpsReport != null) {
            locationData.setLocation(gpsReport);
            source.setAvailable(true);
        } else {
            source.setAvailable(false);
        }

        snapshot.addSource(source);
    }

    // Creates a PositioningSource for the Wifi report. If new Wifi information is present, stores it
    // also in LocationData
    public static void addWifiResult(LocationSnapshot snapshot, LocationData locationData, List wifiReport, boolean isWifiEnabled) {
        PositioningSource source = new PositioningSource(SourceType.WIFI);

        // WiFi counts as available only when it is enabled and the list holds at least one result;
        // a stored list is ignored while WiFi is off.
        if (isWifiEnabled && wifiReport != null && wifiReport.size() > 0) {
            source.setAvailable(true);
            // The results are stamped with the current wall-clock time, not with the scan's own
            // time.
            locationData.setScanResultsFromWifi(wifiReport, System.currentTimeMillis());
        } else {
            source.setAvailable(false);
        }

        snapshot.addSource(source);
    }

}

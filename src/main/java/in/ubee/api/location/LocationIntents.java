package in.ubee.api.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.models.AdTargeting;
import in.ubee.api.models.Location;
import in.ubee.api.models.LocationSnapshot;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AuthToken;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.LogHelper;

import java.util.List;

/**
 * Builds the intents that drive LocationService and the broadcast that carries results.
 */
public final class LocationIntents {

    private static final String TAG = LogHelper.tagFor(LocationIntents.class);

    /**
     * If the goals cannot be mapped to JSON, the stack trace is printed and an empty bundle is
     * returned.
     */
    public static Bundle toGoalsBundle(List goals) {
        Bundle localBundle = new Bundle();
        try {
            localBundle.putString("in.ubee.service.location.extras_location_goals",
                    Location.parseListToJSON(goals).toString());
        } catch (InvalidMappingException localInvalidMappingException) {
            localInvalidMappingException.printStackTrace();
        }
        return localBundle;
    }

    public static void sendStoppingBroadcast(Context paramContext) {
        Intent localIntent = new Intent();
        localIntent.setAction("in.ubee.service.stopping");
        paramContext.sendBroadcast(localIntent);
    }

    public static void startWithExtras(Context paramContext, Bundle paramBundle) {
        // A null bundle starts nothing.
        if (paramBundle != null) {
            Intent localIntent = new Intent(paramContext, LocationService.class);
            localIntent.putExtras(paramBundle);
            paramContext.startService(localIntent);
        }
    }

    /**
     * The action is scoped to the calling package, for example
     * "com.example.app.action.new_location_action". A null location or null metadata is simply
     * left out.
     */
    public static void broadcastResult(Context ctx, AdTargeting loc,
            LocationSnapshot meta) {
        Intent localIntent = new Intent(getNewLocationAction(ctx));
        if (loc != null) {
            localIntent.putExtra("location_service.message_tag", loc);
        }
        if (meta != null) {
            localIntent.putExtra("location_service.error_message_tag", meta);
        }
        ctx.sendBroadcast(localIntent);
    }

    /**
     * Registration also sets the request flag. The bundle is added last, so its keys override the
     * three flags set here.
     */
    public static void registerLocation(Context ctx, LocationPriority locationType, Bundle bundle) {
        Intent localIntent = new Intent(ctx, LocationService.class);
        localIntent.putExtra("in.ubee.service.location.register", true);
        localIntent.putExtra("in.ubee.service.location.register_type", locationType);
        localIntent.putExtra("service.advertisement.request_message_tag", true);
        if (bundle != null) {
            localIntent.putExtras(bundle);
        }
        ctx.startService(localIntent);
    }

    /**
     * Starts the service with the credentials its location requests use.
     */
    public static void startUpdates(Context ctx, AuthToken token) {
        Intent intent = new Intent(ctx, LocationService.class);
        intent.putExtra("in.ubee.message.wifi_unavailable", true);
        intent.putExtra("in.ubee.service.authentication_token", token);
        ctx.startService(intent);
    }

    public static void sendRequest(Context ctx, boolean immediate) {
        if (Config.geofenceDebug) {
            Log.d(TAG, "Location Service [Request Intent] sent");
        }
        Intent localIntent = new Intent(ctx, LocationService.class);
        localIntent.putExtra("service.advertisement.request_message_tag", true);
        // This put replaces the one above, so the stored value is immediate.
        localIntent.putExtra("service.advertisement.request_message_tag",
                immediate);
        ctx.startService(localIntent);
    }

    /**
     * Unregistering sends only register=false, with no type.
     */
    public static void unregisterLocation(Context ctx) {
        Intent localIntent = new Intent(ctx, LocationService.class);
        localIntent.putExtra("in.ubee.service.location.register", false);
        ctx.startService(localIntent);
    }

    public static String getNewLocationAction(Context ctx) {
        return ctx.getPackageName() + ".action.new_location_action";
    }

}

/*
 * Builds the intents that connect to LocationService: starting with extras, registering and
 * unregistering updates, requesting a location, and sending credentials. It also sends the result
 * and stopping broadcasts. The service-bound helpers name LocationService explicitly. The two
 * broadcasts carry only an action, and the result action is built from the app's package name.
 */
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

public final class LocationIntents {

    private static final String TAG = LogHelper.tagFor(LocationIntents.class);

    /**
     * Stores the goals as one JSON string. If mapping fails, the stack trace is printed and an
     * empty bundle is returned.
     */
    public static Bundle toGoalsBundle(List goals) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("in.ubee.service.location.extras_location_goals",
                    Location.parseListToJSON(goals).toString());
        } catch (InvalidMappingException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public static void sendStoppingBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("in.ubee.service.stopping");
        context.sendBroadcast(intent);
    }

    public static void startWithExtras(Context context, Bundle bundle) {
        // A null bundle sends nothing.
        if (bundle != null) {
            Intent intent = new Intent(context, LocationService.class);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }

    /**
     * A null location or null metadata is left out of the intent, so receivers must expect either
     * extra to be missing.
     */
    public static void broadcastResult(Context ctx, AdTargeting loc,
            LocationSnapshot meta) {
        Intent intent = new Intent(getNewLocationAction(ctx));
        if (loc != null) {
            intent.putExtra("location_service.message_tag", loc);
        }
        if (meta != null) {
            intent.putExtra("location_service.error_message_tag", meta);
        }
        ctx.sendBroadcast(intent);
    }

    /**
     * Besides the register flag and type, this sets the request tag to true. The extra bundle,
     * such as the goals, is added last, so any same-named keys in it replace these values.
     */
    public static void registerLocation(Context ctx, LocationPriority locationType, Bundle bundle) {
        Intent intent = new Intent(ctx, LocationService.class);
        intent.putExtra("in.ubee.service.location.register", true);
        intent.putExtra("in.ubee.service.location.register_type", locationType);
        intent.putExtra("service.advertisement.request_message_tag", true);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ctx.startService(intent);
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

    /**
     * Asks the service for a location. The request tag ends up holding the immediate flag.
     */
    public static void sendRequest(Context ctx, boolean immediate) {
        if (Config.geofenceDebug) {
            Log.d(TAG, "Location Service [Request Intent] sent");
        }
        Intent intent = new Intent(ctx, LocationService.class);
        intent.putExtra("service.advertisement.request_message_tag", true);
        intent.putExtra("service.advertisement.request_message_tag",
                immediate);
        ctx.startService(intent);
    }

    /**
     * The register flag set to false tells the service to drop the registration.
     */
    public static void unregisterLocation(Context ctx) {
        Intent intent = new Intent(ctx, LocationService.class);
        intent.putExtra("in.ubee.service.location.register", false);
        ctx.startService(intent);
    }

    /**
     * For package a.b, this returns a.b.action.new_location_action.
     */
    public static String getNewLocationAction(Context ctx) {
        return ctx.getPackageName() + ".action.new_location_action";
    }

}

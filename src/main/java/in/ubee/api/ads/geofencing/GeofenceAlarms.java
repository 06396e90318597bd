/*
 * Builds, schedules and cancels the broadcast PendingIntents that deliver geofence alarm actions
 * to AdReceiver. There is one PendingIntent per kind (geofence event, expiration, sleep and
 * polling), each with its own action and request code, 0 to 3. The schedule methods pass an
 * absolute wall-clock time to AlarmManager through a shared helper that ignores past times. The
 * cancel methods first probe with FLAG_NO_CREATE for a matching PendingIntent. They then cancel
 * both the alarm and the PendingIntent, so later probes return false.
 */
package in.ubee.api.ads.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import in.ubee.api.ads.AdReceiver;
import in.ubee.api.Config;
import in.ubee.private_.LogEntryDatabase;
import in.ubee.private_.LogHelper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class GeofenceAlarms {

    private static final String TAG = LogHelper.tagFor(GeofenceAlarms.class);

    private GeofenceAlarms() {
    }

    public static PendingIntent getGeofenceIntent(Context context) {
        // Request code 0 and this action identify the geofence-event PendingIntent, and
        // FLAG_UPDATE_CURRENT reuses an existing match instead of making a second one.
        return createBroadcastIntent(context, "inlocomedia_oeuxanuioeaogiatohexmxqjng", 0, null, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getSleepIntent(Context context, Bundle extras) {
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so each call
        // overwrites the Bundle that a pending sleep alarm will deliver.
        return createBroadcastIntent(context, "inlocomedia_jkbxenxlcgxeukjkqjk", 2, extras, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createBroadcastIntent(Context context, String action, int requestCode, Bundle extras, int flags) {
        // PendingIntent matching uses the component, action and request code but not the extras,
        // which is why getSleepIntent(context, null) still addresses a scheduled sleep alarm.
        Intent intent = new Intent(context, AdReceiver.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    static void scheduleExpiration(Context context, long alarmDate) {
        scheduleAlarm(context, alarmDate, getExpirationIntent(context), "Geofence expiration");
    }

    private static void scheduleAlarm(Context context, long alarmDate, PendingIntent intent, String description) {
        // alarmDate is absolute epoch millis, as RTC_WAKEUP expects; for example, alarmDate = now
        // + 150000 gives delay 150000, which logs as 2 minutes because toMinutes truncates.
        long delay = alarmDate - System.currentTimeMillis();
        // A zero delay still schedules; a negative delay sets no alarm and only logs a warning
        // when debug is on.
        if (delay >= 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Setting again with an equal PendingIntent replaces the earlier alarm rather than
            // adding a second one.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmDate, intent);
            if (Config.adsDebug) {
                Log.i(TAG, description + " alarm scheduled to " + new Date(alarmDate).toString() + " (in " + String.valueOf(TimeUnit.MILLISECONDS.toMinutes(delay)) + " minutes)");
            }
        } else {
            if (Config.adsDebug) {
                Log.w(TAG, description + " alarm cannot be scheduled to the past! Received alarm date: " + new Date(alarmDate).toString());
            }
        }
    }

    static void scheduleSleep(Context context, long alarmDate, Bundle alarmIntentData) {
        scheduleAlarm(context, alarmDate, getSleepIntent(context, alarmIntentData), "Geofence sleep");
    }

    public static PendingIntent getExpirationIntent(Context context) {
        return createBroadcastIntent(context, "inlocomedia_qxbkneuicgkethkxenokxe", 1, null, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void schedulePolling(Context context, long alarmDate) {
        if (Config.verbose) {
            // This minute count is computed apart from scheduleAlarm's own delay, and it is logged
            // even when the date is already past.
            LogEntryDatabase.addEntry(context, "Registering polling alarm in " + TimeUnit.MILLISECONDS.toMinutes(alarmDate - System.currentTimeMillis()) + " minutes ");
        }
        scheduleAlarm(context, alarmDate, getPollingIntent(context), "Geofence polling");
    }

    public static PendingIntent getPollingIntent(Context context) {
        return createBroadcastIntent(context, "inlocomedia_eutohioeideuoxoke9u", 3, null, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void cancelAlarm(Context context, PendingIntent intent, String description) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
        // Cancelling the PendingIntent itself, not just the alarm, is what makes the
        // FLAG_NO_CREATE probes below return null afterwards.
        intent.cancel();
        if (Config.adsDebug) {
            Log.i(TAG, description + " alarm canceled");
        }
    }

    static void cancelExpiration(Context context) {
        // The probe avoids creating a PendingIntent through getExpirationIntent just to cancel it
        // when none exists.
        if (isExpirationScheduled(context)) {
            cancelAlarm(context, getExpirationIntent(context), "Geofence expiration");
        }
    }

    static void cancelSleep(Context context) {
        if (isSleepScheduled(context)) {
            cancelAlarm(context, getSleepIntent(context, null), "Geofence sleep");
        }
    }

    static void cancelPolling(Context context) {
        if (isPollingScheduled(context)) {
            cancelAlarm(context, getPollingIntent(context), "Geofence polling");
        }
    }

    static boolean isExpirationScheduled(Context context) {
        Intent intent = new Intent(context, AdReceiver.class).setAction("inlocomedia_qxbkneuicgkethkxenokxe");
        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating one when no
        // PendingIntent with this action and request code 1 exists, so the result reflects that
        // PendingIntent's existence, not an alarm time.
        PendingIntent schedule = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE);
        return schedule != null;
    }

    static boolean isSleepScheduled(Context context) {
        Intent intent = new Intent(context, AdReceiver.class).setAction("inlocomedia_jkbxenxlcgxeukjkqjk");
        // Same probe as for expiration, using the sleep action and request code 2; extras play no
        // part in the match.
        PendingIntent schedule = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_NO_CREATE);
        return schedule != null;
    }

    static boolean isPollingScheduled(Context context) {
        Intent intent = new Intent(context, AdReceiver.class).setAction("inlocomedia_eutohioeideuoxoke9u");
        // Same probe for polling, with request code 3.
        PendingIntent schedule = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_NO_CREATE);
        return schedule != null;
    }
}

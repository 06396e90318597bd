/*
 * Application subclass that holds process-wide services and the rating prompt. onCreate publishes
 * the instance for getInstance and initializes the Facebook SDK, while the Volley queue and
 * analytics trackers are built lazily on first use. The rating flow keeps its state in the private
 * "apprater" preferences. initAppRater must run before checkRatingPrompt because it stores the
 * user and activity the dialog needs. onClick, registered for all three dialog buttons, writes the
 * user's choice back.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import guilhermecosta.br.quizconcursopmmg2015.R;

public class CustomApplication extends Application implements DialogInterface.OnClickListener {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;
    /**
     * Set in onCreate, so getInstance returns null before the application is created.
     */
    private static CustomApplication instance;

    private User raterUser;
    private Activity raterActivity;

    private RequestQueue requestQueue;
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Created on the first call; both addToRequestQueue overloads go through here, so all
        // requests share one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void addToRequestQueue(Request req) {
        getRequestQueue().add(req);
    }

    /**
     * Caches one Tracker per TrackerType, and every key gets a tracker for the same ga_trackingId;
     * synchronized keeps two callers from each creating one.
     */
    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
        }
        return trackers.get(trackerId);
    }

    private SharedPreferences getRaterPreferences() {
        return getSharedPreferences("apprater", MODE_PRIVATE);
    }

    // Counts this launch and keeps the day of the first one
    public void initAppRater(User user, Activity activity) {
        raterUser = user;
        raterActivity = activity;
        SharedPreferences prefs = getRaterPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launch_count", prefs.getInt("launch_count", 0) + 1);
        // A stored 0 means no first launch yet, which is also the case after onClick removes the
        // key, so the date is written once per counting round.
        if (prefs.getLong("date_firstlaunch", 0) == 0) {
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
        }
        editor.commit();
    }

    // Past both thresholds, asks for a rating on the store page: now, later or never
    public void checkRatingPrompt() {
        SharedPreferences prefs = getRaterPreferences();
        // Example: 7 launches, the first at day 0. On day 2, now is below the first launch plus 3
        // × 86,400,000 ms and the method returns; from day 3 the dialog shows.
        if (prefs.getBoolean("dontshowagain", false) || prefs.getInt("launch_count", 0) < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < prefs.getLong("date_firstlaunch", 0) + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS) {
            return;
        }
        new android.support.v7.app.AlertDialog.Builder(raterActivity)
                .setTitle("Avalie o " + getString(R.string.app_name))
                .setMessage("Olá " + raterUser.getName() + ", se você gosta do app, dê a sua nota na loja. Leva só um minuto!")
                .setPositiveButton("Avaliar", this)
                .setNeutralButton("Mais tarde", this)
                .setNegativeButton("Não, obrigado", this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = getRaterPreferences().edit();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            raterActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
        // Mais tarde clears both counters, so the next initAppRater starts again at launch 1 and
        // today; Avaliar and Não, obrigado both stop the prompt for good.
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // counts launches and days anew
            editor.remove("launch_count").remove("date_firstlaunch");
        } else {
            editor.putBoolean("dontshowagain", true);
        }
        editor.commit();
    }
}

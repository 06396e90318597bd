package utils;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import guilhermecosta.br.quizconcursopmmg2015.R;

public class CustomApplication extends Application {
    private static CustomApplication instance;

    private RequestQueue requestQueue;
    private final HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CustomApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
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

    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
        }
        return trackers.get(trackerId);
    }

    public void initAppRater(User user, Activity activity) {
    }

    public void checkRatingPrompt() {
    }
}

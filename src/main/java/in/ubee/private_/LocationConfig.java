/*
 * Holds the scan-level settings and keeps one lazily created instance each of itself,
 * FineSettings, CoarseSettings and CrowdsourcingConfig in static fields, all built with the
 * application context. init refreshes the four in turn on a background thread. A model whose file
 * fails keeps its restored or default values, and the rest are still tried. Getters never wait for
 * a fetch, so values read before init finishes are the older ones.
 */
package in.ubee.private_;

import android.content.Context;
import android.util.Log;

import in.ubee.api.Config;
import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.util.JsonField;

import java.util.concurrent.TimeUnit;

/**
 * The location service's settings. Its own values (scans, service life, wake lock) come from
 * scan.conf, the fetch intervals from location.conf (FineSettings), the staleness rules from
 * service.conf (CoarseSettings) and crowd-sourcing's from crowdsourcing.conf. Until init has
 * read them, the stored or default values hold.
 */
public class LocationConfig extends ConfigurableModel {
    private static final long serialVersionUID = 1L;
    private static final String TAG = LogHelper.tagFor(LocationConfig.class);

    /**
     * Each static field is set once under the class lock by its getter and then reused.
     */
    private static LocationConfig instance;
    private static FineSettings fineSettings;
    private static CoarseSettings coarseSettings;
    private static CrowdsourcingConfig crowdsourcingConfig;

    @JsonField(key = "shutdown_delay")
    private long shutdownDelay = TimeUnit.MINUTES.toMillis(1);
    @JsonField(key = "scan_interval")
    private long scanInterval = TimeUnit.SECONDS.toMillis(30);
    @JsonField(key = "first_scan_timeout")
    private long firstScanTimeout = TimeUnit.SECONDS.toMillis(5);
    @JsonField(key = "gps_update_enabled")
    private boolean gpsUpdateEnabled = true;
    @JsonField(key = "network_update_enabled")
    private boolean networkUpdateEnabled = true;
    @JsonField(key = "wake_lock_timeout")
    private long wakeLockTimeoutMs = TimeUnit.MINUTES.toMillis(10);
    @JsonField(key = "active_interval")
    private long activeIntervalMs = TimeUnit.HOURS.toMillis(1);

    private LocationConfig(Context context) {
        super(0);
        // restore follows the field initializers, so stored values replace the defaults.
        restore(context);
    }

    public static synchronized LocationConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LocationConfig(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FineSettings getFineSettings(Context context) {
        if (fineSettings == null) {
            fineSettings = new FineSettings(context.getApplicationContext());
        }
        return fineSettings;
    }

    public static synchronized CoarseSettings getCoarseSettings(Context context) {
        if (coarseSettings == null) {
            coarseSettings = new CoarseSettings(context.getApplicationContext());
        }
        return coarseSettings;
    }

    public static synchronized CrowdsourcingConfig getCrowdsourcingConfig(Context context) {
        if (crowdsourcingConfig == null) {
            crowdsourcingConfig = new CrowdsourcingConfig(context.getApplicationContext());
        }
        return crowdsourcingConfig;
    }

    /**
     * Reads the configuration files in the background; a file that cannot be read leaves its
     * values as they were. The listener, when given, hears when all have been tried.
     */
    public static void init(final Context context, final Runnable listener) {
        // Only the application context is captured, so the background job does not keep the
        // caller's context alive.
        final Context appContext = context.getApplicationContext();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The order is scan, location, service and then crowd-sourcing settings, and each
                // fetch finishes before the next starts.
                ConfigurableModel[] models = {getInstance(appContext), getFineSettings(appContext), getCoarseSettings(appContext),
                        getCrowdsourcingConfig(appContext)};
                for (ConfigurableModel model : models) {
                    try {
                        // The model's monitor is held through fetch, parse and save, so code
                        // synchronized on the same model waits for a whole refresh.
                        synchronized (model) {
                            model.refresh(appContext);
                        }
                    } catch (RequestException e) {
                        // Failures are logged only when geofence debugging is on; otherwise they
                        // pass silently.
                        if (Config.geofenceDebug) {
                            Log.w(TAG, "Could not read " + model.getUniqueName() + ". " + RequestException.getFormattedMessage(e));
                        }
                    }
                }
                if (listener != null) {
                    // The listener runs on the background thread, not the caller's, after every
                    // model has been tried.
                    listener.run();
                }
            }
        });
    }

    public long getShutdownDelay() {
        return shutdownDelay;
    }

    public long getScanInterval() {
        return scanInterval;
    }

    public long getFirstScanTimeout() {
        return firstScanTimeout;
    }

    public boolean isGpsUpdateEnabled() {
        return gpsUpdateEnabled;
    }

    public boolean isNetworkUpdateEnabled() {
        return networkUpdateEnabled;
    }

    public long getWakeLockTimeoutMs() {
        return wakeLockTimeoutMs;
    }

    public long getActiveIntervalMs() {
        return activeIntervalMs;
    }

    @Override
    public RequestInfo getRequestInfo() {
        return ServiceUrls.getScanConfig();
    }

    @Override
    public String getUniqueName() {
        return "LocationConfig";
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldJson) {
    }

    @Override
    protected void onDowngrade(int oldVersion, String oldJson) {
    }
}

/*
 * Location fetch intervals and switches, with defaults of 5,000 ms for fine and 60,000 ms for
 * coarse fetches, a 10,000 ms minimum delay between requests, and both kinds enabled; a refresh
 * replaces them with the file's values and stores them.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.util.JsonField;

import java.util.concurrent.TimeUnit;

/**
 * How often locations are fetched, from location.conf (the values below until it is read).
 */
public class FineSettings extends ConfigurableModel {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "fine_interval")
    private long fineInterval = TimeUnit.SECONDS.toMillis(5);
    @JsonField(key = "coarse_interval")
    private long coarseInterval = TimeUnit.MINUTES.toMillis(1);
    @JsonField(key = "min_request_delay")
    private long minRequestDelay = TimeUnit.SECONDS.toMillis(10);
    @JsonField(key = "fine_location_enabled")
    private boolean fineLocationEnabled = true;
    @JsonField(key = "coarse_location_enabled")
    private boolean coarseLocationEnabled = true;

    public FineSettings(Context context) {
        super(0);
        // restore follows the field initializers, so stored values replace the defaults.
        restore(context);
    }

    public long getFineInterval() {
        return fineInterval;
    }

    public long getCoarseInterval() {
        return coarseInterval;
    }

    public long getMinRequestDelay() {
        return minRequestDelay;
    }

    public boolean isFineLocationEnabled() {
        return fineLocationEnabled;
    }

    public boolean isCoarseLocationEnabled() {
        return coarseLocationEnabled;
    }

    @Override
    public RequestInfo getRequestInfo() {
        return ServiceUrls.getLocationConfig();
    }

    @Override
    public String getUniqueName() {
        return "LocationFineSettings";
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldJson) {
    }

    @Override
    protected void onDowngrade(int oldVersion, String oldJson) {
    }
}

/*
 * Holds location staleness and missed-fix back-off values read from the service configuration, the
 * same file KinesisConfig reads. The defaults are five missed fixes, a 300,000 ms missed-fix
 * interval, and 10,000 ms for a fine fix and 60,000 ms for a coarse one to go stale.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.util.JsonField;

import java.util.concurrent.TimeUnit;

/**
 * When a location is stale, and the back-off after missed fixes, from service.conf (the values
 * below until it is read).
 */
public class CoarseSettings extends ConfigurableModel {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "max_missed_fix_count")
    private int maxMissedFixCount = 5;
    @JsonField(key = "missed_fix_interval")
    private long missedFixInterval = TimeUnit.MINUTES.toMillis(5);
    @JsonField(key = "fine_stale_interval")
    private long fineStaleInterval = TimeUnit.SECONDS.toMillis(10);
    @JsonField(key = "coarse_stale_interval")
    private long coarseStaleInterval = TimeUnit.MINUTES.toMillis(1);

    public CoarseSettings(Context context) {
        super(0);
        // restore runs in the body because field initializers run only after super returns;
        // restoring any earlier would be overwritten by the defaults.
        restore(context);
    }

    public int getMaxMissedFixCount() {
        return maxMissedFixCount;
    }

    public long getMissedFixInterval() {
        return missedFixInterval;
    }

    public long getFineStaleInterval() {
        return fineStaleInterval;
    }

    public long getCoarseStaleInterval() {
        return coarseStaleInterval;
    }

    @Override
    public RequestInfo getRequestInfo() {
        return ServiceUrls.getServiceConfig();
    }

    @Override
    public String getUniqueName() {
        return "LocationCoarseSettings";
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldJson) {
    }

    @Override
    protected void onDowngrade(int oldVersion, String oldJson) {
    }
}

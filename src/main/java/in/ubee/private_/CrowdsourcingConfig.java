/*
 * Crowd-sourcing limits with defaults, replaced by the file's values once a refresh reads it.
 * Sizes are in bytes and intervals in milliseconds, while the step gap and point duration are
 * doubles in sensor seconds.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.util.JsonField;

import java.util.concurrent.TimeUnit;

/**
 * Crowd-sourcing settings from crowdsourcing.conf (the values below until it is read): log sizes,
 * how segments are cut (step times are sensor seconds), when logs are sent, and S3.
 */
public class CrowdsourcingConfig extends ConfigurableModel {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "segment_log_max_size")
    private long segmentLogMaxSize = 5 * 1024 * 1024;
    @JsonField(key = "wifi_log_max_size")
    private long wifiLogMaxSize = 5 * 1024 * 1024;
    @JsonField(key = "max_step_gap")
    private double maxStepGap = 5;
    @JsonField(key = "max_point_duration")
    private double maxPointDuration = 10;
    @JsonField(key = "min_segment_points")
    private int minSegmentPoints = 2;
    @JsonField(key = "send_interval")
    private long sendInterval = TimeUnit.HOURS.toMillis(1);
    @JsonField(key = "min_log_age")
    private long minLogAge = TimeUnit.MINUTES.toMillis(10);
    @JsonField(key = "max_mobile_upload_size")
    private long maxMobileUploadSize = 512 * 1024;
    @JsonField(key = "retail_timeout")
    private long retailTimeout = TimeUnit.MINUTES.toMillis(5);
    @JsonField(key = "s3")
    private S3Config s3Config = new S3Config();

    public CrowdsourcingConfig(Context context) {
        super(0);
        // restore follows the field initializers, so stored values replace the defaults and not
        // the reverse.
        restore(context);
    }

    public long getSegmentLogMaxSize() {
        return segmentLogMaxSize;
    }

    public long getWifiLogMaxSize() {
        return wifiLogMaxSize;
    }

    public double getMaxStepGap() {
        return maxStepGap;
    }

    public double getMaxPointDuration() {
        return maxPointDuration;
    }

    public int getMinSegmentPoints() {
        return minSegmentPoints;
    }

    public long getSendInterval() {
        return sendInterval;
    }

    public long getMinLogAge() {
        return minLogAge;
    }

    public long getMaxMobileUploadSize() {
        return maxMobileUploadSize;
    }

    public long getRetailTimeout() {
        return retailTimeout;
    }

    public S3Config getS3Config() {
        // A null field gives a new default S3Config on each call; it is not stored, so changes
        // made to it are lost.
        return s3Config != null ? s3Config : new S3Config();
    }

    @Override
    public RequestInfo getRequestInfo() {
        return ServiceUrls.getCrowdsourcingConfig();
    }

    @Override
    public String getUniqueName() {
        return "CrowdsourcingConfig";
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldJson) {
    }

    @Override
    protected void onDowngrade(int oldVersion, String oldJson) {
    }
}

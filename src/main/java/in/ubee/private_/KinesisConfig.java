/*
 * Process-wide holder of report destinations and credentials, read from the same service
 * configuration file as CoarseSettings. getInstance creates it once with the application context,
 * so the static field keeps no activity alive, and isReady tells callers whether sending can
 * start.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ServiceUrls;
import in.ubee.models.util.JsonField;

/**
 * Where the SDK's reports go: the Kinesis region, the streams of analytics, error reports and the
 * flat error log, and the credentials. Read from service.conf; empty until then.
 */
public class KinesisConfig extends ConfigurableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Set once under getInstance's class lock and then reused.
     */
    private static KinesisConfig instance;

    @JsonField(key = "kinesis_region")
    private String region;
    @JsonField(key = "kinesis_access_key")
    private String accessKey;
    @JsonField(key = "kinesis_secret_key")
    private String secretKey;
    @JsonField(key = "analytics_stream")
    private String analyticsStream;
    @JsonField(key = "errors_stream")
    private String errorsStream;
    @JsonField(key = "syslog_stream")
    private String syslogStream;

    private KinesisConfig(Context context) {
        super(0);
        // restore follows the field initializers, so stored values replace the empty defaults.
        restore(context);
    }

    public static synchronized KinesisConfig getInstance(Context context) {
        if (instance == null) {
            instance = new KinesisConfig(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isReady() {
        // Only the region and both keys are checked; an empty stream name still reads as ready.
        return !Validator.isEmpty(region) && !Validator.isEmpty(accessKey) && !Validator.isEmpty(secretKey);
    }

    public String getRegion() {
        return region;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAnalyticsStream() {
        return analyticsStream;
    }

    public String getErrorsStream() {
        return errorsStream;
    }

    public String getSyslogStream() {
        return syslogStream;
    }

    @Override
    public RequestInfo getRequestInfo() {
        return ServiceUrls.getServiceConfig();
    }

    @Override
    public String getUniqueName() {
        return "KinesisConfig";
    }

    @Override
    protected void onUpgrade(int oldVersion, String oldJson) {
    }

    @Override
    protected void onDowngrade(int oldVersion, String oldJson) {
    }
}

package in.ubee.api.profile;

import in.ubee.private_.Magnetometer;
import in.ubee.private_.Platform;

/**
 * Who the device is to the ad service: the app's id and the device's advertising id.
 */
public class UserData {

    private final String appId;
    private final String advertisingId;

    public UserData(String appId, String advertisingId) {
        this.appId = appId;
        this.advertisingId = advertisingId;
    }

    /**
     * The client block message the service reads (platform, app id, advertising id).
     */
    public Magnetometer toProto() {
        Magnetometer.Builder builder = Magnetometer.newBuilder().setPlatform(Platform.ANDROID);
        if (appId != null) {
            builder.setAppId(appId);
        }
        if (advertisingId != null) {
            builder.setAdvertisingId(advertisingId);
        }
        return builder.build();
    }
}

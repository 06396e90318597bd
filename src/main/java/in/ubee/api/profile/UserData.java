/*
 * Carries the app id and advertising id and turns them into a Magnetometer message whose platform
 * is always Android.
 */
package in.ubee.api.profile;

import in.ubee.private_.Magnetometer;
import in.ubee.private_.Platform;

/**
 * What the SDK tells the ad service about the user's device: the platform, the app and the
 * advertising id.
 */
public class UserData {

    private final String appId;
    private final String advertisingId;

    public UserData(String appId, String advertisingId) {
        this.appId = appId;
        this.advertisingId = advertisingId;
    }

    public Magnetometer toProto() {
        Magnetometer.Builder builder = Magnetometer.newBuilder().setPlatform(Platform.ANDROID);
        // Null values are skipped, which leaves those fields unset in the built message.
        if (appId != null) {
            builder.setAppId(appId);
        }
        if (advertisingId != null) {
            builder.setAdvertisingId(advertisingId);
        }
        return builder.build();
    }
}

package in.ubee.private_;

import android.os.Bundle;

/**
 * One queued geofencing request; the callback gets requestCode and extras back unchanged.
 */
class PendingRequest {
    int requestCode;
    LocationCallback callback;
    Bundle extras;

    PendingRequest() {}

}
